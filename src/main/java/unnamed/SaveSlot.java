/*
 * Plain record of a save slot; its seed is drawn at random when the slot is created.
 */
package unnamed;

public final class SaveSlot
{

    public SaveSlot()
    {
        seed = GameUtils.randomInt(9);
    }

    public byte type;
    public short count;
    public byte slot;
    public String name;
    public int seed;
}
