/*
 * Shows its stored message in a confirmation dialog. Accepting runs a SendAction built from this
 * object, which reads mode and itemId.
 */
package unnamed;

public final class PromptAction implements Action {
    private String message;
    public byte mode;
    public short itemId;

    public PromptAction(MapScreen screen, byte mode, short itemId, String message) {
        this.mode = mode;
        this.itemId = itemId;
        this.message = message;
    }

    public final void execute() {
        GameCanvas.showConfirm(this.message, new SendAction(this));
    }
}
