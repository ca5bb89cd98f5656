package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class HomeMapTest {
	private static final int	CHAIR	= 10;
	private static final int	LAMP	= 20;
	private static final int	COLUMNS	= 5;

	/**
	 * The player's home, smaller than the screen: the object definitions (-94, table 1) of a chair standing on its
	 * cell and a lamp hanging under a wall; the world's map 21 (50), its tiles (-67, -73) and the home (-65):
	 * 5 x 4 cells, walls (5, the tiles' boundary) along the top, the door (127) in the bottom row, the chair in the
	 * bottom right cell.
	 */
	private static void openHome() throws Exception {
		ServerMessages.startGame();
		ServerMessages.message(-94).b(1).s(2)
				.s(CHAIR).u("Ghế").u("").s(0).s(0).b(0).b(0).s(5).s(0).b(1).b(1).b(0).b(0)
				.s(LAMP).u("Đèn").u("").s(0).s(0).b(0).b(0).s(5).s(0).b(2).b(0).deliver();
		ServerMessages.message(50).b(21).b(0).s(48).s(48).b(0).b(0).b(0).s(0).deliver();
		ServerMessages.message(-67).b(0).s(1).b(0).deliver();
		final byte[] picture = WorldMapTest.png("/tiles.png");
		final ServerMessages data = ServerMessages.message(-73).s(5).i(picture.length);
		data.out.write(picture);
		data.deliver();
		final int[] cells = { 5, 5, 5, 5, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 127, 0, 0 };
		final ServerMessages home = ServerMessages.message(-65).b(0).i(ServerMessages.PLAYER_ID).s(cells.length);
		for (int i = 0; i < cells.length; i++) {
			home.b(cells[i]);
		}
		home.b(COLUMNS).s(1).s(CHAIR).b(4).b(3).b(0).b(0).b(0).b(0).deliver();
	}

	/** Presses the key the given times, a frame after each press. */
	private static void press(final int keyCode, final int times) {
		for (int i = 0; i < times; i++) {
			ServerMessages.key(keyCode);
			ServerMessages.frame();
		}
	}

	/** Menu, "Trang trí", then the entry of the decoration menu at that place. */
	private static void decorate(final int entry) {
		press(-6, 1);
		press(-2, 1);
		press(-5, 1);
		press(-2, entry);
		press(-5, 1);
	}

	/**
	 * In the home's edit mode a tap beyond the map's bottom right corner puts the cursor on the corner's cell, the
	 * chair removed there frees its cell, and a lamp hangs under the wall but not in the top row.
	 */
	@Test
	public void editModeOfTheHomeMap() throws Exception {
		openHome();
		assertSame(MapScreen.getInstance(), GameCanvas.currentScreen);
		assertEquals(88, GameMap.cellValueType[3 * COLUMNS + 4]);

		decorate(2);
		assertTrue(MapScreen.editing);
		// above the soft keys, right of and below the map
		GameCanvas.pointerX = GameCanvas.screenWidth - 6;
		GameCanvas.pointerY = GameCanvas.screenHeight - BaseScreen3.rowHeight - 15;
		GameCanvas.pointerUp = true;
		ServerMessages.frame();
		// the cell's menu: move, flip, remove
		press(-5, 1);
		press(-2, 2);
		press(-5, 1);
		assertEquals("the chair is under the cursor", StringTable.removeConfirmMessage, NetworkTest.popupText());
		press(-5, 1);
		assertEquals("[0, 10, 4, 3, 0]", Arrays.toString(ServerMessages.lastSent(-66).toBytes()));
		ServerMessages.message(-66).s(CHAIR).b(4).b(3).deliver();
		assertEquals("the chair's cell is free", 80, GameMap.cellValueType[3 * COLUMNS + 4]);

		// done, then the objects' group and its second object, the lamp, at the cursor's start
		press(-7, 1);
		decorate(0);
		press(-5, 1);
		press(-4, 1);
		press(-5, 1);
		assertEquals(2, MapScreen.getTileY(MapScreen.getInstance()));
		press(-1, 1);
		press(-5, 1);
		assertTrue("under the wall the lamp's price is asked", NetworkTest.popupText().startsWith(StringTable.singleCostPrompt));
		GameCanvas.closeDialog();
		press(-1, 1);
		press(-5, 1);
		assertEquals(StringTable.needGroundMessage, NetworkTest.popupText());
	}
}
