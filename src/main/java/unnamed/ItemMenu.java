/*
 * Modal dialog of stacked TextField2 editors, each with one or two text labels. setup must run
 * before update or paint. It stores the editors, sizes the panel from the editor height and count,
 * centres the panel, and positions each editor near its right edge. update ticks every editor and
 * moves focus with key codes 2 and 8, wrapping at both ends. onRelease forwards keys only to the
 * focused editor, and the right soft key always mirrors that editor's model.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Modal sub-menu rendering rows of labelled text editors.
 */
public final class ItemMenu extends ActiveScreen {
    private String[][] labels;
    private TextField2[] items;
    private int top;
    /**
     * Width grows by 88 per screenMode step. The constructor derives left from it so the panel is
     * horizontally centred.
     */
    private int left, width = 200 + GameCanvas.screenMode * 88;
    private int height;
    private int selected;
    private String title;
    private int titleWidth;

    /**
     * Shared instance returned by getInstance. Each call to setup replaces its editors, labels and
     * title.
     */
    public static ItemMenu instance;

    public static ItemMenu getInstance() {
        if (instance == null)
            instance = new ItemMenu();
        return instance;
    }

    /** Command 0 closes the dialog; other commands go to the current screen. */
    public void onCommand(int code, int repeatCount) {
        switch (code) {
            case 0:
                // Clearing GameCanvas.menuScreen dismisses the dialog. Every other code is
                // forwarded to the screen behind it.
                GameCanvas.menuScreen = null;
                break;
            default:
                GameCanvas.currentScreen.onCommand(code, repeatCount);
        }
    }

    public ItemMenu() {
        left = (GameCanvas.screenWidth - width) / 2;
    }

    /**
     * Lays out the menu with the given editors, title and label rows.
     */
    public void setup(TextField2[] editors, String title, String[][] labelRows, MenuItem backHandler) {
        leftItem = new MenuItem(StringTable.headerText, 0);
        centerItem = backHandler;
        this.title = title;
        items = editors;
        labels = labelRows;
        // Each editor gets twice its own height of vertical space. editors[0] is read here, so
        // setup needs a non-empty editors array.
        height = BaseScreen3.rowHeight + MenuScreen.menuX + MenuScreen.smallLineHeight +
                editors[0].height * 2 * editors.length + 12 * GameCanvas.screenMode;
        top = (GameCanvas.screenHeight - GameCanvas.fadeOffset - height) / 2;

        for (int i = 0; i < editors.length; i++) {
            // Every editor gets the same width, computed from the first label row, and sits at the
            // panel's right edge with a margin of 10 times (screenMode + 1).
            editors[i].right = width - 50 * (GameCanvas.screenMode + 1) - GameCanvas.leftMenuItem.stringWidth(labelRows[0][0]);
            editors[i].left = left + width - editors[i].right - 10 * (GameCanvas.screenMode + 1);
            editors[i].top = top + ScrollPanel.rowHeightByte + MenuScreen.menuX + MenuScreen.smallLineHeight
                    + editors[0].height * i * 2;
        }

        // The title tab is the title's pixel width plus 20 per scale unit, but never less than 50
        // plus that padding.
        titleWidth = GameCanvas.leftMenuItem.stringWidth(title) + 20 * MenuScreen.scale;
        if (titleWidth < 50 + 20 * MenuScreen.scale)
            titleWidth = 50 + 20 * MenuScreen.scale;

        selected = 0;
        updateSelection();
    }

    public void update() {
        for (int i = 0; i < items.length; i++)
            items[i].tick();

        boolean redraw = false;

        if (GameCanvas.consumeKey(2)) {
            selected--;
            // Moving up from the first editor wraps to the last one, and moving down from the last
            // wraps to the first.
            if (selected < 0)
                selected = items.length - 1;
            redraw = true;
        } else if (GameCanvas.consumeKey(8)) {
            selected++;
            if (selected > items.length - 1)
                selected = 0;
            redraw = true;
        }

        if (redraw)
            updateSelection();

        super.update();
    }

    /** Only the editor at {@link #selected} accepts input. */
    private void updateSelection() {
        for (int i = 0; i < items.length; i++)
            items[i].setFocused(false);

        items[selected].setFocused(true);
        // The right soft key becomes the focused editor's model, so it changes whenever focus
        // moves.
        rightItem = items[selected].getModel();
    }

    public void onRelease(int key) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].isFocused())
                items[i].onKey(key);
        }

        super.onRelease(key);
    }

    public void paint(Graphics g) {
        GameCanvas.resetGraphics(g);
        GameCanvas.layout.drawPanel(g, left, top, height, width,
                0, 0, ScrollPanel.getInstance().rowHeight, titleWidth, ScrollPanel.rowHeightByte, 1, 1,
                ScrollPanel.getInstance().marks, ScrollPanel.getInstance().values, title);

        // Editors
        for (int i = 0; i < items.length; i++) {
            // Clips drawing to the panel interior, 4 scale units in from each side, so long labels
            // cannot spill outside.
            g.setClip(left + 4 * MenuScreen.scale, top, width - 8 * MenuScreen.scale, height);
            // labelX is capped at the panel's inner edge plus 5. Labels therefore start at that
            // edge unless the editor sits so far left that they must start earlier.
            int labelX = items[i].left - GameCanvas.leftMenuItem.stringWidth(labels[i][0]) - 5;
            if (labelX > left + 4 * MenuScreen.scale + 5)
                labelX = left + 4 * MenuScreen.scale + 5;

            int count = 2;
            // An empty second label means only one line is drawn. Otherwise both lines are drawn,
            // centred as a block on the editor's vertical middle.
            if (labels[i][1].equals(""))
                count = 1;

            for (int j = 0; j < count; j++)
                GameCanvas.leftMenuItem.drawString(g, labels[i][j],
                        labelX, items[i].top + items[i].height / 2 - MenuScreen.smallLineHeight * count / 2 + MenuScreen.smallLineHeight * j, 0);

            items[i].paint(g);
        }

        super.paint(g);
    }
}
