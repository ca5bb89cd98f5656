/*
 * Record for one sprite entry. draw looks up the sprite's ImageFrame in MapStore and, unless its
 * state is -1, draws the whole image centred on (x, y).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteData2 {
	public void draw (Graphics g, int x, int y, int row, int mode) {
		ImageFrame pageEntry = MapStore.getPageEntry(this.spriteId);
		
		if (pageEntry.state != -1) {
			// Anchor 3 is HCENTER | VCENTER.
			g.drawRegion(pageEntry.image, 0, 0, pageEntry.width, pageEntry.height, 0, x, y, 3);
		}
	}
	
	public short spriteId;
	public byte typeA;
	public byte typeB;
	public String label;
	public short xPos;
	public int valueA;
	public int valueB;
	public boolean flagged;
}
