/*
 * Draws one animation frame assembled from several sheet regions. drawFrame maps anim through
 * frameIndices to a SpritePart. For each entry in that part, it linearly searches regions for the
 * one whose frameIndex equals the entry's id, then draws it at the part's x and y offset. Source
 * rectangles and positions are both multiplied by MenuScreen.scale, so stored coordinates are
 * unscaled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Composite sprite drawn from regions of a sprite sheet, one part list per frame. */

public final class Sprite {
    public Image sheet;
    public SpriteFrame2[] regions;
    public SpritePart[] parts;
    public byte[] frameIndices;
    public short flags;

    public void drawFrame(Graphics g, int x, int y, int anim) {
        SpritePart part = parts[anim = frameIndices[anim]];
        for (int i = 0; i < part.xs.length; i++) {
            SpriteFrame2 region = null;
            byte regionId = part.frameIds[i];

            for (int k = 0; k < regions.length; k++) {
                if (regions[k].frameIndex == regionId) {
                    region = regions[k];
                    break;
                }
            }

            // Example: with a scale of 2, a part at (3, 4) drawn at (10, 20) lands at (26, 48).
            g.drawRegion(sheet, region.srcX * MenuScreen.scale, region.srcY * MenuScreen.scale, region.width * MenuScreen.scale, region.height * MenuScreen.scale, 0,

                    x * MenuScreen.scale + part.xs[i] * MenuScreen.scale, y * MenuScreen.scale + part.ys[i] * MenuScreen.scale, 0);
        }
    }
}
