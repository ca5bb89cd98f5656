/*
 * Menu item that paints six labelled progress bars, one per field of a record, stacked down a
 * panel column. The x and y passed to paint are not used, so positions come only from PageMenu,
 * BaseScreen3 and MenuScreen layout values. The Action argument is ignored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StatsPanel extends MenuItem {
    private final RecordData stats;

    public StatsPanel(WorldScreen worldScreen, String s, Action action, RecordData statsData) {
        super(null, null);
        stats = statsData;
    }

    public final void paint(Graphics graphics, int x, int y) {
        // Bars are centred 7 pixels right of the grid's midpoint.
        int center    = (PageMenu.gridWidth / 2) + 7;
        // Height left after the header row and twice menuX is split into 7 rows but only six bars
        // use them. With panelHeight 200, rowHeight 20 and menuX 5 each row is 170/7 = 24.
        int rowHeight =  (PageMenu.panelHeight - BaseScreen3.rowHeight - (MenuScreen.menuX << 1)) / 7;
        // This centres the bar image in the first row, for example 24/2 - 8/2 = 8 for an 8-pixel
        // bar.
        int startY    = (rowHeight / 2) - (WorldScreen.barImage.getHeight() / 2);

        // Only the first label carries the record's title after the fixed stat label.
        WorldScreen.drawProgressBar(graphics, StringTable.statLabels[0] + stats.title, center, startY, stats.slot);
                                                                                     startY += rowHeight;
        WorldScreen.drawProgressBar(graphics, StringTable.statLabels[1],              center, startY,            stats.kind);
                                                                                     startY += rowHeight;
        WorldScreen.drawProgressBar(graphics, StringTable.statLabels[2],              center, startY,            stats.level);
                                                                                     startY += rowHeight;
        WorldScreen.drawProgressBar(graphics, StringTable.statLabels[3],              center, startY,            stats.stars);
                                                                                     startY += rowHeight;
        WorldScreen.drawProgressBar(graphics, StringTable.statLabels[4],              center, startY,            stats.flags);
                                                                                     startY += rowHeight;
        WorldScreen.drawProgressBar(graphics, StringTable.statLabels[5],              center, startY, stats.rank);
    }
}
