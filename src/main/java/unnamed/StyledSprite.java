/*
 * Draws frames of a sprite definition looked up by posX, taking the pixels from the record image
 * at tileIndex instead of the definition's own.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StyledSprite
  extends SpriteBase
{
  public short tileIndex;
  
  /**
   * Only when imageId is the definition's first frame is that frame cut from the tileIndex image
   * at menu scale; any other image falls back to the definition's own draw.
   */
  public final void drawScaled(Graphics graphics, int x, int y, int flags, int anchor)
  {
    SpriteLayer spriteDef = (SpriteLayer)RecordCache.getSprite(this.posX);
    if (this.imageId == spriteDef.spriteIds[0])
    {
      SpriteFrame2 spriteFrame = RecordCache.frameTable[spriteDef.spriteIds[0]];
      graphics.drawRegion(RecordCache.getRecord(this.tileIndex).image, spriteFrame.srcX * MenuScreen.scale, spriteFrame.srcY * MenuScreen.scale, spriteFrame.width * MenuScreen.scale, spriteFrame.height * MenuScreen.scale, 0, x, y, anchor);
    }
    else
    {
      spriteDef.draw(graphics, x, y, anchor);
    }
  }
  
  /**
   * Draws frame number index at x and y plus that frame's offsets. When transform equals
   * Walker.defaultQueueSize, the x offset is mirrored so the frame flips about x.
   */
  public final void prepare(Graphics graphics, int index, int x, int y, int transform)
  {
    SpriteLayer spriteDef = (SpriteLayer)RecordCache.getSprite(this.posX);
    SpriteFrame2 spriteFrame = RecordCache.frameTable[spriteDef.spriteIds[index]];
    RecordCache.drawFrame(graphics, this.tileIndex, spriteFrame.srcX, spriteFrame.srcY, spriteFrame.width, spriteFrame.height, x + spriteDef.offsetX[index] * MenuScreen.scale - (transform == Walker.defaultQueueSize ? (spriteDef.offsetX[index] * MenuScreen.scale << 1) + spriteFrame.width * MenuScreen.scale : 0), y + spriteDef.offsetY[index] * MenuScreen.scale, transform, 0);
  }
}
