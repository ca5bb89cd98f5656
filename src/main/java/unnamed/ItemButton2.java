/*
 * Menu entry that draws one CellInfo's tile centred in its cell. While PageMenu needs a redraw and
 * its selection counter is exactly delay past the start time, it replaces PageMenu's hints with
 * that cell's name and price.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemButton2 extends MenuItem {
    private int delay;
    private int startTime;
    private CellInfo info;

    public ItemButton2(WorldScreen parent, String label, ResetAction3 menuItem1, int delay, CellInfo info, int time) {
        super(label, menuItem1);
        this.delay = delay;
        this.info = info;
        startTime = time;
    }

    public final void update() {
        if (PageMenu.needsRedraw && PageMenu.selectedIndex2 - startTime == delay) {
            PageMenu.reset();
            PageMenu.addHint(StringTable.namePrefix + info.label);
            // Kind 0 uses the first unit string; any other kind uses the second.
            PageMenu.addHint(StringTable.pricePrefix + info.count + (info.kind == 0 ? StringTable.firstUnit : StringTable.secondUnit));
        }
    }

    public final void paint(Graphics graphics, int x, int y) {
        RecordCache.drawTile(graphics, info.level, x + PageMenu.cellSize2 / 2, y + PageMenu.cellSize2 / 2, 3);
    }
}
