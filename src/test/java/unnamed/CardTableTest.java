package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.DataInputStream;

import org.junit.Test;

public class CardTableTest {
	private static final int LAN = 77;
	private static final int HOA = 78;

	private static byte kind(final int[] cards) {
		final byte[] codes = new byte[cards.length];
		for (int i = 0; i < cards.length; i++) {
			codes[i] = (byte) cards[i];
		}
		ShapeClassifier.sort(codes);
		return ShapeClassifier.classify(codes);
	}

	@Test
	public void handsAreClassifiedByRank() {
		assertEquals("single", 0, kind(new int[] { 51 }));
		assertEquals("pair", 2, kind(new int[] { 21, 20 }));
		assertEquals("two ranks are no pair", -1, kind(new int[] { 19, 20 }));
		assertEquals("triple", 3, kind(new int[] { 8, 9, 11 }));
		assertEquals("straight", 1, kind(new int[] { 16, 4, 9, 12 }));
		assertEquals("a straight does not end on a two", -1, kind(new int[] { 40, 44, 48 }));
		assertEquals("a straight has three cards at least", -1, kind(new int[] { 4, 8 }));
		assertEquals("three pairs in a row", 4, kind(new int[] { 0, 1, 4, 5, 8, 9 }));
		assertEquals("pairs not in a row", -1, kind(new int[] { 0, 1, 4, 5, 12, 13 }));
		assertEquals("four pairs in a row", 5, kind(new int[] { 0, 1, 4, 5, 8, 9, 12, 13 }));
		assertEquals("four of a kind", 6, kind(new int[] { 20, 21, 22, 23 }));
		assertEquals(-1, kind(new int[] { 20, 21, 22, 27 }));
	}

	private static void player(final ServerMessages m, final int id, final String name) throws Exception {
		m.i(id).u(name).i(5000).b(0).i(0).z(false).s(0);
	}

	/**
	 * Joins a table of three (Minh, Lan, Hoa) as a user does: the games menu, "Tiến lên", a room, a table; the
	 * server's answers lead the client there. Each screen on the way is painted.
	 */
	private static CardTableScreen joinTable() throws Exception {
		ServerMessages.startGame();
		ServerMessages.openGamesMenu();
		ServerMessages.paint();
		assertEquals("the game's code", "[3]", ServerMessages.pickGame(0));
		assertSame(TableLobbyHandler.instance, PacketHandler5.getInstance().currentHandler);
		ServerMessages.message(61).b(3).deliver();
		assertSame(CardTableScreen.getInstance(), TableLobbyHandler.roomManager);
		assertNotNull("the rooms are asked for", ServerMessages.lastSent(6));
		ServerMessages.message(6).b(0).b(0).b(0).b(0).b(1).b(1).b(0).b(2).deliver();
		assertSame(GridMenu.instance, GameCanvas.currentScreen);
		ServerMessages.paint();
		ServerMessages.key(-5);
		ServerMessages.frame();
		assertEquals("the first room", "[0]", java.util.Arrays.toString(ServerMessages.lastSent(7).toBytes()));
		ServerMessages.message(7).b(0).b(1).b(0x11).b(0).i(100).b(2).b(0x20).b(1).i(100).deliver();
		assertSame(ItemGridScreen.instance, GameCanvas.currentScreen);
		ServerMessages.paint();
		ServerMessages.key(-5);
		ServerMessages.frame();
		assertNotNull("a table is chosen", ServerMessages.lastSent(8));

		final ServerMessages room = ServerMessages.message(8).b(1).b(4).i(ServerMessages.PLAYER_ID).i(0);
		player(room, ServerMessages.PLAYER_ID, "Minh");
		player(room, LAN, "Lan");
		player(room, HOA, "Hoa");
		room.i(-1);
		room.deliver();
		final CardTableScreen table = CardTableScreen.getInstance();
		assertSame(table, GameCanvas.currentScreen);
		assertEquals(LAN, BaseScreen.findActor(LAN).levelId);
		ServerMessages.paint();
		return table;
	}

