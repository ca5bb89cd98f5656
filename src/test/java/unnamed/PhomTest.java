package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;

public class PhomTest {
	private static final int LAN = 77;
	/** 3♠ 4♠ 6♠ and six cards that form nothing with them. */
	private static final int[] HAND = { 0, 4, 12, 21, 26, 31, 37, 42, 47 };

	private BattleScreen2 table;

	/** A table of two (Lan owns it) reached as a user does: the games menu, "Phỏm", the server's answers. */
	@Before
	public void setUp() throws Exception {
		ServerMessages.startGame();
		ServerMessages.openGamesMenu();
		assertEquals("the game's code", "[7]", ServerMessages.pickGame(1));
		ServerMessages.message(61).b(7).deliver();
		final ServerMessages room = ServerMessages.message(8).b(1).b(1).i(LAN).i(1000);
		room.i(LAN).u("Lan").i(5000).b(0).i(0).z(true).s(0);
		room.i(ServerMessages.PLAYER_ID).u("Minh").i(5000).b(0).i(0).z(true).s(0);
		room.i(-1).i(-1).deliver();
		this.table = BattleScreen2.getInstance();
		assertSame(this.table, GameCanvas.currentScreen);
		ServerMessages.paint();
	}

	private void deal(final int first) throws Exception {
		final ServerMessages deal = ServerMessages.message(20).b(1).b(1).b(60);
		for (int i = 0; i < HAND.length; i++) {
			deal.b(HAND[i]);
		}
		deal.i(first).i(first).deliver();
		frames(40);
	}

	private static void frames(final int n) {
		for (int i = 0; i < n; i++) {
			ServerMessages.frame();
		}
	}

	private static void press(final int keyCode) {
		ServerMessages.key(keyCode);
		frames(2);
	}

	private static String lastSent(final int kind) {
		final ByteStream m = ServerMessages.lastSent(kind);
		return m == null ? null : java.util.Arrays.toString(m.toBytes());
	}

	/** The first player gets a tenth card and discards the card he raised. */
	@Test
	public void theFirstPlayerDiscards() throws Exception {
		deal(ServerMessages.PLAYER_ID);
		ServerMessages.message(63).b(1).b(1).b(51).deliver();
		frames(40);
		assertSame("discard", BaseScreen.playItem, this.table.centerItem);
		ServerMessages.paint();
		press(-4);
		press(-4);
		press(-1);
		press(-5);
		assertEquals("the raised card, 6♠", "[1, 1, 12]", lastSent(65));
	}

	/**
	 * Lan's discard is eaten with 3♠ 4♠; then 6♠ is put beside that group: the client asks the server (67) and
	 * keeps the hand still until the answer (66) comes.
	 */
	@Test
	public void aCardPutBesideAnEatenGroupWaitsForTheServer() throws Exception {
		deal(LAN);
		ServerMessages.message(21).b(1).b(1).i(ServerMessages.PLAYER_ID).i(LAN).b(8).b(0).deliver();
		frames(40);
		press(-1);
		press(-4);
		press(-1);
		press(-5);
		assertEquals("eat 5♠ with a run of 3♠ 4♠", "[1, 1, 1, 5, 0, 0, 0, 0, 0, 0, 0, 4, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1]", lastSent(62));
		ServerMessages.message(64).b(1).b(1).i(ServerMessages.PLAYER_ID).z(true).b(2).b(0).deliver();
		frames(40);
		ServerMessages.paint();

		press(-3);
		press(-2);
		press(-2);
		for (int i = 0; i < 6; i++) {
			press(-4);
		}
		ServerMessages.sent().removeAllElements();
		press(-1);
		assertNotNull("the group with 6♠ goes to the server", lastSent(67));
		final int slot = this.table.selectedSlot;
		press(-3);
		assertEquals("the hand waits for the answer", slot, this.table.selectedSlot);

		ServerMessages.message(66).b(1).b(1).b(0).deliver();
		final int after = this.table.selectedSlot;
		press(-3);
		assertEquals("the hand moves again", after - 1, this.table.selectedSlot);
		assertNull(ServerMessages.lastSent(65));
	}
}
