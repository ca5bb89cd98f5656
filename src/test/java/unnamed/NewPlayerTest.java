package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import main.GameMidlet;

public class NewPlayerTest {

	/**
	 * Message -4, the login: the player wears the given codes, no functions, and may not open the world map
	 * himself (canStart false).
	 */
	private static void login(final int[] worn) throws Exception {
		GameCanvas.currentScreen = LoginScreen.getInstance();
		final ServerMessages m = ServerMessages.message(-4).i(ServerMessages.PLAYER_ID).b(worn.length);
		for (int i = 0; i < worn.length; i++) {
			m.s(worn[i]);
		}
		m.b(4).b(1).b(0).i(5000).b(0).b(1).b(0).b(0).b(0).i(50).b(0);
		for (int i = 0; i < worn.length; i++) {
			m.b(0).u("");
		}
		m.s(0).b(0).b(0).z(false).b(-1).s(1).s(0).z(false).b(0).i(100).i(0).b(0).u("khach").deliver();
		assertEquals(worn.length, GameMidlet.player.items.size());
	}

	/** Message -13: the versions of the five tables (frames first) and of the one image record, id 5. */
	private static void versions(final int frames) throws Exception {
		ServerMessages.message(-13).i(frames).i(1).i(1).i(1).i(1).s(1).s(5).s(1).deliver();
	}

	/** The frame table (-94, 2): frame 0 is 8 x 8 pixels of record 5. */
	private static void frames() throws Exception {
		ServerMessages.message(-94).b(2).s(1).s(0).s(5).b(0).b(0).b(8).b(8).deliver();
	}

	/**
	 * The sprite table (-94, 0): wearable sprites drawn from frame 0; code: slot/class. 0: head 30/both, 1: 10/both,
	 * 2: 20/both, 3: hair 50/"Nam", 4: face 40/both, 5: hair 50/"Nữ".
	 */
	private static void sprites() throws Exception {
		final int[][] defs = { { 30, 0 }, { 10, 0 }, { 20, 0 }, { 50, 1 }, { 40, 0 }, { 50, 2 } };
		final ServerMessages table = ServerMessages.message(-94).b(0).s(defs.length);
		for (int k = 0; k < defs.length; k++) {
			table.s(k).i(100).s(0).s(-1).u("item" + k).b(0).b(defs[k][0]).b(defs[k][1]).b(0).s(0);
			for (int n = 0; n < 15; n++) {
				table.s(0).b(0).b(-8);
			}
		}
		table.deliver();
	}

	/** The five tables of -94 that the versions ask for, the frames and the sprites among them. */
	private static void tables() throws Exception {
		frames();
		sprites();
		ServerMessages.message(-94).b(3).s(0).deliver();
		ServerMessages.message(-94).b(1).s(0).deliver();
		ServerMessages.message(-94).b(4).s(0).deliver();
	}

	/** The image record 5 (-14). */
	private static void image() throws Exception {
		final byte[] png = WorldMapTest.png();
		final ServerMessages record = ServerMessages.message(-14).s(5).s(1).s(-1).i(png.length);
		record.out.write(png);
		record.deliver();
	}

	private static String sent(final int kind) {
		final ByteStream m = ServerMessages.lastSent(kind);
		return m == null ? null : Arrays.toString(m.toBytes());
	}

	/**
	 * After the login the server's versions start the download of what the client lacks; once all is there the
	 * images are built and the new player, who wears no hair (slot 50), dresses in character creation, whose choice
	 * is sent. The server's yes takes him on: the class of the hair he chose is his, and the client asks for the
	 * world. On the next start what was kept is read back: only the frames, of a new version, are asked for, and
	 * the player, dressed, asks for his map at once.
	 */
	@Test
	public void theNewPlayerIsDressedOnceAndTheTablesAreKept() throws Exception {
		ServerMessages.startGame();
		login(new int[0]);
		versions(1);
		assertEquals("the image record is asked for", "[0, 5]", sent(-14));
		final int[] tables = { -15, -16, -37, -40, -41 };
		for (int i = 0; i < tables.length; i++) {
			assertNotNull("table request " + tables[i], ServerMessages.lastSent(tables[i]));
		}
		tables();
		assertNull("nothing built before the image came", RecordCache.getRecord(5));
		image();
		assertNotNull(RecordCache.getRecord(5).image);
		RecordCache.getSprite((short) 1).draw(Image.createImage(20, 20).getGraphics(), 0, 0, 0);

		assertSame("character creation", MainMenuScreen.getInstance(), GameCanvas.currentScreen);
		GameMidlet.player.renderAt(Image.createImage(40, 60).getGraphics(), 20, 50, false);
		assertNull("nothing asked before the choice", ServerMessages.lastSent(61));
		ServerMessages.key(-5);
		MainMenuScreen.getInstance().update();
		ServerMessages.key(-5);
		GameCanvas.modalScreen.update();
		assertTrue("the tutorial follows", GameCanvas.flagR);
		final DataInputStream chosen = new DataInputStream(new java.io.ByteArrayInputStream(ServerMessages.lastSent(0xDD).toBytes()));
		assertEquals(GameMidlet.player.selectedSlot, chosen.readByte());
		assertEquals(5, chosen.readByte());
		final short[] codes = new short[5];
		for (int i = 0; i < 5; i++) {
			codes[i] = chosen.readShort();
		}
		Arrays.sort(codes);
		assertEquals("head, clothes, face and the hair of a 'Nam'", "[0, 1, 2, 3, 4]", Arrays.toString(codes));

		ServerMessages.message(-35).z(true).deliver();
		assertEquals("the class of the hair", 1, GameMidlet.player.classType);
		assertEquals("the world is asked for", "[9]", sent(61));
		assertEquals("[0]", sent(-92));

		RecordCache.spriteDefs = null;
		RecordCache.frameTable = null;
		ServerMessages.startGame();
		login(new int[] { 0, 1, 2, 3, 4 });
		versions(2);
		assertEquals("only the new frames are asked for", 1, ServerMessages.sent().size());
		assertNotNull(ServerMessages.lastSent(-15));
		assertEquals(6, RecordCache.spriteDefs.length);
		frames();
		assertEquals(5, RecordCache.frameTable[0].imageIndex);
		assertNotSame("no character creation", MainMenuScreen.getInstance(), GameCanvas.currentScreen);
		assertEquals("his map is asked for", "[9]", sent(61));
	}

