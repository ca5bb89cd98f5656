package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A game server on localhost (port 0) for tests: {@code point()} sets the Server-Host/Server-Port settings that
 * GameMidlet reads at start, {@code accept()} takes the client's connection and answers its handshake with a key;
 * then {@link #read()} and {@link #send} carry messages XORed with the key, as the game does.
 */
public final class LocalServer {
	public final ServerSocket	server;
	public Socket				socket;
	public DataInputStream		in;
	public DataOutputStream		out;
	private byte[]				key;
	public int					readIndex;
	private int					writeIndex;

	public LocalServer() throws IOException {
		this.server = new ServerSocket(0);
		this.server.setSoTimeout(10000);
	}

	/** Points GameMidlet's server setting at this server; call before the MIDlet starts. */
	public void point() {
		System.setProperty("Server-Host", "localhost");
		System.setProperty("Server-Port", String.valueOf(this.server.getLocalPort()));
	}

	/** Accepts the client and checks its plain handshake (kind -27, no body). */
	public void accept() throws IOException {
		this.socket = this.server.accept();
		this.socket.setSoTimeout(10000);
		this.in = new DataInputStream(this.socket.getInputStream());
		this.out = new DataOutputStream(this.socket.getOutputStream());
		if (this.in.readByte() != -27 || this.in.readUnsignedShort() != 0) {
			throw new IOException("no handshake");
		}
	}

	/** Sends the key message (-27: length, bytes); from then on both sides XOR with the chained key. */
	public void sendKey(final byte[] raw) throws IOException {
		final byte[] body = new byte[raw.length + 1];
		body[0] = (byte) raw.length;
		System.arraycopy(raw, 0, body, 1, raw.length);
		this.out.writeByte(-27);
		this.out.writeShort(body.length);
		this.out.write(body);
		this.out.flush();
		this.key = LocalServer.chain(raw);
	}

	/** The key as both sides use it: each byte XORed with the one before it, in turn. */
	public static byte[] chain(final byte[] raw) {
		final byte[] k = (byte[]) raw.clone();
		for (int i = 0; i < k.length - 1; i++) {
			k[i + 1] ^= k[i];
		}
		return k;
	}

	private byte xorIn(final byte b) {
		final byte v = (byte) (b ^ this.key[this.readIndex++ % this.key.length]);
		return v;
	}

	private byte xorOut(final byte b) {
		return (byte) (b ^ this.key[this.writeIndex++ % this.key.length]);
	}

	/** Reads the next message: element 0 is the kind, then the body. */
	public byte[] read() throws IOException {
		final byte kind = this.xorIn(this.in.readByte());
		final int length = (this.xorIn(this.in.readByte()) & 0xFF) << 8 | this.xorIn(this.in.readByte()) & 0xFF;
		final byte[] m = new byte[length + 1];
		m[0] = kind;
		this.in.readFully(m, 1, length);
		for (int i = 1; i < m.length; i++) {
			m[i] = this.xorIn(m[i]);
		}
		return m;
	}

	/** Reads messages until one of the kind comes; returns its body. */
	public DataInputStream readUntil(final int kind) throws IOException {
		byte[] m;
		do {
			m = this.read();
		}
		while (m[0] != (byte) kind);
		return new DataInputStream(new java.io.ByteArrayInputStream(m, 1, m.length - 1));
	}

	/** Sends a message of the kind with the body, XORed. */
	public void send(final int kind, final byte[] body) throws IOException {
		final ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(this.xorOut((byte) kind));
		b.write(this.xorOut((byte) (body.length >> 8)));
		b.write(this.xorOut((byte) body.length));
		for (int i = 0; i < body.length; i++) {
			b.write(this.xorOut(body[i]));
		}
		this.out.write(b.toByteArray());
		this.out.flush();
	}

	public void close() throws IOException {
		if (this.socket != null) {
			this.socket.close();
		}
		this.server.close();
	}
}
