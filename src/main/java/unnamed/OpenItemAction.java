/*
 * Action that uses, through WorldScreen.useItemById, the item whose id is the held sprite's kind.
 */
package unnamed;

public final class OpenItemAction implements Action {
	private WorldScreen screen;
	private final SpriteBase item;

	public OpenItemAction(WorldScreen screen, SpriteBase item) {
		this.screen = screen;
		this.item = item;
	}

	public final void execute() {
		WorldScreen.useItemById(this.item.kind);
	}
}
