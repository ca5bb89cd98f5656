/*
 * Draws one map object, either from its own image or, when none was loaded, from the RecordCache
 * tile for its kind, anchored bottom-centre at coordinates scaled by Widget.defaultScale. The
 * constructor opens the object pack, looks up an image named by the first constructor argument
 * written in decimal, and disposes the pack again, so the lookup has to stay between that load and
 * dispose pair. Two kinds get extra text in paint: kind 846 shows WorldScreen.subMapId, and kind
 * 1029 shows a countdown of TownScreen.shieldTime with an icon while TownScreen.shieldLevel is
 * non-zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSlot extends MapObject
{
    private Image image;

    public ImageSlot(int x, int y, int kind, int size) {
        super(x, y, kind, 0);

        PackedResources.load(StringTable.objectPack);

        image = PackedResources.loadImage(new StringBuffer().append(x).toString());

        if (image != null) {
            image.getWidth();
        }

        PackedResources.dispose();
    }

    public final void update() {
    }

    public final void paint(Graphics graphics) {
        if (image == null) {
            // Without an image, size is refreshed from the cache entry for this kind on every
            // paint before its tile is drawn; anchor 33 is HCENTER|BOTTOM.
            super.size = RecordCache.getItemEntry((short) super.kind).width;

            RecordCache.drawTile(graphics, super.kind, super.width * Widget.defaultScale, ((Widget) this).height * Widget.defaultScale, 33);
        }
        else {
            graphics.drawImage(image, super.width * Widget.defaultScale, ((Widget) this).height * Widget.defaultScale, 33);
        }

        if (super.kind == 846) {
            GameCanvas.downMenuItem.drawString(graphics,new StringBuffer(String.valueOf(WorldScreen.subMapId)).toString(), super.width * Widget.defaultScale, ((Widget) this).height * Widget.defaultScale - 30 * Widget.defaultScale, 2);
        }
        else if (super.kind == 1029 && TownScreen.shieldLevel != 0) {
            ItemDef itemDef;
            // The zone found for the current shield level supplies a cost, which selects the
            // player unit whose sprite is drawn beside the timer.
            SpriteData2 spriteData = TownScreen.findPlayerUnit((itemDef = MapStore.findZone(TownScreen.shieldLevel)).cost);
            String text = "";
            int hours;
            // Hours, minutes and seconds are split from shieldTime, counted in seconds, and their
            // numbers are joined with the appended suffixes; for example 3725 gives 1, 2 and 5.
            if ((hours = TownScreen.shieldTime / 3600) > 0) {
                text = new StringBuffer(String.valueOf(hours)).append("").toString();
            }
            int minutes;
            // Minutes are kept whenever hours are shown, even at zero, so a time of 3605 still
            // carries a minutes part.
            if ((minutes = (TownScreen.shieldTime - hours * 3600) / 60) > 0 || hours > 0) {
                text = new StringBuffer(String.valueOf(text)).append(minutes).append("").toString();
            }
            int seconds = TownScreen.shieldTime - hours * 3600 - minutes * 60;
            String label = new StringBuffer(String.valueOf(text)).append(seconds).toString();
            // At zero the numbers are replaced by a text taken from PackedResources.
            if (TownScreen.shieldTime == 0) {
                label = PackedResources.lastIndexOf((5 + (5 + 5) + (3 + 3)) / (5 + 5), "");
            }
            // The timer position is published in unscaled units: half the label width left of this
            // object's x, and 10 above the top of its tile.
            TownScreen.timerX = super.width - GameCanvas.menuItemS.stringWidth(label) / 2 / Widget.defaultScale;
            TownScreen.timerY = ((Widget) this).height - RecordCache.getItemEntry((short) super.kind).height / Widget.defaultScale - 10;

            // Icon and label share the same left edge; the label starts 10 scaled units further
            // right and rises by half of MenuScreen.pressCount.
            MapStore.drawTile(graphics, spriteData.spriteId, super.width * Widget.defaultScale - GameCanvas.menuItemS.stringWidth(label) / 2, ((Widget) this).height * Widget.defaultScale - RecordCache.getItemEntry((short) super.kind).height - 10 * Widget.defaultScale, 3);
            GameCanvas.menuItemS.drawString(graphics, label, super.width * Widget.defaultScale - GameCanvas.menuItemS.stringWidth(label) / 2 + 10 * Widget.defaultScale,((Widget) this).height * Widget.defaultScale - RecordCache.getItemEntry((short) super.kind).height - 10 * Widget.defaultScale - MenuScreen.pressCount / 2 + 2, 0);
        }
    }

}
