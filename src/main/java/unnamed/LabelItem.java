/*
 * Menu entry that ignores its town and index arguments and always paints map tile 65 at the given
 * point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelItem extends MenuItem {

   public LabelItem(TownScreen town, String label, int index) {
      super(label, 11);
   }

   public final void paint(Graphics g, int x, int y) {
      MapStore.drawTile(g, 65, x, y, 3);
   }
}
