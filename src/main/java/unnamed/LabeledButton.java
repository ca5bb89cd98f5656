package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A cell of the object list of the map editor: the object's name over its price.
 */
public final class LabeledButton extends MenuItem {
    private final DataRecord record;
    private final int size;
    private final String priceText;
    private final String name;

    public LabeledButton(MapScreen screen, String label, Action action, DataRecord record, int size, String priceText, String name) {
        super(label, action);
        this.record = record;
        this.size = size;
        this.priceText = priceText;
        this.name = name;
    }

    public final void paint(Graphics graphics, int x, int y) {
        GameCanvas.leftMenuItem.drawString(graphics, name, x, y - size / 2 + 2, 2);
        GameCanvas.leftMenuItem.drawString(graphics, priceText, x, y + size / 2 - MenuScreen.smallLineHeight - 2, 2);
    }
}
