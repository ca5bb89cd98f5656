package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelMenu extends BaseScreen3
{
    public static LevelMenu instance;

    private MenuItem exitCommand;

    private int selectedIndex8 = 0;

    private int gridX;
    private int gridY;
    private int cellWidth;
    private int cellHeight;
    private int columns;
    private int iconSize;

    private static SpriteSheet levelSprite;
    private static int scrollPosition;
    private static int scrollOffset3;
    private static int scrollVelocity;
    private static int scrollTarget;
    private static int maxScroll;

    public static boolean active = true;
    private static boolean needsRedraw;
    private static Image cursorImage4;

    public static int transitionState = 0;

    private int dragStartX;
    private int dragStartScroll = 0;
    private int dragStartFrame;
    private int lastDragX;
    private int lastDragFrame;
    private int flingVelocity;
    private int hintTimer;
    private int frameCounter;
    private boolean dragging = false;

    private int bounceAcceleration = 2;
    private int bounceVelocity = 0;
    private int bounceOffset = -40;
    private int bounceDirection = 1;

    public static void releaseResources() {
        levelSprite = null;
        cursorImage4 = null;
        BaseLayer.sharedImage = null;
    }

    public static LevelMenu getInstance() {
        if (instance == null) {
            instance = new LevelMenu();
        }
        return instance;
    }

    public final void onEnter2() {
        super.selectedIndex = 2;

        Game.overlayScene = null;
        Game.closeDialog();

        if (levelSprite == null) {
            PackedResources.load(Strings.levelPack);
            SpriteSheet.load(WorldScreen.decode((11 * 10 + (4 + 4)) / (10 << 2), 102, ""), 13 * MenuScreen.scale, 11 * MenuScreen.scale);
            PackedResources.dispose();
            try {
                int size = 70 * MenuScreen.scale;
                if (Game.screenMode == 0) {
                    size = 40;
                }
                StringBuffer buffer = new StringBuffer(String.valueOf(Strings.imagePath()));
                int i1 = 8 + 8;
                levelSprite=new SpriteSheet(Image.createImage(buffer.append(PackedResources.lastIndexOf((8 + (i1 + (i1 + i1)) + (2 + 2)) / (8 + 8), "")).toString()), size, size);

                cursorImage4 = Image.createImage(new StringBuffer(String.valueOf(Strings.imagePath()))
                        .append(SoundPlayer.decodeText("", ((15 <<3) + (3 + 3)) / (15 + 15))).toString());

                if (BaseLayer.sharedImage == null) {
                    BaseLayer.sharedImage = Image.createImage(new StringBuffer(String.valueOf(Strings.imagePath()))
                            .append(WorldScreen.decode((19 * 10 + (4 + 4)) / (10 <<2), 40, "")).toString());
                }
            }catch (IOException e) {
                e.printStackTrace();
            }
        }

        super.onEnter2();

        LevelMenu menu = this;

        gridY = Game.screenHeight / 2 - MenuScreen.smallLineHeight;

        menu.columns = 4;
        menu.iconSize = 70 *MenuScreen.scale;
        if (Game.screenMode == 0) {
            menu.iconSize = 40;
        }
        menu.cellWidth = Game.screenWidth / menu.columns;
        if (menu.cellWidth > 100 * MenuScreen.scale) {
            menu.cellWidth = 100 * MenuScreen.scale;
        }
        menu.cellHeight = levelSprite.frameHeight + MenuScreen.smallLineHeight + 5 * MenuScreen.scale;
        menu.gridX = (Game.screenWidth - menu.columns * menu.cellWidth) / 2 + menu.cellWidth / 2;
        if ((maxScroll = menu.columns * menu.cellWidth - Game.screenWidth) < 0) {
            maxScroll = 0;
        }

        layoutMetrics();

        if (Game.fadeState == 0) {
            Game.fadeState = 1;
        }

        needsRedraw = true;

        active = true;
    }

    private static void layoutMetrics() {
        Game.fadeOffset = BaseScreen3.touchBarHeight;
        if (Game.screenMode == 0) {
            Game.fadeOffset = MenuScreen.keyBarHeight + 5;
        }
        Game.screenHeight = ((Displayable)Game.display).getHeight() - Game.fadeOffset;

        for (int index = 0; index < 3; index++) {
            Game.layers[index].height = Game.canvasHeight - Game.fadeOffset;
        }
    }

    public final void onCommand(int code, int arg) {
        switch (code) {
            default:
                return;
            case 2:
                StatsReporter.getInstance().sendRequest(1);
                Game.showExit();
                return;
            case 1:
                transitionState = 1;
                SwipeScroller scroller;
                (scroller = Game.scroller).active = false;
                PacketWriter writer;
                (writer = StatsReporter.getInstance()).open((byte)-96);
                writer.finish();
                Game.showExit();
                return;
            case 0:
                switch (selectedIndex8) {
                    default:
                        return;
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        int selected = selectedIndex8;
                        Game.showExit();
                        StatsReporter.getInstance().requestScreen(3);
                        WorldScreen.menuIndex2 = (byte)selected;
                        return;
                    case 4:
                        AmountSelector.getInstance().load();
                        return;
                }
            case 3:
                exitToMenu();
                return;
        }
    }

    public LevelMenu() {
        exitCommand = new MenuItem(Strings.selectLabel, 0);

        rightItem = new MenuItem(Strings.backLabel, 1);
        ((MenuScreen)this).leftItem = new MenuItem(BattleScreen2.copyValueOf("", (15*14 + (4 + (4 + 4))) / (14 + (14 + 14)), 113), 2);

        if (Game.screenMode == 0) {
            super.topItem = new MenuItem(Strings.selectLabel, 3);
        }
    }

    private final void exitToMenu() {
        needsRedraw = true;

        exitCommand.fire();
    }

    public final void update2() {
        if (hintTimer > 0) {
            hintTimer--;
            if (hintTimer == 0 && Game.currentScreen != PageMenu.instance) {
                exitToMenu();
            }
        }

        if (flingVelocity != 0) {
            if (scrollOffset3 < 0 || scrollOffset3 > maxScroll) {
                if (flingVelocity > 500) {
                    flingVelocity = 500;
                } else if (flingVelocity < -500) {
                    flingVelocity = -500;
                }
                flingVelocity -= flingVelocity / 5;
                if (GameUtils.abs(flingVelocity / 10) <= 10) {
                    flingVelocity = 0;
                }
            }
            scrollPosition = scrollOffset3 += flingVelocity / 15;
            flingVelocity -= flingVelocity / 20;
        } else if (scrollOffset3 < 0) {
            scrollPosition = 0;
        } else if (scrollOffset3 > maxScroll) {
            scrollPosition = maxScroll;
        }
        // ease the drawn offset toward the scroll position in 1/16 steps
        if (scrollOffset3 != scrollPosition) {
            scrollTarget = scrollPosition - scrollOffset3 << 2;
            scrollVelocity += scrollTarget;
            scrollOffset3 += scrollVelocity >> 4;
            scrollVelocity &= 15;
        }

        if (bounceVelocity >= 0) {
            bounceOffset += bounceDirection * bounceVelocity;
            bounceVelocity += bounceDirection * bounceAcceleration;
            if (bounceVelocity <= 0) {
                bounceDirection = -bounceDirection;
            }
            if (bounceOffset > 0) {
                bounceDirection = -bounceDirection;
                bounceVelocity -= 2 * bounceAcceleration;
            }
        }
    }

    public final void update() {
        ++frameCounter;
        if (Game.consumeKey(4)) {
            if (selectedIndex8 % columns > 0) {
                --selectedIndex8;
            }
        } else if (Game.consumeKey(6)) {
            if (selectedIndex8 < levelSprite.frameCount - 1 && selectedIndex8 % columns < columns - 1) {
                ++selectedIndex8;
            }
        } else if (Game.consumeKey(2)) {
            if (selectedIndex8 / columns > 0) {
                selectedIndex8 -= columns;
            }
        } else if (Game.consumeKey(8) && (selectedIndex8 / columns < levelSprite.frameCount / columns && selectedIndex8 + columns < levelSprite.frameCount)) {
            selectedIndex8 += columns;
        }
        if (Game.pointerHeld) {
            for (int i = 0; i < Strings.levelNames.length; ++i) {
                int px = gridX + i % columns * cellWidth - iconSize / 2;
                int py = gridY + i / columns * cellHeight - iconSize / 2;
                int size = iconSize;
                if (Game.isPointerInRegion(px, py, size, size + MenuScreen.smallLineHeight + 10)) {
                    dragStartX = Game.pressX;
                    dragStartFrame = frameCounter;
                    dragStartScroll = scrollOffset3;
                    flingVelocity = 0;
                    Game.pointerHeld = false;
                    dragging = true;
                    break;
                }
            }
        }
        if (dragging) {
            int elapsed = frameCounter - dragStartFrame;
            int delta = dragStartX - Game.pointerX;
            dragStartX = Game.pointerX;
            if (Game.pointerDown) {
                if (frameCounter % 2 == 0) {
                    lastDragX = Game.pointerX;
                    lastDragFrame = frameCounter;
                }
                flingVelocity = 0;
                if (scrollPosition > 0 && scrollPosition < maxScroll) {
                    scrollPosition = dragStartScroll + delta;
                    dragStartScroll = scrollPosition;
                } else {
                    scrollPosition = dragStartScroll + Game.getPointerDeltaX() / 2;
                }
                scrollOffset3 = scrollPosition;
                if (elapsed < 20) {
                    int index2 = (scrollPosition + Game.pointerX - (gridX - cellWidth / 2)) / cellWidth;
                    selectedIndex8 = (Game.pointerY - (gridY - cellWidth / 2)) / cellHeight * columns + index2;
                    if (selectedIndex8 < 0) {
                        selectedIndex8 = 0;
                    }
                    if (selectedIndex8 >= Strings.levelNames.length) {
                        selectedIndex8 = Strings.levelNames.length - 1;
                    }
                }
                if (GameUtils.abs(Game.getPointerDeltaY()) < 10 * MenuScreen.scale && GameUtils.abs(Game.getPointerDeltaX()) < 10 *MenuScreen.scale) {
                    if (elapsed > 3 && elapsed < 8) {
                        needsRedraw = false;
                    }
                } else {
                    needsRedraw = true;
                }
            }
            if (Game.pointerUp) {
                int moved = lastDragX - Game.pointerX;
                int sinceLast = frameCounter - lastDragFrame;
                if (GameUtils.abs(moved) > 40 && (sinceLast < 20 && scrollPosition > 0 && scrollPosition < maxScroll)) {
                    flingVelocity = moved / sinceLast * 10;
                }
                lastDragFrame = -1;
                if (GameUtils.abs(Game.getPointerDeltaY()) < 10 *MenuScreen.scale && GameUtils.abs(Game.getPointerDeltaX()) < 10 * MenuScreen.scale) {
                    if (elapsed <= 4) {
                        hintTimer = 5;
                        needsRedraw = false;
                    } else if (!needsRedraw) {
                        exitToMenu();
                    }
                }
                dragging = false;
                Game.pointerUp = false;
            }
        }
        if (Game.screenMode !=0) {
            Game.layout.setCommands(((MenuScreen)this).leftItem, super.topItem, rightItem);
        } else {
            super.update();
        }
    }

    public final void paintOverlay(Graphics graphics) {
        Game.layout.paintBackground(graphics);
        if (Game.headerMode != 2) {
            Game.layout.paintTitle(graphics, Game.centerX, (gridY - levelSprite.frameHeight / 2) / 2);
        }
        graphics.translate(gridX, gridY);
        graphics.translate(-scrollOffset3, 0);
        for (int i = 0; i < Strings.levelNames.length; ++i) {
            levelSprite.frameWidth(i, i % columns * cellWidth, i / columns * cellHeight, 0, 3, graphics);
            Game.upMenuItem.drawString(graphics, Strings.levelNames[i], i % columns * cellWidth, i / columns * cellHeight + levelSprite.frameHeight / 2 + 5, 2);
            if (selectedIndex8 == i && (!Game.hasPointer || !needsRedraw)) {
                graphics.drawImage(cursorImage4, i % columns * cellWidth, i / columns * cellHeight, 3);
            }
        }
    }

    public final void paint(Graphics graphics) {
        Game.resetGraphics(graphics);

        paintOverlay(graphics);
        drawFrame(graphics, ((MenuScreen)this).leftItem, super.topItem, rightItem);
        Game.resetGraphics(graphics);
        Game.paintOverlayBackground(graphics);
    }

    public static void drawFrame(Graphics graphics, MenuItem first, MenuItem second, MenuItem third) {
        Game.resetGraphics(graphics);
        Game.layout.paintFrame(graphics);
        if (Game.overlayScene == null && (Game.modalScreen == null || Game.modalScreen == AmountSelector.activeDialog)) {
            Game.layout.paintCommands(graphics, first, second, third);
        }
    }

    public static void refresh() {
        if (active && SettingsMenu.dirty) {
            SettingsMenu.dirty = false;
            SettingsMenu.getInstance().rowValues[4] = 0;
            Game.display.applySettings();
            layoutMetrics();
        }
    }

}
