/*
 * Runs a two-player match-three board on an 8x8 grid of Projectile tiles, each addressed by the
 * flat index row * 8 + column. In update, pointer drags or direction keys move a cursor
 * (swapindex1); once a cell is held in swapIndex2, swapTiles exchanges two gems. update2 animates
 * the slide and keeps the swap only if isMatchAt finds a line of three; otherwise it swaps the
 * gems back. Externally called methods (onSwapRequest, applyServerState, switchPlayer,
 * showMessages) then clear, collapse and refill the board and pass turns, while StatsReporter
 * sends the local player's swaps, boards and turn ends. The busy, swapping, pendingcheck and
 * pendingdirty flags gate input and decide when markMatches or hasMatchAvailable runs after
 * falling tiles land.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

/**
 * Single shared screen reached through getInstance; all board, turn and animation state lives in
 * its fields, so it tracks one match at a time.
 */
public final class GemBoard extends BaseScreen {

    /**
     * Gem grid stored row-major as tiles[row][col]. Each tile's width and height hold its x and y
     * on the board, and frame holds the gem type (-1 cleared, -2 emptied top cell). visible is set
     * while the tile is falling.
     */
    private Projectile[][] tiles;

    /**
     * Screen position of the board's top-left cell; paintOverlay translates by (X, Y), so tile
     * coordinates are relative to it.
     */
    private int X;
    private int Y;
    private int sqSize;
    /**
     * Cell index of the selected gem, or -1 when nothing is selected; swapTiles and isMatchAt do
     * nothing while it is -1.
     */
    private int swapIndex2;

    /**
     * Frame counter of the centre-out clearing sweep in update2; -1 means no sweep is running.
     */
    private int clearedcount;
    /**
     * Actor x positions and reference edges of the local (p1StatX) and opposing (p2StatX) stat
     * bars, set in layoutSprites; each pair of bars extends outward from its edge.
     */
    private int p1StatX;
    private int p2StatX;

    /**
     * Turn-animation phase used in update2: -1 idle, 20 (or 30 in hurry mode) counting down to 0
     * frame by frame, then -2 while the acting actor walks back to its panel.
     */
    private byte currentTurnPlayer = -1;

    /**
     * Particles and flashes from spawnBurst and spawnScoreEffect: age > 0 marks a short flash,
     * visible marks a thrown particle under gravity, and the rest home in on a target.
     */
    private Vector effects;

    /**
     * True from swapTiles until update2 decides whether the swap stands; it blocks new swaps and
     * selection changes.
     */
    private boolean swapping = false;
    /**
     * True while tiles fall after prepareBoard or updateBoardFinal; it blocks swaps and is cleared
     * in update2 once every tile has landed.
     */
    private boolean busy = false;

    public GemBoard() {
        tiles = new Projectile[8][8];

        // -1 keeps the clearing sweep in update2 switched off.
        clearedcount = -1;
        effects = new Vector();

        idleState = new MenuItem(StringTable.selectLabel, 0x14);

        actionState = new MenuItem(StringTable.turnDoneLabel, 0x15);

        // The sprite sheet is read between load and dispose of the packed resources, with frames
        // 11 * scale pixels square.
        PackedResources.load(StringTable.resourcePath);
        sprites_bubl = SpriteSheet.load(BattleScreen2.copyValueOf("v3", ((19 << 4) + (4 << 2)) / (19 << 2), 98), 11 * MenuScreen.scale, 11 * MenuScreen.scale);
        PackedResources.dispose();
    }

    private MenuItem idleState; // menu item
    private MenuItem actionState; // menu item
    private SpriteSheet sprites_bubl;
    /**
     * Pixel size of one gem image, which is also the row height in the gem strip, so gem type n is
     * drawn from y = n * gemWidth.
     */
    private byte gemWidth;

    /**
     * Cursor cell index, drawn with the highlight image and moved by keys and drags.
     */
    private int swapindex1 = 0;
    public int activePlayer = -1;
    /**
     * Set by showMessages; while it is true, switchPlayer and onSwapRequest return at once.
     */
    private boolean paused = false;
    public boolean hurryMode = false;
    /**
     * Set when a match or restored board starts on the local player's turn, so the first landing
     * in update2 runs hasMatchAvailable instead of markMatches.
     */
    private boolean firstMatch = false;

    // Column and row offsets of the two partner cells checked when looking for a possible move.
    private int antiMatch1[][] = {
        { 1, -2 }, { 1, -1 }, { 1, -1 }, { 1, 3 }, { 1, 2 }, { 1, 2 }, { 0, 0 }, { 0, -1 },
        { 0, 1 }, { 0, 0 }, { 0, -1 }, { 0, 1 }, { -1, 1 }, { -1, 1 }, { -1, -1 }, { 1, 1 }
    };

    /**
     * Row offsets paired index by index with antiMatch1's column offsets: pattern k checks cells
     * (row + antiMatch[k][0], col + antiMatch1[k][0]) and (row + antiMatch[k][1], col +
     * antiMatch1[k][1]).
     */
    private int antiMatch[][] = {
        { 0, 0 }, { 0, -1 }, { 0, 1 }, { 0, 0 }, { 0, -1 }, { 0, 1 }, { 1, 3 }, { 1, 2 },
        { 1, 2 }, { 1, -2 }, { 1, -1 }, { 1, -1 }, { -1, -1 }, { 1, 1 }, { -1, 1 }, { -1, 1 }
    };

    // Column and row offsets of the partner cells checked after a swap.
    private int swapColOffsets[][] = {
        { -1, -2 }, { 0, 0 }, { 1, 2 }, { 0, 0 }, { -1, 1 }, { 0, 0 }
    };

    /**
     * Row offsets for the same six patterns: two cells left, two above, two right, two below, one
     * on either side horizontally, one on either side vertically.
     */
    private int swapRowOffsets[][] = {
        { 0, 0 }, { -1, -2 }, { 0, 0 }, { 1, 2 }, { 0, 0 }, { -1, 1 }
    };

    /**
     * Set when a press lands on the board, so a following drag in update can pick a neighbour to
     * swap with; cleared on release or when a swap starts.
     */
    private boolean pendingx = false;

    /**
     * Width in pixels of each stat bar, 40 * scale.
     */
    private int platformWidth;

    /**
     * Per-gem-type tallies of recent clears, shown as icons under the board and dropped when their
     * age runs out.
     */
    private Vector popups = new Vector();

    /**
     * Set when the local player's swap is confirmed; if markMatches then finds nothing, it clears
     * this flag and ends the turn.
     */
    private boolean pendingcheck = false;
    /**
     * Set after the local player's confirmed swap so that each time falling tiles land, update2
     * runs markMatches again to catch cascades.
     */
    private boolean pendingdirty = false;

    /**
     * Command 0x14 toggles the selection. It takes the cursor cell as swapIndex2 only when nothing
     * is selected, the idle menu is showing, it is the local player's turn and the board is not
     * busy; otherwise it clears the selection. Command 0x15 passes the turn.
     */
    public final void onCommand(int menuID, int menuItemID) {
        switch (menuID) {
            case 0x14:  {
                if (!swapping) {
                    if (swapIndex2 == -1 && centerItem == idleState && currentPlayer == ((Walker) GameMidlet.player).levelId && !busy) {
                        swapIndex2 = swapindex1;
                    }
                    else {
                        swapIndex2 = -1;
                    }
                }
            }
            break;

            case 0x15:
                endTurn();
                break;
        }

        // The base screen handles every command after the board's own handling.
        super.onCommand(menuID, menuItemID);
    }

