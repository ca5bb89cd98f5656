/*
 * A menu entry whose icon is a cached tile picked by the shared ScrollingText's current offset,
 * drawn centred on the given point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IconMenuItem2 extends MenuItem
{
    private final ScrollingText scrolling;

    public IconMenuItem2(final MainMenu menu, final String label, final int low, final int high, final ScrollingText scrolling)
    {
        super(label, 17, high);
        this.scrolling = scrolling;
    }

    public final void paint(final Graphics g, final int x, final int y)
    {
        RecordCache.drawTile(g, this.scrolling.offset, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }
}
