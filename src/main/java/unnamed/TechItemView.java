/*
 * Menu cell that draws an item record's frame by its type id. While its page is selected or a
 * popup is open, it shows the item's name, first stat and the player's balance as hints.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

public final class TechItemView extends MenuItem
{
    private final ItemRecord2 item;
    private final int mode;


    public TechItemView(WorldScreen worldScreen, String title, Action action, ItemRecord2 item, int mode)
    {
        super(title, action);

        this.item = item;
        this.mode = mode;
    }


    public final void paint(Graphics graphics, int x, int y)
    {
        // Centred in the cell, half of cellSize2 in on each axis, with anchor value 3.
        RecordCache.frameTable[this.item.typeId].draw(graphics, x + PageMenu.cellSize2 / 2, y + PageMenu.cellSize2 / 2, 3);
    }


    public final void update()
    {
        if(this.mode != PageMenu.selectedIndex2 && !PageMenu.popupOpen)
        {
            return;
        }

        PageMenu.reset();
        PageMenu.addHint(this.item.name);
        PageMenu.addHint(new StringBuffer().append(StringTable.statLabel).append(this.item.stats[0]).append(StringTable.statSuffix).toString());
        // The balance is the player's first stat, passed through formatThousands.
        PageMenu.addHint(new StringBuffer().append(StringTable.balanceLabel).append(GameCanvas.formatThousands(GameMidlet.player.stats[0])).append(StringTable.statSuffix).toString());
    }
}
