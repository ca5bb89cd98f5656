package unnamed;

import java.util.Hashtable;

/** The image cache of the event view. */
public final class EventView {
  public static Hashtable images;
}