	/** The games menu, "Tiến lên": the server opens its lobby. */
	private static void enterLobby() throws Exception {
		ServerMessages.startGame();
		ServerMessages.openGamesMenu();
		ServerMessages.pickGame(0);
		ServerMessages.message(61).b(3).deliver();
	}

	/** The lobby's "Đóng" asks to leave; the server's map brings the player back to the world, the list of places over it. */
	@Test
	public void closingTheLobbyGoesBackToTheWorld() throws Exception {
		enterLobby();
		ServerMessages.message(6).b(0).b(0).b(0).b(0).deliver();
		ServerMessages.key(-7);
		ServerMessages.frame();
		assertEquals("[9]", java.util.Arrays.toString(ServerMessages.lastSent(61).toBytes()));
		final ServerMessages map = ServerMessages.message(-93).b(9).b(GameMap.currentScene).s(0).b(10).s(100);
		for (int i = 0; i < 100; i++) {
			map.b(80);
		}
		map.b(0).s(0).s(0).deliver();
		Emulator.showCanvas();
		ServerMessages.message(50).b(9).b(0).s(48).s(48).b(0).b(0).b(0).s(0).deliver();
		assertSame(WorldScreen.getInstance(), GameCanvas.currentScreen);
		assertSame(GameStateHandler.instance, PacketHandler5.getInstance().currentHandler);
		assertTrue("the list of places again", ServerMessages.shown(NativeScreen.list));
		ServerMessages.paint();
	}

