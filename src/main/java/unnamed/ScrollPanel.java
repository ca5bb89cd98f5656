/*
 * Holds the geometry and per-tab state of one shared tab strip, which GameCanvas.layout.drawPanel
 * draws. show sizes and centres it and reallocates the values and marks. setLabel picks the
 * selected tab and slides the visible window, and findTouchIndex turns a press into a step
 * relative to that tab. The selected tab is textWidth wide and every other tab rowHeight wide.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

public final class ScrollPanel {

    public static SpriteSheet spriteSheet;
    public static SpriteSheet buttonSprite;

    public static ScrollPanel instance;

    public static int[] palette;

    public int panelHeight;
    public int panelWidth;

    public int x;
    public int y;

    private int count;

    public int textWidth;
    public int rowHeight = 10;
    public static String title;
    public int selected;
    private int firstVisible = 0;
    private int visibleRows;
    public int[] values;
    public int[] marks;
    private String label;
    /**
     * Height of the tab row: twice the small line height, set whenever an instance is built.
     */
    public static byte rowHeightByte;

    public static ScrollPanel getInstance() {
        if (instance == null) {
            instance = new ScrollPanel();
        }
        return instance;
    }

    public ScrollPanel() {
        rowHeightByte = (byte)(MenuScreen.smallLineHeight << 1);
        // Tab slot width is 17 with a touch pad and pointer, otherwise 10, then scaled by
        // screenMode + 1, so screenMode 1 turns 17 into 34.
        if (GameCanvas.touchPad != null && GameCanvas.hasPointer) {
            rowHeight = 17;
        } else {
            rowHeight = 10;
        }

        if (GameCanvas.screenMode != 0) {
            rowHeight *= GameCanvas.screenMode + 1;
        }
    }

    public final void show(String text, int width, int height, int count) {
        panelWidth = width;
        panelHeight = height;
        this.count = count;
        ScrollPanel panel = this;
        if (text != null) {
            panel.label = text;
            // A label wider than half the panel is cut to its first 10 characters when it has more
            // than 10.
            if (GameCanvas.leftMenuItem.stringWidth(panel.label) > panel.panelWidth / 2 && panel.label.length() > 10) {
                panel.label = panel.label.substring(0, 10);
            }

            // Adds 10 px padding plus 35 px per screenMode step, with a floor of 40; a null text
            // keeps the previous width.
            panel.textWidth = GameCanvas.leftMenuItem.stringWidth(panel.label) + 10 + (GameCanvas.screenMode != 0 ? 35 * GameCanvas.screenMode : 0);
        }

        if (textWidth < 40) {
            textWidth = 40;
        }

        layout();
        selected = 0;
        values = new int[count];
        marks = new int[count];
        // Slots left after the selected tab, e.g. (176 - 56) / 17 = 7.
        visibleRows = (panelWidth - textWidth) / rowHeight;
        firstVisible = 0;
    }

    public final void layout() {
        x = GameCanvas.centerX - panelWidth / 2;
        y = (GameCanvas.clipHeight - GameCanvas.fadeOffset) / 2 - panelHeight / 2;
    }

    public final void setValue(int value, int index) {
        // The selected tab never takes a value; other tabs also get a mark from
        // GameUtils.randomInt(20).
        if (index != selected) {
            values[index] = value;
            marks[index] = GameUtils.randomInt(20);
        }
    }

    public final void setLabel(String text, int index) {
        // Selecting a tab clears its value; an index past the arrays only skips that step.
        if (values != null && index < values.length) {
            values[index] = 0;
        }

        label = text;
        int labelWidth;
        if ((labelWidth = GameCanvas.leftMenuItem.stringWidth(label) + 10) > textWidth) {
            textWidth = labelWidth;
            visibleRows = (panelWidth - textWidth) / rowHeight;
        }

        selected = index;
        // Keeps the selection visible: with 3 visible slots, selecting tab 4 moves firstVisible to
        // 2.
        if (selected >= visibleRows && visibleRows > 0) {
            firstVisible = selected - (visibleRows - 1);
        }

        if (selected < firstVisible) {
            firstVisible = selected;
        }
    }

    public static void loadResources() {
        GameMidlet.code = NumericKeypad.toString("", 4);
        title = PackedResources.lastIndexOf(2, "");
        // baseText is derived from GameMidlet.code, so code has to be assigned first.
        MapScreen2.baseText = GameCanvas.shiftString(GameMidlet.code, 5);
    }

    public final void setCount(int count) {
        values = new int[count];
        marks = new int[count];
        this.count = count;
    }

    // Returns the offset from the selected tab to the touched one, or 0 if none was touched
    public final int findTouchIndex() {
        if (GameCanvas.pointerHeld) {
            // Tabs left of the selection are tested from selected - 1 down to firstVisible, then
            // tabs to its right, shifted by textWidth - rowHeight. With selected 2 and
            // firstVisible 0, a press on tab 0 returns -2.
            int i = selected - 1;

            do {
                if (i < firstVisible) {
                    int end;
                    if ((end = count) >= visibleRows) {
                        end = visibleRows + firstVisible;
                    }

                    for (i = selected + 1; i < end; ++i) {
                        if (GameCanvas.isPointerInRegionOrHeld(x + 3 + (i - firstVisible) * rowHeight + (textWidth - rowHeight), y + 3, rowHeight, rowHeightByte)) {
                            return i - selected;
                        }
                    }
                    break;
                }

                if (GameCanvas.isPointerInRegionOrHeld(x + 3 + (i - firstVisible) * rowHeight, y + 3, rowHeight, rowHeightByte)) {
                    return i - selected;
                }

                --i;
            } while (true);
        }

        return 0;
    }

    public final void paint(Graphics graphics) {
        GameCanvas.layout.drawPanel(graphics, x, y, panelHeight, panelWidth, selected, firstVisible, rowHeight, textWidth, rowHeightByte, count, visibleRows, marks, values, label);
        GameCanvas.resetGraphics(graphics);
    }

    public static void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        // palette must be set first: entry 0 fills the box, entry 2 outlines it, and two inset
        // outlines follow in fixed colours.
        fillBox(x, y, width, height, palette[0], graphics);
        graphics.setColor(palette[2]);
        graphics.drawRect(x, y, width, height);
        graphics.setColor(12450472);
        graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
        graphics.setColor(5738823);
        graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
    }

    public static void fillBox(int x, int y, int width, int height, int color, Graphics graphics) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }
}
