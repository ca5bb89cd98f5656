/*
 * When run, replaces ScrollMenu2's items with two entries: the wrapped item, then an options entry
 * whose action holds this action. 0 is passed with them. The screen argument is not kept.
 */
package unnamed;

import java.util.Vector;

public final class MenuAction implements Action {

   private final MenuItem item;


   public MenuAction(WorldScreen screen, MenuItem item) {
      this.item = item;
   }

   public final void execute() {
      Vector options = new Vector();
      options.addElement(this.item);
      options.addElement(new MenuItem(StringTable.labelOptions, new OpenMenuAction2(this)));
      ScrollMenu2.getInstance().setItems(options, 0);
   }
}
