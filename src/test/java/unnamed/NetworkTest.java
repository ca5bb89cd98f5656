package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;

import main.GameMidlet;

public class NetworkTest {

	static void waitFor(final String what, final long ms, final Cond c) throws Exception {
		final long end = System.currentTimeMillis() + ms;
		while (!c.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(10L);
		}
	}

	interface Cond {
		boolean ok() throws Exception;
	}

	static String popupText() throws Exception {
		final Field f = PopupMenu.class.getDeclaredField("text");
		f.setAccessible(true);
		return (String) f.get(GameCanvas.menuManager);
	}

	/**
	 * The client connects where the Server-Host/Server-Port setting points, sends the plain handshake, turns on XOR
	 * with the key the server sends, writes the senders' messages as kind, length, body XORed; a server message
	 * reaches PacketHandler5; a lost connection shows the disconnect notice.
	 */
	@Test
	public void connectHandshakeMessagesAndDisconnect() throws Exception {
		final LocalServer server = new LocalServer();
		server.point();
		Emulator.startGame();
		assertEquals("localhost", GameMidlet.variableValues[0][0][0]);
		assertEquals(server.server.getLocalPort(), GameMidlet.variableInts[0][0][0]);

		GameCanvas.saveProgress();
		server.accept();
		final NetworkClient client = NetworkClient.getInstance();
		assertTrue(client.isConnected());
		assertFalse(client.encrypted);

		final byte[] raw = { 0x11, 0x22, 0x35, (byte) 0x9C, 0x07 };
		server.sendKey(raw);
		waitFor("the key", 5000L, new Cond() {
			public boolean ok() {
				return client.encrypted;
			}
		});
		final byte[] k = LocalServer.chain(raw);
		assertArrayEquals(k, client.cipherKey);

		// StatsReporter.send: kind -1 (0xFF), length 1, the client version; each byte XORed with the key in turn
		final byte[] first = new byte[4];
		server.in.readFully(first);
		assertArrayEquals(new byte[] { (byte) (0xFF ^ k[0]), (byte) (0 ^ k[1]), (byte) (1 ^ k[2]), (byte) (GameMidlet.clientVersion ^ k[3]) }, first);
		server.readIndex = 4;
		final DataInputStream start = server.readUntil(0xB1);
		assertEquals(GameMidlet.startParameter, start.readUTF());

		// a sender's message after the key: kind, unsigned-short length (over 255 here), body
		final StringBuffer longText = new StringBuffer();
		for (int i = 0; i < 40; i++) {
			longText.append("Xin chào ");
		}
		StatsReporter.getInstance().sendIdText(77, longText.toString());
		final byte[] m = server.read();
		assertEquals((byte) 0xFA, m[0]);
		final DataInputStream body = new DataInputStream(new java.io.ByteArrayInputStream(m, 1, m.length - 1));
		assertEquals(77, body.readInt());
		assertEquals(longText.toString(), body.readUTF());
		assertEquals(0, body.available());
		assertTrue(m.length - 1 > 255);

		// the server's settings message (-17) reaches PacketHandler5 and the game's state
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream w = new DataOutputStream(bytes);
		w.writeByte(5);
		w.writeUTF("Chào mừng bạn");
		server.send(-17, bytes.toByteArray());
		waitFor("the settings", 5000L, new Cond() {
			public boolean ok() {
				return "Chào mừng bạn".equals(GameMidlet.settingsText);
			}
		});
		assertEquals(5, GameMidlet.settingsFlags);

		// the connection is lost: the disconnect path
		server.close();
		waitFor("the disconnect", 5000L, new Cond() {
			public boolean ok() {
				return !NetworkClient.connected;
			}
		});
		assertEquals(8, GameMidlet.state);
		assertSame(GameCanvas.menuManager, GameCanvas.modalScreen);
		assertEquals(StringTable.disconnectedText, popupText());
		assertFalse(client.encrypted);
	}
}
