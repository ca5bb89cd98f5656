package unnamed;

/** A town unit of the first kind (lane 0); counts how many the town holds. */
public final class Entity extends PatrolUnit {
    public static byte instanceCount = 0;

    public Entity(int index, byte type, byte extra) {
        super(0, 0, index, type);
        ++instanceCount;
    }
}
