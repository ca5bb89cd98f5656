/*
 * A page-menu cell for one inventory entry. paint draws the matching player unit centred in a
 * PageMenu cell. While the menu needs a redraw and this button is selected, update replaces the
 * hints with the unit's label and available count.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemButton extends MenuItem {
    private ItemRecord2 entry;
    private final int index;

    public ItemButton(TownScreen screen, String text, int order, int id, int index) {
        super(text, 13, id);
        this.index = index;
        // The entry is read once at construction, so index must be valid in TownScreen.inventory
        // at that point.
        this.entry = (ItemRecord2)TownScreen.inventory.elementAt(index);
    }

    public final void paint(Graphics graphics, int x, int y) {
        SpriteData2 unit;
        (unit = TownScreen.findPlayerUnit(this.entry.itemId)).draw(graphics, x + PageMenu.cellSize2 / 2, y + PageMenu.cellSize2 / 2, 0, 3);
    }

    public final void update() {
        // Pending items take the first selection slots, so with 2 pending, selected index 5
        // matches this button's index 3.
        if (PageMenu.needsRedraw && this.index == PageMenu.selectedIndex2 - TownScreen.getPendingItems().size()) {
            PageMenu.reset();
            SpriteData2 unit;
            PageMenu.addHint((unit = TownScreen.findPlayerUnit(this.entry.itemId)).label);
            SpriteData2 unitInfo = TownScreen.findPlayerUnit(this.entry.itemId);
            // available starts from the entry count. typeA 4 subtracts queue 1 and typeA 1
            // subtracts queue 0, so a count of 5 with 2 queued shows 3. Other types show the raw
            // count.
            int available = this.entry.count;
            // units already queued are not available any more
            if (unitInfo.typeA == 4) {
                available -= TownScreen.queues[1].size();
            } else if (unitInfo.typeA == 1) {
                available -= TownScreen.queues[0].size();
            }

            PageMenu.addHint(new StringBuffer(String.valueOf(StringTable.countPrefix)).append(available).toString());
        }

    }
}
