package unnamed;

/**
 * Moves the selected location of {@link MapScreen2} to a neighbouring one
 * when a direction key is pressed.
 *
 * <p>Each key has its own table from the current index to the next one;
 * indices without an entry stay where they are. {@link MapScreen2#needsRedraw}
 * is set whenever one of the four keys was pressed, and the new index is only
 * stored in that case.</p>
 */
public final class CursorRotator implements Action {

    public CursorRotator(WorldScreen world) {
    }

    public final void execute() {
        int dir = MapScreen2.getInstance().selectedIndex;

        if (GameCanvas.consumeKey(8)) { // DOWN
            if (dir == 0) {
                dir = 5;
            } else if (dir == 1) {
                dir = 4;
            } else if (dir == 3) {
                dir = 6;
            } else if (dir == 2) {
                dir = 7;
            } else if (dir == 4) {
                dir = 7;
            }

            MapScreen2.getInstance().needsRedraw = true;
        } else if (GameCanvas.consumeKey(2)) { // UP
            if (dir == 4) {
                dir = 1;
            } else if (dir == 5) {
                dir = 0;
            } else if (dir == 6) {
                dir = 3;
            } else if (dir == 7) {
                dir = 4;
            } else if (dir == 3) {
                dir = 0;
            }

            MapScreen2.getInstance().needsRedraw = true;
        } else if (GameCanvas.consumeKey(6)) { // RIGHT
            if (dir == 0) {
                dir = 3;
            } else if (dir == 1) {
                dir = 2;
            } else if (dir == 3) {
                dir = 4;
            } else if (dir == 4) {
                dir = 2;
            } else if (dir == 6) {
                dir = 7;
            } else if (dir == 5) {
                dir = 3;
            }

            MapScreen2.getInstance().needsRedraw = true;
        } else if (GameCanvas.consumeKey(4)) { // LEFT
            if (dir == 1) {
                dir = 3;
            } else if (dir == 2) {
                dir = 1;
            } else if (dir == 3) {
                dir = 0;
            } else if (dir == 6) {
                dir = 5;
            } else if (dir == 7) {
                dir = 6;
            } else if (dir == 4) {
                dir = 3;
            }

            MapScreen2.getInstance().needsRedraw = true;
        }

        if (MapScreen2.getInstance().needsRedraw) {
            MapScreen2.getInstance().selectedIndex = dir;
        }
    }
}
