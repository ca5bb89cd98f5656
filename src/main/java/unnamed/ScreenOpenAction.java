/*
 * Passes the stored level object to the server sender's handleOption with option 2.
 */
package unnamed;

public final class ScreenOpenAction implements Action
{
    private final LevelObject screen;


    public ScreenOpenAction(TownScreen townScreen, LevelObject screen)
    {
        super();

        this.screen = screen;
    }


    public final void execute()
    {
        ServerSender.getInstance().handleOption(this.screen, 2);
    }
}
