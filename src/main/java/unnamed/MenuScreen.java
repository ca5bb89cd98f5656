package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen and layer: holds the three soft-key items and the shared layout figures.
 */
public abstract class MenuScreen {
    public static int scale = 1;
    public static byte lineHeight;
    public static byte keyState;
    public static byte smallLineHeight;
    public static byte pressCount;
    public static byte THUMB_H = (byte) BitmapFont.heightOf(2);
    public static int menuX = 5;
    public static int menuY;

    public MenuItem leftItem;
    public MenuItem centerItem;
    public MenuItem rightItem;
    public boolean cursorHidden;

    public void update() {
        if (leftItem != null && (GameCanvas.consumeKey(12) || isSoftKeyTapped(0))) {
            select(leftItem);
        }
        else if (centerItem != null && (GameCanvas.consumeKey(5) || isSoftKeyTapped(1))) {
            select(centerItem);
        }
        else if (rightItem != null && (GameCanvas.consumeKey(13) || isSoftKeyTapped(2))) {
            select(rightItem);
        }
    }

    private static boolean isSoftKeyTapped(int slot) {
        if (!GameCanvas.pointerUp) {
            return false;
        }
        int width = GameCanvas.screenWidth / 3;
        if (GameCanvas.isPointerInRegion(slot * width, GameCanvas.screenHeight - BaseScreen3.rowHeight, width, BaseScreen3.rowHeight)) {
            GameCanvas.pointerUp = false;
            return true;
        }
        return false;
    }

    private final void select(MenuItem item) {
        if (item.action == null && item.subMenu == null) {
            onCommand(item.id, item.arg);
        }
        else {
            item.activate();
        }
    }

    public void paint(Graphics graphics) {
        GameCanvas.resetGraphics(graphics);
        if (this == GameCanvas.currentScreen
                && (GameCanvas.overlayScene != null || GameCanvas.modalScreen != null || GameCanvas.menuScreen != null || InputScreen.busy)) {
            return;
        }
        GameCanvas.layout.drawGroup(graphics, leftItem, centerItem, rightItem);
    }

    public void onRelease(int key) {
    }

    public void onCommand(int id, int arg) {
    }

    public void onKey(int id) {
    }
}
