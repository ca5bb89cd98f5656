package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A reel of the slot tiles shown while the order is drawn: it rolls through the six tiles until
 * the result is known, then stays on the tile of the result (startFrame).
 */
public final class Animation {
    public int x;
    public int y;
    public int frame;
    public int startFrame;
    public boolean looping;

    public Animation(int x, int y, int index, int frame, boolean looping) {
        this.x = x;
        this.y = y;
        this.frame = frame;
        this.startFrame = frame;
        this.looping = looping;
    }

    public final void update() {
        if (this.looping) {
            this.frame = this.startFrame;
        } else {
            this.frame = (this.frame + 1) % 6;
        }
    }

    public final void paint(Graphics g) {
        ImageFrame tiles;
        if ((tiles = RecordCache.getItemEntry(GameCanvas.screenWidth > 200 ? (short) 872 : (short) 873)).state != -1) {
            g.drawRegion(tiles.image, 0, this.frame * DiceTableScreen.cellHeight, DiceTableScreen.cellWidth, DiceTableScreen.cellHeight, 0, this.x, this.y, 0);
        }
    }
}