    /**
     * Sends turn-end opcode 49 through StatsReporter, then clears currentPlayer and the soft keys;
     * centerItem becoming NO_ITEM also makes update ignore keys.
     */
    private void endTurn() {
        StatsReporter cl = StatsReporter.getInstance();
        try {
            cl.sendOpcode((byte) 49);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Flush still runs when sendOpcode has thrown, after the stack trace is printed.
        cl.flush();
        currentPlayer = -1;
        centerItem = NO_ITEM;
        rightItem = null;
    }

    /**
     * Picks the cell size from the visible height: 24 * scale above 250 pixels, else 16, and uses
     * the same value for the gem images.
     */
    public final void updateLayout() {
        super.updateLayout();

        if (GameCanvas.clipHeight > 250) {
            sqSize = 24 * MenuScreen.scale;
            gemWidth = (byte)(24 * MenuScreen.scale);
        } else {
            sqSize = 16;
            gemWidth = 0x10;
        }

        int i = 40;

        platformWidth = i * MenuScreen.scale;

        // Recentres the 8-cell board horizontally only while no turn animation runs or no match is
        // active; e.g. a screen 240 wide with 24-pixel cells gives X = (240 - 192) / 2 = 24.
        if (currentTurnPlayer == -1 || !matchActive) {
            X = (GameCanvas.screenWidth - (sqSize << 3)) / 2;
        }

        Y = sqSize / 2 + 2;

        // Narrow screens put the board flush with the top.
        if (GameCanvas.screenWidth < 160) {
            Y = 0;
        }
    }

    /**
     * Starts a match with player i to move and j seconds per turn. It clears other drawables and
     * panels, sets the deadline, lays out the board and actors, then drops in the board from
     * prepareBoard.
     */
    public final void startMatch(int i, int j, byte abyte0[][]) {
        GameCanvas.drawables.removeAllElements();

        hideAll();

        paused = false;

        currentPlayer = i;
        turnSeconds = j;

        centerItem = null;
        rightItem = null;

        activePlayer = -1;
        // deadline is in wall-clock milliseconds; update2 ends the local turn when it passes.
        deadline = System.currentTimeMillis() + turnSeconds * 1000;

        if (((Walker) GameMidlet.player).levelId == currentPlayer) {
            firstMatch = true;
        }

        // Layout must run first, because prepareBoard reads sqSize and layoutSprites reads X and
        // platformWidth.
        updateLayout();
        layoutSprites();

        matchActive = true;

        swapIndex2 = -1;

        prepareBoard(abyte0);

        GameCanvas.closeDialog();
    }

    /**
     * Places each actor on its stat panel beside the board, the local player on the left and the
     * opponent on the right, both at one height near the bottom of the clip area.
     */
    public final void layoutSprites() {
        Camera.getInstance().moveTo(0, 0);

        int j = X;
        int i = sqSize << 3;

        // Short screens span the actors across the screen width, less 25 pixels on each side,
        // instead of the board width.
        if (GameCanvas.clipHeight < 250) {
            i = GameCanvas.screenWidth - 50;
            j = 25;
        }

        for (int k = 0; k < slotCount; k++) {
            MapActor f = (MapActor)players.elementAt(k);

            if (f.levelId == -1) {
                continue;
            }

            if (f.levelId != ((Walker) GameMidlet.player).levelId) {
                // Actors other than the local player are removed from the game map while this
                // screen lays them out.
                GameMap.removeActor(f);
            }

            f.startY = f.height = GameCanvas.clipHeight - GameCanvas.fadeOffset - MenuScreen.pressCount / 2;

            // When the actors stand above the board's bottom edge, the span start moves left of
            // the board by a bar width plus margin, clamped at 0.
            if (f.height < sqSize << 3) {
                j = X - platformWidth - 15 * MenuScreen.scale;

                if (j < 0) {
                    j = 0;
                }
            }

            if (GameCanvas.screenWidth < 160) {
                f.startY = f.height = GameCanvas.clipHeight - 10;
            }

            if (GameCanvas.screenMode == 0 && GameCanvas.screenWidth > 200) {
                f.startY = f.height -= 10;
            }

            // Example: X = 24, scale 1 and platformWidth 40 give p1StatX = 24 + 15 + 40 = 79; with
            // i = 192, p2StatX = 24 + 192 - 15 - 40 = 161.
            if (f.levelId == ((Walker) GameMidlet.player).levelId) {
                p1StatX = j + 15 * MenuScreen.scale + platformWidth;

                f.startX = f.width = p1StatX;

                f.savedDirection = 0;
                f.direction = 0;
            } else {
                p2StatX = j + i - 15 * MenuScreen.scale - platformWidth;

                f.startX = f.width = p2StatX;

                // The opponent faces the other way, using Walker.defaultQueueSize as its
                // direction.
                f.direction = f.savedDirection = Walker.defaultQueueSize;
            }

            f.yOffset = 0;
            f.setMode((byte) 0);
            f.setFrameRow(f.state);
        }
    }

    /**
     * Creates fresh tiles from the board bytes and launches them as falling pieces; busy stays set
     * until update2 sees every tile land.
     */
    private void prepareBoard(byte board[][]) {
        busy = true;

        for (int j = 7; j >= 0; j--) {
            // Launch speed restarts for each row and drops by one per column, so column 7 starts
            // at vy = -20 and column 0 at -13, staggering the landings.
            int fallSpeed = 20;

            for (int k = 7; k >= 0; k--) {
                tiles[j][k] = new Projectile(k * sqSize, j * sqSize, board[j][k]);
                // tag holds the resting Y the tile falls to
                tiles[j][k].tag = tiles[j][k].height;
                tiles[j][k].vy = -fallSpeed;

                fallSpeed--;

                tiles[j][k].visible = true;

                // Start y lies above the board and depends on the column: column 0 at -24, column
                // 1 at -(sqSize + 24), and so on; update2 pulls each tile down to tag.
                tiles[j][k].height = -(k * sqSize + 24);
            }
        }
    }

    /**
     * Replaces the board for player i's turn without touching the layout or menus.
     */
    public final void restoreBoard(int i, byte board[][]) {
        currentPlayer = i;

        if (currentPlayer == ((Walker) GameMidlet.player).levelId) {
            firstMatch = true;
        }

        prepareBoard(board);
    }

    /**
     * Turns pointer and key input into cursor moves and swaps. Apart from recording where a press
     * landed, nothing here acts while a swap or fall is animating.
     */
    public final void update() {
        super.update();

        if (GameCanvas.pointerHeld && GameCanvas.isPointerInRegionOrHeld(X, Y, sqSize << 3, sqSize << 3) && swapIndex2 == -1)
        {
            GameCanvas.pointerHeld = false;

            pendingx = true;

            swapindex1 = GameCanvas.pointerX - X;
            swapindex1 /= sqSize;

            // / binds tighter than <<, so this adds row * 8; e.g. X = 24, Y = 14, sqSize 24 and a
            // press at (100, 70) give column 3, row 2, index 19.
            swapindex1 = swapindex1 + ((GameCanvas.pointerY - Y) / sqSize << 3);
        }

        // A drag longer than half a cell from a press on the board swaps the pressed cell with a
        // neighbour; the column and row checks keep that neighbour in the same row and on the
        // board.
        if (!swapping && !busy && centerItem == idleState && centerItem != NO_ITEM && pendingx)
        {
            if (GameCanvas.pointerDown)
            {
                int swapx = GameCanvas.pointerDeltaX();
                int swapy = GameCanvas.pointerDeltaY();

                // A negative x delta takes the cell to the right (col + 1) and a positive one the
                // cell to the left; a negative y delta takes the cell below and a positive one the
                // cell above.
                if (swapx < -sqSize / 2)
                {
                    if (swapindex1 % 8 < 7)
                    {
                        swapIndex2 = swapindex1;
                        swapindex1++;

                        pendingx = false;

                        swapTiles();
                    }
                } else if (swapx > sqSize / 2) {
                    if (swapindex1 % 8 > 0)
                    {
                        swapIndex2 = swapindex1;
                        swapindex1--;

                        pendingx = false;

                        swapTiles();
                    }
                } else if (swapy < -sqSize / 2) {
                    if (swapindex1 / 8 < 7) {
                        swapIndex2 = swapindex1;
                        swapindex1 += 8;

                        pendingx = false;

                        swapTiles();
                    }
                } else if (swapy > sqSize / 2) {
                    if (swapindex1 >= 8) {
                        swapIndex2 = swapindex1;
                        swapindex1 -= 8;

                        pendingx = false;

                        swapTiles();
                    }
                }
            }


            if (GameCanvas.pointerUp) {
                GameCanvas.pointerUp = false;

                pendingx = false;
            }
        }

        // Keys are ignored before a match or while centerItem is NO_ITEM, as during a swap or
        // after endTurn.
        if (!matchActive || centerItem == NO_ITEM) {
            return;
        }

        // Each direction key moves the cursor one cell within the board, then calls swapTiles,
        // which swaps with the selected cell only when swapIndex2 is set; key 2 moves up, 4 left,
        // 6 right and 8 down.
        if (GameCanvas.consumeKey(2)) {
            if (!swapping && !busy) {
                if (swapindex1 >= 8) {
                    swapindex1 -= 8;
                }

                swapTiles();
            }

            return;
        }

        if (GameCanvas.consumeKey(4)) {
            if (!swapping && !busy) {
                if (swapindex1 % 8 > 0) {
                    swapindex1--;
                }

                swapTiles();
            }

            return;
        }

        if (GameCanvas.consumeKey(6)) {
            if (!swapping && !busy) {
                if (swapindex1 % 8 < 7) {
                    swapindex1++;
                }

                swapTiles();
            }

            return;
        }

        if (GameCanvas.consumeKey(8)) {
            if (!swapping && !busy) {
                if (swapindex1 / 8 < 7) {
                    swapindex1 += 8;
                }

                swapTiles();
            }

            return;
        }
    }

    /**
     * Exchanges the gems of the cursor and selected cells and marks both tiles for the slide
     * animation in update2; does nothing without a selection or while busy.
     */
    private void swapTiles() {
        if (swapIndex2 == -1 || busy) {
            return;
        }

        // Hiding the soft keys blocks key input until update2 restores the menu or the turn
        // passes.
        centerItem = NO_ITEM;
        rightItem = null;

        swapping = true;

        pendingx = false;

        Projectile sq1 = tiles[swapindex1/8][swapindex1%8];
        Projectile sq2 = tiles[swapIndex2/8][swapIndex2%8];

        // Each tile object stays in its cell but takes the other tile's gem and current position,
        // so it appears where the other gem was, and update2 eases it toward its targetX/targetY.
        int j = sq1.width;
        int i = sq1.height;
        int l = sq1.frame;

        sq1.width = sq2.width;
        sq1.height = sq2.height;
        sq1.frame = sq2.frame;

        sq2.width = j;
        sq2.height = i;
        sq2.frame = l;

        // update2 checks alignment 1 on every frame as the sliding mark.
        sq2.alignment = (byte)1;
        sq1.alignment = (byte)1;
    }

    /**
     * Flags every horizontal or vertical run of three or more equal gems as matched. Any match
     * sends the whole board through StatsReporter; with no match, a pending confirmation ends the
     * turn.
     */
    private void markMatches() {
        int counterA = 0;

        for (int currentx = 0; currentx < 64; currentx++) {
            // Emptied top cells (-2) never start a run.
            if (tiles[currentx / 8][currentx % 8].frame == -2) {
                continue;
            }

            int xnext = currentx + 1;

            int h = 0;

            while (xnext % 8 < 8 && xnext < 64 && xnext / 8 == currentx / 8 && tiles[currentx/8][currentx%8].frame == tiles[xnext/8][xnext%8].frame) {
                xnext++; h++;
            }

            int count;

            // h counts the equal cells that follow, so h > 1 means three in a row; e.g. frames
            // 3,3,3,1 from column 0 give h = 2 and mark cells 0 to 2.
            if (h > 1) {
                for (count = currentx; count < currentx + h + 1; count++) {
                    tiles[count / 8][count % 8].matched = true;
                    counterA = 1;
                }
            }

            count = 0;
            xnext = currentx + (1 << 3);

            while (xnext < 64 && xnext % 8 == currentx % 8 && tiles[currentx / 8][currentx % 8].frame == tiles[xnext / 8][xnext % 8].frame) {
                count++;
                xnext += 8;
            }

            // The same rule applies downward, stepping by 8 so each marked cell is one row lower.
            if (count > 1) {
                for (xnext = currentx; xnext < currentx + (count + 1 << 3); xnext += 8) {
                    tiles[xnext / 8][xnext % 8].matched = true;
                    counterA = 1;
                }
            }
        }

        // The matched flags stay set here; applyServerState's sweep clears them.
        if (counterA != 0) {
            StatsReporter.getInstance().sendBoard(tiles);
            return;
        }

        if (pendingcheck) {
            pendingcheck = false;

            endTurn();
        }
    }

    /**
     * Collapses each column. Scanning rows bottom to top, every cell with frame -1 pulls the gems
     * above it down one row, and the top cell becomes -2, a blank that is not drawn.
     */
    private void updateBoardFinal() {
        int counterD = 0;
        int counterE = 0;
        int currentx;
        int xnext;

        while (counterE < 8) {
            for (currentx = 7; currentx >= 0; currentx--) {
                if (tiles[((currentx << 3) + counterE) / 8][((currentx << 3) + counterE) % 8].frame == -1) {
                    counterD = 4;
                    xnext = (currentx << 3) + counterE;

                    busy = true;

                    // Copies frame and y from the cell above and sets the resting y to this row.
                    // Tiles not already falling get an upward kick of -counterD, which grows by
                    // one for each tile up the column.
                    for (int currentx2 = xnext; currentx2 / 8 > 0; currentx2 -= 8) {
                        tiles[currentx2 / 8][currentx2 % 8].frame = tiles[(currentx2 - 8) / 8][(currentx2 - 8) % 8].frame;
                        tiles[currentx2 / 8][currentx2 % 8].tag = currentx2 / 8 * sqSize;

                        if (!tiles[currentx2 / 8][currentx2 % 8].visible) {
                            tiles[currentx2 / 8][currentx2 % 8].vy = -counterD;

                            counterD++;
                            tiles[currentx2 / 8][currentx2 % 8].visible = true;
                        }

                        tiles[currentx2 / 8][currentx2 % 8].height = tiles[(currentx2 - 8) / 8][(currentx2 - 8) % 8].height;
                    }

                    // The top cell is emptied with resting y 0 and lifted 24 pixels, from y 0 if
                    // it was not already falling, so it drops back down to 0.
                    tiles[0][xnext % 8].frame = -2;
                    tiles[0][xnext % 8].tag = 0;

                    if (!tiles[0][xnext % 8].visible)
                    {
                        tiles[0][xnext % 8].vy = -counterD;
                        counterD++;

                        tiles[0][xnext % 8].visible = true;
                        tiles[0][xnext % 8].height = 0;
                    }

                    tiles[0][xnext % 8].height -= 24;

                    // check the same row again, the cell was refilled from above
                    currentx++;
                }
            }

            counterE++;
        }
    }

    /**
     * Spawns a short flash and three particles thrown upward and sideways at (i, j). oo becomes
     * the particles' amount, and -1 spawns nothing.
     */
    private void spawnBurst(int i, int j, int oo) {
        if (oo == -1) {
            return;
        }

        Projectile x1 = new Projectile(i, j);

        x1.age = 1;

        effects.addElement(x1);

        for (int kk = 0; kk < 3; kk++) {
            int l = GameUtils.randomPick(-1, 1);

            x1 = new Projectile(i, j);
            x1.visible = true;

            x1.tag = GameUtils.randomInt(3);
            // Gives a random sideways speed, scaled down by 10, in direction l and a random upward
            // speed; update2 then adds gravity of 1 per frame.
            x1.vx = l * (GameUtils.randomInt(100) / 10);
            x1.vy = -GameUtils.randomInt(100) / 10;

            x1.amount = (byte)oo;
            // alignment 1 lets update2 advance tag up to 19, so paintEffects steps through frames
            // tag / 5 = 0 to 3.
            x1.alignment = (byte)1;
            x1.age = 0;

            effects.addElement(x1);
        }
    }

    /**
     * Per-frame simulation, in order: turn timer, swap slide, falling tiles, clearing sweep,
     * particles, the actors' turn animation and bar counters, then popup lifetimes.
     */
    public final void update2() {
        super.update2();

        if (!matchActive && !matchEnded) {
            updateWaiting();

            return;
        }

        // A passed deadline fires once (deadline goes to 0) and auto-ends the turn only if the
        // local player still has the idle menu.
        if (deadline != 0L) {
            now = System.currentTimeMillis();

            if (now > deadline) {
                deadline = 0L;

                if (currentPlayer == ((Walker) GameMidlet.player).levelId && centerItem == idleState) {
                    endTurn();
                }
            }
        }

        int currentx;

        int l1 = 0;

        int k1 = 0;

        for (currentx = 63; currentx >= 0; currentx--) {

            if (tiles[currentx / 8][currentx % 8] == null)
            {
                continue;
            }

            // Sliding tiles move half the remaining distance per frame and snap once within 3
            // pixels on both axes; e.g. x from 0 toward 24 goes 12, 18, 21, then snaps to 24, and
            // the next frame reports arrival.
            if (tiles[currentx/8][currentx%8].alignment == 1) {
                Projectile apu = tiles[currentx / 8][currentx % 8];

                int l2;

                if (apu.width == apu.targetX && apu.height == apu.targetY) {
                    l2 = -1;
                } else if (Math.abs((apu.targetX - apu.width) / 2) <= 1 && Math.abs((apu.targetY - apu.height) / 2) <= 1) {
                    apu.width = apu.targetX;
                    apu.height = apu.targetY;

                    l2 = 0;
                } else {
                    if (apu.width != apu.targetX) {
                        apu.width += (apu.targetX - apu.width) / 2;
                    }

                    if (apu.height != apu.targetY) {
                        apu.height += (apu.targetY - apu.height) / 2;
                    }

                    l2 = 1;

                    int oo = GameUtils.distance(apu.width, apu.height, apu.targetX, apu.targetY);

                    if (oo <= apu.kind / 5) {
                        l2 = 2;
                    }
                }

                // k1 records that some tile finished sliding this frame; l1 records that some tile
                // is still moving.
                if (l2 == -1) {
                    tiles[currentx/8][currentx%8].alignment = (byte)0;

                    k1 = 1;
                } else {
                    l1 = 1;
                }
            }
        }

        // When the swap finishes sliding, a line of three through either cell keeps it, and the
        // local mover reports it with sendSwap. Otherwise the cells are swapped back and the idle
        // menu returns so another move can be tried.
        if (k1 == 1) {
            if (swapping) {
                if (isMatchAt(swapindex1) || isMatchAt(swapIndex2)) {
                    if (currentPlayer == ((Walker) GameMidlet.player).levelId) {
                        StatsReporter.getInstance().sendSwap(swapIndex2, swapindex1);
                    }

                    swapping = false;

                    swapIndex2 = -1;
                } else {
                    // Exchanging the indices keeps swapIndex2 non-negative, so swapTiles accepts
                    // the reverse swap; clearing swapping afterwards means the reverse slide is
                    // not checked again.
                    currentx = swapindex1;

                    swapindex1 = swapIndex2;
                    swapIndex2 = currentx;

                    swapTiles();

                    centerItem = idleState;

                    rightItem = actionState;

                    swapping = false;

                    swapIndex2 = -1;
                }
            }
        }

        // Gravity runs only when no tile is sliding. x moves by vx, which shrinks by one per frame
        // until its size is 1 or less; y moves by vy, which grows by 2; a tile stops at its
        // resting y in tag.
        if (l1 == 0) {
            int falling = 0;

            for (currentx = 63; currentx >= 0; currentx--) {
                if (tiles[currentx / 8][currentx % 8] == null || !tiles[currentx / 8][currentx % 8].visible)
                {
                    continue;
                }

                tiles[currentx / 8][currentx % 8].width += tiles[currentx / 8][currentx % 8].vx;

                if (tiles[currentx / 8][currentx % 8].vx > 1 || tiles[currentx / 8][currentx % 8].vx < -1) {
                    tiles[currentx / 8][currentx % 8].vx -= tiles[currentx / 8][currentx % 8].vx / GameUtils.abs(tiles[currentx / 8][currentx % 8].vx);
                }

                tiles[currentx / 8][currentx % 8].height += tiles[currentx / 8][currentx % 8].vy;
                tiles[currentx / 8][currentx % 8].vy += 2;

                if (tiles[currentx / 8][currentx % 8].height >= tiles[currentx / 8][currentx % 8].tag)
                {
                    tiles[currentx / 8][currentx % 8].height = tiles[currentx / 8][currentx % 8].tag;
                    tiles[currentx / 8][currentx % 8].visible = false;
                } else {
                    falling = 1;
                }
            }

            // When the last tile lands, the local player's next step depends on firstMatch. At
            // turn start, the menu opens only if hasMatchAvailable finds a move, otherwise sendEnd
            // goes out; after a confirmed swap, markMatches looks for cascades.
            if (falling == 0 && busy) {
                if (currentPlayer == ((Walker) GameMidlet.player).levelId) {
                    if (!firstMatch) {
                        if (pendingdirty) {
                            markMatches();
                        }
                    } else if (hasMatchAvailable()) {
                        centerItem = idleState;

                        rightItem = actionState;
                    } else {
                        StatsReporter.getInstance().sendEnd();
                    }

                    firstMatch = false;
                }

                busy = false;
            }
        }

        // Clearing sweep: every fifth frame (the counter steps by 2) it clears a centred square of
        // side clearedcount / 5. For example, 10 clears rows and columns 3 to 4 and 40 clears the
        // whole board; at 50 the columns collapse.
        if (clearedcount != -1) {
            if (clearedcount % 10 == 0) {
                for (int i2 = 4 - clearedcount / 10; i2 < 4 + clearedcount / 10; i2++) {
                    for (int i3 = 4 - clearedcount / 10; i3 < 4 + clearedcount / 10; i3++) {
                        spawnScoreEffect(tiles[i2][i3].width + 12, tiles[i2][i3].height + 12, tiles[i2][i3].frame);

                        tiles[i2][i3].frame = -1;
                    }
                }

            }

            clearedcount += 2;

            if (clearedcount >= 50) {
                updateBoardFinal();

                clearedcount = -1;
            }
        }


        for (int xoff = 0; xoff < effects.size(); xoff++) {
            Projectile f = (Projectile) effects.elementAt(xoff);

            // Flashes live until age reaches 3.
            if (f.age > 0)
            {
                f.age++;

                if (f.age == 3) {
                    effects.removeElement(f);

                    continue;
                }
            }

            // Thrown particles fall with gravity 1 and are removed once below the screen.
            if (f.visible) {
                f.width += f.vx;

                if (f.vx > 1 || f.vx < -1) {
                    f.vx -= f.vx / GameUtils.abs(f.vx);
                }

                f.height += f.vy;
                f.vy++;

                if (f.alignment == 1 && f.tag < 19) {
                    f.tag++;
                }

                if (f.height + Y > GameCanvas.screenHeight) {
                    effects.removeElement(f);
                }

                continue;
            }

            // For homing particles, vy holds a heading in degrees. It turns by flags * alignment
            // degrees per frame until within 10 of the bearing to the target, then locks on and
            // speeds up by 2 per frame. The y difference is negated because screen y grows
            // downward.
            int angle = GameUtils.atan2Degrees(f.targetX - f.width, -(f.targetY - f.height));

            if (GameUtils.abs(angle - f.vy) > 10) {
                f.vy -= f.flags * f.alignment;
                f.vy = GameUtils.normalizeAngle(f.vy);
            } else {
                f.vy = angle;

                f.amount += 2;
            }

            if (f.tag >= 4)
            {
                f.tag = 0;
            }

            f.tag++;

            // The cos and sin values are scaled down by 1024 here, so speed 6 along a heading
            // whose cos is 1024 moves 6 pixels.
            int l = f.amount * GameUtils.cos(f.vy) >> 10;
            int i1 = -(f.amount * GameUtils.sin(f.vy)) >> 10;

            int j2 = GameUtils.distance(f.width, f.height, f.targetX, f.targetY);

            // A particle is removed once it is closer to its target than one step.
            if (j2 >= f.amount) {
                f.width += l;
                f.height += i1;
            }
            else {
                effects.removeElement(f);
            }
        }

        // Turn animation per actor: once an actor in actionMode -1 is within 10 pixels of its
        // startX, a countdown of 20 frames (30 in hurry mode) starts and the other actor takes
        // stance 20. When the countdown ends, startX is reset to the actor's panel; arriving there
        // finishes with stance 10 for activePlayer's actor, or 9 otherwise.
        for (int i = 0; i < 2; i++) {
            MapActor a = (MapActor)players.elementAt(i);

            if (a.actionMode == -1 && GameUtils.abs(a.startX - a.width) < 10) {
                if (currentTurnPlayer == -2) {
                    currentTurnPlayer = -1;
                    a.actionMode = 0;

                    if (a.levelId == activePlayer)
                    {
                        a.setState((byte) 10);
                        a.setStance(10);
                    }
                    else
                    {
                        a.state = 0;

                        if (activePlayer != -1) {
                            a.setStance(9);
                        }
                    }

                    hurryMode = false;

                    if (a.levelId == ((Walker) GameMidlet.player).levelId) {
                        a.direction = 0;
                    }
                }
                else if (a.actionMode == -1) {
                    if (a.visible2 && GameCanvas.frameTick % 6 == 3) {
                        spawnBurst(a.width, a.height - a.flags, 0);
                    }

                    if (currentTurnPlayer == -1) {
                        for (int j = 0; j < 2; j++) {
                            MapActor other = (MapActor)players.elementAt(j);

                            if (other.levelId != a.levelId) {
                                other.setStance(20);
                                other.state = 4;

                                other.active = true;
                                a.active = true;
                            }
                        }

                        currentTurnPlayer = 20;

                        if (hurryMode) {
                            currentTurnPlayer = 30;
                        }
                    } else if (currentTurnPlayer >= 0) {
                        currentTurnPlayer--;

                        if (currentTurnPlayer == -1) {
                            currentTurnPlayer = -2;

                            if (a.levelId == ((Walker) GameMidlet.player).levelId) {
                                a.startX = p1StatX;
                            } else {
                                a.startX = p2StatX;
                            }
                        }
                    }
                }
            }

            // Pending expGain and goldGain drain into maxHp and maxMp by moveLimit / 100 + 1 per
            // frame without overshooting; e.g. moveLimit 250 and expGain 5 add 3, then 2.
            if (a.expGain > 0) {
                int j2 = a.moveLimit / 100 + 1;

                if (a.expGain - j2 < 0) {
                    j2 = a.expGain;
                }

                a.expGain -= j2;
                a.maxHp += j2;
            } else if (a.expGain < 0) {
                int j2 = a.moveLimit / 100 + 1;

                if (a.expGain + j2 > 0) {
                    j2 = -a.expGain;
                }

                a.maxHp -= j2;
                a.expGain += j2;
            }

            if (a.goldGain > 0) {
                int k2 = a.moveLimit / 100 + 1;

                if (a.goldGain - k2 < 0) {
                    k2 = a.goldGain;
                }

                a.goldGain -= k2;
                a.maxMp += k2;
            } else if (a.goldGain < 0) {
                int k2 = a.moveLimit / 100 + 1;

                if (a.goldGain + k2 > 0) {
                    k2 = -a.goldGain;
                }

                a.maxMp -= k2;
                a.goldGain += k2;
            }
        }

        // Popup ages count down each frame, and a popup is dropped at 0.
        for (int xoff = 0; xoff < popups.size(); xoff++)
        {
            Projectile f = (Projectile) popups.elementAt(xoff);

            f.age--;

            if (f.age <= 0) {
                popups.removeElement(f);
            }
        }
    }

    /**
     * Returns true if some single swap could make a line of three. For each cell it tries 16
     * patterns of two partner cells that share the cell's gem in a shape one move away. Pattern 0,
     * for example, checks (row, col + 1) and (row, col - 2), the shape X ? X X, where moving the
     * left gem right completes a line.
     */
    private final boolean hasMatchAvailable() {
        int j = 0;
        int i = 0;
        while (j < 8) {
            i = 0;

            while (i < 8) {
                for (int k = 0; k < antiMatch1.length; k++) {
                    // Patterns whose partners fall outside the board are skipped.
                    if (j + antiMatch[k][0] < 0 || j + antiMatch[k][0] >= 8 || j + antiMatch[k][1] < 0 || j + antiMatch[k][1] >= 8 || i + antiMatch1[k][0] < 0 || i + antiMatch1[k][0] >= 8 || i + antiMatch1[k][1] < 0 || i + antiMatch1[k][1] >= 8) {
                        continue;
                    }

                    if (tiles[j][i].frame != tiles[j + antiMatch[k][0]][i + antiMatch1[k][0]].frame) {
                        continue;
                    }

                    if (tiles[j][i].frame == tiles[j + antiMatch[k][1]][i + antiMatch1[k][1]].frame) {
                        return true;
                    }
                }

                i++;
            }

            j++;
        }

        return false;
    }

    /**
     * Turns a cleared gem of type k at board position (i, j) into an effect for the player to
     * move. Types 0 and 4 burst in place and 5 shows nothing; 1, 2 and 3 send homing particles to
     * the actor, the fill end of its first bar or the fill end of its second bar. Type -1 or a
     * missing actor produces nothing.
     */
    private final void spawnScoreEffect(int i, int j, int k) {
        if (k == -1) {
            return;
        }

        MapActor id = findActor(currentPlayer);

        if (id == null) {
            return;
        }

        int k1 = 0;
        int l1 = 0;

        switch (k) {
            case 0: {
                spawnBurst(i + X, j + Y, 0);
            }
            return;

            case 1: {
                k1 = id.width;

                l1 = id.height - id.flags / 2;

                // A shielded actor draws particles toward its panel beside the shield icon instead
                // of its body.
                if (id.shield > 0) {
                    if (id.levelId == ((Walker) GameMidlet.player).levelId) {
                        k1 = p1StatX - 20 - 7;
                    } else {
                        k1 = p2StatX + 7 + 20;
                    }

                    l1 = id.height - 22;
                }

            }break;

            case 2: {
                if (id.levelId == ((Walker) GameMidlet.player).levelId) {
                    // Target x is where the local bar's fill ends, maxHp / moveLimit of
                    // platformWidth along the bar.
                    k1 = p1StatX - 20 - platformWidth + id.maxHp * platformWidth / id.moveLimit;
                } else {
                    k1 = p2StatX + (platformWidth - id.maxHp * platformWidth / id.moveLimit) + 20 - id.maxHp * platformWidth / id.moveLimit;
                }

                l1 = id.height - 2 - 10 * MenuScreen.scale;

            }break;

            case 3: {
                if (id.levelId == ((Walker) GameMidlet.player).levelId) {
                    k1 = p1StatX - 20 - platformWidth + id.maxMp * platformWidth / id.viewRange;
                } else {
                    k1 = p2StatX + (platformWidth - id.maxMp * platformWidth / id.viewRange) + 20 - id.maxHp * platformWidth / id.moveLimit;
                }

                l1 = id.height - 5 * MenuScreen.scale;

            }break;

            case 4: {
                spawnBurst(i + X, j + Y, 4);
            }
            return;

            case 5: {
                return;
            }

        }

        // A flash marks the origin, followed by one particle for type 1 and three for other types.
        Projectile y = new Projectile(i + X, j + Y);

        y.age = 1;
        effects.addElement(y);

        for (int i2 = 0; i2 < ((k == 1) ? 1 : 3); i2++) {
            y = new Projectile(i + X, j + Y);
            y.kind = (byte)k;
            y.tag = GameUtils.randomInt(3);
            // vx briefly holds the direct bearing to the target. The start heading vy is turned 90
            // degrees to a random side, and the particle starts 10 pixels along it, so update2
            // curves it in.
            y.vx = GameUtils.atan2Degrees(k1 - i, -(l1 - j));
            y.alignment = (byte)GameUtils.randomPick(-1, 1);
            y.vy = GameUtils.normalizeAngle(y.vx + y.alignment * 90);

            int j2 = 10 * GameUtils.cos(y.vy) >> 10;
            int k2 = -(10 * GameUtils.sin(y.vy)) >> 10;

            y.targetX = (short)k1;
            y.targetY = (short)l1;

            y.width += j2;
            y.height += k2;

            y.tag = 0;
            // amount is the starting speed and flags the turn rate in degrees per frame, each
            // randomised.
            y.amount = (byte)(GameUtils.randomInt(4) + 4);
            y.flags = (short)(10 + GameUtils.randomInt(5));

            effects.addElement(y);
        }
    }

    /**
     * Returns true if the gem at cell index currentx lines up with two neighbours in any of the
     * six offset patterns; returns false whenever no swap is selected or the board is busy.
     */
    private final boolean isMatchAt(int currentx) {
        if (swapIndex2 == -1 || busy) {
            return false;
        }

        for (int currentx1 = 0; currentx1 < swapColOffsets.length; currentx1++) {
            if (currentx / 8 + swapRowOffsets[currentx1][0] >= 0 && currentx / 8 + swapRowOffsets[currentx1][0] < 8 && currentx / 8 + swapRowOffsets[currentx1][1] >= 0 && currentx / 8 + swapRowOffsets[currentx1][1] < 8 && currentx % 8 + swapColOffsets[currentx1][0] >= 0 && currentx % 8 + swapColOffsets[currentx1][0] < 8 && currentx % 8 + swapColOffsets[currentx1][1] >= 0 && currentx % 8 + swapColOffsets[currentx1][1] < 8 && tiles[currentx / 8][currentx % 8].frame == tiles[currentx / 8 + swapRowOffsets[currentx1][0]][currentx % 8 + swapColOffsets[currentx1][0]].frame) {
                if (tiles[currentx / 8][currentx % 8].frame == tiles[currentx / 8 + swapRowOffsets[currentx1][1]][currentx % 8 + swapColOffsets[currentx1][1]].frame) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The board overlay is drawn before the base screen's paint.
     */
    public final void paint(Graphics g) {
        paintOverlay(g);
        super.paint(g);
    }

    /**
     * Draws both players' bars, numbers and shield. The local bars lie left of p1StatX and fill
     * from the left; the opponent's lie right of p2StatX and fill from the right.
     */
    private void paintPlayerBars(Graphics g) {
        int i1 = 0;
        int k = 0;

        for (int k1 = 0; k1 < 2; k1++) {
            MapActor y = (MapActor) players.elementAt(k1);

            int l;

            ImageFrame h;
            // During the turn animation, a two-frame icon (item 882 in hurry mode, else 881)
            // blinks over the acting actor, switching every 3 ticks.
            if (currentTurnPlayer != -1 && y.actionMode == -1 && y.state == 0) {
                h = RecordCache.getItemEntry((short)(hurryMode ? 882 : 881));

                if (h.state != -1) {
                    g.drawRegion(h.image, 0, (48 * MenuScreen.scale) * (GameCanvas.frameTick % 6 < 3 ? 0 : 1), 48 * MenuScreen.scale, 48 * MenuScreen.scale, 0, y.width, y.height - y.flags / 2, Graphics.VCENTER | Graphics.HCENTER);
                }
            }

            int j1 = 0;
            int l1 = 0;
            int i2 = 0;
            int j2 = 0;
            int shieldTextOffset = 0;

            int i = 0;

            if (y.levelId == ((Walker) GameMidlet.player).levelId) {
                l = p1StatX - (10 + 10 * MenuScreen.scale) - platformWidth;
                i1 = 0;
                l1 = 0;
                j1 = 0;
                k = 0;
                i2 = -2;
                i = 1;
                j2 = platformWidth - 7;
                shieldTextOffset = platformWidth - 16 * MenuScreen.scale;

                if (GameCanvas.screenWidth > 160) {
                    GameCanvas.menuItemS.drawString(g, y.getDisplayHealth() + " " + StringTable.currencySuffix(), l + platformWidth, y.height, 1);
                }
            } else {
                l = p2StatX + (10 + 10 * MenuScreen.scale);

                // Fill offsets for right-aligned bars: e.g. platformWidth 40, maxHp 75 and
                // moveLimit 100 give a 30-pixel fill starting 10 pixels in.
                i1 += platformWidth - y.maxHp * platformWidth / y.moveLimit;
                k += platformWidth - y.maxMp * platformWidth / y.viewRange;
                j1 = platformWidth - (y.maxHp + y.expGain) * platformWidth / y.moveLimit;
                l1 = platformWidth - (y.maxMp + y.goldGain) * platformWidth / y.viewRange;

                i2 = platformWidth + 2;
                j2 = 8;
                i = 0;
                shieldTextOffset = 16 * MenuScreen.scale;

                if (GameCanvas.screenWidth > 160) {
                    GameCanvas.menuItemS.drawString(g, y.getDisplayHealth() + " " + StringTable.currencySuffix(), l, y.height, 0);
                }
            }

            GameCanvas.menuItemS.drawString(g, y.maxHp + "", l + i2, y.height - (MenuScreen.pressCount << 1) + 3 * MenuScreen.scale - MenuScreen.pressCount / 2, i);
            GameCanvas.menuItemS.drawString(g, y.maxMp + "", l + i2, y.height - MenuScreen.pressCount + 3 * MenuScreen.scale - MenuScreen.pressCount / 2, i);

            // The shield shows steadily while shield > 0 and blinks while defense counts down, by
            // one per painted frame.
            if (y.shield > 0 && y.defense <= 0 || y.defense > 0 && GameCanvas.frameTick % 6 < 3) {
                RecordCache.drawTile(g, 880, l + j2, y.height - MenuScreen.pressCount * 3, Graphics.VCENTER | Graphics.HCENTER);
                GameCanvas.menuItemS.drawString(g, y.shield + "", l + shieldTextOffset, y.height - MenuScreen.pressCount * 3 - MenuScreen.pressCount / 2, i);

                if (y.defense > 0) {
                    y.defense--;
                }
            }

            // Bar backgrounds flicker while a health change is still draining.
            if (y.expGain != 0 && GameCanvas.frameTick % 6 >= 3) {
                g.setColor(0x1d1e1e);
            } else {
                g.setColor(0);
            }

            g.fillRect(l, y.height - (MenuScreen.pressCount << 1), platformWidth, 6 * MenuScreen.scale);
            g.fillRect(l, y.height - MenuScreen.pressCount, platformWidth, 6 * MenuScreen.scale);

            // A pending gain is drawn first as a wider preview bar, so the current fill drawn over
            // it shows how much is still to come.
            if (y.expGain > 0) {
                g.setColor(0xfd0a0a);
                g.fillRect(l + j1, y.height - 4 - 10 * MenuScreen.scale, (y.maxHp + y.expGain) * platformWidth / y.moveLimit, 6 * MenuScreen.scale);
            }

            if (y.expGain != 0 && GameCanvas.frameTick % 6 >= 3) {
                g.setColor(0xff5959);
            } else {
                g.setColor(0xff0000);
            }

            g.fillRect(l + i1, y.height - (MenuScreen.pressCount << 1), y.maxHp * platformWidth / y.moveLimit, 6 * MenuScreen.scale);
            g.setColor(0xd7b7b9);
            g.drawRect(l, y.height - (MenuScreen.pressCount << 1), platformWidth, 6 * MenuScreen.scale);
            g.drawRect(l, y.height - MenuScreen.pressCount, platformWidth, 6 * MenuScreen.scale);

            if (y.goldGain > 0) {
                g.setColor(0x398dff);
                g.fillRect(l + l1, y.height - MenuScreen.pressCount + 1, (y.maxMp + y.goldGain) * platformWidth / y.viewRange, 6 * MenuScreen.scale - 1);
            }

            if (y.goldGain == 0 && !y.visible2 || GameCanvas.frameTick % 6 < 3) {
                g.setColor(0x0490ef);
            } else {
                g.setColor(0x67c1ff);
            }

            g.fillRect(l + k, y.height - MenuScreen.pressCount + 1, y.maxMp * platformWidth / y.viewRange, 6 * MenuScreen.scale - 1);
        }
    }

    /**
     * Draws flashes as item 877, thrown particles as frames 0 to 3 (tag / 5) and homing particles
     * as frames 1 to 3 (tag / 2 + 1), skipping any particle whose speed has gone negative.
     */
    private void paintEffects(Graphics g) {
        for (int i = 0; i < effects.size(); i++) {
            Projectile y = (Projectile) effects.elementAt(i);

            if (y.age > 0) {
                RecordCache.drawTile(g, 877, y.width, y.height, 3);
            } else if (y.visible) {
                sprites_bubl.drawFrame(y.tag / 5, y.width, y.height, 0, 3, g);
            } else {
                if (y.amount < 0) {
                    continue;
                }

                sprites_bubl.drawFrame(y.tag / 2 + 1, y.width, y.height, 0, 3, g);
            }
        }
    }

    /**
     * Draws a 10 by 10 checkerboard starting one cell up and left of the board, clipped to a
     * half-cell border around it, then a two-pixel black frame.
     */
    public final void paintGrid(Graphics g) {
        g.setClip(X - sqSize / 2, Y - sqSize / 2, (sqSize << 3) + sqSize + 1, (sqSize << 3) + sqSize + 1);

        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                if (j % 2 == i % 2) {
                    g.setColor(0x4f4f4f);
                } else {
                    g.setColor(0x292929);
                }

                g.fillRect(X - sqSize + i * sqSize, Y + j * sqSize - sqSize, sqSize, sqSize);
            }
        }

        g.setColor(0);

        g.drawRect(X - sqSize / 2, Y - sqSize / 2, (sqSize << 3) + sqSize, (sqSize << 3) + sqSize);
        g.drawRect(X - sqSize / 2 + 1, Y - sqSize / 2 + 1, (sqSize << 3) + sqSize - 2, (sqSize << 3) + sqSize - 2);
    }

    /**
     * With a match active, it draws the popups, cursor and gems in board-relative coordinates,
     * then the actors, bars, turn countdown and effects in screen coordinates; otherwise it draws
     * only the actors.
     */
    public final void paintOverlay(Graphics g) {
        super.paintOverlay(g);

        if (matchActive) {
            ImageFrame gg;
            GameCanvas.resetGraphics(g);

            g.translate(X, Y);

            if (RecordCache.getItemEntry((short)876).state != -1) {
                int gx;
                Projectile ee;
                for (int k = 0; k < popups.size(); k++) {
                    ee = (Projectile) popups.elementAt(k);

                    // Popups line up 17 pixels apart below the board, from the left for the local
                    // player and from the right for the opponent; tag holds the player the tally
                    // belongs to.
                    gx = k * 17 - sqSize / 2 + 8;

                    if (ee.tag != ((Walker) GameMidlet.player).levelId) {
                        gx = (sqSize << 3) - k * 17 + sqSize / 2 - 8;
                    }

                    g.drawRegion(RecordCache.getItemEntry((short)876).image, 0, ee.frame * 16, 16, 16, 0, gx, (sqSize << 3) + sqSize, Graphics.VCENTER | Graphics.HCENTER);
                    GameCanvas.menuItemS.drawString(g, ee.amount + "", gx, (sqSize << 3) + sqSize - MenuScreen.pressCount / 2, 2);
                }
            }

            // Clips to the board plus half a cell, so gems sliding or falling outside it are
            // hidden.
            g.setClip(-sqSize / 2, -sqSize / 2, (sqSize << 3) + sqSize, (sqSize << 3) + sqSize);

            // For the local player the cursor blinks off on one tick in ten; while a cell is
            // selected, the image's second row alternates in every 3 ticks.
            if (swapindex1 >= 0 && tiles[swapindex1 / 8][swapindex1 % 8] != null && (currentPlayer != ((Walker) GameMidlet.player).levelId || GameCanvas.frameTick % 10 != 5)) {
                gg = RecordCache.getItemEntry((short)(GameCanvas.clipHeight > 250 ? 878 : 879));

                if (gg.state != -1) {
                    g.drawRegion(gg.image, 0, ((swapIndex2 != -1 && GameCanvas.frameTick % 6 < 3) ? 1 : 0) * sqSize, sqSize, sqSize, 0, tiles[swapindex1 / 8][swapindex1 % 8].width, tiles[swapindex1 / 8][swapindex1 % 8].height, 0);
                }
            }

            gg = RecordCache.getItemEntry((short)(GameCanvas.clipHeight > 250 ? 875 : 876));

            if (gg.state != -1) {
                for (int i1 = 0; i1 < 8; i1++) {
                    for (int k1 = 0; k1 < 8; k1++) {
                        // Cleared (-1) and emptied (-2) cells are not drawn.
                        if (tiles[i1][k1] == null || tiles[i1][k1].frame < 0) {
                            continue;
                        }

                        g.drawRegion(gg.image, 0, tiles[i1][k1].frame * gemWidth, gemWidth, gemWidth, 0, tiles[i1][k1].width, tiles[i1][k1].height, 0);
                    }
                }
            }

            GameCanvas.resetGraphics(g);

            if (GameCanvas.screenWidth > 160) {
                paintActors(g);
            }

            paintPlayerBars(g);

            GameCanvas.resetGraphics(g);

            String tts = "";

            // The countdown shows whole seconds left, from (now - deadline) / 1000 negated, and
            // stays empty with no deadline.
            if (deadline != 0L) {
                long l = (now - deadline) / 1000L;
                tts = tts + (-l);
            }

            GameCanvas.fireMenuItem.drawString(g, tts, X + (sqSize << 3) / 2, Y + (sqSize << 3) + GameCanvas.fireMenuItem.lineHeight() + 2, 2);
            paintEffects(g);

            return;
        }

        paintActors(g);
    }

    /**
     * Applies a move's result. aByte0 lists matched cell indices; aCell gives new gem types
     * (flags) by cell index (layer); when aByte1 is above 1, a centred message ending in its value
     * is shown; vector holds extra text lines.
     */
    public final void applyServerState(byte aByte0[], GridCell aCell[], byte aByte1, Vector vector)
    {
        for (int i = 0; i < aByte0.length; i++) {
            // Popups are tallied before the gems are cleared, because they read each cell's gem
            // type; screens up to 300 pixels high skip the popups.
            tiles[aByte0[i] / 8][aByte0[i] % 8].matched = true;

            if (GameCanvas.screenHeight > 300) {
                boolean found = false;

                for (int j = 0; j < popups.size(); j++) {
                    Projectile ee = (Projectile)popups.elementAt(j);

                    // A repeated gem type adds to the existing tally and extends its life by 20
                    // frames; a new type starts at 40 frames.
                    if (ee.frame == tiles[aByte0[i] / 8][aByte0[i] % 8].frame) {
                        ee.age += 20;
                        found = true;
                        ee.amount++;

                        break;
                    }
                }

                if (!found) {
                    Projectile ee = new Projectile();

                    ee.frame = tiles[aByte0[i] / 8][aByte0[i] % 8].frame;
                    ee.age = 40;
                    ee.amount = 1;
                    ee.tag = currentPlayer;

                    popups.addElement(ee);
                }
            }
        }

        // Each matched cell spawns its score effect at its position plus 12 before its frame
        // becomes -1 for updateBoardFinal.
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                if (tiles[i][j].matched) {
                    tiles[i][j].matched = false;
                    spawnScoreEffect(tiles[i][j].width + 12, tiles[i][j].height + 12, tiles[i][j].frame);
                    tiles[i][j].frame = -1;
                }
            }
        }

        // The collapse runs before aCell is written, so the given indices apply to the collapsed
        // board.
        updateBoardFinal();

        for (int i = 0; i < aCell.length; i++) {
            int j = aCell[i].layer;

            tiles[j / 8][j % 8].frame = aCell[i].flags;
        }

        if (aByte1 > 1) {
            int keyPart = 14 + 14;
            GameCanvas.addText(PackedResources.lastIndexOf((14 + (keyPart + (keyPart + keyPart)) + (4 + (4 + 4))) / (14 << 2), "K|sk{?2") + aByte1, GameCanvas.centerX, GameCanvas.centerY, -1, 1, 20);
        }

        if (vector.size() > 0) {
            for (int i = 0; i < vector.size(); i++) {
                GameCanvas.addText((String)vector.elementAt(i), GameCanvas.centerX, GameCanvas.centerY + 40, -1, 1, i * 30);
            }
        }

        for (int i = 0; i < 2; i++) {
            MapActor a = (MapActor)players.elementAt(i);

            a.setStance(4);

            // An opponent with pendingHits > 0 becomes the target. The current player's actor is
            // sent to it and set to actionMode -1, which starts the turn animation in update2; a
            // shielded target gets defense 20 so its shield blinks.
            if (a.levelId != currentPlayer && a.pendingHits > 0) {
                MapActor target = findActor(currentPlayer);

                if (target.actionMode != -1) {
                    target.moveTo(a.width, a.height);
                }

                target.actionMode = -1;

                if (a.shield > 0) {
                    a.defense = 20;
                }
            }
        }

        GameCanvas.closeDialog();
    }

