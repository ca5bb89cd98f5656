package unnamed;

public final class SpriteData {
    public int id;
    public byte kind;
    public short flags = 0;
    public short[] xOffsets;
    public short[] yOffsets;
    public short originX;
    public short originY;
    public short frameCount;
    public short width;
    public short height;
    public byte layer;
    public short startFrame;
    public short endFrame;
    public short frameDelay;
    public short spriteId;
    public byte type;
    public short frame;
    public short duration;
    public byte moveMode;
    public short targetId;
    public short[] pathX;
    public short[] pathY;
    public int actorId;
    public short x;
    public short y;
}
