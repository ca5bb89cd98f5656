package unnamed;

import java.util.Hashtable;

/** The image cache of the room list. */
public final class RoomList {
  public static Hashtable images;
}
