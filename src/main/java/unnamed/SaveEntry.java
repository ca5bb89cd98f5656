/*
 * Plain data holder; callers read and write its public fields directly.
 */
package unnamed;

public final class SaveEntry
{
    public byte typeId;
    public byte level;
    public byte state;
    public boolean visible;
    public boolean locked;
    public int count;
    public String label;
}
