package unnamed;

import java.util.Vector;

/**
 * An entry of the list the server sends with message -42: its texts, its cells and, when it opens a room,
 * the room's id; otherwise a link or an SMS text and number.
 */
public final class RoomInfo
{
    public String title;
    public String host;
    public String mapName;
    public String status;
    public String version;
    public String link;
    public Vector players;
    public byte roomId = -1;

    public RoomInfo(PacketHandler5 handler)
    {
    }
}
