/*
 * Menu item whose picture is one frame of the map text font, picked by textIndex.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelView extends MenuItem
{
    private final int textIndex;


    public LabelView(MapScreen screen, String title, int slot, int value, int textIndex)
    {
        super(title, 17, value);

        this.textIndex = textIndex;
    }


    public final void paint(Graphics graphics, int x, int y)
    {
        // Drawn one pixel in from the cell's top-left corner.
        GameMap.textFont.drawFrame(this.textIndex, x + 1, y + 1, 0, 3, graphics);
    }
}
