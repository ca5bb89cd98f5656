/*
 * Reports a card choice for the target unit's level to the server. When the source's typeB is 4,
 * it first switches the town to mode 4 and points the camera at the target.
 */
package unnamed;

public final class SelectCardAction implements Action
{
    private final SpriteData2 source;
    private final short index;
    private final MovingUnit target;
    private TownScreen game;


    public SelectCardAction(TownScreen game, SpriteData2 source, short index, MovingUnit target)
    {
        super();

        this.game = game;
        this.source = source;
        this.index = index;
        this.target = target;
    }


    public final void execute()
    {
        if(this.source.typeB == 4)
        {
            TownScreen.applyMode(this.game, (byte) 4, this.index);
            Camera.getInstance().follow = this.target;
            this.game.hoverUnit = (MovingUnit)Camera.getInstance().follow;
            ((MovingUnit)this.game.hoverUnit).idle = true;
            ((MovingUnit)this.game.hoverUnit).lastTick = GameCanvas.nowSeconds();
        }

        ServerSender.getInstance().sendCardSelection(TownScreen.townId, this.target.levelId, this.index);
    }
}
