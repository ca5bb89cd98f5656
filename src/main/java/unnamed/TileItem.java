package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TileItem extends MenuItem {


    private final int tileIndex;

    public TileItem(MainMenu parent, String title, int id, int tileIndex) {
        super(title, id);


        this.tileIndex = tileIndex;
    }

    public final void paint(Graphics g, int x, int y) {
        Assets.fontCache.drawCell(tileIndex / Assets.fontCache.columns,
                tileIndex % Assets.fontCache.columns, x, y, 3, g);
    }
}
