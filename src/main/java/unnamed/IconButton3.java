/*
 * Menu cell for one item record. paint draws the record's tile frame centred in a PageMenu cell.
 * update refreshes the PageMenu hints with the item name and count, but only while this cell is
 * the selected one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IconButton3 extends MenuItem {

    private final ItemRecord2 info;
    private final int actionId;

    public IconButton3(TownScreen townScreen, String name, int quantity, int id, ItemRecord2 info, int catalogIndex) {
        super(name, 12, id);
        this.info = info;
        this.actionId = catalogIndex;
    }

    public final void paint(Graphics g, int cx, int cy) {
        MapStore.findTile(info.itemId).drawFrame(g, 7, cx + (PageMenu.cellSize2 / 2), cy + (PageMenu.cellSize2 / 2), 3);
    }

    public final void update() {
        // Selection is matched against the catalog index kept in actionId, not the menu id passed
        // to the superclass.
        if (actionId == PageMenu.selectedIndex2) {
            PageMenu.reset();
            PageMenu.addHint(info.name);
            PageMenu.addHint(StringTable.countPrefix + info.count);
        }
    }
}
