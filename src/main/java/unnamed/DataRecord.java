/*
 * Plain data holder for a bounding box, a size, a label, a count, a kind byte and a Vector of
 * entries.
 */
package unnamed;

import java.util.Vector;

public final class DataRecord
{
  public short minX;
  public short minY;
  public short maxX;
  public short maxY;
  public short width;
  public short height;
  public String label;
  public int count;
  public byte kind;
  public Vector entries;
}
