/*
 * Sprite definition record whose drawFrame draws one of its frames at a point. Simple sprites draw
 * the frame id as a map tile. Others draw the page region named by the frame from a MapStore
 * image, with source coordinates multiplied by MenuScreen.scale.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteFrame
{
    public String name;
    public short spriteId;
    public short width;
    public short[] frames;
    public byte[] data;
    public String label;
    public short originY;
    public short[] amounts;
    public short originX;
    public short flags;
    public short parent;
    public boolean simple;
    public byte frameCount;
    public short level;
    public String suffix;
    public boolean hasOwner;
    public short ownerId;
    public int total;


    public SpriteFrame()
    {
        super();

        // Defaults: two amounts, no parent (-1), not simple, one frame.
        this.amounts = new short[2];
        this.parent = -1;
        this.simple = false;
        this.frameCount = 1;
    }


    public final void drawFrame(Graphics graphics, int frameIndex, int x, int y, int anchor)
    {
        if(this.simple)
        {
            MapStore.drawTile(graphics, this.frames[frameIndex], x, y, anchor);
            return;
        }

        SpriteFrame2 region = MapStore.pages[this.frames[frameIndex]];
        // With scale 2, a region at 10,4 sized 8 by 8 reads from 20,8 sized 16 by 16; transform 0
        // draws it unrotated.
        graphics.drawRegion(MapStore.images[region.imageIndex], region.srcX * MenuScreen.scale, region.srcY * MenuScreen.scale, region.width * MenuScreen.scale, region.height * MenuScreen.scale, 0, x, y, anchor);
    }
}
