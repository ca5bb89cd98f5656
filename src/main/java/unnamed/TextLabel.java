/*
 * Menu row of type 1 whose paint draws TownScreen.iconPanel at the row position with the fixed
 * arguments 0, 0 and 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Plain text row. */

public final class TextLabel extends MenuItem {

    public TextLabel(TownScreen owner, String s, int id) {
        super(s, 1);
    }

    public void paint(Graphics g, int x, int y) {
        TownScreen.iconPanel.drawFrame(0, x, y, 0, 3, g);
    }

}
