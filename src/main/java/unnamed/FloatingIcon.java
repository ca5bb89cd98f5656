/*
 * Shows a short animation on the map that removes itself from its GameMap list. update advances
 * one frame per call and removes the icon when the frames run out or its sprite id no longer
 * resolves. mode picks which of four GameMap lists holds it. Mode 0 also follows an actor, moving
 * to the actor's position plus an offset on every paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FloatingIcon extends Walker {
    public byte mode;
    public short typeId;
    public int graphicId;
    public short offsetX;
    public short offsetY = 0;
    private byte frame;

    public FloatingIcon() {
        this.offsetX = 0;
        this.alignment = 6;
        this.frame = 0;
    }

    public final void update() {
        Sprite sprite;
        if ((sprite = RecordCache.findJEntry(this.typeId)) != null) {
            ++this.frame;
            if (this.frame >= sprite.frameIndices.length) {
                this.removeFromList();
            }
        } else {
            this.removeFromList();
        }
    }

    public final void paint(Graphics graphics) {
        // Nothing is drawn while MainMenu is the current screen and screenMode is positive.
        if (GameCanvas.screenMode <= 0 || GameCanvas.currentScreen != MainMenu.getInstance()) {
            Sprite sprite;
            if ((sprite = RecordCache.findJEntry(this.typeId)) != null) {
                Widget anchor;
                if (this.mode == 0) {
                    // If the followed actor no longer exists, the icon removes itself and draws
                    // nothing this frame.
                    if ((anchor = GameMap.findActor(this.graphicId)) == null) {
                        this.removeFromList();
                        return;
                    }

                    // Inherited width and height hold the draw position: the actor's position plus
                    // offsetX and offsetY.
                    this.width = anchor.width + this.offsetX;
                    this.height = anchor.height + this.offsetY;
                }

                sprite.drawFrame(graphics, this.width, this.height, this.frame);
            }

        }
    }

    /**
     * A mode outside 0 to 3 matches no case, so the icon stays in its list.
     */
    private void removeFromList() {
        switch(this.mode) {
        case 0:
            GameMap.list0.removeElement(this);
            break;
        case 1:
            GameMap.list1.removeElement(this);
            break;
        case 2:
            GameMap.list2.removeElement(this);
            break;
        case 3:
            GameMap.list3.removeElement(this);
        }

    }
}
