/*
 * Action that closes the WorldScreen overlay through its static closeOverlay.
 */
package unnamed;

public final class ResetAction implements Action
{

    public ResetAction(WorldScreen screen)
    {
        this.screen = screen;
    }

    public final void execute()
    {
        WorldScreen.closeOverlay();
    }

    private WorldScreen screen;
}
