package unnamed;

import javax.microedition.lcdui.Image;

/** A downloaded image kept in a cache; state is -1 until the image is there, then the second it was last used. */
public final class ImageFrame {
    public Image image;
    public short width;
    public short height;
    public int state = -1;

    public ImageFrame() {
    }

    public ImageFrame(Image image) {
        this.image = image;
        this.width = (short) image.getWidth();
        this.height = (short) image.getHeight();
        this.state = (int) (System.currentTimeMillis() / 1000L);
    }

    public static String concat(int key, String text) {
        key -= 5;
        char[] chars = text.toCharArray();
        int length = chars.length;
        for (int i = 0; i != length; i++) {
            chars[i] = (char) (key & 0x5F ^ chars[i]);
            key += 11;
        }
        return String.valueOf(chars, 0, length).intern();
    }
}
