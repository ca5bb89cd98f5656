package unnamed;

public final class ImageFrame {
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
