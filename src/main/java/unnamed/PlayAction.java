package unnamed;

public final class PlayAction implements Action
{
    public PlayAction(GameStateHandler handler)
    {
    }

    public final void execute()
    {
        GameCanvas.closeDialog();
    }
}
