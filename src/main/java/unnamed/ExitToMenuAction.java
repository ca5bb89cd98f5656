/*
 * Action that calls GameCanvas.showExit, then hands BaseScreen.animTicks to the StatsReporter
 * singleton's showScreen; the constructor argument is ignored.
 */
package unnamed;

public final class ExitToMenuAction implements Action {

    public ExitToMenuAction(TableLobbyHandler packetH) {

    }

    public final void execute(){
        GameCanvas.showExit();
        StatsReporter.getInstance().showScreen(BaseScreen.animTicks);
    }
}