    /**
     * Hands the turn to player i and restarts the timer. The local player gets the menu only if a
     * move exists; otherwise sendEnd goes out at once. The call is ignored while paused.
     */
    public final void switchPlayer(int i) {
        if (paused) {
            return;
        }

        swapIndex2 = -1;
        deadline = System.currentTimeMillis() + turnSeconds * 1000;

        currentPlayer = i;

        pendingdirty = false;

        if (currentPlayer == ((Walker) GameMidlet.player).levelId) {
            if (hasMatchAvailable()) {
                rightItem = actionState;

                centerItem = idleState;
            } else {
                StatsReporter.getInstance().sendEnd();
            }
        } else {
            pendingcheck = false;

            centerItem = null;
            rightItem = null;
        }
    }

    /**
     * Stops the match state before the base screen's leave handling runs.
     */
    public final void confirmLeave() {
        onEnter3();
        super.confirmLeave();
    }

    /**
     * Ends the match view: clears matchActive and the pause, shows the message list and resets
     * every actor's motion and stance.
     */
    public final void onEnter3() {
        super.onEnter3();

        matchActive = false;
        paused = false;

        MessageList.getInstance().show();

        activePlayer = -1;

        for (int i = 0; i < players.size(); i++) {
            MapActor a = (MapActor)players.elementAt(i);

            a.resetMotion();
            a.setStance(4);
        }
    }

