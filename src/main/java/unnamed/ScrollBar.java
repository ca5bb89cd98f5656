/*
 * Draws a vertical scroll thumb through a single shared instance. setRange sizes the thumb against
 * the content and view heights, and updatePosition stores the current and target positions and
 * places the thumb. draw paints it only while the list is still moving or the shared scroller is
 * active.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar
{
    private static ScrollBar instance;
    private int contentHeight;
    private int viewHeight;
    private int thumbHeight;
    private int thumbOffset;
    private boolean hidden = false;
    private int lastPosition;
    private int targetPosition;

    public static ScrollBar getInstance() {
        if (instance == null) {
            return instance = new ScrollBar();
        }
        return instance;
    }

    /**
     * Content that is empty or shorter than the view hides the bar. Otherwise the thumb height is
     * the view height squared over the content height, at least 1; for example 400 of content in a
     * 200 view gives 100.
     */
    public final void setRange(int contentHeight, int viewHeight) {
        if (contentHeight <= 0 || contentHeight < viewHeight) {
            hidden = true;
            return;
        }
        hidden = false;
        this.contentHeight = contentHeight;
        this.viewHeight = viewHeight;
        thumbHeight = viewHeight * viewHeight / contentHeight;
        if (thumbHeight <= 0) {
            thumbHeight = 1;
        }
    }

    public final void updatePosition(int position, int target) {
        lastPosition = position;
        targetPosition = target;
        // The offset changes only while the gap to the target exceeds 5 or the shared scroller is
        // flinging or dragging. For example, position 100 of 400 in a 200 view gives 5000, drawn
        // 50 down.
        if (!hidden && (GameUtils.abs(target - position)  > 5 || GameCanvas.scroller.flingX != 0 || GameCanvas.scroller.dragging)) {
            // offset kept in hundredths of a pixel
            thumbOffset = position * 100 / (contentHeight * 100 / 100) * (viewHeight * 100 / 100);
        }
    }

    public final void draw(Graphics graphics, int x, int y) {
        // Uses the same condition as updatePosition, so a settled list hides the thumb; the clip
        // is a 6-wide strip around the 4-wide thumb drawn in a fixed colour.
        if (!hidden && (GameUtils.abs(targetPosition - lastPosition) > 5 || GameCanvas.scroller.flingX != 0 || GameCanvas.scroller.dragging)) {
            graphics.setColor(6201499);
            graphics.setClip(x - 1, -1, 6,viewHeight + 2);
            graphics.fillRect(x, 0 + thumbOffset / 100, 4, thumbHeight);
        }
    }
}
