package unnamed;

import javax.microedition.lcdui.Graphics;

/** An item lying on the map (alignment 5); it flies to the actor who picks it up. */
public final class TradeItem extends Widget {
    public byte type;
    public short itemId;
    public int price;
    public int id;
    public int drawX;
    public int drawY;
    private int targetId = -1;

    public TradeItem() {
        this.alignment = 5;
    }

    public TradeItem(byte type, short itemId, int id) {
        this.alignment = 5;
        this.type = type;
        this.itemId = itemId;
        this.id = id;
    }

    public final void place(int price, short x, short y) {
        this.price = price;
        this.width = x;
        this.height = y;
        this.drawX = x;
        this.drawY = y - 20;
    }

    public final void setTarget(int actorId) {
        this.targetId = actorId;
    }

    public final void update() {
        int x = this.width;
        int y = this.height;
        if (this.targetId != -1) {
            MapActor actor;
            if ((actor = GameMap.findActor(this.targetId)) == null || GameUtils.abs(this.drawX - actor.width) < 4 && GameUtils.abs(this.drawY - actor.height) < 4) {
                GameMap.objects.removeElement(this);
                return;
            }
            x = actor.width;
            y = actor.height;
        }
        this.drawX += (x - this.drawX) / 2;
        this.drawY += (y - this.drawY) / 2;
    }

    public final void paint(Graphics graphics) {
        RecordCache.getSprite(this.itemId).draw(graphics, this.drawX * Widget.defaultScale, this.drawY * Widget.defaultScale, 33);
    }
}
