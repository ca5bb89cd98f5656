package unnamed;

import java.util.Hashtable;

/** The image cache of the ranking view. */
public final class RankView {
  public static Hashtable images;
}
