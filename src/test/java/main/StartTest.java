package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Emulator;
import unnamed.GameCanvas;
import unnamed.LoginScreen;
import unnamed.SplashScreen;

public class StartTest {

	/** The host starts the MIDlet: the splash shows, then the login screen; the server is this machine by default. */
	@Test
	public void startReachesSplashThenLogin() throws Exception {
		System.clearProperty("Server-Host");
		System.clearProperty("Server-Port");
		Emulator.startMidlet(GameMidlet.class);
		assertSame(SplashScreen.instance, GameCanvas.currentScreen);
		boolean splash = true;
		final long end = System.currentTimeMillis() + 15000L;
		while (GameCanvas.currentScreen != LoginScreen.instance && System.currentTimeMillis() < end) {
			splash &= GameCanvas.currentScreen == SplashScreen.instance;
			Thread.sleep(10L);
		}
		assertTrue("only the splash comes before the login screen", splash);
		assertSame(LoginScreen.instance, GameCanvas.currentScreen);
		assertSame(GameCanvas.instance, javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).getCurrent());
		assertTrue(LoginScreen.instance != null);
		for (int i = 0; i < 2; i++) {
			assertEquals("127.0.0.1", GameMidlet.variableValues[i][0][0]);
			assertEquals(19128, GameMidlet.variableInts[i][0][0]);
		}
	}
}
