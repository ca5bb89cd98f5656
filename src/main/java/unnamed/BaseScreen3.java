package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of the full screens; GameCanvas.currentScreen is one of them.
 */
public abstract class BaseScreen3 extends MenuScreen {
    public static int viewY;
    public static int viewX;
    public static int rowHeight;
    public static int unreadCount;
    public static Image menuBar;
    public static Image cursorImage;
    public static Image iconSmall;
    public static Image tileBackground;
    public static Image statusIcon;
    public static Image messageIcon;
    public static Image bonusIcon;

    public int selectedIndex;

    public static void drawTransition() {
        GameCanvas.fadeState = 1;
    }

    public void onEnter2() {
        GameCanvas.clearKeyTaps();
        GameCanvas.currentScreen = this;
    }

    public void onEnter() {
    }

    public void update2() {
    }

    public void paintOverlay(Graphics graphics) {
    }

    public void onPointer(int id, int arg) {
    }

    public void setSelectedIndex(int index, boolean confirm) {
        selectedIndex = index;
    }

    public void setFocused(boolean hidden) {
        cursorHidden = hidden;
    }
}
