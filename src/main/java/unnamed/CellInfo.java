/*
 * Plain data record for one cell: label, kind, count, level and tile id.
 */
package unnamed;

public final class CellInfo {
    public String label;
    public byte kind;
    public int count;
    public short level;
    public short tileId;
}
