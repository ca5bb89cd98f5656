/*
 * Menu item that paints a card for a map actor: its figure with an optional enemy health bar, then
 * a name line. Two stat lines follow when their values are positive, then a horizontally scrolling
 * text line, and a resource line while the world dialog is open.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

public final class ResultPanel extends MenuItem
{

    public ResultPanel(String label, Action action, MapActor actor, PatrolEnemy enemy, ScrollingText scroller)
    {
        super(null, null);
        this.actor = actor;
        this.enemy = enemy;
        this.scroller = scroller;
    }

    public final void paint(Graphics g, int x, int y)
    {
        actor.renderAt(g, PageMenu.gridWidth / 2, 37 * MenuScreen.scale, true);
        if(enemy != null)
            enemy.paintHealthBar(g, PageMenu.gridWidth / 2 + 15 * MenuScreen.scale, 37 * MenuScreen.scale, actor.healthPercent);
        // lineY is advanced before each drawn line, so skipped lines leave no gap. At scale 2 the
        // name sits at 80 and the next drawn line at 110.
        int lineY = 40 * MenuScreen.scale;
        int lineHeight = 15 * MenuScreen.scale;
        GameCanvas.downMenuItem.drawString(g, (new StringBuffer(String.valueOf(StringTable.namePrefix))).append(((Walker) (actor)).name).toString(), 0, lineY, 0);
        // For the local player, the first stat line uses the player's stats[2] and points. For
        // other actors it uses level and levelProgress, omitting the percentage when progress is
        // not positive.
        if(((Walker) (actor)).levelId == ((Walker) (GameMidlet.player)).levelId)
        {
            if(GameMidlet.player.stats[2] > 0 || GameMidlet.player.points > 0)
                GameCanvas.downMenuItem.drawString(g, (new StringBuffer(String.valueOf(StringTable.statLabels[0]))).append(GameMidlet.player.stats[2]).append(NumericKeypad.toString(".(x", (22 * 13 + (4 + (4 + 4))) / (13 << 2))).append(GameMidlet.player.points).append("%").toString(), 0, lineY += lineHeight, 0);
        } else
        if(actor.level > 0 || actor.levelProgress > 0)
            GameCanvas.downMenuItem.drawString(g, (new StringBuffer(String.valueOf(StringTable.statLabels[0]))).append(actor.level).append(WorldScreen.decode((22 + ((22 + 22) + ((22 + 22) + (22 + 22))) + (4 << 2)) / (7 << 2), 125, "-!'")).append(actor.levelProgress <= 0 ? "" : (new StringBuffer(String.valueOf(actor.levelProgress))).append("%").toString()).toString(), 0, lineY += lineHeight, 0);
        // The second stat line appears when hpStep or rank is positive, with the rank percentage
        // only when rank is positive.
        if(actor.hpStep > 0 || actor.rank > 0)
            GameCanvas.downMenuItem.drawString(g, (new StringBuffer(String.valueOf(StringTable.statLabels[1]))).append(actor.hpStep).append(BattleScreen2.copyValueOf("%!o", (11 + (11 << 2) + (4 + (4 + 4))) / (5 + (5 + 5)), 37)).append(actor.rank <= 0 ? "" : (new StringBuffer(String.valueOf(actor.rank))).append("%").toString()).toString(), 0, lineY += lineHeight, 0);
        int offset = 0;
        // The text scrolls only when it is wider than 125 scaled units, and a negative scroller
        // offset leaves it unshifted.
        if(scroller.length > 125 * MenuScreen.scale)
        {
            scroller.scroll(100 * MenuScreen.scale);
            if(scroller.offset >= 0)
                offset = scroller.offset;
        }
        GameCanvas.downMenuItem.drawString(g, scroller.text, 0 - offset, lineY += lineHeight, 0);
        if(WorldScreen.dialogOpen)
            GameCanvas.downMenuItem.drawString(g, (new StringBuffer(String.valueOf(StringTable.resourceLabel))).append(actor.stats[3]).append(StringTable.resourceUnit()).toString(), 0, lineY += lineHeight, 0);
    }

    private final MapActor actor;
    private final PatrolEnemy enemy;
    private final ScrollingText scroller;
}
