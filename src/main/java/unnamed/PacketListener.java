package unnamed;

/** A handler of one part of the game, that PacketHandler5 hands the messages it does not handle itself. */
public interface PacketListener {

    void onMessage(ByteStream packet);
}
