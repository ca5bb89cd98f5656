package unnamed;

import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import main.GameMidlet;

public final class MapScreen2 extends BaseScreen3 {
    public static MapScreen2 instance;
    private SpriteSheet tileSet;
    public SpriteSheet background;
    private byte[] mapData;
    private Vector entries;
    private byte mapWidth;
    private byte mapHeight;
    private byte tileSize = 16;
    public int offsetX;
    public int offsetY;
    private static Image iconNormal;
    private static Image iconSelected;
    public int selectedIndex;
    private static int targetX;
    public static int scrollX;
    private static int velocityX;
    private static int springX;
    private static int maxScrollX;
    private static int targetY;
    public static int scrollY;
    private static int velocityY;
    private static int springY;
    private static int maxScrollY;
    public Action commandAction;
    public static String baseText;
    private boolean dragging;
    public static boolean customCursor = false;
    public static Image[] cloudImages = new Image[2];
    private static Vector clouds = new Vector();
    private static SpriteSheet selectedSprite;
    public MenuItem rootItem;
    private MenuItem parentItem;
    private int flingY;
    private int flingX;
    private int dragStartScrollX;
    private int dragStartScrollY;
    public boolean needsRedraw = false;
    private int dragStartPointerY;
    private int dragStartPointerX;
    private long dragStartTime;
    private long frameCount;
    public static Action pendingAction;
    public static byte mode;

    /** The client's version, sent with the login. */
    public static String version = "1.0.0";
    /** The world map's music, played once when the map opens; musicState is 1 once it played. */
    public static SoundPlayer music;
    public static byte musicState;

    public static MapScreen2 getInstance() {
        return instance == null ? (instance = new MapScreen2()) : instance;
    }

    public final void onEnter2() {
        super.onEnter2();
        if (!NetworkClient.connected) {
            GameCanvas.closeDialog();
        }

        if (GameMap.mapId != -1) {
            GameCanvas.closeDialog();
        }

        this.leftItem = this.rootItem;
        if (!GameCanvas.flagR) {
            if (unreadCount > 0 && mode == 1) {
                ChatPanel.getInstance().open(GameCanvas.currentScreen);
            }
        } else {
            GameCanvas.transition = new TutorialScreen();
            ((TutorialScreen)GameCanvas.transition).advanceScript();
            this.leftItem = null;
        }

        if (GameCanvas.fadeState == 0) {
            GameCanvas.fadeState = 1;
        }

        GameCanvas.sprites.removeAllElements();
        centerOnSelected();
        WorldScreen.returnTarget = -1;
    }

    public MapScreen2() {
        PackedResources.load(StringTable.mapPackPath);
        this.background = SpriteSheet.load(GameMap.insert((12 + 12 * 4 + 6) / 15, 48, "xm"), 13 * MenuScreen.scale, 11 * MenuScreen.scale);
        PackedResources.dispose();
        PackedResources.load(StringTable.spritesPackPath);
        iconNormal = PackedResources.loadImage(PackedResources.lastIndexOf((12 + 12 + 48 + 12) / 48, "{Z}"));
        iconSelected = PackedResources.loadImage(SoundPlayer.decodeText("<Th", (320 + 12) / 64));
        PackedResources.dispose();
        this.rootItem = new MenuItem(StringTable.menuLabel, 0);
        this.leftItem = this.rootItem;
    }

    public final void onCommand(int id, int flags) {
        switch(id) {
        case 0:
            if (GameCanvas.transition == null || !TutorialScreen.active) {
                Vector items = new Vector();
                if (pendingAction != null) {
                    items.addElement(new MenuItem(TileInfo.decode("\u014e\u014e2,:b\u00e5", (5 + 10 + 6) / 9, 111), pendingAction));
                }

                if (GameCanvas.screenMode == 0) {
                    items.addElement(WorldScreen.getInstance().listButton);
                }

                items.addElement(new MenuItem(StringTable.settingsLabel, 1));
                items.addElement(new MenuItem(StringTable.reportLabel, 2));
                if (!LoginScreen.savedLogin) {
                    items.addElement(new MenuItem(StringTable.helpLabel, 3));
                }

                items.addElement(new MenuItem(StringTable.nameFormLabel, 4));
                items.addElement(new MenuItem(StringTable.quitLabel, 5));
                items.addElement(new MenuItem(StringTable.backLabel, 6));
                ScrollMenu2.getInstance().setItems(items, 0);
            }
            break;
        case 1:
            WorldScreen.getInstance().onEnter2();
            selectedSprite = null;
        }

    }

