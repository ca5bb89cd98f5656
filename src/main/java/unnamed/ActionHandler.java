/*
 * Runs as an Action: selects the item at TownScreen's pending target on this cell's layer, then
 * moves the town there.
 */
package unnamed;

public final class ActionHandler implements Action {
    private TownScreen town;
    private final GridCell cell;
    public ActionHandler(TownScreen town, GridCell cell) {
        this.town = town;
        this.cell = cell;
    }
    public final void execute() {
        TownScreen.selectItemAt(town, TownScreen.pendingTarget,cell.layer);
        TownScreen.moveHere(town);
    }
}
