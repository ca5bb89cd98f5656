/*
 * Menu item of type 11 that paints itself as tile 65 from MapStore at the given point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CaptionItem extends MenuItem {
	public CaptionItem(TownScreen screen, String title, int id) {
		super(title, 11);
	}

	public final void paint(Graphics g, int x, int y) {
		MapStore.drawTile(g, 65, x, y, 3);
	}
}
