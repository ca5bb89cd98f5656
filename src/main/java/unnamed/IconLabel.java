/*
 * Menu row of type 7 that holds an ItemRecord2 and paints frame 7 of the MapStore tile found for
 * its itemId at the row position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Menu row showing an item icon. */

public final class IconLabel extends MenuItem {
    private final ItemRecord2 entry;

    public IconLabel(TownScreen owner, String s, int id, int price, ItemRecord2 entry) {
        super(s, 7, price);
        this.entry = entry;
    }

    public void paint(Graphics g, int x, int y) {
        MapStore.findTile(entry.itemId).drawFrame(g, 7, x, y, 3);
    }

}
