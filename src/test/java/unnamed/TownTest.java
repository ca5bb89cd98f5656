package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import main.GameMidlet;

public class TownTest {
	private static int count(final java.util.Vector list, final int itemId) {
		final ItemRecord2 stack = ItemRecord2.findById(list, itemId);
		return stack == null ? 0 : stack.count;
	}

	/**
	 * The town's level data (message 56): seeds 1 and 3, the hen (an animal, id 50), two items (150, 200) and the
	 * hen house that can be built; with food also two items the hen is fed with (250, 251).
	 */
	private static void levelData(final boolean food) throws Exception {
		final ServerMessages level = ServerMessages.message(56).b(2);
		for (int seed = 1; seed <= 3; seed += 2) {
			level.s(seed).u("Lúa " + seed).s(2).s(-1).s(1).s(100).s(0).u("10").i(500).s(-1).z(true).b(8);
			for (int frame = 0; frame < 8; frame++) {
				level.s(10 + frame);
			}
		}
		level.b(1).s(50).u("Gà").b(1).b(0).b(1).b(0).s(0).s(0).i(60).b(3).b(1).s(300).b(3);
		for (int state = 0; state < 3; state++) {
			level.b(12).out.write(new byte[12]);
		}
		level.b(food ? 4 : 2).s(150).u("Trứng").s(20).b(1).b(0).i(0).i(0).s(200).u("Phân bón").s(21).b(0).b(1).i(50).i(0);
		if (food) {
			level.s(250).u("Thóc").s(22).b(0).b(5).i(0).i(0).s(251).u("Cám").s(23).b(0).b(5).i(0).i(0);
		}
		level.b(1).s(7).s(1).u("Chuồng gà").s(150).b(1).s(3).s(2);
		level.deliver();
	}

	/** The world's map 9 (message -93): 20 x 10 cells where one walks. */
	private static void map() throws Exception {
		final ServerMessages map = ServerMessages.message(-93).b(9).b(GameMap.currentScene).s(0).b(20).s(200);
		for (int i = 0; i < 200; i++) {
			map.b(80);
		}
		map.b(0).s(0).s(0).deliver();
	}

	/** Return on the field under the cursor, then the choice at that place of its menu. */
	private static void choose(final int place) {
		ServerMessages.key(-5);
		ServerMessages.frame();
		for (int i = 0; i < place; i++) {
			ServerMessages.key(-2);
			ServerMessages.frame();
		}
		ServerMessages.key(-5);
		ServerMessages.frame();
	}

	/** "Phân bón", used on a ripe field until none is left, is no longer the tool of "Chăm sóc": Return harvests. */
	@Test
	public void aUsedUpToolLeavesTheFieldToTheHarvest() throws Exception {
		ServerMessages.startGame();
		TownScreen.getInstance().onEnter(ServerMessages.PLAYER_ID, false);
		levelData(false);
		ServerMessages.message(61).i(ServerMessages.PLAYER_ID).b(1).b(1).s(120).b(100).b(0).z(false).z(false).z(false).b(0)
				.b(1).b(1).s(0).s(0).s(0).s(0).s(0).s(0).s(10).b(0).deliver();
		ServerMessages.message(60).b(0).b(0).i(1000).b(0).b(0).b(1).s(200).s(1).b(0)
				.b(0).i(0).z(false).s(0).b(0).b(0).b(0).deliver();
		choose(2);
		assertEquals("the tool on field 0", "[0, 0, 3, -24, 0, 0, -56]", java.util.Arrays.toString(ServerMessages.lastSent(62).toBytes()));
		ServerMessages.message(65).b(0).s(200).deliver();
		assertNull("none left", ItemRecord2.findById(TownScreen.inventory, 200));

		choose(1);
		ServerMessages.sent().removeAllElements();
		ServerMessages.key(-5);
		ServerMessages.frame();
		assertNull(ServerMessages.lastSent(62));
		assertEquals("the harvest of field 0", "[0]", java.util.Arrays.toString(ServerMessages.lastSent(63).toBytes()));
	}

