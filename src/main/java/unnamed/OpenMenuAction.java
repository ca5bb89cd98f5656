/*
 * Shows an option prompt titled with the stored menu name; choosing it runs team setup for the
 * same map screen.
 */
package unnamed;

public final class OpenMenuAction implements Action
{
    private MapScreen2 mapScreen2;
    private String menuName;


    public OpenMenuAction(MapScreen2 mapScreen2, String menuName)
    {
        super();

        this.mapScreen2 = mapScreen2;
        this.menuName = menuName;
    }


    public final void execute()
    {
        GameCanvas.showOption(this.menuName, new TeamSetupAction(this.mapScreen2));
    }
}
