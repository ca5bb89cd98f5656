package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

/**
 * The town (farm) of a player: its field cells, the units of its pens and pond, its stock and
 * storage, its shield and the countdown of its summary object. TownHandler feeds it; the menus
 * and Actions of the town act on it through its static helpers.
 */
public final class TownScreen extends BaseScreen3 {
    private static final int FIELD_X = 1;
    private static final int FIELD_Y = 3;
    private static final int FIELD_COLUMNS = 4;

    public static TownScreen instance;

    public static int townId = -1;
    public static int townLevel;
    public static int townTier;
    public static int townType;
    public static boolean locked = false;
    public static String label;
    public static CountdownSprite summary;

    public static Vector cells = new Vector();
    public static Vector events = new Vector();
    public static Vector[] queues = new Vector[] { new Vector(), new Vector() };
    public static Vector attackers = new Vector();
    public static Vector defenders = new Vector();

    public static Vector stock = new Vector();
    public static Vector rewards = new Vector();
    public static Vector inventory = new Vector();
    public static Vector storedItems = new Vector();

    public static int shieldLevel;
    public static int shieldTime;

    public static GridCell selectedCell = new GridCell(FIELD_X, FIELD_Y);
    public static GridCell hoverCell = new GridCell();
    public static GridCell startCell = new GridCell();
    public static int originX = 4;
    public static int originY = 4;
    public static int panelX;
    public static int panelY;
    public static int timerX = -100;
    public static int timerY = -100;
    public static int rewardX;
    public static int rewardY;
    public static int focusIndex = -1;
    public static int selectedIndex6;
    public static int pendingTarget = -1;

    public static byte mode = -1;
    public static int tick;

    public static Image headerImage;
    public static Image highlightImage;
    public static Image cursorImage3;
    public static Image[] icons;
    public static SpriteSheet iconDrawer;
    public static SpriteSheet statusIcons;
    public static SpriteSheet iconPanel;
    public static SpriteSheet modeSprite;
    public static SpriteSheet primarySprite;

    public MovingUnit hoverUnit;
    public Vector menuItems;

    private static Vector markers = new Vector();
    private static Vector shown = new Vector();
    private static MapObject cursor;
    private static MapObject modeMarker;
    private static int modeTicks;
    private static int lastSecond;

    public static TownScreen getInstance() {
        if (instance == null) {
            instance = new TownScreen();
        }

        return instance;
    }

    public TownScreen() {
        PackedResources.load("/farm");
        headerImage = PackedResources.loadImage("header");
        highlightImage = PackedResources.loadImage("light");
        cursorImage3 = PackedResources.loadImage("cursor");
        iconDrawer = new SpriteSheet(PackedResources.loadImage("mark"), 13 * MenuScreen.scale, 9 * MenuScreen.scale);
        statusIcons = new SpriteSheet(PackedResources.loadImage("state"), 9 * MenuScreen.scale, 13 * MenuScreen.scale);
        iconPanel = loadSheet("menu", 2);
        modeSprite = loadSheet("tool", 4);
        primarySprite = loadSheet("feeder", 3);
        PackedResources.dispose();
        icons = new Image[2];
        for (int i = 0; i < icons.length; ++i) {
            icons[i] = GameUtils.cropImage(0, i * iconDrawer.frameHeight, iconDrawer.frameWidth, iconDrawer.frameHeight, iconDrawer.image);
        }

        this.menuItems = new Vector();
        this.menuItems.addElement(new TextLabel(this, StringTable.townMenuLabels[0], 0));
        this.menuItems.addElement(new ImageButton(this, StringTable.townMenuLabels[1], 0));
        this.menuItems.addElement(new CaptionItem(this, StringTable.townMenuLabels[2], 0));
        this.menuItems.addElement(new ShopMenuItem(this, StringTable.townMenuLabels[5], new ToggleAction(this)));
        this.menuItems.addElement(new TitleButton(this, StringTable.townMenuLabels[3], 0));
        this.menuItems.addElement(new MenuItem(StringTable.townMenuLabels[6], 20));
        this.menuItems.addElement(new MenuItem(StringTable.townMenuLabels[7], 21));
        this.menuItems.addElement(new IconItem2(this, StringTable.townMenuLabels[4], 0));
        this.menuItems.addElement(new MenuItem(StringTable.leaveLabel, 15));
        this.onEnter();
    }

    private static SpriteSheet loadSheet(String name, int frames) {
        Image image = PackedResources.loadImage(name);
        return new SpriteSheet(image, image.getWidth(), image.getHeight() / frames);
    }

