package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/** Images of the card table: the table, the dealer sheet and the table image cache. */
public final class TableView {
  public static Image tableImage;
  public static SpriteSheet dealerSprite;
  public static Hashtable cache;
}
