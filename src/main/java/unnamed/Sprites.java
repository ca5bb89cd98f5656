package unnamed;

/** Sprite sheets shared by the screens: avatars, small icons, badges and the arrow. */
public final class Sprites {
  public static SpriteSheet avatars;
  public static SpriteSheet smallIcons;
  public static SpriteSheet badges;
  public static SpriteSheet arrow;
}
