package main;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.MapActor;
import unnamed.RecordData;
import unnamed.SmsSender;
import unnamed.SplashScreen;

public final class GameMidlet extends MIDlet {
	public static GameMidlet	instance;
	/** The local player. */
	public static MapActor		player;
	/** The local player's record: grade, slot, kind, level, stars, flags, rank. */
	public static RecordData	playerRecord	= new RecordData();
	/** The second item list the server sends (onInventory). */
	public static Vector		itemList;
	/** The kind of place the client asked for: 9 a map of the world, 10 the race, 11 a home; 8 once the connection is lost. Moves are sent in 9 and 11. */
	public static byte			state;
	/** Per server setting: groups of servers; [group][0] is the group's name, then the servers' names. */
	public static String[][][]	menuTitles		= new String[2][][];
	/** Per server setting and group: the servers' hosts. */
	public static String[][][]	variableValues	= new String[2][][];
	/** Per server setting and group: the servers' ports. */
	public static int[][][]		variableInts	= new int[2][][];
	/** Per server setting: the addresses the server list is fetched from. */
	public static String[][]	levelSources	= new String[2][];
	public static byte			inputMode;
	public static byte			platformId;
	public static byte			clientVersion	= 1;
	public static String		clientTag		= "";
	public static String		startParameter	= "";
	/** The record of the second config text, written on the first start. */
	public static String		settingsRecord	= "cfg";
	public static String		titlePrefix		= "";
	public static String		pathPrefix		= "";
	public static byte			settingsFlags;
	public static String		settingsText	= "";
	public static String		keyText;
	public static String		code;

	public GameMidlet() {
		GameMidlet.instance = this;
	}

	protected final void startApp() {
		if (GameCanvas.instance == null) {
			this.loadServers();
			Display.getDisplay(this).setCurrent(new GameCanvas());
			GameMidlet.player = new MapActor();
			SplashScreen.getInstance().onEnter2();
			GameCanvas.instance.startLoop();
		}
		else {
			Display.getDisplay(this).setCurrent(GameCanvas.instance);
		}
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(final boolean unconditional) {
		this.notifyDestroyed();
	}

	/** Fills the server lists with the server that the settings name, by default this machine. */
	private void loadServers() {
		final String host = this.setting("Server-Host", "127.0.0.1");
		final int port = Integer.parseInt(this.setting("Server-Port", "19128"));
		final String list = this.setting("Server-List", null);
		for (int i = 0; i < 2; i++) {
			GameMidlet.menuTitles[i] = new String[][] { { "Máy chủ", "Máy chủ 1" } };
			GameMidlet.variableValues[i] = new String[][] { { host } };
			GameMidlet.variableInts[i] = new int[][] { { port } };
			GameMidlet.levelSources[i] = list == null ? new String[0] : new String[] { list };
		}
	}

	private String setting(final String name, final String value) {
		String s = this.getAppProperty(name);
		if (s == null) {
			s = System.getProperty(name);
		}
		return s == null ? value : s;
	}

	public static void openUrl(final String url) {
		try {
			if (GameMidlet.instance.platformRequest(url)) {
				GameMidlet.quit();
			}
		}
		catch (final ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** Sends the text by SMS to the number. */
	public static void openEntry(final String text, final String number) {
		new Thread(new SmsSender(new StringBuffer("sms://").append(number).toString(), text)).start();
	}

	public static void quit() {
		GameMidlet.instance.notifyDestroyed();
	}

	/** The text at the address, or null if it cannot be read. */
	public static String loadText(final String url) {
		try {
			final InputStream in = Connector.openInputStream(url);
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		}
		catch (final Exception e) {
			return null;
		}
	}
}
