/*
 * Base for menu screens that make themselves the canvas's current menu screen when activated.
 */
package unnamed;

public abstract class ActiveScreen extends MenuScreen
{
    public ActiveScreen()
    {
        super();
    }


    public final void activate()
    {
        GameCanvas.menuScreen = this;
    }
}