    public final void onPointer(int id, int arg) {
        switch(id) {
        case 1:
            SettingsMenu.getInstance().onEnter2();
            break;
        case 2:
            StatsReporter.getInstance().sendStringEvent((byte)6, "");
            break;
        case 3:
            WorldScreen.getInstance().buildLoginPanel();
            break;
        case 4:
            Form form = new Form(StringTable.nameFormTitle);
            TextField field = new TextField(StringTable.nameFieldLabel, "", 50, 3);
            form.append(field);
            form.append(StringTable.nameFormHint);
            Command confirm = new Command(StringTable.okLabel, 4, 1);
            form.addCommand(confirm);
            form.addCommand(new Command(StringTable.cancelLabel, 2, 1));
            form.setCommandListener(new TextInputListener(this, confirm, field));
            Display.getDisplay(GameMidlet.instance).setCurrent(form);
            break;
        case 5:
            StatsReporter.getInstance().sendStringEvent((byte)3, (String)null);
            break;
        case 6:
            WorldScreen.getInstance().goBack();
            break;
        case 7:
            TutorialScreen.resetAll();
            GameCanvas.transition = new TutorialScreen();
            ((TutorialScreen)GameCanvas.transition).advanceScript();
            this.leftItem = null;
        }

    }

    public final void load(SpriteSheet tiles, byte[] data, Vector list, byte type, int size, MenuItem item) {
        RecordCache.getItemEntry((short) 839);
        ((Walker)GameMidlet.player).active = false;
        this.tileSize = (byte)size;
        this.tileSet = tiles;
        this.mapData = data;
        this.entries = list;
        this.mapWidth = 34;
        this.parentItem = item;
        if (GameCanvas.screenMode == 0) {
            this.centerItem = item;
        }

        this.mapHeight = (byte)(data.length / this.mapWidth);
        this.rightItem = null;
        this.computeBounds();
        this.commandAction = null;
        clouds.removeAllElements();

        for(int i = 0; i < 7; ++i) {
            clouds.addElement(new GridCell(i * (this.mapWidth * this.tileSize) / 10 + 50, GameUtils.randomInt(10) * (this.mapHeight * this.tileSize / 10) + 20, GameUtils.randomInt(2)));
        }

        this.selectedIndex = 0;
        targetX = 0;
        scrollX = 0;
        scrollY = 0;
        targetY = 0;
        this.centerOnSelected();
        if (customCursor) {
            PackedResources.load(StringTable.spritesPackPath);
            selectedSprite = new SpriteSheet(PackedResources.loadImage("k"), 40 * MenuScreen.scale, 40 * MenuScreen.scale);
            PackedResources.dispose();
        }

    }

    /**
     * Shows the world map the server sent: the image of its tiles, the tiles and the places.
     */
    public final void open(byte[] image, byte[] tiles, Vector places) {
        int size = 16 * MenuScreen.scale;
        this.load(new SpriteSheet(GameUtils.createImage(image), size, size), tiles, places, (byte) 34, size, new MenuItem(StringTable.selectLabel, new ShowStatusAction(WorldScreen.getInstance())));
        this.onEnter2();
    }

    public final void computeBounds() {
        this.offsetX = (GameCanvas.screenWidth - this.mapWidth * this.tileSize) / 2;
        this.offsetY = (GameCanvas.clipHeight - GameCanvas.fadeOffset - this.mapHeight * this.tileSize) / 2;
        if (this.offsetX < 0) {
            this.offsetX = 0;
        }

        if (this.offsetY < 0) {
            this.offsetY = 0;
        }

        maxScrollX = this.mapWidth * this.tileSize - GameCanvas.screenWidth;
        maxScrollY = this.mapHeight * this.tileSize - GameCanvas.clipHeight;
        if (maxScrollX < 0) {
            scrollX = 0;
            maxScrollX = 0;
        }

        if (maxScrollY < 0) {
            scrollY = 0;
            maxScrollY = 0;
        }

    }

