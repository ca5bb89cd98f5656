/*
 * Action that shows a confirm prompt with the skip-tutorial text, passing a new ResetGameAction.
 */
package unnamed;

public final class OpenScreenAction implements Action {

    public OpenScreenAction(TutorialScreen tutS) {

    }

    public final void execute() {
        GameCanvas.showConfirm(StringTable.skipTutorialPrompt, new ResetGameAction(this));
    }
}
