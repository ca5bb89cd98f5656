/*
 * Concrete SpriteBase that adds no state or behaviour of its own.
 */
package unnamed;

public final class DefaultSprite extends SpriteBase
{

    public DefaultSprite()
    {
    }
}