    public final void update2() {
        if (this.flingY != 0) {
            if (scrollY < 0 || scrollY > maxScrollY) {
                this.flingY -= this.flingY / 4;
                scrollY += this.flingY / 20;
                if (this.flingY / 10 <= 1) {
                    this.flingY = 0;
                }
            }

            scrollY += this.flingY / 10;
            targetY = scrollY;
            this.flingY -= this.flingY / 10;
            if (this.flingY / 10 == 0) {
                this.flingY = 0;
            }
        }

        if (scrollY < 0) {
            targetY = 0;
            this.flingY = 0;
        } else if (scrollY > maxScrollY) {
            targetY = maxScrollY;
            this.flingY = 0;
        }

        if (this.flingX != 0) {
            if (scrollX < 0 || scrollX > maxScrollX) {
                this.flingX -= this.flingX / 4;
                scrollX += this.flingX / 20;
                if (this.flingX / 10 <= 1) {
                    this.flingX = 0;
                }
            }

            scrollX += this.flingX / 10;
            this.flingX -= this.flingX / 10;
            targetX = scrollX;
            if (this.flingX / 10 == 0) {
                this.flingX = 0;
            }
        }

        if (scrollX < 0) {
            targetX = 0;
            this.flingX = 0;
        } else if (scrollX > maxScrollX) {
            targetX = maxScrollX;
            this.flingX = 0;
        }

        if (scrollY != targetY) {
            springY = targetY - scrollY << 2;
            velocityY += springY;
            scrollY += velocityY >> 4;
            velocityY &= 15;
        }

        if (scrollX != targetX) {
            springX = targetX - scrollX << 2;
            velocityX += springX;
            scrollX += velocityX >> 4;
            velocityX &= 15;
        }

        if (targetY < 0 || scrollY < 0) {
            targetY = 0;
            scrollY = 0;
        }

        if (targetY > maxScrollY || scrollY > maxScrollY) {
            targetY = maxScrollY;
            scrollY = maxScrollY;
        }

        if (targetX < 0 || scrollX < 0) {
            targetX = 0;
            scrollX = 0;
        }

        if (targetX > maxScrollX || scrollX > maxScrollX) {
            targetX = maxScrollX;
            scrollX = maxScrollX;
        }

        for(int i = 0; i < clouds.size(); ++i) {
            GridCell cloud = (GridCell)clouds.elementAt(i);
            cloud.row -= cloud.layer + (GameCanvas.frameTick % 5 == 1 ? 1 : 0);
            if (cloud.row < -this.offsetX - 50) {
                cloud.row = this.offsetX + GameUtils.randomInt(4) * 50 + this.mapWidth * this.tileSize;
                cloud.column = GameUtils.randomInt(10) * (this.mapHeight * this.tileSize / 10) + 10;
                cloud.layer = GameUtils.randomInt(2);
            }
        }

    }

    public static void initStrings() {
        TownScreen.label = "e";
        PageMenu.selectedText = "f";
        LoginScreen.lastError = "a";
        WorldScreen.titleText = GameCanvas.shiftString(baseText, -2);
    }

