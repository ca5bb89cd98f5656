package unnamed;

import main.GameMidlet;

/**
 * The view on the map: offsetX/offsetY is the top left of the screen in scaled map pixels.
 * It glides towards targetX/targetY, which follows the widget in follow unless locked.
 */
public final class Camera {
    public static Camera instance;
    public static boolean locked = false;
    public int offsetX;
    public int offsetY;
    public int targetX;
    public int targetY;
    public Widget follow;
    private int mapWidth;
    private int mapHeight;

    public static Camera getInstance() {
        if (instance == null) {
            instance = new Camera();
        }
        return instance;
    }

    /** The map bounds the view (its size in scaled pixels). */
    public final void setBounds(GameMap map) {
        mapWidth = GameMap.columns * GameMap.tileSize * MenuScreen.scale;
        mapHeight = GameMap.rows * GameMap.tileSize * MenuScreen.scale;
    }

    /** A new scene is shown: the view is bounded by the map and jumps to the player. */
    public final void setScene(int scene) {
        setBounds(GameCanvas.settings);
        locked = false;
        follow(GameMidlet.player);
    }

    public final void follow(Widget widget) {
        follow = widget;
        follow();
    }

    /** Jumps to the followed widget. */
    public final void follow() {
        if (follow == null) {
            return;
        }
        moveTo(follow.width * MenuScreen.scale, follow.height * MenuScreen.scale);
        offsetX = targetX;
        offsetY = targetY;
    }

    /** The view glides until the point (x, y) is in its middle. */
    public final void moveTo(int x, int y) {
        targetX = clamp(x - GameCanvas.screenWidth / 2, mapWidth, GameCanvas.screenWidth);
        targetY = clamp(y - GameCanvas.screenHeight / 2, mapHeight, GameCanvas.screenHeight);
    }

    /** Shows the middle of the map. */
    public final void center() {
        offsetX = targetX = (mapWidth - GameCanvas.screenWidth) / 2;
        offsetY = targetY = (mapHeight - GameCanvas.screenHeight) / 2;
    }

    public final void reset() {
        locked = false;
        follow = GameMidlet.player;
        offsetX = targetX = 0;
        offsetY = targetY = 0;
    }

    private static int clamp(int value, int size, int view) {
        if (size <= 0) {
            return value;
        }
        if (size <= view) {
            return (size - view) / 2;
        }
        if (value < 0) {
            return 0;
        }
        return value > size - view ? size - view : value;
    }

    public final void update() {
        if (follow != null && !locked) {
            moveTo(follow.width * MenuScreen.scale, follow.height * MenuScreen.scale);
        }
        offsetX += (targetX - offsetX) / 3;
        offsetY += (targetY - offsetY) / 3;
        if (Math.abs(targetX - offsetX) < 3) {
            offsetX = targetX;
        }
        if (Math.abs(targetY - offsetY) < 3) {
            offsetY = targetY;
        }
    }
}
