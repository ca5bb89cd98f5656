/*
 * Singleton wheel-spin screen drawn over the screen that entered it. After the roll command arms
 * it, holding key 5 raises pointerAngle from 90 toward 270; a tap then reports angle - 90 to
 * StatsReporter under returnCode. handleResults receives the rewards. For the local player it
 * starts a spin whose length grows with that raise, and when the spin stops the rewards are placed
 * at 150, 180 and 210 degrees and revealed one by one with sparks. Other actors get their rewards
 * as floating text at once. The done command applies the rewards to the player and returns to the
 * previous screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

public final class SpinWheelScreen extends BaseScreen3 {
    private static SpinWheelScreen instance;
    private Image spinnerImage;
    private Image dotImage;
    private Image backgroundImage;
    private Image pointerImage;
    private SpriteSheet particleRenderer;
    private int radius;
    /**
     * Wheel rotation in twentieths of a degree, kept in 0..7199.
     */
    private int elapsedTicks;
    /**
     * Degrees between slots: 30, giving 12 slots.
     */
    private int stepAngle;
    /**
     * Spin speed in twentieths of a degree per tick, and 0 when stopped.
     */
    private int spinTimer;
    /**
     * Ranges from 90 at rest to 270 fully raised.
     */
    private int pointerAngle;
    private int slotCount;
    private int selectedValue;
    private GridCell center;
    private boolean spinning;
    private boolean resultShown;
    /**
     * Set by the roll command; the pointer rises only while this is set.
     */
    private boolean ready = false;
    private BaseScreen3 previousScreen;
    private short returnCode;
    private MenuItem rollButton;
    private MenuItem wonButton;
    private MenuItem doneButton;
    private Vector results = new Vector();
    /**
     * Reveal start time in tenths of a second.
     */
    private long startTime = 0L;
    /**
     * One flag per reward slot, set when that reward is revealed.
     */
    private boolean[] reached;
    /**
     * Spark particles: width/height hold the position, age the x speed, layer the y speed and
     * frame the lifetime.
     */
    private Vector sparkles;

    public static SpinWheelScreen getInstance() {
        if (instance == null) {
            return instance = new SpinWheelScreen();
        }
        return instance;
    }

    public final void enter(BaseScreen3 screen, short code) {
        previousScreen = screen;
        returnCode = code;
        // Clears key 5 so that a press held from before does not start raising the pointer.
        GameCanvas.keyState[5] = false;
        super.onEnter2();
    }

    public final void onCommand(int command, int param) {
        switch (command) {
            case 0:
                ready = true;
                return;
            case 1:
                return;
            case 2: {
                // Done path: returns to the previous screen, resets the reveal state and applies
                // the held rewards to the player with text starting at offset 0.
                previousScreen.onEnter2();
                SpinWheelScreen wheel = this;
                wheel.resultShown = false;
                ((MenuScreen) wheel).centerItem = wheel.rollButton;
                for (int index = 0; index < 3; ++index) {
                    wheel.reached[index] = false;
                }
                wheel.sparkles.removeAllElements();
                SpinWheelScreen.showResults(wheel.results, GameMidlet.player, 0);
                return;
            }
            default:
                return;
        }
    }

    public SpinWheelScreen() {
        // Images must be read between load and dispose.
        PackedResources.load(StringTable.resourcePath);
        spinnerImage = PackedResources.loadImage("c");
        backgroundImage = PackedResources.loadImage(ImageFrame.concat(((11 << 3) + (3 + (3 + 3))) / (8 + (8 + 8)), ",{"));
        pointerImage = PackedResources.loadImage("q");
        particleRenderer = SpriteSheet.load(ImageFrame.concat((14 * 14 + (3 + (3 + 3))) / (14 + (14 + 14)), ",~"), 11 * MenuScreen.scale, 11 * MenuScreen.scale);
        dotImage = PackedResources.loadImage(MapScreen.xorString((11 * 10 + (3 + 3)) / (11 + (11 + 11)), 73, "o7"));
        PackedResources.dispose();
        if (GameCanvas.screenWidth < 200) {
            radius = 80;
        } else {
            radius = 90;
        }
        // The centre sits on the right edge at mid-height, so only the left arc of the wheel,
        // angles 82..278, is drawn.
        center = new GridCell(GameCanvas.screenWidth, GameCanvas.centerY);
        stepAngle = 30;
        slotCount = 360 / stepAngle;
        rollButton = new MenuItem(StringTable.rollLabel, 0);
        wonButton = new MenuItem(StringTable.wonLabel, 1);
        doneButton = new MenuItem(StringTable.okLabel, 2);
        super.centerItem = rollButton;
        pointerAngle = 90;
        reached = new boolean[3];
        sparkles = new Vector();
    }

    /**
     * Applies each reward to actor and queues feedback. Kind 1 shows a cropped sprite image, kind
     * 2 adds to stats[0] through setHealth, kind 3 adds experience and kind 4 adds to stats[2].
     * Text rewards step y down by 20 so their messages stack. Other kinds do nothing.
     */
    private static void showResults(Vector list, MapActor actor, int startY) {
        int y = startY;
        for (int index = 0; index < list.size(); ++index) {
            FloatText item = (FloatText) list.elementAt(index);
            String message = "";
            switch (item.kind) {
                case 1: {
                    SpriteBase sprite = RecordCache.getSprite(item.spriteId);
                    SpriteFrame2 frame = RecordCache.frameTable[sprite.imageId];
                    // Crop rectangle values are scaled by MenuScreen.scale; kind 1 does not
                    // advance y.
                    GameCanvas.addImage(0, ((Widget) actor).width, ((Widget) actor).height - 50, -1, GameUtils.cropImage(frame.srcX * MenuScreen.scale, frame.srcY * MenuScreen.scale, frame.width * MenuScreen.scale, frame.height * MenuScreen.scale, RecordCache.getRecord(frame.imageIndex).image), y);
                    break;
                }
                case 2: {
                    message = new StringBuffer("+").append(item.healthAmount).append(StringTable.goldLabel).toString();
                    actor.setHealth(actor.stats[0] + item.healthAmount);
                    y += 20;
                    break;
                }
                case 3: {
                    message = new StringBuffer("+").append(item.expAmount).append(NumericKeypad.toString("-z'", (15 * 12 + (4 + (4 + 4))) / (12 << 2))).toString();
                    actor.setExperience(actor.totalExp + item.expAmount);
                    y += 20;
                    break;
                }
                case 4: {
                    message = new StringBuffer("+").append(item.statAmount).append(StringTable.statLabel).toString();
                    actor.stats[2] += item.statAmount;
                    y += 20;
                    break;
                }
            }
            // An empty message means kind 1 or an unknown kind, so no text is queued.
            if (!message.equals("")) {
                GameCanvas.addText(message, ((Widget) actor).width, ((Widget) actor).height - 50, -1, 1, y);
            }
        }
    }

    public final void update2() {
        previousScreen.update2();
        if (spinTimer > 0) {
            // Rotation speed equals spinTimer, e.g. 150 moves 7.5 degrees per tick; adding 7200
            // wraps one full turn.
            elapsedTicks -= spinTimer;
            if (elapsedTicks < 0) {
                elapsedTicks += 7200;
            }
            // Above 10 the speed drops by one per tick. At 9 or below it holds until baseAngle
            // lands on a multiple of 30, so the wheel stops aligned to a slot.
            if (spinTimer < 10) {
                if (elapsedTicks / 20 % 30 == 0) {
                    spinTimer = 0;
                }
            } else {
                --spinTimer;
            }
            // Every eighth frame a spark burst appears on the rim at a random slot.
            if (GameCanvas.frameTick % 8 == 4) {
                int slot = GameUtils.randomInt(slotCount);
                int angle;
                if ((angle = elapsedTicks / 20 + slot * stepAngle) > 360) {
                    angle -= 360;
                }
                int angleIdx = GameUtils.normalizeAngle(angle);
                // The >> 10 shift divides the trig product by 1024, and y is negated because
                // screen y grows downward.
                int dx = radius * GameUtils.cos(angleIdx) >> 10;
                int dy = -(radius * GameUtils.sin(angleIdx)) >> 10;
                int x = center.row + dx;
                int y = center.column + dy;
                spawnSparks(x, y);
            }
        } else if (spinning) {
            SpinWheelScreen wheel = this;
            wheel.spinning = false;
            wheel.resultShown = true;
            wheel.ready = false;
            wheel.startTime = System.currentTimeMillis() / 100L;
            for (int index = 0; index < wheel.results.size(); ++index) {
                FloatText item = (FloatText) wheel.results.elementAt(index);
                int angle;
                // Rewards go to 150, 180 and 210 degrees on the visible arc; any index past 2 also
                // uses 210.
                if (index == 0) {
                    angle = 150;
                } else if (index == 1) {
                    angle = 180;
                } else {
                    angle = 210;
                }
                int angleIdx = GameUtils.normalizeAngle(angle);
                int dx = wheel.radius * GameUtils.cos(angleIdx) >> 10;
                int dy = -(wheel.radius * GameUtils.sin(angleIdx)) >> 10;
                item.x = wheel.center.row + dx;
                item.y = wheel.center.column + dy;
            }
        }
        // Switches to the done button only once all three reached flags are set.
        if (super.centerItem == wonButton) {
            int count = 0;
            for (int index = 0; index < reached.length; ++index) {
                if (reached[index]) {
                    ++count;
                }
            }
            if (count == 3) {
                super.centerItem = doneButton;
            }
        }
        // Sparks drift by their x speed, which shrinks by 1 toward magnitude 1 (5, 4, 3, 2, 1,
        // 1...), and fall faster each tick as layer grows; they are removed after frame 20.
        for (int index = 0; index < sparkles.size(); ++index) {
            Projectile sparkle = (Projectile) sparkles.elementAt(index);
            Projectile spark = sparkle;
            spark.width += spark.age;
            if (spark.age > 1 || spark.age < -1) {
                Projectile p = spark;
                int n = p.age;
                int m = spark.age;
                // m / abs(m) is the sign of m, so age moves one step toward zero.
                p.age = n - m / GameUtils.abs(m);
            }
            spark.height += spark.layer;
            ++spark.layer;
            ++spark.frame;
            if (spark.frame > 20) {
                sparkles.removeElement(spark);
            }
        }
        // Reward k is revealed once (k+1)*5 tenths have passed (0.5 s, 1 s, 1.5 s), with a spark
        // burst at its spot.
        if (resultShown) {
            for (int k = 0; k < results.size(); ++k) {
                if (!reached[k] && System.currentTimeMillis() / 100L - startTime > (k + 1) * 5) {
                    reached[k] = true;
                    FloatText item = (FloatText) results.elementAt(k);
                    spawnSparks(item.x, item.y);
                }
            }
        }
    }

    private final void spawnSparks(int x, int y) {
        for (int index = 0; index < 10; ++index) {
            int dir = 1;
            // Even indexes go left, so the ten sparks split evenly. The x speed comes from
            // randomInt(80)/10, and the upward start speed from randomInt(70)/10.
            if (index % 2 == 0) {
                dir = -1;
            }
            Projectile spark;
            (spark = new Projectile(x, y)).frame = 0;
            spark.age = dir * (GameUtils.randomInt(80) / 10);
            spark.layer = -GameUtils.randomInt(70) / 10;
            sparkles.addElement(spark);
        }
    }

    public final void update() {
        if (!resultShown) {
            SpinWheelScreen wheel = this;
            // Touching soft key 1 is mapped onto key 5, so touch and keys share one path.
            if (GameCanvas.layout.getTouchedSoftKey() == 1) {
                if (GameCanvas.pointerDown) {
                    GameCanvas.keyState[5] = true;
                }
                if (GameCanvas.pointerUp) {
                    GameCanvas.keyTapped[5] = true;
                }
            }
            // Moves 3 degrees per tick, so 60 ticks take the pointer from 90 to 270 while key 5 is
            // held, armed and not spinning; otherwise it returns toward 90.
            if (GameCanvas.keyState[5] && !spinning && ready) {
                if (pointerAngle < 270) {
                    pointerAngle += 3;
                }
            } else if (pointerAngle > 90) {
                pointerAngle -= 3;
            }
            if (GameCanvas.keyTapped[5]) {
                // Reports only if the pointer was raised; the value sent is the raise in degrees,
                // e.g. 180 sends 90.
                if (pointerAngle > 90) {
                    if (!spinning && wheel.ready) {
                        wheel.selectedValue = wheel.pointerAngle;
                        StatsReporter.getInstance().sendShortInt(wheel.returnCode, wheel.selectedValue - 90);
                        GameCanvas.showExit();
                    }
                }
                GameCanvas.keyTapped[5] = false;
            }
        }
        super.update();
    }

    public final void handleResults(int actorId, int startY, Vector list) {
        // Another actor's rewards are applied and shown at once, starting 120 below startY; an
        // actorId that matches no actor is ignored. The local player's rewards are held until the
        // spin ends.
        if (actorId != ((Walker) GameMidlet.player).levelId) {
            MapActor actor;
            if ((actor = GameMap.findActor(actorId)) != null) {
                SpinWheelScreen.showResults(list, actor, startY + 100 + 20);
                return;
            }
        } else {
            super.centerItem = wonButton;
            results = list;
            // Start speed is 100 plus the raise, e.g. pointer 180 gives 190; it falls by one per
            // tick to 9, so a larger raise spins longer.
            spinTimer = 100 + (selectedValue - 90);
            spinning = true;
            GameCanvas.closeDialog();
        }
    }

    public final void paint(Graphics graphics) {
        // Drawing order: the previous screen, dots, revealed rewards, slot images, hub, pointer,
        // sparks, then base items.
        previousScreen.paintOverlay(graphics);
        GameCanvas.resetGraphics(graphics);
        int baseAngle = elapsedTicks / 20;
        for (int slotIndex = 0; slotIndex < slotCount; ++slotIndex) {
            int angle;
            if ((angle = baseAngle + slotIndex * stepAngle) > 360) {
                angle -= 360;
            }
            if (angle >= 82 && angle <= 278) {
                int angleIdx = GameUtils.normalizeAngle(angle);
                int dx = radius * GameUtils.cos(angleIdx) >> 10;
                int dy = -(radius * GameUtils.sin(angleIdx)) >> 10;
                graphics.drawImage(dotImage, center.row + dx, center.column + dy, 3);
            }
        }
        if (resultShown) {
            Graphics graphics2 = graphics;
            SpinWheelScreen wheel = this;
            for (int k = 0; k < wheel.results.size(); ++k) {
                // Uses the same (k+1)*5 tenths timing as the reveal in update2.
                if (System.currentTimeMillis() / 100L - wheel.startTime > (k + 1) * 5) {
                    FloatText item;
                    switch ((item = (FloatText) wheel.results.elementAt(k)).kind) {
                        case 1: {
                            SpriteBase sprite;
                            (sprite = RecordCache.getSprite(item.spriteId)).draw(graphics2, item.x, item.y, 3);
                            GameCanvas.rightMenuItem.drawString(graphics2, item.label, item.x - 17, item.y - 7, 1);
                            break;
                        }

                        case 2: {
                            GameCanvas.rightMenuItem.drawString(graphics2, StringTable.goldLabel, item.x, item.y - MenuScreen.keyState / 2, 2);
                            GameCanvas.rightMenuItem.drawString(graphics2, new StringBuffer(String.valueOf(item.healthAmount)).toString(), item.x - 17, item.y - 8, 1);
                            break;
                        }

                        case 3: {
                            GameCanvas.rightMenuItem.drawString(graphics2, PackedResources.lastIndexOf((8 + (8 + 8) + (3 + 3)) / (8 + 8), "pc"), item.x, item.y - MenuScreen.keyState / 2, 2);
                            GameCanvas.rightMenuItem.drawString(graphics2, new StringBuffer(String.valueOf(item.expAmount)).toString(), item.x - 17, item.y - 8, 1);
                            break;
                        }

                        case 4: {
                            GameCanvas.rightMenuItem.drawString(graphics2, StringTable.statLabel, item.x, item.y - MenuScreen.keyState / 2, 2);
                            GameCanvas.rightMenuItem.drawString(graphics2, new StringBuffer(String.valueOf(item.statAmount)).toString(), item.x - 17, item.y - 8, 1);
                            break;
                        }
                    }
                }
            }
        }
        int count = 0;
        for (int index = 0; index < slotCount; ++index) {
            int angle;
            if ((angle = baseAngle + index * stepAngle) > 360) {
                angle -= 360;
            }
            if (angle >= 82 && angle <= 278) {
                int angleIdx = GameUtils.normalizeAngle(angle);
                int dx = radius * GameUtils.cos(angleIdx) >> 10;
                int dy = -(radius * GameUtils.sin(angleIdx)) >> 10;
                long elapsed = System.currentTimeMillis() / 100L - startTime;
                // After the reveal, a slot between 150 and 210 degrees skips pointerImage and
                // advances count, except while elapsed lies in the 5-tenth window ending at
                // (count+1)*5.
                if (!resultShown || !(angle >= 150) || !(angle <= 210) || !(elapsed > (count + 1) * 5) && !(elapsed <= (count + 1) * 5 - 5)) {
                    graphics.drawImage(pointerImage, center.row + dx, center.column + dy, 3);
                } else {
                    ++count;
                }
                graphics.drawImage(spinnerImage, center.row + dx, center.column + dy, 3);
            }
        }
        // Draws the 64x62 hub twice, meeting at the centre: above it with anchor RIGHT|BOTTOM, and
        // below it vertically flipped (Sprite.TRANS_MIRROR_ROT180) with anchor RIGHT|TOP.
        graphics.drawRegion(backgroundImage, 0, 0, 64, 62, 0, center.row, center.column, 40);
        graphics.drawRegion(backgroundImage, 0, 0, 64, 62, 1, center.row, center.column, 24);
        Graphics graphics3 = graphics;
        SpinWheelScreen wheel = this;
        // The triangle tip lies radius/3 + 2 out along pointerAngle (32 pixels at radius 90), and
        // its base corners lie 6 pixels out at 90 degrees either side.
        int pointer = GameUtils.normalizeAngle(wheel.pointerAngle);
        int x1 = (wheel.radius / 3 + 2) * GameUtils.cos(pointer) >> 10;
        int y1 = -((wheel.radius / 3 + 2) * GameUtils.sin(pointer)) >> 10;
        int angle1;
        if ((angle1 = wheel.pointerAngle + 90) > 360) {
            angle1 -= 360;
        }
        pointer = GameUtils.normalizeAngle(angle1);
        int x2 = 6 * GameUtils.cos(pointer) >> 10;
        int y2 = -(6 * GameUtils.sin(pointer)) >> 10;
        int angle2;
        if ((angle2 = wheel.pointerAngle - 90) < 0) {
            angle2 += 360;
        }
        pointer = GameUtils.normalizeAngle(angle2);
        int x3 = 6 * GameUtils.cos(pointer) >> 10;
        int y3 = -(6 * GameUtils.sin(pointer)) >> 10;
        graphics3.setColor(14483456);
        graphics3.fillTriangle(wheel.center.row + x1, wheel.center.column + y1, wheel.center.row + x2, wheel.center.column + y2, wheel.center.row + x3, wheel.center.column + y3);
        graphics3.fillRoundRect(wheel.center.row - 6, wheel.center.column - 6, 12, 12, 12, 12);
        // Sparks are shown only while spinning or after the reveal.
        if (resultShown || spinTimer > 0) {
            paintSparks(graphics);
        }
        super.paint(graphics);
    }

    private final void paintSparks(Graphics graphics) {
        for (int index = 0; index < sparkles.size(); ++index) {
            Projectile spark = (Projectile) sparkles.elementAt(index);
            // Each sprite frame lasts 5 ticks, so lifetimes 0..20 map to frames 0..4.
            particleRenderer.drawFrame(spark.frame / 5, spark.width, spark.height, 0, 3, graphics);
        }
    }
}
