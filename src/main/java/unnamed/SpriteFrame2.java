/*
 * Describes one rectangular region of a cached image and draws it at a screen point, multiplying
 * only the source rectangle by MenuScreen.scale.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteFrame2
{

	public short frameIndex;
	public short imageIndex;
	public short srcX;
	public short srcY;
	public short width;
	public short height;

	public final void draw(Graphics graphics, int x, int y, int anchor)
	{
		graphics.drawRegion(RecordCache.getRecord(imageIndex).image, srcX * MenuScreen.scale, srcY * MenuScreen.scale,
				width * MenuScreen.scale, height * MenuScreen.scale, 0, x, y, anchor);
	}
}
