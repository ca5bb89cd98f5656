/*
 * Menu item that ignores its label when painting and always draws the town header image centred on
 * the given point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ImageButton extends MenuItem
{

    public ImageButton(TownScreen screen, String label, int id)
    {
        super(label, 2);
    }

    public final void paint(Graphics g, int x, int y)
    {
        g.drawImage(TownScreen.headerImage, x, y, 3);
    }
}
