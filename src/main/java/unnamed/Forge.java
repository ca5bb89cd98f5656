package unnamed;

/**
 * A town unit of the third kind: it walks in its pen (at TownScreen.panelX/panelY) and goes to the
 * feeder at the pen's corner when food (pendingId) is put there and it is hungry.
 */
public final class Forge extends MovingUnit {
    public static byte pending = 0;
    public static short pendingId = -1;

    public Forge(int index, byte type) {
        super(0, 0, index, type);
        ++pending;
    }

    public final void placeAtDefault() {
        this.setPosition(TownScreen.panelX + 12 + (GameUtils.randomInt(18) << 2), TownScreen.panelY + 12 + (GameUtils.randomInt(6) << 2));
    }

    public final void chooseTarget() {
        if (!this.finished) {
            this.target = new GridCell(TownScreen.panelX + 12 + (GameUtils.randomInt(18) << 2), TownScreen.panelY + 12 + (GameUtils.randomInt(6) << 2));
            return;
        }

        this.target = new GridCell(TownScreen.panelX, TownScreen.panelY);
    }

    public final void advanceFrame() {
        if (this.marked && !this.finished && pendingId != -1) {
            this.finished = true;
        }
    }

    public final void resetMovement() {
        super.resetMovement();
        if (this.finished && GameUtils.abs(TownScreen.panelX - this.width) < 20 && GameUtils.abs(TownScreen.panelY - this.height) < 15) {
            this.finished = false;
            this.marked = false;
            TownScreen.useItem(pendingId, this.levelId);
        }

        this.waitTicks = 100 + 50 * (this.typeId - 50);
    }
}
