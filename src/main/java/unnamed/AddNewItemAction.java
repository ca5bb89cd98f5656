/*
 * Places a new map tile at the grid's selected tile, sends it out, then refreshes the grid's
 * listing for the given name.
 */
package unnamed;

public final class AddNewItemAction implements Action
{
    private MapScreen grid;

    private final String name;
    private final DataRecord template;


    public AddNewItemAction(MapScreen grid, DataRecord template, String name)
    {
        super();

        this.grid = grid;
        this.template = template;
        this.name = name;
    }


    public final void execute()
    {
        // Tiles are 24 pixels wide
        MapTile tile = new MapTile(1, MapScreen.getTileX(this.grid) * 24, MapScreen.getTileY(this.grid) * 24, 1, this.template.minX);
        OutgoingPacketWriter.getInstance().sendMapTile(tile);
        MapScreen.showTypesMatchingStatic(this.grid, this.name);
    }
}
