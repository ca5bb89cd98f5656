/*
 * Runs one round at a dice table: six cells in a 3 x 2 grid that players bet on by tapping or with
 * the cursor keys, plus the seated actors, chips, flying score numbers and three result
 * animations. Taps and keys go through update and commitSelection; bets and moves are sent through
 * StatsReporter. The public handlers (startGame, selectTurn, selectSlot, startMove, applyOrder,
 * setResults, rebuildList) change the round from outside. The round's state lives in the static
 * BaseScreen flags active, blocked, locked, currentPlayer, deadline and elapsed. update2 advances
 * the timers and motion each tick, and paint draws everything from the same fields.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

/**
 * The dice table of the games menu: its board, the players' bets and the server's results.
 */
public final class DiceTableScreen extends BaseScreen {
    /**
     * ScoreLabel entries; spawnResults adds six per tap. They are drawn only while their score is
     * above zero and are cleared on placement, on reset and by command 8.
     */
    private Vector popups = new Vector();
    /**
     * Flights made by spawnFlight; update2 steers and moves each one and removes it once it is
     * closer to its target than its step length.
     */
    private Vector projectiles2 = new Vector();
    /**
     * UnitStats chips on the cells; update2 glides each one toward its target point and removes
     * those that arrive after being marked visible.
     */
    private Vector floatingLabels = new Vector();
    /**
     * Decimal strings of the indices of actors whose levelId differs from BaseScreen.playerId, in
     * actor order; a seat's position in this list picks its marker through toDirection.
     */
    private Vector slotIds = new Vector();
    /**
     * Holds the three Animation entries from spawnInitial. While any exist, the countdown and the
     * cursor image are hidden and spawnInitial adds no more.
     */
    private Vector animations = new Vector();

    /**
     * Six Bounds, one per cell: x and bottom hold the cell's top-left corner, left its row in the
     * cell sheet, and top how many taps the cell has had.
     */
    private Vector slots = new Vector();
    private MenuItem menuItems;

    private MenuItem menuSelect;
    /**
     * Grid origin, set by buildSlots; painting and hit tests derive cell i from it with 10 px gaps
     * between columns and 8 px between rows.
     */
    private int gridX;
    private int gridY;
    /**
     * -1 means none; while placing, the first tap fills selectedCell and the second fills
     * pendingCell, which sends the move.
     */
    private byte selectedCell = -1;
    private byte pendingCell = -1;
    /**
     * Cell index 0..5 in row-major order: cell i sits at column i % 3 and row i / 3.
     */
    private byte cursor;
    /**
     * Source and destination cells of the move set by startMove, read when its chips glide and
     * land.
     */
    private byte fromSlot;
    private byte toSlot;
    /**
     * Seat whose chips are shown; indexes the first dimension of turnSlots.
     */
    private byte turn;
    /**
     * Counts taps made while not placing; only the first six add score labels.
     */
    private byte moveCount;
    /**
     * cellSize3 and spriteSize are the width and height of one chip row in the chip sheet: 23 on
     * wide screens, otherwise 12.
     */
    public static int cellSize3;
    public static int spriteSize;

    /**
     * Per-seat lock set by selectSlot and cleared for the own seat by selectTurn; while the own
     * entry is set, update ignores input and command 9 sends nothing.
     */
    private boolean[] lockedTurns = new boolean[6];
    /**
     * Chip counts as turnSlots[seat][cell]; paintOverlay2 and the end of a move read them.
     */
    public byte[][] turnSlots = new byte[5][6];
    /**
     * Three start frames applied to the animations once results arrive; clearSlots sets them to -1
     * and applyOrder replaces the array.
     */
    private byte[] order = new byte[3];
    /**
     * Countdown length in seconds that selectTurn gives to the turn it starts.
     */
    public byte level;
    /**
     * Paint calls since the message was shown; the message is drawn while this is below 50, and it
     * stops counting at 100.
     */
    private byte flashTimer = 0;
    /**
     * Set to 1 when bets are sent, 2 when the own turn starts and 3 after a move or a timed-out
     * turn; the timeout in update2 acts only on 0 and 2.
     */
    private byte state;
    /**
     * True from the own selectTurn until reset; while true, taps pick two cells instead of adding
     * bets.
     */
    private boolean placing;
    /**
     * True between startMove and the landing of the moved chips.
     */
    private boolean moving;
    private boolean shown;
    /**
     * Set by setResults; makes update2 fix each animation on its entry in order.
     */
    private boolean resultsReady;
    /**
     * True once something has been sent for this turn; touch input is ignored while it is set.
     */
    public boolean committed;

    /**
     * Per-seat amounts from setResults, null at other times.
     */
    private int[] values;
    /**
     * Cursor image drawn over the current cell.
     */
    private Image background;

    /**
     * Cell size shared by all instances, set by the constructor to 32, 48 or 96.
     */
    public static int cellWidth;
    public static int cellHeight;
    /**
     * Five seat positions, rebuilt by updateLayout and read by loadTurns through
     * BaseScreen.slotColumn; null until the first updateLayout.
     */
    private static GridCell[] unitTypes;

    /**
     * Creates the shared instance on first use; because the constructor is public, instances built
     * directly do not become the shared one.
     */
    public static BaseScreen getInstance() {
        if (instance == null) {
            instance = new DiceTableScreen();
        }
        return instance;
    }

    public static DiceTableScreen instance;

    /**
     * Lays out the seats first so that loadTurns finds positions once the round starts.
     */
    public final void onEnter() {
        updateLayout();
        super.onEnter();

    }

