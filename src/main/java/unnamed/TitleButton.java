/*
 * Menu item that draws one fixed MapStore tile at its position in place of text; the label goes to
 * MenuItem.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TitleButton extends MenuItem {
    public TitleButton(final TownScreen townScreen, final String s, final int n) {
        super(s, 12);
    }

    @Override
    public final void paint(final Graphics graphics, final int n, final int n2) {
        MapStore.drawTile(graphics, 62, n, n2, 3);
    }
}