    public final void onEnter() {
        this.leftItem = new MenuItem(StringTable.menuLabel, 0);
        this.centerItem = new MenuItem(StringTable.selectLabel, 1);
        this.rightItem = new MenuItem(mode == 1 ? StringTable.backLabel : StringTable.leaveLabel, mode == 1 ? 8 : 2);
    }

    /** Asks the server for the town of the given player; reload also asks for its stock again. */
    public final void onEnter(int ownerId, boolean reload) {
        TownHandler.register();
        GameCanvas.showExit();
        PacketWriter writer = ServerSender.getInstance();
        if (reload) {
            writer.open((byte) 60);
            writer.finish();
        }

        writer.open((byte) 61);
        writer.writeInt2(ownerId);
        writer.finish();
    }

    private static void send(int kind, int type, int value) {
        PacketWriter writer = ServerSender.getInstance();
        writer.open((byte) kind);
        writer.writeByte2(type);
        if (value != -1) {
            writer.writeByte2(value);
        }

        writer.finish();
    }

    public final void enterTown(int ownerId, Vector cellList, Vector eventList, int level, int tier, int shield, int shieldSeconds) {
        removeTown();
        townId = ownerId;
        townLevel = level;
        townTier = tier;
        shieldLevel = shield;
        shieldTime = shieldSeconds;
        cells = cellList;
        events = eventList;
        GameMap.mapId = 24;
        GameMap.removeActor(GameMidlet.player);
        int size = GameMap.tileSize;
        for (int i = 0; i < cells.size(); ++i) {
            BuildingView cell = (BuildingView) cells.elementAt(i);
            cell.ownerId = (short) i;
            cell.tileX = FIELD_X + i % FIELD_COLUMNS;
            cell.tileY = FIELD_Y + i / FIELD_COLUMNS;
            cell.width = cell.tileX * size + size / 2;
            cell.height = cell.tileY * size + size - 2;
            cell.highlighted = mode == 1 && cell.typeId == -1;
            GameMap.objects.addElement(cell);
        }

        rewardX = FIELD_X * size;
        rewardY = (FIELD_Y - 1) * size;
        hoverCell = new GridCell((FIELD_X + FIELD_COLUMNS + 1) * size, FIELD_Y * size);
        panelX = hoverCell.row;
        panelY = (FIELD_Y + 4) * size;
        startCell = new GridCell(hoverCell.row + (originX + 1) * size, FIELD_Y * size);
        CursorSprite.defaultBounds = new GridCell(hoverCell.row + 12, hoverCell.column + 84);
        addMarker(-5, CursorSprite.defaultBounds.row, CursorSprite.defaultBounds.column);
        addMarker(-6, panelX, panelY);
        attackers.removeAllElements();
        defenders.removeAllElements();
        for (int i = 0; i < shown.size(); ++i) {
            GameMap.objects.removeElement(shown.elementAt(i));
            GameMap.objects.removeElement(shown.elementAt(i));
        }

        for (int i = 0; i < events.size(); ++i) {
            MovingUnit unit = (MovingUnit) events.elementAt(i);
            if (!shown.contains(unit)) {
                if (unit instanceof CursorSprite) {
                    ((CursorSprite) unit).placeAtDefault();
                } else if (unit instanceof Forge) {
                    ((Forge) unit).placeAtDefault();
                } else if (unit instanceof EnemyUnit) {
                    ((EnemyUnit) unit).initPosition();
                } else {
                    unit.initTarget();
                    unit.setPosition(unit.target.row, unit.target.column);
                }

            }

            GameMap.objects.addElement(unit);
            GameMap.objects.addElement(unit);
            addSpot(unit);
        }

        shown.removeAllElements();
        for (int i = 0; i < events.size(); ++i) {
            shown.addElement(events.elementAt(i));
        }

        summary.width = startCell.row + size * 2;
        summary.height = (FIELD_Y + 5) * size;
        GameMap.objects.addElement(summary);
        cursor = addMarker(-3, 0, 0);
        modeMarker = addMarker(-2, 0, 0);
        moveCursor(0, 0);
        Camera.getInstance().follow(cursor);
        this.onEnter2();
        GameCanvas.closeDialog();
    }

    /** Puts the product spot of the unit's type next to its pen, once for each type. */
    private static void addSpot(MovingUnit unit) {
        Vector spots = unit instanceof Forge || unit instanceof EnemyUnit ? defenders : attackers;
        for (int i = 0; i < spots.size(); ++i) {
            if (((GridCell) spots.elementAt(i)).layer == unit.typeId) {
                return;
            }
        }

        GridCell spot = spots == attackers ? new GridCell(hoverCell.row + 12 + spots.size() * GameMap.tileSize, hoverCell.column - 12, unit.typeId) : new GridCell(startCell.row + 12 + spots.size() * GameMap.tileSize, startCell.column + 3 * GameMap.tileSize, unit.typeId);
        spots.addElement(spot);
        addMarker(spots == attackers ? -8 : -7, spot.row, spot.column);
    }