	/** The rooms list follows the selection down to the last room, in the last section ("Phòng VIP"). */
	@Test
	public void theRoomsListScrollsToTheChosenRoom() throws Exception {
		enterLobby();
		final int[] sections = { 0, 0, 1, 1, 2, 3 };
		final ServerMessages rooms = ServerMessages.message(6);
		for (int room = 0; room < sections.length; room++) {
			rooms.b(room).b(0).b(0).b(sections[room]);
		}
		rooms.deliver();
		for (int i = 0; i < 5; i++) {
			ServerMessages.key(-2);
			ServerMessages.frame();
			GameCanvas.scroller.update();
		}
		// where the canvas loop's easing brings the list
		SwipeScroller.snapX = SwipeScroller.dragX;
		final javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
		GameCanvas.instance.paint(screen.getGraphics());
		final int[] pixels = new int[GameCanvas.screenWidth * GameCanvas.screenHeight];
		screen.getRGB(pixels, 0, GameCanvas.screenWidth, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		int highlighted = 0;
		for (int i = 0; i < pixels.length; i++) {
			if ((pixels[i] & 0xFFFFFF) == 0x008991) {
				highlighted++;
			}
		}
		assertTrue("the chosen room's row is on the screen", highlighted > 0);
		ServerMessages.key(-5);
		ServerMessages.frame();
		assertEquals("the last room", "[5]", java.util.Arrays.toString(ServerMessages.lastSent(7).toBytes()));
	}

	@Test
	public void aRoundAtTheTable() throws Exception {
		final CardTableScreen table = joinTable();

		final ServerMessages deal = ServerMessages.message(20).b(1).b(4).b(20);
		final int[] hand = { 51, 3, 8, 12, 17, 21, 25, 30, 33, 38, 41, 45, 48 };
		for (int i = 0; i < hand.length; i++) {
			deal.b(hand[i]);
		}
		deal.i(LAN).deliver();
		assertEquals(LAN, BaseScreen.currentPlayer);
		assertNotNull("the round start is acknowledged", ServerMessages.lastSent(53));

		ServerMessages.message(21).b(1).b(4).i(LAN).b(1).b(20).i(ServerMessages.PLAYER_ID).deliver();
		assertEquals(ServerMessages.PLAYER_ID, BaseScreen.currentPlayer);

		press(table, -1);
		assertSame("a single can be played", BaseScreen.playItem, table.centerItem);
		press(table, -5);
		assertNull("a lower single does not beat the table", ServerMessages.lastSent(49));

		press(table, -2);
		press(table, -4);
		press(table, -4);
		press(table, -1);
		press(table, -5);
		final ByteStream played = ServerMessages.lastSent(49);
		assertNotNull(played);
		final DataInputStream body = new DataInputStream(new java.io.ByteArrayInputStream(played.toBytes()));
		assertEquals(1, body.readByte());
		assertEquals(4, body.readByte());
		assertEquals(1, body.readByte());
		assertEquals(21, body.readByte());
	}

	/** The player's last cards are played while the others play on: the card keys find no card and are ignored. */
	@Test
	public void anEmptyHandIgnoresTheCardKeys() throws Exception {
		final CardTableScreen table = joinTable();
		final int[] hand = { 51, 3, 8, 12, 17, 21, 25, 30, 33, 38, 41, 45, 48 };
		final ServerMessages deal = ServerMessages.message(20).b(1).b(4).b(20);
		final ServerMessages played = ServerMessages.message(21).b(1).b(4).i(ServerMessages.PLAYER_ID).b(hand.length);
		for (int i = 0; i < hand.length; i++) {
			deal.b(hand[i]);
			played.b(hand[i]);
		}
		deal.i(ServerMessages.PLAYER_ID).deliver();
		played.i(LAN).deliver();
		assertTrue("the round goes on", BaseScreen.roundActive);

		press(table, -1);
		press(table, -2);
		assertEquals(LAN, BaseScreen.currentPlayer);
	}

	/** A key pressed and released, then two frames of the screen (as the canvas loop runs them). */
	private static void press(final CardTableScreen table, final int keyCode) {
		ServerMessages.key(keyCode);
		for (int i = 0; i < 2; i++) {
			table.update2();
			table.update();
		}
	}

	/**
	 * A new round with the hand, Lan plays the cards, then the player picks the cards at the given places of
	 * the sorted hand and presses fire: whether the pick was sent to the server.
	 */
	private static boolean beats(final CardTableScreen table, final int[] played, final int[] hand, final int[] picks) throws Exception {
		final ServerMessages deal = ServerMessages.message(20).b(1).b(4).b(20);
		for (int i = 0; i < 13; i++) {
			deal.b(i < hand.length ? hand[i] : 51 - i);
		}
		deal.i(LAN).deliver();
		final ServerMessages play = ServerMessages.message(21).b(1).b(4).i(LAN).b(played.length);
		for (int i = 0; i < played.length; i++) {
			play.b(played[i]);
		}
		play.i(ServerMessages.PLAYER_ID).deliver();
		ServerMessages.sent().removeAllElements();
		int at = 2;
		for (int i = 0; i < picks.length; i++) {
			for (; at < picks[i]; at++) {
				press(table, -4);
			}
			press(table, -1);
		}
		press(table, -5);
		return ServerMessages.lastSent(49) != null;
	}

	@Test
	public void whatBeatsTheCardsOnTheTable() throws Exception {
		final CardTableScreen table = joinTable();
		final int[] pairs = { 0, 1, 4, 5, 8, 9, 12, 13 };
		assertTrue("a higher pair", beats(table, new int[] { 20, 21 }, new int[] { 0, 1, 22, 23 }, new int[] { 2, 3 }));
		assertFalse("a lower pair", beats(table, new int[] { 20, 21 }, new int[] { 0, 1, 16, 17 }, new int[] { 2, 3 }));
		assertTrue("three pairs in a row chop a two", beats(table, new int[] { 51 }, pairs, new int[] { 2, 3, 4, 5, 6, 7 }));
		assertFalse("three pairs do not beat an ace", beats(table, new int[] { 47 }, pairs, new int[] { 2, 3, 4, 5, 6, 7 }));
		assertTrue("a higher straight", beats(table, new int[] { 4, 8, 12 }, new int[] { 0, 1, 5, 9, 14 }, new int[] { 2, 3, 4 }));
		assertFalse("a longer straight", beats(table, new int[] { 4, 8, 12 }, new int[] { 0, 1, 5, 9, 14, 16 }, new int[] { 2, 3, 4, 5 }));
		assertFalse("a lower triple", beats(table, new int[] { 20, 21, 22 }, new int[] { 0, 1, 16, 17, 18 }, new int[] { 2, 3, 4 }));
	}
}
