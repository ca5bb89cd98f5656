/*
 * Runs one player's view of a four-seat tile-matching round: a row of up to ten tiles, each a byte
 * code whose quotient and remainder by 4 decide whether three or more tiles form a run or a set.
 * update() turns key and pointer input into cursor moves and into lifting, carrying and raising
 * tiles. update2() advances the per-frame animations and the turn timer. Server callbacks such as
 * onPlacement, onTilePlaced, acceptSeats and onComboResult rewrite the row and the per-seat
 * arrays, and requests leave through StatsReporter. Group membership is each Tween's state: 0 is
 * ungrouped, 1 to 3 are groups formed by called combos, and 4 and up are groups found by
 * fillGroups.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

/**
 * Used as a single shared instance through getInstance. Seat positions, tile width, spacing and
 * the pointer image are static, so every instance sees the same values.
 */
public final class BattleScreen2 extends BaseScreen {
    /**
     * Resets round state, then builds the three menu items whose command codes 30, 31 and 32 are
     * handled in onCommand, and places the seats.
     */
    public BattleScreen2() {
        resetState();
        playItem = new MenuItem(StringTable.labelPlay, 30);
        helpItem = new MenuItem(StringTable.labelReturn, 31);
        shopItem = new MenuItem(StringTable.labelShop, 32);
        GameCanvas.layout.layoutSeats();
        placeSeats();
    }

    /**
     * Copies the three SeatLayout anchor arrays into GridCell arrays that the draw code indexes
     * through slotColumn. Both callers run GameCanvas.layout.layoutSeats() just before this.
     */
    private static void placeSeats() {
        slotPositions = toCells(SeatLayout.avatarPositions);
        columnPositions = toCells(SeatLayout.cardPositions);
        actorPositions = toCells(SeatLayout.namePositions);
    }

    /**
     * Builds one GridCell per point, in the same order and count, carrying over x, y and the
     * anchor value.
     */
    private static GridCell[] toCells(AnchorPoint[] points) {
        GridCell[] cells = new GridCell[points.length];
        for (int i = 0; i < points.length; ++i) {
            cells[i] = new GridCell(points[i].x, points[i].y, points[i].anchor);
        }
        return cells;
    }

    /**
     * Creates the screen on first call and returns that same object on every later call.
     */
    public static BattleScreen2 getInstance() {
        if (instance == null) {
            instance = new BattleScreen2();
        }
        return instance;
    }

    /**
     * Entering the screen always starts from a clean round state before the base class runs its
     * own entry logic.
     */
    public final void onEnter3() {
        this.resetState();
        super.onEnter3();
    }

    /**
     * Returns every per-round field to its start value. The row gets ten empty tiles, reserved
     * gets three empty entries, all lock flags become -1, every per-seat id array is filled with
     * -1, and all counters are zeroed. dragPoint starts at the row anchor.
     */
    private final void resetState() {
        int i;
        for (i = 0; i < 10; ++i) {
            this.tiles[i] = new Tween((byte)-1, true);
            this.lockedFlags[i] = -1;
            if (i >= 3) continue;
            this.reserved[i] = new Tween((byte)-1, true);
        }
        // Every pile entry starts as null, and firstNullIndex and the hand drawing loops rely on
        // null to mark an empty spot.
        this.handTiles = new Tween[4][4];
        super.selectedSlot = 0;
        this.pieceId = -1;
        this.dragPoint = new GridCell();
        this.dragPoint.row = this.anchor.row;
        this.dragPoint.column = this.anchor.column;
        this.pendingPlace = false;

        for (i = 0; i < 4; ++i) {
            int j;
            for (j = 0; j < 4; ++j) {
                // extraIds rows hold only three entries, so the guard skips index 3 of the shared
                // four-step loop.
                if (j < 3) {
                    this.extraIds[i][j] = -1;
                }
            }

            // tileIds rows are 12 wide and lineIds rows 11 wide, which is why the second write is
            // guarded by j < 11.
            for (j = 0; j < 12; ++j) {
                this.tileIds[i][j] = -1;
                if (j < 11) {
                    this.lineIds[i][j] = -1;
                }
            }

            this.scores[i] = -1;
            this.slotCounts[i] = 0;
            this.counts[i] = 0;
            this.sizes[i] = 0;
            this.flags[i] = 0;
            this.turns[i] = 0;
        }

        this.comboCount = 0;
        // fillGroups numbers the groups it finds from 4 upward by incrementing stage, so stage - 3
        // is the count of detected groups.
        this.stage = 3;
        this.curTurn = 0;
        this.held = new Tween((byte)-1, true);
        this.heldIndex = -1;
        // chances is the selected tile's height step: 0 means it is lifted into held, 1 is
        // resting, and 2 is raised for selection.
        this.chances = 1;
        this.inputLocked = false;
        this.activeSlot = -1;
        this.pendingFlag = false;
        this.checked = false;
        // -2 means no combo request is waiting for onComboResult.
        this.pendingAction = -2;
        this.busy = false;
        this.ownerSlot = -1;
        this.selecting = false;
        this.ghostVisible = false;
        // The floating cursor starts at screen centre and eases toward its insert slot when
        // markSelected starts an animation.
        this.cursorPos = new GridCell(GameCanvas.centerX, GameCanvas.centerY, 3);
        this.floatingTile = new Tween((byte)-1, true);
        this.ghostTile = new Tween((byte)-1, true);
    }