    public final void update() {
        ++this.frameCount;
        if (GameCanvas.transition == null || !TutorialScreen.active) {
            super.update();
        }

        this.needsRedraw = false;
        if (GameCanvas.isPointerInRegionOrHeld(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight)) {
            int deltaX = GameCanvas.pointerDeltaX();
            int deltaY = GameCanvas.pointerDeltaY();
            SaveSlot entry;
            if (GameCanvas.transition == null && GameCanvas.pointerHeld) {
                GameCanvas.pointerHeld = false;

                for(int i = 0; i < this.entries.size(); ++i) {
                    entry = (SaveSlot)this.entries.elementAt(i);
                    if (GameCanvas.isPointerInRegionOrHeld(this.offsetX + entry.type * this.tileSize + this.tileSize / 2 - 24 * MenuScreen.scale - scrollX, this.offsetY + entry.slot * this.tileSize - 56 * MenuScreen.scale - scrollY, 48 * MenuScreen.scale, 56 * MenuScreen.scale)) {
                        this.selectedIndex = i;
                        return;
                    }
                }
            }

            if (GameCanvas.pointerDown) {
                if (GameCanvas.frameTick % 3 == 0) {
                    this.dragStartPointerY = GameCanvas.pointerY;
                    this.dragStartPointerX = GameCanvas.pointerX;
                    this.dragStartTime = this.frameCount;
                }

                this.flingY = 0;
                this.flingX = 0;
                if (!this.dragging) {
                    this.dragging = true;
                    this.dragStartScrollX = scrollX;
                    this.dragStartScrollY = scrollY;
                }

                targetY = this.dragStartScrollY + deltaY;
                targetX = this.dragStartScrollX + deltaX;
                clampCamera();
                scrollY = targetY;
                scrollX = targetX;
            }

            if (GameCanvas.pointerUp) {
                int elapsed = (int)(this.frameCount - this.dragStartTime);
                int distance = this.dragStartPointerY - GameCanvas.pointerY;
                if (elapsed < 10) {
                    if (targetY >= 0 && targetY < maxScrollY) {
                        this.flingY = distance / elapsed * 10;
                    }

                    distance = this.dragStartPointerX - GameCanvas.pointerX;
                    if (targetX >= 0 && targetX < maxScrollX) {
                        this.flingX = distance / elapsed * 10;
                    }
                }

                this.dragStartTime = -1L;
                this.dragging = false;
                if (GameUtils.abs(deltaX) < 10 && GameUtils.abs(deltaY) < 10) {
                    entry = (SaveSlot)this.entries.elementAt(this.selectedIndex);
                    if (GameCanvas.isPointerInRegionOrHeld(this.offsetX + entry.type * this.tileSize + this.tileSize / 2 - 24 * MenuScreen.scale - scrollX, this.offsetY + entry.slot * this.tileSize - 56 * MenuScreen.scale - scrollY, 48 * MenuScreen.scale, 56 * MenuScreen.scale)) {
                        this.parentItem.activate();
                        return;
                    }

                    targetX = GameCanvas.pointerX + scrollX - GameCanvas.centerX;
                    targetY = GameCanvas.pointerY + scrollY - GameCanvas.centerY;
                    clampCamera();
                }
            }
        }

        if (this.commandAction != null) {
            if (GameCanvas.transition == null) {
                this.commandAction.execute();
            }
        } else if (GameCanvas.consumeKey(2) || GameCanvas.consumeKey(4)) {
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.entries.size() - 1;
            }

            this.needsRedraw = true;
        } else if (GameCanvas.consumeKey(8) || GameCanvas.consumeKey(6)) {
            ++this.selectedIndex;
            if (this.selectedIndex >= this.entries.size()) {
                this.selectedIndex = 0;
            }

            this.needsRedraw = true;
        }