    private static MapObject addMarker(int kind, int x, int y) {
        MapObject marker = new MapObject(kind, x, y, 0);
        markers.addElement(marker);
        GameMap.objects.addElement(marker);
        return marker;
    }

    private static void removeTown() {
        for (int i = 0; i < cells.size(); ++i) {
            GameMap.objects.removeElement(cells.elementAt(i));
        }

        for (int i = 0; i < markers.size(); ++i) {
            GameMap.objects.removeElement(markers.elementAt(i));
        }

        markers.removeAllElements();
        GameMap.objects.removeElement(summary);
        for (int i = 0; i < queues.length; ++i) {
            queues[i].removeAllElements();
        }

        GameMap.objects.removeAllElements();
    }

    private static void leaveTown() {
        removeTown();
        for (int i = 0; i < shown.size(); ++i) {
            GameMap.objects.removeElement(shown.elementAt(i));
            GameMap.objects.removeElement(shown.elementAt(i));
        }

        shown.removeAllElements();
        events.removeAllElements();
        GameMap.mapId = -1;
        mode = -1;
        Camera.getInstance().reset();
        WorldScreen.getInstance().leaveLevel();
    }

    /** Moves the cursor by whole cells and focuses what is under it. */
    private final void moveCursor(int dx, int dy) {
        int column = selectedCell.row + dx;
        int row = selectedCell.column + dy;
        if (column >= 0 && row >= 0 && (GameMap.columns <= 0 || column < GameMap.columns && row < GameMap.rows)) {
            selectedCell.row = column;
            selectedCell.column = row;
        }

        int x = selectedCell.row * GameMap.tileSize + GameMap.tileSize / 2;
        int y = selectedCell.column * GameMap.tileSize + GameMap.tileSize / 2;
        cursor.width = x;
        cursor.height = y - GameMap.tileSize / 2;
        BuildingView cell = findCell(selectedCell.row, selectedCell.column);
        focusIndex = cell != null ? cell.ownerId : -1;
        this.hoverUnit = null;
        for (int i = 0; i < events.size(); ++i) {
            MovingUnit unit = (MovingUnit) events.elementAt(i);
            if (GameUtils.abs(unit.width - x) < GameMap.tileSize / 2 + 4 && GameUtils.abs(unit.height - y) < GameMap.tileSize / 2 + 4) {
                this.hoverUnit = unit;
                break;
            }
        }

        Camera.getInstance().follow = this.hoverUnit;
    }

    private static BuildingView findCell(int column, int row) {
        for (int i = 0; i < cells.size(); ++i) {
            BuildingView cell = (BuildingView) cells.elementAt(i);
            if (cell.tileX == column && cell.tileY == row) {
                return cell;
            }
        }

        return null;
    }

    public final void update() {
        super.update();
        if (GameCanvas.consumeKey(2)) {
            this.moveCursor(0, -1);
        } else if (GameCanvas.consumeKey(4)) {
            this.moveCursor(-1, 0);
        } else if (GameCanvas.consumeKey(6)) {
            this.moveCursor(1, 0);
        } else if (GameCanvas.consumeKey(8)) {
            this.moveCursor(0, 1);
        }

        if (GameCanvas.pointerUp) {
            GameCanvas.pointerUp = false;
            int x = (Camera.getInstance().offsetX + GameCanvas.pointerX) / MenuScreen.scale;
            int y = (Camera.getInstance().offsetY + GameCanvas.pointerY) / MenuScreen.scale;
            if (shieldLevel != 0 && GameUtils.abs(x - timerX) < 20 && GameUtils.abs(y - timerY) < 20) {
                Vector items = new Vector();
                items.addElement(new TimerPainter(this, MapStore.findZone(shieldLevel).description, 0, this));
                ScrollMenu2.getInstance().setItems(items, 0);
                return;
            }

            int column = x / GameMap.tileSize;
            int row = y / GameMap.tileSize;
            if (column == selectedCell.row && row == selectedCell.column) {
                this.onCommand(1, 0);
            } else {
                this.moveCursor(column - selectedCell.row, row - selectedCell.column);
            }
        }
    }

