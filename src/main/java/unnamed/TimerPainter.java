/*
 * Paints a shield panel: the zone for TownScreen.shieldLevel, its unit sprite and description, and
 * the remaining shield time, or a fixed string when the time is zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TimerPainter extends MenuItem {
	public TimerPainter (TownScreen town, String item, int mapSize, MenuScreen screen) {
		super(item, 2, screen);
	}
	
	public void paint (Graphics g, int x, int y) {
		ItemDef def = MapStore.findZone(TownScreen.shieldLevel);
		SpriteData2 data = TownScreen.findPlayerUnit(def.cost);
		MapStore.drawTile(g, data.spriteId, GameCanvas.scroller.width / 2, (PageMenu.panelHeight / 2) - 30, 3);

		// The description is placed half the sprite height below its centre, plus pressCount and a
		// small gap.
		GameCanvas.downMenuItem.drawString(g, def.description, GameCanvas.scroller.width / 2, (PageMenu.panelHeight / 2) - 30 + 5 + MapStore.getPageEntry(data.spriteId).height / 2 + MenuScreen.pressCount + 2, 2);
		
		StringBuffer timeStr = new StringBuffer();
		
		int total = TownScreen.shieldTime;
		int hours = 0;
		int minutes = 0;
		TextRenderer textRenderer = GameCanvas.upMenuItem;
		
		// Hours appear only when non-zero, and minutes when non-zero or whenever hours do. For
		// example, 3725 gives "1:2:5", 65 gives "1:5" and 42 gives "42". Parts are not
		// zero-padded, so 3605 gives "1:0:5".
		if ((hours = total / 3600) > 0){
			timeStr.append(hours).append(":");
		}
		if ((minutes = (total - hours * 3600) / 60) > 0 || hours > 0) {
			timeStr.append(minutes).append(":");
		}
		int seconds = total - hours * 3600 - minutes * 60;
		timeStr.append(seconds);
		String text = timeStr.toString();
		
		// Zero time swaps in StringTable.Pw, drawn with the down renderer instead of the up one.
		if (TownScreen.shieldTime == 0){
			text = StringTable.Pw;
			textRenderer = GameCanvas.downMenuItem;
		 }
		
		textRenderer.drawString(g, text, GameCanvas.scroller.width / 2, (PageMenu.panelHeight / 2) - 30 + 5 + MapStore.getPageEntry(data.spriteId).height / 2, 2);
	}
}
