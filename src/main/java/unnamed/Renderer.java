/*
 * Drawing and input contract for the UI layer, covering panels, soft-key groups, tweens, grids,
 * lists, gift items, cards and text fields, plus hooks to load, release and clear images and
 * caches. MessageList reaches an implementation through GameCanvas.layout and calls the
 * six-argument drawPanel with a final 0. Several methods take three MenuItem arguments in left,
 * centre, right order.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public interface Renderer {
    void drawTextField(Graphics graphics, int n, int n2, int n3, int n4, TextField2 textEditor, boolean b);

    /**
     * The four drawPanel overloads differ only in their parameter lists, so each call site selects
     * one by the number and types of its arguments.
     */
    void drawPanel(Graphics graphics, int n, int n2, int n3, int n4, int n5, int n6, int n7);

    void drawPanel(Graphics graphics, int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8, int n9, int n10, int n11, int[] array, int[] array2, String s);

    void drawTriple(Graphics graphics, MenuItem menuItem, MenuItem menuItem2, MenuItem menuItem3);

    void drawPanel(Graphics graphics, int n, int n2, int n3, int n4);

    void reset();

    void initPadding();

    void drawTweenFront(Graphics graphics, final Tween p0);

    void drawTweenBack(Graphics graphics, final Tween p0);

    void drawTweenOverlay(Graphics graphics, final Tween p0);

    void drawTweenWithFlag(Graphics graphics, final Tween p0, final boolean p1);

    void drawStatusIcons(Graphics graphics);

    void refresh();

    /**
     * The returned int identifies a touched soft key; the encoding is up to the implementation.
     */
    int getTouchedSoftKey();

    void setListener(final LoginScreen p0);

    void drawLabel(Graphics graphics, int n, int n2, int n3, boolean b);

    /**
     * MessageList.paint uses this overload, passing the panel's left, top, width and height
     * followed by 0.
     */
    void drawPanel(Graphics graphics, int n, int n2, int n3, int n4, int n5);

    void fillHeader(Graphics graphics, int n, int n2, int n3, int n4);

    void drawSideArrows(Graphics graphics, int n, int n2, int n3, int n4, int n5);

    void drawCaption(Graphics graphics, String s, int n, int n2, int n3);

    void drawSelection(Graphics graphics, int n, int n2, int n3, int n4);

    void handleCommand(int n);

    void layoutSeats();

    void drawGiftItem(Graphics graphics, int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8, String s, int n9, int n10);

    void drawGrid(Graphics graphics, int n, int n2, int n3, boolean b, int n4, int[] array);

    void drawAll(Graphics graphics);

    void drawCursor(Graphics graphics, int n, int n2);

    void drawHeader(Graphics graphics, String s, String s2, String s3);

    void loadDealer(int p0);

    void loadCardImages();

    void releaseImages();

    void onPause();

    void clearCaches();

    void drawPlayerSide(Graphics graphics, int n, int n2, int n3, int n4);

    void handleOptionsInput();

    /**
     * Takes the same left, centre and right MenuItem order as drawGroup.
     */
    void attachItems(MenuItem leftItem, MenuItem centerItem, MenuItem rightItem);

    void drawSoftKeyBar(Graphics graphics);

    void drawGroup(Graphics graphics, MenuItem leftItem, MenuItem centerItem, MenuItem rightItem);

    void drawShadow(Graphics graphics, int n, int n2, int n3, int n4);

    void drawFrame(Graphics graphics, int n, int n2, int n3, int n4);

    void fillRow(Graphics graphics, int n, int n2, int n3, int n4);

    void drawList(Graphics graphics, Vector vector, int n, int n2);

    void drawHighlight(Graphics graphics, int n, int n2, int n3, int n4);
}