    public final void update2() {
        GameCanvas.settings.update();
        Camera.getInstance().update();
        for (int lane = 0; lane < queues.length; ++lane) {
            for (int i = 0; i < queues[lane].size(); ++i) {
                ((Projectile) queues[lane].elementAt(i)).update();
            }
        }

        if (mode != -1 && (++modeTicks & 3) == 0) {
            tick = (tick + 1) % modeSprite.frameCount;
            if (modeTicks > 60 && mode != 1) {
                mode = -1;
                this.hoverUnit = null;
            }
        }

        if (mode != -1) {
            Widget target = this.hoverUnit != null && mode != 1 ? (Widget) this.hoverUnit : cursor;
            modeMarker.width = target.width;
            modeMarker.height = target.height - GameMap.tileSize;
        }

        int now = GameCanvas.nowSeconds();
        if (now != lastSecond) {
            lastSecond = now;
            if (shieldTime > 0) {
                --shieldTime;
            }

            for (int i = 0; i < cells.size(); ++i) {
                BuildingView cell = (BuildingView) cells.elementAt(i);
                if (cell.typeId != -1) {
                    ++cell.finishTime;
                }
            }

            for (int i = 0; i < events.size(); ++i) {
                ++((MovingUnit) events.elementAt(i)).timer;
            }

            if (CursorSprite.selectedId != -1 && !hasHungry(false)) {
                CursorSprite.selectedId = -1;
            }

            if (Forge.pendingId != -1 && !hasHungry(true)) {
                Forge.pendingId = -1;
            }
        }
    }

    /** Whether a unit that eats at a feeder (a Forge, else a CursorSprite) is still hungry. */
    private static boolean hasHungry(boolean forge) {
        for (int i = 0; i < events.size(); ++i) {
            MovingUnit unit = (MovingUnit) events.elementAt(i);
            if ((forge ? unit instanceof Forge : unit instanceof CursorSprite) && unit.marked) {
                return true;
            }
        }

        return false;
    }

    public final void paint(Graphics graphics) {
        this.paintOverlay(graphics);
        super.paint(graphics);
    }

    public final void paintOverlay(Graphics graphics) {
        GameCanvas.settings.paintBackground(graphics);
        for (int lane = 0; lane < queues.length; ++lane) {
            for (int i = 0; i < queues[lane].size(); ++i) {
                ((Projectile) queues[lane].elementAt(i)).paint(graphics);
            }
        }

        GameCanvas.settings.paintForeground(graphics);
        GameMap.paintEffects(graphics);
    }

    /** Soft keys: 0 menu, 1 act on the cursor, 2 leave, 8 back to the plain view. */
    public final void onCommand(int id, int arg) {
        switch (id) {
        case 0:
            ScrollMenu2.getInstance().setItems(this.menuItems, 0);
            return;
        case 1:
            this.actAtCursor();
            return;
        case 2:
            leaveTown();
            return;
        case 8:
            mode = -1;
            this.hoverUnit = null;
            this.refreshHighlights();
            return;
        default:
        }
    }

    /** Choices of the town menus. */
    public final void onPointer(int id, int arg) {
        switch (id) {
        case 1:
            this.openShop();
            return;
        case 2:
            this.openStorage();
            return;
        case 10:
            mode = -1;
            this.onEnter2();
            return;
        case 11:
            this.openBuild();
            return;
        case 12:
            send(94, 0, -1);
            return;
        case 14:
            PacketWriter writer = ServerSender.getInstance();
            writer.open((byte) 67);
            writer.finish();
            return;
        case 15:
            leaveTown();
            return;
        case 16:
            send(66, arg, -1);
            return;
        case 17:
            send(90, 0, arg);
            return;
        case 18:
            send(84, 0, -1);
            return;
        case 19:
            send(86, 0, -1);
            return;
        case 20:
            send(80, 0, -1);
            return;
        case 21:
            send(81, 0, -1);
            return;
        default:
        }
    }

    /** Answers of the questions the server asks (packets 80, 81, 84, 86, 90, 93, 94) and the shield row. */
    public final void onKey(int id) {
        switch (id) {
        case 2:
            send(93, 0, -1);
            return;
        case 3:
        case 4:
            send(80, id - 2, -1);
            return;
        case 5:
        case 6:
            send(81, id - 4, -1);
            return;
        case 7:
            send(84, 1, -1);
            return;
        case 8:
            send(86, 1, -1);
            return;
        case 9:
        case 10:
            send(90, id - 8, focusIndex);
            return;
        case 11:
            send(93, 1, -1);
            return;
        case 13:
        case 14:
            send(94, id - 12, -1);
            return;
        default:
        }
    }

