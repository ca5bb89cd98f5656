/*
 * Action that selects the level stored at the given index of TownScreen.stock, passing its itemId
 * and name.
 */
package unnamed;

public final class SelectLevelAction implements Action
{

    public SelectLevelAction(TownScreen screen, int index)
    {
        this.index = index;
    }

    public final void execute()
    {
        ItemRecord2 record = (ItemRecord2)TownScreen.stock.elementAt(index);
        TownScreen.getInstance().selectLevel(record.itemId, record.name);
    }

    private int index;
}
