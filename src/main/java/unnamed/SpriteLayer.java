package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Sprite definition of an animated item: fifteen parts, each a frame id with its x and y offset,
 * the character class it is for (0 for all) and its layer.
 */
public final class SpriteLayer
  extends SpriteBase
{
  public byte classType;
  public byte flags4;
  public short[] spriteIds;
  public byte[] offsetX;
  public byte[] offsetY;

  public final void prepare(Graphics graphics, int index, int x, int y, int transform)
  {
    if (this.kind == -1 || this.kind >= 2000 || RecordCache.frameTable == null)
      return;
    SpriteFrame2 spriteFrame = RecordCache.frameTable[this.spriteIds[index]];
    RecordCache.drawFrame(graphics, spriteFrame.imageIndex, spriteFrame.srcX, spriteFrame.srcY, spriteFrame.width, spriteFrame.height, x + this.offsetX[index] * MenuScreen.scale - (transform == Walker.defaultQueueSize ? (this.offsetX[index] * MenuScreen.scale << 1) + spriteFrame.width * MenuScreen.scale : 0), y + this.offsetY[index] * MenuScreen.scale, transform, 0);
  }
}
