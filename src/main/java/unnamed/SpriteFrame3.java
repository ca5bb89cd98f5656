package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteFrame3
{
  public short regionX;
  public short regionY;
  public short regionWidth;
  public byte[] pixelData;
  public Image image;
}
