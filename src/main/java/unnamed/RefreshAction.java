/*
 * Action that sends the sprite's kind with the value 2 through OutgoingPacketWriter.sendCoords.
 */
package unnamed;

public final class RefreshAction implements Action
{

    public RefreshAction(SpriteBase sprite)
    {
        this.sprite = sprite;
    }

    public final void execute()
    {
        OutgoingPacketWriter.getInstance().sendCoords(sprite.kind, 2);
    }

    private final SpriteBase sprite;
}
