package unnamed;

/**
 * Confirmed from the item menu: closes the dialog and the item pages and goes back to the game.
 */
public final class ResumeAction
  implements Action
{
  public ResumeAction(OpenMenuAction2 owner) {}

  public final void execute()
  {
    GameCanvas.closeDialog();
    PageMenu.getInstance().exitScreen();
  }
}
