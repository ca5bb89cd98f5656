/*
 * Action that turns a building's pixel position into tile coordinates in TownScreen.selectedCell,
 * then applies town mode 1 with TownScreen.selectedIndex6.
 */
package unnamed;

public final class GoToTileAction implements Action {
    private TownScreen town;
    private final BuildingView building;

    public GoToTileAction(TownScreen town, BuildingView building) {
        this.town = town;
        this.building = building;
    }

    public final void execute() {
        // Integer division drops the offset inside the tile, e.g. width 100 with tileSize 24 gives
        // row 4.
        TownScreen.selectedCell.row = ((Widget) building).width / GameMap.tileSize;
        TownScreen.selectedCell.column = ((Widget) building).height / GameMap.tileSize;
        TownScreen.applyMode(town, (byte) 1, TownScreen.selectedIndex6);
    }
}
