/*
 * Leaves the page menu first, so the spin wheel opens over whichever screen is current afterwards,
 * at the stored target index.
 */
package unnamed;

public final class ReturnAction2 implements Action {
    private short targetIndex;

    public ReturnAction2(WorldScreen screen, short targetIndex) {
        this.targetIndex = targetIndex;
    }

    public final void execute() {
        PageMenu.getInstance().exitScreen();
        SpinWheelScreen.getInstance().enter(GameCanvas.currentScreen, this.targetIndex);
    }
}
