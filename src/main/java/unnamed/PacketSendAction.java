/*
 * Sends one item request when run, then closes the PageMenu popup.
 */
package unnamed;

public final class PacketSendAction implements Action {
    private final int code;
    private final int param;
    private final int extra;

    public PacketSendAction(TownScreen town, int code, int param, int extra) {
        this.code = code;
        this.param = param;
        this.extra = extra;
    }

    public final void execute() {
        // code goes as a short and param as a byte, so a param of 200 becomes -56; 2 is the third
        // argument.
        ServerSender.getInstance().sendItem((short) code, (byte) param, 2);
        PageMenu.popupOpen = false;
    }
}