	/**
	 * The world map (-92) opened while the tutorial is on (GameCanvas.flagR, set by character creation): each page
	 * of the tour shows one place after another; after the last one the tutorial ends and the world map's menu is
	 * back.
	 */
	@Test
	public void theTourOfTheWorldMapEndsTheTutorial() throws Exception {
		ServerMessages.startGame();
		GameCanvas.flagR = true;
		final byte[] picture = WorldMapTest.png();
		final ServerMessages map = ServerMessages.message(-92).b(0).i(picture.length);
		map.out.write(picture);
		map.i(34 * 4).b(0);
		for (int i = 0; i < 34 * 4; i++) {
			map.b(0);
		}
		map.b(8);
		for (int i = 0; i < 8; i++) {
			map.b(i).s(20 + i).u("place" + i).b(2 + 4 * i).b(2);
		}
		map.deliver();
		final MapScreen2 worldMap = MapScreen2.getInstance();
		assertSame(worldMap, GameCanvas.currentScreen);
		assertNull("no menu while the tour runs", worldMap.leftItem);
		final int[] shown = { 3, 7, 4, 1, 5 };
		for (int i = 0; i < shown.length; i++) {
			assertNotNull("page " + i, GameCanvas.transition);
			assertEquals("page " + i, shown[i], worldMap.selectedIndex);
			ServerMessages.key(-5);
			GameCanvas.transition.update();
		}
		assertNotNull("the last page", GameCanvas.transition);
		ServerMessages.key(-5);
		GameCanvas.transition.update();
		assertNull(GameCanvas.transition);
		assertFalse("the tutorial is over", GameCanvas.flagR);
		worldMap.onEnter2();
		assertSame(worldMap.rootItem, worldMap.leftItem);
	}
	/**
	 * "Đăng xuất" on the world map, then the server ends the connection: the game is cut off (state 8) until the
	 * next login puts the player back in the world. His place's arrival carries one value per player, his steps are
	 * sent, and "Đóng" asks for the world map (61 [8]) rather than for the login's place again.
	 */
	@Test
	public void aLoginAfterALogoutPutsThePlayerBackInTheWorld() throws Exception {
		ServerMessages.startGame();
		GameCanvas.flagR = false;
		WorldMapTest.openWorldMap();
		ServerMessages.key(-6);
		ServerMessages.frame();
		ServerMessages.key(-1);
		ServerMessages.frame();
		ServerMessages.key(-1);
		ServerMessages.frame();
		ServerMessages.key(-6);
		ServerMessages.frame();
		assertEquals("[3, 0, 0]", sent(-55));
		PacketHandler5.getInstance().process();
		ServerMessages.key(-5);
		GameCanvas.modalScreen.update();
		assertSame(LoginScreen.instance, GameCanvas.currentScreen);

		final String[] stores = javax.microedition.rms.RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			javax.microedition.rms.RecordStore.deleteRecordStore(stores[i]);
		}
		login(new int[] { 0, 1, 2, 3, 4 });
		versions(1);
		tables();
		image();
		assertEquals("his place is asked for", "[9]", sent(61));
		ServerMessages.message(50).b(9).b(0).s(48).s(48).b(1).i(77).u("Lan").b(0).s(40).s(40).b(0).b(0).b(100).s(0).b(0).b(0).s(0).s(7)
				.deliver();
		assertEquals("the value of a player in such a place", 7, GameMap.findActor(77).secondaryValue);
		assertNotNull("where he stands is sent", ServerMessages.lastSent(54));
		ServerMessages.sent().removeAllElements();
		ServerMessages.key(-6);
		ServerMessages.frame();
		ServerMessages.key(-1);
		ServerMessages.frame();
		ServerMessages.key(-6);
		ServerMessages.frame();
		assertEquals("the world map is asked for", "[8]", sent(61));
		assertNull(ServerMessages.lastSent(-92));
	}
}
