package unnamed;

public final class QuestResultAction implements Action
{
    private TownScreen game;
    private final SpriteData2 quest;
    private final ItemRecord2 reward;

    public QuestResultAction(TownScreen game, SpriteData2 quest, ItemRecord2 reward)
    {
        this.game = game;
        this.quest = quest;
        this.reward = reward;
    }

    public final void execute()
    {
        if (GameMap.current != null)
        {
            if (this.quest.typeB == 4)
            {
                TownScreen.applyMode(this.game, (byte) 4, this.reward.itemId);

                this.game.hoverUnit = (MovingUnit) GameMap.current;
                ((MovingUnit) this.game.hoverUnit).idle = true;
                ((MovingUnit) this.game.hoverUnit).lastTick = GameCanvas.nowSeconds();
            }

            Controller.getInstance().completeQuest(TownScreen.townId, ((Walker) GameMap.current).levelId, this.reward.itemId);
        }
    }
}
