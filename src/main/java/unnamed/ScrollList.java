/*
 * Shows a dialog of rows, each an icon with a label, in a centred panel that scrolls by drag,
 * fling or two key states. The constructor sizes the panel to the widest label and computes
 * maxScroll. update turns input into scrollTarget and eases scrollOffset towards it, and paint
 * clips to the panel and shifts the rows by scrollOffset. Dragging past the ends moves at half
 * rate. A fling can overshoot by at most half the view height before the target pulls back into
 * range. Any command closes the dialog.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollList extends BaseLayer {
    private String[] labels;
    private short[] icons;
    /**
     * The current pixel offset. It may briefly go below 0 or above maxScroll during drags and
     * flings.
     */
    private int scrollOffset;
    private int scrollTarget;
    /**
     * Carries the sub-pixel remainder, in sixteenths, between easing steps.
     */
    private int scrollVelocity;
    private int scrollDelta;
    private int frameCount;
    private int maxScroll;
    /**
     * Scaled by 10: inside the range the offset moves flingSpeed/10 pixels per tick.
     */
    private int flingSpeed;
    private int contentWidth;
    private int viewHeight;
    private int rowHeight;
    private int dragStartOffset = 0;
    private boolean dragging = false;
    /**
     * Holds the pointer y sampled during a drag, used to measure the fling distance on release.
     */
    private int dragStartX;
    /**
     * The frameCount when the pointer was last sampled. It is set to -1 after release.
     */
    private int dragStartFrame;

    public ScrollList(RaceHandler handler, short[] icons, String[] labels) {
        this.icons = icons;
        this.labels = labels;
        this.centerItem = new MenuItem(StringTable.closeLabel, (Action)null);
        this.viewHeight = 150 * MenuScreen.scale;
        this.contentWidth = 200 * MenuScreen.scale;
        this.contentWidth = 0;

        int value;
        // The panel width is the widest label plus 40 scaled pixels for the icon column, so a
        // 100-pixel label at scale 1 gives 140.
        for(int i = 0; i < labels.length; ++i) {
            if ((value = GameCanvas.leftMenuItem.stringWidth(labels[i]) + 40 * MenuScreen.scale) > this.contentWidth) {
                this.contentWidth = value;
            }
        }

        // The row height is MenuScreen.keyState plus 5 scaled pixels. The key step below uses the
        // same keyState.
        this.rowHeight = MenuScreen.keyState + 5 * MenuScreen.scale;
        // maxScroll is the total row height minus the visible height (view minus 10 scaled
        // padding), floored at 0. For 10 rows of 20 at scale 1 this is 200 - 140 = 60. Rows are
        // counted from icons, and paint also reads labels, so labels must be at least as long.
        if ((value = icons.length * this.rowHeight - (this.viewHeight - 10 * MenuScreen.scale)) < 0) {
            value = 0;
        }

        this.maxScroll = value;
    }

    /**
     * Closes the dialog whatever command and parameter arrive.
     */
    public final void onCommand(int command, int param) {
        GameCanvas.closeDialog();
    }

    public final void update() {
        ++this.frameCount;
        boolean keyScrolled = false;
        // A drag begins once the pointer is held inside the centred panel rectangle. The offset at
        // that moment becomes the base that pointer deltas are added to.
        if (GameCanvas.pointerHeld && GameCanvas.isPointerInRegionOrHeld((GameCanvas.screenWidth - this.contentWidth) / 2, (GameCanvas.screenHeight - this.viewHeight) / 2, this.contentWidth, this.viewHeight) && !this.dragging) {
            this.dragStartOffset = this.scrollOffset;
            this.dragging = true;
            this.flingSpeed = 0;
        }

        int elapsed;
        int dragDelta;
        if (this.dragging) {
            dragDelta = GameCanvas.pointerDeltaY();
            if (GameCanvas.pointerDown) {
                // sample the pointer every third tick to measure fling speed on release
                if (GameCanvas.frameTick % 3 == 0) {
                    this.dragStartX = GameCanvas.pointerY;
                    this.dragStartFrame = this.frameCount;
                }

                // Past either end only half the delta is applied, so a delta of -40 from offset 0
                // gives -20. Setting the offset directly means easing has no effect while
                // dragging.
                this.scrollTarget = this.dragStartOffset + dragDelta;
                this.flingSpeed = 0;
                if (this.scrollTarget < 0 || this.scrollTarget > this.maxScroll) {
                    this.scrollTarget = this.dragStartOffset + dragDelta / 2;
                }

                this.scrollOffset = this.scrollTarget;
            }

            if (GameCanvas.pointerUp) {
                this.dragging = false;
                // A fling needs more than 40 pixels of movement since the last sample, fewer than
                // 10 frames, and a target strictly inside the range. The 10-frame limit and the
                // every-third-tick sampling keep elapsed small. Sixty pixels over 3 frames gives
                // speed 200, about 20 pixels per tick.
                elapsed = this.frameCount - this.dragStartFrame;
                int distance;
                if (GameUtils.abs(distance = this.dragStartX - GameCanvas.pointerY) > 40 && elapsed < 10 && this.scrollTarget > 0 && this.scrollTarget < this.maxScroll) {
                    this.flingSpeed = distance / elapsed * 10;
                }

                this.dragStartFrame = -1;
                // A release with a total drag under 10 pixels re-applies the full delta, dropping
                // the half-rate adjustment.
                if (Math.abs(dragDelta) < 10) {
                    this.scrollTarget = this.dragStartOffset + dragDelta;
                }
            }
        }

        // Each key press moves the target by one keyState step, and key movement is clamped into
        // range so it never overshoots.
        if (GameCanvas.keyState[2]) {
            keyScrolled = true;
            this.scrollTarget -= MenuScreen.keyState;
        } else if (GameCanvas.keyState[8]) {
            keyScrolled = true;
            this.scrollTarget += MenuScreen.keyState;
        }

        if (keyScrolled) {
            if (this.scrollTarget < 0) {
                this.scrollTarget = 0;
            }

            if (this.scrollTarget > this.maxScroll) {
                this.scrollTarget = this.maxScroll;
            }
        }

        // Outside the range the speed loses a quarter per tick and the offset moves speed/20.
        // Overshoot is capped at half the view height, where the target snaps to the nearest end
        // and the fling stops. Inside the range the speed decays by a tenth per tick (200, 180,
        // 162 and so on) and stops once below 10.
        if (this.flingSpeed != 0) {
            if (this.scrollOffset < 0 || this.scrollOffset > this.maxScroll) {
                this.flingSpeed -= this.flingSpeed / 4;
                this.scrollOffset += this.flingSpeed / 20;
                if (this.flingSpeed / 10 <= 1) {
                    this.flingSpeed = 0;
                }
            }

            if (this.scrollOffset < 0) {
                if (this.scrollOffset < -this.viewHeight / 2) {
                    this.scrollOffset = -this.viewHeight / 2;
                    this.scrollTarget = 0;
                    this.flingSpeed = 0;
                }
            } else if (this.scrollOffset > this.maxScroll) {
                if (this.scrollOffset > this.maxScroll + this.viewHeight / 2) {
                    this.scrollOffset = this.maxScroll + this.viewHeight / 2;
                    this.scrollTarget = this.maxScroll;
                    this.flingSpeed = 0;
                }
            } else {
                this.scrollOffset += this.flingSpeed / 10;
            }

            this.scrollTarget = this.scrollOffset;
            this.flingSpeed -= this.flingSpeed / 10;
            if (this.flingSpeed / 10 == 0) {
                this.flingSpeed = 0;
            }
        } else if (this.scrollOffset < 0) {
            this.scrollTarget = 0;
        } else if (this.scrollOffset > this.maxScroll) {
            this.scrollTarget = this.maxScroll;
        }

        // ease the offset towards the target in 1/16 steps, keeping the remainder
        if (this.scrollOffset != this.scrollTarget) {
            // Four times the gap is added to the accumulator and only its sixteenths are applied,
            // so each step covers a quarter of the gap. A gap of 40 moves 10 at once. A gap of 3
            // moves nothing on the first tick and 1 on the next, keeping a remainder of 8.
            this.scrollDelta = this.scrollTarget - this.scrollOffset << 2;
            this.scrollVelocity += this.scrollDelta;
            this.scrollOffset += this.scrollVelocity >> 4;
            this.scrollVelocity &= 15;
        }

        super.update();
    }

    public final void paint(Graphics graphics) {
        // The panel starts one header row (rowHeightByte plus 3 scaled pixels) above the list area
        // and is taller by the same amount.
        GameCanvas.layout.drawPanel(graphics, (GameCanvas.screenWidth - this.contentWidth) / 2, (GameCanvas.clipHeight - this.viewHeight) / 2 - (ScrollPanel.rowHeightByte + 3 * MenuScreen.scale), this.viewHeight + (ScrollPanel.rowHeightByte + 3 * MenuScreen.scale), this.contentWidth, 0, 0, ScrollPanel.getInstance().rowHeight, ScrollPanel.getInstance().textWidth, ScrollPanel.rowHeightByte, 1, 1, ScrollPanel.getInstance().marks, ScrollPanel.getInstance().values, NumericKeypad.toString("B\u1ec8;%b$\u1ea1", (11 * 9 + (4 + 4)) / (9 + 9)));
        GameCanvas.resetGraphics(graphics);
        // Translation moves to the list origin and the clip keeps 5 scaled pixels of padding top
        // and bottom. The later shift by -scrollOffset lets rows be drawn at fixed content
        // positions.
        graphics.translate((GameCanvas.screenWidth - this.contentWidth) / 2, (GameCanvas.clipHeight - this.viewHeight) / 2);
        graphics.setClip(0, 5 * MenuScreen.scale, this.contentWidth, this.viewHeight - 10 * MenuScreen.scale);
        graphics.translate(0, -this.scrollOffset);

        // Row i centres its icon at 15 scaled pixels in and 15 + i*rowHeight down. Its label
        // starts at x 35, raised by half of keyState.
        for(int i = 0; i < this.icons.length; ++i) {
            RecordCache.drawTile(graphics, this.icons[i], 15 * MenuScreen.scale, 15 * MenuScreen.scale + i * this.rowHeight, 3);
            GameCanvas.leftMenuItem.drawString(graphics, this.labels[i], 35 * MenuScreen.scale, 15 * MenuScreen.scale + i * this.rowHeight - MenuScreen.keyState / 2, 0);
        }

        // super.paint runs with the list's translation and clip still applied to graphics.
        super.paint(graphics);
    }
}