    private final void actAtCursor() {
        BuildingView cell = focusIndex != -1 ? (BuildingView) cells.elementAt(focusIndex) : null;
        if (mode == 1) {
            if (cell != null) {
                SpriteData2 tool;
                if (selectedIndex6 > 0 && (tool = findPlayerUnit(selectedIndex6)) != null && ItemRecord2.findById(inventory, selectedIndex6) != null) {
                    new CommandAction2(this, tool, focusIndex).execute();
                    mode = 1;
                } else {
                    tryHarvest(this, cell);
                }
            }

            return;
        }

        this.moveCursor(0, 0);
        cell = focusIndex != -1 ? (BuildingView) cells.elementAt(focusIndex) : null;
        Vector items = new Vector();
        if (this.hoverUnit != null) {
            MovingUnit unit = this.hoverUnit;
            LevelObject object = MapStore.findObject(unit.typeId);
            items.addElement(new MenuItem(StringTable.townActions[0], new ItemCheckAction(this, unit)));
            items.addElement(new MenuItem(StringTable.townActions[1], new CheckSpawnAction(this, unit)));
            if (unit instanceof PatrolUnit) {
                items.addElement(new MenuItem(StringTable.townActions[2], new ActivateItemAction(this, unit)));
            }

            if (unit.cost > 0) {
                items.addElement(new MenuItem(StringTable.townActions[3], 16, unit.levelId));
            }

            for (int i = 0; i < inventory.size(); ++i) {
                ItemRecord2 record = (ItemRecord2) inventory.elementAt(i);
                SpriteData2 item = findPlayerUnit(record.itemId);
                if (item != null && item.typeA == object.kind && item.typeB != 5 && item.typeB != 6) {
                    if (unit instanceof CursorSprite || unit instanceof Forge) {
                        items.addElement(new IconButton(this, item.label, new SetValueAction(this, (byte) object.kind, record), item));
                    } else if (item.typeB == 4) {
                        items.addElement(new IconButton(this, item.label, new QuestResultAction(this, item, record), item));
                    } else {
                        items.addElement(new IconButton(this, item.label, new SelectCardAction(this, item, record.itemId, unit), item));
                    }
                }
            }
        } else if (cell != null) {
            if (cell.typeId == -1) {
                tryHarvest(this, cell);
                return;
            }

            items.addElement(new MenuItem(StringTable.townActions[3], new RedrawAction(this, cell)));
            items.addElement(new MenuItem(StringTable.townActions[5], new GoToTileAction(this, cell)));
            for (int i = 0; i < inventory.size(); ++i) {
                ItemRecord2 record = (ItemRecord2) inventory.elementAt(i);
                SpriteData2 item = findPlayerUnit(record.itemId);
                if (item != null && item.typeA == 0) {
                    items.addElement(new IconButton(this, item.label, new CommandAction2(this, item, focusIndex), item));
                }
            }

            items.addElement(new MenuItem(StringTable.townActions[4], 17, focusIndex));
        } else if (GameUtils.abs(cursor.width - summary.width) < GameMap.tileSize && GameUtils.abs(cursor.height - summary.height) < GameMap.tileSize * 2) {
            items.addElement(new MenuItem(StringTable.townActions[6], 18));
            items.addElement(new MenuItem(StringTable.townActions[7], 19));
        }

        if (items.size() > 0) {
            ScrollMenu2.getInstance().setItems(items, 0);
        }
    }

    private final void refreshHighlights() {
        for (int i = 0; i < cells.size(); ++i) {
            BuildingView cell = (BuildingView) cells.elementAt(i);
            cell.highlighted = mode == 1 && cell.typeId == -1;
        }

        this.onEnter();
    }

    private final void showPages(String[] titles, Vector[] pages) {
        PageMenu.getInstance().onEnter2();
        PageMenu.getInstance().setData(titles, pages, null);
    }

    private final void openShop() {
        Vector seeds = new Vector();
        for (int i = 0; i < MapStore.tiles.length; ++i) {
            seeds.addElement(new UnitInfoItem(this, MapStore.tiles[i].name, i, i, i));
        }

        Vector units = new Vector();
        for (int i = 0; i < MapStore.objects.size(); ++i) {
            units.addElement(new MenuItem(((LevelObject) MapStore.objects.elementAt(i)).label, 8, i));
        }

        Vector items = new Vector();
        for (int i = 0; i < MapStore.spawns.size(); ++i) {
            SpriteData2 item = (SpriteData2) MapStore.spawns.elementAt(i);
            items.addElement(new SelectableButton(this, item.label, 0, i, item, i));
        }

        this.showPages(StringTable.townShopTitles, new Vector[] { seeds, units, items });
    }

