/*
 * Menu entry for command 14 whose paint draws tile 61 from MapStore at the given position with
 * anchor 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IconItem2 extends MenuItem {
    public IconItem2(TownScreen town, String label, int icon) {
        super(label, 14);
    }

    public final void paint(Graphics graphics, int x, int y) {
        MapStore.drawTile(graphics, 61, x, y, 3);
    }
}
