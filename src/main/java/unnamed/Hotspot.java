package unnamed;

/** A hotspot of the world data: its index, the id it refers to, its kind and group. */
public final class Hotspot extends HotspotBase
{
    public short index;
    public short refId;
    public byte kind;
    public byte group;
}
