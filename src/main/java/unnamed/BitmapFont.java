package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One of the game's eight text styles. The font images are gone, so the text is drawn with the
 * handset's own fonts, in the style's size and colour.
 */
public final class BitmapFont implements TextRenderer {
    private static final int[] SIZES = {Font.SIZE_SMALL, Font.SIZE_SMALL, Font.SIZE_SMALL, Font.SIZE_MEDIUM,
            Font.SIZE_SMALL, Font.SIZE_SMALL, Font.SIZE_SMALL, Font.SIZE_SMALL};
    private static final int[] STYLES = {Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_PLAIN, Font.STYLE_BOLD,
            Font.STYLE_BOLD, Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_PLAIN};
    private static final int[] COLORS = {0xFFFFFF, 0xFFFF66, 0x000000, 0xFFFFFF,
            0xFFCC00, 0xFFFFFF, 0xFFFFFF, 0x66FF66};

    private final Font font;
    private final int color;

    public BitmapFont(int style) {
        font = Font.getFont(Font.FACE_SYSTEM, STYLES[style], SIZES[style]);
        color = COLORS[style];
    }

    public static int heightOf(int style) {
        return Font.getFont(Font.FACE_SYSTEM, STYLES[style], SIZES[style]).getHeight();
    }

    public final void drawString(Graphics graphics, String text, int x, int y, int anchor) {
        if (text == null) {
            return;
        }
        int position = Graphics.TOP | Graphics.LEFT;
        if (anchor == 1) {
            position = Graphics.TOP | Graphics.RIGHT;
        }
        else if (anchor == 2) {
            position = Graphics.TOP | Graphics.HCENTER;
        }
        graphics.setFont(font);
        if (color != 0) {
            graphics.setColor(0);
            graphics.drawString(text, x + 1, y + 1, position);
        }
        graphics.setColor(color);
        graphics.drawString(text, x, y, position);
    }

    public final int stringWidth(String text) {
        return font.stringWidth(text);
    }

    public final int lineHeight() {
        return font.getHeight();
    }

    public final String[] wrapText(String text, int width) {
        Vector lines = splitLines(text, width);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public final Vector splitLines(String text, int width) {
        Vector lines = new Vector();
        String[] paragraphs = splitOnce(text, "\n");
        for (int i = 0; i < paragraphs.length; i++) {
            String line = "";
            String[] words = splitOnce(paragraphs[i], " ");
            for (int j = 0; j < words.length; j++) {
                String next = line.length() == 0 ? words[j] : new StringBuffer(line).append(' ').append(words[j]).toString();
                if (line.length() > 0 && font.stringWidth(next) > width) {
                    lines.addElement(line);
                    line = words[j];
                }
                else {
                    line = next;
                }
            }
            lines.addElement(line);
        }
        return lines;
    }

    public final String replaceText(String text, String from, String to) {
        StringBuffer result = new StringBuffer();
        int start = 0;
        int found;
        while ((found = text.indexOf(from, start)) != -1) {
            result.append(text.substring(start, found)).append(to);
            start = found + from.length();
        }
        return result.append(text.substring(start)).toString();
    }

    public final String[] splitOnce(String text, String delimiter) {
        Vector parts = new Vector();
        int start = 0;
        int found;
        while ((found = text.indexOf(delimiter, start)) != -1) {
            parts.addElement(text.substring(start, found));
            start = found + delimiter.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
