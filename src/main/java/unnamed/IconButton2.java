/*
 * Menu item that draws an icon tile instead of text, taking the tile offset from the ScrollingText
 * it holds and passing its label to MenuItem.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IconButton2 extends MenuItem {
    private final ScrollingText icon;

    public IconButton2(final MainMenu mainMenu, final String s, final int n, final int n2, final ScrollingText icon) {
        super(s, 16, n2);
        this.icon = icon;
    }

    @Override
    public final void paint(final Graphics graphics, final int n, final int n2) {
        RecordCache.drawTile(graphics, this.icon.offset, n, n2, 3);
    }
}
