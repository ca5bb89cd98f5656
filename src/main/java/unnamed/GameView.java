package unnamed;

/**
 * The view of the world the player walks in; idleTicks is cleared whenever the player moves.
 */
public final class GameView {
    private static GameView instance;
    public long idleTicks;

    public static GameView getInstance() {
        if (instance == null) {
            instance = new GameView();
        }
        return instance;
    }
}
