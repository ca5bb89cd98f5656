package unnamed;

/**
 * Answer to the warning that the player lacks the money to play: opens the money screen.
 */
public final class WarningAction implements Action {
    public WarningAction(ItemGridScreen screen) {
    }

    public final void execute() {
        ListMenuScreen.getInstance().open(GameCanvas.currentScreen);
    }
}
