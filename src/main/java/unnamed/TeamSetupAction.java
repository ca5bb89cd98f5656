/*
 * Builds a four-field form (text, two numeric fields, text) with label pairs from the decoding
 * helpers. It hands the form to ItemMenu with a submit item bound to AccountFormAction, then makes
 * ItemMenu the active menu screen.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

public final class TeamSetupAction implements Action {
	public TeamSetupAction (MapScreen2 mapScreen) {
	}
	
	public void execute ( ) {
		TextField2[] form = new TextField2[4];
		
		for (int i = 0; i < form.length; i++) {
			form[i] = new TextField2();
		}
		
		// Input modes follow field order, which the submit action reads by index.
		form[0].setInputMode(TextField.ANY);
		form[1].setInputMode(TextField.NUMERIC);
		form[2].setInputMode(TextField.NUMERIC);
		form[3].setInputMode(TextField.ANY);
		
		// One row per field; the first two rows have an empty second string.
		String[][] labels = new String[][]{ {BattleScreen2.copyValueOf("", (0x16 + (0x16 << 0x02) + (0x04 + 0x04)) / (0x05 << 0x02), 0x7A), ""},
											{BattleScreen2.copyValueOf("", (0x14 * 0x11 + (0x04 << 0x02)) / (0x14 << 0x02), 0x2F), ""},
											{WorldScreen.decode((0x09 + (0x09 << 0x02) + (0x03 + 0x03)) / (0x05 + 0x05), 0x43, ""), SoundPlayer.decodeText("", ((0x0A << 0x02) + (0x03 + 0x03)) / (0x0A + (0x0A + 0x0A)))},
											{GameMap.insert((0x15 * 0x0A + (0x04 + 0x04)) / (0x0A << 0x02), 0x2B, ""), BattleScreen2.copyValueOf("", (0x10 * 0x0F + (0x04 + (0x04 + 0x04))) / (0x0F + (0x0F + 0x0F)), 0x12)} };
	
		ItemMenu.getInstance().setup(form, SoundPlayer.decodeText("", (0x0F * 0x09 + (0x03 + (0x03 + 0x03))) / (0x09 + (0x09 + 0x09))), labels, new MenuItem(StringTable.submitLabel, new AccountFormAction(this, form)));
		
		// Set after setup so the menu is configured before it becomes current.
		GameCanvas.menuScreen = ItemMenu.getInstance();
	}
	
}
