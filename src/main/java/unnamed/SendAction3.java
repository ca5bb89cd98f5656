/*
 * Sends the grid screen's cursor, its saved index narrowed to a byte, and the HUD scene value to
 * the stats reporter, then closes the dialog.
 */
package unnamed;

public final class SendAction3 implements Action {

    private ItemGridScreen payload;

    public SendAction3(ItemGridScreen payload) {
        this.payload = payload;
    }

    public final void execute() {
        StatsReporter.getInstance().sendSelection(payload.cursor,
                (byte) payload.savedIndex, GameCanvas.hudScene.getValue());
        GameCanvas.closeDialog();
    }
}
