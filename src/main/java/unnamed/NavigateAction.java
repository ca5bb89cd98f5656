package unnamed;

/**
 * Opens the server list from the start menu; choosing a server there sends the login.
 */
public final class NavigateAction implements Action
{
    public NavigateAction(LoginScreen screen)
    {
    }

    public final void execute()
    {
        DraggableListScreen.getInstance().onEnter2();
    }
}
