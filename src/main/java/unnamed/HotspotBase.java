package unnamed;

/** Base of a hotspot read from the world data: its height. */
public class HotspotBase
{
    public byte height;
}
