package unnamed;

import java.util.Vector;

/** An item entry: a shop offer or a stack the player holds, with its id, name, amount and values. */
public final class ItemRecord2 {
    public short itemId;
    public String name;
    public int count;
    public int[] stats = new int[1];
    public byte category;
    public short typeId;

    public static ItemRecord2 findById(Vector list, int id) {
        for (int i = 0; i < list.size(); i++) {
            ItemRecord2 entry;
            if ((entry = (ItemRecord2) list.elementAt(i)).itemId == id) {
                return entry;
            }
        }
        return null;
    }
}
