/*
 * Action that reports the scroller's delay paired with the focused actor's level id, or with -1
 * when no actor is focused.
 */
package unnamed;

public final class SendRequestAction implements Action
{

    public SendRequestAction(WorldScreen screen, ScrollingText scroller)
    {
        this.scroller = scroller;
    }

    public final void execute()
    {
        if(WorldScreen.focusedActor != null)
            StatsReporter.getInstance().sendIntPair(scroller.delay, ((Walker) (WorldScreen.focusedActor)).levelId);
        else
            StatsReporter.getInstance().sendIntPair(scroller.delay, -1);
    }

    private final ScrollingText scroller;
}
