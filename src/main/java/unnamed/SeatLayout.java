package unnamed;

import java.util.Hashtable;

/** Where the four seats of the table show their avatar, name and cards; and the seat image cache. */
public final class SeatLayout {
  public static AnchorPoint[] avatarPositions;
  public static AnchorPoint[] namePositions;
  public static AnchorPoint[] cardPositions;
  public static Hashtable cache;
}
