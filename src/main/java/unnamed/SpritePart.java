package unnamed;

/** One frame of a downloaded sprite: the regions it draws, each with its x and y offset. */
public final class SpritePart {
    public short[] xs;
    public short[] ys;
    public byte[] frameIds;
}
