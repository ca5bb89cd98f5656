package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A cell of the catalog the server sends to the house screen: the item's icon; when selected,
 * its name, prices and description as hints and the item tried on the preview of the player.
 */
public final class ShopItem extends MenuItem {
    private final int index;
    private final String name;
    private final short price;
    private final short itemId;
    private final String description;
    private final int amount;
    private final short price2;

    public ShopItem(MapScreen screen, String label, Action action, int index, String name, short price, short itemId, String description, int amount, String code, short price2) {
        super(label, action);
        this.index = index;
        this.name = name;
        this.price = price;
        this.itemId = itemId;
        this.description = description;
        this.amount = amount;
        this.price2 = price2;
    }

    public final void update() {
        if (PageMenu.needsRedraw && this.index == PageMenu.selectedIndex2) {
            SpriteBase sprite = RecordCache.getSprite(this.itemId);
            if (sprite != null) {
                WorldScreen.applyItemChange(sprite);
            }
            PageMenu.reset();
            PageMenu.addHint(this.name);
            PageMenu.addHint(GameCanvas.formatCount(this.price, this.price2, false));
            if (this.amount != -1) {
                PageMenu.addHint(String.valueOf(this.amount));
            }
            PageMenu.addHint(this.description);
        }
    }

    public final void paint(Graphics graphics, int x, int y) {
        SpriteBase sprite = RecordCache.getSprite(this.itemId);
        if (sprite != null) {
            sprite.draw(graphics, x + PageMenu.cellSize2 / 2, y + PageMenu.cellSize2 / 2, 3);
        }
    }
}
