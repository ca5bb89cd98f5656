package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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
}
