package unnamed;

/** Accepts the invitation of an actor and closes its chat tab. */
public final class AcceptInviteAction implements Action {
    private final MapActor actor;

    public AcceptInviteAction(WorldScreen screen, MapActor actor) {
        this.actor = actor;
    }

    public final void execute() {
        MessageLog log = ChatPanel.getInstance().getItem(ChatPanel.getInstance().selectedIndex3);
        ServerSender.getInstance().sendFlag(actor.levelId, true);
        ChatPanel.getInstance().removeItem(log);
    }
}
