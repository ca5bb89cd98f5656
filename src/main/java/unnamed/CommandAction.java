/*
 * Sends a confirmed item action through StatsReporter, then calls GameCanvas.showExit.
 */
package unnamed;

public final class CommandAction implements Action {
    private final int kind;
    private final int param;
    private final ItemRecord item;

    public CommandAction(ActionRequest request, int kind, int param, ItemRecord item) {
        this.kind = kind;
        this.param = param;
        this.item = item;
    }

    public final void execute() {
        // Kinds 2 and 3 send a triplet led by 1 or 0 with param and item code. Any other kind
        // sends the item code with the kind cast to a byte.
        if (this.kind == 2) {
            StatsReporter.getInstance().sendTriplet(1, this.param, this.item.code);
        } else if (this.kind == 3) {
            StatsReporter.getInstance().sendTriplet(0, this.param, this.item.code);
        } else {
            StatsReporter.getInstance().sendShortAndByte(this.item.code, (byte)this.kind);
        }

        GameCanvas.showExit();
    }
}
