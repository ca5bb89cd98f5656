/*
 * Menu item that runs an action and paints frame 1 of the town icon panel instead of its title.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteItem extends MenuItem {


    public SpriteItem(TownScreen menu, String title, Action action) {
        super(title, action);


    }

    public final void paint(Graphics g, int x, int y) {
        TownScreen.iconPanel.drawFrame(1, x, y, 0, 3, g);
    }
}