    /**
     * Shows vector's lines in the MessageList dialog with an OK item. The dialog is sized to the
     * widest line plus 20, at least 176 wide, or 240 * scale on screens 240 or more wide, and is
     * centred above the bottom fade area. It also pauses the board, so later turn changes and
     * swaps are ignored.
     */
    public final void showMessages(Vector vector) {
        MessageList instance = MessageList.getInstance();

        instance.title = "";
        instance.selected = GameCanvas.leftMenuItem.stringWidth(instance.title) + 20 * MenuScreen.scale;

        if (instance.selected < 50 + 20 * MenuScreen.scale) {
            instance.selected = 50 + 20 * MenuScreen.scale;
        }

        instance.items = vector;

        // Height is one row per line plus fixed margins.
        instance.height = instance.items.size() * BaseScreen3.viewY + (MenuScreen.menuX << 1) + 10 + ScrollPanel.rowHeightByte;
        instance.width = 0;

        for (int i = 0; i < instance.items.size(); i++) {
            String s = (String)instance.items.elementAt(i);

            if (GameCanvas.leftMenuItem.stringWidth(s) + 20 > instance.width) {
                instance.width = GameCanvas.leftMenuItem.stringWidth(s) + 20;
            }
        }

        if (instance.width < 176) {
            instance.width = 176;
        }

        if (GameCanvas.screenWidth >= 240 && instance.width < 240 * MenuScreen.scale) {
            instance.width = 240 * MenuScreen.scale;
        }

        instance.left = (GameCanvas.screenWidth - instance.width) / 2;
        instance.topY = GameCanvas.screenHeight - GameCanvas.fadeOffset - instance.height - 10;

        MessageList.getInstance().centerItem = new MenuItem(StringTable.okLabel, 0, instance);
        centerItem = MAIN_ITEM;

        rightItem = null;
        currentPlayer = -1;

        hideAll();
        leftItem = null;

        paused = true;
        instance.show();
    }

