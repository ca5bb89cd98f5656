/*
 * Runs a map object's countdown and draws it with its particles. update acts at most once per
 * second: it decrements remainingSeconds, and sends an empty opcode-83 packet on the step that
 * reaches zero. On a tick where the tile for kind2 has positive width and the particle area is
 * still unset, it also sizes that area and scatters random particle offsets inside it. paint uses
 * those offsets, the kind2 tile and the countdown to draw the tile, the particles, an icon with a
 * label, and an H:M:S timer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Map object with a per-second countdown and randomly placed particle icons.
 * When {@link #remainingSeconds} reaches zero, sends packet 83.
 */
public final class CountdownSprite extends MapObject {
    public short kind2;
    /**
     * Starts at zero, so the first update call ticks at once. After that, a tick needs at least
     * 1000 ms since the last one.
     */
    public long lastTickMillis;
    public int remainingSeconds;

    /**
     * Stays zero until a tick sizes it. Once it is non-zero, the particle offsets are never
     * rebuilt.
     */
    private int wobbleWidth = 0;
    private int wobbleHeight = 0;

    /**
     * Per-particle offsets from the object's drawn position, paired with offsetsY by index. They
     * stay null until the first layout.
     */
    public byte[] offsetsX;
    public byte[] offsetsY;

    public short particleCount, iconId;
    public short tileX;

    public void update() {
        if (System.currentTimeMillis() - lastTickMillis >= 1000L) {
            if (remainingSeconds > 0) {
                remainingSeconds--;

                // Only the step from 1 to 0 sends opcode 83, so each countdown sends it once. A
                // count already at zero sends nothing.
                if (remainingSeconds == 0) {
                    PacketWriter writer = ServerSender.getInstance();
                    writer.open((byte) 83);
                    writer.finish();
                }
            }

            // The tick time is reset even when no seconds remained. Later ticks are therefore
            // measured from when update last acted, not on a fixed schedule.
            lastTickMillis = System.currentTimeMillis();

            ImageFrame tileInfo = MapStore.getPageEntry(kind2);

            if ((tileInfo.width <= 0) || (wobbleWidth != 0)) {
                return;
            }

            // Example: a tile 45 wide and 30 high gives a wobbleWidth of 30 and a wobbleHeight of
            // 15.
            wobbleWidth = (tileInfo.width / 3) * 2;
            wobbleHeight = (tileInfo.height / 2);

            if (particleCount > 0) {
                int particles = GameUtils.randomInt(3) + 3;

                offsetsX = new byte[particles];
                offsetsY = new byte[particles];

                for (int i = 0; i < particles; i++) {
                    // Example: with a wobbleWidth of 30, each X offset is randomInt(20) minus 10,
                    // which centres the spread on the object.
                    offsetsX[i] =
                            (byte) (GameUtils.randomInt(wobbleWidth - 10) -
                                    ((wobbleWidth - 10) / 2));

                    offsetsY[i] =
                            (byte) (GameUtils.randomInt(wobbleHeight - 10) -
                                    ((wobbleHeight - 10) / 2));
                }
            }
        }
    }

    public void paint(Graphics g) {
        // Only objects with a negative kind are culled. They are skipped when they lie entirely
        // left or right of the camera view, with half the wobble width as margin.
        if (kind < 0) {

            if (((width * Widget.defaultScale) + (wobbleWidth / 2)) < Camera.getInstance().offsetX) {
                return;
            }

            if (((width * Widget.defaultScale) - (wobbleWidth / 2)) > (Camera.getInstance().offsetX + GameCanvas.screenWidth)) {
                return;
            }
        }

        MapStore.drawTile(g, kind2, (width) * Widget.defaultScale,
                height * Widget.defaultScale, 33);

        if ((particleCount > 0) && (offsetsX != null)) {
            for (int i = 0; i < offsetsX.length; i++) {
                MapStore.drawTile(g, iconId, ((width) * Widget.defaultScale) + offsetsX[i],
                        (((height) * Widget.defaultScale) -
                                ((MapStore.getPageEntry(kind2).height / 2) + 5)) +
                                offsetsY[i], 3);
            }
        }

        // The icon, label and timer sit above the tile by its height plus MenuScreen.keyState.
        // While the countdown runs, MenuScreen.pressCount is added as well.
        int offsetY = MapStore.getPageEntry(kind2).height + MenuScreen.keyState;
        if (remainingSeconds > 0)
            offsetY += MenuScreen.pressCount;

        MapStore.drawTile(g, iconId, ((width) - 8) *
                Widget.defaultScale, height *
                Widget.defaultScale -
                offsetY, 3);
        // Draws a text prefix followed by tileX beside the icon, raised by a further half of
        // keyState.
        GameCanvas.rightMenuItem.drawString(g, new StringBuffer(BattleScreen2.copyValueOf("", (22 * 17 + (4 << 2)) / (22 << 2), 65))
                .append(tileX).toString(), (width) *
                Widget.defaultScale, (height) *
                Widget.defaultScale - offsetY -
                MenuScreen.keyState / 2, 0);

        if (remainingSeconds > 0) {
            // Example: 3725 seconds splits into 1 hour, 2 minutes and 5 seconds, shown as 1:2:5
            // with no zero padding.
            int hours = remainingSeconds / 3600;
            int minutes = (remainingSeconds - (hours * 3600)) / 60;
            int seconds = (remainingSeconds - (hours * 3600)) - (minutes * 60);

            GameCanvas.menuItemS.drawString(g, new StringBuffer()
                    .append(hours).append(":").append(minutes).append(":")
                    .append(seconds).toString(), (width + 3) *
                    Widget.defaultScale, (height) *
                    Widget.defaultScale - offsetY +
                    GameCanvas.rightMenuItem.lineHeight() / 2 +
                    2 * Widget.defaultScale, 2);
        }
    }
}
