package unnamed;

import javax.microedition.lcdui.Image;

/** The two button images loaded from the UI pack. */
public final class ButtonImages {
  public static Image[] images = new Image[2];
}
