package unnamed;

// An action that resets the game state when executed
public final class RefreshAction2 implements Action {
    public RefreshAction2() {
    }

    public void execute() {
        WorldScreen.resetGameState();
    }

}
