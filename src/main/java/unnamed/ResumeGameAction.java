package unnamed;

public final class ResumeGameAction implements Action
{

    public ResumeGameAction(LoginScreen screen)
    {
        state = screen;
    }

    public final void execute()
    {
        LoginScreen.menuVisible = true;
        state.leftItem = state.mainMenu;
        state.centerItem = state.offlineMenu;
    }

    private LoginScreen state;
}
