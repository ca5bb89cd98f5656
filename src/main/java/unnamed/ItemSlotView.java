/*
 * Menu cell that draws one item sprite and, while its page is selected, fills the page hints with
 * that item's details. The sprite is the stored target, or the cached sprite for itemId when the
 * target's kind is -1. A resolved kind of -1 means there is nothing to show, so both update and
 * paint skip it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

public final class ItemSlotView extends MenuItem
{
    private short itemId;
    private SpriteBase target;
    private int mode;
    private int index;
    private WorldScreen worldScreen;


    public ItemSlotView(WorldScreen worldScreen, String title, ItemActionTask task, SpriteBase target, short itemId, int mode, int index, int position)
    {
        super(title, task);

        this.worldScreen = worldScreen;
        this.target = target;
        this.itemId = itemId;
        this.mode = mode;
        this.index = index;
    }


    public final void update()
    {
        // Runs only when the page menu asked for a redraw and this cell's mode is the selected
        // page, so other cells leave the hints alone.
        if(PageMenu.needsRedraw && this.mode == PageMenu.selectedIndex2)
        {
            SpriteBase sprite = this.target;

            if(this.target.kind == -1)
            {
                sprite = RecordCache.getSprite(this.itemId);
            }

            if(sprite.kind != -1)
            {
                WorldScreen.applyItemChange(sprite);
                // Old hints are cleared before this item's lines are added.
                PageMenu.reset();
                PageMenu.addHint(sprite.label);

                // An index of -1 adds a count line built from the sprite's first two pos values.
                if(this.index == -1)
                {
                    PageMenu.addHint(GameCanvas.formatCount(sprite.pos[0], sprite.pos[1], false));
                }

                // A posX of -1 is read as a SpriteLayer; the cast below depends on that.
                if(sprite.posX == -1)
                {
                    PageMenu.addHint(new StringBuffer().append(StringTable.layerLabels[0]).append(((SpriteLayer)sprite).flags4).toString());
                }

                PageMenu.addHint(new StringBuffer().append(StringTable.pointsLabel).append(GameMidlet.player.points).toString());

                if(WorldScreen.dialogOpen)
                {
                    PageMenu.addHint(new StringBuffer().append(StringTable.resourceLabel).append(GameMidlet.player.stats[3]).append(" ").append(StringTable.resourceUnit()).toString());
                }
            }
        }
    }


    public final void paint(Graphics graphics, int x, int y)
    {
        SpriteBase sprite = this.target;

        if(this.target.kind == -1)
        {
            sprite = RecordCache.getSprite(this.itemId);
        }

        if(sprite.kind != -1)
        {
            // The cell's centre is passed, half of cellSize2 in from the corner on each axis, with
            // anchor value 3.
            sprite.draw(graphics, x + PageMenu.cellSize2 / 2, y + PageMenu.cellSize2 / 2, 3);
        }
    }
}
