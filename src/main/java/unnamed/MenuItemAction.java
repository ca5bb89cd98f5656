/*
 * Acts on one entry: a room id other than -1 is reported and the exit shown; otherwise a non-empty
 * link opens; otherwise the entry opens by status and version.
 */
package unnamed;

import main.GameMidlet;

public final class MenuItemAction implements Action {


    private final RoomInfo item;

    public MenuItemAction(GameMap menu, RoomInfo item) {

        this.item = item;
    }

    public final void execute() {
        if (item.roomId != -1) {
            StatsReporter.getInstance().report(item.roomId);
            GameCanvas.showExit();
        } else if (item.link != null && !item.link.equals("")) {
            GameMidlet.openUrl(item.link);
        } else {
            GameMidlet.openEntry(item.status, item.version);
        }
    }
}