    private final void openStorage() {
        pendingTarget = focusIndex;
        Vector crops = new Vector();
        for (int i = 0; i < stock.size(); ++i) {
            ItemRecord2 record = (ItemRecord2) stock.elementAt(i);
            crops.addElement(new UnitButton(this, record.name != null ? record.name : stockName(record.itemId), new SelectLevelAction(this, i), i, record));
        }

        Vector products = new Vector();
        for (int i = 0; i < rewards.size(); ++i) {
            ItemRecord2 record = (ItemRecord2) rewards.elementAt(i);
            SpriteData2 item = findPlayerUnit(record.itemId);
            products.addElement(new IconButton(this, item.label, new SelectCommand(this, record.itemId), item));
        }

        Vector tools = new Vector();
        for (int i = 0; i < storedItems.size(); ++i) {
            SpriteData2 item = findPlayerUnit(((ItemRecord2) storedItems.elementAt(i)).itemId);
            tools.addElement(new IconButton(this, item.label, new ActionHandler(this, new GridCell(0, 0, i)), item));
        }

        for (int i = 0; i < inventory.size(); ++i) {
            tools.addElement(new ItemButton(this, findPlayerUnit(((ItemRecord2) inventory.elementAt(i)).itemId).label, i, i, i));
        }

        this.showPages(StringTable.townStorageTitles, new Vector[] { crops, products, tools });
    }

    private final void openBuild() {
        Vector items = new Vector();
        for (int i = 0; i < MapStore.zones.size(); ++i) {
            ItemDef def = (ItemDef) MapStore.zones.elementAt(i);
            items.addElement(new StageInfoPanel(this, def.description, new RequirementCheckAction(this, def), def, i));
        }

        this.showPages(new String[] { StringTable.townMenuLabels[2] }, new Vector[] { items });
    }

    /** Buys one seed (kind 0, index in MapStore.tiles) or one item (kind 4, its id) for money or gold. */
    public final void startBattle(int id, int kind) {
        int money;
        int gold;
        if (kind == 0) {
            money = MapStore.tiles[id].amounts[0];
            gold = MapStore.tiles[id].amounts[1];
        } else {
            SpriteData2 item = findPlayerUnit(id);
            money = item.valueA;
            gold = item.valueB;
        }

        GameCanvas.showQuantityPrompt(money, gold, new PacketSendAction(this, id, 0, kind), new PacketSendAction(this, id, 1, kind), null);
    }

    /** Buys a unit of the given kind for money or gold. */
    public final void showInfo(LevelObject object) {
        Vector actions = new Vector();
        actions.addElement(new MenuItem(StringTable.firstUnitAlt, new OpenAction(this, object)));
        actions.addElement(new MenuItem(StringTable.secondUnit, new ScreenOpenAction(this, object)));
        actions.addElement(GameCanvas.okMenuItem);
        GameCanvas.showDialog(new StringBuffer(StringTable.buyLabel).append(" ").append(object.label).toString(), actions);
    }

    public final void selectRecord(int itemId, String name) {
        GameCanvas.showConfirm(new StringBuffer(StringTable.sellLabel).append(" ").append(name).toString(), new SelectCommand(this, itemId));
    }

    /** Sells the whole stack of a stock item. */
    public final void selectLevel(int itemId, String name) {
        ItemRecord2 record = findStockById(itemId);
        GameCanvas.showConfirm(new StringBuffer(StringTable.sellLabel).append(" ").append(name != null ? name : stockName(itemId)).append(" (").append(record.count).append(")").toString(), new PacketSendAction(this, itemId, record.count, 2));
    }

    public static void applyMode(TownScreen screen, byte newMode, int itemId) {
        mode = newMode;
        selectedIndex6 = itemId;
        tick = 0;
        modeTicks = 0;
        screen.refreshHighlights();
    }

    /** Throws food for the units of the target's lane; they pick it up one by one. */
    public static void queueBuildFor(TownScreen screen, SpriteData2 food, int itemId, MovingUnit target) {
        int lane = target instanceof EnemyUnit ? 1 : 0;
        for (int i = 0; i < 3; ++i) {
            Projectile piece = new Projectile(target.width - 20 + GameUtils.randomInt(40), target.height - 30, itemId);
            piece.frameCount = target.height - 10 + GameUtils.randomInt(20);
            piece.dx = GameUtils.randomSign(1);
            piece.phase = 2;
            piece.layer = 2;
            piece.sprite = new ParticleSprite(screen, piece);
            queues[lane].addElement(piece);
            GameMap.objects.addElement(piece);
        }

        for (int i = 0; i < events.size(); ++i) {
            MovingUnit unit = (MovingUnit) events.elementAt(i);
            if (unit instanceof PatrolUnit && ((PatrolUnit) unit).lane == lane) {
                unit.marked = true;
            }
        }

        useItem(itemId, target.levelId);
        screen.onPointer(10, -1);
    }

