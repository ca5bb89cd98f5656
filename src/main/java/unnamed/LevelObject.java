package unnamed;

/**
 * Definition of an object kind placed in the town: its name, category and kind, the item images
 * of its stages, its icons, the animation frames per state and how long it takes to grow.
 */
public final class LevelObject {
    public short id;
    public String label;
    public byte kind;
    public byte type;
    public byte category;
    public byte sizeClass;
    public short iconId;
    public short spriteId;
    public short[] imageIds;
    public byte frameCount;
    public byte[][] frameTable;
    public int durationMinutes;
}
