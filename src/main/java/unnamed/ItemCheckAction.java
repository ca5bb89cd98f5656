/*
 * Tries to use an inventory item on a moving target. The first inventory entry whose player unit
 * has typeA equal to the target's level object type, typeB 5 and a positive count is chosen. The
 * target is then unmarked, the selection cleared, the unit's xPos and the target's levelId passed
 * to TownScreen.useItem, and pointer command 10 sent to the owner.
 */
package unnamed;

public final class ItemCheckAction implements Action {

    private TownScreen owner;
    private final MovingUnit target;

    public ItemCheckAction(TownScreen owner, MovingUnit target) {
        this.owner = owner;
        this.target = target;
    }

    public final void execute() {
        int found = 0;
        LevelObject levelObject = MapStore.findObject((int)((MovingUnit)target).typeId);

        for (int idx = 0; idx < TownScreen.inventory.size(); ++idx) {
            ItemRecord2 entry = (ItemRecord2)TownScreen.inventory.elementAt(idx);
            SpriteData2 spriteData = TownScreen.findPlayerUnit(entry.itemId);

            if (spriteData.typeA == levelObject.type && spriteData.typeB == 5) {
                int count = entry.count;
                if (count > 0) {
                    found = 1;
                    ((MovingUnit)target).marked = false;
                    TownScreen.clearSelection();
                    TownScreen.useItem(spriteData.xPos, ((Walker)target).levelId);
                    owner.onPointer(10, -1);
                    break;
                }
            }
        }

        // With no usable entry, an info message is shown and command 8 goes to the owner instead.
        if (found == 0) {
            GameCanvas.showInfo(StringTable.noItemMessage);
            owner.onCommand(8, -1);
        }
    }
}
