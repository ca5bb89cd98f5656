package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public interface Renderer {
    void drawPanel(Graphics graphics, int n, int n2, int n3, int n4, TextField2 textEditor, boolean b);

    void drawFrame(Graphics graphics, int n, int n2, int n3, int n4, int n5, int n6, int n7);

    void drawTable(Graphics graphics, int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8, int n9, int n10, int n11, int[] array, int[] array2, String s);

    void drawTriple(Graphics graphics, MenuItem menuItem, MenuItem menuItem2, MenuItem menuItem3);

    void drawBox(Graphics graphics, int n, int n2, int n3, int n4);

    void reset();

    void onShow();

    void drawWidget(Graphics graphics, final Tween p0);

    void drawWidgetBack(Graphics graphics, final Tween p0);

    void drawWidgetFront(Graphics graphics, final Tween p0);

    void drawWidgetState(Graphics graphics, final Tween p0, final boolean p1);

    void drawContent(Graphics graphics);

    void refresh();

    int getScrollOffset();

    void setListener(final LoginScreen p0);

    void drawLabel(Graphics graphics, int n, int n2, int n3, boolean b);

    void drawBar(Graphics graphics, int n, int n2, int n3, int n4, int n5);

    void drawIcon(Graphics graphics, int n, int n2, int n3, int n4);

    void drawSlot(Graphics graphics, int n, int n2, int n3, int n4, int n5);

    void drawCaption(Graphics graphics, String s, int n, int n2, int n3);

    void drawHighlight(Graphics graphics, int n, int n2, int n3, int n4);

    void setMode(int n);

    void onEnter();

    void drawLabelBox(Graphics graphics, int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8, String s, int n9, int n10);

    void drawGrid(Graphics graphics, int n, int n2, int n3, boolean b, int n4, int[] array);

    void drawAll(Graphics graphics);

    void drawCursor(Graphics graphics, int n, int n2);

    void drawInfo(Graphics graphics, String s, String s2, String s3);

    void setIndex(int p0);

    void advance();

    void onExit();

    void onPause();

    void onResume();

    void drawSprite(Graphics graphics, int n, int n2, int n3, int n4);

    void dispose();

    void attachItems(MenuItem leftItem, MenuItem centerItem, MenuItem rightItem);

    void drawOverlay(Graphics graphics);

    void drawGroup(Graphics graphics, MenuItem leftItem, MenuItem centerItem, MenuItem rightItem);

    void drawShadow(Graphics graphics, int n, int n2, int n3, int n4);

    void drawHint(Graphics graphics, int n, int n2, int n3, int n4);

    void drawMarker(Graphics graphics, int n, int n2, int n3, int n4);

    void drawList(Graphics graphics, Vector vector, int n, int n2);

    void drawOutline(Graphics graphics, int n, int n2, int n3, int n4);
}
