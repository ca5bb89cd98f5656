package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A labelled command of a menu or of the soft-key bar. Choosing it runs its Action, or hands its
 * id to its screen (or to the current screen).
 */
public class MenuItem {
    public String label;
    public Action action;
    public int id;
    public int arg;
    public MenuScreen subMenu;

    public MenuItem(String label, int id) {
        this.label = label;
        this.id = id;
    }

    public MenuItem(String label, Action action) {
        this.label = label;
        this.action = action;
    }

    public MenuItem(String label, int id, int arg) {
        this.label = label;
        this.id = id;
        this.arg = arg;
    }

    public MenuItem(String label, int id, MenuScreen screen) {
        this.label = label;
        this.id = id;
        this.subMenu = screen;
    }

    public void activate() {
        if (action != null) {
            action.execute();
        }
        else if (subMenu != null) {
            subMenu.onKey(id);
        }
        else {
            GameCanvas.currentScreen.onCommand(id, arg);
        }
    }

    public void update() {
    }

    public void paint(Graphics graphics, int x, int y) {
    }
}
