package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {
	private static LocalServer	server;

	@BeforeClass
	public static void startGame() throws Exception {
		LoginTest.server = new LocalServer();
		LoginTest.server.point();
		Emulator.startGame();
	}

	private static TextField2[] form(final String name, final String pass, final String again, final String extra) {
		final String[] texts = { name, pass, again, extra };
		final TextField2[] fields = new TextField2[4];
		for (int i = 0; i < 4; i++) {
			fields[i] = new TextField2();
			fields[i].setText(texts[i]);
		}
		return fields;
	}

	private static void assertShown(final String text) throws Exception {
		assertSame(GameCanvas.menuManager, GameCanvas.modalScreen);
		assertEquals(text, NetworkTest.popupText());
		GameCanvas.closeDialog();
	}

	/** Presses the key and waits until the game's loop has taken it from its slot of GameCanvas.keyHeld. */
	private static void press(final int keyCode, final int slot) throws Exception {
		ServerMessages.key(keyCode);
		NetworkTest.waitFor("the key " + keyCode, 5000L, new NetworkTest.Cond() {
			public boolean ok() {
				return !GameCanvas.keyHeld[slot];
			}
		});
	}

	/** The account forms' checks show their messages and send nothing (runs first). */
	@Test
	public void checksShowTheirMessages() throws Exception {
		new AccountFormAction(null, form("", "1234", "1234", "")).execute();
		assertShown("Bạn chưa nhập tên");
		new AccountFormAction(null, form("an", "1234", "", "")).execute();
		assertShown("Bạn chưa nhập mật khẩu");
		new AccountFormAction(null, form("an", "1234", "4321", "")).execute();
		assertShown("Hai mật khẩu không giống nhau");

		final LoginScreen login = LoginScreen.getInstance();
		login.confirmField.setText("");
		login.onCommand(3, 0);
		assertShown("Bạn chưa nhập tên đăng nhập");
		login.nameField.setText("an");
		login.onCommand(3, 0);
		assertShown("Bạn chưa nhập mật khẩu");
		login.passField.setText("1234");
		login.onCommand(3, 0);
		assertShown("Bạn chưa nhập lại mật khẩu");
		login.confirmField.setText("12345");
		login.onCommand(3, 0);
		assertShown("Hai mật khẩu không giống nhau");
		assertEquals(0, Sender.getQueue(NetworkClient.getSender(NetworkClient.getInstance())).size());
	}

	/**
	 * A form opened after the registration form's last row was chosen starts on its first row: what is typed fills
	 * its rows in order.
	 */
	@Test
	public void formStartsOnItsFirstRow() throws Exception {
		new TeamSetupAction(null).execute();
		for (int i = 0; i < 3; i++) {
			press(-2, 8);
		}
		WorldScreen.getInstance().buildLoginPanel();
		ServerMessages.key('a');
		press(-2, 8);
		ServerMessages.key('b');
		press(-2, 8);
		ServerMessages.key('b');
		press(-5, 5);
		NetworkTest.waitFor("the form's message", 5000L, new NetworkTest.Cond() {
			public boolean ok() {
				return ServerMessages.lastSent(0xC2) != null;
			}
		});
		final DataInputStream sent = new DataInputStream(new ByteArrayInputStream(ServerMessages.lastSent(0xC2).toBytes()));
		assertEquals("a", sent.readUTF());
		assertEquals("b", sent.readUTF());
		ServerMessages.sent().removeAllElements();
		GameCanvas.closeDialog();
	}

	/** Filled forms send the login (-2) and the registration (-56) messages through the sender to the server. */
	@Test
	public void sendsLoginAndRegistration() throws Exception {
		final LocalServer server = LoginTest.server;
		final LoginScreen login = LoginScreen.getInstance();
		login.nameField.setText("NguyenVan");
		login.passField.setText("Mk123");
		login.submitAccount();
		server.accept();
		server.sendKey(new byte[] { 0x5A, 0x13, (byte) 0xE1 });
		final DataInputStream logIn = server.readUntil(0xFE);
		assertEquals("nguyenvan", logIn.readUTF());
		assertEquals("Mk123", logIn.readUTF());

		login.registering = true;
		login.nameField.setText("Tuan");
		login.passField.setText("9876");
		login.confirmField.setText("9876");
		login.codeField.setText("");
		login.onCommand(3, 0);
		assertEquals(StringTable.registerMenuTitle, NetworkTest.popupText());
		login.onCommand(51, 0);
		DataInputStream register = server.readUntil(0xC8);
		assertEquals("tuan", register.readUTF());
		assertEquals("9876", register.readUTF());
		assertEquals("", register.readUTF());

		GameCanvas.menuScreen = ItemMenu.getInstance();
		new AccountFormAction(null, form("Hoa", "5555", "5555", "0912345678")).execute();
		assertNull(GameCanvas.menuScreen);
		register = server.readUntil(0xC8);
		assertEquals("hoa", register.readUTF());
		assertEquals("5555", register.readUTF());
		assertEquals("0912345678", register.readUTF());
		server.close();
	}
}
