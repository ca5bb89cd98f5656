/*
 * Wraps another action so that SettingsMenu saves with the value 100 before the wrapped action
 * runs.
 */
package unnamed;

public final class ActionWrapper implements Action 
{
    private final Action inner;

    public ActionWrapper(SoundPlayer soundPlayer, Action action) 
    {
        this.inner = action;
    }

    public final void execute() 
    {
        SettingsMenu.getInstance().save(100);
        inner.execute();
    }
}
