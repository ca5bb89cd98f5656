/*
 * Action that walks the town inventory in order and looks up each item's player-unit data. For the
 * first item whose data has typeB 6, it asks the server to spawn that item for the unit's level
 * and signals the screen. If none matches, it cancels through the town screen and shows a no-item
 * notice.
 */
package unnamed;

public final class CheckSpawnAction implements Action
{

    public CheckSpawnAction(TownScreen screen, MovingUnit unit)
    {
        this.screen = screen;
        this.unit = unit;
    }

    public final void execute()
    {
        boolean spawned = false;
        for(int i = 0; i < TownScreen.inventory.size(); i++)
        {
            ItemRecord2 record;
            // Each inventory entry is an ItemRecord2, and its itemId picks the sprite data tested
            // below.
            SpriteData2 data = TownScreen.findPlayerUnit((record = (ItemRecord2)TownScreen.inventory.elementAt(i)).itemId);
            if(data.typeB == 6)
            {
                ServerSender.getInstance().requestSpawn(TownScreen.townId, ((Walker) (unit)).levelId, record.itemId);
                spawned = true;
                screen.onPointer(10, -1);
                // Only the first matching item is requested, because the loop stops here.
                break;
            }
        }

        if(!spawned)
        {
            TownScreen.getInstance().onCommand(8, -1);
            GameCanvas.showInfo(StringTable.noItemMessage);
        }
    }

    private TownScreen screen;
    private final MovingUnit unit;
}
