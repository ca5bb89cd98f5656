/*
 * Draws one stage entry of a paged menu and, when its mode matches the menu's selected index, the
 * stage's cost row. paint centres the stage's unit sprite in a cell, then shifts by the scroll
 * snap and clips to the panel. It draws each cost with its required count, then restores the list
 * clip and undoes the shift. update fills PageMenu's hints with the description, level and an
 * amount, but only for the selected entry.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StageInfoPanel extends MenuItem
{
    private final ItemDef stageData;
    private final int mode;

    public StageInfoPanel(TownScreen game, String description, Action action, ItemDef levelData, int mode)
    {
        super(description, action);
        this.stageData = levelData;
        this.mode = mode;
    }

    public final void paint(Graphics g, int x, int y)
    {
        MapStore.drawTile(g, TownScreen.findPlayerUnit(this.stageData.cost).spriteId, x + PageMenu.cellSize2 / 2, y + PageMenu.cellSize2 / 2, Graphics.VCENTER | Graphics.HCENTER);
        // This shift is reversed by the translate at the end, so the Graphics leaves paint with
        // its original origin.
        g.translate(0, SwipeScroller.snapX);
        g.setClip(0, 0, 5 * PageMenu.cellSize2, PageMenu.panelHeight);
        if (this.mode == PageMenu.selectedIndex2)
        {
            // Icons sit 30*scale apart, centred on gridWidth/2: with 3 costs, gridWidth 240 and
            // scale 1 they land at x 75, 105 and 135; at scale 2 the extra 15 gives 45, 105 and
            // 165.
            for (int index = 0; index < this.stageData.costs.length; ++index)
            {
                final ItemRecord2 data;

                // The cost id picks both lookup and drawing: below 50 a MapStore tile frame and
                // below 100 an object sprite, both counted from stock; 100 and above a player unit
                // sprite, counted from rewards.
                if (this.stageData.costs[index] < 50)
                {
                    data = TownScreen.findStockById(this.stageData.costs[index]);
                    MapStore.findTile(this.stageData.costs[index]).drawFrame(g, 7, PageMenu.gridWidth / 2 - this.stageData.costs.length * 30 * MenuScreen.scale / 2 + index * 30 * MenuScreen.scale + 15 * (MenuScreen.scale - 1), (PageMenu.cellSize2 << 1) + 25 * MenuScreen.scale + (MenuScreen.lineHeight << 2) + 10 * (MenuScreen.scale - 1), Graphics.VCENTER | Graphics.HCENTER);
                }
                else if (this.stageData.costs[index] < 100)
                {
                    data = TownScreen.findStockById(this.stageData.costs[index]);
                    RecordCache.drawTile(g, MapStore.findObject(this.stageData.costs[index]).spriteId, PageMenu.gridWidth / 2 - this.stageData.costs.length * 30 * MenuScreen.scale / 2 + index * 30 * MenuScreen.scale + 15 * (MenuScreen.scale - 1), (PageMenu.cellSize2 << 1) + 25 * MenuScreen.scale + (MenuScreen.lineHeight << 2) + 10 * (MenuScreen.scale - 1), Graphics.VCENTER | Graphics.HCENTER);
                }
                else
                {
                    data = TownScreen.findRewardById(this.stageData.costs[index]);
                    MapStore.drawTile(g, TownScreen.findPlayerUnit(this.stageData.costs[index]).spriteId, PageMenu.gridWidth / 2 - this.stageData.costs.length * 30 * MenuScreen.scale / 2 + index * 30 * MenuScreen.scale + 15 * (MenuScreen.scale - 1), (PageMenu.cellSize2 << 1) + 25 * MenuScreen.scale + (MenuScreen.lineHeight << 2) + 10 * (MenuScreen.scale - 1), Graphics.VCENTER | Graphics.HCENTER);
                }

                TextRenderer text = GameCanvas.downMenuItem;

                // The count is drawn in the upMenuItem style when none is owned or fewer than
                // required, e.g. 3 owned of 5 needed; otherwise in downMenuItem style.
                if (data == null || data.count < this.stageData.requirements[index])
                {
                    text = GameCanvas.upMenuItem;
                }

                text.drawString(g, new StringBuffer(String.valueOf(this.stageData.requirements[index])).toString(), PageMenu.gridWidth / 2 - this.stageData.costs.length * 30 * MenuScreen.scale / 2 + index * 30 * MenuScreen.scale - 1 + 15 * (MenuScreen.scale - 1), (PageMenu.cellSize2 << 1) + 25 * MenuScreen.scale + (MenuScreen.lineHeight << 2) + 8 * MenuScreen.scale + 10 * (MenuScreen.scale - 1), 2);

                // A plus sign goes after every icon but the last, 15*scale to its right, halfway
                // to the next one.
                if (index != this.stageData.costs.length - 1)
                {
                    GameCanvas.downMenuItem.drawString(g, "+", PageMenu.gridWidth / 2 - this.stageData.costs.length * 30 * MenuScreen.scale / 2 + index * 30 * MenuScreen.scale + 15 * MenuScreen.scale + 15 * (MenuScreen.scale - 1), (PageMenu.cellSize2 << 1) + 25 * MenuScreen.scale + (MenuScreen.lineHeight << 2) + 10 * (MenuScreen.scale - 1), 2);
                }
            }
        }

        // Restores the clip for the visible list rows before the translation is undone.
        g.setClip(0, 0, 5 * PageMenu.cellSize2, PageMenu.visibleRows * PageMenu.cellSize2 - PageMenu.scrollX);
        g.translate(0, -SwipeScroller.snapX);
    }

    public final void update()
    {
        if (this.mode == PageMenu.selectedIndex2)
        {
            PageMenu.reset();
            PageMenu.addHint(this.stageData.description);
            PageMenu.addHint(new StringBuffer(String.valueOf(StringTable.levelPrefix)).append(this.stageData.level).append("p").toString());

            SpriteData2 unit;

            // valueA is shown when positive; valueB only when valueA is not, and no amount line
            // appears when both are 0 or less.
            if ((unit = TownScreen.findPlayerUnit(this.stageData.cost)).valueA > 0)
            {
                PageMenu.addHint(new StringBuffer(String.valueOf(StringTable.amountPrefix)).append(GameCanvas.formatThousands(unit.valueA)).append(StringTable.amountSuffix).toString());
            }
            else if (unit.valueB > 0)
            {
                PageMenu.addHint(new StringBuffer(String.valueOf(StringTable.amountPrefix)).append(GameCanvas.formatThousands(unit.valueB)).append(StringTable.amountSuffix).toString());
            }

            PageMenu.addHint(StringTable.hintFooter);
        }
    }
}
