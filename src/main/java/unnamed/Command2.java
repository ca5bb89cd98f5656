package unnamed;

/**
 * Confirms the money transfer chosen in the amount selector.
 */
public final class Command2 implements Action {
    private final AmountSelector selector;

    public Command2(AmountSelector selector) {
        this.selector = selector;
    }

    public final void execute() {
        GameCanvas.modalScreen = null;
        StatsReporter.getInstance().sendA(selector.amounts[selector.selected]);
    }
}
