/*
 * Action that, when WorldScreen.validatePlayers accepts the fields, sends the texts of the first
 * two through StatsReporter, calls GameCanvas.showExit and ItemMenu.getInstance, and clears
 * GameCanvas.menuScreen.
 */
package unnamed;

public final class MergeAction implements Action
{
    private WorldScreen owner;
    private final TextField2[] parts;
    
    public MergeAction(final WorldScreen owner, final TextField2[] parts)
    {
        this.owner = owner;
        this.parts = parts;
    }
    
    public final void execute()
    {
        if (WorldScreen.validatePlayers(parts))
        {
            StatsReporter.getInstance().sendStrings(parts[0].getText(), parts[1].getText());
            GameCanvas.showExit();
            ItemMenu.getInstance();
            GameCanvas.menuScreen = null;
        }
    }
}
