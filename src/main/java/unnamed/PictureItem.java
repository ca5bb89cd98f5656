/*
 * Menu item whose paint draws frame 7 of the MapStore tile found for the source record's itemId at
 * the given point, instead of any text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PictureItem extends MenuItem
{
    private final ItemRecord2 source;
    
    public PictureItem(final TownScreen townScreen, final String s, final int n, final int n2, final ItemRecord2 source)
    {
        super(s, 5, n2);
        this.source = source;
    }
    
    public final void paint(final Graphics graphics, final int n, final int n2)
    {
        MapStore.findTile(source.itemId).drawFrame(graphics, 7, n, n2, 3);
    }
}
