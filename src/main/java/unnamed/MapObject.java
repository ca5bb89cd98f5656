package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

/**
 * Map element whose width and height hold tile coordinates, scaled by Widget.defaultScale when
 * drawn; kind selects what it paints.
 */
public class MapObject extends Widget
{
    public int kind;
    public short size;

    public MapObject() {
        this.alignment = 1;
    }

    public MapObject(final int kind, final int width, final int height, final int size) {
        this.alignment = 1;
        this.kind = kind;
        this.width = width;
        super.height = height;
        this.size = (short)size;
    }

    @Override
    public void paint(final Graphics graphics) {
        // Only negative kinds are culled, and only horizontally: skipped when the half-size span
        // around x lies fully outside the camera. E.g. x 200 and size 40 still draw while offsetX
        // is at most 220.
        if (this.kind < 0 && (this.width * Widget.defaultScale + this.size / 2 < Camera.getInstance().offsetX || this.width * Widget.defaultScale - this.size / 2 > Camera.getInstance().offsetX + GameCanvas.screenWidth)) {
            return;
        }
        final int n = this.width * Widget.defaultScale;
        final int n2 = this.height * Widget.defaultScale;
        switch (this.kind) {
            // Kinds -10 and -3 share the same cursor image.
            case -10:
            case -3: {
                graphics.drawImage(TownScreen.cursorImage3, n, n2, 40);
                break;
            }
            case -9: {
                // Drawn only while a transition runs; the marker is lifted 10 pixels and moves
                // with the blink phase.
                if (GameCanvas.transition != null) {
                    graphics.drawImage(GameMap.mapImage, n, n2, 3);
                    RecordCache.drawTile(graphics, 900, n, n2 + GameCanvas.transition.blinkPhase - 10, 33);
                    break;
                }
                break;
            }
            case 0: {
                RecordCache.drawTile(graphics, 243, n, n2, 33);
                break;
            }
            case -2: {
                if (TownScreen.mode != -1) {
                    // Frame 2 is used when the player faces Walker.defaultQueueSize, otherwise
                    // frame 0.
                    TownScreen.modeSprite.drawFrame(TownScreen.tick, n, n2, (GameMidlet.player.direction == Walker.defaultQueueSize) ? 2 : 0, 3, graphics);
                    break;
                }
                break;
            }
            case -8: {
                drawEffects(graphics, n, n2, TownScreen.attackers);
                break;
            }
            case -7: {
                drawEffects(graphics, n, n2, TownScreen.defenders);
                break;
            }
            case -5: {
                // Frame 0 is the base; frame 2 is laid over it while a cursor selection is active.
                TownScreen.primarySprite.drawFrame(0, n, n2, 0, 3, graphics);
                if (CursorSprite.selectedId != -1) {
                    TownScreen.primarySprite.drawFrame(2, n, n2, 0, 3, graphics);
                    break;
                }
                break;
            }
            case -6: {
                // Frame 1 is laid over the base while a forge id is pending.
                TownScreen.primarySprite.drawFrame(0, n, n2, 0, 3, graphics);
                if (Forge.pendingId != -1) {
                    TownScreen.primarySprite.drawFrame(1, n, n2, 0, 3, graphics);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Draws the icon of each cell at this position, plus its sprite once an event of the same type
     * has a positive cost. It returns after the first sprite, so later cells are skipped only in
     * that case.
     */
    private static void drawEffects(final Graphics graphics, final int n, final int n2, final Vector vector) {
        for (int i = 0; i < vector.size(); ++i) {
            final GridCell gridCell = (GridCell)vector.elementAt(i);
            // Cells are matched by scaled pixel position, so row pairs with x and column with y.
            if (gridCell.row * Widget.defaultScale == n && gridCell.column * Widget.defaultScale == n2) {
                final LevelObject object = MapStore.findObject(gridCell.layer);
                if (object.iconId != -1) {
                    RecordCache.drawTile(graphics, object.iconId, n, n2, 3);
                }
                for (int j = 0; j < TownScreen.events.size(); ++j) {
                    final MovingUnit movingUnit = (MovingUnit)TownScreen.events.elementAt(j);
                    if (movingUnit.typeId == gridCell.layer && movingUnit.cost > 0) {
                        RecordCache.drawTile(graphics, object.spriteId, n, n2, 3);
                        return;
                    }
                }
            }
        }
    }
}