	@Test
	public void theTownIsEnteredFromTheWorldMapAndItsPagesFilled() throws Exception {
		ServerMessages.startGame();
		map();
		ServerMessages.message(50).b(9).b(0).s(48).s(48).b(0).b(0).b(0).s(0).deliver();
		WorldMapTest.openWorldMap();
		ServerMessages.key(-5);
		ServerMessages.frame();
		assertEquals("home is chosen", "[11]", java.util.Arrays.toString(((ByteStream) ServerMessages.sent().elementAt(ServerMessages.sent().size() - 2)).toBytes()));
		assertEquals("the town of the player is asked for", "[0, 0, 3, -24]", java.util.Arrays.toString(ServerMessages.lastSent(61).toBytes()));
		levelData(false);
		ServerMessages.message(61).i(ServerMessages.PLAYER_ID).b(2).b(1).s(30).b(50).b(0).z(false).z(false).z(false).b(-1)
				.b(1).b(50).i(0).b(100).b(0).b(0).z(false).z(false).z(false)
				.b(3).b(1).s(0).s(0).s(0).s(0).s(0).s(0).s(10).b(0).b(0).deliver();
		final TownScreen town = TownScreen.getInstance();
		assertSame(town, GameCanvas.currentScreen);
		assertEquals(24, GameMap.mapId);
		assertEquals(2, TownScreen.cells.size());
		final BuildingView field = (BuildingView) TownScreen.cells.elementAt(0);
		assertEquals(1, field.typeId);
		assertEquals(30, field.remaining);
		assertEquals(-1, ((BuildingView) TownScreen.cells.elementAt(1)).typeId);
		assertEquals("the hen", "Gà", ((MovingUnit) TownScreen.events.elementAt(0)).name);

		ServerMessages.message(60).b(1).b(3).s(5).b(0).i(1000).b(0).b(0).b(1).s(200).s(1).b(0)
				.b(0).i(0).z(false).s(0).b(0).b(1).s(150).i(2).b(0).deliver();
		assertEquals(5, count(TownScreen.stock, 3));
		assertEquals(1, count(TownScreen.inventory, 200));
		assertEquals(2, count(TownScreen.rewards, 150));

		ServerMessages.key(-6);
		ServerMessages.frame();
		ServerMessages.key(-6);
		ServerMessages.frame();
		final PageMenu page = PageMenu.getInstance();
		assertSame("the shop", page, GameCanvas.currentScreen);
		assertEquals("seeds", 2, page.itemLists[0].size());
		assertEquals("animals", "Gà", ((MenuItem) page.itemLists[1].elementAt(0)).label);
		assertEquals("items", 2, page.itemLists[2].size());
		page.exitScreen();
		town.onPointer(2, 0);
		assertEquals("the crop of seed 3 in the storage", "Lúa 3", ((MenuItem) page.itemLists[0].elementAt(0)).label);
		assertEquals("Trứng", ((MenuItem) page.itemLists[1].elementAt(0)).label);
		page.exitScreen();
		town.onPointer(11, 0);
		assertEquals("Chuồng gà", ((MenuItem) page.itemLists[0].elementAt(0)).label);
		page.exitScreen();

		ServerMessages.message(62).s(3).b(2).i(0).b(0).i(900).i(40).i(5).deliver();
		assertEquals("bought seeds join their stack", 7, count(TownScreen.stock, 3));
		assertEquals(900, GameMidlet.player.stats[0]);
		assertEquals(40, GameMidlet.player.stats[2]);

		ServerMessages.message(63).i(0).i(4).s(3).deliver();
		assertEquals("the harvest is stocked", 11, count(TownScreen.stock, 3));
		assertEquals(-1, field.typeId);

		town.onPointer(2, 0);
		town.selectLevel(3, null);
		final java.lang.reflect.Field text = PopupMenu.class.getDeclaredField("text");
		text.setAccessible(true);
		assertEquals("the sale names the crop", "Bán Lúa 3 (11)", text.get(GameCanvas.menuManager));
		ServerMessages.message(74).b(3).s(0).deliver();
		assertNull("a used up stack is dropped", ItemRecord2.findById(TownScreen.stock, 3));
		assertEquals("and the open storage shows it gone", 0, page.itemLists[0].size());
		page.exitScreen();

		ServerMessages.message(67).i(0).deliver();
		assertTrue("the town's help", GameCanvas.transition instanceof TutorialScreen);
		town.paint(javax.microedition.lcdui.Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics());
	}

	/** "Cho ăn" on the hen, with two kinds of food in the inventory, feeds it the first once. */
	@Test
	public void theHenIsFedOnce() throws Exception {
		ServerMessages.startGame();
		map();
		TownScreen.getInstance().onEnter(ServerMessages.PLAYER_ID, false);
		levelData(true);
		ServerMessages.message(61).i(ServerMessages.PLAYER_ID).b(1).b(-1).b(1).b(50).i(0).b(100).b(0).b(0).z(false).z(false).z(false)
				.b(1).b(1).s(0).s(0).s(0).s(0).s(0).s(0).s(10).b(-1).deliver();
		ServerMessages.message(60).b(0).b(0).i(1000).b(0).b(0).b(2).s(250).s(1).s(251).s(1).b(0)
				.b(0).i(0).z(false).s(0).b(0).b(0).b(0).deliver();
		final int size = GameMap.tileSize;
		((MovingUnit) TownScreen.events.elementAt(0)).setPosition(TownScreen.selectedCell.row * size + size / 2, TownScreen.selectedCell.column * size + size / 2);
		ServerMessages.sent().removeAllElements();
		choose(0);
		assertEquals(1, ServerMessages.sent().size());
		assertEquals("food 250 to unit 0", "[0, 0, -6]", java.util.Arrays.toString(ServerMessages.lastSent(65).toBytes()));
	}
}
