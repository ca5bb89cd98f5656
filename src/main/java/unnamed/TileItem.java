/*
 * Menu item with a command id that paints one cell of the shared font cache, chosen by tile index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TileItem extends MenuItem {


    private final int tileIndex;

    public TileItem(MainMenu parent, String title, int id, int tileIndex) {
        super(title, id);


        this.tileIndex = tileIndex;
    }

    public final void paint(Graphics g, int x, int y) {
        // With 8 columns, index 19 gives quotient 2 and remainder 3 as the two cell arguments.
        ScrollMenu2.fontCache.drawCell(tileIndex / ScrollMenu2.fontCache.columns,
                tileIndex % ScrollMenu2.fontCache.columns, x, y, 3, g);
    }
}
