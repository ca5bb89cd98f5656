package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SettingsTest {
	@Test
	public void changedRowsAreKept() throws Exception {
		ServerMessages.startGame();
		final WorldScreen world = WorldScreen.getInstance();
		world.onEnter2();
		SettingsMenu menu = SettingsMenu.getInstance();
		menu.onEnter2();
		assertSame(menu, GameCanvas.currentScreen);
		final int[] before = (int[]) menu.rowValues.clone();
		press(menu, -4);
		press(menu, -2);
		press(menu, -4);
		press(menu, -2);
		press(menu, -4);
		press(menu, -4);
		press(menu, -6);
		assertSame("back to the world", world, GameCanvas.currentScreen);
		assertEquals(1 - before[0], menu.rowValues[0]);
		assertEquals(1 - before[1], menu.rowValues[1]);
		assertEquals(20, menu.volumeLevel);

		ServerMessages.message(-17).b(3).u("cau hinh may chu").deliver();
		SettingsMenu.instance = null;
		menu = SettingsMenu.getInstance();
		menu.onEnter2();
		assertEquals("kept after the server's settings came", 1 - before[0], menu.rowValues[0]);
		assertEquals(1 - before[1], menu.rowValues[1]);
		assertEquals(before[2], menu.rowValues[2]);
		assertEquals(20, menu.volumeLevel);
	}

	private static void press(final SettingsMenu menu, final int keyCode) {
		ServerMessages.key(keyCode);
		menu.update();
	}
}
