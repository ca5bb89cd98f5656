/*
 * Menu item that draws its sprite centred in a PageMenu cell. While it is the selected entry, it
 * refills the page hints with the sprite's label and yield.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SelectableButton extends MenuItem
{

    public SelectableButton(TownScreen screen, String label, int id, int value, SpriteData2 sprite, int index)
    {
        super(label, 9, value);
        this.sprite = sprite;
        this.index = index;
    }

    public final void paint(Graphics g, int x, int y)
    {
        sprite.draw(g, x + PageMenu.cellSize2 / 2, y + PageMenu.cellSize2 / 2, 0, 3);
    }

    public final void update()
    {
        // Hints are reset before adding, so only the selected button's two lines remain.
        if(index == PageMenu.selectedIndex2)
        {
            PageMenu.reset();
            PageMenu.addHint(sprite.label);
            PageMenu.addHint((new StringBuffer(String.valueOf(StringTable.yieldLabel))).append(GameCanvas.formatCount(sprite.valueA, sprite.valueB, false)).toString());
        }
    }

    private final SpriteData2 sprite;
    private final int index;
}
