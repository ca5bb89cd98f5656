/*
 * Menu entry that paints itself as the tile at the icon's offset through RecordCache, drawn at the
 * given point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IconItem extends MenuItem {

   private final ScrollingText icon;


   public IconItem(WorldScreen screen, String label, Action action, ScrollingText icon) {
      super(label, action);
      this.icon = icon;
   }

   public final void paint(Graphics g, int x, int y) {
      RecordCache.drawTile(g, this.icon.offset, x, y, 3);
   }
}
