package unnamed;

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
}
