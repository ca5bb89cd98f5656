package unnamed;

/**
 * Sends the password form of the storage menu: the old password and the new one, typed twice.
 */
public final class FormSubmitAction implements Action
{
    private final TextField2[] editors;

    public FormSubmitAction(MapScreen screen, TextField2[] editors)
    {
        this.editors = editors;
    }

    public final void execute()
    {
        if (WorldScreen.validatePlayers(this.editors))
        {
            StatsReporter.getInstance().sendStrings(this.editors[0].getText(), this.editors[1].getText());
            GameCanvas.showExit();
            GameCanvas.menuScreen = null;
        }
    }
}