    public static SpriteData2 findPlayerUnit(int id) {
        for (int i = 0; i < MapStore.spawns.size(); ++i) {
            SpriteData2 item = (SpriteData2) MapStore.spawns.elementAt(i);
            if (item.xPos == id) {
                return item;
            }
        }

        return null;
    }

    /** Name of a stock item: a crop of a seed (ids below 50) or a product of an animal. */
    private static String stockName(int id) {
        if (id < 50) {
            SpriteFrame seed = MapStore.findTile(id);
            return seed != null ? seed.name : "";
        }

        LevelObject animal = MapStore.findObject(id);
        return animal != null ? animal.label : "";
    }

    public static ItemRecord2 findStockById(int id) {
        return ItemRecord2.findById(stock, id);
    }

    public static ItemRecord2 findRewardById(int id) {
        return ItemRecord2.findById(rewards, id);
    }

    public static ItemRecord2 findStoredItem(int id) {
        return ItemRecord2.findById(storedItems, id);
    }

    public static MovingUnit findUnitById(int id) {
        for (int i = 0; i < events.size(); ++i) {
            MovingUnit unit = (MovingUnit) events.elementAt(i);
            if (unit.levelId == id) {
                return unit;
            }
        }

        return null;
    }

    /** The stored items, listed before the inventory on the storage page. */
    public static Vector getPendingItems() {
        return storedItems;
    }

    /** Uses the item on the unit with that index. */
    public static void useItem(int itemId, int unitId) {
        PacketWriter writer = ServerSender.getInstance();
        writer.open((byte) 65);
        writer.writeByte2(unitId);
        writer.writeShort2(itemId);
        writer.finish();
    }

    /** A unit has eaten a piece of food lying in its lane. */
    public static void returnUnit(int itemId, int unitId) {
        PacketWriter writer = ServerSender.getInstance();
        writer.open((byte) 64);
        writer.writeByte2(unitId);
        writer.writeShort2(itemId);
        writer.finish();
    }

    public static void clearSelection() {
        mode = -1;
        instance.hoverUnit = null;
        Camera.getInstance().follow = null;
    }

    /** Harvests a ripe cell; an empty one opens the seeds, a growing one tells how long it needs. */
    public static void tryHarvest(TownScreen screen, BuildingView cell) {
        focusIndex = cell.ownerId;
        if (cell.typeId == -1) {
            screen.openShop();
            return;
        }

        long left = MapStore.findTile(cell.typeId).width * 3600 - cell.finishTime;
        if (left <= 0L) {
            PacketWriter writer = ServerSender.getInstance();
            writer.open((byte) 63);
            writer.writeByte2(cell.ownerId);
            writer.finish();
            return;
        }

        GameCanvas.showInfo(new StringBuffer(StringTable.yieldLabel).append(left / 3600L).append(":").append(left / 60L % 60L).append(":").append(left % 60L).toString());
    }

    /** Uses the stored item at that index on the target (a cell index, or -1 for the town). */
    public static void selectItemAt(TownScreen screen, int target, int index) {
        PacketWriter writer = ServerSender.getInstance();
        writer.open((byte) 91);
        writer.writeShort2(((ItemRecord2) storedItems.elementAt(index)).itemId);
        writer.writeByte2(target);
        writer.finish();
    }

    public static void moveHere(TownScreen screen) {
        pendingTarget = -1;
        PageMenu.getInstance().exitScreen();
    }

    public static void loadState(Vector crops, Vector products, Vector items, Vector stored, int type, int amount, boolean flag) {
        stock = crops;
        rewards = products;
        inventory = items;
        storedItems = stored;
        townType = type;
        locked = flag;
    }

    /** Drops the stacks that were used up. */
    public static void clampLevels() {
        Vector[] lists = new Vector[] { stock, rewards, inventory, storedItems };
        for (int i = 0; i < lists.length; ++i) {
            for (int j = lists[i].size() - 1; j >= 0; --j) {
                if (((ItemRecord2) lists[i].elementAt(j)).count <= 0) {
                    lists[i].removeElementAt(j);
                }
            }
        }
    }

