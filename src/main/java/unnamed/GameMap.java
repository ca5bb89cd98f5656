package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

/**
 * The map being shown: its grid of tile codes and of cell types (what each cell allows),
 * the actors and objects standing on it, and the painting of its visible part through the
 * Camera offset. The one instance (GameCanvas.settings) draws and animates the map.
 */
public final class GameMap {
    /** Cell types: free floor, door, cell blocked by an object. */
    private static final int FLOOR = 80;
    private static final int DOOR = 21;
    private static final int BLOCKED = 88;
    /** How near (in map pixels) another actor must stand to be chosen. */
    private static final int SELECT_RANGE = 48;

    public static int mapId = -1;
    public static int currentScene = -1;
    public static short[] tileCodes;
    public static short[] cellValueType;
    public static short columns;
    public static short rows;
    public static int tileSize = 24;
    public static SpriteSheet tierLimit;
    public static Image tileImage;
    public static int backgroundColor;
    public static Image tileSheet;
    public static Image bubbleImage;
    public static Image mapImage;
    public static SpriteSheet textFont;
    public static Image cache;

    public static Vector objects = new Vector();
    public static Vector walkers = new Vector();
    public static Vector decorations = new Vector();
    public static Vector list0 = new Vector();
    public static Vector list1 = new Vector();
    public static Vector list2 = new Vector();
    public static Vector list3 = new Vector();
    public static Vector npcs;
    public static Vector portals;
    public static Vector markers;
    public static Vector sceneItems;

    public static Widget selected;
    public static int selectedIndex = -1;
    public static int themeIndex;
    public static int effectState = -1;
    public static int lastIndicatorMode = -1;
    public static int spawnX = -1;
    public static int spawnY = -1;
    public static int teleportX = -1;
    public static int teleportY = -1;
    public static short mapX = -1;
    public static short mapY = -1;
    public static int pendingCommand;
    public static int pendingTarget = -1;
    public static MenuItem talkCommand;
    public static MenuItem objectList;

    public GameMap() {
        tileSheet = createShadow(16 * MenuScreen.scale, 6 * MenuScreen.scale);
        try {
            tierLimit = new SpriteSheet(Image.createImage("/tiles.png"), tileSize * MenuScreen.scale, tileSize * MenuScreen.scale);
            mapImage = Image.createImage("/mark.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String insert(int key, int step, String text) {
        key += 9;
        char[] chars = text.toCharArray();
        int length = chars.length;
        for (int i = 0; i != length; i++) {
            chars[i] = (char) (key & 0x5F ^ chars[i]);
            key += step;
        }
        return String.valueOf(chars, 0, length).intern();
    }

    // Half transparent ellipse drawn under every actor.
    private static Image createShadow(int width, int height) {
        int[] argb = new int[width * height];
        int a = width / 2;
        int b = height / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int dx = x - a;
                int dy = y - b;
                if (dx * dx * b * b + dy * dy * a * a <= a * a * b * b) {
                    argb[y * width + x] = 0x50000000;
                }
            }
        }
        return Image.createRGBImage(argb, width, height, true);
    }

    /** Shows map id over the current tiles, whose cell types are taken again. */
    public final void select(int id) {
        mapId = id;
        reloadMap();
    }

    /** Enters scene id of the map: the objects of the scene left are dropped and the player stands on the new one. */
    public final void loadMap(int scene) {
        currentScene = scene;
        reset();
        addActor(GameMidlet.player);
        reloadMap();
        Camera.getInstance().follow(GameMidlet.player);
    }

    /** New tile codes arrived: the cell types are taken from them again, under the objects standing on the map. */
    public final void reloadMap() {
        if (tileCodes != null) {
            cellValueType = new short[tileCodes.length];
            System.arraycopy(tileCodes, 0, cellValueType, 0, tileCodes.length);
            for (int i = 0; i < objects.size(); i++) {
                Object object = objects.elementAt(i);
                if (object instanceof MapTile && ((MapTile) object).alternate) {
                    blockCells((MapTile) object);
                }
            }
        }
        Camera.getInstance().setBounds(this);
    }

    /** Moves the objects of the map (the player is moved by his screen). */
    public final void update() {
        for (int i = 0; i < objects.size(); i++) {
            Widget widget = (Widget) objects.elementAt(i);
            if (widget != GameMidlet.player) {
                widget.update();
            }
        }
        updateList(list0);
        updateList(list1);
        updateList(list2);
        updateList(list3);
        refreshObjects(objects);
        if (GameCanvas.currentScreen == WorldScreen.instance && GameMidlet.player != null) {
            selectNearest(GameMidlet.player);
        }
    }

