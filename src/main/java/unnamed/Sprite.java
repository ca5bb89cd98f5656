package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Composite sprite drawn from regions of a sprite sheet, one part list per frame. */

public final class Sprite {
    public Image sheet;
    public SpriteFrame2[] regions;
    public RouteStep[] parts;
    public byte[] frameIndices;
    public short flags;

    public void drawFrame(Graphics g, int x, int y, int anim) {
        RouteStep part = parts[anim = frameIndices[anim]];
        for (int i = 0; i < part.offsetX.length; i++) {
            SpriteFrame2 region = null;
            byte regionId = part.regionIds[i];

            for (int k = 0; k < regions.length; k++) {
                if (regions[k].frameIndex == regionId) {
                    region = regions[k];
                    break;
                }
            }

            g.drawRegion(sheet, region.srcX * MenuScreen.scale, region.srcY * MenuScreen.scale, region.width * MenuScreen.scale, region.height * MenuScreen.scale, 0,

                    x * MenuScreen.scale + part.offsetX[i] * MenuScreen.scale, y * MenuScreen.scale + part.offsetY[i] * MenuScreen.scale, 0);
        }
    }
}
