/*
 * Menu item of type 18 that holds a value and paints as the RecordCache tile indexed by its
 * label's current offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextItem extends MenuItem {
	private final ScrollingText label;

	public TextItem(MainMenu menu, String title, int id, int value, ScrollingText label) {
		super(title, 18, value);
		this.label = label;
	}

	public final void paint(Graphics g, int x, int y) {
		RecordCache.drawTile(
				g, label.offset, x, y, 3);
	}
}
