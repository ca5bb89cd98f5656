/*
 * Runs a single shared selection grid whose icons, titles and cursor are laid out in four columns,
 * moved through with direction keys or by tapping and dragging, and opened through onCommand.
 * onEnter2 loads the sprite and images once into static fields, which stay until releaseResources,
 * and then computes the grid geometry that update, update2 and paintOverlay all read. update turns
 * key and pointer input into a selection, a scroll target and a fling velocity. update2 runs once
 * per tick to decay the fling, pull the target back into [0, maxScroll] and ease the drawn offset
 * toward it. paintOverlay draws every cell shifted by that offset.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelMenu extends BaseScreen3
{
    public static LevelMenu instance;

    private MenuItem exitCommand;

    /**
     * Index of the highlighted cell in row-major order: row is index / columns and column is index
     * % columns.
     */
    private int selectedIndex8 = 0;

    private int gridX;
    private int gridY;
    private int cellWidth;
    private int cellHeight;
    private int columns;
    private int iconSize;

    /**
     * Shared by every instance and loaded only while null, so after releaseResources the next
     * onEnter2 loads everything again.
     */
    private static SpriteSheet levelSprite;
    /**
     * scrollPosition is the target offset and scrollOffset3 the drawn offset that update2 moves
     * toward it; scrollVelocity carries the remainder of that easing from frame to frame.
     */
    private static int scrollPosition;
    private static int scrollOffset3;
    private static int scrollVelocity;
    private static int scrollTarget;
    private static int maxScroll;

    /**
     * SplashScreen.onEnter2 clears it, and updateDesktop relayouts only while it is true.
     */
    public static boolean active = true;
    /**
     * While true, pointer devices hide the cursor and a finished tap does not open the cell; key
     * presses and still taps set it back to false.
     */
    private static boolean needsRedraw;
    private static Image cursorImage4;

    /**
     * Set to 1 when leaving through the back command; SplashScreen then enters the world screen
     * instead of running its start-up flow.
     */
    public static int transitionState = 0;

    private int dragStartX;
    private int dragStartScroll = 0;
    private int dragStartFrame;
    private int lastDragX;
    private int lastDragFrame;
    private int flingVelocity;
    /**
     * Frames left before a short tap is acted on; update2 counts it down.
     */
    private int hintTimer;
    private int frameCounter;
    private boolean dragging = false;

    /**
     * Spring state for bounceOffset, which starts 40 below zero and is moved around zero while
     * bounceVelocity stays non-negative.
     */
    private int bounceAcceleration = 2;
    private int bounceVelocity = 0;
    private int bounceOffset = -40;
    private int bounceDirection = 1;

    public static void releaseResources() {
        levelSprite = null;
        cursorImage4 = null;
        BaseLayer.sharedImage = null;
    }

    /**
     * Creates the shared screen on the first call and returns that same object on every later
     * call.
     */
    public static LevelMenu getInstance() {
        if (instance == null) {
            instance = new LevelMenu();
        }
        return instance;
    }

    public final void onEnter2() {
        super.selectedIndex = 2;

        GameCanvas.overlayScene = null;
        GameCanvas.closeDialog();

        // Assets load only once; ItemGridScreen.renderer must be cut while the level pack is open,
        // before it is disposed.
        if (levelSprite == null) {
            PackedResources.load(StringTable.levelPack);
            ItemGridScreen.renderer = SpriteSheet.load(WorldScreen.decode((11 * 10 + (4 + 4)) / (10 << 2), 102, ""), 13 * MenuScreen.scale, 11 * MenuScreen.scale);
            PackedResources.dispose();
            try {
                // Sprite frames are square, 70 scaled units in size, or a fixed 40 in screenMode
                // 0, which matches iconSize below so hit boxes line up with the drawn icons.
                int size = 70 * MenuScreen.scale;
                if (GameCanvas.screenMode == 0) {
                    size = 40;
                }
                StringBuffer buffer = new StringBuffer(String.valueOf(StringTable.basePath()));
                int i1 = 8 + 8;
                levelSprite=new SpriteSheet(Image.createImage(buffer.append(PackedResources.lastIndexOf((8 + (i1 + (i1 + i1)) + (2 + 2)) / (8 + 8), "%ye}s-b',*")).toString()), size, size);

                cursorImage4 = Image.createImage(new StringBuffer(String.valueOf(StringTable.basePath()))
                        .append(SoundPlayer.decodeText("rfrrtr(-7!0~7v}'", ((15 <<3) + (3 + 3)) / (15 + 15))).toString());
                // The cursor image is shared with ItemGridScreen.
                ItemGridScreen.cursorImage5 = cursorImage4;

                // The shared layer image is created only when nothing has set it yet, and ChipView
                // gets the same object.
                if (BaseLayer.sharedImage == null) {
                    BaseLayer.sharedImage = ChipView.image = Image.createImage(new StringBuffer(String.valueOf(StringTable.basePath()))
                            .append(WorldScreen.decode((19 * 10 + (4 + 4)) / (10 <<2), 40, "$\u007f>un?/j??~m;}|")).toString());
                }
            }catch (IOException e) {
                // A failed load is only printed, which leaves the images after the failing one
                // unset.
                e.printStackTrace();
            }
        }

        super.onEnter2();

        LevelMenu menu = this;

        // gridY uses screenHeight as it is before layoutMetrics below shrinks it, placing the
        // first row half a line above the centre.
        gridY = GameCanvas.screenHeight / 2 - MenuScreen.smallLineHeight;

        menu.columns = 4;
        menu.iconSize = 70 *MenuScreen.scale;
        if (GameCanvas.screenMode == 0) {
            menu.iconSize = 40;
        }
        // Cells split the width into equal columns, capped at 100 scaled units; for example a
        // width of 480 at scale 1 gives 120, capped to 100, and gridX = (480 - 400) / 2 + 50 = 90,
        // the centre of the first cell.
        menu.cellWidth = GameCanvas.screenWidth / menu.columns;
        if (menu.cellWidth > 100 * MenuScreen.scale) {
            menu.cellWidth = 100 * MenuScreen.scale;
        }
        menu.cellHeight = levelSprite.frameHeight + MenuScreen.smallLineHeight + 5 * MenuScreen.scale;
        menu.gridX = (GameCanvas.screenWidth - menu.columns * menu.cellWidth) / 2 + menu.cellWidth / 2;
        // maxScroll is how far the grid overhangs the screen; because cellWidth is at most
        // screenWidth / columns, it comes out as 0 here, as in the 480 example.
        if ((maxScroll = menu.columns * menu.cellWidth - GameCanvas.screenWidth) < 0) {
            maxScroll = 0;
        }

        layoutMetrics();

        // Starts a fade only when none is in progress.
        if (GameCanvas.fadeState == 0) {
            GameCanvas.fadeState = 1;
        }

        needsRedraw = true;

        active = true;
    }

    /**
     * Reserves room for the soft-key bar: fadeOffset becomes the bar height (the row height, or a
     * small line plus 5 in screenMode 0), screenHeight becomes the display height minus that, and
     * the first three GameCanvas.pointers get their y set to clipHeight minus it.
     */
    private static void layoutMetrics() {
        GameCanvas.fadeOffset = BaseScreen3.rowHeight;
        if (GameCanvas.screenMode == 0) {
            GameCanvas.fadeOffset = MenuScreen.smallLineHeight + 5;
        }
        GameCanvas.screenHeight = ((Displayable)GameCanvas.instance).getHeight() - GameCanvas.fadeOffset;

        for (int index = 0; index < 3; index++) {
            GameCanvas.pointers[index].y = GameCanvas.clipHeight - GameCanvas.fadeOffset;
        }
    }

    /**
     * Dispatches menu codes: 2 is the left item, 1 the back item, 0 opens the selected cell and 3
     * is the screenMode 0 centre item; any other code is ignored.
     */
    public final void onCommand(int code, int arg) {
        switch (code) {
            default:
                return;
            case 2:
                // The left item reports event 1 before closing.
                StatsReporter.getInstance().sendEvent(1);
                GameCanvas.showExit();
                return;
            case 1:
                // Marks the transition for SplashScreen, stops the shared scroller and writes a
                // report opened with byte -96 before closing.
                transitionState = 1;
                SwipeScroller scroller;
                (scroller = GameCanvas.scroller).active = false;
                PacketWriter writer;
                (writer = StatsReporter.getInstance()).open((byte)-96);
                writer.finish();
                GameCanvas.showExit();
                return;
            case 0:
                switch (selectedIndex8) {
                    default:
                        return;
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        // Cells 0 to 3 copy the index before showExit, install TableLobbyHandler
                        // as the current packet handler, then store the index as
                        // WorldScreen.selectedMenu and open that menu.
                        int selected = selectedIndex8;
                        GameCanvas.showExit();
                        TableLobbyHandler.install();
                        WorldScreen.selectedMenu = (byte)selected;
                        WorldScreen.openSelectedMenu();
                        return;
                    case 4:
                        // Cell 4 hands control to AmountSelector instead.
                        AmountSelector.getInstance().load();
                        return;
                }
            case 3:
                exitToMenu();
                return;
        }
    }

    public LevelMenu() {
        // exitCommand carries code 0, the code onCommand uses to open the selected cell;
        // exitToMenu activates it.
        exitCommand = new MenuItem(StringTable.selectLabel, 0);

        rightItem = new MenuItem(StringTable.backLabel, 1);
        ((MenuScreen)this).leftItem = new MenuItem(BattleScreen2.copyValueOf("", (15*14 + (4 + (4 + 4))) / (14 + (14 + 14)), 113), 2);

        if (GameCanvas.screenMode == 0) {
            // Only screenMode 0 gets a centre item, which carries code 3.
            super.centerItem = new MenuItem(StringTable.selectLabel, 3);
        }
    }

    private final void exitToMenu() {
        // Resets needsRedraw, so the cursor stays hidden on pointer devices until the next key
        // press or still tap.
        needsRedraw = true;

        exitCommand.activate();
    }

    public final void update2() {
        // A short tap waits for this countdown; when it reaches zero the cell opens, unless
        // PageMenu has become the current screen.
        if (hintTimer > 0) {
            hintTimer--;
            if (hintTimer == 0 && GameCanvas.currentScreen != PageMenu.instance) {
                exitToMenu();
            }
        }

        if (flingVelocity != 0) {
            // Outside the scroll range the fling is capped at plus or minus 500 and loses a fifth
            // per frame, stopping once its size falls below 110, so an overshoot dies quickly.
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
            // Each frame moves both offsets by a fifteenth of the velocity, then the velocity
            // loses a twentieth; for example 300 moves 20 and becomes 285. Both offsets stay
            // equal, so no easing runs during a fling.
            scrollPosition = scrollOffset3 += flingVelocity / 15;
            flingVelocity -= flingVelocity / 20;
        } else if (scrollOffset3 < 0) {
            scrollPosition = 0;
        } else if (scrollOffset3 > maxScroll) {
            scrollPosition = maxScroll;
        }
        // ease the drawn offset toward the scroll position in 1/16 steps
        if (scrollOffset3 != scrollPosition) {
            // The gap is multiplied by 4 and the step is the accumulated value divided by 16, so
            // each frame covers a quarter of the gap, with the low 4 bits kept as carry; for
            // example a gap of 40 adds 160 and moves 10.
            scrollTarget = scrollPosition - scrollOffset3 << 2;
            scrollVelocity += scrollTarget;
            scrollOffset3 += scrollVelocity >> 4;
            scrollVelocity &= 15;
        }

        // Velocity grows by the acceleration in the current direction; rising above zero reverses
        // the direction and takes 4 off the velocity, and a velocity reaching zero reverses it
        // again. Once the velocity is negative, this block stops running.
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
        // Holding any direction key shows the cursor again.
        if (GameCanvas.keyHeld[2] || GameCanvas.keyHeld[4] || GameCanvas.keyHeld[6] || GameCanvas.keyHeld[8]) {
            needsRedraw = false;
        }
        if (GameCanvas.consumeKey(4)) {
            // Left and right stay within the row, and right also stops at the last sprite frame.
            // Up and down move a whole row; with 4 columns and 6 frames, down from 1 reaches 5,
            // but down from 2 is refused because 6 is past the end.
            if (selectedIndex8 % columns > 0) {
                --selectedIndex8;
            }
        } else if (GameCanvas.consumeKey(6)) {
            if (selectedIndex8 < levelSprite.frameCount - 1 && selectedIndex8 % columns < columns - 1) {
                ++selectedIndex8;
            }
        } else if (GameCanvas.consumeKey(2)) {
            if (selectedIndex8 / columns > 0) {
                selectedIndex8 -= columns;
            }
        } else if (GameCanvas.consumeKey(8) && (selectedIndex8 / columns < levelSprite.frameCount / columns && selectedIndex8 + columns < levelSprite.frameCount)) {
            selectedIndex8 += columns;
        }
        // A press inside any icon box, or in the label strip below it, starts a drag and consumes
        // the press; the drag records the pointer x, the frame and the drawn offset at that
        // moment.
        if (GameCanvas.pointerHeld) {
            for (int i = 0; i < StringTable.levelGridTitles.length; ++i) {
                int px = gridX + i % columns * cellWidth - iconSize / 2;
                int py = gridY + i / columns * cellHeight - iconSize / 2;
                int size = iconSize;
                if (GameCanvas.isPointerInRegion(px, py, size, size + MenuScreen.smallLineHeight + 10)) {
                    dragStartX = GameCanvas.pressX;
                    dragStartFrame = frameCounter;
                    dragStartScroll = scrollOffset3;
                    flingVelocity = 0;
                    GameCanvas.pointerHeld = false;
                    dragging = true;
                    break;
                }
            }
        }
        if (dragging) {
            int elapsed = frameCounter - dragStartFrame;
            // delta is the movement since the previous frame, because dragStartX is overwritten
            // right after.
            int delta = dragStartX - GameCanvas.pointerX;
            dragStartX = GameCanvas.pointerX;
            if (GameCanvas.pointerDown) {
                // Every second frame is sampled, and release speed is measured from that sample.
                if (frameCounter % 2 == 0) {
                    lastDragX = GameCanvas.pointerX;
                    lastDragFrame = frameCounter;
                }
                flingVelocity = 0;
                // Inside the range the grid follows the finger frame by frame. At an edge, or
                // whenever maxScroll is 0, it moves by half the total pointer drag from
                // dragStartScroll.
                if (scrollPosition > 0 && scrollPosition < maxScroll) {
                    scrollPosition = dragStartScroll + delta;
                    dragStartScroll = scrollPosition;
                } else {
                    scrollPosition = dragStartScroll + GameCanvas.pointerDeltaX() / 2;
                }
                // The drawn offset jumps with the finger, with no easing.
                scrollOffset3 = scrollPosition;
                // For the first 20 frames the selection follows the pointer: the column comes from
                // x plus the scroll, the row from y, and the result is clamped to the title count.
                // For example, x 250, scroll 0, cell width 100 and a grid left edge of 40 give
                // column 2.
                if (elapsed < 20) {
                    int index2 = (scrollPosition + GameCanvas.pointerX - (gridX - cellWidth / 2)) / cellWidth;
                    selectedIndex8 = (GameCanvas.pointerY - (gridY - cellWidth / 2)) / cellHeight * columns + index2;
                    if (selectedIndex8 < 0) {
                        selectedIndex8 = 0;
                    }
                    if (selectedIndex8 >= StringTable.levelGridTitles.length) {
                        selectedIndex8 = StringTable.levelGridTitles.length - 1;
                    }
                }
                // Holding still shows the cursor between frames 4 and 7 of the press; moving 10
                // scaled units or more hides it.
                if (GameUtils.abs(GameCanvas.pointerDeltaY()) < 10 * MenuScreen.scale && GameUtils.abs(GameCanvas.pointerDeltaX()) < 10 *MenuScreen.scale) {
                    if (elapsed > 3 && elapsed < 8) {
                        needsRedraw = false;
                    }
                } else {
                    needsRedraw = true;
                }
            }
            if (GameCanvas.pointerUp) {
                int moved = lastDragX - GameCanvas.pointerX;
                int sinceLast = frameCounter - lastDragFrame;
                // A fast release sets a fling of ten times the per-frame speed: it needs more than
                // 40 pixels of movement within 20 frames of the last sample while inside the
                // range. For example, 60 pixels over 2 frames gives 300.
                if (GameUtils.abs(moved) > 40 && (sinceLast < 20 && scrollPosition > 0 && scrollPosition < maxScroll)) {
                    flingVelocity = moved / sinceLast * 10;
                }
                lastDragFrame = -1;
                // A release that barely moved counts as a tap. Within 4 frames it starts the
                // 5-frame hint countdown; a later tap opens the cell at once, unless the cursor
                // was hidden.
                if (GameUtils.abs(GameCanvas.pointerDeltaY()) < 10 *MenuScreen.scale && GameUtils.abs(GameCanvas.pointerDeltaX()) < 10 * MenuScreen.scale) {
                    if (elapsed <= 4) {
                        hintTimer = 5;
                        needsRedraw = false;
                    } else if (!needsRedraw) {
                        exitToMenu();
                    }
                }
                dragging = false;
                // Clearing pointerUp consumes the release so it is handled only once.
                GameCanvas.pointerUp = false;
            }
        }
        // Outside screenMode 0 the soft items are attached to the shared layout; screenMode 0 uses
        // the base class handling.
        if (GameCanvas.screenMode !=0) {
            GameCanvas.layout.attachItems(((MenuScreen)this).leftItem, super.centerItem, rightItem);
        } else {
            super.update();
        }
    }

    public final void paintOverlay(Graphics graphics) {
        GameCanvas.layout.drawAll(graphics);
        if (GameCanvas.screenMode != 2) {
            // Outside screenMode 2, a cursor is drawn at the horizontal centre, halfway between
            // the top and the top of the first icon row.
            GameCanvas.layout.drawCursor(graphics, GameCanvas.centerX, (gridY - levelSprite.frameHeight / 2) / 2);
        }
        // Cells are drawn relative to the first cell's centre, shifted left by the drawn offset;
        // in paint, the resetGraphics call at the start of drawFrame undoes this translation.
        graphics.translate(gridX, gridY);
        graphics.translate(-scrollOffset3, 0);
        for (int i = 0; i < StringTable.levelGridTitles.length; ++i) {
            levelSprite.drawFrame(i, i % columns * cellWidth, i / columns * cellHeight, 0, 3, graphics);
            GameCanvas.upMenuItem.drawString(graphics, StringTable.levelGridTitles[i], i % columns * cellWidth, i / columns * cellHeight + levelSprite.frameHeight / 2 + 5, 2);
            // Without a pointer the cursor always marks the selection; on pointer devices it shows
            // only while needsRedraw is false.
            if (selectedIndex8 == i && (!GameCanvas.hasPointer || !needsRedraw)) {
                graphics.drawImage(cursorImage4, i % columns * cellWidth, i / columns * cellHeight, 3);
            }
        }
    }

    public final void paint(Graphics graphics) {
        // Drawing order is the grid, then the soft-key frame on reset graphics, then the overlay
        // background on top.
        GameCanvas.resetGraphics(graphics);

        paintOverlay(graphics);
        drawFrame(graphics, ((MenuScreen)this).leftItem, super.centerItem, rightItem);
        GameCanvas.resetGraphics(graphics);
        GameCanvas.paintOverlayBackground(graphics);
    }

    public static void drawFrame(Graphics graphics, MenuItem first, MenuItem second, MenuItem third) {
        GameCanvas.resetGraphics(graphics);
        GameCanvas.layout.drawSoftKeyBar(graphics);
        // Soft-key items are drawn only when there is no overlay scene and either no modal screen
        // or AmountSelector as the modal screen.
        if (GameCanvas.overlayScene == null && (GameCanvas.modalScreen == null || GameCanvas.modalScreen == AmountSelector.instance)) {
            GameCanvas.layout.drawGroup(graphics, first, second, third);
        }
    }

    public static void updateDesktop() {
        // Relayouts once per settings change, and only while this menu is active: the dirty flag
        // is cleared, settings row 4 is reset to 0, the canvas is resized and the bar metrics are
        // recomputed.
        if (active && SettingsMenu.dirty) {
            SettingsMenu.dirty = false;
            SettingsMenu.getInstance().rowValues[4] = 0;
            GameCanvas.instance.resize();
            layoutMetrics();
        }
    }

}
