/*
 * Holds one wheel reward: kind picks the amount field that applies; x and y hold its screen spot.
 */
package unnamed;

public final class FloatText {
    public short spriteId;
    public byte kind;
    public int healthAmount;
    public int x;
    public int y;
    public int expAmount;
    public int statAmount;
    public String label;
}
