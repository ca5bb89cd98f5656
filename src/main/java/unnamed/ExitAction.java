/*
 * Action that resets the whole game state through WorldScreen when executed.
 */
package unnamed;

public final class ExitAction implements Action
{

    public ExitAction(WorldScreen screen)
    {
    }

    public final void execute()
    {
        WorldScreen.resetGameState();
    }
}
