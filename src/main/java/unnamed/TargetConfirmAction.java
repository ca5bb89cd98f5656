package unnamed;

import main.GameMidlet;

/**
 * Sends the confirmed payment message of the money screen by SMS to the number of the chosen entry.
 */
public final class TargetConfirmAction implements Action {
    private final ListMenuScreen screen;
    private final String text;

    public TargetConfirmAction(ListMenuScreen screen, String text) {
        this.screen = screen;
        this.text = text;
    }

    public final void execute() {
        GameCanvas.closeDialog();
        GameMidlet.openEntry(this.text, ListMenuScreen.getSelectedEntry(this.screen).value);
    }
}
