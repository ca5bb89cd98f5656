/*
 * Plain mutable holder for four integer edges named left, top, x and bottom.
 */
package unnamed;

public final class Bounds
{

    public Bounds()
    {
    }

    public int left;
    public int top;
    public int x;
    public int bottom;
}
