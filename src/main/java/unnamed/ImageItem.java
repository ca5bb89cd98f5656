/*
 * Menu entry whose icon is the tile with the given id, drawn through RecordCache at the item's
 * position with anchor value 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ImageItem
  extends MenuItem
{
  private final short frameIndex;
  
  public ImageItem(PacketHandler5 owner, String text, Action action, short tileId)
  {
    super(text, action);
    this.frameIndex = tileId;
  }
  
  public final void paint(Graphics graphics, int x, int y)
  {
    RecordCache.drawTile(graphics, this.frameIndex, x, y, 3);
  }
}
