package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import main.GameMidlet;

public class ChatTest {
	private static final int FRIEND = 55;

	@Before
	public void setUp() {
		ServerMessages.startGame();
		GameMidlet.player.setName("Minh");
		ChatPanel.instance = null;
		BaseScreen3.unreadCount = 0;
	}

	@After
	public void tearDown() {
		NetworkClient.getInstance().close2();
	}

	private static MessageLog conversation(final int key) {
		final ChatPanel panel = ChatPanel.getInstance();
		for (int i = 0; panel.getItem(i) != null; i++) {
			if (panel.getItem(i).style == key) {
				return panel.getItem(i);
			}
		}
		return null;
	}

	@Test
	public void chatFromTheServerReachesItsConversation() throws Exception {
		ServerMessages.message(-6).i(FRIEND).u("Lan").u("chao ban").deliver();
		ServerMessages.message(-6).i(FRIEND).u("Lan").u("di dau day").deliver();
		final MessageLog talk = conversation(FRIEND);
		assertNotNull(talk);
		assertEquals("Lan", talk.title);
		assertEquals("Lan: chao ban", talk.lines.elementAt(0));
		assertEquals("Lan: di dau day", talk.lines.elementAt(1));
		assertTrue(talk.dirty);
		assertNotNull("one can answer", talk.icon);
		assertEquals(2, BaseScreen3.unreadCount);

		ServerMessages.message(-6).i(1).u("admin").u("bao tri").deliver();
		assertNull("no answer to the admin", conversation(1).icon);
	}

	@Test
	public void publicChatIsSentAndLoggedAndAPlayerNearbyWhisperedTo() throws Exception {
		GameStateHandler.register();
		GameMidlet.player.setPosition(24, 24);
		ServerMessages.message(51).i(FRIEND).u("Lan").b(0).s(40).s(24).b(0).b(0).s(10).s(10).deliver();
		final WorldScreen world = WorldScreen.getInstance();
		world.onEnter2();
		world.accept("xin chao");
		assertEquals("xin chao", new java.io.DataInputStream(new java.io.ByteArrayInputStream(ServerMessages.lastSent(55).toBytes())).readUTF());
		assertNull("nothing private", ServerMessages.lastSent(-6));

		ServerMessages.message(55).i(FRIEND).u("chao Minh").deliver();
		assertEquals("Lan: chao Minh", ChatPanel.getInstance().rootItem.lines.lastElement());

		GameCanvas.settings.update();
		assertEquals(FRIEND, WorldScreen.focusedActor.levelId);
		ServerMessages.sent().removeAllElements();
		world.accept("/di dau day");
		final java.io.DataInputStream whisper = new java.io.DataInputStream(new java.io.ByteArrayInputStream(ServerMessages.lastSent(-6).toBytes()));
		assertEquals(FRIEND, whisper.readInt());
		assertEquals("/di dau day", whisper.readUTF());
		assertNull(ServerMessages.lastSent(55));
	}

	@Test
	public void answerGoesToTheServer() throws Exception {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		server.setSoTimeout(10000);
		GameMidlet.variableValues[0] = new String[][] { { "127.0.0.1" } };
		GameMidlet.variableInts[0] = new int[][] { { server.getLocalPort() } };
		LoginScreen.getInstance();
		NetworkClient.getInstance().prepare();
		GameCanvas.saveProgress();
		final Socket socket = server.accept();
		socket.setSoTimeout(10000);
		final DataInputStream in = new DataInputStream(socket.getInputStream());
		final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		assertEquals(-27, in.readByte());
		assertEquals(0, in.readUnsignedShort());
		final byte[] key = { 9, 42, 77, 3 };
		out.writeByte(-27);
		out.writeShort(1 + key.length);
		out.writeByte(key.length);
		out.write(key);
		out.flush();

		ServerMessages.message(-6).i(FRIEND).u("Lan").u("chao ban").deliver();
		final ChatPanel panel = ChatPanel.getInstance();
		panel.open(WorldScreen.getInstance());
		assertEquals(FRIEND, panel.getItem(panel.selectedIndex3).style);
		ChatPanel.inputField.setText("xin chao");
		ServerMessages.key(-5);
		panel.update();
		assertEquals("", ChatPanel.inputField.getText());
		assertEquals("Minh: xin chao", conversation(FRIEND).lines.lastElement());

		final Decoder decoder = new Decoder(key);
		while (true) {
			final byte kind = decoder.next(in);
			final byte[] body = new byte[(decoder.next(in) & 0xFF) << 8 | decoder.next(in) & 0xFF];
			for (int i = 0; i < body.length; i++) {
				body[i] = decoder.next(in);
			}
			if (kind == (byte) 0xFA) {
				final DataInputStream message = new DataInputStream(new java.io.ByteArrayInputStream(body));
				assertEquals(FRIEND, message.readInt());
				assertEquals("xin chao", message.readUTF());
				break;
			}
		}
		NetworkClient.getInstance().close2();
		socket.close();
		server.close();
	}

	/** The server's side of the cipher: the key's bytes chained, taken in turn. */
	private static final class Decoder {
		private final byte[] key;
		private int index;

		Decoder(final byte[] key) {
			this.key = (byte[]) key.clone();
			for (int i = 0; i < this.key.length - 1; i++) {
				this.key[i + 1] ^= this.key[i];
			}
		}

		byte next(final DataInputStream in) throws IOException {
			final byte b = (byte) (in.readByte() ^ this.key[this.index]);
			this.index = (this.index + 1) % this.key.length;
			return b;
		}
	}
}
