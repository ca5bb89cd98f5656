/*
 * An action for an item grid that reports a purchase of the selected entry's type, with the grid
 * cursor and HUD selection, and then closes the dialog.
 */
package unnamed;

public final class ItemAction
	implements Action
{

	public ItemAction(ItemGridScreen itemgridscreen)
	{
		source = itemgridscreen;
	}

	public final void execute()
	{
		SaveEntry sel = (SaveEntry)source.items.elementAt(((BaseScreen3) (source)).selectedIndex);
		StatsReporter.getInstance().purchase(source.cursor, sel.typeId, GameCanvas.hudScene.getSelection());
		GameCanvas.closeDialog();
	}

	private ItemGridScreen source;
}
