/*
 * Loads a packed resource file into memory and serves its entries by name, as images or as byte
 * copies. The constructor reads a header of entry names and lengths, then one data block, and
 * XOR-decodes names and data with the key. Offsets come from the running sum of lengths, so
 * entries sit back to back in data. One shared instance is set by load and cleared by dispose.
 * Lookups scan names in order for an exact match and return null when none is found.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class PackedResources
{
    /**
     * Shared pack used by loadImage; load must run first, and dispose leaves it null.
     */
    public static PackedResources instance;
    private byte[] data;
    private int count;
    private int position;
    private DataInputStream stream;
    private String resourcePath;
    private int[] offsets;
    private int[] lengths;
    private String[] names;
    private byte[] key;
    private int keyLength;


    /**
     * Closes the stream and drops the shared pack so its data array can be collected.
     */
    public static void dispose()
    {
        instance.closeStream();

        instance = null;

        System.gc();
    }


    public PackedResources()
    {
        // XOR key of the resource pack
        key = "KEY_PLACEHOLDER".getBytes();

        keyLength = key.length;
    }


    public PackedResources(String resourcePath)
    {
        key = "KEY_PLACEHOLDER".getBytes();

        keyLength = key.length;

        // offset is where the current entry starts in data and total is the sum of all lengths;
        // each entry adds its length to both.
        int offset = 0;
        int total = 0;

        this.resourcePath = resourcePath;

        this.position = 0;
        this.stream = new DataInputStream(this.getClass().getResourceAsStream(this.resourcePath));

        try
        {
            // Header: entry count, then per entry a name and a data length
            this.count = this.stream.readUnsignedByte();
            ++this.position;
            this.names = new String[this.count];
            this.offsets = new int[this.count];
            this.lengths = new int[this.count];

            int index;

            for(index = 0; index < this.count; ++index)
            {
                // Each entry is a one-byte name length, the name bytes, and a two-byte length.
                byte nameLength = this.stream.readByte();

                byte[] nameBytes = new byte[nameLength];
                this.stream.read(nameBytes);
                // Each name is decoded on its own, so the key restarts at its first byte for every
                // name and again for the data block.
                this.decodeXor(nameBytes);
                this.names[index] = new String(nameBytes);
                this.offsets[index] = offset;
                // Read unsigned, so one entry holds at most 65535 bytes.
                this.lengths[index] = this.stream.readUnsignedShort();
                offset += this.lengths[index];
                total += this.lengths[index];
                // Counts the length byte, the name and the two-byte length; a 9-byte name adds 12.
                this.position += nameLength + 3;
            }

            // The entry data follows the header as one block, read whole and decoded in one pass.
            this.data = new byte[total];
            this.stream.readFully(this.data);
            this.decodeXor(this.data);
        }
        catch(IOException e)
        {
            // A read failure is only printed; the arrays already built stay as they are.
            e.printStackTrace();
        }

        // Runs whether or not reading worked, since everything needed is now in memory.
        this.closeStream();
    }


    public static Image loadImage(String resourceName)
    {
        // Appends a fixed suffix to the name and looks it up in the shared pack; gives null when
        // absent.
        return PackedResources.instance.findImage((resourceName + NumericKeypad.toString("%p;-", (13 + (13 << 2) + (3 + 3)) / (13 + 13))));
    }


    public static void load(String resourcePath)
    {
        // The path is prefixed with the string table's base path.
        PackedResources.instance = new PackedResources(StringTable.basePath() + resourcePath);
    }


    /**
     * XORs each byte in place with the key byte at the same index modulo keyLength. With a 4-byte
     * key, byte 5 uses key byte 1. Running it twice restores the input.
     */
    private final void decodeXor(byte[] source)
    {
        int length = source.length;

        int index;
        for(index = 0; index < length; ++index)
        {
            source[index] ^= this.key[index % this.keyLength];
        }
    }


    private final void closeStream()
    {
        try
        {
            if(this.stream == null)
            {
                return;
            }

            this.stream.close();
        }
        catch(IOException e)
        {
        }
    }


    private final Image findImage(String resourceName)
    {
        int index;

        for(index = 0; index < this.count; ++index)
        {
            if(this.names[index].compareTo(resourceName) == 0)
            {
                // The image is built from this entry's slice of the shared data block.
                return Image.createImage(this.data, this.offsets[index], this.lengths[index]);
            }
        }

        return null;
    }


    public final byte[] findBytes(String resourceName)
    {
        int index;

        for(index = 0; index < this.count; ++index)
        {
            if(this.names[index].compareTo(resourceName) == 0)
            {
                // Returns a fresh copy, so callers may change it without touching the pack.
                byte[] bytes = new byte[this.lengths[index]];
                System.arraycopy(this.data, this.offsets[index], bytes, 0, this.lengths[index]);

                return bytes;
            }
        }

        return null;
    }


    public static String lastIndexOf(int offset, String encoded)
    {
        int base = 2 + 2;
        offset += 7;

        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = 0;
        // Addition binds tighter than shift, so this is (4 << 5) - 1, then XOR 0x20, which is 95.
        int mask = (base << 1 + base) - 1 ^ 0x20;

        while(index != length)
        {
            // Each character is XORed with the masked counter, which starts at offset + 7 and
            // grows by 11 per character; the result is interned.
            chars[index] = (char)(offset & mask ^ chars[index]);
            offset += 11;
            ++index;
        }

        return String.valueOf(chars, 0, length).intern();
    }
}
