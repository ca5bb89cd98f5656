/*
 * Completes a quest for the unit the camera follows, and does nothing when it follows none. For
 * quests whose typeB is 4 it first sets town mode 4 with the reward item and marks the followed
 * unit as an idle hover unit stamped with the current seconds. It then sends the town, the unit's
 * levelId and the reward item to the server.
 */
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
        if (Camera.getInstance().follow != null)
        {
            if (this.quest.typeB == 4)
            {
                TownScreen.applyMode(this.game, (byte) 4, this.reward.itemId);

                this.game.hoverUnit = (MovingUnit) Camera.getInstance().follow;
                ((MovingUnit) this.game.hoverUnit).idle = true;
                ((MovingUnit) this.game.hoverUnit).lastTick = GameCanvas.nowSeconds();
            }

            ServerSender.getInstance().completeQuest(TownScreen.townId, ((Walker) Camera.getInstance().follow).levelId, this.reward.itemId);
        }
    }
}
