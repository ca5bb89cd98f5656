/*
 * Action that, like RedrawAction, asks TownScreen to try harvesting the given building on the
 * stored screen.
 */
package unnamed;

public final class ShowPanelAction implements Action
{

    public ShowPanelAction(TownScreen screen, BuildingView building)
    {
        this.screen = screen;
        this.building = building;
    }

    public final void execute()
    {
        TownScreen.tryHarvest(screen, building);
    }

    private TownScreen screen;
    private final BuildingView building;
}
