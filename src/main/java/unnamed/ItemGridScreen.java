package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

// Grid of entries drawn as cells with badges, scrolled by the shared scroller.
public final class ItemGridScreen extends BaseScreen3 {
    public static ItemGridScreen instance;

    // Selection modes
    public static byte MODE_NONE = 0;
    public static byte MODE_SELECT = 1;
    public static byte MODE_ACTION = 2;

    // Current selection mode (0=none, 1=select, 2=action)
    public static byte mode = MODE_SELECT;

    // Grid layout configuration
    private int columns;
    public Vector items;
    private int originX;
    private int originY;
    public byte cursor;
    private short cellSize6;

    // Button for back action
    private MenuItem pulse;

    public static SpriteSheet renderer;
    public static Image cursorImage5;
    public int savedIndex;

    private static Image slotImage;
    private static Image badgeImage;
    private static Image lockImage;
    private static Image readyImage;

    public static ItemGridScreen getInstance() {
        if (instance == null) {
            instance = new ItemGridScreen();
        }
        return instance;
    }

    public ItemGridScreen() {
        pulse = new MenuItem(StringTable.joinTableLabel, 1);
        rightItem = new MenuItem(StringTable.updateLabel, 2);

        if (GameCanvas.screenMode != 0) {
            super.centerItem = new MenuItem(StringTable.roomsLabel, 5);
        } else {
            super.centerItem = pulse;
        }

        leftItem = new MenuItem(StringTable.labelLeave, 6);

        // Cell size
        cellSize6 = (short) (110 * scale);
        if (GameCanvas.screenMode == 1) {
            cellSize6 = (short) 95;
        } else if (GameCanvas.screenMode == 0) {
            cellSize6 = (short) (GameCanvas.screenWidth / 4);
            if (cellSize6 < 70) {
                cellSize6 = (short) (GameCanvas.screenWidth / 3);
            }
            if (GameCanvas.screenWidth < 180) {
                cellSize6 = (short) (GameCanvas.screenWidth / 2);
            }
        }

        columns = 1 + (GameCanvas.screenWidth / cellSize6);

        // Columns
        if (columns * cellSize6 > GameCanvas.screenWidth - cellSize6 / 2) {
            --columns;
        }

        // X position
        originX = cellSize6 / 2;
        // Y position
        originY = cellSize6 / 2;
        originY += 10;

        if (GameCanvas.screenWidth > columns * cellSize6) {
            originX += (GameCanvas.screenWidth - columns * cellSize6) / 2;
        }
    }

    public void layoutGrid() {
        int rows = items.size() / columns;
        if (items.size() % columns != 0) {
            rows++;
        }

        originY = 100 * scale;
        if (GameCanvas.screenWidth < 200) {
            originY = 50;
        }

        GameCanvas.scroller.start(originX - cellSize6 / 2, originY - cellSize6 / 2,
                cellSize6, cellSize6,
                columns * cellSize6, rows * cellSize6 + 10,
                columns * cellSize6, GameCanvas.screenHeight - (originY - cellSize6 / 2) - 4,
                items.size());
    }

    public void onEnter2() {
        LevelMenu.updateDesktop();

        drawTransition();

        super.selectedIndex = 0; // no selection

        GameCanvas.layout.handleCommand(mode);

        if (slotImage == null) {
            try {
                slotImage = Image.createImage(StringTable.basePath()
                        + NumericKeypad.toString("#n8d)8-t||pt{20&2\u007f)u", (19 + 19 + (19 << 2) + (4 + 4)) / (19 + 19)));
                badgeImage = Image.createImage(StringTable.basePath()
                        + TownScreen.indexOf("%=tmc?}L?\u007f\nn+k?0$=t", ((8 << 3) + (3 + 3)) / (8 + (8 + 8)), 72));

                lockImage = Image.createImage(StringTable.basePath()
                        + GameMap.insert((10 + 10 + (10 << 2) + (2 + 2)) / (6 + 6), 89, "!(.6;&c\r:nqou}"));
                readyImage = Image.createImage(StringTable.basePath()
                        + TownScreen.indexOf("\"zs*dxz\t\"66k\";", (19 + (19 + 19) + (4 + 4)) / (4 + (4 + 4)), 8));
            } catch (IOException localIOException) {
                localIOException.printStackTrace();
            }
        }

        GameCanvas.fadeState = 1;
        cursorHidden = true;

        ((Walker) GameMidlet.player).active = false;

        super.onEnter2();
    }

    public void setSelectedIndex(int n, boolean wrap) {
        if (wrap && super.selectedIndex == n) {
            if (pulse != null) {
                pulse.activate();
            }
        }

        if (n >= 0 && n < items.size()) {
            super.setSelectedIndex(n, wrap);
            cursorHidden = false;
        }
    }

    public void update2() {
    }

    public void onCommand(int menuId, int itemId) {
        SaveEntry info;

        switch (menuId) {
            case 2:
                resetState();
                break;
            case 5:
                GameCanvas.showExit();
                StatsReporter.getInstance().refresh();
                break;
            case 4:
                showHelp();
                break;
            case 3:
                onPointer(1, -1);
                break;
            case 1: // Grid menu
                info = (SaveEntry) items.elementAt(selectedIndex);
                if (WorldScreen.dialogOpen) {
                    if (info.count > GameMidlet.player.stats[3]) {
                        getInstance().showWarning();
                        return;
                    }
                }
                if (info.visible) {

                    GameCanvas.hudScene.addOption(StringTable.useLabel, new ItemAction(this),
                            2);
                } else {
                    StatsReporter.getInstance().purchase(cursor, info.typeId, "");
                    GameCanvas.showExit();
                }
                break;

            case 6: {
                Vector options = new Vector();
                options.addElement(new MenuItem(StringTable.roomsLabel, 5));
                int base = 16 + 16;
                options.addElement(new MenuItem(ImageFrame.concat((16 + (base + (base + base)) + (3 + (3 + 3))) / (7 + (7 + 7)),
                        "\u0110\u1eb4x!n\u00f7,"), 6));
                options.addElement(WorldScreen.getInstance().listButton);
                options.addElement(new MenuItem(StringTable.sendLabel, 7));
                ScrollMenu2.getInstance().setItems(options, 0);
                break;
            }
            default:
                break;
        }
    }

