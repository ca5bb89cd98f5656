package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class DiceTableTest {
	private static final int DEALER = 77;
	private DiceTableScreen scene;

	@Before
	public void setUp() throws Exception {
		ServerMessages.startGame();
		DiceTableScreen.instance = null;
		ServerMessages.openGamesMenu();
		assertEquals("the game's code", "[22]", ServerMessages.pickGame(3));
		ServerMessages.message(61).b(22).deliver();
		final ServerMessages room = ServerMessages.message(8).b(3).b(5).i(DEALER).i(0);
		room.i(DEALER).u("Lan").i(5000).b(0).i(0).z(true).s(0);
		room.i(ServerMessages.PLAYER_ID).u("Minh").i(2000).b(0).i(0).z(true).s(0);
		room.i(78).u("Hoa").i(3000).b(0).i(0).z(true).s(0);
		room.i(-1).i(-1);
		room.deliver();
		this.scene = DiceTableScreen.instance;
		assertSame(this.scene, GameCanvas.currentScreen);
		ServerMessages.paint();
		ServerMessages.message(20).b(3).b(5).b(30).deliver();
	}

	private void press(final int keyCode) {
		ServerMessages.key(keyCode);
		this.scene.update2();
		this.scene.update();
	}

	@Test
	public void betsArePlacedAndSent() throws Exception {
		press(-4);
		for (int i = 0; i < 7; i++) {
			press(-5);
		}
		press(-7);
		final ByteStream bets = ServerMessages.lastSent(60);
		assertNotNull(bets);
		assertEquals("six bets at most, all on the second cell", "[3, 5, 6, 0, 6, 0, 0, 0, 0]", java.util.Arrays.toString(bets.toBytes()));
		assertTrue(this.scene.committed);
		ServerMessages.sent().removeAllElements();
		press(-5);
		press(-7);
		assertNull("no second bet once sent", ServerMessages.lastSent(60));
	}

	@Test
	public void resultsArePaidToThePlayers() throws Exception {
		ServerMessages.message(51).b(3).b(5).i(-500).i(300).i(200).i(0).i(0).deliver();
		assertEquals(4500, BaseScreen.findActor(DEALER).getDisplayHealth());
		assertEquals(2300, BaseScreen.findActor(ServerMessages.PLAYER_ID).getDisplayHealth());
		assertEquals(3200, BaseScreen.findActor(78).getDisplayHealth());
	}
}
