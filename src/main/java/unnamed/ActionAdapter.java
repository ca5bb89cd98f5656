/*
 * Implements Action by passing the held TutorialScreen to TutorialScreen.nextPage whenever it is
 * executed.
 */
package unnamed;

public final class ActionAdapter implements Action
{
    private TutorialScreen screen;

    public ActionAdapter(TutorialScreen screen) {
        this.screen = screen;
    }

    public final void execute() {
        TutorialScreen.nextPage(screen);
    }
}
