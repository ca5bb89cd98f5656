package unnamed;

public final class TownScreen {
    public static String indexOf(String text, int key, int step) {
        key += 8;
        char[] chars = text.toCharArray();
        int length = chars.length;
        for (int i = 0; i != length; i++) {
            chars[i] = (char) (key & 0x5F ^ chars[i]);
            key += step;
        }
        return String.valueOf(chars, 0, length).intern();
    }
}