    /** The actor or object nearest to the player, within SELECT_RANGE, is the one the world's commands aim at. */
    private static void selectNearest(MapActor player) {
        Widget nearest = null;
        int best = SELECT_RANGE + 1;
        for (int i = 0; i < objects.size(); i++) {
            Widget widget = (Widget) objects.elementAt(i);
            if (widget != player && (widget.alignment == 0 || widget.alignment == 5)) {
                int distance = GameUtils.distance(widget.width, widget.height, player.width, player.height);
                if (distance < best) {
                    best = distance;
                    nearest = widget;
                }
            }
        }
        if (talkCommand == null) {
            talkCommand = new MenuItem(StringTable.selectLabel, 1, WorldScreen.getInstance());
        }
        if (nearest != null && nearest.alignment != 0) {
            talkCommand.label = StringTable.selectLabel;
        }
        selected = nearest;
        WorldScreen.focusedActor = nearest != null && nearest.alignment == 0 ? (MapActor) nearest : null;
    }

    private static void updateList(Vector list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (i < list.size()) {
                ((Widget) list.elementAt(i)).update();
            }
        }
    }

    public final void paint(Graphics g) {
        paintBackground(g);
        paintForeground(g);
    }

    /** Ground of the visible part of the map, in map coordinates shifted by the camera. */
    public final void paintBackground(Graphics g) {
        Camera camera = Camera.getInstance();
        g.translate(-g.getTranslateX() - camera.offsetX, -g.getTranslateY() - camera.offsetY);
        g.setColor(backgroundColor);
        g.fillRect(camera.offsetX, camera.offsetY, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (tileImage != null) {
            g.drawImage(tileImage, 0, 0, 0);
        } else if (tierLimit != null && tileCodes != null && columns > 0) {
            int size = tileSize * MenuScreen.scale;
            int firstCol = Math.max(0, camera.offsetX / size);
            int firstRow = Math.max(0, camera.offsetY / size);
            int lastCol = Math.min(columns - 1, (camera.offsetX + GameCanvas.screenWidth) / size);
            int lastRow = Math.min(rows - 1, (camera.offsetY + GameCanvas.screenHeight) / size);
            for (int row = firstRow; row <= lastRow; row++) {
                for (int col = firstCol; col <= lastCol; col++) {
                    tierLimit.drawFrame(tileCodes[row * columns + col], col * size, row * size, 0, 0, g);
                }
            }
        }
        paintList(g, decorations);
    }

    /** Objects and actors standing on the map, nearest last. */
    public final void paintForeground(Graphics g) {
        Camera camera = Camera.getInstance();
        g.translate(-g.getTranslateX() - camera.offsetX, -g.getTranslateY() - camera.offsetY);
        paintList(g, objects);
        paintList(g, list0);
        paintList(g, list1);
    }

    /** Effects drawn over everything else, in map coordinates. */
    public static void paintEffects(Graphics g) {
        Camera camera = Camera.getInstance();
        g.translate(-g.getTranslateX() - camera.offsetX, -g.getTranslateY() - camera.offsetY);
        paintList(g, list2);
        paintList(g, list3);
        GameCanvas.resetGraphics(g);
    }

    private static void paintList(Graphics g, Vector list) {
        for (int i = 0; i < list.size(); i++) {
            ((Widget) list.elementAt(i)).paint(g);
        }
    }

    /** Sorts the objects by their feet, so that the nearer ones are painted last. */
    public static void refreshObjects(Vector list) {
        for (int i = 1; i < list.size(); i++) {
            Widget widget = (Widget) list.elementAt(i);
            int j = i - 1;
            while (j >= 0 && ((Widget) list.elementAt(j)).height > widget.height) {
                list.setElementAt(list.elementAt(j), j + 1);
                j--;
            }
            list.setElementAt(widget, j + 1);
        }
    }

    public static void addActor(MapActor actor) {
        if (objects.contains(actor)) {
            return;
        }
        MapActor previous;
        if ((previous = findActor(actor.levelId)) != null) {
            removeActor(previous);
        }
        walkers.addElement(actor);
        objects.addElement(actor);
        refreshObjects(objects);
    }

    public static void removeActor(Widget actor) {
        walkers.removeElement(actor);
        objects.removeElement(actor);
        if (selected == actor) {
            selected = null;
        }
    }

    public static MapActor findActor(int id) {
        for (int i = 0; i < walkers.size(); i++) {
            MapActor actor = (MapActor) walkers.elementAt(i);
            if (actor.levelId == id) {
                return actor;
            }
        }
        return null;
    }

    public static MapActor findWalkerByLevel(int levelId) {
        for (int i = 0; i < walkers.size(); i++) {
            MapActor actor = (MapActor) walkers.elementAt(i);
            if (actor.levelId == levelId) {
                return actor;
            }
        }
        return null;
    }

    /** The pet that follows the actor with this id. */
    public static PatrolEnemy findPet(int ownerId) {
        for (int i = 0; i < objects.size(); i++) {
            Object object = objects.elementAt(i);
            if (object instanceof PatrolEnemy && ((PatrolEnemy) object).target2.levelId == ownerId) {
                return (PatrolEnemy) object;
            }
        }
        return null;
    }

    public static PatrolEnemy findPatrol(int levelId) {
        for (int i = 0; i < objects.size(); i++) {
            Object object = objects.elementAt(i);
            if (object instanceof PatrolEnemy && ((PatrolEnemy) object).target2.levelId == levelId) {
                return (PatrolEnemy) object;
            }
        }
        return null;
    }

    /** Marker of the actor with this id (a GridCell: layer = id, row/column = place). */
    public static GridCell findMarker(int id) {
        if (markers != null) {
            for (int i = 0; i < markers.size(); i++) {
                GridCell marker = (GridCell) markers.elementAt(i);
                if (marker.layer == id) {
                    return marker;
                }
            }
        }
        return null;
    }

    public static void removeMarker(GridCell marker) {
        markers.removeElement(marker);
    }

    /** Index of the cell under map point (x, y), or -1 outside the map. */
    public static int getCellValueIndex(int x, int y) {
        if (x < 0 || y < 0 || cellValueType == null) {
            return -1;
        }
        int col = x / tileSize;
        int row = y / tileSize;
        if (col >= columns || row >= rows) {
            return -1;
        }
        return row * columns + col;
    }

    /** Type of the cell under map point (x, y), or -1 outside the map. */
    public static int getTileType(int x, int y) {
        int index;
        if ((index = getCellValueIndex(x, y)) == -1) {
            return -1;
        }
        return cellValueType[index];
    }

    public static boolean isWalkable(int type) {
        return type == FLOOR || type == DOOR || type == 112;
    }

    public static boolean isWalkable(int x, int y) {
        return isWalkable(getTileType(x, y));
    }

    /** Seats and beds: one may go to them and use them, not cross them. */
    public static boolean isHazard(int type) {
        return type == 79 || type == 81 || type == 54 || type == 92 || type == 67;
    }

    public static boolean isBlocked(int type) {
        return !isWalkable(type) && !isHazard(type);
    }

    public static boolean isBlocked(int x, int y) {
        return !isWalkable(x, y);
    }

    /** Definition of a placed map object (npcs hold them; minX is the id). */
    public static DataRecord getTileDef(int tileId) {
        for (int i = 0; npcs != null && i < npcs.size(); i++) {
            DataRecord def = (DataRecord) npcs.elementAt(i);
            if (def.minX == tileId) {
                return def;
            }
        }
        return null;
    }

    /** Puts the objects of the map (portals, placed by cell) on it and blocks the cells they stand on. */
    public static void initNpcs() {
        for (int i = objects.size() - 1; i >= 0; i--) {
            Object object = objects.elementAt(i);
            if (object instanceof MapTile && ((MapTile) object).alternate) {
                objects.removeElementAt(i);
            }
        }
        if (portals == null) {
            return;
        }
        for (int i = 0; i < portals.size(); i++) {
            MapTile cell = (MapTile) portals.elementAt(i);
            MapTile tile = new MapTile(cell.kind, cell.width * tileSize, cell.height * tileSize, cell.index, cell.typeId);
            tile.alternate = true;
            blockCells(tile);
            objects.addElement(tile);
        }
        refreshObjects(objects);
    }

    private static void blockCells(MapTile tile) {
        DataRecord def;
        if (cellValueType == null || (def = getTileDef(tile.typeId)) == null || def.entries == null) {
            return;
        }
        for (int j = 0; j < def.entries.size(); j++) {
            GridCell cell = (GridCell) def.entries.elementAt(j);
            int row = tile.height / tileSize + cell.row;
            int col = tile.width / tileSize + cell.column;
            if (row >= 0 && row < rows && col >= 0 && col < columns) {
                cellValueType[row * columns + col] = BLOCKED;
            }
        }
    }

    /** A cell changed on the server: its tile code and its type. */
    public static void updateCell(int col, int row, int code, int type) {
        if (col < 0 || row < 0 || col >= columns || row >= rows) {
            return;
        }
        tileCodes[row * columns + col] = (short) code;
        cellValueType[row * columns + col] = (short) type;
    }

    /**
     * A definition table that RecordCache asked for came from the server; type names it in the
     * order RecordCache keeps their versions: sprites, objects, frames, events, hotspots.
     */
    public final void load(byte type, byte[] data) throws Exception {
        switch (type) {
            case 0:
                RecordCache.setSpriteData(data);
                break;
            case 1:
                RecordCache.setObjectData(data);
                break;
            case 2:
                RecordCache.setFrameData(data);
                break;
            case 3:
                RecordCache.setEventData(data);
                break;
            case 4:
                RecordCache.setHotspotData(data);
                break;
        }
    }

    public static void setMode(int mode) {
        themeIndex = mode;
    }

    public static void reset() {
        objects.removeAllElements();
        walkers.removeAllElements();
        decorations.removeAllElements();
        list0.removeAllElements();
        list1.removeAllElements();
        list2.removeAllElements();
        list3.removeAllElements();
        markers = null;
        selected = null;
        selectedIndex = -1;
    }
}
