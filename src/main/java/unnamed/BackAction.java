package unnamed;

import main.GameMidlet;

/** Leaves the current map; on map type 108 the position is sent to the server. */
public final class BackAction implements Action {
    public BackAction(BattleScreen screen) {
    }

    public void execute() {
        GameMidlet.state = 9;
        GameCanvas.showExit();
        if (GameMap.mapId == 108) {
            ServerSender.getInstance().sendPosition(9, -1);
        } else {
            GameCanvas.showExit();
            StatsReporter.getInstance().sendEvent(9);
        }
    }
}
