/*
 * Menu item that draws its sprite centred in a grid cell. When its type equals
 * PageMenu.selectedIndex2, it applies the sprite through WorldScreen and pushes four hint lines
 * describing it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemPainter extends MenuItem {
	public ItemPainter (WorldScreen controller,String itemText, Action menuAction, SpriteBase spriteBase, byte type) {
		super(itemText, menuAction);
		this.owner = controller;
		this.sb = spriteBase;
		this.type = type;
	}
	
	public void paint(Graphics g, int x, int y) {
		// Adding half of PageMenu.cellSize2 to x and y moves the point to the cell centre.
		this.sb.drawScaled(g, x + PageMenu.cellSize2 / 2, y + PageMenu.cellSize2 / 2, 0, 3);
	}

	public void update() {
		// Only the item whose type matches the selected index does anything, so the others calling
		// update leave the hints alone.
		if (this.type == PageMenu.selectedIndex2) {
			PageMenu.reset();
			WorldScreen.applyItemChange(this.sb);
			// The prefix stays empty unless dirBits is 0x14, 0xa, 0x28 or 0x32, so any other value
			// gives just the sprite name.
			String description = "";
			if(sb.dirBits == 0x14){
				description = StringTable.YK;
			}else if(sb.dirBits == 0xa){
				description = StringTable.Py;
			}else if(sb.dirBits == 0x28){
				description = StringTable.ld;
			}else if(sb.dirBits == 0x32){
				description = StringTable.gn;
			}
		 
			// Hints are added in a fixed order: prefixed name, the count formatted from pos[0] and
			// pos[1], the layer line, then the level of WorldScreen.previewActor.
			PageMenu.addHint(new StringBuffer(String.valueOf(description)).append(RecordCache.getSpriteName(this.sb)).toString());
			PageMenu.addHint(GameCanvas.formatCount(this.sb.pos[0], this.sb.pos[1], true));
			PageMenu.addHint(new StringBuffer(String.valueOf(StringTable.layerLabels[0])).append(RecordCache.getSpriteLayer(this.sb)).toString());
			PageMenu.addHint(new StringBuffer(String.valueOf(StringTable.AP[0])).append(WorldScreen.previewActor.level).toString());
		}
	}

	private WorldScreen owner;
	private final SpriteBase sb;
	private final byte type;

}
