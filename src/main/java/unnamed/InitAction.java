/*
 * Action that leaves the login list view, putting a resume item on the left soft key and the back
 * item on the right.
 */
package unnamed;

public final class InitAction implements Action
{

    public InitAction(LoginScreen screen)
    {
        state = screen;
    }

    public final void execute()
    {
        LoginScreen.showingList = false;
        state.leftItem = new MenuItem(MapScreen.xorString((13 * 11 + (4 + (4 + 4))) / (11 << 2), 119, "\u0116\u00ae:,"), new ResumeGameAction(state));
        state.rightItem = state.backItem;
    }

    private LoginScreen state;
}
