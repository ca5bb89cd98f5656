package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The player's actors as the server sent them (actors; state 2 while they are asked for,
 * needsRefresh when they must be asked again), and the screen that lists those chosen
 * for the current area (shownActors) until it goes back to the screen it came from.
 */
public final class ActorRegistry extends BaseScreen3 {
    public static Vector actors;
    public static Vector shownActors = new Vector();
    public static boolean needsRefresh;
    public static byte state;
    private static ActorRegistry screen;
    public BaseScreen3 parentScreen;
    private int firstRow;
    private int visibleRows;

    public static ActorRegistry getScreen() {
        if (screen == null) {
            screen = new ActorRegistry();
        }
        return screen;
    }

    public static MapActor findActor(int levelId) {
        for (int i = 0; actors != null && i < actors.size(); i++) {
            MapActor actor = (MapActor) actors.elementAt(i);
            if (((Walker) actor).levelId == levelId) {
                return actor;
            }
        }
        return null;
    }

    public void onEnter2() {
        if (GameCanvas.currentScreen != this) {
            parentScreen = GameCanvas.currentScreen;
        }
        super.onEnter2();
    }

    public final void resetList() {
        selectedIndex = 0;
        firstRow = 0;
    }

    public final void layoutList() {
        visibleRows = (GameCanvas.screenHeight - 2 * BaseScreen3.rowHeight) / (MenuScreen.lineHeight + 4);
        if (visibleRows < 1) {
            visibleRows = 1;
        }
        rightItem = new MenuItem(StringTable.backLabel, 0);
    }

    public void onCommand(int id, int arg) {
        parentScreen.onEnter2();
    }

    public void update() {
        super.update();
        if (GameCanvas.consumeKey(2) && selectedIndex > 0) {
            selectedIndex--;
        } else if (GameCanvas.consumeKey(8) && selectedIndex < shownActors.size() - 1) {
            selectedIndex++;
        }
        if (selectedIndex < firstRow) {
            firstRow = selectedIndex;
        } else if (selectedIndex >= firstRow + visibleRows) {
            firstRow = selectedIndex - visibleRows + 1;
        }
    }

    public void paint(Graphics graphics) {
        GameCanvas.resetGraphics(graphics);
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        int rowSize = MenuScreen.lineHeight + 4;
        for (int i = firstRow; i < shownActors.size() && i < firstRow + visibleRows; i++) {
            int y = BaseScreen3.rowHeight + (i - firstRow) * rowSize;
            if (i == selectedIndex) {
                graphics.setColor(0x505050);
                graphics.fillRect(0, y, GameCanvas.screenWidth, rowSize);
            }
            GameCanvas.leftMenuItem.drawString(graphics, ((MapActor) shownActors.elementAt(i)).name, 5, y + 2, 0);
        }
        super.paint(graphics);
    }
}
