package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

import main.GameMidlet;

public class RecordsTest {

	/**
	 * What the game saves in RMS reads back the same, each record on its own: the settings (SettingsMenu), the
	 * server's settings (RecordCache), the login form (LoginScreen) and a text (GameUtils), saved one after another.
	 */
	@Test
	public void savedRecordsReadBackTheSame() throws Exception {
		Emulator.startGame();
		final SettingsMenu settings = SettingsMenu.getInstance();
		settings.load();
		settings.rowValues = new int[] { 1, 0, 1, 1, 0 };
		settings.save(30);

		GameMidlet.settingsFlags = 6;
		GameMidlet.settingsText = "Máy chủ mới";
		RecordCache.saveGameSettings();

		final LoginScreen login = LoginScreen.getInstance();
		login.nameField.setText("nguyen");
		login.passField.setText("12345");
		login.saveLoginState();

		GameUtils.saveString(GameMidlet.settingsRecord, "Trò chơi đã lưu");

		settings.rowValues = new int[5];
		settings.volumeLevel = 0;
		GameMidlet.settingsFlags = 0;
		GameMidlet.settingsText = "";
		login.nameField.setText("");
		login.passField.setText("");

		settings.load();
		assertEquals(30, settings.volumeLevel);
		assertArrayEquals(new int[] { 1, 0, 1, 1, 0 }, settings.rowValues);
		RecordCache.loadGameSettings();
		assertEquals(6, GameMidlet.settingsFlags);
		assertEquals("Máy chủ mới", GameMidlet.settingsText);
		login.initialize();
		assertEquals("nguyen", login.nameField.getText());
		assertEquals("12345", login.passField.getText());
		assertEquals("Trò chơi đã lưu", GameUtils.loadString(GameMidlet.settingsRecord));
		assertEquals(null, GameUtils.loadRecord("nothing"));
	}

	/**
	 * With "remember login" turned off (command 2) the form's name and password are not kept, yet what the login
	 * record holds after them reads back on the next start, when the option is on again.
	 */
	@Test
	public void aLoginNotRememberedReadsBackTheRest() throws Exception {
		Emulator.startGame();
		final LoginScreen login = LoginScreen.getInstance();
		login.nameField.setText("nguyen");
		login.passField.setText("12345");
		login.onCommand(2, 0);
		LoginScreen.saveCount = 7;
		LoginScreen.dataValid = true;
		LoginScreen.savedLogin = true;
		login.saveLoginState();

		login.onCommand(2, 0);
		LoginScreen.saveCount = 0;
		LoginScreen.savedLogin = false;
		login.initialize();
		assertEquals("", login.nameField.getText());
		assertEquals(7, LoginScreen.saveCount);
		assertTrue(LoginScreen.savedLogin);
	}

	/** The body of a table message (-94), as the client hands it on to RecordCache. */
	private static byte[] body(final ServerMessages table) throws Exception {
		final DataInputStream in = table.stream().getReader();
		final byte[] data = new byte[in.available()];
		in.readFully(data);
		return data;
	}

	/**
	 * Tables of more than 127 objects or hotspots load whole, and sprite ids with gaps leave an empty slot while a
	 * sprite based on another takes the other's label and image.
	 */
	@Test
	public void longTablesAndSpriteIdsWithGapsLoad() throws Exception {
		Emulator.start();
		final ServerMessages objects = ServerMessages.message(-94).s(130);
		final ServerMessages hotspots = ServerMessages.message(-94).s(130);
		for (int i = 0; i < 130; i++) {
			objects.s(i).u("object" + i).u("").s(0).s(0).b(1).b(1).s(0).s(0).b(0).b(0);
			hotspots.s(i).s(i + 1).b(0).b(0).b(0);
		}
		RecordCache.setObjectData(body(objects));
		RecordCache.setHotspotData(body(hotspots));
		RecordCache.setSpriteData(body(ServerMessages.message(-94).s(2).s(0).i(100).s(0).s(-2).u("áo").b(1).s(3).s(2).i(200).s(0).s(0).s(0)));

		assertEquals(130, RecordCache.objectDefs.size());
		assertEquals("object129", ((DataRecord) RecordCache.objectDefs.lastElement()).label);
		assertEquals(130, RecordCache.hotspots.size());
		assertEquals(130, ((Hotspot) RecordCache.hotspots.lastElement()).refId);
		assertEquals(3, RecordCache.spriteDefs.length);
		assertNull(RecordCache.spriteDefs[1]);
		assertEquals("áo", RecordCache.spriteDefs[2].label);
		assertEquals(3, RecordCache.spriteDefs[2].imageId);
	}

	/** Image record id (-14) with the given resource picture, based on the record base (-1 for none). */
	private static void image(final int id, final int base, final String png) throws Exception {
		final byte[] bytes = WorldMapTest.png(png);
		final ServerMessages record = ServerMessages.message(-14).s(id).s(1).s(base).i(bytes.length);
		record.out.write(bytes);
		record.deliver();
	}

	/**
	 * Image records based on record 5 (6, listed before it and shorter, and 7, longer) are built on a copy of its
	 * bytes, so that once all has come 5 keeps its own picture and 6 and 7 show theirs.
	 */
	@Test
	public void imagesBasedOnAnotherLeaveItsPictureAlone() throws Exception {
		Emulator.startGame();
		RecordCache.deleteAllRecordStores();
		ServerMessages.message(-13).i(1).i(1).i(1).i(1).i(1).s(3).s(6).s(1).s(5).s(1).s(7).s(1).deliver();
		ServerMessages.message(-94).b(2).s(1).s(0).s(5).b(0).b(0).b(8).b(8).deliver();
		ServerMessages.loadSprites();
		ServerMessages.message(-94).b(1).s(0).deliver();
		ServerMessages.message(-94).b(3).s(0).deliver();
		ServerMessages.message(-94).b(4).s(0).deliver();
		image(6, 5, "/frame0.png");
		image(7, 5, "/bg.png");
		image(5, -1, "/tile.png");
		LoginScreen.getInstance().onEnter2();

		assertEquals(50, RecordCache.getRecord(5).image.getWidth());
		assertEquals(71, RecordCache.getRecord(5).image.getHeight());
		assertEquals(8, RecordCache.getRecord(6).image.getWidth());
		assertEquals(240, RecordCache.getRecord(7).image.getWidth());
	}
}
