/*
 * Menu item that paints a reward page: a title, the actor and partner side by side, the item image
 * between them and, when bonus is positive, a bonus and percent line with a progress bar, then a
 * footer. update advances only the partner's animation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RewardItem extends MenuItem {
    private final String title;
    private final MapActor actor;
    private final MapActor partner;
    private final short itemId;
    private final byte bonus;
    private final byte progressPercent;
    private final String footer;

    public RewardItem(WorldScreen screen, String label, Action action, String title, MapActor actor, MapActor partner, short itemId, byte bonus, byte progress, String footer) {
        super(label, null);
        this.title = title;
        this.actor = actor;
        this.partner = partner;
        this.itemId = itemId;
        this.bonus = bonus;
        progressPercent = progress;
        this.footer = footer;
    }

    public final void paint(Graphics graphics, int x, int y) {
        int titleY = 15 * MenuScreen.scale;
        GameCanvas.leftMenuItem.drawString(graphics, title, PageMenu.gridWidth / 2 - 7, titleY, 2);
        // The row drops below the title by the actor's flags value plus a line height and
        // 15*scale; the item image is raised by half of flags.
        int rowY = titleY + (((Widget) actor).flags + GameCanvas.leftMenuItem.lineHeight() + 15 * MenuScreen.scale);
        actor.renderAt(graphics, PageMenu.gridWidth / 4 - 7, rowY, true);
        partner.renderAt(graphics, PageMenu.gridWidth / 4 * 3 - 7, rowY, true);
        ImageFrame itemFrame;
        // An item entry in state -1 has no image, which also skips the bonus line and bar.
        if ((itemFrame = RecordCache.getItemEntry(itemId)).state != -1) {
            graphics.drawImage(itemFrame.image, PageMenu.gridWidth / 2 - 7, rowY - ((Widget) actor).flags / 2, 3);
            if (bonus > 0) {
                GameCanvas.downMenuItem.drawString(graphics, new StringBuffer(TownScreen.indexOf("j|", (14 * 10 + (4 + 4)) / (14 + 14), 36)).append(bonus).append("+").append(progressPercent).append("%").toString(), PageMenu.gridWidth / 2 - 7, rowY, 2);
                // The bar goes one line lower, and rowY keeps that shift.
                rowY += GameCanvas.downMenuItem.lineHeight();
                WorldScreen.drawProgressBar(graphics, "", PageMenu.gridWidth / 2 - 8, rowY, progressPercent);
            }
        }
        // The footer sits two lines below the final rowY, so it moves down when the bonus row is
        // shown.
        int footerY = rowY + (GameCanvas.downMenuItem.lineHeight() << 1);
        GameCanvas.leftMenuItem.drawString(graphics, footer, PageMenu.gridWidth / 2 - 7, footerY - 5, 2);
    }

    public final void update() {
        partner.update();
    }
}
