package unnamed;

public final class GuardedAction implements Action
{
	private TextEditor owner;

	public GuardedAction(TextEditor textEditor)
	{
		owner = textEditor;
	}

	public void execute()
	{
		if (TextEditor.isEditorFocused(owner))
		{
			owner.deleteChar();
		}
	}
}
