package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shows the ranking figures the server sent, over the screen it was opened from.
 */
public final class RankingScreen extends BaseScreen3 {
    private static RankingScreen instance;
    private int[] values = new int[0];
    private BaseScreen3 previous;

    public static RankingScreen getInstance() {
        if (instance == null) {
            instance = new RankingScreen();
        }
        return instance;
    }

    public RankingScreen() {
        rightItem = new MenuItem(StringTable.backLabel, 0);
    }

    public final void setValues(int[] values) {
        this.values = values;
    }

    public final void open(BaseScreen3 previous) {
        this.previous = previous;
        onEnter2();
    }

    public final void onCommand(int id, int arg) {
        if (id == 0) {
            previous.onEnter2();
        }
    }

    public final void update2() {
        previous.update2();
    }

    public final void paint(Graphics graphics) {
        previous.paintOverlay(graphics);
        GameCanvas.resetGraphics(graphics);
        int y = GameCanvas.screenHeight / 2 - (values.length + 1) * MenuScreen.smallLineHeight / 2;
        GameCanvas.downMenuItem.drawString(graphics, "Bảng xếp hạng", GameCanvas.centerX, y, 2);
        for (int i = 0; i < values.length; i++) {
            y += MenuScreen.smallLineHeight;
            GameCanvas.leftMenuItem.drawString(graphics, new StringBuffer().append(i + 1).append(". ").append(GameCanvas.formatThousands(values[i])).toString(), GameCanvas.centerX, y, 2);
        }
        super.paint(graphics);
    }
}
