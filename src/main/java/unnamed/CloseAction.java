/*
 * Action that, when executed, calls load on the shared AmountSelector instance.
 */
package unnamed;

public final class CloseAction implements Action {
    public CloseAction(final ItemGridScreen itemGridScreen) {
    }

    @Override
    public final void execute() {
        AmountSelector.getInstance().load();
    }
}
