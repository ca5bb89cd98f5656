/*
 * Builds one outgoing packet. open creates a typed ByteStream, the write methods append values to
 * it, and finish hands it to the network callback and closes it. open must run before any write or
 * finish, because stream is null until then. Each write prints an IOException and carries on, so a
 * failed value is simply missing from the packet.
 */
package unnamed;

import java.io.IOException;

public class PacketWriter
{

    public PacketWriter()
    {
        // The callback is the NetworkClient singleton, fixed at construction.
        checksum = NetworkClient.getInstance();
    }

    public final void writeInt2(int value)
    {
        try
        {
            stream.getWriter().writeInt(value);
            return;
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    public final void writeByte2(int value)
    {
        try
        {
            stream.getWriter().writeByte(value);
            return;
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    public final void writeShort2(int value)
    {
        try
        {
            stream.getWriter().writeShort(value);
            return;
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    public final void writeUTF2(String value)
    {
        try
        {
            stream.getWriter().writeUTF(value);
            return;
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    public final void finish()
    {
        // The callback's handle runs before close, so it gets the stream with everything written
        // so far.
        checksum.handle(stream);
        stream.close();
    }

    public final void open(byte type)
    {
        stream = new ByteStream(type);
    }

    public ByteStream stream;
    private Callback checksum;
}
