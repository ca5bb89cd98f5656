/*
 * Shows the confirmation prompt with a ResumeAction, built around this action, as its confirm
 * step.
 */
package unnamed;

public final class OpenMenuAction2
  implements Action
{
  public OpenMenuAction2(MenuAction owner) {}
  
  public final void execute()
  {
    GameCanvas.showConfirm(StringTable.confirmPrompt, new ResumeAction(this));
  }
}
