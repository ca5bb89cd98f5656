package unnamed;

/** Answers the invitation of a player with the text typed in the dialog. */
public final class ReplyCallback implements Action {

    private final int playerId;

    public ReplyCallback(ServerMessageHandler handler, int playerId) {
        this.playerId = playerId;
    }

    public final void execute() {
        OutgoingPacketWriter.getInstance().sendText(GameCanvas.hudScene.getText(), this.playerId, 1);
        GameCanvas.closeDialog();
    }
}
