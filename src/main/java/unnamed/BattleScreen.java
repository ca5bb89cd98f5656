/*
 * Runs the race-betting screen, where six racers move along a track, two crowds of spectators
 * stand beside it, and the player may bet. enter() loads the shared images on first use, builds
 * the crowds, puts the racers on the map and chooses the soft-key commands. It works in three
 * modes: open betting, a running race, or watching an unfinished race without betting. update()
 * turns keys and pointer presses into selections in the racer list or the nine-amount bet popup,
 * and confirmSelection() acts on them when the pointer is released. update2() ticks the one-second
 * timers, detects when all racers have arrived, pays out pendingReward and animates the
 * spectators. Bets and racer-info requests go out through StatsReporter, and paint() draws from
 * the selection fields that the input code sets.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

/**
 * Race screen: six racers run along the track while the player can bet on
 * them. A bet panel lists the racers, and a popup offers the bet amounts.
 */
public final class BattleScreen extends BaseScreen3 implements StringCallback {

    /** Singleton instance of the screen. */
    public static BattleScreen instance;

    /**
     * Soft-key commands. The number given to each command in the constructor is the case that
     * onKey handles for it: Bet 1, Exit 2, Next 3, OK 6, Menu 7, Cancel 8.
     */
    private MenuItem nextCommand;
    private MenuItem menuCommand;
    public MenuItem exitCommand;
    private MenuItem betCommand;
    private MenuItem confirmBetCommand;
    private MenuItem cancelBetCommand;

    /** The six racers of the current race. */
    public Creature[] racers;
    /** Seconds left on the race timer. */
    private short timeLeft;
    /**
     * Combined with raceStarted, this chooses the mode. The countdown, the racer finish check, the
     * spectator animation and the camera only run when raceStarted is true or bettingPhase is
     * false.
     */
    private boolean bettingPhase;
    public boolean raceStarted;
    /** Set once every racer has reached the end of its track. */
    private boolean finished;
    /**
     * Time of the last one-second decrement of timeLeft; enter() resets it so the first tick comes
     * a full second after entry.
     */
    private long lastSecondTick;
    /**
     * enter() sets this to 48 when the race is already running, and update2 decrements it every
     * call. paint picks frame row 3 - countdownFrames/12: values 47 to 36 give row 0, and values
     * 11 to 1 give row 3.
     */
    public byte countdownFrames = 0;
    /**
     * enter() resets this to 1; nothing in this class reads it.
     */
    public byte phase = 1;
    /** Index of the racer the camera follows next. */
    public byte focusIndex;

    /**
     * Static, and also the flag for enter(): the image loading block runs only while this is still
     * null.
     */
    public static Image bannerImage;
    public static Image titleImage;
    /**
     * Five lane images and three flag images, loaded by index in enter().
     */
    public static Image[] laneImages;
    public static Image[] flagImages;

    /**
     * Speech bubble for text the player typed in. enter() replaces it, and update2 clears its
     * lines once its update reports true.
     */
    private Bubble bubble;
    /**
     * While this is non-null and the race has finished, update2 shows it as the menu screen, adds
     * its hits to the player's first currency, and then drops it.
     */
    public ScorePanel pendingReward;

    /**
     * Static, and rebuilt by every constructor call: three rows of twelve tile indices. Nothing in
     * this class reads it.
     */
    public static byte[][] tilePattern;

    // Layout geometry
    private int panelWidth;
    /**
     * Panel size in scaled units. enter() overrides the height with fixed values on screens 240
     * pixels tall or less.
     */
    private int panelHeight;
    /**
     * Screen position of the bet panel, centred by enter(). Everything from infoX to listHeight is
     * relative to this point, because paint translates to it.
     */
    private int panelX;
    private int panelY;
    /**
     * Info area on the left of the panel. The list area shares its top edge and its height.
     */
    private int infoX;
    private int infoY;
    private int infoWidth;
    private int infoHeight;
    /**
     * Racer list on the right of the panel. listX places it 8*scale in from the panel's right
     * edge.
     */
    private int listX;
    private int listY;
    private int listWidth;
    private int listHeight;
    /**
     * The popup uses absolute screen coordinates. They are centred on the screen, not on the
     * panel, and the hit tests use the same values.
     */
    private int popupX;
    private int popupY;
    private int popupWidth;
    private int popupHeight;

    // Sprite sheets
    private SpriteSheet frameSprite;
    /**
     * Frames are 31*scale square. Frame 1 marks a pressed racer icon and frame 0 is the normal
     * background.
     */
    private SpriteSheet slotSprite;
    /**
     * Frames are 14*scale square. Frame 0 is drawn next to the time left, frame 1 next to the
     * player's money.
     */
    private SpriteSheet iconSprite;
    /**
     * Frames are 60*scale by 24*scale. Row 1 draws a highlighted button, row 0 a normal one. Its
     * frameWidth also sets the spacing of the popup grid.
     */
    private SpriteSheet buttonSprite;

    /** Whether the bet-amount popup is open. */
    private boolean betPopupOpen = false;
    /**
     * Set to 5 when the popup's close square is pressed. Any non-zero value means a close is
     * pending until it is confirmed or the pointer is dragged away.
     */
    private byte closePressed = 0;
    /**
     * Vertical step between rows of the list: 35*scale, or a fixed 30 on small screens. The hit
     * tests use the same value, so touches line up with the drawn rows.
     */
    private byte rowSpacing;
    /**
     * Whole seconds shown at the top of the screen after the race has finished. update2 decrements
     * it once a second and stops it at 0.
     */
    public short countdown = 0;
    public long lastCountdownTick;
    /** Spectators spawned along the track. */
    public Vector crowd = new Vector();
    /**
     * levelId of the racer whose info was requested last. enter() sets it to -1 so that the next
     * check always sends a request.
     */
    private int requestedRacerId;
    private int infoTimer;
    /**
     * Row whose racer icon is pressed, or -1 when none is. Painting uses it to show the pressed
     * slot frame.
     */
    private int pressedSlot = -1;
    /**
     * Highlighted racer row, 0 to 5, or -1 after a drag moved off the row's bet button or after a
     * bet was sent.
     */
    private int selectedRacer = 0;
    /**
     * Index into betAmounts on a 3-by-3 grid, with row i/3 and column i%3; -1 means nothing is
     * chosen. For example, index 4 is the middle button, 2000.
     */
    private int selectedBet = 0;
    /** Frames left before a short tap is confirmed. */
    private byte releaseDelay;
    /**
     * True from a press on a list or popup element until the pointer is released.
     */
    private boolean touchActive = false;
    /**
     * Counts calls to update(). Subtracting touchStartFrame gives how many frames a press lasted.
     */
    private long frameCount;
    private long touchStartFrame;

    /**
     * Nine amounts laid out row by row in the popup: 100, 500, 1000 on the top row and 20000,
     * 30000, 50000 on the bottom row.
     */
    private int[] betAmounts = {100, 500, 1000, 2000, 5000, 10000, 20000, 30000, 50000};