    /**
     * Recomputes the row anchor and seat cells after the base layout changes. During a match it
     * also re-spaces the tiles so they ease to the new positions.
     */
    public final void updateLayout() {
        super.updateLayout();
        this.initLayout();
        if (inMatch) {
            this.layoutSlots(false);
        }

        this.cursorPos = new GridCell(GameCanvas.centerX, GameCanvas.centerY, 3);
        // The pointer image is loaded only once. If loading throws, the image stays null and the
        // next call tries again.
        if (pointerImage == null) {
            try {
                // The file name comes from ImageFrame.concat and is appended to
                // StringTable.basePath().
                pointerImage = Image.createImage(new StringBuffer(String.valueOf(StringTable.basePath())).append(ImageFrame.concat(((9 << 2) + (3 + (3 + 3))) / (9 + (9 + 9)), "sh|2{g\u007f;z0$")).toString());
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * In GridCell, row holds the x coordinate and column holds the y. For example, a centerX of
     * 120 puts the row anchor at x 93, at a height of fadeOffset above the bottom edge.
     */
    private final void initLayout() {
        this.anchor = new GridCell();
        this.labelOrigin = new GridCell();
        this.anchor.row = GameCanvas.centerX - 27;
        this.anchor.column = GameCanvas.screenHeight - GameCanvas.fadeOffset;
        // Narrow screens push the row 10 pixels further down.
        if (GameCanvas.screenWidth < 200) {
            this.anchor.column += 10;
        }

        // labelOrigin sits 24 pixels left of the anchor, and half a slot plus 4 pixels above it.
        this.labelOrigin.row = this.anchor.row - 24;
        this.labelOrigin.column = this.anchor.column - slotHeight / 2 - 4;
        GameCanvas.layout.layoutSeats();
        placeSeats();
    }

    /**
     * Handles the three menu commands. Every path, including the labelled early exits, ends at
     * super.onCommand, so the base class always sees the command.
     */
    public final void onCommand(int code, int caller) {
        commandSwitch:
        switch(code) {
            // Play: tries to call a group made of the raised tiles plus the tile in pieceId.
            case 30: {
                // Any carried tile is dropped and returned to its origin first, so the lock flags
                // and the row are settled before the scan.
                this.cancelDrag();
                this.commitHeld();

                for (int i = 0; i < this.selectedIds.length; ++i) {
                    this.selectedIds[i] = -1;
                }

                int candidateCount = 0;

                // Raised tiles carry lock flag 0. A sixth raised tile aborts with selectionFull
                // before anything is sent.
                for (int cursor = 0; cursor < 10; ++cursor) {
                    if (this.lockedFlags[cursor] == 0) {
                        if (candidateCount == 5) {
                            GameCanvas.showInfo(StringTable.selectionFull);
                            break commandSwitch;
                        }

                        this.selectedIds[candidateCount] = this.tiles[cursor].code;
                        ++candidateCount;
                    }
                }

                // Fewer than two raised tiles cannot form a three-tile group even with pieceId
                // added.
                if (candidateCount < 2) {
                    GameCanvas.showInfo(StringTable.selectAtLeastTwo);
                    break;
                }

                // Index 5 holds pieceId and unused entries stay -1. After sorting, -1 sorts to the
                // end and marks where isRun and isSet stop.
                int[] seatIds = new int[6];

                for (int i = 0; i < 5; ++i) {
                    if (this.selectedIds[i] != -1) {
                        seatIds[i] = this.selectedIds[i];
                    } else {
                        seatIds[i] = -1;
                    }
                }

                seatIds[5] = this.pieceId;
                int groupType = -1;
                // Both tests sort seatIds in place. isSet runs second, so it wins when both pass.
                // Example: codes 4, 8, 12 have quotients 1, 2, 3 and remainder 0, giving type 1;
                // codes 8, 9, 11 share quotient 2, giving type 0.
                if (this.isRun(seatIds)) {
                    groupType = 1;
                }

                if (this.isSet(seatIds)) {
                    groupType = 0;
                }

                if (groupType == -1) {
                    GameCanvas.showInfo(StringTable.invalidPlacement);
                    break;
                }

                // Every id found in the row must be removable from its current group according to
                // canPlaceAt. That call can reset group states as a side effect even when a later
                // tile then fails.
                for (int cursor = 0; cursor < seatIds.length; ++cursor) {
                    if (seatIds[cursor] != -1) {
                        for (int slot = 0; slot < 10; ++slot) {
                            if (seatIds[cursor] == this.tiles[slot].code) {
                                if (!this.canPlaceAt(slot)) {
                                    GameCanvas.showInfo(StringTable.invalidPlacement);
                                    break commandSwitch;
                                }

                                break;
                            }
                        }
                    }
                }

                // The menu is cleared and the match closed before the team request goes out.
                this.clearMenu();
                closeMatch();
                StatsReporter.getInstance().sendTeam(this.selectedIds, (byte)groupType);
                break;
            }
            // Return: leaves the round through returnToMenu, which sends a quit.
            case 31:
                this.returnToMenu();
                break;
            // Only the active player may use this item. A carried tile is first returned to its
            // origin, and then the whole row is sent.
            case 32: {
                this.cancelDrag();
                if (GameMidlet.player.levelId != super.activeId) {
                    GameCanvas.showInfo(StringTable.notYourTurn);
                    break;
                }

                this.commitHeld();
                int[] chosenIds = new int[12];
                byte selectedKind = -1;

                for (int slotIndex = 0; slotIndex < 10; ++slotIndex) {
                    if (this.tiles[slotIndex].state != 0 && (selectedKind == -1 || selectedKind == this.tiles[slotIndex].state)) {
                        selectedKind = this.tiles[slotIndex].state;
                        chosenIds[slotIndex] = this.tiles[slotIndex].code;
                    } else {
                        chosenIds[slotIndex] = -1;
                    }
                }

                this.clearMenu();
                closeMatch();
                StatsReporter.getInstance().sendTiles(this.tiles);
                break;
            }
            default:
                break;
        }

        super.onCommand(code, caller);
    }

    /**
     * Start menu: the screen's own play item (30) centred and the return item (31) on the right.
     */
    private final void showStartMenu() {
        super.centerItem = this.playItem;
        super.rightItem = this.helpItem;
    }

    /**
     * Default menu: the base class play item alone.
     */
    private final void showDefaultMenu() {
        super.centerItem = BaseScreen.playItem;
        super.rightItem = null;
    }

    private final void clearMenu() {
        super.centerItem = null;
        super.rightItem = null;
    }

    /**
     * Offered when called combos plus detected groups reach three, as in fillGroups and
     * onTilePlaced.
     */
    private final void showShopMenu() {
        super.centerItem = this.shopItem;
        super.rightItem = null;
    }

    /**
     * Shows the base waiting item while input is locked for a turn change or round result.
     */
    private final void showCommandMenu() {
        super.centerItem = menuWait;
        super.rightItem = null;
    }

    /**
     * Clears the input lock and resets the round before the base class handles the leave.
     */
    public final void confirmLeave() {
        this.inputLocked = false;
        this.onEnter3();
        super.confirmLeave();
    }

    /**
     * Returns a carried tile to the slot it was lifted from. While carrying, the empty gap sits at
     * selectedSlot. Closing it with shiftLeftFrom and reopening one at heldIndex restores the
     * order. Example: X lifted from 1 and carried to 3 gives [A,B,C,_,D]; the left shift gives
     * [A,B,C,D,_], the right shift at 1 gives [A,_,B,C,D], and writing X gives [A,X,B,C,D].
     */
    private final void commitHeld() {
        if (this.heldIndex != -1 && this.held.code != -1) {
            if (GameCanvas.hasPointer) {
                this.shiftLeftFrom(super.selectedSlot);
                this.shiftRightFrom(this.heldIndex);
                this.tiles[this.heldIndex] = this.held;
                this.held = new Tween((byte)-1, true);
            } else {
                this.shiftLeftFrom(super.selectedSlot);
                this.shiftRightFrom(this.heldIndex);
                this.tiles[this.heldIndex] = this.held;
                this.held = new Tween((byte)-1, true);
            }
        }

    }

    /**
     * Puts a new empty Tween in the slot rather than changing the old one. Callers often keep the
     * old object in held, and it must stay intact.
     */
    private final void clearSlot(int index) {
        this.tiles[index] = new Tween((byte)-1, true);
    }

    /**
     * Ends a horizontal carry (dragState 2) by dropping the carried tile at the cursor through
     * placeHeld. It also clears that slot's raise flag and the pointer-down state.
     */
    private final void cancelDrag() {
        if (this.dragging && this.dragState == 2) {
            this.dragState = 0;
            this.dragging = false;
            if (this.held.code != -1) {
                this.placeHeld();
            }

            this.lockedFlags[super.selectedSlot] = -1;
            GameCanvas.pointerDown = false;
        }

    }

    /**
     * One step up for the selected tile: a lifted tile is put down and a resting tile becomes
     * raised at chances 2. Tiles that are a reserved group's called piece are never moved.
     */
    private final void tryReserve() {
        int i;
        for(i = 0; i < 3; ++i) {
            if (this.reserved[i].code == this.tiles[super.selectedSlot].code && this.reserved[i].code != -1) {
                return;
            }
        }

        if (this.chances < 2) {
            ++this.chances;
        }

        if (this.chances > 0 && this.held.code != -1) {
            this.placeHeld();
        }

        if (this.chances == 2) {
            this.lockedFlags[super.selectedSlot] = 0;
        }
    }

    /**
     * Per-frame input for the row. It is skipped while a combo request is pending, during restore,
     * outside a match, with no menu, or while a placement animation runs.
     */
    public final void update() {
        super.update();
        if (!this.busy && !restoring && (inMatch && super.centerItem != menuNone) && !this.pendingPlace) {
            int slotCount;
            // Free tiles are packed from slot 0, so the first empty slot equals the tile count; -1
            // means all ten are filled.
            if ((slotCount = this.findEmptySlot()) == -1) {
                slotCount = 10;
            }

            // A press while a tile is carried switches to drag handling instead of picking a slot.
            if (GameCanvas.pointerHeld && this.held.code != -1) {
                GameCanvas.pointerHeld = false;
                this.dragging = true;
            }

            // Hit box of the row: its left edge is half a slot before boardX and its width is one
            // tileWidth per tile.
            if (GameCanvas.pointerHeld && GameCanvas.isPointerInRegion(this.boardX - slotWidth / 2, this.anchor.column - slotHeight / 2 - 20, slotCount * tileWidth, slotHeight)) {
                GameCanvas.pointerHeld = false;
                if (this.held.code != -1) {
                    this.tryReserve();
                    this.dragging = false;
                    return;
                }

                // lastSlot is the index of the last occupied slot, or 9 when the row is full.
                int lastSlot;
                if ((lastSlot = this.findEmptySlot()) == -1) {
                    lastSlot = 9;
                } else {
                    --lastSlot;
                }

                // Column under the pointer. Example: boardX 40 and slotWidth 24 put the left edge
                // at 28; with tileWidth 20, pointerX 75 gives 47 / 20 = 2.
                int touched = (GameCanvas.pointerX - (this.boardX - slotWidth / 2)) / tileWidth;
                this.dragging = true;
                if (touched <= lastSlot) {
                    super.selectedSlot = touched;
                }
            }

            if (this.dragging) {
                int dragX = GameCanvas.pointerDeltaX();
                int dragY = GameCanvas.pointerDeltaY();
                if (GameCanvas.pointerDown) {
                    int touched = (GameCanvas.pointerX - (this.boardX - slotWidth / 2)) / tileWidth;
                    // Vertical moves over 10 pixels act like the up or down keys. dragState 1
                    // records a vertical drag on a raised tile, so that the reverse move can end
                    // it.
                    if (this.dragState != 2 && dragY > 10) {
                        GameCanvas.keyHeld[2] = true;
                        if (this.lockedFlags[super.selectedSlot] != -1) {
                            this.dragState = 1;
                        }
                    } else if (this.dragState != 2 && dragY < -10) {
                        if (this.dragState == 1) {
                            this.dragging = false;
                            this.dragState = 0;
                            GameCanvas.keyHeld[8] = true;
                        }
                    } else if (GameUtils.abs(dragX) > 10) {
                        // A horizontal move over 10 pixels lifts the selected tile, once, and then
                        // carries it.
                        if (this.dragState != 2) {
                            // reserved tiles cannot be picked up
                            for (int i = 0; i < 3; ++i) {
                                if (this.reserved[i].code == this.tiles[super.selectedSlot].code) {
                                    return;
                                }
                            }

                            // The tile moves into held and its slot is emptied, leaving the gap
                            // that follows the cursor.
                            this.held = this.tiles[super.selectedSlot];
                            this.clearSlot(super.selectedSlot);
                            this.heldIndex = super.selectedSlot;
                        }

                        this.dragState = 2;
                        // Moving left: the tile under the pointer jumps into the gap and the gap
                        // moves to the pointer's column. Moving right is bounded by the last
                        // occupied slot.
                        if (super.selectedSlot - touched > 0) {
                            if (this.held.code != -1 && touched >= 0) {
                                this.tiles[super.selectedSlot] = this.tiles[touched];
                                this.clearSlot(touched);
                                super.selectedSlot = touched;
                            }
                        } else {
                            int lastSlot;
                            if ((lastSlot = this.findEmptySlot()) == -1) {
                                lastSlot = 9;
                            } else {
                                --lastSlot;
                            }

                            if (this.held.code != -1 && touched <= lastSlot) {
                                this.tiles[super.selectedSlot] = this.tiles[touched];
                                this.clearSlot(touched);
                                super.selectedSlot = touched;
                            }
                        }
                    }

                    // Snaps tiles straight to their targets so the row tracks the pointer without
                    // easing.
                    this.layoutSlots(true);
                }

                // On release a carried tile is dropped. A tap that moves at most 10 pixels each
                // way switches chances between 1 and 2 and sets the slot's lock flag to -1 or 0.
                if (GameCanvas.pointerUp) {
                    if (this.held.code != -1) {
                        this.cancelDrag();
                    } else if (GameUtils.abs(dragX) <= 10 && GameUtils.abs(dragY) <= 10) {
                        if (this.chances == 1) {
                            this.chances = 2;
                            this.lockedFlags[super.selectedSlot] = -1;
                        } else if (this.chances == 2) {
                            this.chances = 1;
                            this.lockedFlags[super.selectedSlot] = 0;
                        }
                    }

                    this.layoutSlots(false);
                }
            }

            // Up: the same step as tryReserve.
            if (GameCanvas.consumeKey(2)) {
                this.tryReserve();
            } else if (GameCanvas.consumeKey(8)) {
                if (this.chances > 0) {
                    --this.chances;
                }

                if (this.chances < 2) {
                    this.lockedFlags[super.selectedSlot] = -1;
                }

                if (this.chances == 0 && this.held.code == -1) {
                    for (int i = 0; i < 3; ++i) {
                        if (this.reserved[i].code == this.tiles[super.selectedSlot].code) {
                            return;
                        }
                    }

                    this.held = this.tiles[super.selectedSlot];
                    this.clearSlot(super.selectedSlot);
                    this.heldIndex = super.selectedSlot;
                }
            } else if (GameCanvas.consumeKey(4)) {
                int lastSlot;
                if ((lastSlot = this.findEmptySlot()) == -1) {
                    lastSlot = 9;
                } else {
                    --lastSlot;
                }

                if (this.held.code != -1) {
                    if (super.selectedSlot > 0) {
                        this.tiles[super.selectedSlot] = this.tiles[super.selectedSlot - 1];
                        this.clearSlot(super.selectedSlot - 1);
                    } else {
                        this.shiftLeftFrom(0);
                    }
                }

                if (super.selectedSlot > 0) {
                    --super.selectedSlot;
                } else {
                    super.selectedSlot = lastSlot;
                }
            } else if (GameCanvas.consumeKey(6)) {
                int lastSlot;
                if ((lastSlot = this.findEmptySlot()) == -1) {
                    lastSlot = 9;
                } else {
                    --lastSlot;
                }

                if (this.held.code != -1) {
                    if (super.selectedSlot < lastSlot) {
                        this.tiles[super.selectedSlot] = this.tiles[super.selectedSlot + 1];
                        this.clearSlot(super.selectedSlot + 1);
                    } else {
                        this.shiftRightFrom(0);
                    }
                }

                if (super.selectedSlot < lastSlot) {
                    ++super.selectedSlot;
                } else {
                    super.selectedSlot = 0;
                }
            } else {
                return;
            }

            this.layoutSlots(false);
        }
    }

    /**
     * Per-frame animation and timer work. It runs only in a match or during restore; otherwise it
     * falls through to updateWaiting.
     */
    public final void update2() {
        super.update2();
        if (inMatch || restoring) {
            // Advances every row tile. When step() returns -1, flagB is cleared, after which
            // drawTiles shows the tile itself instead of an empty placeholder.
            if (inMatch && inMatch && this.tiles != null) {
                for (int i = this.tiles.length - 1; i >= 0; --i) {
                    int result = this.tiles[i].step();
                    if (result == -1) {
                        this.tiles[i].flagB = false;
                    }
                }
            }

            int slotIndex;
            // Placement animation: dragPoint moves half the remaining distance each frame.
            // Example: 40 pixels away takes 20, 10, 5, 3, 2 and then 1, where it stops and the
            // piece lands in the target seat's pile at its turns index.
            if (this.pendingPlace && (slotIndex = indexOfActor(this.targetSlot)) != -1) {
                int rule = slotColumn[slotIndex];
                int posRow = columnPositions[rule].row;
                int posCol = columnPositions[rule].column;
                this.dragPoint.row += (posRow - this.dragPoint.row) / 2;
                this.dragPoint.column += (posCol - this.dragPoint.column) / 2;
                if (Math.abs(posRow - this.dragPoint.row) <= 1 && Math.abs(posCol - this.dragPoint.column) <= 1) {
                    int targetSeat = indexOfActor(this.targetSlot);
                    this.handTiles[targetSeat][this.turns[targetSeat]] = new Tween((byte)this.pieceId, true);
                    // When the local player is the target, the placed code leaves the row, and the
                    // cursor moves back if its slot became empty.
                    if (this.targetSlot == GameMidlet.player.levelId) {
                        for (int i = 0; i < 10; ++i) {
                            if (this.tiles[i].code == this.pieceId) {
                                this.shiftLeftFrom(i);
                                break;
                            }
                        }

                        if (this.tiles[super.selectedSlot].code == -1) {
                            super.selectedSlot = this.findEmptySlot() - 1;
                        }
                    }

                    // The animation ends, and every raise flag is cleared.
                    this.pendingPlace = false;
                    this.resetLocks();
                }

                this.layoutSlots(false);
            }

            // Moves the floating tile toward its insert slot. Halving before the test stops it
            // once it is within about 3 pixels.
            if (this.selecting) {
                int targetX = this.anchor.row + this.insertIndex * tileWidth;
                int targetY = this.anchor.column;
                this.cursorPos.row += (targetX - this.cursorPos.row) / 2;
                this.cursorPos.column += (targetY - this.cursorPos.column) / 2;
                if (Math.abs((targetX - this.cursorPos.row) / 2) <= 1 && Math.abs((targetY - this.cursorPos.column) / 2) <= 1) {
                    this.tiles[this.insertIndex] = this.floatingTile;
                    // A full local pile (first null at index 3) offers the shop item to the active
                    // player; otherwise the default menu is shown.
                    if (firstNullIndex(this.handTiles[localSlot]) == 3) {
                        if (GameMidlet.player.levelId == super.activeId) {
                            this.showShopMenu();
                        }
                    } else if (GameMidlet.player.levelId == super.activeId) {
                        this.showDefaultMenu();
                    }

                    // After the local player has laid groups (checked), the new tile is tried
                    // against each laid group. The first group it extends becomes a play request.
                    if (this.checked) {
                        byte selectedCode = this.tiles[this.insertIndex].code;
                        int[] candidate = new int[6];

                        for (int idx = 0; idx < 5; ++idx) {
                            candidate[idx] = -1;
                        }

                        int pos = 0;

                        // Laid groups in tileIds are separated by -1. Ids are gathered until a
                        // separator, then tested together with the new code held in index 5.
                        for (int idx = 0; idx < 12; ++idx) {
                            if (this.tileIds[localSlot][idx] == -1) {
                                pos = 0;
                                candidate[5] = selectedCode;
                                sortIds(candidate);
                                if (this.isRun(candidate) || this.isSet(candidate)) {
                                    this.cancelDrag();
                                    StatsReporter.getInstance().sendPlay(candidate);
                                    break;
                                }

                                for (int i = 0; i < 6; ++i) {
                                    candidate[i] = -1;
                                }
                            } else {
                                candidate[pos] = this.tileIds[localSlot][idx];
                                ++pos;
                            }
                        }
                    } else {
                        // Before laying down, the row is simply regrouped to include the new tile.
                        this.clearGroups();
                        this.fillGroups();
                    }

                    this.insertIndex = 0;
                    this.selecting = false;
                    this.cursorPos = new GridCell(GameCanvas.centerX, GameCanvas.centerY, 3);
                    this.layoutSlots(false);
                }
            }

            // Moves the ghost tile from the target seat toward the active seat's anchor and hides
            // it once a step is at most 1 pixel.
            if (this.ghostVisible) {
                int seat = indexOfActor(super.activeId);
                int stepX = (anchors[slotColumn[seat]].row - this.ghostTile.curX) / 2;
                int stepY = (anchors[slotColumn[seat]].column - this.ghostTile.curY) / 2;
                this.ghostTile.curX += stepX;
                this.ghostTile.curY += stepY;
                if (Math.abs(stepX) <= 1 && Math.abs(stepY) <= 1) {
                    this.ghostVisible = false;
                }
            }

            // Timer: when the time left drops below zero, the action depends on which menu is
            // showing.
            elapsed = (int)(GameCanvas.nowSeconds() - startTime);
            if (timeLimit - elapsed < 0L) {
                // With the start menu up, time out quits the round.
                if (super.centerItem == this.playItem && super.rightItem == this.helpItem) {
                    this.returnToMenu();
                    this.clearMenu();
                    return;
                }

                // With the default menu up, it places the highest-code tile among slots 1 to 9
                // that is ungrouped. The search starts from slot 0 whatever that tile's group.
                if (super.centerItem == BaseScreen.playItem) {
                    int bestIndex = 0;

                    for (int i = 1; i < 10; ++i) {
                        if (this.tiles[i].state == 0 && this.tiles[i].code > this.tiles[bestIndex].code) {
                            bestIndex = i;
                        }
                    }

                    this.commitHeld();
                    StatsReporter.getInstance().sendPlace(this.tiles[bestIndex].code);
                    return;
                }

                // With the shop item up, time out triggers that item as if it were chosen.
                if (super.centerItem == this.shopItem) {
                    this.commitHeld();
                    this.shopItem.activate();
                }
            }

            return;
        }

        updateWaiting();
    }

    /**
     * Recomputes where each row slot sits. The instant flag snaps tiles there and skips the width
     * recalculation, so spacing stays fixed during a drag.
     */
    private final void layoutSlots(boolean instant) {
        if (!instant) {
            int activeCount = this.findEmptySlot();
            if (activeCount == -1) {
                activeCount = 10;
            }

            // On pointer devices the tiles share the screen width, capped at (slotWidth / 3) * 2.
            // Example: width 240, slotWidth 30, 10 tiles gives (240 - 15) / 10 = 22, capped to 20.
            if (GameCanvas.hasPointer && inMatch && activeCount != 0) {
                tileWidth = (GameCanvas.screenWidth - slotWidth / 2) / activeCount;
                if (tileWidth > slotWidth / 3 << 1) {
                    tileWidth = slotWidth / 3 << 1;
                }
            }

            // maxTileSpacing is tileWidth limited to a quarter slot, or fixed at 10 below 160
            // pixels wide. The seat drawing code uses it.
            maxTileSpacing = tileWidth;
            if (maxTileSpacing > slotWidth / 4) {
                maxTileSpacing = slotWidth / 4;
            }

            if (GameCanvas.screenWidth < 160) {
                maxTileSpacing = 10;
            }

            // boardX is the centre x of slot 0, with the row centred. Example: 240 - (20 * 10 + 30
            // - 20) = 30, halved to 15, plus 15 gives 30. It is never less than half a slot.
            this.boardX = (GameCanvas.screenWidth - (tileWidth * activeCount + (slotWidth - tileWidth)) >> 1) + slotWidth / 2;
            if (this.boardX < slotWidth / 2) {
                this.boardX = slotWidth / 2;
            }
        }

        // Raised tiles (lock 0) sit 10 pixels higher, or 20 when screenMode is 1.
        for (int i = 0; i < 10; ++i) {
            int raise = 0;
            if (this.lockedFlags[i] == 0) {
                raise = 10 * (GameCanvas.screenMode + 1);
            }

            this.tiles[i].targetX = this.boardX + i * tileWidth;
            this.tiles[i].targetY = this.anchor.column - raise;
            if (instant) {
                this.tiles[i].curX = this.tiles[i].targetX;
                this.tiles[i].curY = this.tiles[i].targetY;
            }
        }
    }

    /**
     * Drops the carried tile at selectedSlot. It either joins a reserved group through a server
     * request, joins a neighbouring group, settles as a free tile, or goes back to its origin when
     * the drop is not allowed.
     */
    private final void placeHeld() {
        byte matchedType = -1;

        // matchedType becomes the called piece of the last reserved group whose state equals the
        // carried tile's state.
        for(int i = 0; i < 3; ++i) {
            if (this.held.state == this.reserved[i].state) {
                matchedType = this.reserved[i].code;
            }
        }

        // The tile is put in place only to test with canPlaceAt, and the slot is cleared again if
        // the test passes.
        this.tiles[super.selectedSlot] = this.held;
        if (matchedType != -1) {
            if (!this.canPlaceAt(super.selectedSlot)) {
                this.held = this.tiles[super.selectedSlot];
                this.clearSlot(super.selectedSlot);
                this.commitHeld();
                return;
            }

            this.clearSlot(super.selectedSlot);
        }

        // A grouped tile dropped next to a member of its own group simply stays there.
        if (this.held.state != 0 && (super.selectedSlot > 0 && this.tiles[super.selectedSlot - 1].state == this.held.state || super.selectedSlot < 9 && this.tiles[super.selectedSlot + 1].state == this.held.state)) {
            this.tiles[super.selectedSlot] = this.held;
            this.held = new Tween((byte)-1, true);
            return;
        }

        // A tile of a reserved group moved elsewhere is checked by the server through submitTiles.
        // pendingAction -1 tells onComboResult how to finish, and held is kept until then.
        if (matchedType != -1 && this.held.state != 0) {
            if (matchedType != -1) {
                this.pendingAction = -1;
                if (this.heldIndex != super.selectedSlot) {
                    this.submitTiles(this.held, matchedType);
                }
            }

            return;
        }

        // Dropping just left of a reserved group's tile tries to extend that group. The carried
        // code fills the first non-member entry and the result must still be a run or set.
        if (super.selectedSlot < 9) {
            for (int nextIndex = 0; nextIndex < 3; ++nextIndex) {
                if (this.reserved[nextIndex].state != 0 && this.tiles[super.selectedSlot + 1].state == this.reserved[nextIndex].state) {
                    int[] groupIds = new int[10];
                    int placed = 0;

                    for (int i = 0; i < 10; ++i) {
                        if (this.tiles[i].state == this.reserved[nextIndex].state) {
                            groupIds[i] = this.tiles[i].code;
                        } else {
                            groupIds[i] = -1;
                            if (placed == 0) {
                                placed = 1;
                                groupIds[i] = this.held.code;
                            }
                        }
                    }

                    int[] sorted = sortIds(groupIds);
                    if (!this.isSet(sorted) && !this.isRun(sorted)) {
                        this.commitHeld();
                        return;
                    }

                    // The old state is kept in pendingAction so that onComboResult can restore it
                    // if the server refuses.
                    this.pendingAction = this.held.state;
                    this.held.state = this.reserved[nextIndex].state;
                    this.tiles[super.selectedSlot] = this.held;
                    if (this.heldIndex != super.selectedSlot) {
                        this.submitTiles(this.reserved[nextIndex], this.reserved[nextIndex].code);
                    }

                    return;
                }
            }
        }

        // firstFree is the first empty slot or the first tile of a reserved group, whichever comes
        // first.
        int firstFree = -1;

        for (int i = 0; i < 10; ++i) {
            if (this.tiles[i].code == -1) {
                firstFree = i;
                break;
            }

            if (this.isReservedType(this.tiles[i].state)) {
                firstFree = i;
                break;
            }
        }

        // A free tile may not land at or past that point, so it goes back to its origin.
        if (super.selectedSlot >= firstFree && firstFree != -1) {
            this.commitHeld();
            return;
        }

        // Settles as a free tile. If it actually moved, its group is dropped and the whole row is
        // regrouped.
        this.tiles[super.selectedSlot] = this.held;
        this.held = new Tween((byte)-1, true);
        if (this.heldIndex != super.selectedSlot) {
            this.tiles[super.selectedSlot].state = 0;
            this.clearGroups();
            this.fillGroups();
        }
    }

    /**
     * Sends a reserved group, with id as its called piece, to the server and sets busy until
     * onComboResult. A six-tile group is split in two: the half holding id is sent and moved to
     * the tail, and the other half becomes free.
     */
    private final void submitTiles(Tween tile, int id) {
        this.cancelDrag();
        this.busy = true;
        int[] seatIds = new int[5];

        for (int idx = 0; idx < 5; ++idx) {
            seatIds[idx] = -1;
        }

        int[] candidate = new int[6];

        for (int idx = 0; idx < 6; ++idx) {
            candidate[idx] = -1;
        }

        int selected = 0;

        // Collects, in row order, the codes of every tile sharing the given tile's state.
        for (int slot = 0; slot < 10; ++slot) {
            if (this.tiles[slot].state == tile.state) {
                candidate[selected] = this.tiles[slot].code;
                ++selected;
            }
        }

        if (candidate[5] != -1) {
            sortIds(candidate);
            int idPos = 0;

            for (int idx = 0; idx < candidate.length; ++idx) {
                if (candidate[idx] == id) {
                    idPos = idx;
                }
            }

            int out = 0;
            // After sorting, if id is among the first three codes, those three are sent and moved
            // to the row's end, and the last three lose their group. Otherwise the roles are
            // swapped.
            if (idPos < 3) {
                for (int idx = 0; idx < candidate.length; ++idx) {
                    if (idx > 2) {
                        for (int i = 0; i < 10; ++i) {
                            if (candidate[idx] == this.tiles[i].code) {
                                this.tiles[i].state = 0;
                            }
                        }
                    } else {
                        seatIds[out] = candidate[idx];
                        ++out;

                        for (int i = 0; i < 10; ++i) {
                            if (candidate[idx] == this.tiles[i].code) {
                                Tween moved = this.tiles[i];
                                this.shiftLeftFrom(i);
                                // shiftLeftFrom removes the tile, and it is rewritten at the first
                                // empty slot, which is the end of the packed row.
                                this.tiles[this.findEmptySlot()] = moved;
                            }
                        }
                    }
                }
            } else {
                for (int idx = 0; idx < candidate.length; ++idx) {
                    if (idx < 3) {
                        for (int i = 0; i < 10; ++i) {
                            if (candidate[idx] == this.tiles[i].code) {
                                this.tiles[i].state = 0;
                            }
                        }
                    } else {
                        seatIds[out] = candidate[idx];
                        ++out;

                        for (int i = 0; i < 10; ++i) {
                            if (candidate[idx] == this.tiles[i].code) {
                                Tween moved = this.tiles[i];
                                this.shiftLeftFrom(i);
                                this.tiles[this.findEmptySlot()] = moved;
                            }
                        }
                    }
                }
            }
        } else {
            // Groups of five or fewer are sent whole.
            int out = 0;

            for (int i = 0; i < 10; ++i) {
                if (this.tiles[i].state == tile.state) {
                    seatIds[out] = this.tiles[i].code;
                    ++out;
                }
            }
        }

        sortIds(seatIds);
        StatsReporter.getInstance().sendCombo(seatIds, id);
    }

    /**
     * Finishes a request from submitTiles. On result 0 the carried tile settles in the cursor
     * slot. On any other result it returns to its origin, and a tile that had taken a neighbour's
     * group gets its old state back. busy and pendingAction are always reset.
     */
    public final void onComboResult(byte result) {
        this.cancelDrag();
        this.busy = false;
        if (result == 0) {
            if (this.pendingAction == -1) {
                this.tiles[super.selectedSlot] = this.held;
                this.tiles[super.selectedSlot].state = 0;
                this.held = new Tween((byte)-1, true);
                if (this.heldIndex != super.selectedSlot) {
                    this.clearGroups();
                    this.fillGroups();
                }

                this.heldIndex = -1;
            } else if (this.pendingAction >= 0) {
                this.held = new Tween((byte)-1, true);
                if (this.heldIndex != super.selectedSlot) {
                    this.tiles[super.selectedSlot].state = 0;
                    this.clearGroups();
                    this.fillGroups();
                }
            }
        } else if (this.pendingAction == -1) {
            this.clearSlot(super.selectedSlot);
            this.commitHeld();
        } else if (this.pendingAction >= 0) {
            this.clearSlot(super.selectedSlot);
            this.commitHeld();
            this.tiles[this.heldIndex].state = (byte)this.pendingAction;
        }

        this.pendingAction = -2;
        this.layoutSlots(false);
    }

    /**
     * Moves slots index to 8 one place right and empties slot index, so the old slot 9 is
     * overwritten. Example: at index 2, [A,B,C,D,...] becomes [A,B,_,C,D,...].
     */
    private final void shiftRightFrom(int index) {
        int i = 9;

        while(true) {
            if (i <= index) {
                this.clearSlot(index);
                return;
            }

            this.tiles[i] = this.tiles[i - 1];
            --i;
        }
    }

    /**
     * Moves slots index + 1 to 9 one place left, dropping the tile at index and emptying slot 9.
     * Only the lock flag at index is reset; the other flags are not moved with their tiles.
     */
    private final void shiftLeftFrom(int index) {
        for(int i = index; i < 9; ++i) {
            this.tiles[i] = this.tiles[i + 1];
        }

        this.clearSlot(9);
        this.lockedFlags[index] = -1;
    }

    /**
     * The screen content is drawn first, and the base class draws its own layer over it.
     */
    public final void paint(Graphics graphics) {
        this.drawScreen(graphics);
        super.paint(graphics);
    }

    /**
     * Draws every seated actor at scale 1 during a match or restore. The local player's body is
     * left out during a match, but every hand and marker is drawn.
     */
    public final void drawActors(Graphics graphics) {
        int scale = MenuScreen.scale;
        if (inMatch || restoring) {
            scale = 1;
        }

        for (int i = 0; i < slotCount; ++i) {
            MapActor actor = (MapActor)actors.elementAt(i);
            if (actor.levelId != -1) {
                if (actor.levelId != GameMidlet.player.levelId || !inMatch) {
                    actor.drawBody(graphics, actor.width * scale, actor.height * scale, false);
                }

                actor.drawHand(graphics, actor.width * scale, actor.height * scale);
                paintMarker(graphics, actor.width * scale, (actor.height - 50) * scale - 10 * (scale - 1), 3, actor);
            }
        }
    }

    public final void drawScreen(Graphics graphics) {
        super.paintOverlay(graphics);
        this.drawActors(graphics);
        long remaining;
        // The countdown is shown only in a match outside battle mode, while time is left and the
        // seat cells exist.
        if (inMatch && !battleMode && ((remaining = timeLimit - elapsed) > 0L && slotPositions != null && slotPositions[0] != null)) {
            GameCanvas.fireMenuItem.drawString(graphics, new StringBuffer(String.valueOf(remaining)).toString(), GameCanvas.centerX, slotPositions[0].column + MenuScreen.lineHeight + 10, 2);
        }

        if (inMatch) {
            this.drawScores(graphics);
            this.drawTiles(graphics);
            if (this.selecting) {
                this.floatingTile.curX = this.cursorPos.row;
                this.floatingTile.curY = this.cursorPos.column;
                if (GameCanvas.screenWidth > 176) {
                    this.floatingTile.draw(graphics);
                } else {
                    this.floatingTile.drawSmall(graphics, false);
                }
            }

            if (this.ghostVisible) {
                if (GameCanvas.screenWidth > 176) {
                    this.ghostTile.draw(graphics);
                } else {
                    this.ghostTile.drawSmall(graphics, false);
                }
            }

            if (this.pendingPlace) {
                Tween moving = new Tween((byte)this.pieceId, true);
                moving.curX = this.dragPoint.row;
                moving.curY = this.dragPoint.column;
                if (GameCanvas.screenWidth > 176) {
                    moving.draw(graphics);
                } else {
                    moving.drawSmall(graphics, false);
                }
            }

            // In screenMode 0, the selection cursor frame is drawn over the selected slot unless
            // input is locked or a restore is running.
            if (GameCanvas.screenMode == 0) {
                if (super.selectedSlot != -1 && !restoring && !this.inputLocked) {
                    // the cursor bobs up and down every few frames
                    if (this.shakeFrames == 4) {
                        this.labelOrigin.column += 2;
                    }

                    if (this.shakeFrames == 8) {
                        this.labelOrigin.column -= 2;
                        this.shakeFrames = 0;
                    }

                    // shakeFrames counts 1 to 8: labelOrigin moves 2 pixels down at 4 and back up
                    // at 8, so it returns to its start each cycle.
                    ++this.shakeFrames;
                    int raise = 0;
                    if (this.lockedFlags[super.selectedSlot] == 0) {
                        raise = 10 * (GameCanvas.screenMode + 1);
                    }

                    // The cursor follows a raised tile up, and sits 10 pixels lower while a tile
                    // is carried.
                    if (this.held.code != -1) {
                        raise = -10;
                    }

                    if (this.tiles[super.selectedSlot] != null) {
                        MapScreen2.getInstance().background.drawFrame(0, this.boardX - slotWidth / 2 + super.selectedSlot * tileWidth + MapScreen2.getInstance().background.frameWidth / 2, this.anchor.column - slotHeight / 2 - 4 - raise, 0, 33, graphics);
                    }
                }
            }

            // The pointer image marks the seat held in ownerSlot.
            if (!this.inputLocked) {
                int seat = indexOfActor(this.ownerSlot);
                graphics.drawImage(pointerImage, slotPositions[slotColumn[seat]].row, slotPositions[slotColumn[seat]].column - 8, 3);
            }
        }

        GameCanvas.layout.drawStatusIcons(graphics);
    }

    /**
     * Draws each seated actor's points at its seat. Below 160 pixels wide only the active player's
     * score appears.
     */
    private final void drawScores(Graphics graphics) {
        for (int i = 0; i < 4; ++i) {
            MapActor actor = (MapActor)actors.elementAt(i);
            if (actor.levelId != -1 && (GameCanvas.screenWidth >= 160 || actor.levelId == super.activeId)) {
                int activeIndex = indexOfActor(super.activeId);
                // the active player's score blinks
                if (i != activeIndex || GameCanvas.frameTick % 20 > 5 && i == activeIndex || this.inputLocked) {
                    // The active player's score shows on 14 of every 20 frames (frameTick % 20
                    // from 6 to 19), and stays shown while input is locked.
                    GameCanvas.leftMenuItem.drawString(graphics, new StringBuffer(String.valueOf(actor.points)).append(" ").append(StringTable.pointsSuffix()).toString(), slotPositions[slotColumn[i]].row, slotPositions[slotColumn[i]].column, slotPositions[slotColumn[i]].layer);
                }
            }
        }
    }

    /**
     * Draws every seat's piles, laid groups and called groups, then the local row and carried
     * tile. Seats in columns 1 and 3 are laid out vertically and those in 0 and 2 horizontally.
     */
    private final void drawTiles(Graphics graphics) {
        this.previewTile = new Tween((byte)-1, true);
        int spacing;
        // When spacing would be 12 or less on screens wider than 200, 20 is used instead.
        if ((spacing = maxTileSpacing) <= 12 && GameCanvas.screenWidth > 200) {
            spacing = 20;
        }

        // Vertical laid groups double their spacing except in screenMode 0 on wide screens.
        int factor = 2;
        if (GameCanvas.screenMode == 0 && GameCanvas.screenWidth > 200) {
            factor = 1;
        }

        int handSpacing;
        if ((handSpacing = maxTileSpacing) <= 12 && GameCanvas.screenWidth > 200) {
            handSpacing = 20;
        }

        if (!this.inputLocked) {
            handLoop:
            for (int seat = 0; seat < 4; ++seat) {
                MapActor actor;
                if ((actor = (MapActor)actors.elementAt(seat)) != null && actor.levelId != -1) {
                    // handCount is the index of the first null in the pile, or 3 when the pile is
                    // missing or has no null.
                    int handCount = 3;
                    if (this.handTiles[seat] != null) {
                        for (int k = 0; k < 4; ++k) {
                            if (this.handTiles[seat][k] == null) {
                                handCount = k;
                                break;
                            }
                        }
                    }

                    // Vertical piles step 2 * handSpacing apart, less handCount * handSpacing.
                    // Example: spacing 12 and three tiles give offsets -36, -12 and 12.
                    if (slotColumn[seat] != 0 && slotColumn[seat] != 2) {
                        for (int k = 0; k < 4 && this.handTiles[seat][k] != null; ++k) {
                            this.handTiles[seat][k].curX = columnPositions[slotColumn[seat]].row;
                            this.handTiles[seat][k].curY = columnPositions[slotColumn[seat]].column + (k * handSpacing << 1) - (handCount * handSpacing << 1) / 2;
                            if (GameCanvas.screenWidth > 176) {
                                this.handTiles[seat][k].draw(graphics);
                            } else {
                                this.handTiles[seat][k].drawSmall(graphics, true);
                            }
                        }

                        continue handLoop;
                    }

                    // Horizontal piles step maxTileSpacing apart around the column position.
                    // Column 0 on wide screens runs right to left, using slotCounts to centre.
                    for (int k = 0; k < 4 && (this.handTiles[seat] != null && this.handTiles[seat][k] != null); ++k) {
                        this.handTiles[seat][k].curX = columnPositions[slotColumn[seat]].row + k * maxTileSpacing - (handCount * maxTileSpacing + (slotWidth - maxTileSpacing)) / 2 + slotWidth / 2;
                        this.handTiles[seat][k].curY = columnPositions[slotColumn[seat]].column;
                        if (slotColumn[seat] == 2) {
                            if (GameCanvas.screenWidth > 176) {
                                if (k < 3 && this.handTiles[seat][k + 1] != null) {
                                    if (tileWidth > 13) {
                                        this.handTiles[seat][k].draw(graphics);
                                    } else {
                                        this.handTiles[seat][k].draw(graphics);
                                    }
                                } else {
                                    this.handTiles[seat][k].draw(graphics);
                                }
                            } else {
                                this.handTiles[seat][k].drawSmall(graphics, false);
                            }
                        } else if (GameCanvas.screenWidth > 176) {
                            this.handTiles[seat][k].curX = columnPositions[slotColumn[seat]].row - k * maxTileSpacing + (this.slotCounts[seat] * maxTileSpacing + (slotWidth - maxTileSpacing)) / 2 - slotWidth / 2;
                            this.handTiles[seat][k].draw(graphics);
                        } else {
                            this.handTiles[seat][k].drawSmall(graphics, false);
                        }
                    }
                }
            }
        }

        // lineIds previews per seat; flags holds their counts as set by startRound and is used for
        // centring.
        for (int seat = 0; seat < 4; ++seat) {
            MapActor actor;
            if ((actor = (MapActor)actors.elementAt(seat)) != null && actor.levelId != -1) {
                if (slotColumn[seat] == 1 || slotColumn[seat] == 3) {
                    for (int k = 0; k < 11 && this.lineIds[seat][k] != -1; ++k) {
                        this.previewTile = new Tween((byte)this.lineIds[seat][k], true);
                        this.previewTile.curX = columnPositions[slotColumn[seat]].row;
                        this.previewTile.curY = columnPositions[slotColumn[seat]].column + k * (spacing << 1) - this.flags[seat] * (spacing << 1) / 2;
                        if (GameCanvas.screenWidth > 176) {
                            this.previewTile.draw(graphics);
                        } else {
                            this.previewTile.drawSmall(graphics, true);
                        }
                    }
                }

                if (slotColumn[seat] == 0) {
                    for (int k = 0; k < 11 && this.lineIds[seat][k] != -1; ++k) {
                        this.previewTile = new Tween((byte)this.lineIds[seat][k], true);
                        this.previewTile.curX = columnPositions[slotColumn[seat]].row - k * maxTileSpacing + (this.flags[seat] * maxTileSpacing + (slotWidth - maxTileSpacing)) / 2 - slotWidth / 2;
                        this.previewTile.curY = columnPositions[slotColumn[seat]].column;
                        if (GameCanvas.screenWidth > 176) {
                            this.previewTile.draw(graphics);
                        } else {
                            this.previewTile.curX = columnPositions[slotColumn[seat]].row + k * maxTileSpacing - (this.flags[seat] * maxTileSpacing + (slotWidth - maxTileSpacing)) / 2 + slotWidth / 2;
                            this.previewTile.drawSmall(graphics, false);
                        }
                    }
                }
            }
        }

        // Called groups in extraIds are drawn with group 1's colour mark, with counts used for
        // centring.
        for (int seat = 0; seat < 4; ++seat) {
            MapActor actor;
            if ((actor = (MapActor)actors.elementAt(seat)) != null && actor.levelId != -1) {
                if (slotColumn[seat] == 1) {
                    for (int k = 0; k < 3 && this.extraIds[seat][k] != -1; ++k) {
                        Tween meld = new Tween((byte)this.extraIds[seat][k], true);
                        meld.curX = actorPositions[slotColumn[seat]].row;
                        meld.curY = actorPositions[slotColumn[seat]].column + k * (spacing << 1) - this.counts[seat] * (spacing << 1) / 2;
                        meld.state = 1;
                        if (GameCanvas.screenWidth > 176) {
                            meld.draw(graphics);
                        } else {
                            meld.drawSmall(graphics, true);
                        }

                        this.drawGroupMark(1, meld.curX, meld.curY, graphics);
                    }
                }

                if (slotColumn[seat] == 0) {
                    for (int k = 0; k < 3 && this.extraIds[seat][k] != -1; ++k) {
                        Tween meld = new Tween((byte)this.extraIds[seat][k], true);
                        meld.curY = actorPositions[slotColumn[seat]].column;
                        meld.curX = actorPositions[slotColumn[seat]].row + k * maxTileSpacing - (this.counts[seat] * maxTileSpacing + (slotWidth - maxTileSpacing)) / 2 + slotWidth / 2;
                        meld.state = 1;
                        if (GameCanvas.screenWidth > 176) {
                            meld.draw(graphics);
                        } else {
                            meld.drawSmall(graphics, false);
                        }

                        this.drawGroupMark(1, meld.curX, meld.curY, graphics);
                    }
                }
            }
        }

        // Each seat's laid groups in tileIds, centred with sizes from acceptSeats. Separators (-1)
        // take a position but are not drawn.
        for (int seat = 0; seat < 4; ++seat) {
            if (slotColumn[seat] == 1) {
                for (int k = 0; k < 12 && this.tileIds[seat][0] != -1; ++k) {
                    if (this.tileIds[seat][k] != -1) {
                        this.previewTile = new Tween((byte)this.tileIds[seat][k], true);
                        this.previewTile.curX = actorPositions[slotColumn[seat]].row;
                        if (GameCanvas.screenWidth > 176) {
                            this.previewTile.curY = actorPositions[slotColumn[seat]].column + k * (spacing * factor) - this.sizes[seat] * (spacing * factor) / 2;
                            this.previewTile.draw(graphics);
                        } else {
                            this.previewTile.curY = actorPositions[slotColumn[seat]].column + k * spacing - this.sizes[seat] * spacing / 2;
                            this.previewTile.drawSmall(graphics, true);
                        }
                    }
                }
            } else if (slotColumn[seat] == 0) {
                if (this.tileIds[seat][0] == -1) {
                    continue;
                }

                for (int k = 0; k < 12; ++k) {
                    if (this.tileIds[seat][k] != -1) {
                        this.previewTile = new Tween((byte)this.tileIds[seat][k], true);
                        this.previewTile.curX = actorPositions[slotColumn[seat]].row - k * maxTileSpacing + (this.sizes[seat] * maxTileSpacing + (slotWidth - maxTileSpacing)) / 2 - slotWidth / 2;
                        this.previewTile.curY = actorPositions[slotColumn[seat]].column;
                        if (GameCanvas.screenWidth > 176) {
                            this.previewTile.draw(graphics);
                        }
                    }
                }
            }
        }

        for (int seat = 0; seat < 4; ++seat) {
            MapActor actor;
            if ((actor = (MapActor)actors.elementAt(seat)) != null && actor.levelId != -1 && slotColumn[seat] == 3) {
                for (int k = 0; k < 3 && this.extraIds[seat][k] != -1; ++k) {
                    Tween meld = new Tween((byte)this.extraIds[seat][k], true);
                    meld.state = 1;
                    meld.curX = actorPositions[slotColumn[seat]].row;
                    meld.curY = actorPositions[slotColumn[seat]].column + k * (spacing << 1) - this.counts[seat] * (spacing << 1) / 2;
                    if (GameCanvas.screenWidth > 176) {
                        meld.draw(graphics);
                    } else {
                        meld.drawSmall(graphics, true);
                    }

                    this.drawGroupMark(1, meld.curX, meld.curY, graphics);
                }
            }
        }

        for (int seat = 0; seat < 4; ++seat) {
            MapActor actor;
            if ((actor = (MapActor)actors.elementAt(seat)) != null && actor.levelId != -1 && slotColumn[seat] == 3) {
                for (int k = 0; k < 12 && this.tileIds[seat][0] != -1; ++k) {
                    if (this.tileIds[seat][k] != -1) {
                        this.previewTile = new Tween((byte)this.tileIds[seat][k], true);
                        this.previewTile.curX = actorPositions[slotColumn[seat]].row;
                        if (GameCanvas.screenWidth > 176) {
                            this.previewTile.curY = actorPositions[slotColumn[seat]].column + k * (spacing * factor) - this.sizes[seat] * (spacing * factor) / 2;
                            this.previewTile.draw(graphics);
                        } else {
                            this.previewTile.curY = actorPositions[slotColumn[seat]].column + k * spacing - this.sizes[seat] * spacing / 2;
                            this.previewTile.drawSmall(graphics, true);
                        }
                    }
                }
            }
        }

        for (int seat = 0; seat < 4; ++seat) {
            if (slotColumn[seat] == 2) {
                for (int k = 0; k < 12 && this.tileIds[seat][0] != -1; ++k) {
                    if (this.tileIds[seat][k] != -1) {
                        this.previewTile = new Tween((byte)this.tileIds[seat][k], true);
                        this.previewTile.curX = actorPositions[slotColumn[seat]].row + k * maxTileSpacing - (this.sizes[seat] * maxTileSpacing + (slotWidth - maxTileSpacing)) / 2 + slotWidth / 2;
                        this.previewTile.curY = actorPositions[slotColumn[seat]].column;
                        if (GameCanvas.screenWidth > 176) {
                            if (k < 11 && this.tileIds[seat][k + 1] != -1) {
                                if (tileWidth > 13) {
                                    this.previewTile.draw(graphics);
                                } else {
                                    this.previewTile.draw(graphics);
                                }
                            } else {
                                this.previewTile.draw(graphics);
                            }
                        } else {
                            this.previewTile.drawSmall(graphics, false);
                        }
                    }
                }
            }
        }

        // The local row. A tile still animating in (flagB set) is drawn as an empty tile at its
        // position.
        for (int slot = 0; slot < 10; ++slot) {
            int raise = 0;
            if (this.tiles[slot] != null && this.tiles[slot].code != -1) {
                if (this.lockedFlags[slot] == 0) {
                    raise = 5;
                }

                this.hoverTile = new Tween((byte)-1, true);
                this.hoverTile.curX = this.tiles[slot].curX;
                this.hoverTile.curY = this.tiles[slot].curY;
                if (!this.tiles[slot].flagB) {
                    this.hoverTile = this.tiles[slot];
                }

                if (GameCanvas.screenWidth > 176) {
                    // A resting tile with an occupied right neighbour is drawn overlapped. It is
                    // stacked when tiles are 14 pixels or narrower and the neighbour has reached
                    // its target, and half-drawn otherwise.
                    if (raise == 0 && (slot < 9 && (this.tiles[slot + 1].code != -1 && slot != super.selectedSlot))) {
                        if (tileWidth <= 14 && this.tiles[slot + 1].curX == this.tiles[slot + 1].targetX) {
                            this.hoverTile.drawStacked(graphics);
                        } else {
                            this.hoverTile.drawHalf(graphics);
                        }

                        if (this.tiles[slot].state != 0) {
                            this.drawGroupMark(this.tiles[slot].state, this.tiles[slot].curX, this.tiles[slot].curY, graphics);
                        }
                    } else {
                        this.hoverTile.draw(graphics);
                        if (this.tiles[slot].state != 0) {
                            this.drawGroupMark(this.tiles[slot].state, this.tiles[slot].curX, this.tiles[slot].curY, graphics);
                        }
                    }
                } else {
                    this.hoverTile.drawSmall(graphics, false);
                    if (this.tiles[slot].state != 0) {
                        this.drawGroupMark(this.tiles[slot].state, this.tiles[slot].curX, this.tiles[slot].curY, graphics);
                    }
                }
            }

            // The carried tile is drawn under the cursor slot, 5 pixels up while dragging and 10
            // down otherwise.
            if (slot == super.selectedSlot) {
                if (this.held.code != -1) {
                    this.held.curX = this.boardX + super.selectedSlot * tileWidth;
                    this.held.curY = this.anchor.column + (this.dragging ? -5 : 10);
                    if (GameCanvas.screenWidth > 176) {
                        if (super.selectedSlot < 9) {
                            if (this.tiles[super.selectedSlot + 1].code != -1 && !GameCanvas.hasPointer) {
                                this.held.drawStacked(graphics);
                            } else {
                                this.held.draw(graphics);
                            }
                        } else {
                            this.held.draw(graphics);
                        }
                    } else {
                        this.held.drawSmall(graphics, false);
                    }

                    // Direction arrows blink on 3 of every 10 frames, and only at scale 1 in
                    // screenMode 0.
                    if (GameCanvas.frameTick % 10 > 6 && MenuScreen.scale == 1 && GameCanvas.screenMode == 0) {
                        Sprites.arrow.drawRow(0, this.held.curX - 40, this.held.curY - 30, 0, graphics);
                        Sprites.arrow.drawRow(0, this.held.curX - 10, this.held.curY - 30, 3, graphics);
                    }
                }
            }
        }
    }

    /**
     * Draws a 7 by 2 colour bar under a tile to show its group. States n and n + 3 share a colour,
     * so called group 1 and detected group 4 match; other states draw in colour 0.
     */
    private final void drawGroupMark(int group, int x, int y, Graphics graphics) {
        int color = 0;
        switch (group) {
            case 1:
            case 4:
                color = this.colorOne;
                break;
            case 2:
            case 5:
                color = this.colorTwo;
                break;
            case 3:
            case 6:
                color = this.colorThree;
                break;
            default:
                break;
        }

        graphics.setColor(color);
        graphics.fillRect(x - slotWidth / 2 + 2, y - slotHeight / 2 + 22, 7, 2);
    }

    /**
     * Rebuilds automatic groups in two passes. The first marks windows of three adjacent free
     * tiles that form a run or set. The second attaches each leftover free tile to an adjacent
     * group it would still fit. The row must already be cleared by clearGroups.
     */
    private final void fillGroups() {
        this.stage = 3;
        int i = 0;

        // The scan stops at slot 8, at the first reserved-group tile, or at the first
        // already-grouped tile inside a window.
        scan:
        while (i < 8 && !this.isReservedType(this.tiles[i].state)) {
            int[] code = new int[6];

            for (int temp = 0; temp < 6; ++temp) {
                code[temp] = -1;
            }

            for (int temp = 0; temp < 3; ++temp) {
                // an already grouped tile ends the scan
                if (this.tiles[i + temp].state != 0) {
                    break scan;
                }

                code[temp] = this.tiles[i + temp].code;
            }

            if (this.isRun(code) || this.isSet(code)) {
                ++this.stage;

                for (int temp = 0; temp < 3; ++temp) {
                    this.tiles[i + temp].state = (byte)this.stage;
                }

                // Together with the ++i below, this skips the three tiles just grouped.
                i += 2;
            }

            ++i;
        }

        // Each still-free tile is valued against its left and right neighbour groups.
        for (i = 0; i < 10; ++i) {
            if (!this.isReservedType(this.tiles[i].state) && (this.tiles[i].state == 0 && this.tiles[i].code != -1)) {
                if (this.tiles[i].state == 0 && this.tiles[i].code != -1) {
                    int leftValue = 0;
                    int rightValue = 0;
                    if (i > 0 && this.tiles[i - 1].state != 0 && this.tiles[i - 1].code != -1) {
                        int[] gtile = new int[10];

                        for (int k = 0; k < 10; ++k) {
                            if (this.tiles[k].state == this.tiles[i - 1].state) {
                                gtile[k] = this.tiles[k].code;
                                // A side's value is the sum of code / 4 + 1 over that group.
                                // Example: codes 4, 8 and 12 give 2 + 3 + 4 = 9. It drops to 0 if
                                // the group plus this tile is no longer a run or set.
                                leftValue += gtile[k] / 4 + 1;
                            } else {
                                gtile[k] = -1;
                            }
                        }

                        int[] sorted = sortIds(gtile);
                        // The group excludes this free tile, so it has at most nine members and
                        // sorted[9] is -1 after sorting, leaving room for the candidate.
                        sorted[9] = this.tiles[i].code;
                        int[] resorted = sortIds(sorted);
                        if (!this.isRun(resorted) && !this.isSet(resorted)) {
                            leftValue = 0;
                        }
                    }

                    // The right side is valued only when its group differs from the left group, so
                    // one group is not counted twice.
                    if (i < 9 && (i == 0 || i != 0 && this.tiles[i + 1].state != this.tiles[i - 1].state) && (this.tiles[i + 1].state != 0 && this.tiles[i + 1].code != -1)) {
                        int[] gtile = new int[10];

                        for (int k = 0; k < 10; ++k) {
                            if (this.tiles[k].state == this.tiles[i + 1].state) {
                                gtile[k] = this.tiles[k].code;
                                rightValue += gtile[k] / 4 + 1;
                            } else {
                                gtile[k] = -1;
                            }
                        }

                        int[] sorted = sortIds(gtile);
                        sorted[9] = this.tiles[i].code;
                        int[] resorted = sortIds(sorted);
                        if (!this.isRun(resorted) && !this.isSet(resorted)) {
                            rightValue = 0;
                        }
                    }

                    // The tile joins the higher-valued side; on a tie it joins the left when the
                    // left value is above 0.
                    if (leftValue < rightValue) {
                        this.tiles[i].state = this.tiles[i + 1].state;
                    } else if (leftValue > 0) {
                        this.tiles[i].state = this.tiles[i - 1].state;
                    }
                }
            }
        }

        // When called combos plus detected groups total three, the shop item is offered.
        if (this.comboCount + (this.stage - 3) == 3) {
            super.centerItem = this.shopItem;
        }

    }

    /**
     * Sets every tile's state to 0 up to the first reserved-group tile, so called groups at the
     * tail keep theirs. stage drops once for each run of a new nonzero state.
     */
    private final void clearGroups() {
        byte prevState = 0;

        for(int i = 0; i < 10; ++i) {
            if (this.isReservedType(this.tiles[i].state)) {
                return;
            }

            if (this.tiles[i].state != 0 && prevState != this.tiles[i].state) {
                prevState = this.tiles[i].state;
                --this.stage;
            }

            this.tiles[i].state = 0;
        }

    }

    /**
     * Tells whether a state belongs to a called group. It stops at the first empty reserved entry,
     * which relies on onTilePlaced filling them front to back; a value of 0 never returns true.
     */
    private final boolean isReservedType(int value) {
        for(int i = 0; i < 3; ++i) {
            if (this.reserved[i].state == 0) {
                return false;
            }

            if (this.reserved[i].state == value) {
                return true;
            }
        }

        return false;
    }

    /**
     * Starts a round from the dealt hand (at most ten tiles). The tiles fly in from screen centre,
     * are sorted by code and grouped, and the menu is cleared unless the local player moves first.
     */
    public final void startGame(byte limit, Vector hand, int playerId, int owner) {
        hideAll();
        this.initLayout();
        this.resetState();
        startTime = GameCanvas.nowSeconds();
        super.activeId = playerId;
        this.targetSlot = super.activeId;
        timeLimit = limit;
        this.ownerSlot = owner;
        inMatch = true;
        int size = hand.size();

        for(int i = 0; i < size; ++i) {
            Tween t = (Tween)hand.elementAt(i);
            this.tiles[i] = new Tween(t.code, true);
            this.tiles[i].curX = GameCanvas.centerX;
            this.tiles[i].curY = GameCanvas.centerY;
            this.tiles[i].flagB = true;
        }

        sortTiles(this.tiles);
        this.fillGroups();
        if (super.activeId != GameMidlet.player.levelId) {
            this.clearMenu();
        }

        this.refreshView();
        this.layoutSlots(false);
    }

    /**
     * Places the single raised tile. Zero or several raised tiles only show a message. A grouped
     * tile must pass canPlaceAt first, which may break its group.
     */
    public final void commitSelection() {
        this.cancelDrag();
        super.commitSelection();
        this.commitHeld();
        int selectedCount = 0;
        int selectedIndex = -1;

        for(int chosen = 0; chosen < 10; ++chosen) {
            if (this.lockedFlags[chosen] == 0) {
                ++selectedCount;
                selectedIndex = chosen;
            }
        }

        if (selectedCount > 1) {
            GameCanvas.showInfo(StringTable.tooManySelected);
        } else if (selectedIndex == -1) {
            GameCanvas.showInfo(StringTable.noneSelected);
        } else {
            int legal;
            if (this.tiles[selectedIndex].state != 0 && !this.canPlaceAt(selectedIndex)) {
                GameCanvas.showInfo(StringTable.cannotPlace);
                legal = 0;
            } else {
                legal = 1;
            }

            if (legal != 0) {
                this.clearMenu();
                closeMatch();
                StatsReporter.getInstance().sendPlace(this.tiles[selectedIndex].code);
            }

        }
    }

    /**
     * A player put tileCode on targetId's pile. It starts the flying animation from the target
     * seat's anchor, or from the cursor slot when the target is local; update2 finishes it.
     * tileCode -1 means nothing was placed.
     */
    public final void onPlacement(int playerId, int targetId, int tileCode, byte turnIndex) {
        if (tileCode == -1) {
            this.showDefaultMenu();
            GameCanvas.showInfo(StringTable.noPlacement);
        } else {
            if (playerId == GameMidlet.player.levelId) {
                this.cancelDrag();
            }

            this.clearMenu();
            startTime = GameCanvas.nowSeconds();
            int seat = indexOfActor(targetId);
            if (seat != -1) {
                this.dragPoint.row = anchors[slotColumn[seat]].row;
                if (targetId == GameMidlet.player.levelId) {
                    this.dragPoint.row = this.anchor.row + super.selectedSlot * tileWidth;
                }

                if (playerId == GameMidlet.player.levelId) {
                    // For the local player's own placement, the start menu is offered only while
                    // the local pile still has a free spot; firstNullIndex returns -1 when it is
                    // full.
                    if (firstNullIndex(this.handTiles[localSlot]) != -1 && firstNullIndex(this.handTiles[localSlot]) <= 3) {
                        this.showStartMenu();
                    }

                    this.clearGroups();
                    this.fillGroups();
                }

                this.dragPoint.column = anchors[slotColumn[seat]].column;
                this.pieceId = tileCode;
                super.activeId = playerId;
                this.targetSlot = targetId;
                this.turns[seat] = turnIndex;
                this.pendingPlace = true;
                this.slotCounts[seat]++;
            }
        }

    }

    /**
     * Turn passes to playerId. The local player gets the start menu only when the turn newly
     * arrives at them.
     */
    public final void onSelectSlot(int playerId, int owner) {
        int seat = indexOfActor(playerId);
        if (seat != -1) {
            this.ownerSlot = owner;
            if (playerId == GameMidlet.player.levelId && super.activeId != playerId) {
                this.showStartMenu();
                this.layoutSlots(false);
            }

            super.activeId = playerId;
            startTime = GameCanvas.nowSeconds();
        }
    }

    /**
     * Lowers every tile by marking all ten slots unraised.
     */
    private final void resetLocks() {
        for(int i = 0; i < this.lockedFlags.length; ++i) {
            this.lockedFlags[i] = -1;
        }

    }

    /**
     * Records a group laid by playerId and, for the local player, removes those tiles from the
     * row.
     */
    public final void acceptSeats(boolean accepted, int[] ids, boolean flag, int playerId) {
        int seat = indexOfActor(playerId);
        if (!accepted) {
            GameCanvas.showInfo(StringTable.seatsRejected);
            return;
        }

        if (playerId == GameMidlet.player.levelId) {
            this.cancelDrag();
        }

        this.resetLocks();
        this.pendingFlag = flag;
        // 1 while the previous entry was empty, 0 otherwise; becomes the start index once found
        int start = 1;

        for (int k = 0; k < this.tileIds[seat].length; ++k) {
            if (this.tileIds[seat][k] == -1) {
                if (start == 1) {
                    start = k;
                    break;
                }

                start = 1;
            } else {
                start = 0;
            }
        }

        // Copies ids[k - start] into position k for k from start up to ids.length - 1, skipping -1
        // entries.
        for (int k = start; k < ids.length; ++k) {
            if (ids[k - start] != -1) {
                this.tileIds[seat][k] = ids[k - start];
            }
        }

        // checked switches update2 to trying new tiles against laid groups.
        if (GameMidlet.player.levelId == playerId) {
            this.checked = true;

            for (int i = 0; i < 10; ++i) {
                for (int j = 0; j < ids.length; ++j) {
                    if (this.tiles[i].code == ids[j]) {
                        this.clearSlot(i);
                        break;
                    }
                }
            }

            this.showDefaultMenu();
            this.tiles = sortTiles(this.tiles);
            if (this.tiles[super.selectedSlot].code == -1) {
                super.selectedSlot = this.findEmptySlot() - 1;
            }

            this.layoutSlots(false);
        }

        if (this.pendingFlag) {
            this.inputLocked = true;
            this.showCommandMenu();
        }

        // sizes counts every non-separator entry, which drawTiles uses to centre the laid groups.
        this.sizes[seat] = 0;

        for (int k = 0; k < this.tileIds[seat].length; ++k) {
            if (this.tileIds[seat][k] != -1) {
                this.sizes[seat]++;
            }
        }
    }

    /**
     * Ends a round with the results. The lowest nonnegative result picks activeSlot; -1 entries
     * are skipped and -2 shows the missing notice. Input is locked until the next round.
     */
    public final void startRound(int[] results, int[][] lines) {
        this.cancelDrag();
        int best = 1000;

        int i;
        for(i = 0; i < 4; ++i) {
            if (results[i] >= 0 && results[i] < best) {
                best = results[i];
                this.activeSlot = i;
            }

            this.scores[i] = results[i];
        }

        // lineIds now refers to the caller's array, and flags holds, for each seat, the index of
        // its first -1 (or -1 when full).
        this.lineIds = lines;

        for(i = 0; i < 4; ++i) {
            this.flags[i] = (byte)firstMinusOne(lines[i]);
        }

        this.inputLocked = true;
        this.showCommandMenu();

        for(i = 0; i < 4; ++i) {
            MapActor actor = (MapActor)actors.elementAt(i);
            if (actor != null && actor.levelId != -1 && this.scores[i] != -1) {
                if (this.scores[i] == -2) {
                    showNotice(actor.levelId, StringTable.noteMissing);
                } else if (i == this.activeSlot) {
                    showNotice(actor.levelId, StringTable.noteActive);
                } else {
                    showNotice(actor.levelId, StringTable.noteWaiting);
                }

                actor.visible2 = false;
            }
        }

        GameMidlet.player.visible2 = false;
        this.layoutSlots(false);
    }

    /**
     * Locks input and, unless restoring, shows the active notice for the local seat.
     */
    public final void onRoundEnd() {
        this.inputLocked = true;
        this.showCommandMenu();
        if (!restoring) {
            this.activeSlot = localSlot;
            showNotice(((MapActor)actors.elementAt(this.activeSlot)).levelId, StringTable.noteActive);
        }

        inMatch = true;
    }

    /**
     * Locks input for a skipped turn, with notices for the skipping slot and for targetSlot.
     */
    public final void onSkipTurn(int slot) {
        this.inputLocked = true;
        this.showCommandMenu();
        this.activeSlot = slot;
        this.pendingFlag = true;
        showNotice(this.activeSlot, StringTable.noteSkip);
        showNotice(this.targetSlot, StringTable.noteTurnEnd);
    }

    /**
     * Decides whether the tile in slot may leave its group, and adjusts group states so the rest
     * stays valid. Free tiles and detected groups always pass, but a detected group that no longer
     * forms a run or set is dissolved. Called groups may refuse.
     */
    private final boolean canPlaceAt(int slot) {
        int reservedIndex = -1;

        for (int i = 0; i < 3; ++i) {
            if (this.reserved[i].state != 0 && this.reserved[i].state == this.tiles[slot].state) {
                reservedIndex = i;
                break;
            }
        }

        if (reservedIndex == -1) {
            if (this.tiles[slot].state != 0) {
                int[] groupIds = new int[10];

                for (int k = 0; k < 10; ++k) {
                    // Raised tiles and the slot itself are left out of the remaining group.
                    if (this.tiles[k].state == this.tiles[slot].state && (this.lockedFlags[k] == -1 && k != slot)) {
                        groupIds[k] = this.tiles[k].code;
                    } else {
                        groupIds[k] = -1;
                    }
                }

                int[] sorted = sortIds(groupIds);
                if (!this.isRun(sorted) && !this.isSet(sorted)) {
                    for (int k = 0; k < 10; ++k) {
                        if (k != slot && this.tiles[k].state == this.tiles[slot].state) {
                            this.tiles[k].state = 0;
                        }
                    }

                    this.tiles[slot].state = 0;
                    return true;
                }

                return true;
            }

            return true;
        }

        int[] groupIds = new int[10];

        for (int k = 0; k < 10; ++k) {
            if (this.tiles[k].state == this.reserved[reservedIndex].state && (this.lockedFlags[k] == -1 && k != slot)) {
                groupIds[k] = this.tiles[k].code;
            } else {
                groupIds[k] = -1;
            }
        }

        int[] sorted = sortIds(groupIds);
        int reservedPos = -1;
        int runEnd = 0;

        for (int k = 0; k < 10; ++k) {
            if (sorted[k] == this.reserved[reservedIndex].code) {
                reservedPos = k;
            }
        }

        // runEnd is the last index of the leading stretch where each next code has the same
        // quotient, or the next quotient with the same remainder. Example: 4, 8, 12, 20 gives
        // runEnd 2.
        for (int k = 0; k < 9 && sorted[k + 1] != -1 && (sorted[k + 1] / 4 == sorted[k] / 4 || sorted[k + 1] / 4 - sorted[k] / 4 == 1 && sorted[k] % 4 == sorted[k + 1] % 4); ++k) {
            runEnd = k + 1;
        }

        // When that stretch has three or more tiles and the called piece lies beyond it, the
        // called piece would be cut off, so removal is refused.
        if (reservedPos > runEnd && runEnd > 1) {
            return false;
        }

        // Otherwise the tiles after the stretch lose their group, and the stretch stays as the
        // called group.
        if (runEnd > 1) {
            for (int k = runEnd + 1; k < 10; ++k) {
                for (int j = 0; j < 10; ++j) {
                    if (sorted[k] == this.tiles[j].code) {
                        this.tiles[j].state = 0;
                    }
                }
            }

            return true;
        }

        // With a stretch of at most two, those tiles are split off and the remainder must still
        // form a run or set on its own.
        int[] head = new int[3];

        for (int k = 0; k < 3; ++k) {
            head[k] = -1;
        }

        for (int k = 0; k <= runEnd; ++k) {
            head[k] = sorted[k];
            sorted[k] = -1;
        }

        int[] rest = sortIds(sorted);
        if (!this.isRun(rest) && !this.isSet(rest)) {
            return false;
        }

        for (int k = 0; k < 3; ++k) {
            for (int j = 0; j < 10; ++j) {
                if (head[k] == this.tiles[j].code) {
                    this.tiles[j].state = 0;
                }
            }
        }

        return true;
    }

    /**
     * Result of a call (command 30). If accepted, the piece moves from the owner's pile to the
     * target's, animates as a ghost, and joins the caller's called groups. For the local caller,
     * the selected tiles and the piece move to the row's tail under a new group number.
     */
    public final void onTilePlaced(boolean accepted, int count, int newOwner, byte turn) {
        int seat = indexOfActor(super.activeId);
        if (seat == -1) {
            return;
        }

        if (super.activeId == GameMidlet.player.levelId) {
            this.cancelDrag();
        }

        if (accepted) {
            this.ghostVisible = true;
            this.ghostTile = new Tween((byte)this.pieceId, true);
            int fromSeat = indexOfActor(this.targetSlot);
            this.ghostTile.curX = anchors[slotColumn[fromSeat]].row;
            this.ghostTile.curY = anchors[slotColumn[fromSeat]].column;
            int targetSeat;
            if ((targetSeat = indexOfActor(this.targetSlot)) != -1) {
                int ownerSeat = indexOfActor(this.ownerSlot);
                if (targetSeat != ownerSeat) {
                    // The top of the owner's pile, at turns[ownerSeat], moves to the target seat's
                    // pile, and then the owner's spot is emptied.
                    this.handTiles[targetSeat][this.turns[targetSeat]] = this.handTiles[ownerSeat][this.turns[ownerSeat]];
                }

                this.handTiles[ownerSeat][this.turns[ownerSeat]] = null;
                this.ownerSlot = newOwner;
                this.turns[ownerSeat] = turn;
                this.slotCounts[seat] = this.turns[seat];
                this.slotCounts[ownerSeat] = this.turns[ownerSeat];
            }

            this.counts[seat]++;
            if (super.activeId == GameMidlet.player.levelId) {
                ++this.comboCount;
                if (firstNullIndex(this.handTiles[localSlot]) == 3) {
                    this.showShopMenu();
                } else {
                    this.showDefaultMenu();
                }

                // Goes from the last selected id to the first. Each match is written to the first
                // empty slot and removed from its old place with shiftLeftFrom.
                for (int k = count - 1; k >= 0; --k) {
                    for (int i = 0; i < 10; ++i) {
                        if (this.tiles[i].code == this.selectedIds[k]) {
                            this.tiles[i].state = (byte)this.comboCount;
                            this.tiles[this.findEmptySlot()] = this.tiles[i];
                            this.shiftLeftFrom(i);
                        }
                    }
                }

                // The called piece is added after the group and shares its state.
                int emptySlot = this.findEmptySlot();
                this.tiles[emptySlot] = new Tween((byte)this.pieceId, true);
                this.tiles[emptySlot].state = (byte)this.comboCount;

                // The piece becomes the next free reserved entry, which makes this group number
                // reserved.
                for (int i = 0; i < 3; ++i) {
                    if (this.reserved[i].code == -1) {
                        this.reserved[i] = this.tiles[emptySlot];
                        break;
                    }
                }

                this.clearGroups();
                this.fillGroups();
            }

            // The piece is also listed among the seat's called pieces at the first free index.
            this.extraIds[seat][firstMinusOne(this.extraIds[seat])] = this.pieceId;
            this.resetLocks();
        } else if (super.activeId == GameMidlet.player.levelId) {
            GameCanvas.showInfo(StringTable.invalidPlacement);
            this.showStartMenu();
        }

        if (GameMidlet.player.levelId == super.activeId || GameMidlet.player.levelId == this.targetSlot) {
            this.layoutSlots(false);
        }
    }

    /**
     * Returns any carried tile, clears the menu, closes the match and sends a quit.
     */
    private final void returnToMenu() {
        this.cancelDrag();
        this.commitHeld();
        this.clearMenu();
        closeMatch();
        StatsReporter.getInstance().sendQuit();
    }

    /**
     * Starts bringing tileCode into the row. The insert slot is the first empty slot, or the first
     * called-group tile, in which case the tail shifts right to make room. update2 finishes the
     * move.
     */
    public final void markSelected(int tileCode) {
        this.cancelDrag();
        int index = -1;

        for (int i = 0; i < 10; ++i) {
            if (this.tiles[i].code == -1) {
                index = i;
                break;
            }

            if (this.isReservedType(this.tiles[i].state)) {
                for (int j = 9; j > i; --j) {
                    this.tiles[j] = this.tiles[j - 1];
                }

                index = i;
                break;
            }
        }

        this.insertIndex = index;
        this.selecting = true;
        this.floatingTile = new Tween((byte)tileCode, true);
    }

    /**
     * A remote play of code was accepted: the active local player loses that tile, and the code is
     * added to the first of the seat's laid groups it extends.
     */
    public final void applyRemote(boolean accepted, byte code) {
        int seat = indexOfActor(super.activeId);
        if (seat == -1) {
            return;
        }

        if (super.activeId == GameMidlet.player.levelId) {
            this.cancelDrag();
        }

        if (accepted) {
            if (GameMidlet.player.levelId == super.activeId) {
                for (int i = 0; i < 10 && this.tiles[i].code != -1; ++i) {
                    if (code == this.tiles[i].code) {
                        this.clearSlot(i);
                        break;
                    }
                }

                this.layoutSlots(false);
            }

            int pos = 0;
            int[] candidate = new int[6];

            for (int i = 0; i < 6; ++i) {
                candidate[i] = -1;
            }

            for (int k = 0; k < this.tileIds[seat].length; ++k) {
                if (this.tileIds[seat][k] == -1) {
                    pos = 0;
                    candidate[5] = code;
                    sortIds(candidate);
                    if (this.isRun(candidate) || this.isSet(candidate)) {
                        // Shifts later entries right by one and writes the code at the separator
                        // index, so it becomes the group's last entry.
                        for (int j = 11; j > k; --j) {
                            if (j - 1 >= 0) {
                                this.tileIds[seat][j] = this.tileIds[seat][j - 1];
                            }
                        }

                        this.tileIds[seat][k] = code;
                    }

                    for (int i = 0; i < 6; ++i) {
                        candidate[i] = -1;
                    }
                } else {
                    candidate[pos] = this.tileIds[seat][k];
                    ++pos;
                }
            }
        }
    }

    /**
     * Returns the first empty slot, or -1 when all ten are filled. While a tile is carried, the
     * gap at the cursor is treated as occupied.
     */
    private final int findEmptySlot() {
        for(int i = 0; i < 10; ++i) {
            if ((this.held.code == -1 || i != super.selectedSlot) && this.tiles[i].code == -1) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Index of the first null entry, or -1 when none is null.
     */
    private static int firstNullIndex(Tween[] items) {
        for(int i = 0; i < items.length; ++i) {
            if (items[i] == null) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Index of the first -1, or -1 when none exists.
     */
    private static int firstMinusOne(int[] values) {
        for(int i = 0; i < values.length; ++i) {
            if (values[i] == -1) {
                return i;
            }
        }

        return -1;
    }

    /**
     * After the base restore, the local player's figure is hidden and phase returns to 0.
     */
    public final void onRestore(byte first, byte second, int third, int fourth, Vector items) {
        super.onRestore(first, second, third, fourth, items);
        GameMidlet.player.visible2 = false;
        phase = 0;
    }

    /**
     * Exchange-sorts the array in place into ascending order with every -1 moved to the end, and
     * returns the same array. Example: [-1, 7, 3] becomes [3, 7, -1].
     */
    private static int[] sortIds(int[] ids) {
        for(int i = 0; i < ids.length - 1; ++i) {
            for(int j = i + 1; j < ids.length; ++j) {
                int current;
                if (ids[j] != -1 && ((current = ids[i]) > ids[j] || current == -1)) {
                    ids[i] = ids[j];
                    ids[j] = current;
                }
            }
        }

        return ids;
    }

    /**
     * The same sort on Tweens by code, in place. Every entry must be non-null.
     */
    private static Tween[] sortTiles(Tween[] items) {
        for(int i = 0; i < items.length - 1; ++i) {
            for(int j = i + 1; j < items.length; ++j) {
                Tween current;
                if (items[j].code != -1 && ((current = items[i]).code > items[j].code || current.code == -1)) {
                    items[i] = items[j];
                    items[j] = current;
                }
            }
        }

        return items;
    }

    /**
     * True when the ids, after sorting in place (so the caller's array is reordered), hold at
     * least three entries before the first -1. Each next code must have a quotient by 4 that is
     * exactly one higher and the same remainder by 4. Example: 5, 9, 13.
     */
    private final boolean isRun(int[] ids) {
        int[] sorted = sortIds(ids);
        int links = 0;

        for(int i = 0; i < sorted.length - 1 && sorted[i + 1] != -1; ++i) {
            if (sorted[i] - sorted[i + 1] == 0 || sorted[i + 1] / 4 - sorted[i] / 4 != 1 || sorted[i] % 4 - sorted[i + 1] % 4 != 0) {
                return false;
            }

            ++links;
        }

        if (links > 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when at least three sorted ids share one quotient by 4 with no code repeated. Example:
     * 8, 9, 11. The caller's array is sorted in place.
     */
    private final boolean isSet(int[] ids) {
        int[] sorted = sortIds(ids);
        int links = 0;

        for(int i = 0; i < sorted.length - 1 && sorted[i + 1] != -1; ++i) {
            if (sorted[i] / 4 - sorted[i + 1] / 4 != 0) {
                return false;
            }

            if (sorted[i] - sorted[i + 1] == 0) {
                return false;
            }

            ++links;
        }

        if (links > 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds a round in progress from a snapshot. It fills the piles and called pieces for each
     * seat, then resets the local seat's piles and called pieces and, up to index 3, its tileIds
     * and lineIds entries. Input handling stays off while restoring is set.
     */
    public final void restore(int limit, int playerId, int targetId, int[][] hands, int[][] melds, int owner) {
        this.resetState();
        restoring = true;
        startTime = GameCanvas.nowSeconds();

        int i;
        for(i = 0; i < hands.length; ++i) {
            for(int j = 0; j < hands[i].length; ++j) {
                if (hands[i][j] != -1) {
                    this.handTiles[i][j] = new Tween((byte)hands[i][j], true);
                }
            }
        }

        this.extraIds = melds;
        timeLimit = limit;
        super.activeId = playerId;
        this.targetSlot = targetId;
        this.ownerSlot = owner;
        inMatch = true;

        for(i = 0; i < 4; ++i) {
            this.handTiles[localSlot][i] = null;
        }

        for(i = 0; i < 3; ++i) {
            this.extraIds[localSlot][i] = -1;
        }

        for(i = 0; i < this.tileIds.length; ++i) {
            this.tileIds[localSlot][i] = -1;
        }

        for(i = 0; i < this.lineIds.length; ++i) {
            this.lineIds[localSlot][i] = -1;
        }

        this.refreshView();
        GameCanvas.closeDialog();
        // On pointer devices the tile width assumes a full row of ten tiles, with the same cap as
        // layoutSlots.
        if (GameCanvas.hasPointer) {
            tileWidth = (GameCanvas.screenWidth - slotWidth / 2) / 10;
            if (tileWidth > slotWidth / 3 << 1) {
                tileWidth = slotWidth / 3 << 1;
            }
        }

    }

    /**
     * XORs each character with the masked low bits of a running key that starts at key + 1 and
     * grows by step per character, and returns the interned result. Running it again with the same
     * key and step gives back the input.
     */
    public static String copyValueOf(String text, int key, int step) {
        ++key;
        char[] chars = text.toCharArray();
        int length = chars.length;
        char[] buffer = chars;
        int index = 0;
        int mask = (4 << 1 + 4) - 1 ^ 0x20;

        while(index != length) {
            int pos = index;
            int value = key & mask ^ buffer[pos];
            key += step;
            ++index;
            buffer[pos] = (char)value;
        }

        return String.valueOf(buffer, 0, length).intern();
    }

    /**
     * Row baseline: row is the x of slot 0's cursor area and column is the y of the tiles.
     */
    private GridCell anchor;
    /**
     * Current position of the piece flying during a placement animation.
     */
    private GridCell dragPoint;
    /**
     * Seat cells from SeatLayout, shared by all instances and indexed through slotColumn.
     */
    public static GridCell[] slotPositions;
    public static GridCell[] columnPositions;
    public static GridCell[] actorPositions;
    private GridCell labelOrigin;
    /**
     * Per-seat pile sizes, updated by onPlacement and onTilePlaced.
     */
    private int[] slotCounts = new int[4];
    /**
     * Per-seat piles indexed by turn number; null marks an empty spot.
     */
    private Tween[][] handTiles = new Tween[4][4];
    /**
     * Raise flag per row slot: 0 is raised (chosen for a call or placement), -1 is not.
     */
    private int[] lockedFlags = new int[10];
    private boolean pendingPlace;
    private Tween previewTile;
    /**
     * The local row of ten slots. Free tiles are packed from slot 0, called groups follow at the
     * tail, and empty slots hold code -1.
     */
    private Tween[] tiles = new Tween[10];
    /**
     * Called pieces of up to three called groups, filled front to back; each one's state is its
     * group number.
     */
    private Tween[] reserved = new Tween[3];
    /**
     * Per-seat laid groups, separated by -1.
     */
    private int[][] tileIds = new int[4][12];
    private int[][] extraIds = new int[4][3];
    private int[] counts = new int[4];
    private int[] sizes = new int[4];
    private int[][] lineIds = new int[4][11];
    private byte[] flags = new byte[4];
    private byte[] turns = new byte[4];
    /**
     * Number of accepted calls, also used as the group number 1 to 3 for called groups.
     */
    private int comboCount;
    /**
     * 3 plus the number of groups fillGroups has found.
     */
    private int stage;
    private int curTurn;
    private int targetSlot;
    private int pieceId;
    private int ownerSlot;
    /**
     * Tile carried by the cursor; code -1 when nothing is carried. heldIndex is the slot it came
     * from.
     */
    private Tween held;
    private int heldIndex;
    private boolean inputLocked;
    private int activeSlot;
    private boolean pendingFlag;
    private boolean checked;
    private int[] scores = new int[4];
    /**
     * Height step of the selected tile: 0 lifted, 1 resting, 2 raised.
     */
    private int chances;
    /**
     * Set while a submitTiles request waits for onComboResult; it blocks update().
     */
    private boolean busy;
    private boolean selecting;
    private boolean ghostVisible;
    private GridCell cursorPos;
    private Tween floatingTile;
    private Tween ghostTile;
    private int colorOne = 473848;
    private int colorTwo = 517368;
    private int colorThree = 522270;
    /**
     * Distance between row slots, shared statically.
     */
    private static int tileWidth = 12;
    private static int maxTileSpacing = 12;
    private MenuItem playItem;
    private MenuItem helpItem;
    private MenuItem shopItem;
    /**
     * Centre x of row slot 0, set by layoutSlots.
     */
    private int boardX;
    /**
     * 0 no drag, 1 vertical drag on a raised tile, 2 horizontal carry.
     */
    private int dragState = 0;
    private boolean dragging = false;
    /**
     * -2 none, -1 held joins its own called group, 0 or more is the held tile's previous state
     * before it took a neighbour's group.
     */
    private int pendingAction = -2;
    private int shakeFrames;
    private Tween hoverTile = null;
    /**
     * Codes of the raised tiles sent with the last call; unused entries are -1.
     */
    private int[] selectedIds = new int[5];
    private int insertIndex = 0;
    public static BattleScreen2 instance;
    private static Image pointerImage;
}
