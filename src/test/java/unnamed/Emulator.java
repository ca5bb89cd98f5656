package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * MicroEmulator's context in a plain JVM, without a window (like org.microemu.app.Headless, RMS in memory).
 * Usage: call {@code Emulator.start();} first in a test (idempotent); then Image, Font, Graphics on a mutable
 * Image, RecordStore and Connector work. {@code Emulator.startMidlet(main.GameMidlet.class)} also creates the
 * MIDlet and calls its startApp as the host does; {@code Emulator.startGame()} starts main.GameMidlet so and waits
 * for the login screen. The game keeps its state in statics: surefire forks a JVM per test class.
 * Resources are read from the class path.
 */
public final class Emulator {
	private static Common	common;

	private Emulator() {
	}

	/** The current MIDlet until a test starts one: images are read through the current MIDlet's class. */
	private static final class Host extends MIDlet {
		protected void startApp() {
		}

		protected void pauseApp() {
		}

		protected void destroyApp(final boolean unconditional) {
		}
	}

	public static synchronized void start() {
		if (Emulator.common != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		final EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent	displayComponent	= new NoUiDisplayComponent();
			private final InputMethod		inputMethod			= new J2SEInputMethod();
			private final DeviceDisplay		deviceDisplay		= new J2SEDeviceDisplay(this);
			private final FontManager		fontManager			= new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return this.displayComponent;
			}

			public InputMethod getDeviceInputMethod() {
				return this.inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return this.deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return this.fontManager;
			}

			public InputStream getResourceAsStream(final String name) {
				return Emulator.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
			}

			public boolean platformRequest(final String url) {
				return false;
			}
		};
		final Common c = new Common(context);
		final List args = new ArrayList();
		args.add("--rms");
		args.add("memory");
		c.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		MIDletBridge.getRecordStoreManager().init(c);
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		MIDletBridge.setCurrentMIDlet(new Host());
		MIDletBridge.setThreadMIDletContext(null);
		Emulator.common = c;
	}

	/** Creates the MIDlet of the class in its own MIDlet context and calls its startApp, as the host does. */
	public static synchronized MIDlet startMidlet(final Class cls) throws Exception {
		Emulator.start();
		final MIDletContext context = new MIDletContext();
		MIDletBridge.setThreadMIDletContext(context);
		final MIDlet midlet = (MIDlet) cls.newInstance();
		MIDletBridge.setCurrentMIDlet(midlet);
		context.getMIDletAccess().startApp();
		return midlet;
	}

	/**
	 * Makes main.GameMidlet the current MIDlet without starting it (no loop) and shows the game canvas on its
	 * display, as startApp does; for tests that run the screens' frames themselves.
	 */
	public static synchronized void showCanvas() {
		Emulator.start();
		if (main.GameMidlet.instance == null) {
			final MIDletContext context = new MIDletContext();
			MIDletBridge.setThreadMIDletContext(context);
			MIDletBridge.setCurrentMIDlet(new main.GameMidlet());
		}
		javax.microedition.lcdui.Display.getDisplay(main.GameMidlet.instance).setCurrent(GameCanvas.instance);
		if (!ServerMessages.shown(GameCanvas.instance)) {
			throw new AssertionError("the canvas is not shown");
		}
	}

	/** Starts main.GameMidlet as the host does and waits (at most 15 s) until the login screen is current. */
	public static void startGame() throws Exception {
		Emulator.startMidlet(main.GameMidlet.class);
		final long end = System.currentTimeMillis() + 15000L;
		while (GameCanvas.currentScreen != LoginScreen.instance || LoginScreen.instance == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no login screen, current screen: " + GameCanvas.currentScreen);
			}
			Thread.sleep(20L);
		}
	}
}
