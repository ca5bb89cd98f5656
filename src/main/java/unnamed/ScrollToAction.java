/*
 * Action that resets the player's state, points TownScreen's selected cell at the building and
 * then asks TownScreen to try harvesting it.
 */
package unnamed;

import main.GameMidlet;

public final class ScrollToAction implements Action {
    private TownScreen townScreen;
    private final BuildingView building;

    public ScrollToAction(final TownScreen townScreen, final BuildingView building) {
        this.townScreen = townScreen;
        this.building = building;
    }

    @Override
    public final void execute() {
        ((Walker) GameMidlet.player).state = 0;
        // Dividing the pixel position by tileSize gives the cell; e.g. width 96 with tileSize 32
        // gives row 3.
        TownScreen.selectedCell.row = ((Widget) this.building).width / GameMap.tileSize;
        TownScreen.selectedCell.column = ((Widget) this.building).height / GameMap.tileSize;
        TownScreen.tryHarvest(this.townScreen, this.building);
    }
}
