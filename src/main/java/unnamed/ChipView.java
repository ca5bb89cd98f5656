package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/** The chip image and the chip image cache. */
public final class ChipView {
  public static Image image;
  public static Hashtable cache;
}
