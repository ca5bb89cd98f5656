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

    private GameUtils nextCommand;
    private GameUtils menuCommand;
    public GameUtils exitCommand;
    private GameUtils betCommand;
    private GameUtils confirmBetCommand;
    private GameUtils cancelBetCommand;

    /** The six racers of the current race. */
    public MapActor[] racers;
    /** Seconds left on the race timer. */
    private short timeLeft;
    private boolean bettingPhase;
    public boolean raceStarted;
    /** Set once every racer has reached the end of its track. */
    private boolean finished;
    private long lastSecondTick;
    public byte countdownFrames = 0;
    public byte phase = 1;
    /** Index of the racer the camera follows next. */
    public byte focusIndex;

    public static Image bannerImage;
    public static Image titleImage;
    public static Image[] laneImages;
    public static Image[] flagImages;

    private Bubble bubble;
    public ScorePanel result;

    public static byte[][] tilePattern;

    // Layout geometry
    private int panelWidth;
    private int panelHeight;
    private int panelX;
    private int panelY;
    private int infoX;
    private int infoY;
    private int infoWidth;
    private int infoHeight;
    private int listX;
    private int listY;
    private int listWidth;
    private int listHeight;
    private int popupX;
    private int popupY;
    private int popupWidth;
    private int popupHeight;

    // Sprite sheets
    private SpriteSheet frameSprite;
    private SpriteSheet slotSprite;
    private SpriteSheet iconSprite;
    private SpriteSheet buttonSprite;

    /** Whether the bet-amount popup is open. */
    private boolean betPopupOpen = false;
    private byte closePressed = 0;
    private byte rowSpacing;
    public short countdown = 0;
    public long lastCountdownTick;
    /** Spectators spawned along the track. */
    public Vector crowd = new Vector();
    private int requestedRacerId;
    private int infoTimer;
    private int pressedSlot = -1;
    private int selectedRacer = 0;
    private int selectedBet = 0;
    /** Frames left before a short tap is confirmed. */
    private byte releaseDelay;
    private boolean touchActive = false;
    private long frameCount;
    private long touchStartFrame;

    private int[] betAmounts = {100, 500, 1000, 2000, 5000, 10000, 20000, 30000, 50000};

    // Info of the selected racer
    private boolean showRacerInfo = false;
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
        if (instance == null) {
            return instance = new BattleScreen();
        }
        return instance;
    }

    public BattleScreen() {
        tilePattern = new byte[3][];
        tilePattern[0] = new byte[]{0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1};
        tilePattern[1] = new byte[]{2, 2, 2, 3, 3, 3, 2, 2, 2, 3, 3, 3};
        tilePattern[2] = new byte[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
        nextCommand = new GameUtils(Text.next, 3, this);
        betCommand = new GameUtils(Text.bet, 1, this);
        menuCommand = new GameUtils(Text.menu, 7, this);
        confirmBetCommand = new GameUtils(Text.ok, 6, this);
        cancelBetCommand = new GameUtils(Text.cancel, 8, this);
        exitCommand = new GameUtils(Text.exit, 2, this);
        panelWidth = 220 * Screen.scale;
        panelHeight = 240 * Screen.scale;
        infoX = 8 * Screen.scale;
        infoY = listY = 23 * Screen.scale;
        infoWidth = 105 * Screen.scale;
        infoHeight = listHeight = 211 * Screen.scale;
        listWidth = 95 * Screen.scale;
        listX = panelWidth - listWidth - 8 * Screen.scale;
        popupWidth = 180 * Screen.scale + 10 * Screen.scale + 10 * Screen.scale;
        popupHeight = 110 * Screen.scale;
        popupX = (GameCanvas.width - popupWidth) / 2;
        popupY = (GameCanvas.height - popupHeight) / 2;
    }

    public final void reset() {
        super.reset();
    }

    /**
     * Prepares the screen for a race.
     *
     * @param racers       the six racers
     * @param timeLeft     seconds left on the race timer
     * @param raceStarted  whether the race is already running
     * @param bettingPhase whether bets can still be placed
     */
    public final void enter(MapActor[] racers, short timeLeft, boolean raceStarted,
            boolean bettingPhase) {
        finished = false;
        phase = 1;
        requestedRacerId = -1;
        GameCanvas.popup = null;
        GameCanvas.resultPanel = null;
        betPopupOpen = false;

        if (bannerImage == null) {
            try {
                int i = 18 + 18;
                frameSprite = new SpriteSheet(
                        Image.createImage(Text.getImagePath()
                                + TileInfo.decode("p2`!fku)w=ye\u007f%a+>~a<t",
                                        (18 + (i + (i + i)) + (4 + 4)) / (18 + 18), 65)),
                        20 * Screen.scale, 20 * Screen.scale);
                int i1 = 8 + 8;
                slotSprite = new SpriteSheet(
                        Image.createImage(Text.getImagePath()
                                + TileInfo.decode("q*so#oj;>}rstd{jn65",
                                        (8 + (i1 + (i1 + i1)) + (4 + (4 + 4))) / (8 + (8 + 8)), 90)),
                        31 * Screen.scale, 31 * Screen.scale);
                buttonSprite = new SpriteSheet(
                        Image.createImage(Text.getImagePath()
                                + SoundPlayer.decodeText("qyyfw0<66&p\"xs$o>5/", (10 * 10 + (2 + 2)) / (10 + 10))),
                        60 * Screen.scale, 24 * Screen.scale);
                iconSprite = new SpriteSheet(
                        Image.createImage(Text.getImagePath()
                                + TownScreen.indexOf("#5c~=<>f4j*:$b+d2'|*", (12 * 9 + (3 + (3 + 3))) / (9 + (9 + 9)), 59)),
                        14 * Screen.scale, 14 * Screen.scale);

                bannerImage = Image.createImage(Text.getImagePath()
                        + NumericKeypad.toString("!q9.'x~y8{nr", (21 * 18 + (4 << 2)) / (18 << 2)));

                titleImage = Image.createImage(Text.getImagePath()
                        + PackedResources.lastIndexOf(((11 << 3) + (4 + 4)) / (11 + 11), "$d`orm\u007fam>7c"));

                laneImages = new Image[5];
                for (int i2 = 0; i2 < 5; i2++) {
                    laneImages[i2] = Image.createImage(Text.getImagePath()
                            + ImageFrame.concat((14 * 11 + (4 + 4)) / (11 << 2), "q{u|o:\">?n(g")
                            + i2 + BattleScreen2.copyValueOf("*f&}", (12 * 11 + (4 << 2)) / (12 << 2), 50));
                }

                flagImages = new Image[3];
                for (int i3 = 0; i3 < 3; i3++) {
                    flagImages[i3] = Image.createImage(Text.getImagePath()
                            + PackedResources.lastIndexOf((5 + (5 << 2) + (3 + 3)) / (5 + (5 + 5)), "&f~ipo)#(c ")
                            + i3 + BattleScreen2.copyValueOf("(.xi", (21 * 15 + (4 << 2)) / (15 << 2), 88));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!raceStarted) {
            if (bettingPhase) {
                for (int i = 0; i < World.entities.size(); i++) {
                    Widget entity = (Widget) World.entities.elementAt(i);
                    if (entity.type == 10) {
                        World.remove(entity);
                    }
                }
            }
            if (instance != GameCanvas.currentScreen) {
                World.clear(World.entities);
                getInstance().reset();
                World.selectedIndex = -1;
                spawnCrowd(1);
                spawnCrowd(2);
                GameCanvas.effects.start(108);
                World.addPlayer(GameMidlet.player);
                BattleScreen screen = getInstance();
                Camera.get().setBounds(World.map);
                screen.panelX = (GameCanvas.width - screen.panelWidth) / 2;
                screen.panelY = (GameCanvas.height - screen.panelHeight) / 2;
                screen.rowSpacing = (byte) (35 * Screen.scale);
                // Compact layout for small screens
                if (((Displayable) GameCanvas.canvas).getHeight() <= 240) {
                    screen.rowSpacing = 30;
                    screen.panelHeight = 215;
                    screen.listHeight = 185;
                    screen.infoHeight = 185;
                }
                Camera.locked = false;
            }

            this.racers = null;
            this.racers = racers;
            if (racers != null) {
                for (int i = 0; i < 6; i++) {
                    ((Widget) this.racers[i]).globalX = 20;
                    ((Widget) this.racers[i]).globalY = 80 + i * 12;
                    World.entities.addElement(this.racers[i]);
                }
                Camera.get().target = this.racers[2];
                focusIndex = 3;
            }

            Hero player = GameMidlet.player;
            ((Unit) player).startX = 0;
            ((Widget) player).globalX = 0;
        }

        Hero player = GameMidlet.player;
        ((Widget) player).globalY = ((Unit) player).startY = 96 * Screen.scale;
        this.raceStarted = raceStarted;
        this.bettingPhase = bettingPhase;
        this.timeLeft = timeLeft;
        lastSecondTick = System.currentTimeMillis();

        if (raceStarted) {
            countdownFrames = 48;
            middleCommand = null;
            leftCommand = nextCommand;
            rightCommand = menuCommand;
        } else {
            rightCommand = menuCommand;
            leftCommand = null;
            middleCommand = null;
            if (!bettingPhase) {
                leftCommand = nextCommand;
                // Advance each racer to where it would be by now.
                for (int slot = 0; slot < 6; slot++) {
                    int elapsed = 0;
                    for (int step = 0; step < this.racers[slot].levelTimings.length; step++) {
                        elapsed += this.racers[slot].levelTimings[step];
                        ((Widget) this.racers[slot]).globalX +=
                                this.racers[slot].levelDurations[step] * this.racers[slot].levelTimings[step];
                        this.racers[slot].segment++;
                        if (elapsed >= (timeLeft - 4) * 20) {
                            break;
                        }
                    }
                }
            } else {
                Net.connection().requestRacerInfo(((Unit) this.racers[0]).id);
                middleCommand = betCommand;
            }
        }

        bubble = new Bubble();
    }

    /**
     * Builds ten spectators for the given team, each equipped with one random
     * item of every category.
     *
     * @param side team of the spectators
     */
    private final void spawnCrowd(int side) {
        Vector firstSlot = new Vector();
        Vector secondSlot = new Vector();
        Vector thirdSlot = new Vector();
        Vector fourthSlot = new Vector();
        Vector fifthSlot = new Vector();

        for (int i = 0; i < LevelDatabase.levelData.length; i++) {
            ItemDef def = LevelDatabase.levelData[i];
            WearableDef wearable;
            if (def.owner == -1 && def.id < 2000 && def.count > 0
                    && ((wearable = (WearableDef) def).team == side || wearable.team == 0)) {
                if (wearable.category == 10) {
                    firstSlot.addElement(wearable);
                } else if (def.category == 20) {
                    secondSlot.addElement(wearable);
                } else if (def.category == 30) {
                    thirdSlot.addElement(wearable);
                } else if (def.category == 40) {
                    fourthSlot.addElement(wearable);
                } else if (def.category == 50) {
                    fifthSlot.addElement(wearable);
                }
            }
        }
        for (int bot = 0; bot < 10; bot++) {
            Hero b = new Hero();
            b.team = (byte) side;
            GameObject w = new GameObject();
            w.id = ((ItemDef) firstSlot.elementAt(Rand.nextInt(firstSlot.size()))).id;
            b.equip(w);
            w = new GameObject();
            w.id = ((ItemDef) secondSlot.elementAt(Rand.nextInt(secondSlot.size()))).id;
            b.equip(w);
            w = new GameObject();
            w.id = ((ItemDef) thirdSlot.elementAt(Rand.nextInt(thirdSlot.size()))).id;
            b.equip(w);
            w = new GameObject();
            w.id = ((ItemDef) fourthSlot.elementAt(Rand.nextInt(fourthSlot.size()))).id;
            b.equip(w);
            w = new GameObject();
            w.id = ((ItemDef) fifthSlot.elementAt(Rand.nextInt(fifthSlot.size()))).id;
            b.equip(w);
            b.refreshStats();
            crowd.addElement(b);
        }
    }

    /**
     * Handles a menu command.
     *
     * @param key command code
     */
    public final void commandAction(int key) {
        switch (key) {
            case 0: {
                Connection connection = Net.connection();
                connection.begin((byte) 8);
                connection.send();
                GameCanvas.back();
                return;
            }
            case 1:
                if (selectedRacer >= 0) {
                    betPopupOpen = true;
                    middleCommand = confirmBetCommand;
                    rightCommand = null;
                    leftCommand = cancelBetCommand;
                    return;
                }
                break;
            case 2: {
                LeaveConfirm listener = new LeaveConfirm(this);
                if (raceStarted) {
                    GameCanvas.confirm(Text.leaveRace, listener);
                    return;
                }
                GameCanvas.confirm(Text.leaveBetting, listener);
                return;
            }
            case 3:
                Camera.get().target = racers[focusIndex++];
                if (focusIndex >= 6) {
                    focusIndex = 0;
                    return;
                }
                break;
            case 5:
                if (raceStarted || !bettingPhase) {
                    rightCommand = nextCommand;
                }
                leftCommand = null;
                return;
            case 6:
                Net.connection().placeBet(((Unit) racers[selectedRacer]).id, betAmounts[selectedBet]);
                commandAction(8);
                return;
            case 7: {
                Vector items = new Vector();
                items.addElement(new GameUtils(Text.quit, 0, this));
                items.addElement(new GameUtils(Text.exit, 2, this));
                PopupMenu.getInstance().show(items, 0);
                return;
            }
            case 8:
                middleCommand = betCommand;
                rightCommand = menuCommand;
                leftCommand = null;
                betPopupOpen = false;
                break;
            default:
                break;
        }
    }

    /**
     * Advances the race timers, the racers, the result and the spectators.
     */
    public final void tick() {
        if (releaseDelay >= 0) {
            releaseDelay--;
            if (releaseDelay == 0) {
                confirmSelection();
            }
        }
        if ((raceStarted || !bettingPhase) && System.currentTimeMillis() - lastCountdownTick >= 1000L) {
            lastCountdownTick = System.currentTimeMillis();
            countdown--;
            if (countdown < 0) {
                countdown = 0;
            }
        }
        // Keep the player just above the bottom of the view.
        GameMidlet.player.moveTo(
                Camera.get().scrollX + GameCanvas.centerX,
                Camera.get().scrollY + GameCanvas.height - 40 * Screen.scale);

        if (System.currentTimeMillis() - lastSecondTick >= 1000L) {
            lastSecondTick = System.currentTimeMillis();
            timeLeft--;
            if (timeLeft < 0) {
                timeLeft = 0;
            } else {
                infoTimer++;
                if (bettingPhase && !raceStarted && infoTimer > 0) {
                    infoTimer = 0;
                    if (selectedRacer >= 0 && racers != null && selectedRacer < 6
                            && racers[selectedRacer] != null
                            && ((Unit) racers[selectedRacer]).id != requestedRacerId) {
                        // ask for the info of the newly selected racer
                        requestedRacerId = ((Unit) racers[selectedRacer]).id;
                        Net.connection().requestRacerInfo(requestedRacerId);
                    }
                }
            }
        }

        if (racers != null) {
            int done = 0;
            for (int i = 0; i < 6; i++) {
                if ((raceStarted || !bettingPhase) && racers[i].segment >= racers[i].levelDurations.length) {
                    done++;
                }
            }
            // All racers arrived: take them off the map.
            if (!finished && done == 6) {
                finished = true;
                for (int i = 0; i < 6; i++) {
                    World.remove(racers[i]);
                }
            }
            // Pay out the result once it is known.
            if (finished && result != null) {
                finished = false;
                GameCanvas.resultPanel = result;
                GameMidlet.player.currency[0] += result.hits;
                GameCanvas.showReward(result.hits, GameCanvas.centerX, GameCanvas.height - 30 * Screen.scale, -1, -1);
                result = null;
            }
        }

        GameCanvas.effects.update();

        if (raceStarted && countdownFrames > 0) {
            countdownFrames--;
        }

        if (bubble != null && bubble.update()) {
            bubble.content = null;
        }

        if (raceStarted || !bettingPhase) {
            // Spectators pick a new random action every 6-15 seconds.
            for (int i = 0; i < World.entities.size(); i++) {
                Unit unit = (Unit) World.entities.elementAt(i);
                if (((Widget) unit).type == 9) {
                    Hero hero = (Hero) unit;
                    if (System.currentTimeMillis() / 1000L - hero.lastActionTime > hero.actionInterval) {
                        hero.lastActionTime = (int) (System.currentTimeMillis() / 1000L);
                        hero.actionInterval = (short) (Rand.nextInt(10) + 6);
                        int r;
                        if ((r = Rand.nextInt(6)) == 1) {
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
    public final void keyPressed(int key) {
        InputScreen.getInstance().handleKey(key, this);
        super.keyPressed(key);
    }

    /**
     * Handles key and pointer input for the bet panel and the bet popup.
     */
    public final void update() {
        super.update();

        frameCount += 1L;

        if (GameCanvas.tutorial == null || !TutorialScreen.active) {
            super.update();
        }

        if (GameCanvas.isKeyPressed(2)) {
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
        } else if (GameCanvas.isKeyPressed(8)) {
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
        } else if (GameCanvas.isKeyPressed(4)) {
            if (betPopupOpen && selectedBet % 3 > 0) {
                selectedBet--;
            }
        } else if (GameCanvas.isKeyPressed(6) && (betPopupOpen && selectedBet % 3 < 2)) {
            selectedBet++;
        }

        if (GameCanvas.pointerPressed && racers != null && (!raceStarted && bettingPhase)) {
            if (!betPopupOpen) {
                for (int i = 0; i < 6; i++) {
                    // racer icon
                    if (GameCanvas.isPointerIn(panelX + listX + 32 * Screen.scale / 2 - 15 * Screen.scale,
                            panelY + listY + 3 * Screen.scale + 35 * Screen.scale * i
                            + 31 * Screen.scale / 2 - 15 * Screen.scale,
                            31 * Screen.scale, 31 * Screen.scale)) {
                        pressedSlot = i;
                        touchActive = true;
                        GameCanvas.pointerPressed = false;
                        touchStartFrame = frameCount;
                        break;
                    }
                    // bet button of the racer
                    if (GameCanvas.isPointerIn(panelX + listX + listWidth - 1 * Screen.scale - buttonSprite.frameWidth,
                            panelY + listY + 3 * Screen.scale + 35 * Screen.scale * i
                            + 31 * Screen.scale / 2 - 15 * Screen.scale,
                            60 * Screen.scale, 31 * Screen.scale)) {
                        selectedRacer = i;
                        touchActive = true;
                        GameCanvas.pointerPressed = false;
                        touchStartFrame = frameCount;
                        break;
                    }
                }
            } else if (!GameCanvas.isPointerIn(popupX + popupWidth - 30 * Screen.scale,
                    popupY, 30 * Screen.scale, 30 * Screen.scale)) {
                for (int i = 0; i < 9; i++) {
                    if (GameCanvas.isPointerIn(popupX + 5 * Screen.scale + i % 3 * (5 * Screen.scale + buttonSprite.frameWidth),
                            popupY + (popupHeight - 29 * Screen.scale * 3) + i / 3 * 29 * Screen.scale - 1 * Screen.scale,
                            60 * Screen.scale, 26 * Screen.scale)) {
                        selectedBet = i;
                        GameCanvas.pointerPressed = false;
                        touchActive = true;
                        touchStartFrame = frameCount;
                        break;
                    }
                }
            } else {
                // close button of the popup
                GameCanvas.pointerPressed = false;
                closePressed = 5;
                touchActive = true;
                touchStartFrame = frameCount;
            }
        }

        if (touchActive) {
            // Dragging off the pressed element cancels it.
            if (GameCanvas.pointerDragged) {
                if (selectedBet != -1) {
                    if (!GameCanvas.isPointerIn(
                            popupX + 5 * Screen.scale
                            + selectedBet % 3 * (5 * Screen.scale + buttonSprite.frameWidth),
                            popupY + (popupHeight - 29 * Screen.scale * 3)
                            + selectedBet / 3 * 29 * Screen.scale - 1 * Screen.scale,
                            60 * Screen.scale, 26 * Screen.scale)) {
                        selectedBet = -1;
                    }
                } else if (closePressed != 0) {
                    if (!GameCanvas.isPointerIn(popupX + popupWidth - 30 * Screen.scale,
                            popupY, 30 * Screen.scale, 30 * Screen.scale)) {
                        closePressed = 0;
                    }
                } else if (pressedSlot != -1) {
                    if (!GameCanvas.isPointerIn(panelX + listX + 32 * Screen.scale / 2 - 15 * Screen.scale,
                            panelY + listY + 3 * Screen.scale
                            + 35 * Screen.scale * pressedSlot + 31 * Screen.scale / 2
                            - 15 * Screen.scale,
                            31 * Screen.scale, 31 * Screen.scale)) {
                        pressedSlot = -1;
                    }
                } else if (selectedRacer != -1 && (!betPopupOpen
                        && !GameCanvas.isPointerIn(
                                panelX + listX + listWidth - 1 * Screen.scale - buttonSprite.frameWidth,
                                panelY + listY + 3 * Screen.scale
                                + 35 * Screen.scale * selectedRacer + 31 * Screen.scale / 2
                                - 15 * Screen.scale,
                                60 * Screen.scale, 31 * Screen.scale))) {
                    selectedRacer = -1;
                }
            }

            if (GameCanvas.pointerReleased) {
                // A short tap is confirmed after a small delay.
                if (frameCount - touchStartFrame <= 4L) {
                    releaseDelay = 5;
                } else {
                    confirmSelection();
                }
                touchActive = false;
                GameCanvas.pointerReleased = false;
            }
        }
        if (raceStarted || !bettingPhase) {
            GameCanvas.effects.updateInput();
        }
    }

    /** Acts on the element selected by the last touch. */
    private final void confirmSelection() {
        if (selectedBet != -1) {
            Net.connection().placeBet(((Unit) racers[selectedRacer]).id, betAmounts[selectedBet]);
            selectedBet = -1;
            selectedRacer = -1;
            betPopupOpen = false;
            commandAction(8);
            return;
        }
        if (closePressed > 0) {
            closePressed = 0;
            betPopupOpen = false;
            selectedRacer = -1;
            return;
        }
        if (pressedSlot != -1) {
            Net.connection().requestRacerInfo(((Unit) racers[pressedSlot]).id);
            pressedSlot = -1;
            return;
        }
        if (selectedRacer != -1) {
            betPopupOpen = true;
            middleCommand = confirmBetCommand;
            rightCommand = null;
            leftCommand = cancelBetCommand;
        }
    }

    /**
     * Draws a frame of border tiles and optionally fills its inside.
     */
    private static void drawBorder(Graphics g, int cx, int cy, int areaW, int areaH,
            SpriteSheet ss, int fill) {
        ss.drawRow(0, cx, cy, 0, g);
        ss.drawRow(2, cx + areaW - ss.frameWidth, cy, 0, g);
        ss.drawRow(5, cx, cy + areaH - ss.frameHeight, 0, g);
        ss.drawRow(7, cx + areaW - ss.frameWidth, cy + areaH - ss.frameHeight, 0, g);
        // ----- top and bottom edges -----
        for (int i = 0; i < (areaW - (ss.frameWidth << 1)) / ss.frameWidth; i++) {
            ss.drawRow(1, cx + (i + 1) * ss.frameWidth, cy, 0, g);
            ss.drawRow(6, cx + (i + 1) * ss.frameWidth, cy + areaH - ss.frameHeight, 0, g);
        }
        ss.drawRow(1, cx + areaW - (ss.frameWidth << 1), cy, 0, g);
        ss.drawRow(6, cx + areaW - (ss.frameWidth << 1), cy + areaH - ss.frameHeight, 0, g);
        // ----- left and right edges -----
        for (int j = 0; j < (areaH - (ss.frameHeight << 1)) / ss.frameHeight; j++) {
            ss.drawRow(3, cx, cy + (j + 1) * ss.frameHeight, 0, g);
            ss.drawRow(4, cx + areaW - ss.frameWidth, cy + (j + 1) * ss.frameHeight, 0, g);
        }
        ss.drawRow(3, cx, cy + areaH - (ss.frameHeight << 1), 0, g);
        ss.drawRow(4, cx + areaW - ss.frameWidth, cy + areaH - (ss.frameHeight << 1), 0, g);
        // ----- interior fill -----
        if (fill != -1) {
            g.setColor(fill);
            g.fillRect(cx + ss.frameWidth, cy + ss.frameHeight, areaW - (ss.frameWidth << 1), areaH - (ss.frameHeight << 1));
        }
    }

    public final void paint(Graphics g) {
        paintBackground(g);
        GameCanvas.resetClip(g);

        if (bettingPhase) {
            GameCanvas.panelRenderer.drawPanel(g, panelX, panelY, panelWidth, panelHeight,
                    Palette.colors[2], Palette.colors[3], 1);

            // Panel-local coordinates from here on
            g.translate(panelX, panelY);

            GameCanvas.font.draw(g, Text.bet, panelWidth / 2, 6 * Screen.scale, 2);

            drawBorder(g, infoX, infoY, infoWidth, infoHeight, frameSprite, -1);
            drawBorder(g, listX, listY, listWidth, listHeight, Skin.panelBorder, -12335933);

            // ---- Racer list ----
            for (int i = 0; i < 6; i++) {
                slotSprite.drawFrame(
                        pressedSlot == i ? 1 : 0,
                        listX + 32 * Screen.scale / 2,
                        listY + 3 * Screen.scale + rowSpacing * i + 31 * Screen.scale / 2,
                        0, 3, g);
                LevelDatabase.drawIcon(
                        g, racers[i].iconId,
                        listX + 32 * Screen.scale / 2,
                        listY + 3 * Screen.scale + rowSpacing * i + 31 * Screen.scale / 2,
                        3);
                // Odds next to the icon
                GameCanvas.smallFont.draw(g,
                        "x" + racers[i].odds,
                        listX + 32 * Screen.scale / 2 + slotSprite.frameWidth / 2 - 5 * Screen.scale,
                        listY + 3 * Screen.scale + rowSpacing * i + 31 * Screen.scale / 2
                        + slotSprite.frameHeight / 2 - Screen.smallFontHeight,
                        2);
                // Bet button
                buttonSprite.drawRow(
                        selectedRacer == i ? 1 : 0,
                        listX + listWidth - 1 * Screen.scale - buttonSprite.frameWidth,
                        listY + 7 * Screen.scale + rowSpacing * i, 0, g);
                // Amount already bet, or the bet label
                if (racers[i].betTotal > 0) {
                    GameCanvas.font.draw(g,
                            "" + racers[i].betTotal,
                            listX + listWidth - 1 * Screen.scale - buttonSprite.frameWidth / 2,
                            listY + 7 * Screen.scale + rowSpacing * i + buttonSprite.frameHeight / 2
                            - Screen.lineHeight / 2 - Screen.scale - 1, 2);
                } else {
                    GameCanvas.font.draw(g, Text.bet,
                            listX + listWidth - 1 * Screen.scale - buttonSprite.frameWidth / 2,
                            listY + 7 * Screen.scale + rowSpacing * i + buttonSprite.frameHeight / 2
                            - Screen.lineHeight / 2 - Screen.scale - 1, 2);
                }
            }

            // ---- Selected racer info ----
            if (showRacerInfo && racers != null) {
                GameCanvas.font.draw(g, racerName,
                        infoX + infoWidth / 2,
                        infoY + 6 * Screen.scale, 2);
                LevelDatabase.drawIcon(
                        g, racerIcon, infoX + infoWidth / 2,
                        infoY + 40 * Screen.scale, 3);
                int sx = infoY + 70 * Screen.scale;
                GameCanvas.font.draw(g, Text.winRate,
                        infoX + 5 * Screen.scale, sx, 0);
                GameCanvas.numberFont.draw(g, winRate + "%",
                        infoX + infoWidth - 8 * Screen.scale,
                        sx + Screen.lineHeight / 2 - Screen.smallFontHeight / 2, 1);
                sx += Screen.lineHeight;
                GameCanvas.font.draw(g, Text.odds,
                        infoX + 5 * Screen.scale, sx, 0);
                GameCanvas.numberFont.draw(g, "X" + odds,
                        infoX + infoWidth - 8 * Screen.scale,
                        sx + Screen.lineHeight / 2 - Screen.smallFontHeight / 2, 1);
                sx += Screen.lineHeight;
                GameCanvas.font.draw(g, Text.ratingA,
                        infoX + 5 * Screen.scale, sx, 0);
                GameCanvas.numberFont.draw(g,
                        "" + Text.ratingNames[firstRating],
                        infoX + infoWidth - 8 * Screen.scale,
                        sx + Screen.lineHeight / 2 - Screen.smallFontHeight / 2, 1);
                sx += Screen.lineHeight;
                GameCanvas.font.draw(g, Text.ratingB,
                        infoX + 5 * Screen.scale, sx, 0);
                GameCanvas.numberFont.draw(g,
                        "" + Text.ratingNames[secondRating],
                        infoX + infoWidth - 8 * Screen.scale,
                        sx + Screen.lineHeight / 2 - Screen.smallFontHeight / 2, 1);
                // Time left
                iconSprite.drawFrame(
                        0,
                        infoX + iconSprite.frameWidth / 2 + 8 * Screen.scale,
                        infoY + infoHeight - Screen.bottomBarHeight
                        - iconSprite.frameHeight
                        - 8 * Screen.scale, 0, 3, g);
                GameCanvas.font.draw(g, String.valueOf(timeLeft),
                        infoX + 8 * Screen.scale + iconSprite.frameWidth + 2 * Screen.scale,
                        infoY + infoHeight - Screen.bottomBarHeight - iconSprite.frameHeight
                        - 8 * Screen.scale
                        - GameCanvas.font.getHeight() / 2, 0);
                // Player money
                iconSprite.drawFrame(
                        1,
                        infoX + iconSprite.frameWidth / 2 + 8 * Screen.scale,
                        infoY + infoHeight - Screen.bottomBarHeight - Screen.scale, 0, 3, g);
                GameCanvas.font.draw(g,
                        String.valueOf(GameMidlet.player.currency[0]),
                        infoX + 8 * Screen.scale + iconSprite.frameWidth + 2 * Screen.scale,
                        infoY + infoHeight - Screen.bottomBarHeight - Screen.scale - Screen.lineHeight / 2, 0);
            }

            if (betPopupOpen) {
                paintBetPopup(g);
            }

        } else {
            // Start countdown animation
            ImageFrame fx;
            if (raceStarted && countdownFrames > 0
                    && (fx = LevelDatabase.getFrame((short) 1065)).state != -1) {
                int h = fx.height / 4;
                g.drawRegion(fx.image, 0,
                        (3 - countdownFrames / 12) * h, fx.width, h,
                        0, GameCanvas.width / 2, GameCanvas.height / 2, 3);
            }
        }

        GameCanvas.resetClip(g);
        if (bubble != null && bubble.content != null) {
            bubble.paint(g);
        }

        if (GameCanvas.tutorial == null || !TutorialScreen.active) {
            super.paint(g);
        }

        if ((raceStarted || !bettingPhase)
                && (GameCanvas.popup == null && finished)) {
            GameCanvas.bigFont.draw(g, String.valueOf(countdown), GameCanvas.centerX, 5, 2);
        }

        GameCanvas.paintOverlay(g);
    }

    /** Draws the popup with the bet amounts. */
    private final void paintBetPopup(Graphics g) {
        GameCanvas.resetClip(g);
        GameCanvas.panelRenderer.drawPanel(g, popupX, popupY, popupWidth, popupHeight,
                Palette.colors[2], Palette.colors[3], 1);
        g.translate(popupX, popupY);

        GameCanvas.font.draw(g, Text.betAmount, popupWidth / 2, 10 * Screen.scale, 2);

        for (int i = 0; i < 9; i++) {
            buttonSprite.drawRow(
                    selectedBet == i ? 1 : 0,
                    5 * Screen.scale + i % 3 * (5 * Screen.scale + buttonSprite.frameWidth),
                    popupHeight - 29 * Screen.scale * 3 + i / 3 * 29 * Screen.scale, 0, g);
            GameCanvas.menuFont.draw(g,
                    String.valueOf(betAmounts[i]),
                    5 * Screen.scale + i % 3 * (5 * Screen.scale + buttonSprite.frameWidth) + buttonSprite.frameWidth / 2,
                    popupHeight - 29 * Screen.scale * 3 + i / 3 * 29 * Screen.scale + buttonSprite.frameHeight / 2
                    - Screen.menuFontHeight / 2,
                    2);
        }
    }

    /** Draws the scenery and the track tiles at both ends of the map. */
    public final void paintBackground(Graphics g) {
        GameCanvas.resetClip(g);
        GameCanvas.effects.paintBack(g);

        for (int i = 0; i < 6; i++) {
            if (Camera.get().scrollX <= 4 * (World.tileSize * Screen.scale)) {
                World.tiles.drawTile(0, i % 2 == 0 ? 2 : 3,
                        3 * (World.tileSize * Screen.scale),
                        (i + 6) * World.tileSize * Screen.scale, 0, g);
            }
            if (Camera.get().scrollX + GameCanvas.width
                    >= (World.columns - 3) * (World.tileSize * Screen.scale)) {
                World.tiles.drawTile(0, i % 2 == 0 ? 2 : 3,
                        (World.columns - 3) * (World.tileSize * Screen.scale),
                        (i + 6) * World.tileSize * Screen.scale, 0, g);
            }
        }
        GameCanvas.effects.paintFront(g);
        GameCanvas.resetClip(g);
    }

    /**
     * Shows the entered text as a bubble and sends it.
     *
     * @param info the entered text
     */
    public final void onTextEntered(String info) {
        if (info.equals("")) {
            return;
        }
        bubble = new Bubble(50, info, (byte) 0);
        bubble.posX = GameCanvas.centerX;
        bubble.posY = GameCanvas.height - bubble.height
                - BaseScreen3.barHeight
                - InputScreen.getInstance().keyboard.height;
        Connection connection = Net.connection();
        connection.begin((byte) 9);
        connection.writeString(info);
        connection.send();
    }

    /** Stores the info of the selected racer for the info panel. */
    public final void setRacerInfo(short racerIcon, String name, short winRate, byte odds,
            byte firstRating, byte secondRating) {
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
        int left = Camera.get().viewLeft;
        if (raceStarted || !bettingPhase) {
            left += GameCanvas.width / 3;
        }
        for (int i = 0; i < World.entities.size(); i++) {
            Widget entity = (Unit) World.entities.elementAt(i);
            if (entity.type == 9 && entity.globalX * Screen.scale > left
                    && entity.globalX * Screen.scale < left + GameCanvas.width) {
                visible.addElement(entity);
            }
        }
        if (visible.size() > 0) {
            Hero speaker = (Hero) visible.elementAt(Rand.nextInt(visible.size()));
            ((Unit) speaker).speech = new Bubble(50, text, (byte) 0);
        }
    }
}
