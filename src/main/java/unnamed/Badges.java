package unnamed;

import java.util.Hashtable;

/** The level badge sheet and the badge image cache. */
public final class Badges {
  public static SpriteSheet levelSprites;
  public static Hashtable cache;
}
