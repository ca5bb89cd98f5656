/*
 * Sends an attack request with 1 and the stored value, then shows the exit screen.
 */
package unnamed;

public final class SetModeAction implements Action
{
    private final int value;


    public SetModeAction(WorldScreen worldScreen, int value)
    {
        super();

        this.value = value;
    }


    public final void execute()
    {
        ServerSender.getInstance().sendAttack(1, this.value);
        GameCanvas.showExit();
    }
}
