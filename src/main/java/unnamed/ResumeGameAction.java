/*
 * Action that returns the login screen to its list view, putting the menu and select items back on
 * the soft keys.
 */
package unnamed;

public final class ResumeGameAction implements Action
{

    public ResumeGameAction(LoginScreen screen)
    {
        state = screen;
    }

    public final void execute()
    {
        LoginScreen.showingList = true;
        state.leftItem = state.menuItem;
        state.rightItem = state.selectItem;
    }

    private LoginScreen state;
}
