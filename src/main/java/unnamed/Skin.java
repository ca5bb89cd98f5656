package unnamed;

/** The alternative look of the menus: whether it is on, and the border sheet of its panels. */
public final class Skin {
    public static boolean active;
    public static SpriteSheet panelBorder;
}
