/*
 * A text bubble fixed to a map point that bobs up and down. update cycles phase through 0 to 7,
 * and paint lowers the image and text by phase/2, so they move between 0 and 3 units. Starting at
 * a random phase keeps separate bubbles out of step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpeechBubble extends MapObject {
    private String text;
    private byte phase;
    private byte animStep = 0;

    public SpeechBubble(String text, int x, int y) {
        this.alignment = 8;
        // The inherited width and height hold the bubble's map x and y.
        this.width = x;
        this.height = y;
        this.text = text;
        this.phase = (byte)GameUtils.randomInt(8);
    }

    public final void update() {
        ++this.phase;
        if (this.phase >= 8) {
            this.phase = 0;
        }

    }

    public final void paint(Graphics graphics) {
        // Drawn only when settings row 1 is not 1, no transition is running, MainMenu is not
        // current, and the point lies within the camera view, with 10 extra pixels allowed below.
        if (SettingsMenu.getInstance().rowValues[1] != 1 && GameCanvas.transition == null && this.width * Widget.defaultScale >= Camera.getInstance().offsetX && this.width * Widget.defaultScale <= Camera.getInstance().offsetX + GameCanvas.screenWidth && this.height * Widget.defaultScale >= Camera.getInstance().offsetY && this.height * Widget.defaultScale <= Camera.getInstance().offsetY + GameCanvas.screenHeight + 10 && GameCanvas.currentScreen != MainMenu.getInstance()) {
            graphics.drawImage(GameMap.bubbleImage, this.width * Widget.defaultScale, this.height * Widget.defaultScale, 3);
            if (MapScreen2.getInstance().background != null) {
                MapScreen2.getInstance().background.drawFrame(0, this.width * Widget.defaultScale, (this.height - 10 + this.phase / 2) * Widget.defaultScale, 0, 33, graphics);
            }

            // The text sits 32 units above the point and uses the same bob offset as the image.
            GameCanvas.menuItemS.drawString(graphics, this.text, this.width * Widget.defaultScale, (this.height - 32 + this.phase / 2) * Widget.defaultScale, 2);
        }
    }
}
