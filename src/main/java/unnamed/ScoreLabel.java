/*
 * Draws a score number over one frame of a sheet image from RecordCache, choosing the sheet and
 * the font by screen width and screen mode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScoreLabel
{

    public ScoreLabel(int x, int y, int score, int frame)
    {
        this.x = x;
        this.y = y;
        this.score = score;
        this.frame = frame;
    }

    public final void drawScore(Graphics g)
    {
        ImageFrame entry;
        // Screens 200 pixels wide or less use entry 871 and others use 870. An entry whose state
        // is -1 draws nothing.
        if((entry = RecordCache.getItemEntry((short)(GameCanvas.screenWidth <= 200 ? 871 : 870))).state == -1)
            return;
        // Frames are stacked vertically, so frame n starts at n times spriteSize.
        g.drawRegion(entry.image, 0, frame * DiceTableScreen.spriteSize, DiceTableScreen.cellSize3, DiceTableScreen.spriteSize, 0, x, y, 3);
        TextRenderer font = GameCanvas.fireMenuItem;
        if(GameCanvas.screenWidth <= 200)
            font = GameCanvas.menuItemS;
        if(GameCanvas.screenMode > 0)
            font = GameCanvas.leftMenuItem;
        font.drawString(g, (new StringBuffer(String.valueOf(score))).toString(), x, y - MenuScreen.smallLineHeight / 2, 2);
    }

    private int x;
    private int y;
    public int score;
    private int frame;
}
