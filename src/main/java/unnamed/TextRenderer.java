/*
 * Contract for drawing anchored strings and measuring text width and line height, plus wrapping,
 * line splitting, replacing and single splitting of text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public interface TextRenderer {
    void drawString(Graphics graphics, String text, int x, int y, int anchor);

    int stringWidth(String text);

    String[] wrapText(String text, int width);

    Vector splitLines(String text, int width);

    String replaceText(String text, String from, String to);

    String[] splitOnce(String text, String delimiter);

    int lineHeight();
}
