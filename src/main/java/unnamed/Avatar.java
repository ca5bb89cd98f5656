package unnamed;

import java.util.Hashtable;

/** Size of the player avatars at the table (a frame of the avatar sheet) and their image cache. */
public final class Avatar {
  public static int width = 50;
  public static int height = 48;
  public static Hashtable cache;
}