    /**
     * Overwrites gem types in place without animation; the tiles must already exist from
     * prepareBoard.
     */
    public final void loadBoard(byte aByte0[][]) {
        for (int j = 7; j >= 0; j--) {
            for (int k = 7; k >= 0; k--) {
                tiles[j][k].frame = aByte0[j][k];
            }
        }
    }

    /**
     * Handles a swap of cells j and k reported for player i. For the local player it confirms the
     * earlier swap and checks for matches, ending the turn if there are none. For anyone else it
     * replays the swap animation; with i = -1 the swap is not checked afterwards.
     */
    public final void onSwapRequest(int i, int j, int k) {
        if (paused) {
            return;
        }

        MapActor id = findActor(i);

        // State 4, which the turn animation gives the waiting actor, is cleared once player i
        // acts.
        if (id != null && id.state == 4) {
            id.state = 0;
        }

        // pendingcheck must be set before markMatches so that a no-match result ends the turn;
        // pendingdirty is set afterwards so later landings recheck for cascades.
        if (i == ((Walker) GameMidlet.player).levelId) {
            pendingcheck = true;
            markMatches();

            pendingdirty = true;
        } else {
            centerItem = NO_ITEM;
            rightItem = null;

            swapIndex2 = j;
            swapindex1 = k;

            swapTiles();

            if (i == -1) {
                swapping = false;
                swapIndex2 = -1;
            }
        }
    }

    /**
     * Lazily creates the shared screen; the check is not synchronized.
     */
    public static GemBoard getInstance() {
        if (instance == null) {
            return instance = new GemBoard();
        } else {
            return instance;
        }
    }

    public static GemBoard instance;

}
