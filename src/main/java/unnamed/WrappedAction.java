package unnamed;

/**
 * The action of an entry of the action bar, run when the entry is chosen.
 */
public final class WrappedAction implements Action
{
	private final Action callback;

	public WrappedAction(MainMenu menu, Action callback)
	{
		this.callback = callback;
	}

	public final void execute()
	{
		this.callback.execute();
	}
}
