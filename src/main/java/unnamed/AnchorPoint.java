package unnamed;

/** A point on the screen with the anchor its content is drawn with. */
public final class AnchorPoint {
  public int x;
  public int y;
  public int anchor;

  public AnchorPoint(int x, int y, int anchor) {
    this.x = x;
    this.y = y;
    this.anchor = anchor;
  }
}
