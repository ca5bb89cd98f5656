/*
 * Reports the player name as string event 4. Before that it shows an offline alert and saves
 * progress, or shows the exit screen when connected.
 */
package unnamed;

public final class SendNameAction implements Action
{
    private final String playerName;


    public SendNameAction(LoginScreen loginScreen, String playerName)
    {
        super();

        this.playerName = playerName;
    }


    public final void execute()
    {
        if(!NetworkClient.getInstance().connected)
        {
            GameCanvas.showAlert(StringTable.offlineMessage);
            GameCanvas.saveProgress();
        }
        else
        {
            GameCanvas.showExit();
        }

        StatsReporter.getInstance().sendStringEvent((byte) 4, this.playerName);
    }
}
