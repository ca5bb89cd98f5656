/*
 * Action that sends the stored target id, action type and value as an upgrade request;
 * ItemActionTask creates it behind a confirmation.
 */
package unnamed;

public final class UnlockAction implements Action
{

    public UnlockAction(WorldScreen screen, int targetId, int actionType, int value)
    {
        this.targetId = targetId;
        this.actionType = actionType;
        this.value = value;
    }

    public final void execute()
    {
        ServerSender.getInstance().sendUpgrade(targetId, actionType, value);
    }

    private int targetId;
    private int actionType;
    private int value;
}
