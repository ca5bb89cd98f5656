/*
 * Puts a MapScreen into placement mode for one slot. It resets the cursor, restores any saved tile
 * position, sets the static moving and editing flags, and leaves a single place command as the
 * only softkey.
 */
package unnamed;

import main.GameMidlet;

public final class EnterWorldAction implements Action {
    private final int slot;
    private final String title;
    public final MapScreen target;

    public EnterWorldAction(MapScreen target, int slot, String title) {
        this.target = target;
        this.slot = slot;
        this.title = title;
    }

    public final void execute() {
        MapScreen.resetCursorStatic(this.target);
        // A saved x of -1 means no saved position. Otherwise the player moves there at 24 units
        // per tile (tile 3 gives 72), and the camera follows scaled by MenuScreen.scale.
        if (MapScreen.getSavedX(this.target) != -1) {
            MapScreen screen;
            MapScreen.setTileX(screen = this.target, MapScreen.getSavedX(screen));
            MapScreen.setTileY(screen = this.target, MapScreen.getSavedY(screen));
            ((Widget)GameMidlet.player).width = MapScreen.getSavedX(this.target) * 24;
            ((Widget)GameMidlet.player).height = MapScreen.getSavedY(this.target) * 24;
            Camera.getInstance().moveTo(((Widget)GameMidlet.player).width * MenuScreen.scale, ((Widget)GameMidlet.player).height * MenuScreen.scale);
        }

        MapScreen.movingObject = true;
        MapScreen.editing = true;
        // The centre command hands slot and title to PlaceConfirmAction. The left and right
        // commands are then cleared, so placing is the only choice left.
        MapScreen.setSelectedTypeIndex(this.target, this.slot);
        ((MenuScreen)this.target).centerItem = new MenuItem(StringTable.placeLabel, new PlaceConfirmAction(this, this.slot, this.title));
        ((MenuScreen)this.target).leftItem = null;
        this.target.rightItem = null;
    }
}
