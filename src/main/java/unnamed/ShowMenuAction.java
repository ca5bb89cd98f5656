/*
 * Fills ScrollMenu2 with two entries, menuText with code 14 and confirmText with code 15, starting
 * at index 0.
 */
package unnamed;

import java.util.Vector;

/** Shows a two-item menu. */
public final class ShowMenuAction implements Action {
    public ShowMenuAction(MapScreen screen) {
    }

    public void execute() {
        Vector menuItems = new Vector();
        menuItems.addElement(new MenuItem(StringTable.menuText, 14));
        menuItems.addElement(new MenuItem(StringTable.confirmText, 15));
        ScrollMenu2.getInstance().setItems(menuItems, 0);
    }
}
