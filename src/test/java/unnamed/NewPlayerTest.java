package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import main.GameMidlet;

public class NewPlayerTest {

	/** Message -13: the versions of the five tables and the list of image records (id 5, version 1). */
	private static void versions() throws Exception {
		ServerMessages.message(-13).i(1).i(1).i(1).i(1).i(1).s(1).s(5).s(1).deliver();
	}

	/**
	 * After the login the server's versions start the download of what the client lacks; once all is there the
	 * images are built (items below 2000 draw from them) and the new player dresses in character creation, whose
	 * confirmation is sent. On the next start what was kept is read back instead of asked for.
	 */
	@Test
	public void theDataIsFetchedOnceAndTheNewPlayerDressed() throws Exception {
		ServerMessages.startGame();
		versions();
		assertEquals("the image record is asked for", "[0, 5]", java.util.Arrays.toString(ServerMessages.lastSent(-14).toBytes()));
		final int[] tables = { -15, -16, -37, -40, -41 };
		for (int i = 0; i < tables.length; i++) {
			assertNotNull("table request " + tables[i], ServerMessages.lastSent(tables[i]));
		}
		ServerMessages.message(-94).b(2).s(1).s(0).s(5).b(0).b(0).b(8).b(8).deliver();
		ServerMessages.loadSprites();
		ServerMessages.message(-94).b(3).s(0).deliver();
		ServerMessages.message(-94).b(1).s(0).deliver();
		ServerMessages.message(-94).b(4).s(0).deliver();
		assertNull("nothing built before the image came", RecordCache.getRecord(5));
		final byte[] png = WorldMapTest.png();
		final ServerMessages record = ServerMessages.message(-14).s(5).s(1).s(-1).i(png.length);
		record.out.write(png);
		record.deliver();
		assertNotNull(RecordCache.getRecord(5).image);
		RecordCache.getSprite((short) 1).draw(Image.createImage(20, 20).getGraphics(), 0, 0, 0);

		assertSame("character creation", MainMenuScreen.getInstance(), GameCanvas.currentScreen);
		ServerMessages.key(-5);
		MainMenuScreen.getInstance().update();
		ServerMessages.key(-5);
		GameCanvas.modalScreen.update();
		final DataInputStream chosen = new DataInputStream(new java.io.ByteArrayInputStream(ServerMessages.lastSent(0xDD).toBytes()));
		assertEquals(GameMidlet.player.selectedSlot, chosen.readByte());
		assertEquals(GameMidlet.player.items.size(), chosen.readByte());
		assertEquals(((ItemRecord) GameMidlet.player.items.elementAt(0)).code, chosen.readShort());

		RecordCache.spriteDefs = null;
		RecordCache.frameTable = null;
		ServerMessages.sent().removeAllElements();
		versions();
		assertEquals("nothing is asked for again", 0, ServerMessages.sent().size());
		assertEquals(6, RecordCache.spriteDefs.length);
		assertEquals(5, RecordCache.frameTable[0].imageIndex);
	}
}
