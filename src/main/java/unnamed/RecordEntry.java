package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One image record kept in the record store: its id, its version (regionY), the id of the record
 * whose data it overlays (regionWidth, -1 for none), its bytes while loading and the decoded image.
 */
public final class RecordEntry
{
  public short recordId;
  public short regionY;
  public short regionWidth;
  public byte[] pixelData;
  public Image image;
}
