/*
 * Action that sends a move request for WorldScreen's current map and sub-map ids.
 */
package unnamed;

public final class StartAction implements Action {
    public StartAction(final MainMenu mainMenu) {
    }

    @Override
    public final void execute() {
        ServerSender.getInstance().sendMove(WorldScreen.mapId, WorldScreen.subMapId);
    }
}
