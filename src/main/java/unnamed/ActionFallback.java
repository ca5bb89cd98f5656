package unnamed;

/**
 * The sound prompt's low volume choice: saves the volume 10, then plays the sound.
 */
public final class ActionFallback implements Action {
    private final Action next;

    public ActionFallback(SoundPlayer player, Action next) {
        this.next = next;
    }

    public final void execute() {
        SettingsMenu.getInstance().save(10);
        next.execute();
    }
}
