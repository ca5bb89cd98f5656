/*
 * Deletes a character from the owning text field, but only while isEditorFocused reports that the
 * field has focus.
 */
package unnamed;

public final class GuardedAction implements Action
{
	private TextField2 owner;

	public GuardedAction(TextField2 textEditor)
	{
		owner = textEditor;
	}

	public void execute()
	{
		if (TextField2.isEditorFocused(owner))
		{
			owner.deleteChar();
		}
	}
}
