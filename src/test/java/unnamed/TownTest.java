package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import main.GameMidlet;

public class TownTest {
	private static int count(final java.util.Vector list, final int itemId) {
		final ItemRecord2 stack = ItemRecord2.findById(list, itemId);
		return stack == null ? 0 : stack.count;
	}

	@Test
	public void theTownAndItsStockFollowTheServer() throws Exception {
		ServerMessages.startGame();
		TownScreen.getInstance().onEnter(ServerMessages.PLAYER_ID, false);
		assertEquals("the town of the player is asked for", "[0, 0, 3, -24]", java.util.Arrays.toString(ServerMessages.lastSent(61).toBytes()));
		ServerMessages.message(61).i(ServerMessages.PLAYER_ID).b(2).b(1).s(30).b(50).b(0).z(false).z(false).z(false).b(-1)
				.b(0).b(3).b(1).s(0).s(0).s(0).s(0).s(0).s(0).s(10).b(0).b(0).deliver();
		final TownScreen town = TownScreen.getInstance();
		assertSame(town, GameCanvas.currentScreen);
		assertEquals(24, GameMap.mapId);
		assertEquals(2, TownScreen.cells.size());
		final BuildingView field = (BuildingView) TownScreen.cells.elementAt(0);
		assertEquals(1, field.typeId);
		assertEquals(30, field.remaining);
		assertEquals(-1, ((BuildingView) TownScreen.cells.elementAt(1)).typeId);

		ServerMessages.message(60).b(1).b(3).s(5).b(0).i(1000).b(0).b(0).b(1).s(200).s(1).b(0)
				.b(0).i(0).z(false).s(0).b(0).b(1).s(150).i(2).b(0).deliver();
		assertEquals(5, count(TownScreen.stock, 3));
		assertEquals(1, count(TownScreen.inventory, 200));
		assertEquals(2, count(TownScreen.rewards, 150));

		ServerMessages.message(62).s(3).b(2).i(0).b(0).i(900).i(40).i(5).deliver();
		assertEquals("bought seeds join their stack", 7, count(TownScreen.stock, 3));
		assertEquals(900, GameMidlet.player.stats[0]);
		assertEquals(40, GameMidlet.player.stats[2]);

		ServerMessages.message(63).i(0).i(4).s(3).deliver();
		assertEquals("the harvest is stocked", 11, count(TownScreen.stock, 3));
		assertEquals(-1, field.typeId);

		ServerMessages.message(74).b(3).s(0).deliver();
		assertNull("a used up stack is dropped", ItemRecord2.findById(TownScreen.stock, 3));
	}
}
