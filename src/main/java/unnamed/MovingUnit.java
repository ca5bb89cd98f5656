/*
 * A wandering map unit that alternates between resting and walking straight toward a target cell,
 * and draws its sprite plus a status bar when the camera follows it. The width and height fields
 * hold its x and y position, and Widget.defaultScale converts them to screen pixels. Each update
 * advances a 12-step slot counter. At slot 0 a resting unit may turn. Once waitTicks runs out, it
 * aims at target and walks one step per tick in showNext until resetMovement puts it back to rest.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MovingUnit extends Walker {

    /**
     * The default constructor sets only animMode, so the caller must fill in position, typeId and
     * target.
     */
    public MovingUnit() {
        this.animMode = 2;
    }

    public void reset() {
    }

    /**
     * slot is seeded from GameUtils.randomInt(12), and update wraps it back to 0 at 12.
     */
    public MovingUnit(int x, int y, int horizontalOrientation, byte typeId) {
        this.name = MapStore.findObject(typeId).label;
        this.animMode = 2;
        this.setPosition(x, y);
        this.direction = 0;
        this.state = 0;
        this.levelId = horizontalOrientation;
        this.frameIndex = 0;
        this.moveSpeed = 4;
        this.velY = this.moveSpeed;
        this.moveStep = 1;
        this.typeId = typeId;
        super.slot = GameUtils.randomInt(12);
    }

    public void paint(Graphics graphics) {
        // Horizontal culling with a 30-pixel margin against the camera's offsetX; nothing is drawn
        // while the main menu is the current screen.
        if (this.width * Widget.defaultScale + 30 >= Camera.getInstance().offsetX && this.width * Widget.defaultScale - 30 <= Camera.getInstance().offsetX + GameCanvas.screenWidth && GameCanvas.currentScreen != MainMenu.getInstance()) {
            LevelObject levelObject;
            ImageFrame imageFrame;
                // An image entry in state -1 aborts painting entirely, health bar included.
                if ((imageFrame = RecordCache.getItemEntry((levelObject = MapStore.findObject(typeId)).imageIds[this.frameIndex])).state == -1) {
                    return;
                }

            // The frame height is cached on first paint as strip height over frame count, for
            // example a 96-pixel strip with 4 frames gives 24.
            if (((Widget) this).flags == 0) {
                ((Widget) this).flags = (short) (imageFrame.height / levelObject.frameCount);
            }

            // In animMode 7, spriteFrame keeps whatever value was set elsewhere instead of coming
            // from frameTable[state][slot].
            if (this.animMode != 7) {
                this.spriteFrame = levelObject.frameTable[this.state][super.slot];
            }

            // Anchor 33 is HCENTER|BOTTOM. Size class 4 instead uses 17, HCENTER|TOP, raised by
            // twice a third of the frame height: 24 becomes 16 pixels.
            graphics.drawRegion(imageFrame.image, 0, this.spriteFrame * ((Widget) this).flags, imageFrame.width, ((Widget) this).flags, this.direction, this.width * Widget.defaultScale, this.height * Widget.defaultScale + this.yOffset - (levelObject.sizeClass == 4 ? ((Widget) this).flags / 3 << 1 : 0), levelObject.sizeClass != 4 ? 33 : 17);
                super.paint(graphics);
                this.drawHealthBar(graphics, ((Widget) this).flags + 2, this.width * Widget.defaultScale, this.height * Widget.defaultScale, Camera.getInstance().follow);
        }
    }

    /**
     * Outer box is 22+barWidth units wide and the green fill is (barWidth+20)*healthPercent/100.
     * With frameIndex 2 and 50% health that is 32 and 15. The countdown text is drawn only while
     * timer has not passed durationMinutes*60.
     */
    private void drawHealthBar(Graphics graphics, int yOffset, int x, int y, Widget focusTarget) {
        if (focusTarget == this) {
            int remainingSeconds = MapStore.findObject(this.typeId).durationMinutes * 60 - this.timer;
            int barWidth = this.frameIndex * 5;
            if (this.timer > MapStore.findObject(this.typeId).durationMinutes * 60) {
                ScrollPanel.fillBox(x - (18 + barWidth + 4) * Widget.defaultScale / 2, y - (18 + this.yOffset) * Widget.defaultScale - yOffset, (18 + barWidth + 4) * Widget.defaultScale, 4 * Widget.defaultScale, 1, graphics);
                ScrollPanel.fillBox(x - (18 + barWidth + 2) * Widget.defaultScale / 2, y - (17 + this.yOffset) * Widget.defaultScale - yOffset, (barWidth + 20) * this.healthPercent / 100 * Widget.defaultScale, 2 * Widget.defaultScale, 65280, graphics);
            } else {
                ScrollPanel.fillBox(x - (18 + barWidth + 4) * Widget.defaultScale / 2, y - (18 + this.yOffset) * Widget.defaultScale - yOffset, (18 + barWidth + 4) * Widget.defaultScale, 4 * Widget.defaultScale, 1, graphics);
                ScrollPanel.fillBox(x - (18 + barWidth + 2) * Widget.defaultScale / 2, y - (17 + this.yOffset) * Widget.defaultScale - yOffset, (barWidth + 20) * this.healthPercent / 100 * Widget.defaultScale, 2 * Widget.defaultScale, 65280, graphics);
                // Seconds are not zero-padded, so 125 remaining seconds shows as "2:5".
                GameCanvas.menuItemS.drawString(graphics, String.valueOf(remainingSeconds / 60) + ":" + (remainingSeconds - remainingSeconds / 60 * 60), x, y - (13 + this.yOffset) * Widget.defaultScale - yOffset, 2);
            }

            // Only the mark icons below use this override; the bars above were already drawn with
            // the caller's offset.
            if (this.animMode == 7) {
                yOffset = 10;
            }

            if (this.sideMarks[0]) {
                TownScreen.statusIcons.drawFrame(0, x - 10 * Widget.defaultScale, y - (22 + this.yOffset) * Widget.defaultScale - yOffset, 0, 3, graphics);
            }

            if (this.sideMarks[1]) {
                TownScreen.statusIcons.drawFrame(1, x + 10 * Widget.defaultScale, y - (22 + this.yOffset) * Widget.defaultScale - yOffset, 0, 3, graphics);
            }

        }
    }

    /**
     * An idle unit skips everything, including super.update, until more than 10 seconds pass after
     * lastTick.
     */
    public void update() {
        if (this.idle) {
            if (GameCanvas.nowSeconds() - this.lastTick > 10) {
                this.idle = false;
            }
            return;
        }

        super.slot++;
        if (super.slot >= 12) {
            super.slot = 0;
        }

        this.advanceFrame();
        if (this.state != 1) {
            if (super.slot == 0) {
                // The roll range grows by 5 for each typeId above 50. Any result other than 2
                // means rest; a 2 keeps the unit turning to a random direction.
                this.state = (byte) GameUtils.randomInt(5 + (this.typeId - 50) * 5);
                if (this.state != 2) {
                    this.state = 0;
                } else {
                    this.direction = (byte) GameUtils.randomPick(0, Walker.defaultQueueSize);
                }
            }

            // Each tick spent waiting returns early and also skips super.update.
            if (this.waitTicks > 0) {
                --this.waitTicks;
                return;
            }
            // chooseTarget is empty here, so target must already be set, for example by
            // initTarget, or the next line fails.
            this.chooseTarget();
            if (this.target.row > this.width) {
                this.direction = 0;
            } else {
                this.direction = Walker.defaultQueueSize;
            }
            this.computePath();
            this.state = 1;
        } else {
            this.showNext();
        }
        super.update();
    }

    public void chooseTarget() {
    }

    public void advanceFrame() {
    }

    public void showNext() {
        int nextX = this.moveStep * (this.travelSteps *
                GameUtils.cos(GameUtils.normalizeAngle(this.heading)) >> 10);
        int nextY = -this.moveStep * (this.travelSteps *
                GameUtils.sin(GameUtils.normalizeAngle(this.heading))) >> 10;
        if (this.moveBy(nextX, nextY)) {
            if (this.tryGrab(nextX, nextY)) {
                this.width += this.velX;
                this.height += this.velY;
            }
            this.resetMovement();
        } else {
            this.width = super.startX + nextX;
            this.height = this.startY + nextY;
            // Distance is measured before travelSteps grows, and the leg ends once it passes
            // targetDist.
            int travelled = GameUtils.distance(super.startX, this.startY, this.width, this.height);
            ++this.travelSteps;
            if (travelled > this.targetDist) {
                this.resetMovement();
            }
        }
    }

    public void computePath() {
        this.targetDist = GameUtils.distance(this.width, this.height, this.target.row, this.target.column);
        // The y difference is negated because screen y grows downward, which matches the negated
        // sine in showNext.
        this.heading = GameUtils.atan2Degrees(this.target.row - this.width, -(this.target.column - this.height));
    }

    public void initTarget() {
        // Both coordinates are multiples of 4; with 10 columns the row ranges up to 59*4 = 236.
        GridCell gridcell = new GridCell(GameUtils.randomInt(GameMap.columns * 6) << 2, GameUtils.randomInt(GameMap.rows * 6) << 2);
        this.target = gridcell;
    }

    public void resetMovement() {
        this.state = 0;
        // The current position becomes the next leg's origin, so showNext restarts from here.
        super.startX = this.width;
        this.startY = this.height;
        this.velX = 0;
        this.velY = 0;
        this.travelSteps = 0;
    }

    /**
     * travelSteps counts steps on the current leg and scales the heading vector in showNext.
     */
    public int travelSteps;
    public int heading;
    public int targetDist;
    /**
     * frameIndex picks the image in imageIds and widens the health bar by 5 units per step.
     */
    public int frameIndex = 0;
    public int waitTicks;
    public boolean finished = false;
    /**
     * timer is compared against durationMinutes*60 to get the remaining seconds.
     */
    public int timer;
    public int healthPercent;
    public boolean marked;
    public boolean[] sideMarks = new boolean[2];
    public byte typeId;
    public byte yOffset;
    public byte spriteFrame;
    public GridCell target;
    public int cost = 0;
    public boolean idle = false;
    public int lastTick = 0;
    public byte animMode;
}