    /**
     * Empties the per-round arrays only; the cell Bounds and the vectors are left alone.
     */
    private final void clearSlots() {
        int i;
        for (i = 0; i < this.order.length; i++) {
            this.order[i] = -1;
        }
        for (i = 0; i < this.lockedTurns.length; i++) {
            this.lockedTurns[i] = false;
        }
        for (i = 0; i < this.turnSlots.length; i++) {
            for (int j = 0; j < this.turnSlots[i].length; j++) {
                this.turnSlots[i][j] = (byte) 0;
            }
        }
    }

    public DiceTableScreen() {
        try {
            // If loading fails, only the stack trace is printed and background stays null.
            this.background = Image.createImage(String.valueOf(StringTable.basePath()) + TownScreen.indexOf("\"r#2=sb3", ((18 << 2) + (4 + (4 + 4))) / (4 << 2), 48));
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        this.clearSlots();
        this.values = null;
        // Command ids: 7 sends the leave request, 8 clears a finished round, 9 sends bets or drops
        // a chosen cell.
        this.menuItems = new MenuItem(StringTable.actionLabel, 7);
        this.menuSelect = new MenuItem(StringTable.resultLabel, 8);
        this.menuHint = new MenuItem(StringTable.actionLabel, 9);
        // The sizes are static, so the last instance built sets them for every instance.
        if (GameCanvas.screenWidth > 200) {
            // cells of 48 x 48, 96 x 96 at double scale
            spriteSize = 23;
            cellSize3 = 23;
            DiceTableScreen.cellHeight = 24 * 2;
            DiceTableScreen.cellWidth = 24 * 2;
            if (MenuScreen.scale == 2) {
                DiceTableScreen.cellHeight *= MenuScreen.scale;
                DiceTableScreen.cellWidth *= MenuScreen.scale;
            }
        } else {
            // cells of 32 x 32
            spriteSize = 12;
            cellSize3 = 12;
            DiceTableScreen.cellHeight = 32;
            DiceTableScreen.cellWidth = 32;
        }
        // Runs after the sizes are set because the grid origin depends on the cell size.
        this.buildSlots();
    }

    /**
     * i is the command id; i1 is passed on to the base class unchanged.
     */
    public final void onCommand(int i, int i1) {
        switch (i) {
            case 7:
                this.returnToMenu();
                break;
            case 9:
                // When not placing, bets are sent unless the own seat is locked; state 1 stops the
                // timeout in update2 from sending them again.
                if (!this.placing) {
                    if (!this.lockedTurns[BaseScreen.indexOfActor(((Walker) GameMidlet.player).levelId)]) {
                        this.state = (byte) 1;
                        this.requestPlacement();
                    }
                } else if (this.selectedCell != -1) {
                    this.selectedCell = -1;
                    ((MenuItem) ((MenuScreen) this).centerItem).label = GameMap.insert((13 * 12 + (4 + (4 + 4))) / (13 + (13 + 13)), 56, "N-\u1e90{");
                    this.rightItem = this.menuItems;
                }
                break;
            case 8:
                // Ends the shown result: clears flights, popups, chips, selection and values and
                // releases the BaseScreen flags so the next round can begin; the animations are
                // kept.
                onEnter3();
                this.projectiles2.removeAllElements();
                BaseScreen.locked = false;
                BaseScreen.active = false;
                BaseScreen.blocked = false;
                BaseScreen.currentPlayer = -1;
                this.values = null;
                this.popups.removeAllElements();
                this.floatingLabels.removeAllElements();
                this.selectedCell = -1;
                this.pendingCell = -1;
                break;
        }
        super.onCommand(i, i1);
    }

    /**
     * Builds the five seat points: two on the left, one at the bottom centre and two on the right,
     * with the wide layout scaled by MenuScreen.scale.
     */
    public final void updateLayout() {
        super.updateLayout();
        if (GameCanvas.screenWidth > 150) {
            DiceTableScreen.unitTypes = new GridCell[]{new GridCell(20 * MenuScreen.scale, 50 + 30 * MenuScreen.scale, 6), new GridCell(20 * MenuScreen.scale, GameCanvas.centerY + 60, 6), new GridCell(GameCanvas.centerX, GameCanvas.clipHeight - GameCanvas.fadeOffset - 10, 33), new GridCell(GameCanvas.screenWidth - 14 * MenuScreen.scale, GameCanvas.centerY + 60, 10), new GridCell(GameCanvas.screenWidth - 14 * MenuScreen.scale, 50 + 30 * MenuScreen.scale, 10)};
        } else {
            DiceTableScreen.unitTypes = new GridCell[]{new GridCell(20, 13, 6), new GridCell(20, GameCanvas.centerY - 5, 6), new GridCell(GameCanvas.centerX, GameCanvas.clipHeight - GameCanvas.fadeOffset - 10, 33), new GridCell(GameCanvas.screenWidth - 14, GameCanvas.centerY - 5, 10), new GridCell(GameCanvas.screenWidth - 14, 13, 10)};
        }
    }

    /**
     * Launches a "+damage" number from one actor to another; a damage of 0 adds nothing. Widget
     * width and height serve as x and y positions here, and spawnX and spawnY hold the target.
     */
    public final void spawnFlight(byte fromIndex, byte toIndex, int damage) {
        if (damage != 0) {
            Widget source = (MapActor) BaseScreen.actors.elementAt(fromIndex);
            Widget target = (MapActor) BaseScreen.actors.elementAt(toIndex);

            Projectile projectile = new Projectile(source.width, source.height);
            projectile.spawnWidth = (short) damage;
            projectile.frame = GameUtils.randomInt(3);
            // Heading from source to target; dy is negated because screen y grows downward.
            projectile.age = GameUtils.atan2Degrees(target.width - source.width, -(target.height - source.height));
            projectile.turnDir = (byte) GameUtils.randomPick(-1, 1);
            // The flight starts at a right angle to the heading, to a random side, so it arcs
            // before homing in.
            projectile.layer = GameUtils.normalizeAngle(projectile.age + projectile.turnDir * 90);
            // The shift by 10 treats the trig results as fixed point in 1/1024 units, so the start
            // sits about 10 px off the source along that angle.
            int dx = 10 * GameUtils.cos(projectile.layer) >> 10;
            int dy = -(10 * GameUtils.sin(projectile.layer)) >> 10;
            projectile.spawnX = (short) target.width;
            projectile.spawnY = (short) target.height;
            projectile.width += dx;
            projectile.height += dy;
            projectile.frame = 0;
            // kind is the step length per tick (2 plus a random amount) and flags is the turn per
            // tick in degrees (8 plus a random amount).
            projectile.kind = (byte) (2 + GameUtils.randomInt(4));
            ((Widget) projectile).flags = (short) (8 + GameUtils.randomInt(5));
            this.projectiles2.addElement(projectile);
        }
    }

    /**
     * Clears every round field and the tap counts on the cells; slotIds, flights and values are
     * kept.
     */
    private final void reset() {
        this.selectedCell = -1;
        this.pendingCell = -1;
        this.fromSlot = 0;
        this.toSlot = 0;
        this.turn = 0;
        this.placing = false;
        this.moving = false;
        this.shown = false;
        this.flashTimer = 0;
        this.committed = false;
        this.popups.removeAllElements();
        this.floatingLabels.removeAllElements();
        this.animations.removeAllElements();
        this.moveCount = 0;
        this.resultsReady = false;
        BaseScreen.active = false;
        BaseScreen.currentPlayer = -1;
        this.state = 0;
        BaseScreen.blocked = false;
        this.clearSlots();
        Bounds bounds;

        for (int i = 0; i < this.slots.size(); i++) {
            bounds = (Bounds) this.slots.elementAt(i);
            bounds.top = 0;
        }
    }

    /**
     * Centres three columns and offsets two rows. With screenWidth 240 and cellWidth 48: gridX =
     * 120 - 48 - 24 - 10 = 38, giving columns at 38, 96 and 154. With screenHeight 320: gridY =
     * 100, giving rows at 100 and 156.
     */
    private final void buildSlots() {
        this.slots.removeAllElements();
        this.gridX = GameCanvas.screenWidth / 2 - DiceTableScreen.cellWidth - DiceTableScreen.cellWidth / 2 - 10;
        this.gridY = GameCanvas.screenHeight / 2 - DiceTableScreen.cellHeight - 12;

        for (int i = 0; i < 6; i++) {
            Bounds bounds = new Bounds();
            bounds.left = i;
            bounds.x = this.gridX + i % 3 * (DiceTableScreen.cellWidth + 10);
            bounds.bottom = this.gridY + i / 3 * (DiceTableScreen.cellHeight + 8);
            this.slots.addElement(bounds);
        }
    }

    /**
     * Adds the animations only when none exist. With screenWidth 240 and scale 1 they start at x =
     * 56, 120 and 184; on narrow screens they are spaced 49 px apart.
     */
    private final void spawnInitial() {
        if (this.animations.size() <= 0) {
            if (GameCanvas.screenWidth > 200) {
                int xx = GameCanvas.screenWidth / 2 - 64 * MenuScreen.scale;
                for (int i = 0; i < 3; i++) {
                    this.addAnimation(xx + (i << 6) * MenuScreen.scale, 10, i, i, false);
                }
            } else {
                int xx = GameCanvas.screenWidth / 2 - 49;
                for (int i = 0; i < 3; i++) {
                    this.addAnimation(xx + i * 49, 0, i, i, false);
                }
            }
        }

    }

    /**
     * Does nothing while chips are moving; otherwise it sends the two chosen cells and sets
     * blocked with no current player, which halts input and the timeout.
     */
    private final void commitMove() {
        if (!this.moving) {
            BaseScreen.closeMatch();
            this.committed = true;
            StatsReporter.getInstance().sendMove(this.selectedCell, this.pendingCell);
            BaseScreen.blocked = true;
            BaseScreen.currentPlayer = -1;
        }
    }

    /**
     * Ends the match, sends requestReturn and blocks the table until the next handler call.
     */
    private final void returnToMenu() {
        BaseScreen.closeMatch();
        BaseScreen.blocked = true;
        StatsReporter.getInstance().requestReturn();
    }

    /**
     * Adds one tap to the cursor cell, then shows a label at every cell centre with that cell's
     * current count, all six facing the own seat's direction.
     */
    private final void spawnResults() {
        Bounds bounds = (Bounds) this.slots.elementAt(this.cursor);
        bounds.top++;
        for (int i = 0; i < 6; i++) {
            bounds = (Bounds) this.slots.elementAt(i);
            // The own seat's position in slotIds is the same for every cell; it is -1 if the seat
            // is absent, which toDirection passes on as -1.
            int slotIndex = indexOfString(this.slotIds, BaseScreen.indexOfActor(((Walker) GameMidlet.player).levelId));
            int x = bounds.x + DiceTableScreen.cellWidth / 2;
            int y = bounds.bottom + DiceTableScreen.cellHeight / 2;
            int top = bounds.top;
            int direction = toDirection(slotIndex);
            ScoreLabel scoreLabel = new ScoreLabel(x, y, top, direction);
            this.popups.addElement(scoreLabel);
        }
    }

    /**
     * Adds one chip per cell for seat turn, with counts from turnSlots; each chip starts at rest
     * on its own cell.
     */
    private final void paintOverlay2() {
        int i;
        Bounds bounds;
        for (i = 0; i < 6; i++) {
            bounds = (Bounds) this.slots.elementAt(i);
            int indexOfString = DiceTableScreen.indexOfString(this.slotIds, this.turn);
            this.addSprite(bounds.x, bounds.bottom, bounds.x, bounds.bottom, this.turnSlots[this.turn][i], DiceTableScreen.toDirection(indexOfString), i, i, false);
        }
    }

    private final void paintAnimations(Graphics g) {
        int i;
        Animation animation;
        if (this.animations.size() > 0) {
            for (i = 0; i < this.animations.size(); i++) {
                animation = (Animation) this.animations.elementAt(i);
                animation.paint(g);
            }
        }
    }

    /**
     * Rotates a slotIds position by one: 0→3, 1→0, 2→1, 3→2, anything else → -1. For example,
     * actor 3 at position 2 in ["0","2","3","4"] gives 1.
     */
    private static int toDirection(int i) {
        switch (i) {
            case 0:
                return 3;
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
        }
        return -1;
    }

    /**
     * Queues an animation at the given point; index and frame are passed straight to Animation.
     */
    private final void addAnimation(int x, int y, int index, int frame, boolean flag) {
        Animation animation = new Animation(x, y, index, frame, false);
        this.animations.addElement(animation);
    }

    private final void addSprite(int x, int y, int targetX, int targetY, int count, int direction, int slot, int index, boolean flag) {
        UnitStats stats = new UnitStats(x, y, targetX, targetY, count, direction, slot, index, false);
        this.floatingLabels.addElement(stats);
    }

    /**
     * Starts the turn of the actor at index actorId. For the own seat it also unlocks input,
     * enters placing mode and allows a new send. For every seat it restarts the countdown from
     * level.
     */
    public final void selectTurn(byte actorId) {
        int ownIndex = BaseScreen.indexOfActor(((Walker) GameMidlet.player).levelId);
        Walker actor = (MapActor) BaseScreen.actors.elementAt(actorId);
        if (ownIndex == actorId) {
            this.lockedTurns[ownIndex] = false;
            this.placing = true;
            this.rightItem = null;
            this.state = (byte) 2;
            this.committed = false;
        }
        BaseScreen.currentPlayer = actor.levelId;
        BaseScreen.deadline = this.level;
        BaseScreen.startTime = GameCanvas.nowSeconds();
        if (!this.shown) {
            this.shown = true;
        }

        // The own seat gets the play soft key only when the local player is not
        // BaseScreen.playerId.
        if (((Walker) GameMidlet.player).levelId != BaseScreen.playerId && ownIndex == actorId) {
            ((MenuScreen) this).centerItem = BaseScreen.playItem;
            ((MenuItem) ((MenuScreen) this).centerItem).label =
                    TileInfo.decode("B$\u1e9a,", (21 * 12 + (4 << 2)) / (12 << 2), 107);
            this.rightItem = this.menuItems;
        }

    }

    /**
     * Draws the board and actors, then the flying numbers on top of them, then the base screen.
     */
    public final void paint(Graphics g) {
        paintOverlay(g);
        GameCanvas.resetGraphics(g);
        Projectile projectile;
        for (int i = 0; i < this.projectiles2.size(); i++) {
            projectile = (Projectile) this.projectiles2.elementAt(i);
            if (projectile.kind >= 0) {
                GameCanvas.fireMenuItem.drawString(g, new StringBuffer("+").append(projectile.spawnWidth).toString(), projectile.width, projectile.height, 2);
            }
        }
        super.paint(g);
    }

    public final void paintOverlay(Graphics g) {
        int remaining;
        MapActor actor;
        Bounds bounds;
        super.paintOverlay(g);
        // The board is drawn only while a round is active or blocked waiting for a reply.
        if (BaseScreen.active || BaseScreen.blocked) {
            GameCanvas.resetGraphics(g);
            int i;
            if (this.slots.size() > 0) {
                if (this.selectedCell != -1) {
                    g.setColor(16777215);
                    // Blinks: frameTick % 20 > 10 holds on 9 of every 20 frames.
                    if (GameCanvas.frameTick % 20 > 10) {
                        g.fillRect(this.gridX + this.selectedCell % 3 * (DiceTableScreen.cellWidth + 10), this.gridY + this.selectedCell / 3 * (DiceTableScreen.cellHeight + 8), DiceTableScreen.cellWidth, DiceTableScreen.cellHeight);
                    }
                }
                if (this.pendingCell != -1) {
                    g.setColor(1112500);
                    if (GameCanvas.frameTick % 20 > 10) {
                        g.fillRect(this.gridX + this.pendingCell % 3 * (DiceTableScreen.cellWidth + 10), this.gridY + this.pendingCell / 3 * (DiceTableScreen.cellHeight + 8), DiceTableScreen.cellWidth, DiceTableScreen.cellHeight);
                    }
                }
                for (i = 0; i < this.slots.size(); i++) {
                    bounds = (Bounds) this.slots.elementAt(i);
                    // Image 872 on wide screens and 873 otherwise; a state of -1 means the image
                    // isn't available, so the face is skipped. Cell i uses row bounds.left of that
                    // image.
                    if (RecordCache.getItemEntry((GameCanvas.screenWidth > 200 ? (short) 872 : (short) 873)).state != -1) {
                        g.drawRegion(RecordCache.getItemEntry((GameCanvas.screenWidth > 200 ? (short) 872 : (short) 873)).image, 0, bounds.left * DiceTableScreen.cellHeight, DiceTableScreen.cellWidth, DiceTableScreen.cellHeight, 0, this.gridX + i % 3 * (DiceTableScreen.cellWidth + 10), this.gridY + i / 3 * (DiceTableScreen.cellHeight + 8), 0);
                    }
                }
            }
        }
        paintActors(g);
        if (BaseScreen.active || BaseScreen.blocked) {
            GameCanvas.resetGraphics(g);
            int i;
            for (i = 0; i < BaseScreen.actors.size(); i++) {
                actor = (MapActor) BaseScreen.actors.elementAt(i);
                // This includes every actor with a levelId other than -1, and also those equal to
                // BaseScreen.playerId.
                if (((Walker) actor).levelId == BaseScreen.playerId || ((Walker) actor).levelId != -1) {
                    // The current player's amount blinks: it is hidden when frameTick % 10 is
                    // below 5.
                    if (BaseScreen.currentPlayer != ((Walker) actor).levelId || (GameCanvas.frameTick % 10) >= 5) {
                        GameCanvas.menuItemS.drawString(g, new StringBuffer(String.valueOf(actor.getDisplayHealth())).append(StringTable.currencySuffix()).toString(), ((Widget) actor).width, ((Widget) actor).height + 5, 2);
                    }
                    int slotIndex;
                    // Seat marker: a 12 x 12 row of image 871 picked by toDirection, anchored
                    // HCENTER | TOP (17), with MenuScreen.pressCount shifting it down.
                    if ((slotIndex = indexOfString(this.slotIds, BaseScreen.indexOfActor(((Walker) actor).levelId))) != -1 && RecordCache.getItemEntry((short) 871).state != -1) {
                        g.drawRegion(RecordCache.getItemEntry((short) 871).image, 0, toDirection(slotIndex) * 12, 12, 12, 0, ((Widget) actor).width, ((Widget) actor).height + 5 + MenuScreen.pressCount, 17);
                    }
                }
            }
            if ((BaseScreen.active || BaseScreen.blocked)) {
                // The seconds left are shown only while positive, with the round unlocked and no
                // animations running.
                if ((remaining = (int) (BaseScreen.deadline - BaseScreen.elapsed)) > 0 && (!BaseScreen.locked && this.animations.size() <= 0)) {
                    GameCanvas.fireMenuItem.drawString(g, new StringBuffer(String.valueOf(remaining)).toString(), GameCanvas.centerX, 10, 2);
                }
                if (this.shown) {
                    // flashTimer counts paint calls, not time, so the message lasts 50 frames.
                    if (this.flashTimer < 100) {
                        this.flashTimer++;
                    } else {
                        this.flashTimer = 100;
                    }

                    if (this.flashTimer < 50) {
                        GameCanvas.rightMenuItem.drawString(g, ImageFrame.concat(((10 << 2) + (3 + 3)) / (10 + 10), "\u001f\u1ea7g>\u0118\u1eb3jj!\u1ee3"), GameCanvas.centerX, this.gridY - 40, 2);
                    }
                }
            }

            if (this.popups.size() > 0) {
                for (int index = 0; index < this.popups.size(); index++) {
                    ScoreLabel scoreLabel = (ScoreLabel) this.popups.elementAt(index);
                    if (scoreLabel.score > 0) {
                        scoreLabel.drawScore(g);
                    }
                }
            }

            if (this.floatingLabels.size() > 0) {
                for (int index = 0; index < this.floatingLabels.size(); index++) {
                    UnitStats stats = (UnitStats) this.floatingLabels.elementAt(index);
                    // A count of 0 draws nothing; chips that have arrived are no longer drawn.
                    if (stats.count > 0) {
                        if (!stats.alive) {
                            TextRenderer labelMenuItem = GameCanvas.fireMenuItem;
                            if (GameCanvas.screenWidth <= 200) {
                                labelMenuItem = GameCanvas.menuItemS;
                            }
                            if (GameCanvas.screenMode > 0) {
                                labelMenuItem = GameCanvas.leftMenuItem;
                            }
                            // speed picks a quadrant of the cell and the matching chip row: 0
                            // top-left, 1 top-right, 2 bottom-left, 3 bottom-right. For a 48 px
                            // cell, quadrant 3 sits 36 px right and 36 px down.
                            int x = stats.x + DiceTableScreen.cellWidth / 4 + stats.speed % 2 * DiceTableScreen.cellWidth / 2;
                            int y = stats.y + DiceTableScreen.cellHeight / 4 + stats.speed / 2 * DiceTableScreen.cellHeight / 2;
                            // Image 870 on wide screens and 871 otherwise, drawn centred (anchor
                            // 3) on the quadrant point.
                            if (RecordCache.getItemEntry((GameCanvas.screenWidth > 200 ? (short) 870 : (short) 871)).state != -1) {
                                g.drawRegion(RecordCache.getItemEntry((GameCanvas.screenWidth > 200 ? (short) 870 : (short) 871)).image, 0, stats.speed * DiceTableScreen.spriteSize, DiceTableScreen.cellSize3, DiceTableScreen.spriteSize, 0, x, y, 3);
                            }
                            labelMenuItem.drawString(g, new StringBuffer(String.valueOf(stats.count)).toString(), x, y - labelMenuItem.lineHeight() / 2, 2);
                        }
                    }
                }
            }

            // Only a local player who is not BaseScreen.playerId sees the cursor image, which bobs
            // 5 to 8 px below the cell centre.
            if (((Walker) GameMidlet.player).levelId != BaseScreen.playerId && (BaseScreen.active && this.animations.size() == 0)) {
                g.drawImage(this.background, this.gridX + DiceTableScreen.cellWidth / 2 + this.cursor % 3 * (DiceTableScreen.cellWidth + 10), this.gridY + DiceTableScreen.cellHeight / 2 + this.cursor / 3 * (DiceTableScreen.cellHeight + 8) + GameCanvas.frameTick % 4 + 5, 3);
            }

            paintAnimations(g);
        }
    }

    /**
     * Sends all six cell Bounds, whose top fields carry the tap counts, and drops the score
     * labels.
     */
    private final void requestPlacement() {
        BaseScreen.closeMatch();
        this.committed = true;
        StatsReporter.getInstance().sendSlots(this.slots);
        this.popups.removeAllElements();
    }

    /**
     * Input runs only while the own seat is unlocked and the local player is not
     * BaseScreen.playerId; touch additionally needs an active, unlocked, uncommitted round.
     */
    public final void update() {
        super.update();

        if (!this.lockedTurns[BaseScreen.indexOfActor(((Walker) GameMidlet.player).levelId)] && ((Walker) GameMidlet.player).levelId != BaseScreen.playerId) {
            if (!this.committed && (BaseScreen.active && (!BaseScreen.locked && this.slots.size() > 0))) {
                // The press is consumed whether or not it hits a cell.
                if (GameCanvas.pointerHeld) {
                    GameCanvas.pointerHeld = false;
                    for (int i = 0; i < this.slots.size(); i++) {
                        Bounds bounds = (Bounds) this.slots.elementAt(i);
                        // The edges are inclusive and the first matching cell wins, so a tap on
                        // the shared edge goes to the lower index.
                        if (GameCanvas.pointerX >= bounds.x && (GameCanvas.pointerX <= bounds.x + DiceTableScreen.cellWidth && (GameCanvas.pointerY >= bounds.bottom && GameCanvas.pointerY <= bounds.bottom + DiceTableScreen.cellHeight))) {
                            this.cursor = (byte) i;
                            if (!this.placing) {
                                if (!this.lockedTurns[BaseScreen.indexOfActor(((Walker) GameMidlet.player).levelId)]) {

                                    if (this.moveCount < 6) {
                                        this.spawnResults();
                                    }
                                    this.moveCount++;
                                }
                            } else if (this.pendingCell == -1) {
                                if (this.selectedCell == -1) {
                                    this.selectedCell = this.cursor;
                                    ((MenuItem) ((MenuScreen) this).centerItem).label = WorldScreen.decode((17 * 11 + (4 + (4 + 4))) / (17 << 2), 120, "_\u1ea0");
                                    this.showHintText();
                                } else {
                                    this.pendingCell = this.cursor;
                                    this.commitMove();
                                }
                            }
                            break;
                        }
                    }
                }
            }

            // Left and right wrap through all six cells (5→0, 0→5); the other two keys only switch
            // rows, and a press that can't move the cursor does nothing.
            if (GameCanvas.consumeKey(6)) {// right
                this.cursor++;
                if (this.cursor > 5) {
                    this.cursor = 0;
                }
            } else if (GameCanvas.consumeKey(4)) {// left
                this.cursor--;
                if (this.cursor < 0) {
                    this.cursor = 5;
                }
            } else if (GameCanvas.consumeKey(8)) {
                // Key 8 moves from the top row to the cell below it; in the bottom row it does
                // nothing.
                if (this.cursor / 3 <= 0) {
                    this.cursor += 3;
                }
            } else if (GameCanvas.consumeKey(2)) {
                if (this.cursor > 2) {
                    this.cursor -= 3;
                }
            }
        }
    }

    /**
     * Resets the round only when it is neither active nor blocked.
     */
    public final void confirmLeave() {
        super.confirmLeave();
        if (!BaseScreen.active && !BaseScreen.blocked) {
            this.reset();
        }

    }

    /**
     * Per-tick logic: outside a round it only waits. Inside one it times the turn, then moves
     * chips, animations and flights in that order.
     */
    public final void update2() {
        super.update2();
        if (!BaseScreen.active && !BaseScreen.blocked) {
            updateWaiting();
            return;
        }
        // Wall-clock seconds since startTime, so startTime has to be in seconds as well.
        BaseScreen.elapsed = (int) (System.currentTimeMillis() / 1000L - BaseScreen.startTime);
        // When the time runs out in an open round, the turn is committed, and a local player who
        // is not BaseScreen.playerId has the pending step sent for them.
        if (BaseScreen.active && (!BaseScreen.locked && (!BaseScreen.blocked && BaseScreen.deadline - BaseScreen.elapsed < 0L))) {
            this.committed = true;
            if (((Walker) GameMidlet.player).levelId != BaseScreen.playerId) {
                // State 0 sends the bets; state 2, a placing turn with no move made, sends the
                // leave request. Each is raised one step so it fires once.
                if (this.state == 0) {
                    this.state = 1;
                    this.requestPlacement();
                }
                if (this.state == 2) {
                    this.state = 3;
                    this.returnToMenu();
                }
            }
        }

        if (this.floatingLabels.size() > 0 && this.slots.size() > 0) {
            UnitStats stats;
            // each label moves step by step to its target cell and is removed there
            for (int i = 0; i < this.floatingLabels.size(); i++) {
                stats = (UnitStats) this.floatingLabels.elementAt(i);
                // Each step covers half of the remaining distance and snaps once that half is 0.
                // From 0 toward 100: 50, 75, 87, 93, 96, 98, 99, 100.
                if (stats.x != stats.maxHealth) {
                    if ((stats.maxHealth - stats.x >> 1) == 0) {
                        stats.x = stats.maxHealth;
                    } else {
                        stats.x += stats.maxHealth - stats.x >> 1;
                    }
                }

                if (stats.y != stats.radius) {
                    if ((stats.radius - stats.y >> 1) == 0) {
                        stats.y = stats.radius;
                    } else {
                        stats.y += stats.radius - stats.y >> 1;
                    }
                }

                // Only chips marked visible, which are the ones being moved, count as arrived;
                // chips at rest stay in place.
                if (stats.visible && stats.x == stats.maxHealth && stats.y == stats.radius) {
                    stats.alive = true;
                }

                if (stats.alive) {
                    this.floatingLabels.removeElement(stats);
                    // When the moved chip lands, it is replaced by a single chip at rest on toSlot
                    // with that seat's count from turnSlots, and the move ends.
                    if (this.moving) {
                        Bounds target = (Bounds) this.slots.elementAt(this.toSlot);
                        int slotIndex = DiceTableScreen.indexOfString(this.slotIds, this.turn);
                        int x = target.x;
                        int y = target.bottom;
                        int targetX = target.x;
                        int targetY = target.bottom;
                        byte b = this.turnSlots[this.turn][this.toSlot];
                        int direction = DiceTableScreen.toDirection(slotIndex);
                        byte slot = this.toSlot;
                        this.addSprite(x, y, targetX, targetY, b, direction, slot, slot, false);
                        this.moving = false;
                    }
                }
            }

            // While a move is pending, every chip whose health equals fromSlot is retargeted to
            // the toSlot corner and marked visible so that it glides and lands.
            Bounds target = (Bounds) this.slots.elementAt(this.toSlot);
            if (this.moving) {
                for (int i = 0; i < this.floatingLabels.size(); i++) {
                    stats = (UnitStats) this.floatingLabels.elementAt(i);
                    if (stats.health == this.fromSlot) {
                        stats.maxHealth = target.x;
                        stats.radius = target.bottom;
                        stats.visible = true;
                    }
                }

            }
        }

        if (this.animations.size() > 0) {
            Animation animation;
            for (int i = 0; i < this.animations.size(); i++) {
                animation = (Animation) this.animations.elementAt(i);
                animation.update();
                // After setResults, each animation is fixed on its entry in order and set looping;
                // order must have at least as many entries as there are animations.
                if (this.resultsReady) {
                    animation.startFrame = this.order[i];
                    animation.looping = true;
                }
            }
        }

        for (int i = 0; i < this.projectiles2.size(); i++) {
            Projectile projectile = (Projectile) this.projectiles2.elementAt(i);
            int heading = GameUtils.atan2Degrees(projectile.spawnX - projectile.width, -(projectile.spawnY - projectile.height));
            // Turns by flags degrees per tick until within 10 degrees of the heading, then locks
            // on and speeds up by 2 each tick.
            if (GameUtils.abs(heading - projectile.layer) > 10) {
                projectile.layer -= ((Widget) projectile).flags * projectile.turnDir;
                projectile.layer = GameUtils.normalizeAngle(projectile.layer);
            } else {
                projectile.layer = heading;
                projectile.kind += 2;
            }
            if (projectile.frame >= 4) {
                projectile.frame = 0;
            }
            projectile.frame++;
            int dx = projectile.kind * GameUtils.cos(projectile.layer) >> 10;
            int dy = -(projectile.kind * GameUtils.sin(projectile.layer)) >> 10;
            // Removed once the remaining distance is less than one step, so it never overshoots by
            // more than one step.
            if (GameUtils.distance(projectile.width, projectile.height, projectile.spawnX, projectile.spawnY) >= projectile.kind) {
                projectile.width += dx;
                projectile.height += dy;
            } else {
                this.projectiles2.removeElement(projectile);
            }
        }

    }

    /**
     * Shows the round's results: locks the round, sets the center soft key to command 8 and
     * credits each occupied seat.
     */
    public final void setResults(int[] results) {
        this.values = results;
        this.resultsReady = true;
        BaseScreen.locked = true;
        this.rightItem = null;
        this.shown = false;
        this.flashTimer = 0;
        ((MenuScreen) this).centerItem = this.menuSelect;
        byte b = 0;
        MapActor actor;

        // Seats 0 to 4, so results and BaseScreen.actors need at least five entries; a seat whose
        // levelId is -1 gets nothing.
        while (b < 5) {
            actor = (MapActor) BaseScreen.actors.elementAt(b);
            if (((Walker) actor).levelId != -1) {
                BaseScreen.showNotice(((Walker) actor).levelId, new StringBuffer(String.valueOf(this.values[b])).toString());
                actor.setDisplayHealth(actor.getDisplayHealth() + this.values[b]);
            }
            b = (byte) (b + 1);
        }

    }

    /**
     * Rebuilds seats and slotIds, adds chips for the current turn and leaves the table blocked
     * until the next handler call.
     */
    public final void rebuildList() {
        MapActor actor;
        BaseScreen.active = false;
        BaseScreen.blocked = true;
        this.slotIds.removeAllElements();
        this.loadTurns();
        int i = 0;
        while (i < BaseScreen.actors.size()) {
            actor = (MapActor) BaseScreen.actors.elementAt(i);
            if (((Walker) actor).levelId != BaseScreen.playerId) {
                this.slotIds.addElement(new StringBuffer(String.valueOf(i)).toString());
            }
            i++;
        }

        this.paintOverlay2();
        ((MenuScreen) this).centerItem = BaseScreen.menuView;

    }

    /**
     * The key counterpart of a tap, acting on the current cursor cell with the same betting and
     * placing rules.
     */
    public final void commitSelection() {

        if (!this.placing) {
            if (!this.lockedTurns[BaseScreen.indexOfActor(((Walker) GameMidlet.player).levelId)]) {

                if (this.moveCount < 6) {
                    this.spawnResults();
                }
                this.moveCount++;
            }
        } else if (this.pendingCell == -1) {
            if (this.selectedCell == -1) {
                this.selectedCell = this.cursor;
                int i = 15 + 15;
                ((MenuItem) ((MenuScreen) this).centerItem).label = TileInfo.decode("U\u1ea1", (15 + (i + (i + i)) + (3 + (3 + 3))) / (7 + (7 + 7)), 1);
                this.showHintText();
            } else {
                this.pendingCell = this.cursor;
                this.commitMove();
            }
        }
    }

    /**
     * Soft keys for a local player who is not BaseScreen.playerId: play in the center, command 9
     * on the right.
     */
    public final void showMenu() {
        ((MenuScreen) this).centerItem = BaseScreen.playItem;
        this.rightItem = this.menuHint;
        ((MenuItem) ((MenuScreen) this).centerItem).label = BattleScreen2.copyValueOf("\u0114\u1ea8.", (11 * 11 + (3 + 3)) / (11 + (11 + 11)), 59);
        ((MenuItem) this.rightItem).label = NumericKeypad.toString("Vl6*", (23 * 19 + (4 << 2)) / (19 << 2));
    }

    private MenuItem menuHint;


    /**
     * Puts the command 9 item on the right key so a chosen cell can be dropped.
     */
    public final void showHintText() {
        this.rightItem = this.menuHint;
        ((MenuItem) this.rightItem).label = BattleScreen2.copyValueOf("@'\u1e96)3s\u1eaa>", (5 + (5 << 2) + (4 << 2)) / (5 << 2), 108);
    }

    /**
     * Finds i by comparing decimal strings, so the list ["0","2","3","4"] and i = 3 give 2;
     * returns -1 when absent.
     */
    private static int indexOfString(Vector vector, int i) {
        for (int index = 0; index < vector.size(); index++) {
            String s = (String) vector.elementAt(index);
            if (s.equals(new StringBuffer(String.valueOf(i)).toString())) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Rebuilds slotIds after the base class has set its order.
     */
    public final void computeOrder() {
        super.computeOrder();
        this.slotIds.removeAllElements();

        for (int i = 0; i < BaseScreen.actors.size(); i++) {
            MapActor actor = (MapActor) BaseScreen.actors.elementAt(i);
            if (((Walker) actor).levelId != BaseScreen.playerId) {
                this.slotIds.addElement(new StringBuffer(String.valueOf(i)).toString());
            }
        }

    }

    /**
     * Starts a betting round lasting lvl seconds. The screen state is reset and the seats are
     * placed before active is raised and the clock starts, so update2 times the new round from
     * now.
     */
    public final void startGame(byte lvl) {
        super.onEnter2();
        GameCanvas.closeDialog();
        this.reset();
        BaseScreen.hideAll();
        this.slotIds.removeAllElements();
        this.loadTurns();
        int i = 0;
        while (i < BaseScreen.actors.size()) {
            MapActor actor = (MapActor) BaseScreen.actors.elementAt(i);
            if (((Walker) actor).levelId != BaseScreen.playerId) {
                this.slotIds.addElement(new StringBuffer(String.valueOf(i)).toString());
            }

            i++;
        }
        if (((Walker) GameMidlet.player).levelId != BaseScreen.playerId) {
            this.showMenu();
        } else {
            ((MenuScreen) this).centerItem = null;
            this.rightItem = null;
        }

        BaseScreen.locked = false;
        BaseScreen.active = true;
        BaseScreen.deadline = lvl;
        BaseScreen.startTime = GameCanvas.nowSeconds();
    }

    /**
     * Locks seat actorId, which stops its own input, and shows its chips.
     */
    public final void selectSlot(byte actorId) {
        this.turn = actorId;
        this.lockedTurns[this.turn] = true;
        this.paintOverlay2();
    }

    /**
     * Has no effect when from equals to; otherwise the move is carried out over the next update2
     * ticks.
     */
    public final void startMove(byte key, byte from, byte to) {
        if (from != to) {
            this.turn = key;
            this.fromSlot = from;
            this.toSlot = to;
            this.moving = true;
            this.state = 3;
        }
    }

    /**
     * Keeps the given array as the animation order, sends six Bounds where only cell order[0] has
     * top = 6, then starts the animations if there are none.
     */
    public final void applyOrder(byte[] order) {
        this.order = order;
        Vector vector = new Vector();
        for (int i = 0; i < 6; i++) {
            Bounds bounds = new Bounds();
            if (i == this.order[0]) {
                bounds.top = 6;
            }
            vector.addElement(bounds);
        }
        StatsReporter.getInstance().sendSlots(vector);
        this.spawnInitial();
    }

    /**
     * Places the first BaseScreen.slotCount actors that have a levelId at their seat points;
     * unitTypes has to be built by updateLayout beforehand.
     */
    public final void loadTurns() {
        for (int i = 0; i < BaseScreen.slotCount; i++) {
            MapActor actor = (MapActor) BaseScreen.actors.elementAt(i);
            if (((Walker) actor).levelId != -1) {
                actor.animOffset = 0;
                actor.setMode((byte) 0);
                actor.setFrameRow((int) ((Walker) actor).state);
                actor.setBounds(DiceTableScreen.unitTypes[BaseScreen.slotColumn[i]].row, DiceTableScreen.unitTypes[BaseScreen.slotColumn[i]].column);
                // Seats 2, 3 and 4 face Walker.altFrame; seats 0 and 1 face direction 0.
                if (BaseScreen.slotColumn[i] == 2 || BaseScreen.slotColumn[i] == 3 || BaseScreen.slotColumn[i] == 4) {
                    actor.direction = actor.savedDirection = Walker.altFrame;
                } else {
                    actor.savedDirection = 0;
                    actor.direction = 0;
                }
            }
        }
    }
}
