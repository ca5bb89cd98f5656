/*
 * Menu entry that draws two sprites from RecordCache at the same scaled spot: sprite 0 first as a
 * base, then the sprite picked by spriteIds[spriteIndex] on top of it. Every instance passes a
 * fixed 19 to the base class, and neither the menu nor the third constructor argument is kept.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IconMenuItem extends MenuItem {

    private final byte[] spriteIds;
    private final int spriteIndex;

    public IconMenuItem(MainMenu menu, String label, int ignored, int action, byte[] spriteIds, int spriteIndex) {
        super(label, 19, action);
        this.spriteIds = spriteIds;
        this.spriteIndex = spriteIndex;
    }

    @Override
    public final void paint(Graphics g, int xOffset, int yOffset) {
        // Draw sprite 0 first
        SpriteLayer spriteLayer = (SpriteLayer) RecordCache.getSprite((short) 0);
        // The y position gains 20 pixels for each scale step above 1. For example, scale 2 gives
        // yOffset + 21 + 20 = yOffset + 41, before the sprite's own offset times scale is added.
        spriteLayer.draw(g,
                xOffset + 2 + spriteLayer.offsetX[0] * MenuScreen.scale,
                yOffset + 21 + 20 * (MenuScreen.scale - 1) + spriteLayer.offsetY[0] * MenuScreen.scale,
                0);
        // Draw the selected icon sprite on top
        spriteLayer = (SpriteLayer) RecordCache.getSprite(spriteIds[spriteIndex]);
        spriteLayer.draw(g,
                xOffset + 2 + spriteLayer.offsetX[0] * MenuScreen.scale,
                yOffset + 21 + 20 * (MenuScreen.scale - 1) + spriteLayer.offsetY[0] * MenuScreen.scale,
                0);
    }
}