    public void onPointer(int menuId, int itemId) {
        switch (menuId) {
            case 3:
            case 7:
                GameCanvas.showExit();
                StatsReporter.getInstance().sendLevel(((Walker) GameMidlet.player).levelId);
                break;
            case 4:
                resetState();
                break;
            case 5:
                GameCanvas.showExit();
                StatsReporter.getInstance().refresh();
                break;
            case 6:
                showHelp();
                break;
            case 1:
                GameCanvas.showAlert(StringTable.messageOk);
                StatsReporter.getInstance().select(cursor);
                break;
            default:
                break;
        }
    }

    private final void showHelp() {
        GameCanvas.hudScene.addOption(StringTable.infoLabel, new TextFieldParser(this),
                3);
    }

    public final void showInfo() {
        GameCanvas.hudScene.addOption(StringTable.tradeLabel, new SendAction3(this),
                0);
    }

    public final void showWarning() {
        int base = 8 + 8;
        GameCanvas.showConfirm(
                GameMap.insert((8 + (base + (base + base)) + (4 + (4 + 4))) / (8 << 2), 41,
                        "C}\u1e9ah/,\u1ea0cs>\u1ea4 wk!\u00a6u#m\u0107\u1ef8hI\u00f2-k5\u014f\u1ec40-jj9}a&9!'\u00b3re-\u007f\u01e1 >;&\u1eacx\u007fk\u00e2zny\u1e840'>\u1ef8rk u\u00ac\"8\u0019\u00a2}{ee\u007f\u00b4gud"),
                new WarningAction(this));
    }

    private static void resetState() {
        GameCanvas.scroller.active = false;
        StatsReporter.getInstance().selectEntry(getInstance().cursor);
        GameCanvas.showExit();
    }

    public void paint(Graphics g) {
        GameCanvas.resetGraphics(g);

        GridMenu.drawTitleBar(g,
                new StringBuffer(NumericKeypad.toString("^k\u00aa#%w", (10 + 10 + (10 << 2) + (3 + 3)) / (6 + 6))).append(
                GridMenu.title).append(" ").append(cursor).toString());

        paintItems(g);

        LevelMenu.drawFrame(g,
                leftItem, centerItem, rightItem);

        GameCanvas.paintOverlayBackground(g);
    }

    private final void paintItems(Graphics g) {
        g.translate(originX, originY);

        g.translate(0, -SwipeScroller.snapX);

        int start = SwipeScroller.snapX / cellSize6 * columns - columns;
        if (start < 0) {
            start = 0;
        }
        int end = start + GameCanvas.screenHeight / cellSize6 * columns + 2 * columns + columns;
        if (end > items.size()) {
            end = items.size();
        }

        for (int i = start; i < end; ++i) {
            int x = (i % columns) * cellSize6;
            int y = (i / columns) * cellSize6;

            SaveEntry info = (SaveEntry) items.elementAt(i);

            if ((!GameCanvas.hasPointer || !cursorHidden) && i == selectedIndex) {
                g.drawImage(cursorImage5, x, y, 3);
            }

            renderer.drawFrame(info.level, x, y,
                    0, 3, g);

            g.drawImage(slotImage, x - cellSize6 / 4, y - 30 * scale, 3);

            GameCanvas.menuItemS.drawString(g,
                    (new StringBuffer()).append(info.typeId).toString(),
                    x - cellSize6 / 4,
                    y - 30 * scale - MenuScreen.pressCount / 2,
                    2);

            if (info.count > 0) {
                GameCanvas.menuItemS.drawString(g,
                        info.label,
                        x,
                        y - 30 * scale - MenuScreen.pressCount / 2,
                        2);
            }

            if (mode == ItemGridScreen.MODE_SELECT && info.state < 4) {
                g.drawImage(badgeImage,
                        x + cellSize6 / 4, y - 30 * scale, 3);

                GameCanvas.menuItemR.drawString(g,
                        "" + info.state,
                        x + cellSize6 / 4, y - 30 * scale - MenuScreen.pressCount / 2,
                        2);
            }

            if (info.locked) {
                g.drawImage(badgeImage,
                        x - cellSize6 / 4,
                        y + cellSize6 / 3, 3);
                g.drawImage(lockImage,
                        x - cellSize6 / 4,
                        y + cellSize6 / 3, 3);
            }

            if (info.visible) {
                g.drawImage(badgeImage,
                        x + cellSize6 / 4,
                        y + cellSize6 / 3, 3);
                g.drawImage(readyImage,
                        x + cellSize6 / 4,
                        y + cellSize6 / 3, 3);
            }
        }
    }

    public void update() {
        if (LevelMenu.active && GameCanvas.screenMode != 0) {
            GameCanvas.layout.attachItems(leftItem, centerItem, rightItem);

        } else {
            super.update();
        }
    }

    public void setItems(Vector items) {
        this.items = items;
    }
}
