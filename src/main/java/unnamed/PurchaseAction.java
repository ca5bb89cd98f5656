/*
 * Action that sends the item id, the level and the HUD scene's snapshot string in one
 * StatsReporter call, then closes the dialog. The packet handler argument is ignored.
 */
package unnamed;

public final class PurchaseAction implements Action {

    private final int itemId;
    private final byte level;

    public PurchaseAction(PacketHandler5 packetH4, int itemId, byte level) {
        this.itemId   = itemId;
        this.level = level;
    }

    public final void execute() {
        StatsReporter reporter = StatsReporter.getInstance();
        String snapshot = GameCanvas.hudScene.snapshot();

        reporter.sendIntByteString(itemId, level, snapshot);
        GameCanvas.closeDialog();
    }
}
