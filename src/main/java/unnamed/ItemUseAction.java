/*
 * Asks the world screen to use an item, identified by the kind of the stored sprite.
 */
package unnamed;

public final class ItemUseAction implements Action
{
    private final SpriteBase item;
    private WorldScreen worldScreen;


    public ItemUseAction(WorldScreen worldScreen, SpriteBase item)
    {
        super();

        this.worldScreen = worldScreen;
        this.item = item;
    }


    public final void execute()
    {
        WorldScreen.useItemById(this.item.kind);
    }
}
