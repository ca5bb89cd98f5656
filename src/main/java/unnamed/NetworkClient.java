package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * The client's one socket to the game server. Messages that the senders finish
 * come here ({@link #handle}) and are written by the {@link Sender} thread once the
 * key has come; {@link PacketReader} reads the replies.
 */
public final class NetworkClient implements Callback {

    private static NetworkClient instance;

    public static boolean connected;
    public static boolean debug;
    public boolean connecting;

    public PacketHandler listener;
    public DataInputStream input;
    private DataOutputStream output;
    private SocketConnection socket;
    private final Sender sender = new Sender(this);

    public boolean encrypted;
    public byte[] cipherKey;
    private int readIndex;
    private int writeIndex;

    public int bytesReceived;
    public int bytesSent;
    public long lastActivity;
    public String host = "";

    public static NetworkClient getInstance() {
        if (instance == null) {
            instance = new NetworkClient();
        }
        return instance;
    }

    public final void prepare() {
        listener = PacketHandler5.getInstance();
    }

    public final boolean isConnected() {
        return connected;
    }

    public final void connect(String url) {
        if (connected || connecting) {
            return;
        }
        new Thread(new ClientOwner(this, url)).start();
    }

    final void open(String url) throws IOException {
        socket = (SocketConnection) Connector.open(url);
        output = socket.openDataOutputStream();
        input = socket.openDataInputStream();
        new Thread(sender).start();
        new Thread(new PacketReader(this)).start();
        lastActivity = System.currentTimeMillis();
        write(new ByteStream((byte) -27));
        connecting = false;
    }

    public final void handle(ByteStream stream) {
        Sender.getQueue(sender).addElement(stream);
    }

    public final synchronized void flush() {
        Vector queue = Sender.getQueue(sender);
        try {
            while (encrypted && queue.size() > 0) {
                ByteStream message = (ByteStream) queue.elementAt(0);
                queue.removeElementAt(0);
                write(message);
            }
        } catch (Exception e) {
        }
    }

    final synchronized void write(ByteStream message) throws IOException {
        byte[] data = message.toBytes();
        if (encrypted) {
            output.writeByte(encode(message.kind));
            output.writeByte(encode((byte) (data.length >> 8)));
            output.writeByte(encode((byte) data.length));
            for (int i = 0; i < data.length; i++) {
                data[i] = encode(data[i]);
            }
        } else {
            output.writeByte(message.kind);
            output.writeShort(data.length);
        }
        output.write(data);
        bytesSent += data.length + 5;
        output.flush();
    }

    private byte encode(byte b) {
        byte value = (byte) (cipherKey[writeIndex++] ^ b);
        if (writeIndex >= cipherKey.length) {
            writeIndex %= cipherKey.length;
        }
        return value;
    }

    public static byte xorByte(NetworkClient client, byte b) {
        byte value = (byte) (client.cipherKey[client.readIndex++] ^ b);
        if (client.readIndex >= client.cipherKey.length) {
            client.readIndex %= client.cipherKey.length;
        }
        return value;
    }

    public static SocketConnection getSocket(NetworkClient client) {
        return client.socket;
    }

    public static Sender getSender(NetworkClient client) {
        return client.sender;
    }

    public final void close2() {
        connected = false;
        connecting = false;
        encrypted = false;
        cipherKey = null;
        readIndex = 0;
        writeIndex = 0;
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
            if (output != null) {
                output.close();
                output = null;
            }
            if (input != null) {
                input.close();
                input = null;
            }
        } catch (Exception e) {
        }
    }
}
