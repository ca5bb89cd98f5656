/*
 * Adds ring and bounce effects and random targeting to a PatrolUnit enemy. update times a pulsing
 * ring in ring.layer and sometimes starts a short bounce through hitFlash, then lets the parent
 * update run. paint draws that ring under nothing else. The init and set methods pick random
 * targets near TownScreen.startCell on a 24-pixel grid. moveBy turns a step request into velX/velY
 * of size moveStep, or stops the unit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EnemyUnit extends PatrolUnit {
    public static int defaultSpeed = 5;
    /**
     * Ring animation state: row/column hold the ring's anchor in pixels, and layer is both the
     * cycle counter and the ring size.
     */
    private GridCell ring;
    /**
     * Bounce countdown: set to 8 when a bounce starts, 0 when idle.
     */
    private byte hitFlash = 0;

    public EnemyUnit(int startX, byte startY, byte extra) {
        super(0, 0, startX, startY);
        team = 0;
        lane = 1;
        moveSpeed = 7;
        // Row -10 marks the ring as unplaced, so the first update anchors it; layer starts at a
        // random phase from GameUtils.randomInt(8).
        ring = new GridCell(-10, 0, GameUtils.randomInt(8));
    }

    public final void update() {
        // Re-anchors at layer 6 or when unplaced, using width/height as the unit's position: 3
        // pixels right when animMode is 2 and waitTicks is 0, otherwise 3 left, and 2 pixels
        // lower.
        if (ring.layer == 6 || ring.row == -10) {
            ring.row = width + (animMode == 2 && waitTicks == 0 ? 3 : -3);
            ring.column = height + 2;
        }
        ++ring.layer;
        // Cycle length is 17*(3-animMode), e.g. 51 for animMode 0 and 17 for animMode 2; an active
        // bounce resets layer to 0 every tick.
        if (ring.layer > 17 * (3 - animMode) || hitFlash > 0) {
            ring.layer = 0;
        }
        spriteFrame = MapStore.findObject((int) typeId).frameTable[state][((Walker) this).slot];
        int roll;
        // A bounce starts only when randomInt(100) returns 2, the unit is in state 0 and no bounce
        // is running.
        if ((roll = GameUtils.randomInt(100)) == 2 && (hitFlash <= 0 && state == 0)) {
            hitFlash = 8;
        }
        if (hitFlash > 0) {
            // Frame comes from hitFlash before the decrement: 8..6 give 2, 5..3 give 3, 2..1 give
            // 4.
            spriteFrame = (byte) (2 - hitFlash / 3 + 2);
            --hitFlash;
            // After the decrement, hitFlash 7..0 gives yOffset -6, -7, -8, -9, -8, -7, -6, -5: a
            // rise and fall drawn above the rest position.
            yOffset = hitFlash;
            if (yOffset >= 4) {
                yOffset = (byte) (4 - hitFlash % 4);
            }
            yOffset += 5;
            yOffset = (byte) (-yOffset);
        } else {
            yOffset = 0;
        }
        super.update();
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
        // Only layers 0..15 are drawn, so later parts of a longer cycle show no ring; the rect is
        // centred on the anchor, layer wide and layer/2 tall, scaled by Widget.defaultScale.
        if (ring.layer < 16) {
            graphics.setColor(Rope.colors[GameMap.themeIndex]);
            graphics.drawRoundRect((ring.row - ring.layer / 2) * Widget.defaultScale, (ring.column - ring.layer / 4) * Widget.defaultScale, ring.layer * Widget.defaultScale, ring.layer / 2 * Widget.defaultScale, ring.layer * Widget.defaultScale, ring.layer * Widget.defaultScale);
        }
    }

    public final void initPosition() {
        // x is startCell.row plus 24 times randomInt(originY - 1), and y is startCell.column + 12
        // plus 24 times randomInt(2); target, start and current position all get the same values.
        target = new GridCell();
        GridCell cell = target;
        int spawnX = TownScreen.startCell.row + GameUtils.randomInt(TownScreen.originY - 1) * 24;
        cell.row = spawnX;
        ((Walker) this).startX = spawnX;
        width = spawnX;
        GridCell cell2 = target;
        int spawnY = TownScreen.startCell.column + 12 + GameUtils.randomInt(2) * 24;
        cell2.column = spawnY;
        startY = spawnY;
        height = spawnY;
        new StringBuffer(MapScreen.xorString((21 * 9 + (4 + 4)) / (21 + 21), 17, "0/>-|kzi87&udsb1 ?.}lv}")).append(width).append(GameMap.insert((21 * 14 + (4 + (4 + 4))) / (14 << 2), 56, ".f~")).append(height).toString();
    }

    public final void initTarget() {
        // The goal lies 30 pixels past the spawn grid in x and is drawn from originY - 2 columns;
        // y uses the same two rows as initPosition.
        GridCell goal = new GridCell(TownScreen.startCell.row + 30 + GameUtils.randomInt(TownScreen.originY - 2) * 24, TownScreen.startCell.column + 12 + GameUtils.randomInt(2) * 24);
        EnemyUnit enemy = this;
        target = goal;
    }

    public final Projectile pickRandomUnit() {
        Projectile candidate;
        // Tries one random entry of this lane's queue and accepts it only if its tile is not
        // blocked and its age is 0; there is no retry, so callers must handle null.
        if (!GameMap.isBlocked(((Widget) (candidate = (Projectile) TownScreen.queues[lane].elementAt(GameUtils.randomInt(TownScreen.queues[lane].size())))).width, candidate.height) && candidate.age == 0) {
            return candidate;
        }
        return null;
    }

    public final void setPath(GridCell path) {
        // Offsets each axis by randomInt(20) - 10; e.g. row 100 gives a target row from 90 upward.
        GridCell next = new GridCell(path.row - 10 + GameUtils.randomInt(20), path.column - 10 + GameUtils.randomInt(20));
        EnemyUnit enemy = this;
        target = next;
    }

    /**
     * Returns true and zeroes velocity when the unit cannot move: state -1, any state other than 0
     * or 1, or a blocked destination; returns false after setting velocity.
     */
    public final boolean moveBy(int dx, int dy) {
        if (state == -1) {
            this.velX = 0;
            this.velY = 0;
            return true;
        } else if (state != 0 && state != 1) {
            this.velX = 0;
            this.velY = 0;
            return true;
        } else {
            // State becomes 1 before the block check, so a blocked step still leaves the unit in
            // state 1.
            state = 1;
            // The check uses startX/startY plus the raw offsets, not the width/height position.
            if (!GameMap.isBlocked(((Walker) this).startX + dx, startY + dy)) {
                // Only the sign of each offset matters, and a zero offset leaves that axis's
                // velocity as it was.
                if (dx != 0) {
                    if (dx > 0) {
                        this.velX = moveStep;
                    } else {
                        this.velX = -moveStep;
                    }
                }
                if (dy != 0) {
                    if (dy > 0) {
                        this.velY = moveStep;
                    } else {
                        this.velY = -moveStep;
                    }
                }
                return false;
            } else {
                this.velX = 0;
                this.velY = 0;
                return true;
            }
        }
    }
}
