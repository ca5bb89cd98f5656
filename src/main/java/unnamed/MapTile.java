/*
 * Map object that draws itself from one of two sprite sources, and draws only when its box
 * overlaps the camera viewport. The alternate flag, or a current map id of 68, 69, 70 or 110,
 * selects a whole image looked up by the definition's minY. Otherwise a sub-region of a sprite
 * sheet taken from frameTable is drawn. In both paths, width and height hold the object's
 * position; each is added to the definition's offset and multiplied by Widget.defaultScale to give
 * screen pixels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MapTile extends MapObject {
    public boolean alternate;
    public short index;
    public short typeId;
    public byte direction;

    public MapTile() {
        this.alternate = false;
    }

    public MapTile(final int kind, final int width, final int height, final int index, final short typeId) {
        this.alternate = false;
        this.kind = (byte) kind;
        this.width = width;
        super.height = height;
        this.index = (short) index;
        this.typeId = typeId;
    }

    @Override
    public final void paint(final Graphics graphics) {
        // typeId keys both lookups: GameMap supplies the definition for alternate tiles and
        // RecordCache supplies it otherwise.
        final DataRecord object = this.alternate ? GameMap.getTileDef(this.typeId) : RecordCache.findObjectDef(typeId);
        if (this.alternate || GameMap.mapId == 68 || GameMap.mapId == 69 || GameMap.mapId == 70 || GameMap.mapId == 110) {
            final int x = (this.width + object.width) * Widget.defaultScale;
            final int y = (this.height + object.height) * Widget.defaultScale;
            final ImageFrame itemEntry = RecordCache.getItemEntry(object.minY);
            // A tile is drawn when any part of its image box overlaps the camera rectangle; e.g. x
            // = 100 with a 40-wide image passes the left test while offsetX is at most 140.
            if (x + itemEntry.width >= Camera.getInstance().offsetX && x <= Camera.getInstance().offsetX + GameCanvas.screenWidth && (y + itemEntry.height >= Camera.getInstance().offsetY && y <= Camera.getInstance().offsetY + GameCanvas.screenHeight)) {
                // entries without a loaded image are skipped
                if (itemEntry.state != -1) {
                    graphics.drawRegion(itemEntry.image, 0, 0, itemEntry.width, itemEntry.height, this.direction, x, y, 0);
                }
            }
        } else {
            final SpriteFrame2 spriteFrame2 = RecordCache.frameTable[object.minY];
            if ((this.width + object.width + spriteFrame2.width) * Widget.defaultScale >= Camera.getInstance().offsetX && (this.width + object.width - spriteFrame2.width) * Widget.defaultScale <= Camera.getInstance().offsetX + GameCanvas.screenWidth && ((this.height + spriteFrame2.height) * Widget.defaultScale >= Camera.getInstance().offsetY && (this.height + object.height - spriteFrame2.height) * Widget.defaultScale <= Camera.getInstance().offsetY + GameCanvas.screenHeight)) {
                // The source rectangle is in unscaled sheet units and is multiplied by
                // MenuScreen.scale, while the destination point uses Widget.defaultScale.
                graphics.drawRegion(RecordCache.getRecord(spriteFrame2.imageIndex).image, spriteFrame2.srcX * MenuScreen.scale, spriteFrame2.srcY * MenuScreen.scale, spriteFrame2.width * MenuScreen.scale, spriteFrame2.height * MenuScreen.scale, this.direction, (this.width + object.width) * Widget.defaultScale, (this.height + object.height) * Widget.defaultScale, 0);
            }
        }
    }

    public final void update() {
    }
}
