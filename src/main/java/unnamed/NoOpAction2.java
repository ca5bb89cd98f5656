package unnamed;

// An action that does nothing when executed (no-op placeholder)
public final class NoOpAction2 implements Action {
    public NoOpAction2(GameMap map) {
    }

    public void execute() {
        // Does nothing
    }

}
