/*
 * Action that sets the player's state to 0, which makes later promptChoice calls return at once.
 */
package unnamed;

public final class StopSoundAction implements Action
{

    public StopSoundAction(SoundPlayer player)
    {
        this.player = player;
    }

    public final void execute()
    {
        player.state = 0;
    }

    private SoundPlayer player;
}
