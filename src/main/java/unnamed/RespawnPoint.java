package unnamed;

/** The place where the player comes back into the map, while one is pending. */
public final class RespawnPoint {
    public static boolean pending;
    public static GridCell location;
}