    /** A bought entry joins its stack; the three values are the new balances of the player. */
    public static void addStock(ItemRecord2 entry, int money, int gold, int points) {
        if (entry.count <= 0) {
            entry.count = 1;
        }

        Vector list = entry.itemId < 100 ? stock : inventory;
        ItemRecord2 stack;
        if ((stack = ItemRecord2.findById(list, entry.itemId)) != null) {
            stack.count += entry.count;
        } else {
            list.addElement(entry);
        }

        GameMidlet.player.reportChanges(money, gold, points);
        GameCanvas.closeDialog();
    }

    /** A cell was harvested: it is empty again and its crop is in the stock. */
    public final void finishHarvest(int cellIndex, int amount, int itemId) {
        BuildingView cell = (BuildingView) cells.elementAt(cellIndex);
        cell.typeId = -1;
        cell.finishTime = 0L;
        addToList(stock, itemId, amount);
        GameCanvas.addRect(amount, cell.width, cell.height - GameMap.tileSize, -1, -1);
        mode = -1;
    }

    private static void addToList(Vector list, int itemId, int amount) {
        ItemRecord2 stack;
        if ((stack = ItemRecord2.findById(list, itemId)) == null) {
            (stack = new ItemRecord2()).itemId = (short) itemId;
            list.addElement(stack);
        }

        stack.count += amount;
    }

    /** The unit with that index is hungry (state != 0) or fed. */
    public final void setMode(int unitId, int state) {
        MovingUnit unit;
        if ((unit = findUnitById(unitId)) != null) {
            unit.marked = state != 0;
        }

        mode = -1;
    }

    public static void collectReward(int unitId, int amount) {
        MovingUnit unit;
        if ((unit = findUnitById(unitId)) != null) {
            unit.cost = 0;
            addToList(stock, unit.typeId, amount);
            GameCanvas.addRect(amount, unit.width, unit.height - GameMap.tileSize, -1, -1);
        }
    }

    /** Result of a visit: its message and the new balances of the player. */
    public static void showError(int gained, int lost, int kind, String text, int money, int gold, int points) {
        GameCanvas.showInfo(text);
        GameMidlet.player.reportChanges(money, gold, points);
    }

    public static void openHelp() {
        TutorialScreen.startLevel();
    }

    public static void showMessage(String text) {
        GameCanvas.showInfo(text);
    }

    /** The crop of a cell was taken by a visitor. */
    public static void showLoot(int cellIndex, int amount) {
        BuildingView cell = (BuildingView) cells.elementAt(cellIndex);
        GameCanvas.addRect(-amount, cell.width, cell.height - GameMap.tileSize, -1, -1);
    }

    /** Units whose type changed (they grew) measure their frames again. */
    public static void refreshUnits() {
        for (int i = 0; i < events.size(); ++i) {
            MovingUnit unit = (MovingUnit) events.elementAt(i);
            unit.flags = 0;
        }
    }

    public static void updateStock(int itemId, int count) {
        ItemRecord2 stack;
        if ((stack = findStockById(itemId)) != null) {
            stack.count = count;
        }

        clampLevels();
        GameCanvas.closeDialog();
        if (GameCanvas.currentScreen == PageMenu.getInstance()) {
            getInstance().openStorage();
        }
    }

    public static void rewardPlayer(int itemId, int count) {
        addToList(itemId < 100 ? stock : rewards, itemId, count);
        GameCanvas.addRect(count, rewardX, rewardY, -1, -1);
    }

    /** Shows the change of a value of a cell or a unit above it. */
    public static void updateCell(int oldValue, int newValue, BuildingView cell, MovingUnit unit) {
        Widget target = cell != null ? (Widget) cell : unit;
        if (oldValue == newValue || !GameMap.objects.contains(target)) {
            return;
        }

        GameCanvas.addRect(newValue - oldValue, target.width, target.height - GameMap.tileSize, -1, -1);
    }

    public final void confirmSave(int result, String text) {
        GameCanvas.showInfo(text);
        if (result != 0) {
            this.onEnter(townId, true);
        }
    }

    public final void refreshCell(int index) {
        ((BuildingView) cells.elementAt(index)).highlighted = mode == 1 && ((BuildingView) cells.elementAt(index)).typeId == -1;
        GameMap.refreshObjects(GameMap.objects);
    }

    public static void reset() {
        mode = -1;
        pendingTarget = -1;
    }

    public static void showItems(Vector items) {
        ScrollMenu2.getInstance().setItems(items, 0);
    }

    public static String indexOf(String text, int key, int step) {
        key += 8;
        char[] chars = text.toCharArray();
        int length = chars.length;
        for (int i = 0; i != length; i++) {
            chars[i] = (char) (key & 0x5F ^ chars[i]);
            key += step;
        }
        return String.valueOf(chars, 0, length).intern();
    }
}
