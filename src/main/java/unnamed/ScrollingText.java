/*
 * Text holder whose offset advances by one on each scroll call. When the offset passes length
 * minus n, it jumps back to -20.
 */
package unnamed;

/** Horizontally scrolling text. */

public final class ScrollingText extends MapObject {
    private int step = 1;
    public int offset = 0;
    public int delay = 0;

    public String text;
    public int length;
    public String caption;

    public ScrollingText() {
    }

    public ScrollingText(String s, int len) {
        text = s;
        length = len;
    }

    public ScrollingText(int x, int y, String s) {
        width = x;
        height = y;
        text = s;
    }

    public void scroll(int n) {
        offset += step;
        // Example: with a length of 100 and n of 40, the offset climbs to 60, and the next step
        // resets it to -20.
        if (offset > length - n)
            offset = -20;
    }
}
