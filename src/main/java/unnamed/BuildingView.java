/*
 * Draws one building on the town map: its tile frame, status icons and, for the selected cell or
 * the focused owner, a panel with two progress bars and a countdown. Inherited width and height
 * act as the anchor point in unscaled map units, while tileX and tileY are the grid cell. Every
 * coordinate is multiplied by Widget.defaultScale before drawing. A horizontal test against the
 * camera returns early before anything is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BuildingView extends MapObject {
    public byte stage;
    public short remaining;
    public int typeId;
    public int spriteId;
    public byte progressPercent;
    public byte level;
    public byte count;
    public int tileX;
    public int tileY;
    /**
     * -1 means no owner link, so the focus tests below require a real id before comparing with
     * TownScreen.focusIndex.
     */
    public short ownerId = -1;
    public boolean hasRepair;
    public boolean hasBanner;
    public long finishTime;
    public boolean hasShield;
    public boolean highlighted = false;

    public final void paint(Graphics graphics) {
        // The left cull uses the anchor x with a 10-pixel margin, while the right cull below uses
        // tileX instead.
        if (this.width * Widget.defaultScale >= Camera.getInstance().offsetX - 10) {
            if (this.tileX * Widget.defaultScale > Camera.getInstance().offsetX + GameCanvas.screenWidth + 10) {
                return;
            } else {
                if (this.highlighted) {
                    // Anchor 0 places the highlight image by its top-left corner, offset 13 left
                    // and 18 up from the anchor point.
                    graphics.drawImage(TownScreen.highlightImage, (this.width - 13) * Widget.defaultScale, (this.height - 18) * Widget.defaultScale, 0);
                }

                // The selected cell's row is compared with tileX and its column with tileY, so row
                // acts as x here.
                int cellX = TownScreen.selectedCell.row;
                int cellY = TownScreen.selectedCell.column;
                if (this.tileX == cellX && this.tileY == cellY) {
                    GameCanvas.menuItemS.drawString(graphics, new StringBuffer(ImageFrame.concat((6 + (6 + 6) + (2 + 2)) / (3 + 3), "2\u007f")).append(this.count).toString(), this.width * Widget.defaultScale, (this.height - 44) * Widget.defaultScale, 2);
                }

                // With no building type, only the highlight and the count label are drawn.
                if (this.typeId == -1) {
                    return;
                } else {
                    // drawFrame also returns the tile record whose width and parent drive the
                    // limits and timings below.
                    SpriteFrame frame;
                    (frame = MapStore.findTile(this.typeId)).drawFrame(graphics, this.spriteId, this.width * Widget.defaultScale, this.height * Widget.defaultScale, 33);
                    // Status is shown only while remaining is at most (width + parent) * 60, for
                    // example 180 for width 2 and parent 1. A frame with parent -1 always shows
                    // it.
                    int limit = frame.width * 60 + frame.parent * 60;
                    if (this.remaining <= limit || frame.parent == -1) {
                        // Stage 100 or a negative remaining value hides both the icons and the
                        // panel.
                        if (this.stage != 100 && this.remaining >= 0) {
                            // Graphics anchor 3 centres each icon on its point: the repair icon
                            // sits 5 units right of the anchor and the banner 7 units left.
                            if (this.hasRepair) {
                                graphics.drawImage(TownScreen.icons[1], (this.width + 5) * Widget.defaultScale, (this.height - 12) * Widget.defaultScale, 3);
                            }

                            if (this.hasBanner) {
                                graphics.drawImage(TownScreen.icons[0], (this.width - 7) * Widget.defaultScale, this.height * Widget.defaultScale, 3);
                            }

                            // The panel appears over the building on the selected cell, or over
                            // the building whose owner id matches the focused index.
                            if (this.tileX == cellX && this.tileY == cellY || this.ownerId != -1 && this.ownerId == TownScreen.focusIndex) {
                                // A grid cell is 24 units, so cell (3,5) at scale 2 gives
                                // (144,240). A focus match moves the panel to this building's own
                                // cell.
                                cellX = cellX * 24 * Widget.defaultScale;
                                cellY = cellY * 24 * Widget.defaultScale;
                                if (this.ownerId != -1 && this.ownerId == TownScreen.focusIndex) {
                                    cellX = this.tileX * 24 * Widget.defaultScale;
                                    cellY = this.tileY * 24 * Widget.defaultScale;
                                }

                                frame.drawFrame(graphics, 7, cellX - 3, cellY - 40 * Widget.defaultScale, 33);
                                graphics.setColor(1);
                                // The outline is 31 wide and the fill at most 30: progressPercent
                                // 50 gives 50*30/100 = 15 units, scaled after the division.
                                graphics.fillRect(cellX - 4 * Widget.defaultScale, cellY - 38 * Widget.defaultScale, 31 * Widget.defaultScale, 5 * Widget.defaultScale);
                                // 65280 is 0x00FF00, which makes the first bar green in the RGB
                                // value that Graphics.setColor takes.
                                graphics.setColor(65280);
                                graphics.fillRect(cellX - 3 * Widget.defaultScale, cellY - 37 * Widget.defaultScale, this.progressPercent * 30 / 100 * Widget.defaultScale, 3 * Widget.defaultScale);
                                graphics.setColor(2512938);
                                graphics.drawRect(cellX - 4 * Widget.defaultScale, cellY - 38 * Widget.defaultScale, 31 * Widget.defaultScale, 4 * Widget.defaultScale);
                                // The countdown is frame.width hours in seconds minus finishTime,
                                // floored at 0. For width 2 and finishTime 3000 this gives 4200
                                // seconds.
                                long timeLeft = frame.width * 60 * 60 - this.finishTime;
                                long buildLeft = frame.width * 60 - this.remaining;
                                String prefix = "";
                                if (timeLeft < 0L) {
                                    timeLeft = 0L;
                                }

                                // Fields are not zero-padded: 4200 seconds prints as "1:10:0".
                                long hours = timeLeft / 60L / 60L;
                                long minutes = timeLeft / 60L % 60L;
                                long seconds = timeLeft % 60L;
                                String text = new StringBuffer(String.valueOf(prefix)).append(hours).append(":").append(minutes).append(":").append(seconds).toString();
                                // Once either the build time or the countdown reaches zero, the
                                // finished text replaces the countdown.
                                if (buildLeft <= 0L || timeLeft <= 0L) {
                                    text = StringTable.finishedText;
                                }

                                GameCanvas.menuItemS.drawString(graphics, text, cellX + 5 * Widget.defaultScale, cellY - 49 * Widget.defaultScale, 0);
                                int barWidth;
                                int percent;
                                // For width 2 (120 units) and remaining 60, percent is 50 and the
                                // bar is 15. The bar is then kept between 1 and 29, and set to a
                                // full 30 once remaining exceeds width*60.
                                if ((barWidth = (percent = this.remaining * 100 / (frame.width * 60)) * 30 / 100) == 0) {
                                    barWidth = 1;
                                }

                                if (barWidth >= 30) {
                                    barWidth = 29;
                                }

                                if (frame.width * 60 - this.remaining < 0) {
                                    barWidth = 30;
                                }

                                graphics.setColor(1);
                                graphics.fillRect(cellX - 4 * Widget.defaultScale, cellY - 32 * Widget.defaultScale, 31 * Widget.defaultScale, 5 * Widget.defaultScale);
                                // The second bar is drawn in yellow.
                                graphics.setColor(255, 255, 0);
                                graphics.fillRect(cellX - 3 * Widget.defaultScale, cellY - 31 * Widget.defaultScale, barWidth * Widget.defaultScale, 3 * Widget.defaultScale);
                                graphics.setColor(2512938);
                                graphics.drawRect(cellX - 4 * Widget.defaultScale, cellY - 32 * Widget.defaultScale, 31 * Widget.defaultScale, 4 * Widget.defaultScale);
                                // With both icons, repair sits at +11 and banner at -2. Repair
                                // alone sits at +5 and banner alone at +4.
                                int iconShift = 0;
                                if (this.hasRepair) {
                                    iconShift = 1;
                                    TownScreen.iconDrawer.drawRow(1, cellX + (5 + (this.hasBanner ? 6 : 0)) * Widget.defaultScale, cellY - 22 * Widget.defaultScale, 0, graphics);
                                }

                                if (this.hasBanner) {
                                    TownScreen.iconDrawer.drawRow(0, cellX + (4 - iconShift * 6) * Widget.defaultScale, cellY - 22 * Widget.defaultScale, 0, graphics);
                                }

                            }
                        }
                    }
                }
            }
        }
    }
}
