/*
 * Switches message handling to the server message handler, reports use of the stored map tile,
 * then shows the exit screen.
 */
package unnamed;

public final class ExitToMapAction implements Action
{
    private final MapTile item;


    public ExitToMapAction(MapScreen screen, MapTile item)
    {
        super();

        this.item = item;
    }


    public final void execute()
    {
        ServerMessageHandler.register();
        OutgoingPacketWriter.getInstance().sendItemUse(this.item);
        GameCanvas.showExit();
    }
}
