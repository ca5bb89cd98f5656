package unnamed;

/**
 * Drops the object being moved in the house editor at the cursor, if it fits there.
 */
public final class EditAction implements Action {
    private final MapScreen screen;
    private final MapTile tile;

    public EditAction(MapScreen screen, MapTile tile) {
        this.screen = screen;
        this.tile = tile;
    }

    public final void execute() {
        if (MapScreen.checkPlacement(this.screen, RecordCache.findObjectDef(this.tile.typeId))) {
            return;
        }
        GridCell from = MapScreen.getMovedFrom(this.screen);
        this.tile.width = MapScreen.getTileX(this.screen) * 24;
        ((Widget) this.tile).height = MapScreen.getTileY(this.screen) * 24;
        if (MapScreen.checkDroppable(this.screen, this.tile)) {
            ++((Widget) this.tile).height;
        }
        this.screen.markFootprint(this.tile);
        OutgoingPacketWriter.getInstance().sendRecord(this.tile.typeId, from.row, from.column, MapScreen.getTileX(this.screen), MapScreen.getTileY(this.screen), this.tile.direction);
        this.screen.movingIndex = -1;
        MapScreen.setSelectedTypeIndex(this.screen, -1);
        GameMap.refreshObjects(GameMap.objects);
        MapScreen.startArranging(this.screen);
    }
}
