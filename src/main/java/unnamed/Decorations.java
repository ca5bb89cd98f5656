package unnamed;

import javax.microedition.lcdui.Image;

/** The two decoration images loaded from the UI pack. */
public final class Decorations {
  public static Image primary;
  public static Image secondary;
}
