package unnamed;

import javax.microedition.lcdui.Graphics;

/** A cell of an item list: draws the item of its record and, when selected, shows its name and term. */
public final class InventoryEntry extends MenuItem {
    private final ItemRecord record;
    private final int index;

    public InventoryEntry(WorldScreen screen, String label, Action action, ItemRecord record, int index, int mode) {
        super(label, action);
        this.record = record;
        this.index = index;
    }

    public final void update() {
        if (index == PageMenu.selectedIndex2) {
            PageMenu.reset();
            PageMenu.addHint(RecordCache.getSprite(record.code).label);
            PageMenu.addHint(record.label);
        }
    }

    public final void paint(Graphics graphics, int x, int y) {
        RecordCache.getSprite(record.code).draw(graphics, x + PageMenu.cellSize2 / 2, y + PageMenu.cellSize2 / 2, 3);
    }
}