        if (this.needsRedraw) {
            this.centerOnSelected();
        }
    }

    private void centerOnSelected() {
        SaveSlot entry = (SaveSlot)this.entries.elementAt(this.selectedIndex);
        targetX = entry.type * this.tileSize - GameCanvas.screenWidth / 2;
        targetY = entry.slot * this.tileSize - GameCanvas.clipHeight / 2;
        clampCamera();
    }

    private static void clampCamera() {
        if (targetY < 0) {
            targetY = 0;
        }

        if (targetY > maxScrollY) {
            targetY = maxScrollY;
        }

        if (targetX < 0) {
            targetX = 0;
        }

        if (targetX > maxScrollX) {
            targetX = maxScrollX;
        }

    }

    public final void paint(Graphics g) {
        this.paintOverlay(g);
        if (GameCanvas.transition == null || !TutorialScreen.active) {
            super.paint(g);
        }

        GameCanvas.paintBackground(g);
    }

    public final void paintOverlay(Graphics g) {
        GameCanvas.resetGraphics(g);
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.clipHeight);
        g.translate(this.offsetX, this.offsetY);
        g.translate(-scrollX, -scrollY);

        int i;
        for(i = 0; i < this.mapData.length; ++i) {
            int tile = this.mapData[i];
            int column = tile / this.tileSet.frameCount;
            tile %= this.tileSet.frameCount;
            this.tileSet.drawColumn(column, tile, i % this.mapWidth * this.tileSize, i / this.mapWidth * this.tileSize, g);
        }

        for(i = 0; i < this.entries.size(); ++i) {
            SaveSlot entry = (SaveSlot)this.entries.elementAt(i);
            if (i == this.selectedIndex) {
                g.drawImage(iconSelected, entry.type * this.tileSize + this.tileSize / 2, entry.slot * this.tileSize, 33);
                if (customCursor) {
                    selectedSprite.drawFrame(i, entry.type * this.tileSize + this.tileSize / 2, entry.slot * this.tileSize - 12 * MenuScreen.scale, 0, 33, g);
                } else {
                    RecordCache.drawTile(g, entry.count, entry.type * this.tileSize + this.tileSize / 2, entry.slot * this.tileSize - 12 * MenuScreen.scale, 33);
                }
            } else {
                g.drawImage(iconNormal, entry.type * this.tileSize + this.tileSize / 2, entry.slot * this.tileSize - entry.seed / 3, 33);
                ++entry.seed;
                if (entry.seed >= 9) {
                    entry.seed = 0;
                }
            }
        }

        for(i = 0; i < this.entries.size(); ++i) {
            SaveSlot entry = (SaveSlot)this.entries.elementAt(i);
            int labelX = entry.type * this.tileSize;
            int labelY;
            if ((labelY = entry.slot * this.tileSize) < scrollY + 50) {
                labelY = scrollY + 50;
            }

            if (labelY > scrollY + GameCanvas.clipHeight - 20) {
                labelY = scrollY + GameCanvas.clipHeight - 20;
            }

            if (labelX < scrollX + 20) {
                labelX = scrollX + 20;
            }

            if (labelX > scrollX + GameCanvas.screenWidth - 47) {
                labelX = scrollX + GameCanvas.screenWidth - 47;
            }

            GameCanvas.rightMenuItem.drawString(g, entry.name, labelX + 10, labelY - (i == this.selectedIndex ? 70 * MenuScreen.scale : 35 * MenuScreen.scale) - entry.seed / 3, 2);
        }

        for(i = 0; i < clouds.size(); ++i) {
            GridCell cloud = (GridCell)clouds.elementAt(i);
            if (cloud.row > scrollX - 30 && cloud.row < scrollX + 30 + GameCanvas.screenWidth && cloud.column > scrollY - 20 && cloud.column < scrollY + 20 + GameCanvas.screenHeight) {
                g.drawImage(cloudImages[cloud.layer], cloud.row, cloud.column, 3);
            }
        }

        GameCanvas.resetGraphics(g);
    }

    public final void showResult(byte kind, String value, String name, String password) {
        PrintStream out = System.out;
        // the second value is stored as a password and is therefore not printed
        out.println(new StringBuffer(WorldScreen.decode((12 + 24 + 48 + 12) / 28, 35, "ec\u00026qp/+g7\nrK<5~vg ")).append(name).toString());
        if (kind == 0) {
            pendingAction = new NoticeAction(this, value);
        } else if (kind == 1) {
            pendingAction = new OpenMenuAction(this, value);
        } else if (kind == 2) {
            LoginScreen.getInstance().nameField.setText(name);
            LoginScreen.getInstance().passField.setText(password);
            LoginScreen.getInstance().saveLoginState();
            GameCanvas.showInfo(WorldScreen.decode((22 * 20 + 16) / 80, 30, "\u011c\u0109&!$i\u00bd~(r\u00f88<2s\u00ba\"m&"));
            pendingAction = null;
        }

    }
}
