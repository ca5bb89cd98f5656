/*
 * Draws a centred results panel over the battle screen. It shows the countdown, a result heading,
 * the title, the sprite of each racer whose level id equals category, and four labelled rows for
 * best score, last score, shots and hits. Callers set these public counters before painting, and
 * the left soft command is the battle screen's exit command.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScorePanel extends ActiveScreen {


    public byte category;
    public int hits;
    public int shots;
    public int bestScore;
    public int lastScore;
    public String title;
    private int panelWidth = 200;
    /**
     * Eleven small lines tall.
     */
    private int panelHeight = (short) (MenuScreen.smallLineHeight * 11);

    public ScorePanel() {
        leftItem = BattleScreen.getInstance().exitCommand;
    }

    public final void paint(Graphics g) {
        GameCanvas.layout.drawPanel(g, (GameCanvas.screenWidth - panelWidth) / 2,
                (GameCanvas.screenHeight - panelHeight) / 2, panelWidth, panelHeight, ScrollPanel.palette[2],
                ScrollPanel.palette[3], 1);
        // Moves the origin to the panel's top-left, matching the drawPanel position, so all later
        // coordinates are panel-relative.
        g.translate((GameCanvas.screenWidth - panelWidth) / 2, (GameCanvas.screenHeight - panelHeight) / 2);
        int y = 0;
        int rowY = y + MenuScreen.smallLineHeight;
        GameCanvas.leftMenuItem.drawString(g,
                new StringBuffer(String.valueOf(BattleScreen.getInstance().countdown)).toString(),
                (panelWidth / 2), (rowY - MenuScreen.smallLineHeight / 2 - 2 * MenuScreen.scale), 2);
        rowY += MenuScreen.smallLineHeight / 2 + 2 * MenuScreen.scale;
        GameCanvas.leftMenuItem.drawString(g, StringTable.resultLabel, panelWidth / 2, rowY, 2);
        rowY += MenuScreen.smallLineHeight + 6 * MenuScreen.scale;
        GameCanvas.rightMenuItem.drawString(g, title, panelWidth / 2, rowY, 2);
        rowY += MenuScreen.smallLineHeight << 1;
        // Checks the first six racers. A racer is drawn only when its level id matches category
        // and its cached entry's state isn't -1, and every match lands at the same centred spot.
        for (int i = 0; i < 6; i++) {
            ImageFrame item;
            if (category == ((Walker) BattleScreen.getInstance().racers[i]).levelId
                    && (item = RecordCache.getItemEntry(BattleScreen.getInstance().racers[i].spriteId)).state != -1) {
                // The image is cut into five equal horizontal strips; for example a height of 100
                // gives 20-pixel strips, and tilePattern[0][0] picks which strip is shown.
                int frameW = item.height / 5;
                g.drawRegion(item.image, 0, BattleScreen.tilePattern[0][0] * frameW, item.width, frameW, 0,
                        panelWidth / 2, rowY + MenuScreen.smallLineHeight / 2, 3);
            }
        }
        y = rowY + MenuScreen.smallLineHeight / 2;
        GameCanvas.leftMenuItem.drawString(g, StringTable.raceResultLabels[0], 10, y + MenuScreen.smallLineHeight, 0);
        // Each value is right-aligned at panelWidth - 20 and centred on its label's line, shifted
        // up by half of pressCount.
        GameCanvas.menuItemS.drawString(g, new StringBuffer().append(bestScore).toString(), panelWidth - 20,
                y + MenuScreen.smallLineHeight + MenuScreen.smallLineHeight / 2
                        - MenuScreen.pressCount / 2,
                1);
        // y grows by one small line before each later label, so the four rows stack evenly.
        GameCanvas.leftMenuItem.drawString(g, StringTable.raceResultLabels[1], 10,
                (y += MenuScreen.smallLineHeight) + MenuScreen.smallLineHeight, 0);
        GameCanvas.menuItemS.drawString(g, new StringBuffer().append(lastScore).toString(), panelWidth - 20,
                y + MenuScreen.smallLineHeight + MenuScreen.smallLineHeight / 2
                        - MenuScreen.pressCount / 2,
                1);
        GameCanvas.leftMenuItem.drawString(g, StringTable.raceResultLabels[2], 10,
                (y += MenuScreen.smallLineHeight) + MenuScreen.smallLineHeight, 0);
        GameCanvas.menuItemS.drawString(g, new StringBuffer().append(shots).toString(), panelWidth - 20,
                y + MenuScreen.smallLineHeight + MenuScreen.smallLineHeight / 2
                        - MenuScreen.pressCount / 2,
                1);
        GameCanvas.leftMenuItem.drawString(g, StringTable.raceResultLabels[3], 10,
                (y += MenuScreen.smallLineHeight) + MenuScreen.smallLineHeight, 0);
        GameCanvas.menuItemS.drawString(g, new StringBuffer().append(hits).toString(), panelWidth - 20,
                y + MenuScreen.smallLineHeight + MenuScreen.smallLineHeight / 2
                        - MenuScreen.pressCount / 2,
                1);
        // Inherited screen content is drawn last, on top of the panel.
        super.paint(g);
    }
}
