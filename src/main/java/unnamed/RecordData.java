/*
 * Holds one record's byte and short fields plus a title that starts empty.
 */
package unnamed;

public final class RecordData
{
    public byte kind;
    public byte level;
    public byte flags;
    public byte rank;
    public byte stars;
    public byte slot;
    public short bonus;
    public short grade;
    public String title = "";
}
