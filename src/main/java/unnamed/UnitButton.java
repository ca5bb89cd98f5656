/*
 * Menu button for one unit record that draws the unit's image at the centre point of a PageMenu
 * cell. While its kind matches PageMenu's selected index, it refills PageMenu's hints with the
 * unit's details. Ids below 50 draw a frame from a MapStore tile, and other ids draw the object's
 * sprite through RecordCache.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class UnitButton extends MenuItem {
    private int kind;
    private ItemRecord2 unit;

    public UnitButton(final TownScreen townScreen, final String s, final Action action, final int kind, final ItemRecord2 unit) {
        super(s, action);
        this.kind = 0;
        this.kind = kind;
        this.unit = unit;
    }

    @Override
    public final void paint(final Graphics graphics, final int n, final int n2) {
        if (unit.itemId < 50) {
            MapStore.findTile(this.unit.itemId).drawFrame(graphics, 7, n + PageMenu.cellSize2 / 2, n2 + PageMenu.cellSize2 / 2, 3);
        } else {
            RecordCache.drawTile(graphics, MapStore.findObject(this.unit.itemId).spriteId, n + PageMenu.cellSize2 / 2, n2 + PageMenu.cellSize2 / 2, 3);
        }
    }

    @Override
    public final void update() {
        if (this.kind == PageMenu.selectedIndex2) {
            PageMenu.reset();
            final short itemId = this.unit.itemId;
            PageMenu.addHint(this.unit.name);
            PageMenu.addHint(StringTable.countPrefix + this.unit.count);
            // The total is stats[0] times count, passed through GameCanvas.formatThousands; e.g.
            // 250 each for 8 units gives 2000.
            PageMenu.addHint(StringTable.TOTAL_TEXT + GameCanvas.formatThousands(this.unit.stats[0] * this.unit.count) + StringTable.firstUnit);
            PageMenu.addHint(WorldScreen.buildTitle());
        }
    }
}
