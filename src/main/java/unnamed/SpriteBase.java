/*
 * Base class for drawable sprite records. draw either draws a single image from RecordCache's NPC
 * entries or delegates to an entry in RecordCache.frameTable, and kind -1 draws nothing. prepare
 * is empty here, and drawScaled forwards to draw without using transform.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class SpriteBase {
    public short kind;
    public short imageId;
    public byte flags;
    public int[] pos = new int[2];
    public short posX;
    public String label;
    public byte dirBits;

    public void prepare(Graphics graphics, int x, int y, int transform, int anchor) {}

    public void drawScaled(Graphics graphics, int x, int y, int transform, int anchor) {
        this.draw(graphics, x, y, anchor);
    }

    public final void draw(Graphics graphics, int x, int y, int anchor) {
        if (this.kind != -1) {
            // ids from 2000 on are drawn from a single image instead of the frame table
            if (this.kind >= 2000) {
                ImageFrame frame;
                // The whole image is drawn from (0,0) at its full size unless the entry's state is
                // -1.
                if ((frame = RecordCache.getNpcEntry(this.imageId)).state != -1 || this.kind == -1) {
                    graphics.drawRegion(frame.image, 0, 0, frame.width, frame.height, 0, x, y, anchor);
                }
                return;
            }

            // For kinds below 2000, imageId indexes frameTable directly, so it must be within the
            // table's bounds.
            RecordCache.frameTable[this.imageId].draw(graphics, x, y, anchor);
        }

    }
}
