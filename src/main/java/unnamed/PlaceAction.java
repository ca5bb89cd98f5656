package unnamed;

/**
 * Buys the chosen object for the second currency and places it at the cursor of the house editor.
 */
public final class PlaceAction implements Action
{
    private MapScreen screen;
    private final DataRecord record;
    private final String group;

    public PlaceAction(MapScreen screen, DataRecord record, String group)
    {
        this.screen = screen;
        this.record = record;
        this.group = group;
    }

    public final void execute()
    {
        MapTile tile = new MapTile(1, MapScreen.getTileX(this.screen) * 24, MapScreen.getTileY(this.screen) * 24, 1, this.record.minX);
        tile.direction = 1;
        OutgoingPacketWriter.getInstance().sendMapTile(tile);
        MapScreen.showTypesMatchingStatic(this.screen, this.group);
    }
}
