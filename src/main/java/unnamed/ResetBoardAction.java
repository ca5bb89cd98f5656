/*
 * Resets the map screen's state, sets its saved X and Y to -1, and closes the dialog.
 */
package unnamed;

public final class ResetBoardAction implements Action
{
    private MapScreen screen;


    public ResetBoardAction(MapScreen screen)
    {
        super();

        this.screen = screen;
    }


    public final void execute()
    {
        MapScreen.resetStateStatic(this.screen);
        MapScreen.setSavedY(this.screen, -1);
        MapScreen.setSavedX(this.screen, -1);
        GameCanvas.closeDialog();
    }
}
