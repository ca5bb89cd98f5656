/*
 * Pop-up selection menu shown as an overlay scene, either as a horizontal strip of cells built by
 * showList or as a vertical text list of at most five visible rows built by setItems; the open
 * flag records which. Both builders reset scroll, closeAction and itemIcons and install the
 * instance as GameCanvas.overlayScene, so callers set closeAction or itemIcons afterwards. Each
 * frame, update turns keys and pointer drags into a selection and a scroll target, afterUpdate
 * eases scrollOffset and the slide-in toward their targets, and paint draws the result. Choosing
 * an item or closing clears the overlay scene before any handler runs.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollMenu2 extends BaseScreen2
{
    /**
     * Lazily created shared instance; the public constructor can still make separate ones.
     */
    private static ScrollMenu2 instance;
    private Vector items;
    /**
     * Index of the highlighted item; out-of-range values are reset to 0 by clampSelection, while
     * key moves wrap around.
     */
    private int selectedIndex;
    private int activeIndex = 0;
    /**
     * Top-left of the panel; in vertical mode the frame is drawn from menuX3 and baseY instead of
     * menuY3.
     */
    public int menuX3;
    public int menuY3;
    public int menuWidth;
    public int menuHeight;
    /**
     * Row origin of the vertical list, used by paint and by pointer hit tests.
     */
    private int baseY;
    /**
     * Pitch of one item along the scroll axis; in the horizontal strip each cell is rowHeight wide
     * and tall, so showList's cellWidth only sizes the panel.
     */
    public int rowHeight;
    public static SpriteSheet fontCache;
    /**
     * True while the horizontal strip from showList is shown; setItems and every close path set it
     * false, and it switches paint, drag axis and hit tests.
     */
    private boolean open = false;
    /**
     * Scroll positions in pixels along the list axis; during a drag or fling they may leave the
     * range 0..maxScroll, and afterUpdate pulls them back.
     */
    private int scrollTarget;
    private int scrollOffset;
    /**
     * Accumulator for the easing step; only its low four bits, a sixteenth-pixel remainder,
     * survive between frames.
     */
    private int scrollVelocity;
    private int scrollDelta;
    /**
     * Largest in-range scroll offset: total content length minus the visible length, floored at 0.
     */
    private int maxScroll;
    /**
     * Vertical offset applied in paint, started at screen height and halved each frame for a
     * slide-in.
     */
    private int slideOffset;
    private int itemCount = 0;
    private static MenuItem hoverItem;
    /**
     * Run when the menu is dismissed by the back command or by a pointer release that ended no
     * drag; cleared by showList and setItems.
     */
    public static Action closeAction;
    /**
     * Optional per-row icon ids for the vertical list; -1, or an id RecordCache has no entry for,
     * draws no icon.
     */
    public static short[] itemIcons;
    /**
     * Visible length along the scroll axis, used to centre the keyboard selection and to cap
     * overscroll at half of it.
     */
    private int viewExtent;

    public static ScrollMenu2 getInstance()
    {
        if (instance == null)
        {
            return instance = new ScrollMenu2();
        }
        return instance;
    }
    
    /**
     * Sets up the soft-key items; nothing is shown until showList or setItems runs.
     */
    public ScrollMenu2()
    {
        this.onEnter();
    }

    /**
     * Soft-key commands: 0 activates the highlighted item, 1 closes the menu and runs closeAction
     * if one is set; other types do nothing.
     */
    public final void onCommand(final int type, final int arg)
    {
        switch (type)
        {
            case 0:
            {
                this.activateSelected();
                break;
            }
            case 1:
            {
                open = false;
                GameCanvas.overlayScene = null;
                if (ScrollMenu2.closeAction != null)
                {
                    ScrollMenu2.closeAction.execute();
                    break;
                }
                break;
            }
        }
    }

    public final void onEnter()
    {
        // The select soft key exists only in screenMode 0; setItems also removes it in other
        // modes.
        if (GameCanvas.screenMode == 0)
        {
            super.leftItem = new MenuItem(StringTable.selectLabel, 0);
        }
        rightItem = new MenuItem(StringTable.backLabel, 1);
    }

    /**
     * Builds the horizontal strip. Example: 10 items, cellWidth 30, cellHeight 30, menuX 4 on a
     * 240-wide screen give menuWidth 312 capped to 240, an inner width of 228 and maxScroll 300 -
     * 228 = 72. An empty vector leaves the current state untouched.
     */
    public final void showList(final Vector vector, final int centerX, final int cellWidth, final int cellHeight)
    {
        if (vector.size() == 0)
        {
            return;
        }
        if (GameCanvas.screenMode > 0)
        {
            // In screenMode above 0 the highlight starts hidden until a key move or a tap reveals
            // it.
            cursorHidden = true;
        }
        itemCount = vector.size();
        slideOffset = GameCanvas.screenHeight;
        open = true;
        menuWidth = itemCount * cellWidth + (MenuScreen.menuX << 1) + 4;
        if (menuWidth > GameCanvas.screenWidth)
        {
            menuWidth = GameCanvas.screenWidth;
        }
        // Centred on centerX and clamped only at the left edge.
        menuX3 = centerX - menuWidth / 2;
        menuHeight = cellHeight + (MenuScreen.menuX << 1) + 4;
        if (menuX3 < 0)
        {
            menuX3 = 0;
        }
        // Placed above the bottom of the clip area, clear of fadeOffset and a margin of twice
        // menuX.
        menuY3 = GameCanvas.clipHeight - GameCanvas.fadeOffset - menuHeight - (MenuScreen.menuX << 1);
        baseY = menuY3;
        rowHeight = cellHeight;
        items = vector;
        // Keeps the previous selectedIndex if it still fits the new list, otherwise selects item
        // 0.
        clampSelection();
        maxScroll = itemCount * rowHeight - (menuWidth - (MenuScreen.menuX << 1) - 4);
        if (maxScroll < 0)
        {
            maxScroll = 0;
        }
        viewExtent = menuWidth;
        hoverItem = null;
        closeAction = null;
        itemIcons = null;
        GameCanvas.overlayScene = this;
    }

    /**
     * Any index outside 0..itemCount-1, below or above, falls back to the first item rather than
     * the nearest end.
     */
    private final void clampSelection()
    {
        if (selectedIndex < 0)
        {
            selectedIndex = 0;
        }
        if (selectedIndex >= itemCount)
        {
            selectedIndex = 0;
        }
    }

    /**
     * Builds the vertical list; n chooses alignment: 0 left, 1 right, anything else centred. Width
     * is the widest label plus 20, kept between a third of the screen and screen width minus 4.
     * Example: 8 rows of 20 pixels give menuHeight 164, cut to 5 * 20 + 4 = 104, and maxScroll 3 *
     * 20 = 60.
     */
    public final void setItems(final Vector items, final int n)
    {
        if (items.size() == 0)
        {
            return;
        }
        if (GameCanvas.screenMode > 0)
        {
            cursorHidden = true;
        }
        rowHeight = BaseScreen3.viewY;
        itemIcons = null;
        slideOffset = GameCanvas.screenHeight;
        activeIndex = 0;
        this.items = items;
        itemCount = this.items.size();
        menuHeight = 0;
        menuWidth = 0;
        for (int i = 0; i < itemCount; ++i)
        {
            final MenuItem menuItem = (MenuItem)this.items.elementAt(i);
            final int measureWidth;
            if ((measureWidth = GameCanvas.rightMenuItem.stringWidth(menuItem.label) + 20) > menuWidth)
            {
                menuWidth = measureWidth;
            }
            menuHeight += rowHeight;
        }
        if (menuWidth < GameCanvas.screenWidth / 3)
        {
            menuWidth = GameCanvas.screenWidth / 3;
        }
        if (menuWidth > GameCanvas.screenWidth - 4)
        {
            menuWidth = GameCanvas.screenWidth - 4;
        }
        menuHeight += 4;
        if (n == 0)
        {
            // Left margin is 2 pixels, doubled outside screenMode 0.
            menuX3 = 2 * ((GameCanvas.screenMode == 0) ? 1 : 2);
        }
        else if (n == 1)
        {
            menuX3 = GameCanvas.screenWidth - menuWidth - 2;
        }
        else
        {
            menuX3 = (GameCanvas.screenWidth >> 1) - (menuWidth >> 1);
        }
        // More than five rows scroll inside a five-row window.
        if (itemCount > 5)
        {
            menuHeight = BaseScreen3.viewY * 5 + 4;
        }
        // Bottom placement; the screenMode branch below overrides both the skin placement and the
        // small-screen shift.
        menuY3 = GameCanvas.screenHeight - menuHeight - MenuScreen.menuX - GameCanvas.fadeOffset;
        if (Skin.active)
        {
            menuY3 = GameCanvas.clipHeight - GameCanvas.fadeOffset - menuHeight - 5;
        }
        if (GameCanvas.screenHeight < 200)
        {
            menuY3 += 10;
        }
        // Rows start low on the screen, and afterUpdate moves baseY to menuY3 when it next runs.
        baseY = GameCanvas.screenHeight - rowHeight;
        if (GameCanvas.screenMode > 0)
        {
            menuY3 = GameCanvas.clipHeight - menuHeight - MenuScreen.menuX - 3;
            if (GameCanvas.screenMode == 1)
            {
                menuY3 -= 7;
            }
            super.leftItem = null;
        }
        open = false;
        selectedIndex = 0;
        scrollTarget = 0;
        maxScroll = (itemCount - 5) * rowHeight;
        if (maxScroll < 0)
        {
            maxScroll = 0;
        }
        scrollOffset = 0;
        hoverItem = null;
        // Clears pending key states so a key still pending from before is not read by update as a
        // move or selection.
        if (GameCanvas.hasKeypad)
        {
            GameCanvas.clearKeyStates();
        }
        ScrollMenu2.closeAction = null;
        viewExtent = menuHeight;
        GameCanvas.overlayScene = this;
    }

    /**
     * Closes the menu before dispatching, so a handler that installs another overlay scene keeps
     * it. Dispatch order: subMenu.onKey with the item id, else the item's action, else the current
     * screen's onPointer with id and arg.
     */
    private final void activateSelected()
    {
        open = false;
        GameCanvas.overlayScene = null;
        final MenuItem menuItem;
        if ((menuItem = (MenuItem)items.elementAt(selectedIndex)).subMenu != null)
        {
            menuItem.subMenu.onKey(menuItem.id);
        }
        else if (menuItem.action != null)
        {
            menuItem.action.execute();
        }
        else
        {
            GameCanvas.currentScreen.onPointer(menuItem.id, menuItem.arg);
        }
    }

    /**
     * Fling speed; in range the offset moves flingSpeed / 10 pixels per frame.
     */
    private int flingSpeed;
    private int dragStartScroll = 0;
    /**
     * Pointer y and frame count sampled every third frame tick during a drag, giving the distance
     * and frames of the last stretch for a fling; dragEndFrame is -1 after release.
     */
    private int dragStartPointer;
    private boolean dragging = false;
    /**
     * Drag start time in units of 10 ms.
     */
    private long dragStartTime;
    private long frameCounter;
    private long dragEndFrame;

    public final void update()
    {
        super.update();
        ++frameCounter;
        boolean b = false;
        boolean b2 = false;
        // Keys 2 and 4 step back and 8 and 6 step forward, wrapping at either end; b and b2 mark a
        // key move so the scroll target is recentred at the end.
        if (GameCanvas.consumeKey(2) || GameCanvas.consumeKey(4))
        {
            --selectedIndex;
            if (selectedIndex < 0)
            {
                selectedIndex = itemCount - 1;
            }
            cursorHidden = false;
            b = true;
        }
        else if (GameCanvas.consumeKey(8) || GameCanvas.consumeKey(6))
        {
            ++selectedIndex;
            if (selectedIndex > itemCount - 1)
            {
                selectedIndex = 0;
            }
            cursorHidden = false;
            b2 = true;
        }
        else if (GameCanvas.consumeKey(5))
        {
            // Key 5 activates the item and returns, skipping pointer handling this frame.
            activateSelected();
            return;
        }
        // A press inside the drawn frame starts a drag; pointerHeld is consumed so the drag starts
        // only once.
        if (GameCanvas.pointerHeld && GameCanvas.isPointerInRegion(menuX3 - 2, baseY - 7, menuWidth + 4, menuHeight + 15))
        {
            GameCanvas.pointerHeld = false;
            dragStartScroll = scrollOffset;
            dragStartTime = System.currentTimeMillis() / 10L;
            dragging = true;
        }
        if (dragging)
        {
            // Drag distance along the scroll axis: y movement for the vertical list, x movement
            // for the strip.
            int y = GameCanvas.pointerDeltaY();
            if (open)
            {
                y = GameCanvas.pointerDeltaX();
            }
            // Elapsed drag time in 10 ms units.
            final long n3 = System.currentTimeMillis() / 10L - dragStartTime;
            if (GameCanvas.pointerDown)
            {
                if (GameCanvas.frameTick % 3 == 0)
                {
                    dragStartPointer = GameCanvas.pointerY;
                    dragEndFrame = frameCounter;
                }
                flingSpeed = 0;
                // While the pointer has moved less than 20 * scale pixels, the item under it is
                // highlighted; row = (scrollOffset + pointer - origin) / rowHeight, e.g. (40 + 75
                // - 55) / 20 = 3.
                if (Math.abs(y) < 20 * MenuScreen.scale)
                {
                    selectedIndex = (scrollOffset + GameCanvas.pointerY - baseY) / rowHeight;
                    if (open)
                    {
                        selectedIndex = (scrollOffset + GameCanvas.pointerX - menuX3) / rowHeight;
                    }
                    clampSelection();
                }
                // A long move hides the highlight; a short move held between 100 and 200 ms shows
                // it.
                if (GameUtils.abs(y) >= 20 * MenuScreen.scale)
                {
                    cursorHidden = true;
                }
                else if (n3 > 10L && n3 < 20L)
                {
                    cursorHidden = false;
                }
                scrollTarget = dragStartScroll + y;
                // Past either end only a third of the movement is applied, giving a rubber-band
                // pull. Example: start 50, maxScroll 60, move 30 gives 80, so 50 + 10 = 60 is
                // used.
                if (scrollTarget < 0 || scrollTarget > maxScroll)
                {
                    scrollTarget = dragStartScroll + y / 3;
                }
                scrollOffset = scrollTarget;
            }
            // Release inside the frame: if pointer y moved over 40 pixels since the last sample,
            // fewer than 10 frames ago, and scrollTarget is strictly inside the range, flingSpeed
            // = distance / frames * 10, e.g. 60 / 3 * 10 = 200.
            if (GameCanvas.pointerUp && GameCanvas.isPointerInRegion(menuX3 - 2, baseY - 7, menuWidth + 4, menuHeight + 15))
            {
                final int n4 = (int) (frameCounter - dragEndFrame);
                final int n5;
                if (GameUtils.abs(n5 = dragStartPointer - GameCanvas.pointerY) > 40 && n4 < 10 && scrollTarget > 0 && scrollTarget < maxScroll)
                {
                    flingSpeed = n5 / n4 * 10;
                }
                dragEndFrame = -1L;
                // A short move counts as a tap: a tap of at most 100 ms always shows the
                // highlight, and while it is visible the item under the release point, using
                // scrollTarget, is selected and activated.
                if (Math.abs(y) < 20 * MenuScreen.scale)
                {
                    if (n3 <= 10L)
                    {
                        cursorHidden = false;
                    }
                    if (!cursorHidden)
                    {
                        selectedIndex = (scrollTarget + GameCanvas.pointerY - baseY) / rowHeight;
                        if (open)
                        {
                            selectedIndex = (scrollTarget + GameCanvas.pointerX - menuX3) / rowHeight;
                        }
                        clampSelection();
                        activateSelected();
                    }
                }
                // Consumed so the close check below does not also see this release.
                GameCanvas.pointerUp = false;
            }
        }
        // A release not handled above either closes the menu, when no drag was active, or just
        // ends the drag.
        if (GameCanvas.pointerUp)
        {
            if (!dragging)
            {
                open = false;
                GameCanvas.overlayScene = null;
                if (ScrollMenu2.closeAction != null)
                {
                    ScrollMenu2.closeAction.execute();
                }
            }
            dragging = false;
            GameCanvas.pointerUp = false;
        }
        // Centres the selected row in the visible length, clamped to 0..maxScroll. Example: index
        // 6, rowHeight 20, viewExtent 104 give 120 - 52 + 10 = 78, clamped to maxScroll 60.
        if (b || b2)
        {
            scrollTarget = selectedIndex * rowHeight - viewExtent / 2 + rowHeight / 2;
            if (scrollTarget > maxScroll)
            {
                scrollTarget = maxScroll;
            }
            else if (scrollTarget < 0)
            {
                scrollTarget = 0;
            }
        }
    }

    public final void paint(final Graphics graphics)
    {
        // Slide-in offset; the vertical branch later cancels all translation, so only the strip
        // slides.
        graphics.translate(0, slideOffset);
        if (open)
        {
            GameCanvas.resetGraphics(graphics);
            GameCanvas.layout.drawPanel(graphics, menuX3, menuY3, menuWidth, menuHeight);
            graphics.translate(menuX3 + MenuScreen.menuX + 2, menuY3 + MenuScreen.menuX + 2);
            // Clip to the strip's inner width and one row of height; items then shift left by
            // scrollOffset.
            graphics.setClip(0, 0, menuWidth - (MenuScreen.menuX << 1) - 4, rowHeight);
            graphics.translate(-scrollOffset, 0);
            // Draws only cells from the first one at scrollOffset through menuWidth / rowHeight +
            // 2 more, capped at itemCount.
            int n;
            if ((n = scrollOffset / rowHeight) < 0)
            {
                n = 0;
            }
            int n2;
            if ((n2 = n + menuWidth / rowHeight + 2) > itemCount)
            {
                n2 = itemCount;
            }
            if (!cursorHidden)
            {
                ScrollPanel.drawFrame(graphics, selectedIndex * rowHeight, 0, rowHeight, rowHeight);
            }
            for (int i = n; i < n2; ++i)
            {
                ((MenuItem)items.elementAt(i)).paint(graphics, i * rowHeight + rowHeight / 2, rowHeight / 2);
            }
            if (selectedIndex >= 0 && selectedIndex < items.size())
            {
                final MenuItem menuItem = (MenuItem)items.elementAt(selectedIndex);
                // Widened clip so the selected label can sit above the strip, outside the cell
                // row.
                graphics.setClip(scrollOffset - 50, -100, scrollOffset + GameCanvas.screenWidth + 100, menuHeight + 200);
                int n3 = selectedIndex * rowHeight + rowHeight / 2;
                // When the strip is wider than the screen, the label's centre is shifted so its
                // half-width stays between scrollOffset and 15 pixels short of the visible right
                // edge.
                if (itemCount * rowHeight + (MenuScreen.menuX << 1) + 10 > GameCanvas.screenWidth)
                {
                    final int n5;
                    if (n3 - (n5 = GameCanvas.leftMenuItem.stringWidth(menuItem.label) / 2) < scrollOffset)
                    {
                        n3 = scrollOffset + n5;
                    }
                    else if (n3 + n5 > GameCanvas.screenWidth + scrollOffset - 15)
                    {
                        n3 = GameCanvas.screenWidth + scrollOffset - n5 - 15;
                    }
                }
                GameCanvas.leftMenuItem.drawString(graphics, menuItem.label, n3, -MenuScreen.keyState - MenuScreen.menuX - 6 - ((MenuScreen.scale == 2) ? 15 : 0), 2);
            }
            GameCanvas.resetGraphics(graphics);
        }
        else
        {
            if (itemCount != 0)
            {
                // Drops every translation, including the slide offset, and draws in screen
                // coordinates.
                graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                GameCanvas.resetGraphics(graphics);
                if (Skin.active)
                {
                    GameCanvas.layout.drawFrame(graphics, menuX3 - 2, baseY - 7, menuWidth + 4, menuHeight + 15);
                }
                else
                {
                    GameCanvas.layout.drawPanel(graphics, menuX3 - 2, baseY - 7, menuWidth + 4, menuHeight + 15);
                }
                graphics.setClip(menuX3, baseY, menuWidth, menuHeight);
                graphics.translate(menuX3 + 3, baseY + 1);
                graphics.translate(0, -scrollOffset);
                // Vertical offset that centres a line of small text in a row.
                final int n6 = (rowHeight - MenuScreen.smallLineHeight) / 2;
                for (int j = 0; j < itemCount; ++j)
                {
                    graphics.setColor(0);
                    if (!cursorHidden && j == selectedIndex)
                    {
                        if (Skin.active)
                        {
                            graphics.setColor(35217);
                            graphics.fillRect(0, j * rowHeight, menuWidth - 6, rowHeight);
                        }
                        else
                        {
                            GameCanvas.layout.drawSelection(graphics, 0, j * rowHeight, menuWidth - 6, rowHeight);
                        }
                    }
                    short width = 0;
                    // An icon is drawn only when itemIcons covers this row, the id is not -1 and
                    // RecordCache has an entry for it; its width pushes the label right.
                    if (ScrollMenu2.itemIcons != null && j < ScrollMenu2.itemIcons.length && ScrollMenu2.itemIcons[j] != -1 && RecordCache.getItemEntry(ScrollMenu2.itemIcons[j]) != null)
                    {
                        width = RecordCache.getItemEntry(ScrollMenu2.itemIcons[j]).width;
                        RecordCache.drawTile(graphics, ScrollMenu2.itemIcons[j], 3, j * rowHeight + n6 + 1, 0);
                    }
                    if (Skin.active)
                    {
                        GameCanvas.leftMenuItem.drawString(graphics, ((MenuItem)items.elementAt(j)).label, width + 5, j * rowHeight + n6, 0);
                    }
                    else
                    {
                        GameCanvas.layout.drawCaption(graphics, ((MenuItem)items.elementAt(j)).label, width + 5, j * rowHeight + n6, 0);
                    }
                }
            }
        }
        // Base-class drawing comes last, over the menu.
        super.paint(graphics);
    }

    /**
     * Runs the per-frame animations: slide-in, fling, return from overscroll and easing of
     * scrollOffset toward scrollTarget.
     */
    public final void afterUpdate()
    {
        // Halves slideOffset each frame; the arithmetic shift rounds toward minus infinity, so a
        // positive value reaches 0 (5, 2, 1, 0) but a negative one would stop at -1, which the
        // next check snaps to 0.
        if (slideOffset != 0)
        {
            slideOffset += -slideOffset >> 1;
        }
        if (slideOffset == -1)
        {
            slideOffset = 0;
        }
        if (flingSpeed != 0)
        {
            // Outside the range the fling brakes by a quarter per frame and moves only speed / 20.
            if (scrollOffset < 0 || scrollOffset > maxScroll)
            {
                flingSpeed -= flingSpeed / 4;
                scrollOffset += flingSpeed / 20;
                if (flingSpeed / 10 <= 1)
                {
                    flingSpeed = 0;
                }
            }
            // Overscroll is capped at half the visible length; hitting the cap ends the fling and
            // aims back at the nearest end.
            if (scrollOffset < 0)
            {
                if (scrollOffset < -viewExtent / 2)
                {
                    scrollOffset = -viewExtent / 2;
                    scrollTarget = 0;
                    flingSpeed = 0;
                }
            }
            else if (scrollOffset > maxScroll)
            {
                if (scrollOffset > maxScroll + viewExtent / 2)
                {
                    scrollOffset = maxScroll + viewExtent / 2;
                    scrollTarget = maxScroll;
                    flingSpeed = 0;
                }
            }
            else
            {
                scrollOffset += flingSpeed / 10;
            }
            scrollTarget = scrollOffset;
            // Friction removes a tenth of the speed each frame; below 10 the fling stops. Example:
            // 200 moves 20 pixels, then 180 moves 18.
            flingSpeed -= flingSpeed / 10;
            if (flingSpeed / 10 == 0)
            {
                flingSpeed = 0;
            }
        }
        else if (scrollOffset < 0)
        {
            // With no fling, an overscrolled list is aimed back at the nearest end.
            scrollTarget = 0;
        }
        else if (scrollOffset > maxScroll)
        {
            scrollTarget = maxScroll;
        }
        if (scrollOffset != scrollTarget)
        {
            // Moves about a quarter of the gap per frame with a sixteenth-pixel carry: a gap of 40
            // adds 160 to the accumulator and moves 10; a gap of 3 moves 0, then 1 as the carry
            // builds up.
            scrollDelta = scrollTarget - scrollOffset << 2;
            scrollVelocity += scrollDelta;
            scrollOffset += scrollVelocity >> 4;
            // Keeps only the low four bits as the carry; with the floor shift above this also
            // holds for negative gaps, e.g. -12 moves -1 and keeps 4.
            scrollVelocity &= 0xF;
        }
        if (baseY > menuY3)
        {
            int n;
            if ((n = baseY - menuY3 >> 2) <= 0)
            {
                n = 1;
            }
            baseY -= n;
        }
        // baseY ends every frame equal to menuY3, so paint and hit tests use the laid-out
        // position.
        baseY = menuY3;
    }
}
