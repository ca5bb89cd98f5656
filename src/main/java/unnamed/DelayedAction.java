package unnamed;

/**
 * Wraps another action: saves the settings with the value 50 first, then runs
 * the wrapped action.
 */
public final class DelayedAction implements Action {
    private final Action next;

    /**
     * @param player    not used
     * @param next      the action to run after saving
     */
    public DelayedAction(SoundPlayer player, Action next) {
        this.next = next;
    }

    public final void execute() {
        SettingsMenu.getInstance().save(50);
        next.execute();
    }
}
