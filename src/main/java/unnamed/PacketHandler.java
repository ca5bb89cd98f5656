/*
 * Contract for objects that attach to a ByteStream, reset their state and process packets.
 */
package unnamed;

public abstract interface PacketHandler
{

    public abstract void attach(ByteStream stream);

    public abstract void reset();

    public abstract void process();
}
