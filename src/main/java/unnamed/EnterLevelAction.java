/*
 * Action that sends a false flag for the actor's level id and then removes the chat entry
 * currently selected in ChatPanel.
 */
package unnamed;

public final class EnterLevelAction implements Action
{

    public EnterLevelAction(WorldScreen screen, MapActor actor)
    {
        this.actor = actor;
    }

    public final void execute()
    {
        MessageLog log = ChatPanel.getInstance().getItem(ChatPanel.getInstance().selectedIndex3);
        ServerSender.getInstance().sendFlag(((Walker) (actor)).levelId, false);
        ChatPanel.getInstance().removeItem(log);
    }

    private final MapActor actor;
}
