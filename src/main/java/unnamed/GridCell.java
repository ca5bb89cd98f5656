/*
 * Mutable grid position with row and column, a layer index, flags, and a target that defaults to
 * -1.
 */
package unnamed;

public final class GridCell {

    public int column;


    public int layer;

    public short flags = 0;

    public short target = -1;

    public int row;

    public GridCell() {
        row = 0;
        column = 0;
    }

    /**
     * The first argument becomes row, the second column.
     */
    public GridCell(int x, int y) {
        row = x;
        column = y;
    }

    public GridCell(int x, int y, int index) {
        row = x;
        column = y;
        layer = index;
    }
}
