/*
 * Shows a marked-up message as a centred modal panel of wrapped text lines, separator rules and
 * images, scrolled by drag, fling or up/down keys. setContent parses the markup into ScrollingText
 * entries in lines and TileInfo entries in imageEntries, moving a shared lineY cursor downward; it
 * then shrinks the panel to fit and derives maxScroll from the final cursor. Each frame, update
 * moves scrollPos toward dragAnchor, and paint draws the panel and then whatever content falls
 * inside the scrolled window. The scroll fields are static, so setContent resets dragAnchor and
 * scrollPos, and the close command drops the singleton so the next getInstance builds a fresh
 * dialog.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBox2 extends ActiveScreen {

    /**
     * Set to null by command 0, so getInstance then creates a new dialog.
     */
    public static MessageBox2 instance;

    private int originX;
    private int padding;
    private int originY;
    private int width;
    private int height;

    private Vector lines = new Vector();
    private Vector imageEntries = new Vector();
    private Hashtable imageTable;
    private String text = "";
    private String markup = "";
    /**
     * Layout cursor; addWrapped adds lineHeight3 to lineY before each line uses it, and setContent
     * starts lineY at -10.
     */
    private int lineX = 5;
    private int lineY = 5;
    /**
     * Passed to drawPanel; setContent sets it to the title width plus 20*scale, with a floor of 50
     * + 20*scale.
     */
    private int minWidth = 30;

    /**
     * -1 means the right action item is not offered; any other value is passed to StatsReporter by
     * command 1.
     */
    private byte mode;

    /**
     * Scroll target that scrollPos eases toward in update.
     */
    private static int dragAnchor;
    private static int scrollPos;
    /**
     * Holds the fractional remainder (low 4 bits) of the easing step between frames.
     */
    private static int flingVelocity;
    private static int dragVelocity;
    private static int maxScroll;
    private static int flingMomentum;
    /**
     * Vertical step between text lines; the constructor replaces 14 with MenuScreen.THUMB_H.
     */
    private static int lineHeight3 = 14;

    private long lastTime;
    private int maxLineWidth = 0;

    /**
     * Drag state: dragStart is scrollPos when the press began, dragY and dragFrame are a pointer
     * sample taken every third tick, and flingSpeed is in tenths of a pixel per frame.
     */
    private int dragStart = 0;
    private boolean dragging = false;
    private int flingSpeed;
    private int frameCount;
    private int dragFrame;
    private int dragY;

    public static MessageBox2 getInstance() {
        if (instance == null) {
            instance = new MessageBox2();
            return instance;
        }
        return instance;
    }

    /**
     * Id 0 comes from the close item made in the constructor and id 1 from the action item added
     * by setContent. Close empties the hashtable the caller passed to setContent, since only its
     * reference is stored, so setContent must have run first.
     */
    public final void onCommand(int id, int x) {
        switch (id) {
            case 0:
                lines.removeAllElements();
                imageEntries.removeAllElements();
                imageTable.clear();
                GameCanvas.menuScreen = null;
                GameCanvas.closeDialog();
                instance = null;
                break;
            case 1:
                StatsReporter.getInstance().report(mode);
            default:
                break;
        }
    }

    /**
     * Starts at full-screen size; setContent later shrinks the panel to its content.
     */
    public MessageBox2() {
        computeSize();
        this.leftItem = new MenuItem(StringTable.closeLabel, 0);
        lineHeight3 = MenuScreen.THUMB_H;
    }

    /**
     * Leaves a 20 px margin and excludes fadeOffset from the usable height.
     */
    private final void computeSize() {
        width = GameCanvas.screenWidth - 20;
        height = GameCanvas.screenHeight - GameCanvas.fadeOffset - 20;
    }

    /**
     * setContent only adjusts width and height from their current values, so the full size is
     * restored first before the stored content is laid out again.
     */
    public final void relayout() {
        computeSize();
        setContent(imageTable, text, markup, mode);
    }

    /**
     * Splits at the first "Ę": text before it is added plain, text after it up to the next newline
     * gets a "Ę" prefix, and the rest recurses. For "aĘb\nc" this adds "a", then "Ęb", then
     * recurses on "c".
     */
    private final void addLines(String s) {
        int idx = s.indexOf("Ę");
        if (idx != -1) {
            addSegment(s.substring(0, idx), "");
            String sub = s.substring(idx + 1);
            int nl = sub.indexOf("\n");
            if (nl != -1) {
                addSegment(sub.substring(0, nl), "Ę");
                addLines(sub.substring(nl + 1));
                return;
            }
            addSegment(sub, "Ę");
            return;
        }
        addSegment(s, "");
    }

    /**
     * An "ę" must be followed by one digit, which sets the alignment for the rest of that line;
     * text before the marker uses 0. For "xę2yy\nz", "x" gets align 0, "yy" gets align 2, and "z"
     * recurses with the same prefix.
     */
    private final void addSegment(String s, String prefix) {
        if (s.equals("")) {
            return;
        }
        int idx = s.indexOf("ę");
        if (idx != -1) {
            String first = s.substring(0, idx);
            if (!first.equals("")) {
                addWrapped(first, prefix, 0);
            }
            String alignKey = s.substring(idx + 1, idx + 2);
            int align = Integer.parseInt(alignKey);
            String rest = s.substring(idx + 2, s.length());
            int nl = rest.indexOf("\n");
            if (nl != -1) {
                addWrapped(rest.substring(0, nl), prefix, align);
                addSegment(rest.substring(nl + 1), prefix);
                return;
            }
            addWrapped(rest, prefix, align);
            return;
        }
        addWrapped(s, prefix, 0);
    }

    /**
     * Picks the downMenuItem font when s contains the marker from MapScreen.xorString and
     * leftMenuItem otherwise. It wraps to width - 30 - 8*scale, records the widest piece in
     * maxLineWidth, and adds one ScrollingText per piece.
     */
    private final void addWrapped(String s, String prefix, int align) {
        boolean scriptMode = false;
        String[] wrapped;
        if (s.indexOf(MapScreen.xorString((9 * 14 + (3 + 3)) / (9 + (9 + 9)), 51, "s\u007f ")) != -1) {
            scriptMode = true;
            wrapped = GameCanvas.downMenuItem.wrapText(s, width - 30 - 8 * MenuScreen.scale);
        } else {
            wrapped = GameCanvas.leftMenuItem.wrapText(s, width - 30 - 8 * MenuScreen.scale);
        }
        for (int i = 0; i < wrapped.length; i++) {
            int w;
            if (scriptMode == true) {
                w = GameCanvas.downMenuItem.stringWidth(wrapped[i]);
            } else {
                w = GameCanvas.leftMenuItem.stringWidth(wrapped[i]);
            }
            if (w > maxLineWidth) {
                maxLineWidth = w;
            }
            // Pre-increment: from lineY = -10 with a 14 px step, the first line lands at y 4.
            // paint reads this x back as the line's width field and the y as its Widget height;
            // the align value goes into delay.
            ScrollingText line = new ScrollingText(lineX, lineY += lineHeight3, new StringBuffer(String.valueOf(prefix)).append(wrapped[i]).toString());
            line.delay = align;
            lines.addElement(line);
        }
    }

    /**
     * The markup alternates text and image chunks separated by "µ", beginning with text. Image
     * chunks place a TileInfo and move lineY below the image; text chunks are split further by
     * "¶". After parsing, the panel is sized to the content and centred.
     */
    public final void setContent(Hashtable images, String txt, String md,
            byte type) {
        frameCount = 0;
        this.rightItem = null;
        if (type != -1) {
            this.rightItem = new MenuItem(StringTable.actionLabel, 1);
        }
        this.mode = type;
        maxLineWidth = 0;
        this.minWidth = GameCanvas.leftMenuItem.stringWidth(txt)
                + 20 * MenuScreen.scale;
        if (minWidth < 50 + 20 * MenuScreen.scale) {
            this.minWidth = 50 + 20 * MenuScreen.scale;
        }
        this.imageTable = images;
        this.text = txt;
        this.markup = md;
        lines.removeAllElements();
        imageEntries.removeAllElements();
        // Toggled at every "µ", so chunks alternate text, image, text, and so on.
        boolean isNextImage = false;
        lineX = 0;
        lineY = -10;
        String md2 = md;
        int idx;
        // "µ" separates text chunks from image entries, "¶" marks separator lines
        while ((idx = md2.indexOf("µ")) != -1) {
            String chunk = md2.substring(0, idx);
            md2 = md2.substring(idx + 1, md2.length());
            if (isNextImage) {
                // Image chunk format is "key,layout,fit". For example, "3,17,0" looks up image
                // "3", puts it in column 1 and does not pair it with the previous image. The key
                // must also parse as an int.
                int pos = chunk.indexOf(",");
                String key = chunk.substring(0, pos);
                String sub = chunk.substring(pos + 1, chunk.length());
                pos = sub.indexOf(",");
                int layout = Integer.parseInt(sub.substring(0, pos));
                sub = sub.substring(pos + 1, sub.length());
                int fit = Integer.parseInt(sub);
                boolean fillWidth = fit != 0;
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(key);
                Image img = (Image) imageTable.get(stringBuffer
                        .toString());
                int col = 0;
                // Layout 17 maps to column 1, 24 to column 2, anything else to 0. paint multiplies
                // the column by half the content width for x and uses layout as the drawImage
                // anchor, read back through offsetX.
                if (layout == 17) {
                    col = 1;
                } else if (layout == 24) {
                    col = 2;
                }
                TileInfo tg = new TileInfo(this, Integer.parseInt(key),
                        col, lineY + lineHeight3 + 5, layout, fillWidth);
                img.getWidth();
                // The image height is stored in flags, which paint uses for its visibility test.
                int w = img.getHeight();
                tg.flags = w;
                // Pairs this image with the previous entry so their bottoms line up. For example,
                // with the previous image at y 100 and 40 tall and the new one 60 tall, the
                // previous moves to 120 and the new one is placed at 120 + 40 - 60 = 100, so both
                // end at 160. An earlier image entry must exist.
                if (fillWidth) {
                    TileInfo lastTg = (TileInfo) imageEntries
                            .elementAt(imageEntries.size() - 1);
                    StringBuffer sb2 = new StringBuffer();
                    sb2.append(lastTg.offsetY);
                    int lastW = ((Image) imageTable.get(sb2.toString()))
                            .getHeight();
                    if (img.getHeight() > lastW) {
                        lastTg.rows += img.getHeight() - lastW;
                    }
                    tg.rows = lastTg.rows + lastW
                            - img.getHeight();
                }
                // Minus 10 so that the next line's pre-increment by lineHeight3 places it just
                // under the image.
                lineY = tg.rows + img.getHeight() - 10;
                imageEntries.addElement(tg);
                // Emptied so the image chunk is not also added as text below.
                chunk = "";
            }
            isNextImage = !isNextImage;
            while (true) {
                int idx2;
                // A piece that parses as hex becomes a "¶"+hex separator rule, and lineY is pulled
                // back half a row so the rule takes only half a line. Any other piece is added as
                // ordinary text.
                if ((idx2 = chunk.indexOf("¶")) != -1) {
                    String s = chunk.substring(0, idx2);
                    chunk = chunk.substring(idx2 + 1, chunk.length());
                    try {
                        Integer.parseInt(s, 16);
                        addLines("¶" + s);
                        lineY -= lineHeight3 / 2;
                    } catch (Exception e) {
                        addLines(s);
                    }
                    continue;
                }
                if (!chunk.equals("")) {
                    // The remainder is added with its last character removed.
                    addLines(chunk.substring(0, chunk.length() - 1));
                }
                // When no "µ" is left but the tail still has "¶", the tail becomes the chunk so
                // its separators are handled here. md2 is emptied, so the next check breaks out
                // and the final addLines receives "".
                if (md2.indexOf("µ") != -1 || md2.indexOf("¶") == -1) {
                    break;
                }
                chunk = md2;
                md2 = "";
            }
        }
        addLines(md2);
        // For example, at scale 1 a widest line of 100 is raised to 140; since that is at least
        // 120 and below width - 30, the width becomes 160.
        padding = 9 * MenuScreen.scale;
        if (maxLineWidth < 140 * MenuScreen.scale) {
            maxLineWidth = 140 * MenuScreen.scale;
        }
        if (maxLineWidth >= 120 && maxLineWidth < width - 30) {
            width = maxLineWidth + 20 * MenuScreen.scale;
            padding = 10 * MenuScreen.scale;
        }
        // Shrinks the height to the content plus two rows when that is below the full height minus
        // 30, then applies a floor of 80*scale + rowHeight.
        if (lineY + 10 + (lineHeight3 << 1) < height - 30) {
            height = 20 + (lineY + 10)
                    + (lineHeight3 << 1);
        }
        if (height < 80 * MenuScreen.scale
                + BaseScreen3.rowHeight) {
            height = 80
                    * MenuScreen.scale + BaseScreen3.rowHeight;
        }
        // Content bottom minus the visible area (height less the header row, both menuX margins
        // and two rows), clamped to 0 so short content does not scroll.
        maxScroll = lineY
                - (height - ScrollPanel.rowHeightByte
                        - 2 * MenuScreen.menuX - (lineHeight3 << 1));
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        dragAnchor = 0;
        scrollPos = 0;
        originX = (GameCanvas.screenWidth - width) / 2;
        originY = (GameCanvas.screenHeight
                - GameCanvas.fadeOffset - height) / 2;
        lastTime = System.currentTimeMillis();
    }

    /**
     * Per frame: a press inside the panel starts a drag that tracks the pointer, release may start
     * a fling, keys step the anchor, and a fling integrates with rubber-banding past either end.
     * The last step eases scrollPos toward dragAnchor.
     */
    public final void update() {
        if (System.currentTimeMillis() - lastTime >= 1000L) {
            lastTime = System.currentTimeMillis();
        }
        frameCount++;
        boolean scrolling = false;
        if (flingMomentum != 0) {
            // Shifting a negative value rounds down, so it settles at -1 rather than 0. For
            // example, -3 becomes -2, then -1, and then it stops changing, hence the reset below.
            flingMomentum += -flingMomentum >> 1;
        }
        if (flingMomentum == -1) {
            flingMomentum = 0;
        }
        if (GameCanvas.pointerHeld && (GameCanvas.isPointerInRegionOrHeld(originX, originY,
                width, height) && !dragging)) {
            dragStart = scrollPos;
            dragging = true;
            flingSpeed = 0;
        }
        if (dragging) {
            int delta = GameCanvas.pointerDeltaY();
            if (GameCanvas.pointerDown) {
                // Samples the pointer every third tick, so the fling on release is measured
                // against a recent position rather than the press point.
                if (GameCanvas.frameTick % 3 == 0) {
                    dragY = GameCanvas.pointerY;
                    dragFrame = frameCount;
                }
                dragAnchor = dragStart + delta;
                flingSpeed = 0;
                if (dragAnchor < 0 || dragAnchor > maxScroll) {
                    // Past either end only half the drag applies, which gives resistance.
                    dragAnchor = dragStart + delta / 2;
                }
                scrollPos = dragAnchor;
            }
            if (GameCanvas.pointerUp) {
                dragging = false;
                int age = frameCount - dragFrame;
                int relV = dragY - GameCanvas.pointerY;
                // A fling needs more than 40 px of travel since the last sample, fewer than 10
                // frames elapsed, and the anchor strictly inside the range. For example, relV 60
                // over age 3 gives 20 * 10 = 200, which is 20 px per frame.
                if (GameUtils.abs(relV) > 40 && age < 10 && dragAnchor > 0 && dragAnchor < maxScroll) {
                    flingSpeed = (relV / age) * 10;
                }
                dragFrame = -1;
                // For small moves the full delta is re-applied, so the half-resistance value is
                // not kept.
                if (Math.abs(delta) < 10) {
                    dragAnchor = dragStart + delta;
                }
            }
        }
        // Key states 2 and 8 move the anchor 14 px per frame, clamped to 0..maxScroll.
        if (GameCanvas.keyState[2]) {
            dragAnchor -= 14;
            scrolling = true;
        } else if (GameCanvas.keyState[8]) {
            scrolling = true;
            dragAnchor += 14;
        }
        if (scrolling) {
            if (dragAnchor < 0) {
                dragAnchor = 0;
            }
            if (dragAnchor > maxScroll) {
                dragAnchor = maxScroll;
            }
        }
        if (flingSpeed != 0) {
            // Beyond either end the fling loses an extra quarter of its speed and moves at half
            // rate. Overshoot is capped at half the panel height, where the fling ends and the
            // anchor snaps to that end.
            if (scrollPos < 0 || scrollPos > maxScroll) {
                flingSpeed -= flingSpeed / 4;
                scrollPos += flingSpeed / 20;
                if (flingSpeed / 10 <= 1) {
                    flingSpeed = 0;
                }
            }
            if (scrollPos < 0) {
                if (scrollPos < (-height / 2)) {
                    scrollPos = -height / 2;
                    dragAnchor = 0;
                    flingSpeed = 0;
                }
            } else if (scrollPos > maxScroll) {
                if (scrollPos > maxScroll + height / 2) {
                    scrollPos = maxScroll + (height / 2);
                    dragAnchor = maxScroll;
                    flingSpeed = 0;
                }
            } else {
                scrollPos += flingSpeed / 10;
            }
            dragAnchor = scrollPos;
            flingSpeed -= flingSpeed / 10;
            if (flingSpeed / 10 == 0) {
                flingSpeed = 0;
            }
        } else if (scrollPos < 0) {
            dragAnchor = 0;
        } else if (scrollPos > maxScroll) {
            dragAnchor = maxScroll;
        }
        // ease the scroll position towards the anchor, keeping the fractional remainder
        if (scrollPos != dragAnchor) {
            // Moves about a quarter of the gap each frame. For example, a gap of 10 gives 40,
            // scrollPos advances 40>>4 = 2, and the remainder 8 carries into the next frame.
            dragVelocity = dragAnchor - scrollPos << 2;
            flingVelocity += dragVelocity;
            scrollPos += flingVelocity >> 4;
            flingVelocity &= 0xf;
        }
        super.update();
    }

    public final void paint(Graphics g) {
        GameCanvas.resetGraphics(g);
        GameCanvas.layout.drawPanel(g, originX, originY, height, width, 0, 0, ScrollPanel.getInstance().rowHeight, minWidth, ScrollPanel.rowHeightByte, 1, 1, ScrollPanel.getInstance().marks, ScrollPanel.getInstance().values, this.text);
        // Clips to the content area below the header, then translates so layout coordinates minus
        // scrollPos map onto the panel.
        g.setClip(originX + 4, originY + ScrollPanel.rowHeightByte + 4 * MenuScreen.scale, width - 8, height - ScrollPanel.rowHeightByte - 8 * MenuScreen.scale);
        g.translate(originX + padding, originY + ScrollPanel.rowHeightByte);
        g.translate(0, -scrollPos);
        g.setColor(0);
        int i = 0;
        while (true) {
            if (i >= lines.size()) {
                break;
            }
            ScrollingText s = (ScrollingText) lines.elementAt(i);
            // Only lines whose y lies between scrollPos - 10 and scrollPos + height are drawn.
            if (((Widget) s).height > scrollPos - 10 && ((Widget) s).height < scrollPos + height) {
                // "¶" followed by at least two hex digits draws a 1 px rule in that colour, inset
                // by the line's x on both sides of the screen width.
                if (s.text.length() > 2 && s.text.substring(0, 1).equals("¶")) {
                    int color = Integer.parseInt(s.text.substring(1, s.text.length()), 16);
                    ScrollPanel.fillBox(s.width, ((Widget) s).height, GameCanvas.screenWidth - (s.width << 1), 1, color, g);
                } else {
                    int x = s.width;
                    // delay 2 shifts x by half the content width and delay 1 by the full content
                    // width.
                    if (s.delay == 2) {
                        x += (width - 30) / 2 + 4;
                    } else if (s.delay == 1) {
                        x += (width - 30) + 10;
                    }
                    if (s.text.length() > 2 && s.text.substring(0, 1).equals("Ę")) {
                        GameCanvas.downMenuItem.drawString(g, s.text.substring(1, s.text.length()), x, ((Widget) s).height, s.delay);
                    } else if (s.text.length() > 1 && s.text.substring(0, 1).equals("0")) {
                        g.setColor(8654855);
                        int w2 = GameCanvas.upMenuItem.stringWidth(new StringBuffer(String.valueOf(s.text.substring(1))).append("").toString()) + 20;
                        g.fillRect(x - w2 / 2, ((Widget) s).height + MenuScreen.smallLineHeight / 2 - MenuScreen.pressCount / 2 - 1, w2, GameCanvas.upMenuItem.lineHeight());
                        GameCanvas.upMenuItem.drawString(g, new StringBuffer(String.valueOf(s.text.substring(1))).append("").toString(), x, ((Widget) s).height + MenuScreen.smallLineHeight / 2 - MenuScreen.THUMB_H / 2, s.delay);
                    } else {
                        GameCanvas.leftMenuItem.drawString(g, s.text, x, ((Widget) s).height, s.delay);
                    }
                }
            }
            i++;
        }
        for (int j = 0; j < imageEntries.size(); j++) {
            TileInfo tg = (TileInfo) imageEntries.elementAt(j);
            // Draws an image when its vertical span overlaps the scrolled window.
            if (tg.rows + tg.flags > scrollPos && tg.rows < scrollPos + height) {
                g.drawImage((Image) imageTable.get(new StringBuffer(String.valueOf(tg.offsetY)).toString()), tg.cols * ((width - (padding << 1)) / 2), tg.rows, tg.offsetX);
            }
        }
        super.paint(g);
    }
}
