package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

public class GemBoardTest {
	private static final int LAN = 77;
	/** Colours in a pattern without three in a row; colour 4 at (0,1), (0,2) and (1,0). */
	private static final int[][] BOARD = new int[8][8];

	static {
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) {
				BOARD[r][c] = r % 2 * 2 + c % 2;
			}
		}
		BOARD[0][1] = BOARD[0][2] = BOARD[1][0] = 4;
	}

	private GemBoard board;

	@Before
	public void setUp() throws Exception {
		ServerMessages.startGame();
		GemBoard.instance = null;
		ServerMessages.openGamesMenu();
		assertEquals("the game's code", "[21]", ServerMessages.pickGame(2));
		ServerMessages.message(61).b(21).deliver();
		ServerMessages.message(7).b(0).b(1).b(0).b(0).i(100).deliver();
		ServerMessages.paint();
		final ServerMessages room = ServerMessages.message(8).b(2).b(2).i(ServerMessages.PLAYER_ID).i(0);
		room.i(ServerMessages.PLAYER_ID).u("Minh").i(5000).b(0).i(0).z(true).s(0);
		room.i(LAN).u("Lan").i(5000).b(0).i(0).z(true).s(0);
		room.deliver();
		this.board = GemBoard.getInstance();
		assertSame(this.board, GameCanvas.currentScreen);
		ServerMessages.paint();

		final ServerMessages start = ServerMessages.message(20).b(2).b(2).b(30).i(ServerMessages.PLAYER_ID);
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) {
				start.b(BOARD[r][c]);
			}
		}
		start.i(ServerMessages.PLAYER_ID).s(0).s(100).s(100).s(100);
		start.i(LAN).s(0).s(100).s(100).s(100);
		start.deliver();
		frames(60);
	}

	private void frames(final int n) {
		for (int i = 0; i < n; i++) {
			this.board.update2();
			this.board.update();
		}
	}

	private void press(final int keyCode) {
		ServerMessages.key(keyCode);
		frames(1);
	}

	private int colour(final int cell) throws Exception {
		final Field tiles = GemBoard.class.getDeclaredField("tiles");
		tiles.setAccessible(true);
		return ((Projectile[][]) tiles.get(this.board))[cell / 8][cell % 8].frame;
	}

	@Test
	public void aSwapThatMatchesGoesToTheServer() throws Exception {
		assertNull("a move is left: the turn is not given up", ServerMessages.lastSent(51));
		press(-5);
		press(-2);
		frames(30);
		final ByteStream swap = ServerMessages.lastSent(24);
		assertNotNull(swap);
		assertEquals("[2, 2, 0, 8]", java.util.Arrays.toString(swap.toBytes()));
		assertEquals(4, colour(0));
		assertEquals(0, colour(8));

		ServerMessages.message(21).b(2).b(2).i(ServerMessages.PLAYER_ID).b(0).b(8).deliver();
		frames(30);
		final ByteStream board = ServerMessages.lastSent(71);
		assertNotNull("the board after the swap goes to the server", board);
		final byte[] sent = board.toBytes();
		assertEquals(2 + 64, sent.length);
		for (int cell = 0; cell < 64; cell++) {
			assertEquals("the colour of cell " + cell, colour(cell), sent[2 + cell]);
		}
	}

	@Test
	public void aSwapWithoutMatchIsTakenBack() throws Exception {
		press(-4);
		press(-4);
		press(-4);
		press(-5);
		press(-2);
		frames(30);
		assertNull(ServerMessages.lastSent(24));
		assertEquals(BOARD[0][3], colour(3));
		assertEquals(BOARD[1][3], colour(11));
	}

	@Test
	public void removedGemsAreFilledFromAbove() throws Exception {
		ServerMessages.message(64).b(2).b(2).b(1).b(19).b(3).b(3).b(0).b(0)
				.i(ServerMessages.PLAYER_ID).b(0).s(0).s(100).s(100).z(false)
				.i(LAN).b(0).s(0).s(100).s(100).z(false).deliver();
		assertEquals("the gem above fell into the gap", BOARD[1][3], colour(19));
		assertEquals(BOARD[0][3], colour(11));
		assertEquals("the new gem is on top", 3, colour(3));
		assertEquals("the column beside stays", BOARD[2][4], colour(20));
	}

	/** The result's lines show over the board at once; their OK leads back to the table and its "Chờ". */
	@Test
	public void theResultIsSeenAndItsOkLeadsBackToTheTable() throws Exception {
		ServerMessages.message(51).b(2).b(2).i(ServerMessages.PLAYER_ID).i(-100).i(LAN).i(100).deliver();
		final MessageList result = MessageList.getInstance();
		assertSame("the result's lines are shown", result, GameCanvas.modalScreen);
		assertEquals("a heading and a line for each player", 4, result.items.size());
		ServerMessages.paint();
		ServerMessages.key(-5);
		ServerMessages.frame();
		assertNull("OK closes them", GameCanvas.modalScreen);
		assertSame(BaseScreen.MAIN_ITEM, this.board.centerItem);
		ServerMessages.paint();
	}

	/** After the result the player's "Chờ" ends the match: ready is sent and the table's menu (to leave) is back. */
	@Test
	public void afterTheResultThePlayerCanLeave() throws Exception {
		ServerMessages.message(51).b(2).b(2).i(ServerMessages.PLAYER_ID).i(-100).i(LAN).i(100).deliver();
		frames(10);
		assertNull("no menu during the result", this.board.leftItem);
		ServerMessages.sent().removeAllElements();
		press(-5);
		assertNotNull("ready", ServerMessages.lastSent(11));
		frames(1);
		assertSame(BaseScreen.menuOptions, this.board.leftItem);
		ServerMessages.paint();
	}

	/** The owner's "Chờ" after the result waits for the server's answer; then the owner can start the next game. */
	@Test
	public void afterTheResultTheOwnerCanStartAgain() throws Exception {
		ServerMessages.message(51).b(2).b(2).i(ServerMessages.PLAYER_ID).i(-100).i(LAN).i(100).deliver();
		frames(10);
		press(-5);
		assertNotNull("ready", ServerMessages.lastSent(11));
		assertSame("waiting for the answer", BaseScreen.menuNone, this.board.centerItem);
		ServerMessages.message(16).i(ServerMessages.PLAYER_ID).z(true).deliver();
		ServerMessages.message(16).i(LAN).z(true).deliver();
		frames(1);
		assertSame("the start key", BaseScreen.menuEndTurn, this.board.centerItem);
		ServerMessages.sent().removeAllElements();
		press(-5);
		assertNotNull("the next game is asked for", ServerMessages.lastSent(14));
	}

	@Test
	public void withoutAMoveTheTurnIsGivenUp() throws Exception {
		final ServerMessages board = ServerMessages.message(24).b(2).b(2).i(ServerMessages.PLAYER_ID);
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) {
				board.b(r % 2 * 2 + c % 2);
			}
		}
		board.deliver();
		frames(60);
		assertNotNull(ServerMessages.lastSent(51));
	}
}
