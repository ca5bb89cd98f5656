package unnamed;

import javax.microedition.lcdui.Graphics;

/** The frame drawn around the screen in place of the soft-key bar while it is active. */
public final class HudFrame {
    public static boolean active;

    public static void drawFrame(Graphics graphics, MenuItem left, MenuItem center, MenuItem right) {
        GameCanvas.layout.drawTriple(graphics, left, center, right);
    }
}
