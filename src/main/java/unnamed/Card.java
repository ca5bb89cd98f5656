package unnamed;

/** A playing card on the table: where it lies, its suit and colour, and its rank; state -1 shows the back. */
public final class Card {
  public int x;
  public int y;
  public int state;
  public int suit;
  public int color;
  public int[] ranks;
  public int rankIndex;
}