    // Info of the selected racer
    private boolean showRacerInfo = false;
    /**
     * Filled only by setRacerInfo. The two ratings index StringTable.ratingNames when painted, so
     * they must be within that array.
     */
    private short racerIcon;
    private short winRate;
    private String racerName;
    private byte odds;
    private byte firstRating;
    private byte secondRating;

    /**
     * Returns the singleton instance, creating it if it does not yet exist.
     *
     * @return the shared {@link BattleScreen} instance
     */
    public static BattleScreen getInstance() {
        // Creates the instance on the first call; every later call returns that same object.
        if (instance == null) {
            return instance = new BattleScreen();
        }
        return instance;
    }

    public BattleScreen() {
        // The tile pattern is static, so each new screen object replaces the pattern for all
        // users.
        tilePattern = new byte[3][];
        tilePattern[0] = new byte[]{0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1};
        tilePattern[1] = new byte[]{2, 2, 2, 3, 3, 3, 2, 2, 2, 3, 3, 3};
        tilePattern[2] = new byte[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
        // Each MenuItem gets this screen as its handler, together with the command number that
        // onKey switches on.
        nextCommand = new MenuItem(StringTable.nextLabel, 3, this);
        betCommand = new MenuItem(StringTable.bet, 1, this);
        menuCommand = new MenuItem(StringTable.menuLabel, 7, this);
        confirmBetCommand = new MenuItem(StringTable.okLabel, 6, this);
        cancelBetCommand = new MenuItem(StringTable.cancelLabel, 8, this);
        exitCommand = new MenuItem(StringTable.exitLabel, 2, this);
        // Every size is multiplied by MenuScreen.scale. With scale 2, for example, the panel is
        // 440 by 480 pixels.
        panelWidth = 220 * MenuScreen.scale;
        panelHeight = 240 * MenuScreen.scale;
        infoX = 8 * MenuScreen.scale;
        infoY = listY = 23 * MenuScreen.scale;
        infoWidth = 105 * MenuScreen.scale;
        infoHeight = listHeight = 211 * MenuScreen.scale;
        listWidth = 95 * MenuScreen.scale;
        // With scale 1: 220 - 95 - 8 = 117, so the list covers x 117 to 212 inside the panel.
        listX = panelWidth - listWidth - 8 * MenuScreen.scale;
        // 200 per scale unit is 5 + 3 * (5 + 60), which is exactly three 60*scale buttons, each
        // preceded by a 5*scale gap.
        popupWidth = 180 * MenuScreen.scale + 10 * MenuScreen.scale + 10 * MenuScreen.scale;
        popupHeight = 110 * MenuScreen.scale;
        // With a 240 by 320 screen and scale 1, the 200 by 110 popup sits at (20, 105).
        popupX = (GameCanvas.screenWidth - popupWidth) / 2;
        popupY = (GameCanvas.screenHeight - popupHeight) / 2;
    }

    public final void onEnter2() {
        super.onEnter2();
    }

    /**
     * Prepares the screen for a race.
     *
     * @param racers       the six racers
     * @param timeLeft     seconds left on the race timer
     * @param raceStarted  whether the race is already running
     * @param bettingPhase whether bets can still be placed
     */
    public final void enter(Creature[] racers, short timeLeft, boolean raceStarted,
            boolean bettingPhase) {
        // Clears per-race state. Resetting requestedRacerId makes the next one-second tick request
        // info for the selected racer again.
        finished = false;
        phase = 1;
        requestedRacerId = -1;
        // Removes any modal and menu overlay. paint also requires modalScreen to be null before it
        // draws the final countdown.
        GameCanvas.modalScreen = null;
        GameCanvas.menuScreen = null;
        betPopupOpen = false;

        // The sprite sheets and images are loaded only on entry while bannerImage is still null.
        // Each path is StringTable.basePath() plus a string returned by a helper call.
        if (bannerImage == null) {
            // Any failure prints its stack trace and skips the rest of the loading. Images
            // assigned before the failure keep their values, the others stay null, and bannerImage
            // stays null if the failure comes before it is assigned.
            try {
                int i = 18 + 18;
                // Corner and edge tiles, 20*scale square, used by drawBorder to frame the info
                // area.
                frameSprite = new SpriteSheet(
                        Image.createImage(StringTable.basePath()
                                + TileInfo.decode("p2`!fku)w=ye\u007f%a+>~a<t",
                                        (18 + (i + (i + i)) + (4 + 4)) / (18 + 18), 65)),
                        20 * MenuScreen.scale, 20 * MenuScreen.scale);
                // Border tiles for the racer list, also 20*scale square. They are stored in the
                // shared Skin field, not in this screen.
                Skin.panelBorder = new SpriteSheet(Image.createImage("/race/popup/tile0.png"), 20 * MenuScreen.scale, 20 * MenuScreen.scale);
                WorldScreen.panelImage = Image.createImage("/race/arrow.png");
                int i1 = 8 + 8;
                // Background for each racer icon in the list.
                slotSprite = new SpriteSheet(
                        Image.createImage(StringTable.basePath()
                                + TileInfo.decode("q*so#oj;>}rstd{jn65",
                                        (8 + (i1 + (i1 + i1)) + (4 + (4 + 4))) / (8 + (8 + 8)), 90)),
                        31 * MenuScreen.scale, 31 * MenuScreen.scale);
                // Bet buttons, used both in the list and in the popup grid.
                buttonSprite = new SpriteSheet(
                        Image.createImage(StringTable.basePath()
                                + SoundPlayer.decodeText("qyyfw0<66&p\"xs$o>5/", (10 * 10 + (2 + 2)) / (10 + 10))),
                        60 * MenuScreen.scale, 24 * MenuScreen.scale);
                // Small icons for the time and money rows of the info panel.
                iconSprite = new SpriteSheet(
                        Image.createImage(StringTable.basePath()
                                + TownScreen.indexOf("#5c~=<>f4j*:$b+d2'|*", (12 * 9 + (3 + (3 + 3))) / (9 + (9 + 9)), 59)),
                        14 * MenuScreen.scale, 14 * MenuScreen.scale);

                bannerImage = Image.createImage(StringTable.basePath()
                        + NumericKeypad.toString("!q9.'x~y8{nr", (21 * 18 + (4 << 2)) / (18 << 2)));

                titleImage = Image.createImage(StringTable.basePath()
                        + PackedResources.lastIndexOf(((11 << 3) + (4 + 4)) / (11 + 11), "$d`orm\u007fam>7c"));

                // The lane image path is a prefix, then the index 0 to 4, then a suffix.
                laneImages = new Image[5];
                for (int i2 = 0; i2 < 5; i2++) {
                    laneImages[i2] = Image.createImage(StringTable.basePath()
                            + ImageFrame.concat((14 * 11 + (4 + 4)) / (11 << 2), "q{u|o:\">?n(g")
                            + i2 + BattleScreen2.copyValueOf("*f&}", (12 * 11 + (4 << 2)) / (12 << 2), 50));
                }

                // The flag paths are built in the same way with the indices 0 to 2.
                flagImages = new Image[3];
                for (int i3 = 0; i3 < 3; i3++) {
                    flagImages[i3] = Image.createImage(StringTable.basePath()
                            + PackedResources.lastIndexOf((5 + (5 << 2) + (3 + 3)) / (5 + (5 + 5)), "&f~ipo)#(c ")
                            + i3 + BattleScreen2.copyValueOf("(.xi", (21 * 15 + (4 << 2)) / (15 << 2), 88));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Map setup runs only when the race has not started. When entering a running race, the
        // racers and map already in place are kept.
        if (!raceStarted) {
            // At the start of betting, map objects whose alignment is 10 are taken off the map.
            if (bettingPhase) {
                for (int i = 0; i < GameMap.objects.size(); i++) {
                    Widget entity = (Widget) GameMap.objects.elementAt(i);
                    if (entity.alignment == 10) {
                        GameMap.removeActor(entity);
                    }
                }
            }
            // Full setup runs only when this screen is not yet the current one. It resets the map,
            // adds two crowds of ten spectators and the player, sets the camera bounds from the
            // settings, and centres the bet panel.
            if (instance != GameCanvas.currentScreen) {
                GameMap.reset();
                getInstance().onEnter2();
                GameMap.selectedIndex = -1;
                spawnCrowd(1);
                spawnCrowd(2);
                GameCanvas.settings.select(108);
                GameMap.addActor(GameMidlet.player);
                BattleScreen screen = getInstance();
                Camera.getInstance().setBounds(GameCanvas.settings);
                screen.panelX = (GameCanvas.screenWidth - screen.panelWidth) / 2;
                screen.panelY = (GameCanvas.screenHeight - screen.panelHeight) / 2;
                // On the normal layout, six rows reach down to 3 + 5*35 + 31 = 209 units, inside
                // the 211-unit list.
                screen.rowSpacing = (byte) (35 * MenuScreen.scale);
                // Compact layout for small screens
                if (((Displayable) GameCanvas.instance).getHeight() <= 240) {
                    // Fixed pixel sizes, not scaled. The last row ends at 3 + 5*30 + 31 = 184,
                    // just inside the 185-pixel list.
                    screen.rowSpacing = 30;
                    screen.panelHeight = 215;
                    screen.listHeight = 185;
                    screen.infoHeight = 185;
                }
                Camera.locked = false;
            }

            // racers must hold at least six entries, because the loop below reads indices 0 to 5.
            this.racers = null;
            this.racers = racers;
            if (racers != null) {
                // Each racer starts at width 20 with height 80 + 12*i, so the lanes run 80, 92 …
                // 140. crowdSay compares width against the camera's x offset, so on map objects
                // these two fields act as a position.
                for (int i = 0; i < 6; i++) {
                    ((Widget) this.racers[i]).width = 20;
                    ((Widget) this.racers[i]).height = 80 + i * 12;
                    GameMap.objects.addElement(this.racers[i]);
                }
                // The camera starts on racer 2. focusIndex 3 makes the first Next command move it
                // to racer 3.
                Camera.getInstance().follow = this.racers[2];
                focusIndex = 3;
            }

            // When the race has not started, the player's startX and width are set to 0.
            MapActor player = GameMidlet.player;
            ((Walker) player).startX = 0;
            ((Widget) player).width = 0;
        }

        // The player's height and startY are set to 96*scale on every entry, whatever the mode.
        MapActor player = GameMidlet.player;
        ((Widget) player).height = ((Walker) player).startY = 96 * MenuScreen.scale;
        this.raceStarted = raceStarted;
        this.bettingPhase = bettingPhase;
        this.timeLeft = timeLeft;
        // Restarts the one-second timer so the timer does not lose a second straight after entry.
        lastSecondTick = System.currentTimeMillis();

        // Running race: a 48-frame start animation, with Next on the left soft key and Menu on the
        // right.
        if (raceStarted) {
            countdownFrames = 48;
            centerItem = null;
            leftItem = nextCommand;
            rightItem = menuCommand;
        } else {
            rightItem = menuCommand;
            leftItem = null;
            centerItem = null;
            // Watching without betting. Each racer is moved forward through its steps until the
            // elapsed durations reach (timeLeft - 4) * 20. For example, with timeLeft 10 the limit
            // is 120, and durations 50, 50, 50 apply all three steps, because the step that
            // crosses the limit is still applied. If timeLeft is under 4, the limit is negative
            // and only the first step is applied.
            if (!bettingPhase) {
                leftItem = nextCommand;
                // Advance each racer to where it would be by now.
                for (int slot = 0; slot < 6; slot++) {
                    int elapsed = 0;
                    for (int step = 0; step < this.racers[slot].durations.length; step++) {
                        elapsed += this.racers[slot].durations[step];
                        ((Widget) this.racers[slot]).width +=
                                this.racers[slot].offsets[step] * this.racers[slot].durations[step];
                        this.racers[slot].step++;
                        if (elapsed >= (timeLeft - 4) * 20) {
                            break;
                        }
                    }
                }
            } else {
                // Betting: requests data for racer 0 by its levelId and shows the Bet command in
                // the centre.
                StatsReporter.getInstance().sendLevel(((Walker) this.racers[0]).levelId);
                centerItem = betCommand;
            }
        }

        // A new empty bubble on every entry drops any text left over from the previous race.
        bubble = new Bubble();
    }

    /**
     * Builds ten spectators for the given team, each equipped with one random
     * item of every category.
     *
     * @param side team of the spectators
     */
    private final void spawnCrowd(int side) {
        // Five candidate lists, one for each dirBits category from 10 to 50. Each spectator takes
        // one random item from every list.
        Vector firstSlot = new Vector();
        Vector secondSlot = new Vector();
        Vector thirdSlot = new Vector();
        Vector fourthSlot = new Vector();
        Vector fifthSlot = new Vector();

        // A definition qualifies only if posX is -1, kind is below 2000, pos[0] is positive, and
        // classType equals the side or is 0. The cast to SpriteLayer happens only after the first
        // three tests pass.
        for (int i = 0; i < RecordCache.spriteDefs.length; i++) {
            SpriteBase def = RecordCache.spriteDefs[i];
            SpriteLayer wearable;
            if (def.posX == -1 && def.kind < 2000 && def.pos[0] > 0
                    && ((wearable = (SpriteLayer) def).classType == side || wearable.classType == 0)) {
                if (wearable.dirBits == 10) {
                    firstSlot.addElement(wearable);
                } else if (def.dirBits == 20) {
                    secondSlot.addElement(wearable);
                } else if (def.dirBits == 30) {
                    thirdSlot.addElement(wearable);
                } else if (def.dirBits == 40) {
                    fourthSlot.addElement(wearable);
                } else if (def.dirBits == 50) {
                    fifthSlot.addElement(wearable);
                }
            }
        }
        // Ten spectators per side. Random.nextInt throws on a size of 0, so every category must
        // have at least one qualifying definition.
        for (int bot = 0; bot < 10; bot++) {
            MapActor b = new MapActor();
            b.team = (byte) side;
            ItemRecord w = new ItemRecord();
            w.code = ((SpriteBase) firstSlot.elementAt(GameUtils.random.nextInt(firstSlot.size()))).kind;
            b.equip(w);
            w = new ItemRecord();
            w.code = ((SpriteBase) secondSlot.elementAt(GameUtils.random.nextInt(secondSlot.size()))).kind;
            b.equip(w);
            w = new ItemRecord();
            w.code = ((SpriteBase) thirdSlot.elementAt(GameUtils.random.nextInt(thirdSlot.size()))).kind;
            b.equip(w);
            w = new ItemRecord();
            w.code = ((SpriteBase) fourthSlot.elementAt(GameUtils.random.nextInt(fourthSlot.size()))).kind;
            b.equip(w);
            w = new ItemRecord();
            w.code = ((SpriteBase) fifthSlot.elementAt(GameUtils.random.nextInt(fifthSlot.size()))).kind;
            b.equip(w);
            // Stats are refreshed only after all five items are equipped.
            b.refreshStats();
            crowd.addElement(b);
            // Alignment 9 marks spectators. update2 and crowdSay both search the map objects for
            // this value.
            b.alignment = 9;
            b.setName("");
            // Spectators sit at x = (bot+1) * mapWidth / 11, so a 640-pixel map gives 58 for the
            // first and 581 for the tenth. On y they alternate between two rows: 52 and 64 for
            // side 1, 160 and 172 for side 2.
            b.setPosition((bot + 1) * GameMap.columns * GameMap.tileSize / 11, side == 1 ? 52 + bot % 2 * 12 : 160 + bot % 2 * 12);
            GameMap.objects.addElement(b);
        }
    }

    /**
     * Handles a menu command.
     *
     * @param key command code
     */
    public final void onKey(int key) {
        // Cases 0 and 2 come from the Menu list and cases 1, 3 and 5 to 8 from the soft keys.
        // Codes with no case, and a Bet with no racer selected, do nothing.
        switch (key) {
            case 0: {
                // Sends a message of type 8 with no body, then shows the exit screen.
                StatsReporter connection = StatsReporter.getInstance();
                connection.open((byte) 8);
                connection.finish();
                GameCanvas.showExit();
                return;
            }
            // Opens the amount popup for the highlighted racer and switches the soft keys to
            // Cancel on the left and OK in the centre.
            case 1:
                if (selectedRacer >= 0) {
                    betPopupOpen = true;
                    centerItem = confirmBetCommand;
                    rightItem = null;
                    leftItem = cancelBetCommand;
                    return;
                }
                break;
            case 2: {
                // The confirmation text depends on whether the race is already running.
                BackAction listener = new BackAction(this);
                if (raceStarted) {
                    GameCanvas.showConfirm(StringTable.leaveRace, listener);
                    return;
                }
                GameCanvas.showConfirm(StringTable.leaveBetting, listener);
                return;
            }
            case 3:
                // Follows the racer at focusIndex, then advances the index. For example, at 5 it
                // follows racer 5, becomes 6, and wraps to 0.
                Camera.getInstance().follow = racers[focusIndex++];
                if (focusIndex >= 6) {
                    focusIndex = 0;
                    return;
                }
                break;
            case 5:
                // Next moves to the right soft key, replacing Menu, only when the race is running
                // or being watched.
                if (raceStarted || !bettingPhase) {
                    rightItem = nextCommand;
                }
                leftItem = null;
                return;
            case 6:
                // selectedBet is -1 after a drag moved off a button, and then no bet is sent. In
                // every case it falls through to case 8 to close the popup.
                if (selectedBet >= 0) {
                    StatsReporter.getInstance().sendBet(((Walker) racers[selectedRacer]).levelId, betAmounts[selectedBet]);
                }
                onKey(8);
                return;
            case 7: {
                // Builds a two-entry menu whose entries come back to this method as codes 0 and 2.
                Vector items = new Vector();
                items.addElement(new MenuItem(StringTable.raceListLabel, 0, this));
                items.addElement(new MenuItem(StringTable.exitLabel, 2, this));
                ScrollMenu2.getInstance().setItems(items, 0);
                return;
            }
            case 8:
                // Restores the betting soft keys and closes the popup. The highlighted racer stays
                // as it is.
                centerItem = betCommand;
                rightItem = menuCommand;
                leftItem = null;
                betPopupOpen = false;
                break;
            default:
                break;
        }
    }

    /**
     * Advances the race timers, the racers, the result and the spectators.
     */
    public final void update2() {
        // releaseDelay counts down once per call, and the tap is confirmed when it reaches 0.
        // Starting from 5 it goes 4, 3, 2, 1, 0, confirming on the fifth call, and then rests at
        // -1.
        if (releaseDelay >= 0) {
            releaseDelay--;
            if (releaseDelay == 0) {
                confirmSelection();
            }
        }
        // The countdown drops by at most one per call, however long the gap since the last tick.
        if ((raceStarted || !bettingPhase) && System.currentTimeMillis() - lastCountdownTick >= 1000L) {
            lastCountdownTick = System.currentTimeMillis();
            countdown--;
            if (countdown < 0) {
                countdown = 0;
            }
        }
        // Keep the player just above the bottom of the view.
        GameMidlet.player.moveTo(
                Camera.getInstance().offsetX + GameCanvas.centerX,
                Camera.getInstance().offsetY + GameCanvas.screenHeight - 40 * MenuScreen.scale);

        // After each second, infoTimer is above 0 and gets reset at once. So during betting, the
        // selected racer is checked once a second.
        if (System.currentTimeMillis() - lastSecondTick >= 1000L) {
            lastSecondTick = System.currentTimeMillis();
            timeLeft--;
            // Once timeLeft reaches 0 it stays there, and infoTimer stops advancing.
            if (timeLeft < 0) {
                timeLeft = 0;
            } else {
                infoTimer++;
                if (bettingPhase && !raceStarted && infoTimer > 0) {
                    infoTimer = 0;
                    // A new request is sent only when the selected racer's levelId differs from
                    // the last one requested, so holding a selection sends a single request.
                    if (selectedRacer >= 0 && racers != null && selectedRacer < 6
                            && racers[selectedRacer] != null
                            && ((Walker) racers[selectedRacer]).levelId != requestedRacerId) {
                        // ask for the info of the newly selected racer
                        requestedRacerId = ((Walker) racers[selectedRacer]).levelId;
                        StatsReporter.getInstance().sendLevel(requestedRacerId);
                    }
                }
            }
        }

        if (racers != null) {
            // A racer counts as arrived once its step has passed the last entry of its offsets.
            // Nothing counts while betting is open and the race has not started.
            int done = 0;
            for (int i = 0; i < 6; i++) {
                if ((raceStarted || !bettingPhase) && racers[i].step >= racers[i].offsets.length) {
                    done++;
                }
            }
            // All racers arrived: take them off the map.
            if (!finished && done == 6) {
                // finished guards the removal so racers are taken off the map once, when all six
                // have arrived.
                finished = true;
                for (int i = 0; i < 6; i++) {
                    GameMap.removeActor(racers[i]);
                }
            }
            // Pay out the result once it is known.
            if (finished && pendingReward != null) {
                // Clearing finished and pendingReward makes the payout happen once. addRect gets
                // the amount and a point 30*scale above the bottom centre of the screen.
                finished = false;
                GameCanvas.menuScreen = pendingReward;
                GameMidlet.player.currency[0] += pendingReward.hits;
                GameCanvas.addRect(pendingReward.hits, GameCanvas.centerX, GameCanvas.screenHeight - 30 * MenuScreen.scale, -1, -1);
                pendingReward = null;
            }
        }

        // The scene settings advance every frame, in every mode.
        GameCanvas.settings.update();

        if (raceStarted && countdownFrames > 0) {
            countdownFrames--;
        }

        // When the bubble's update reports true, its lines are dropped so that paint skips it.
        if (bubble != null && bubble.update()) {
            bubble.lines = null;
        }

        if (raceStarted || !bettingPhase) {
            // Spectators pick a new random action every 6-15 seconds.
            for (int i = 0; i < GameMap.objects.size(); i++) {
                // Every map object is cast to Walker, so this loop requires all of them to be
                // Walkers.
                Walker unit = (Walker) GameMap.objects.elementAt(i);
                if (((Widget) unit).alignment == 9) {
                    MapActor hero = (MapActor) unit;
                    // The next interval is 6 to 15 seconds. A roll of 1 sets state 0; 3 sets state
                    // 0 and performs an action; 2 sets state 7; 0, 4 and 5 set state 2, half of
                    // all outcomes.
                    if (System.currentTimeMillis() / 1000L - hero.lastActionTime > hero.actionInterval) {
                        hero.lastActionTime = (int) (System.currentTimeMillis() / 1000L);
                        hero.actionInterval = (short) (GameUtils.random.nextInt(10) + 6);
                        int r;
                        if ((r = GameUtils.random.nextInt(6)) == 1) {
                            hero.setState((byte) 0);
                        } else if (r == 3) {
                            hero.setState((byte) 0);
                            hero.performAction();
                        } else if (r == 2) {
                            hero.setState((byte) 7);
                        } else {
                            hero.setState((byte) 2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards a key to the text-entry screen before the default handling.
     *
     * @param key the key code
     */
    public final void onRelease(int key) {
        // Passes this screen as the StringCallback, so entered text comes back through accept().
        InputScreen.getInstance().showInput(key, this);
        super.onRelease(key);
    }

    /**
     * Handles key and pointer input for the bet panel and the bet popup.
     */
    public final void update() {
        super.update();

        // Counts frames for measuring press length. It increases once per call, whatever the mode.
        frameCount += 1L;

        if (GameCanvas.transition == null || !TutorialScreen.active) {
            super.update();
        }

        // In the popup, key 2 and key 8 move one row up or down within rows 0 to 2, and key 4 and
        // key 6 move one column within columns 0 to 2. For example, 4 goes up to 1 and left to 3.
        // Outside the popup, keys 2 and 8 move the racer highlight, kept between 0 and 5.
        if (GameCanvas.consumeKey(2)) {
            if (betPopupOpen) {
                if (selectedBet / 3 > 0) {
                    selectedBet -= 3;
                }
            } else {
                selectedRacer--;
                if (selectedRacer < 0) {
                    selectedRacer = 0;
                }
            }
        } else if (GameCanvas.consumeKey(8)) {
            if (betPopupOpen) {
                if (selectedBet / 3 < 2) {
                    selectedBet += 3;
                }
            } else {
                selectedRacer++;
                if (selectedRacer > 5) {
                    selectedRacer = 5;
                }
            }
        } else if (GameCanvas.consumeKey(4)) {
            if (betPopupOpen && selectedBet % 3 > 0) {
                selectedBet--;
            }
        } else if (GameCanvas.consumeKey(6) && (betPopupOpen && selectedBet % 3 < 2)) {
            selectedBet++;
        }

        // Pointer presses are handled only while betting is open before the race starts. Each
        // press consumes pointerHeld, so a single press is read once.
        if (GameCanvas.pointerHeld && racers != null && (!raceStarted && bettingPhase)) {
            if (!betPopupOpen) {
                for (int i = 0; i < 6; i++) {
                    // racer icon
                    if (GameCanvas.isPointerInRegion(panelX + listX + 32 * MenuScreen.scale / 2 - 15 * MenuScreen.scale,
                            panelY + listY + 3 * MenuScreen.scale + rowSpacing * i
                            + 31 * MenuScreen.scale / 2 - 15 * MenuScreen.scale,
                            31 * MenuScreen.scale, 31 * MenuScreen.scale)) {
                        // The icon's hit box is 31*scale square and starts 1*scale inside the
                        // list's left edge, at row top listY + 3*scale + rowSpacing*i. This
                        // matches the centred slot frame drawn in paint.
                        pressedSlot = i;
                        touchActive = true;
                        GameCanvas.pointerHeld = false;
                        touchStartFrame = frameCount;
                        break;
                    }
                    // bet button of the racer
                    if (GameCanvas.isPointerInRegion(panelX + listX + listWidth - 1 * MenuScreen.scale - buttonSprite.frameWidth,
                            panelY + listY + 3 * MenuScreen.scale + rowSpacing * i
                            + 31 * MenuScreen.scale / 2 - 15 * MenuScreen.scale,
                            60 * MenuScreen.scale, 31 * MenuScreen.scale)) {
                        // The bet button's hit box is right-aligned in the row and 60*scale by
                        // 31*scale. Pressing it only highlights the racer; the popup opens on
                        // release through confirmSelection.
                        selectedRacer = i;
                        touchActive = true;
                        GameCanvas.pointerHeld = false;
                        touchStartFrame = frameCount;
                        break;
                    }
                }
            } else if (!GameCanvas.isPointerInRegion(popupX + popupWidth - 30 * MenuScreen.scale,
                    popupY, 30 * MenuScreen.scale, 30 * MenuScreen.scale)) {
                // Nine hit boxes: x = popupX + 5s + col*(65s), y = popupY + popupHeight - 87s +
                // row*29s - 1s. With scale 1 and a 110-pixel popup the rows start at 22, 51 and
                // 80, and the last ends at 106.
                for (int i = 0; i < 9; i++) {
                    if (GameCanvas.isPointerInRegion(popupX + 5 * MenuScreen.scale + i % 3 * (5 * MenuScreen.scale + buttonSprite.frameWidth),
                            popupY + (popupHeight - 29 * MenuScreen.scale * 3) + i / 3 * 29 * MenuScreen.scale - 1 * MenuScreen.scale,
                            60 * MenuScreen.scale, 26 * MenuScreen.scale)) {
                        selectedBet = i;
                        GameCanvas.pointerHeld = false;
                        touchActive = true;
                        touchStartFrame = frameCount;
                        break;
                    }
                }
            } else {
                // close button of the popup
                GameCanvas.pointerHeld = false;
                // Any non-zero value marks the close square as pressed. It is confirmed on
                // release.
                closePressed = 5;
                touchActive = true;
                touchStartFrame = frameCount;
            }
        }

        if (touchActive) {
            // Dragging off the pressed element cancels it.
            if (GameCanvas.pointerDown) {
                if (selectedBet != -1) {
                    if (!GameCanvas.isPointerInRegion(
                            popupX + 5 * MenuScreen.scale
                            + selectedBet % 3 * (5 * MenuScreen.scale + buttonSprite.frameWidth),
                            popupY + (popupHeight - 29 * MenuScreen.scale * 3)
                            + selectedBet / 3 * 29 * MenuScreen.scale - 1 * MenuScreen.scale,
                            60 * MenuScreen.scale, 26 * MenuScreen.scale)) {
                        selectedBet = -1;
                    }
                } else if (closePressed != 0) {
                    if (!GameCanvas.isPointerInRegion(popupX + popupWidth - 30 * MenuScreen.scale,
                            popupY, 30 * MenuScreen.scale, 30 * MenuScreen.scale)) {
                        closePressed = 0;
                    }
                } else if (pressedSlot != -1) {
                    if (!GameCanvas.isPointerInRegion(panelX + listX + 32 * MenuScreen.scale / 2 - 15 * MenuScreen.scale,
                            panelY + listY + 3 * MenuScreen.scale
                            + rowSpacing * pressedSlot + 31 * MenuScreen.scale / 2
                            - 15 * MenuScreen.scale,
                            31 * MenuScreen.scale, 31 * MenuScreen.scale)) {
                        pressedSlot = -1;
                    }
                } else if (selectedRacer != -1 && (!betPopupOpen
                        && !GameCanvas.isPointerInRegion(
                                panelX + listX + listWidth - 1 * MenuScreen.scale - buttonSprite.frameWidth,
                                panelY + listY + 3 * MenuScreen.scale
                                + rowSpacing * selectedRacer + 31 * MenuScreen.scale / 2
                                - 15 * MenuScreen.scale,
                                60 * MenuScreen.scale, 31 * MenuScreen.scale))) {
                    selectedRacer = -1;
                }
            }

            if (GameCanvas.pointerUp) {
                // A short tap is confirmed after a small delay.
                if (frameCount - touchStartFrame <= 4L) {
                    // A press of four frames or less is confirmed five update2 calls later through
                    // releaseDelay. A longer press is confirmed at once. Either way pointerUp is
                    // consumed here.
                    releaseDelay = 5;
                } else {
                    confirmSelection();
                }
                touchActive = false;
                GameCanvas.pointerUp = false;
            }
        }
        // The camera moves only when the race is running or being watched; during betting the view
        // stays still.
        if (raceStarted || !bettingPhase) {
            Camera.getInstance().update();
        }
    }

    /** Acts on the element selected by the last touch. */
    private final void confirmSelection() {
        // Only one element acts per release, in the order bet amount, close, icon, bet button. A
        // bet sends the racer's levelId and the amount, clears both selections, and lets case 8 of
        // onKey close the popup and restore the soft keys.
        if (selectedBet != -1) {
            StatsReporter.getInstance().sendBet(((Walker) racers[selectedRacer]).levelId, betAmounts[selectedBet]);
            selectedBet = -1;
            selectedRacer = -1;
            betPopupOpen = false;
            onKey(8);
            return;
        }
        if (closePressed > 0) {
            // Closes the popup and clears the racer highlight; the soft keys are left unchanged
            // here.
            closePressed = 0;
            betPopupOpen = false;
            selectedRacer = -1;
            return;
        }
        if (pressedSlot != -1) {
            // A released racer icon requests that racer's data by levelId.
            StatsReporter.getInstance().sendLevel(((Walker) racers[pressedSlot]).levelId);
            pressedSlot = -1;
            return;
        }
        if (selectedRacer != -1) {
            // A released bet button opens the popup with the same soft keys as the Bet command.
            betPopupOpen = true;
            centerItem = confirmBetCommand;
            rightItem = null;
            leftItem = cancelBetCommand;
        }
    }

    /**
     * Draws a frame of border tiles and optionally fills its inside.
     */
    private static void drawBorder(Graphics g, int cx, int cy, int areaW, int areaH,
            SpriteSheet ss, int fill) {
        // Frames 0, 2, 5 and 7 are the top-left, top-right, bottom-left and bottom-right corners.
        // Frames 1 and 6 are the top and bottom edges, and 3 and 4 the left and right edges. A
        // fill of -1 leaves the inside empty.
        ss.drawRow(0, cx, cy, 0, g);
        ss.drawRow(2, cx + areaW - ss.frameWidth, cy, 0, g);
        ss.drawRow(5, cx, cy + areaH - ss.frameHeight, 0, g);
        ss.drawRow(7, cx + areaW - ss.frameWidth, cy + areaH - ss.frameHeight, 0, g);
        // ----- top and bottom edges -----
        for (int i = 0; i < (areaW - (ss.frameWidth << 1)) / ss.frameWidth; i++) {
            // Only whole tiles fit in the loop. For a 105-pixel width and 20-pixel tiles, that is
            // three tiles at 20, 40 and 60.
            ss.drawRow(1, cx + (i + 1) * ss.frameWidth, cy, 0, g);
            ss.drawRow(6, cx + (i + 1) * ss.frameWidth, cy + areaH - ss.frameHeight, 0, g);
        }
        // One more edge tile is set flush against the right corner to cover the remainder. In the
        // 105-pixel example it sits at 65, overlapping the tile at 60.
        ss.drawRow(1, cx + areaW - (ss.frameWidth << 1), cy, 0, g);
        ss.drawRow(6, cx + areaW - (ss.frameWidth << 1), cy + areaH - ss.frameHeight, 0, g);
        // ----- left and right edges -----
        for (int j = 0; j < (areaH - (ss.frameHeight << 1)) / ss.frameHeight; j++) {
            ss.drawRow(3, cx, cy + (j + 1) * ss.frameHeight, 0, g);
            ss.drawRow(4, cx + areaW - ss.frameWidth, cy + (j + 1) * ss.frameHeight, 0, g);
        }
        // The same flush tile is placed above the bottom corners to close any vertical gap.
        ss.drawRow(3, cx, cy + areaH - (ss.frameHeight << 1), 0, g);
        ss.drawRow(4, cx + areaW - ss.frameWidth, cy + areaH - (ss.frameHeight << 1), 0, g);
        // ----- interior fill -----
        if (fill != -1) {
            g.setColor(fill);
            g.fillRect(cx + ss.frameWidth, cy + ss.frameHeight, areaW - (ss.frameWidth << 1), areaH - (ss.frameHeight << 1));
        }
    }

    public final void paint(Graphics g) {
        // Track and scenery come first, so the panel and popup are drawn on top of them.
        paintBackground(g);
        GameCanvas.resetGraphics(g);

        if (bettingPhase) {
            // The panel is drawn in screen coordinates before the translate below moves the
            // origin.
            GameCanvas.layout.drawPanel(g, panelX, panelY, panelWidth, panelHeight,
                    ScrollPanel.palette[2], ScrollPanel.palette[3], 1);

            // Panel-local coordinates from here on
            g.translate(panelX, panelY);

            GameCanvas.downMenuItem.drawString(g, StringTable.bet, panelWidth / 2, 6 * MenuScreen.scale, 2);

            // The info area gets only a border, while the list also gets a solid fill inside its
            // border tiles.
            drawBorder(g, infoX, infoY, infoWidth, infoHeight, frameSprite, -1);
            drawBorder(g, listX, listY, listWidth, listHeight, Skin.panelBorder, -12335933);

            // ---- Racer list ----
            for (int i = 0; i < 6; i++) {
                // Anchor 3 centres the slot frame at listX + 16*scale. Its 31*scale box then
                // starts 1*scale inside the list, where the icon hit test begins.
                slotSprite.drawFrame(
                        pressedSlot == i ? 1 : 0,
                        listX + 32 * MenuScreen.scale / 2,
                        listY + 3 * MenuScreen.scale + rowSpacing * i + 31 * MenuScreen.scale / 2,
                        0, 3, g);
                // The racer's sprite is centred on the same point as its slot.
                RecordCache.drawTile(
                        g, racers[i].spriteId,
                        listX + 32 * MenuScreen.scale / 2,
                        listY + 3 * MenuScreen.scale + rowSpacing * i + 31 * MenuScreen.scale / 2,
                        3);
                // Odds next to the icon
                GameCanvas.leftMenuItem.drawString(g,
                        "x" + racers[i].rank,
                        listX + 32 * MenuScreen.scale / 2 + slotSprite.frameWidth / 2 - 5 * MenuScreen.scale,
                        listY + 3 * MenuScreen.scale + rowSpacing * i + 31 * MenuScreen.scale / 2
                        + slotSprite.frameHeight / 2 - MenuScreen.smallLineHeight,
                        2);
                // Bet button
                buttonSprite.drawRow(
                        selectedRacer == i ? 1 : 0,
                        listX + listWidth - 1 * MenuScreen.scale - buttonSprite.frameWidth,
                        listY + 7 * MenuScreen.scale + rowSpacing * i, 0, g);
                // Amount already bet, or the bet label
                if (racers[i].damage > 0) {
                    GameCanvas.downMenuItem.drawString(g,
                            "" + racers[i].damage,
                            listX + listWidth - 1 * MenuScreen.scale - buttonSprite.frameWidth / 2,
                            listY + 7 * MenuScreen.scale + rowSpacing * i + buttonSprite.frameHeight / 2
                            - MenuScreen.lineHeight / 2 - MenuScreen.scale - 1, 2);
                } else {
                    GameCanvas.downMenuItem.drawString(g, StringTable.bet,
                            listX + listWidth - 1 * MenuScreen.scale - buttonSprite.frameWidth / 2,
                            listY + 7 * MenuScreen.scale + rowSpacing * i + buttonSprite.frameHeight / 2
                            - MenuScreen.lineHeight / 2 - MenuScreen.scale - 1, 2);
                }
            }

            // ---- Selected racer info ----
            if (showRacerInfo && racers != null) {
                // Info is drawn only after setRacerInfo has been called at least once.
                GameCanvas.downMenuItem.drawString(g, racerName,
                        infoX + infoWidth / 2,
                        infoY + 6 * MenuScreen.scale, 2);
                RecordCache.drawTile(
                        g, racerIcon, infoX + infoWidth / 2,
                        infoY + 40 * MenuScreen.scale, 3);
                // sx holds the y position of each info row, starting 70*scale below the top of the
                // info area and moving down by lineHeight per row.
                int sx = infoY + 70 * MenuScreen.scale;
                GameCanvas.downMenuItem.drawString(g, StringTable.winRate,
                        infoX + 5 * MenuScreen.scale, sx, 0);
                GameCanvas.menuItemS.drawString(g, winRate + "%",
                        infoX + infoWidth - 8 * MenuScreen.scale,
                        sx + MenuScreen.lineHeight / 2 - MenuScreen.smallLineHeight / 2, 1);
                sx += MenuScreen.lineHeight;
                GameCanvas.downMenuItem.drawString(g, StringTable.odds,
                        infoX + 5 * MenuScreen.scale, sx, 0);
                GameCanvas.menuItemS.drawString(g, "X" + odds,
                        infoX + infoWidth - 8 * MenuScreen.scale,
                        sx + MenuScreen.lineHeight / 2 - MenuScreen.smallLineHeight / 2, 1);
                sx += MenuScreen.lineHeight;
                GameCanvas.downMenuItem.drawString(g, StringTable.ratingA,
                        infoX + 5 * MenuScreen.scale, sx, 0);
                GameCanvas.menuItemS.drawString(g,
                        "" + StringTable.ratingNames[firstRating],
                        infoX + infoWidth - 8 * MenuScreen.scale,
                        sx + MenuScreen.lineHeight / 2 - MenuScreen.smallLineHeight / 2, 1);
                sx += MenuScreen.lineHeight;
                GameCanvas.downMenuItem.drawString(g, StringTable.ratingB,
                        infoX + 5 * MenuScreen.scale, sx, 0);
                GameCanvas.menuItemS.drawString(g,
                        "" + StringTable.ratingNames[secondRating],
                        infoX + infoWidth - 8 * MenuScreen.scale,
                        sx + MenuScreen.lineHeight / 2 - MenuScreen.smallLineHeight / 2, 1);
                // Time left
                iconSprite.drawFrame(
                        0,
                        infoX + iconSprite.frameWidth / 2 + 8 * MenuScreen.scale,
                        infoY + infoHeight - BaseScreen3.rowHeight
                        - iconSprite.frameHeight
                        - 8 * MenuScreen.scale, 0, 3, g);
                // The time-left text sits beside the clock icon, raised by half a line so the two
                // share a vertical centre.
                GameCanvas.downMenuItem.drawString(g, String.valueOf(timeLeft),
                        infoX + 8 * MenuScreen.scale + iconSprite.frameWidth + 2 * MenuScreen.scale,
                        infoY + infoHeight - BaseScreen3.rowHeight - iconSprite.frameHeight
                        - 8 * MenuScreen.scale
                        - GameCanvas.downMenuItem.lineHeight() / 2, 0);
                // Player money
                iconSprite.drawFrame(
                        1,
                        infoX + iconSprite.frameWidth / 2 + 8 * MenuScreen.scale,
                        infoY + infoHeight - BaseScreen3.rowHeight - MenuScreen.scale, 0, 3, g);
                // The player's money sits on a second row near the bottom of the info area, beside
                // icon frame 1.
                GameCanvas.downMenuItem.drawString(g,
                        String.valueOf(GameMidlet.player.currency[0]),
                        infoX + 8 * MenuScreen.scale + iconSprite.frameWidth + 2 * MenuScreen.scale,
                        infoY + infoHeight - BaseScreen3.rowHeight - MenuScreen.scale - MenuScreen.lineHeight / 2, 0);
            }

            // The popup is drawn last so it covers the panel. paintBetPopup resets the graphics,
            // which drops the panel translation.
            if (betPopupOpen) {
                paintBetPopup(g);
            }

        } else {
            // Start countdown animation
            ImageFrame fx;
            // Shown only while a running race is still in its start frames. Entry 1065's image
            // holds four stacked frames of height/4 each, drawn at the screen centre.
            if (raceStarted && countdownFrames > 0
                    && (fx = RecordCache.getItemEntry((short) 1065)).state != -1) {
                int h = fx.height / 4;
                g.drawRegion(fx.image, 0,
                        (3 - countdownFrames / 12) * h, fx.width, h,
                        0, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
            }
        }

        // Resets the graphics so the bubble and the soft keys are drawn in screen coordinates.
        GameCanvas.resetGraphics(g);
        if (bubble != null && bubble.lines != null) {
            bubble.paint(g);
        }

        // The base screen is skipped only when a transition is showing while the tutorial is
        // active.
        if (GameCanvas.transition == null || !TutorialScreen.active) {
            super.paint(g);
        }

        // The seconds counter appears at the top centre only after every racer has arrived and no
        // modal screen is open.
        if ((raceStarted || !bettingPhase)
                && (GameCanvas.modalScreen == null && finished)) {
            GameCanvas.fireMenuItem.drawString(g, String.valueOf(countdown), GameCanvas.centerX, 5, 2);
        }

        GameCanvas.paintOverlayBackground(g);
    }

    /** Draws the popup with the bet amounts. */
    private final void paintBetPopup(Graphics g) {
        // The reset removes the panel translation before moving the origin to the popup's top-left
        // corner.
        GameCanvas.resetGraphics(g);
        GameCanvas.layout.drawPanel(g, popupX, popupY, popupWidth, popupHeight,
                ScrollPanel.palette[2], ScrollPanel.palette[3], 1);
        g.translate(popupX, popupY);

        GameCanvas.downMenuItem.drawString(g, StringTable.betAmount, popupWidth / 2, 10 * MenuScreen.scale, 2);

        for (int i = 0; i < 9; i++) {
            // Buttons use the same grid as the hit test, except that the hit box starts 1*scale
            // higher. The selected index is drawn with the highlighted row.
            buttonSprite.drawRow(
                    selectedBet == i ? 1 : 0,
                    5 * MenuScreen.scale + i % 3 * (5 * MenuScreen.scale + buttonSprite.frameWidth),
                    popupHeight - 29 * MenuScreen.scale * 3 + i / 3 * 29 * MenuScreen.scale, 0, g);
            // Each amount is centred on its button, using half the button height and half a small
            // line.
            GameCanvas.rightMenuItem.drawString(g,
                    String.valueOf(betAmounts[i]),
                    5 * MenuScreen.scale + i % 3 * (5 * MenuScreen.scale + buttonSprite.frameWidth) + buttonSprite.frameWidth / 2,
                    popupHeight - 29 * MenuScreen.scale * 3 + i / 3 * 29 * MenuScreen.scale + buttonSprite.frameHeight / 2
                    - MenuScreen.smallLineHeight / 2,
                    2);
        }
    }

    /** Draws the scenery and the track tiles at both ends of the map. */
    public final void paintBackground(Graphics g) {
        // The settings draw the background first, then the track cells, then the foreground on
        // top.
        GameCanvas.resetGraphics(g);
        GameCanvas.settings.paintBackground(g);

        // Six alternating cells, frames 2 and 3, fill map rows 6 to 11 at column 3 and at column
        // columns-3. Each column is drawn only when the camera is near that end. With 16-pixel
        // tiles and scale 1, the left column at x 48 is drawn while offsetX is 64 or less.
        for (int i = 0; i < 6; i++) {
            if (Camera.getInstance().offsetX <= 4 * (GameMap.tileSize * MenuScreen.scale)) {
                GameMap.tierLimit.drawCell(0, i % 2 == 0 ? 2 : 3,
                        3 * (GameMap.tileSize * MenuScreen.scale),
                        (i + 6) * GameMap.tileSize * MenuScreen.scale, 0, g);
            }
            if (Camera.getInstance().offsetX + GameCanvas.screenWidth
                    >= (GameMap.columns - 3) * (GameMap.tileSize * MenuScreen.scale)) {
                GameMap.tierLimit.drawCell(0, i % 2 == 0 ? 2 : 3,
                        (GameMap.columns - 3) * (GameMap.tileSize * MenuScreen.scale),
                        (i + 6) * GameMap.tileSize * MenuScreen.scale, 0, g);
            }
        }
        GameCanvas.settings.paintForeground(g);
        GameCanvas.resetGraphics(g);
    }

    /**
     * Shows the entered text as a bubble and sends it.
     *
     * @param info the entered text
     */
    public final void accept(String info) {
        // Empty text is ignored: no bubble is shown and no message is sent.
        if (info.equals("")) {
            return;
        }
        bubble = new Bubble(50, info, (byte) 0);
        // The bubble is centred horizontally and placed above both the soft-key row and the input
        // form.
        bubble.posX = GameCanvas.centerX;
        bubble.posY = GameCanvas.screenHeight - bubble.height
                - BaseScreen3.rowHeight
                - InputScreen.getInstance().form.height;
        // Sends the text as a message of type 9, one UTF string.
        StatsReporter connection = StatsReporter.getInstance();
        connection.open((byte) 9);
        connection.writeUTF2(info);
        connection.finish();
    }

    /** Stores the info of the selected racer for the info panel. */
    public final void setRacerInfo(short racerIcon, String name, short winRate, byte odds,
            byte firstRating, byte secondRating) {
        // Each call overwrites the shown info. Once set, the info panel stays visible for the rest
        // of the screen's life.
        showRacerInfo = true;
        this.racerIcon = racerIcon;
        racerName = name;
        this.winRate = winRate;
        this.odds = odds;
        this.firstRating = firstRating;
        this.secondRating = secondRating;
    }

    /**
     * Lets a random visible spectator say the given text.
     *
     * @param text the text to show
     */
    public final void crowdSay(String text) {
        Vector visible = new Vector();
        // The search window is one screen wide, starting at the camera's x offset. During a
        // running or watched race it is moved a third of a screen to the right.
        int left = Camera.getInstance().offsetX;
        if (raceStarted || !bettingPhase) {
            left += GameCanvas.screenWidth / 3;
        }
        for (int i = 0; i < GameMap.objects.size(); i++) {
            // Every map object is cast to Walker, and spectators are chosen by alignment 9 with
            // width*scale strictly inside the window.
            Widget entity = (Walker) GameMap.objects.elementAt(i);
            if (entity.alignment == 9 && entity.width * MenuScreen.scale > left
                    && entity.width * MenuScreen.scale < left + GameCanvas.screenWidth) {
                visible.addElement(entity);
            }
        }
        // When no spectator is in view, the text is dropped; otherwise one random visible
        // spectator gets a new bubble.
        if (visible.size() > 0) {
            MapActor speaker = (MapActor) visible.elementAt(GameUtils.random.nextInt(visible.size()));
            ((Walker) speaker).bubble = new Bubble(50, text, (byte) 0);
        }
    }
}
