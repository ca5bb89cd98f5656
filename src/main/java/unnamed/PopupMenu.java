package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The modal message box of GameCanvas.menuManager: a text, an optional list of choices and a
 * soft-key item. While its details are shown it waits for the server and takes no keys.
 */
public final class PopupMenu extends BaseLayer {
    public static SpriteSheet sound;

    public boolean showDetails;
    private String text = "";
    private String[] lines = new String[0];
    private Vector items;
    private int selected;
    private int x;
    private int y;
    private int width;
    private int height;
    private int rowHeight;

    public final void show(String text, MenuItem item, Vector items) {
        this.text = text;
        this.items = items;
        centerItem = item;
        selected = 0;
        showDetails = false;
        updateLayout();
        GameCanvas.clearKeyTaps();
        GameCanvas.modalScreen = this;
    }

    public final void setDetails(boolean show) {
        showDetails = show;
        updateLayout();
    }

    public final void updateLayout() {
        width = GameCanvas.screenWidth - 20;
        if (width > 220 * MenuScreen.scale) {
            width = 220 * MenuScreen.scale;
        }
        lines = GameCanvas.leftMenuItem.wrapText(text, width - (MenuScreen.menuX << 1));
        rowHeight = MenuScreen.smallLineHeight + 6;
        height = lines.length * MenuScreen.smallLineHeight + (MenuScreen.menuX << 1);
        if (items != null) {
            height += items.size() * rowHeight + MenuScreen.menuX;
        }
        if (showDetails) {
            height += MenuScreen.smallLineHeight;
        }
        x = (GameCanvas.screenWidth - width) / 2;
        y = (GameCanvas.screenHeight - BaseScreen3.rowHeight - height) / 2;
        if (y < 0) {
            y = 0;
        }
    }

    private final void choose(MenuItem item) {
        GameCanvas.closeDialog();
        if (item.id != -1 || item.action != null) {
            item.activate();
        }
    }

    public final void update() {
        if (showDetails) {
            return;
        }
        if (items != null && items.size() > 0) {
            if (GameCanvas.consumeKey(2)) {
                selected = (selected + items.size() - 1) % items.size();
            }
            else if (GameCanvas.consumeKey(8)) {
                selected = (selected + 1) % items.size();
            }
            else if (GameCanvas.consumeKey(5) || GameCanvas.consumeKey(12)) {
                choose((MenuItem) items.elementAt(selected));
                return;
            }
            if (GameCanvas.pointerUp) {
                int top = y + MenuScreen.menuX + lines.length * MenuScreen.smallLineHeight + MenuScreen.menuX;
                for (int i = 0; i < items.size(); i++) {
                    if (GameCanvas.isPointerInRegion(x, top + i * rowHeight, width, rowHeight)) {
                        GameCanvas.pointerUp = false;
                        selected = i;
                        choose((MenuItem) items.elementAt(i));
                        return;
                    }
                }
            }
        }
        if (centerItem != null && (GameCanvas.consumeKey(5) || GameCanvas.consumeKey(13)
                || (items == null && GameCanvas.consumeKey(12)))) {
            choose(centerItem);
            return;
        }
        super.update();
    }

    public final void onCommand(int id, int arg) {
        GameCanvas.closeDialog();
        if (id != -1) {
            GameCanvas.currentScreen.onCommand(id, arg);
        }
    }

    public final void paint(Graphics graphics) {
        GameCanvas.resetGraphics(graphics);
        graphics.setColor(0x203040);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(0xC0C0C0);
        graphics.drawRect(x, y, width - 1, height - 1);
        int lineY = y + MenuScreen.menuX;
        for (int i = 0; i < lines.length; i++) {
            GameCanvas.leftMenuItem.drawString(graphics, lines[i], x + width / 2, lineY, 2);
            lineY += MenuScreen.smallLineHeight;
        }
        if (items != null) {
            lineY += MenuScreen.menuX;
            for (int i = 0; i < items.size(); i++) {
                if (i == selected) {
                    graphics.setColor(0x406080);
                    graphics.fillRect(x + 4, lineY, width - 8, rowHeight);
                }
                GameCanvas.leftMenuItem.drawString(graphics, ((MenuItem) items.elementAt(i)).label, x + width / 2, lineY + 3, 2);
                lineY += rowHeight;
            }
        }
        if (showDetails) {
            StringBuffer dots = new StringBuffer();
            for (int i = GameCanvas.frameTick / 4 % 4; i > 0; i--) {
                dots.append('.');
            }
            GameCanvas.leftMenuItem.drawString(graphics, dots.toString(), x + width / 2, lineY, 2);
            return;
        }
        super.paint(graphics);
    }
}
