package unnamed;

import java.util.Hashtable;

/** The image cache of the profile view. */
public final class ProfileView {
  public static Hashtable images;
}
