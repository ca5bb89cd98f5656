/*
 * A menu entry holding a label and action that draws frame 1 of the town's shared icon panel
 * centred on its position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShopMenuItem extends MenuItem
{
    public ShopMenuItem(final TownScreen town, final String label, final Action action)
    {
        super(label, action);
    }

    public final void paint(final Graphics g, final int x, final int y)
    {
        TownScreen.iconPanel.drawFrame(1, x, y, 0, Graphics.HCENTER | Graphics.VCENTER, g);
    }
}
