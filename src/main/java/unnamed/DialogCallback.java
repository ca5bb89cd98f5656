package unnamed;

/**
 * Sends the SMS that the server asked the player to confirm.
 */
public final class DialogCallback implements Action {
    private final String text;
    private final String address;

    public DialogCallback(PacketHandler5 handler, String text, String address) {
        this.text = text;
        this.address = address;
    }

    public final void execute() {
        GameCanvas.closeDialog();
        new Thread(new SmsSender(new StringBuffer("sms://").append(address).toString(), text)).start();
    }
}
