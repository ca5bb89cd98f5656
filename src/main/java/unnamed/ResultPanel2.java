/*
 * Menu item that paints a result card centred on the screen: the actor's sprite, its name, a stat
 * line built from statA and statB, the level value, a next line, and an optional sprite six lines
 * down. Position comes from menu metrics, not from paint's x and y.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ResultPanel2 extends MenuItem {
    private final MapActor actor;
    private final byte statA;
    private final byte statB;
    private final int levelValue;
    private final short spriteId;

    public ResultPanel2(CombatScreen screen, String label, int index, MapActor actor, byte statA, byte statB, int levelValue, short spriteId) {
        super(null, 0);
        this.actor = actor;
        this.statA = statA;
        this.statB = statB;
        this.levelValue = levelValue;
        this.spriteId = spriteId;
    }

    public final void paint(Graphics graphics, int x, int y) {
        GameCanvas.resetGraphics(graphics);
        // baseY adds the row height, twice menuX, PageMenu.offsetY and a scale-dependent gap: 10
        // at scale 1 and 50 at scale 2.
        int baseY = ScrollPanel.rowHeightByte + (MenuScreen.menuX << 1) + 10 * MenuScreen.scale + 30 * (MenuScreen.scale - 1) + PageMenu.offsetY;
        byte lineGap = MenuScreen.smallLineHeight;
        actor.renderAt(graphics, GameCanvas.screenWidth / 2, baseY, false);
        // Each text row sits one lineGap lower than the last: name at 1, stats at 2, level at 3,
        // next at 4.
        GameCanvas.leftMenuItem.drawString(graphics, new StringBuffer(String.valueOf(StringTable.namePrefix)).append(((Walker) actor).name).toString(), GameCanvas.screenWidth / 2, baseY + lineGap, 2);
        GameCanvas.leftMenuItem.drawString(graphics, new StringBuffer(String.valueOf(StringTable.statLabels[3])).append(statA).append(PackedResources.lastIndexOf((15 + (15 << 2) + (3 + 3)) / (15 + 15), ")<")).append(statB).append(BattleScreen2.copyValueOf("&5", (6 + (6 << 2) + (4 + (4 + 4))) / (5 + (5 + 5)), 25)).toString(), GameCanvas.screenWidth / 2, baseY + (lineGap << 1), 2);
        GameCanvas.leftMenuItem.drawString(graphics, new StringBuffer(String.valueOf(StringTable.levelLabel)).append(levelValue).toString(), GameCanvas.screenWidth / 2, baseY + lineGap * 3, 2);
        GameCanvas.leftMenuItem.drawString(graphics, new StringBuffer(String.valueOf(StringTable.nextLabel)).append(TileInfo.decode("de", (4 + (4 + 4) + (2 + 2)) / (3 + 3), 103)).toString(), GameCanvas.screenWidth / 2, baseY + (lineGap << 2), 2);
        // A spriteId of -1 means no sprite is drawn.
        if (spriteId != -1) {
            DefaultSprite sprite;
            (sprite = (DefaultSprite) RecordCache.getSprite(spriteId)).draw(graphics, GameCanvas.screenWidth / 2, baseY + lineGap * 6, 3);
        }
    }
}
