package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import main.GameMidlet;

/**
 * What the tests need around the game: its canvas and local player in MicroEmulator's context, the
 * server's messages built as PacketReader hands them on, and the messages the client queued to send.
 */
final class ServerMessages {
	static final int PLAYER_ID = 1000;

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	final DataOutputStream out = new DataOutputStream(this.bytes);
	private final byte kind;

	private ServerMessages(final int kind) {
		this.kind = (byte) kind;
	}

	/** The canvas, a fresh local player, an empty map, no dialog and an empty send queue. */
	static void startGame() {
		Emulator.start();
		if (GameCanvas.instance == null) {
			new GameCanvas();
		}
		GameMidlet.player = new MapActor();
		GameMidlet.player.levelId = PLAYER_ID;
		GameMap.reset();
		GameCanvas.modalScreen = null;
		GameCanvas.menuScreen = null;
		sent().removeAllElements();
	}

	/**
	 * The server's table of wearable sprites (message -94, table 0): kind k costs 100 * (k + 1) and is
	 * worn in slot SLOTS[k].
	 */
	static final int[] SLOTS = { 10, 20, 30, 40, 50, 10 };

	static void loadSprites() throws IOException {
		final ServerMessages table = message(-94).b(0).s(SLOTS.length);
		for (int k = 0; k < SLOTS.length; k++) {
			table.s(k).i(100 * (k + 1)).s(1).s(-1).u("item" + k).b(0).b(SLOTS[k]).b(0).b(0).s(0);
			for (int n = 0; n < 15; n++) {
				table.s(0).b(0).b(0);
			}
		}
		table.deliver();
	}

	static ServerMessages message(final int kind) {
		return new ServerMessages(kind);
	}

	ServerMessages b(final int v) throws IOException {
		this.out.writeByte(v);
		return this;
	}

	ServerMessages s(final int v) throws IOException {
		this.out.writeShort(v);
		return this;
	}

	ServerMessages i(final int v) throws IOException {
		this.out.writeInt(v);
		return this;
	}

	ServerMessages z(final boolean v) throws IOException {
		this.out.writeBoolean(v);
		return this;
	}

	ServerMessages u(final String v) throws IOException {
		this.out.writeUTF(v);
		return this;
	}

	/** The message as PacketReader builds it from the socket: its kind and its body. */
	ByteStream stream() {
		return new ByteStream(this.kind, this.bytes.toByteArray());
	}

	/** Hands the message to the client's packet handler, as PacketReader does. */
	void deliver() {
		PacketHandler5.getInstance().attach(this.stream());
	}

	/** The messages the client queued for the server (NetworkClient's send queue). */
	static Vector sent() {
		return Sender.getQueue(NetworkClient.getSender(NetworkClient.getInstance()));
	}

	/** The last queued message of that kind, or null. */
	static ByteStream lastSent(final int kind) {
		final Vector queue = sent();
		for (int i = queue.size() - 1; i >= 0; i--) {
			final ByteStream m = (ByteStream) queue.elementAt(i);
			if (m.kind == (byte) kind) {
				return m;
			}
		}
		return null;
	}

	/** One frame of the canvas loop's screens: the current screen's update2, then the top layer's update. */
	static void frame() {
		GameCanvas.currentScreen.update2();
		if (GameCanvas.modalScreen != null) {
			GameCanvas.modalScreen.update();
		} else if (GameCanvas.menuScreen != null) {
			GameCanvas.menuScreen.update();
		} else if (GameCanvas.overlayScene != null) {
			GameCanvas.overlayScene.update();
		} else {
			GameCanvas.currentScreen.update();
		}
	}

	/**
	 * A world map arrives (-93, then 50) while the canvas is shown: the device list of places opens over it; its
	 * second entry ("Trò chơi") is chosen, which opens the games menu.
	 */
	static void openGamesMenu() throws IOException {
		Emulator.showCanvas();
		final ServerMessages map = message(-93).b(9).b(GameMap.currentScene).s(0).b(10).s(100);
		for (int i = 0; i < 100; i++) {
			map.b(80);
		}
		map.b(0).s(0).s(0).deliver();
		message(50).b(9).b(0).s(48).s(48).b(0).b(0).b(0).s(0).deliver();
		final javax.microedition.lcdui.List places = NativeScreen.list;
		if (!shown(places)) {
			throw new AssertionError("no list of places on arrival");
		}
		places.setSelectedIndex(1, true);
		GameCanvas.instance.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, places);
		if (GameCanvas.currentScreen != LevelMenu.instance) {
			throw new AssertionError("no games menu, current screen: " + GameCanvas.currentScreen);
		}
	}

	/** Whether the display shows (within 5 s) the displayable; the device sets the current one on its own thread. */
	static boolean shown(final javax.microedition.lcdui.Displayable d) {
		final long end = System.currentTimeMillis() + 5000L;
		while (javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).getCurrent() != d) {
			if (d == null || System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(10L);
			}
			catch (final InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * In the games menu, moves to the first game (the menu keeps the last choice), then right to the game at that
	 * place and presses fire: the body of the 61 sent.
	 */
	static String pickGame(final int place) {
		sent().removeAllElements();
		for (int i = 0; i < 4; i++) {
			key(-3);
			frame();
		}
		for (int i = 0; i < place; i++) {
			key(-4);
			frame();
		}
		key(-5);
		frame();
		final ByteStream chosen = lastSent(61);
		return chosen == null ? null : java.util.Arrays.toString(chosen.toBytes());
	}

	/** Paints the canvas as the device does (exceptions of the screens' paint are not caught). */
	static void paint() {
		GameCanvas.instance.paint(javax.microedition.lcdui.Image.createImage(GameCanvas.screenWidth, 220).getGraphics());
	}

	/** Presses and releases a key on the canvas, as the device does, once the canvas loop has ended any fade. */
	static void key(final int keyCode) {
		GameCanvas.fadeState = -1;
		GameCanvas.instance.keyPressed(keyCode);
		GameCanvas.instance.keyReleased(keyCode);
	}
}
