/*
 * Holds tile layout numbers, namely rows, flags and offsets, and offers a static string decoder
 * with a caller-chosen key step.
 */
package unnamed;

public final class TileInfo
{

    public TileInfo(MessageBox2 box, int rows, int flags, int offsetX, int offsetY, boolean flag)
    {
        this.rows = rows;
        this.flags = flags;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    // Undoes the XOR masking of an encoded string constant.
    public static String decode(String text, int key, int step)
    {
        key -= 4;
        char cs[];
        int length = (cs = text.toCharArray()).length;
        for(int i = 0; i != length; i++)
        {
            // The mask evaluates to 0x5F, so only bits 0 to 4 and 6 of each char change, and the
            // key advances by step per char.
            cs[i] = (char)(cs[i] ^ key & ((4 << 1 + 4) - 1 ^ 0x20));
            key += step;
        }

        return String.valueOf(cs, 0, length).intern();
    }

    public static int scroll;
    public int flags;
    public int offsetX;
    public int offsetY;
    public int rows;
    public int cols;
}
