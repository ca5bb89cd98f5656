package unnamed;

import java.util.Hashtable;

/** The image cache of the shop. */
public final class ShopView {
  public static Hashtable images;
}
