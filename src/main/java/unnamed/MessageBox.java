/*
 * Modal text-input dialog. setup sizes a box to the wrapped prompt, makes a fresh TextField2, adds
 * a Close item and registers the dialog as GameCanvas.modalScreen. openInput or addOption then
 * adds an OK item bound to a command or an Action. paint stacks the panel, an optional image, the
 * prompt lines and the editor just above the first pointer's y. update ticks the editor and gives
 * its model to the right soft key. Command 120 from Close clears the modal screen, and other
 * commands go on to the current screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBox extends BaseLayer {
    private String[] lines;
    private TextField2 editor = new TextField2();
    private Action action;
    private Image image;
    private int boxWidth;
    private int boxHeight;

    public MessageBox() {
        // setup replaces this editor, so this setting only matters before the first setup call.
        editor.autoHide = false;
    }

    public final void onCommand(int command, int param) {
        switch (command) {
            case 120:
                GameCanvas.modalScreen = null;
                return;
            default:
                GameCanvas.currentScreen.onCommand(command, param);
                return;
        }
    }

    public final void setImage(Image image) {
        this.image = image;
        // Adds the image height to the box, so call this after setup, which resets boxHeight and
        // clears the image.
        boxHeight += image.getHeight();
        layout();
    }

    public final String getText() {
        return editor.getText();
    }

    public final String getInput() {
        return editor.getText();
    }

    public final String getInputText() {
        return editor.getText();
    }

    public final String getSelection() {
        return editor.getText();
    }

    public final String snapshot() {
        return editor.getText();
    }

    /**
     * Integer.parseInt throws NumberFormatException when the text is empty or not an integer.
     */
    public final int getValue() {
        return Integer.parseInt(editor.getText());
    }

    public final void layout() {
        // Centres the editor using its right field as its width. The top works out to pointer y -
        // 5 - height - 8, e.g. pointer y 200 and height 30 give 157.
        editor.left = GameCanvas.centerX - editor.right / 2;
        TextField2 textEditor = editor;
        int screenHeight = GameCanvas.screenHeight;
        textEditor.top = screenHeight - (screenHeight - GameCanvas.pointers[0].y + 5) - editor.height - 8;
    }

    public final void openInput(String text, int command, int inputMode) {
        setup(text, inputMode);
        centerItem = new MenuItem(StringTable.okLabel, command);
        MessageBox m = this;
        GameCanvas.modalScreen = this;
        editor.setFocused(true);
    }

    private final void setup(String text, int inputMode) {
        image = null;
        // Width starts at screen width - 40, shrinks to text width + 20 when that is smaller, and
        // is at least half the screen; e.g. a 240 screen and 100-pixel text give 120.
        boxWidth = GameCanvas.screenWidth - 40;
        boxHeight = 70 * MenuScreen.scale;
        if (GameCanvas.leftMenuItem.stringWidth(text) + 20 < boxWidth) {
            boxWidth = GameCanvas.leftMenuItem.stringWidth(text) + 20;
        }
        if (boxWidth < GameCanvas.screenWidth / 2) {
            boxWidth = GameCanvas.screenWidth / 2;
        }
        // Wrapping to boxWidth - 20 leaves a 10-pixel margin on each side.
        lines = GameCanvas.leftMenuItem.wrapText(text, boxWidth - 20);
        // A new editor on each setup drops any text typed during an earlier use.
        editor = new TextField2();
        editor.autoHide = false;
        // layout reads right as the editor's width, so it must be set before layout runs.
        editor.right = boxWidth - 10;
        layout();
        editor.setText("");
        editor.setInputMode(inputMode);
        leftItem = new MenuItem(StringTable.closeLabel, 120);
        MessageBox m = this;
        GameCanvas.modalScreen = this;
    }

    public final void addOption(String text, Action action, int inputMode) {
        setup(text, inputMode);
        this.action = action;
        centerItem = new MenuItem(StringTable.okLabel, this.action);
        MessageBox m = this;
        GameCanvas.modalScreen = this;
    }

    public final void showInput(String text, int command, int inputMode) {
        openInput(text, command, inputMode);
    }

    public final void show(String text, Action action, int inputMode) {
        addOption(text, action, inputMode);
    }

    public final void paint(Graphics graphics) {
        GameCanvas.resetGraphics(graphics);
        // The box bottom sits 5 pixels above the first pointer's y, the same base that layout uses
        // for the editor.
        GameCanvas.layout.drawPanel(graphics, GameCanvas.centerX - boxWidth / 2, GameCanvas.screenHeight - boxHeight - (GameCanvas.screenHeight - GameCanvas.pointers[0].y + 5), boxWidth, boxHeight, 0);
        // Centres the block of lines in the space above the editor: box top plus half of
        // (boxHeight - editor.height - 8), less half the lines' height.
        int textY = GameCanvas.screenHeight - boxHeight - (GameCanvas.screenHeight - GameCanvas.pointers[0].y + 5) + (boxHeight - editor.height - 8) / 2 - (lines.length >> 1) * MenuScreen.smallLineHeight - MenuScreen.smallLineHeight / 2;
        if (image != null) {
            graphics.drawImage(image, GameCanvas.centerX, editor.top - image.getHeight() / 2 - 5 * MenuScreen.scale, 3);
            // An image moves the text up by half the image height.
            textY -= image.getHeight() / 2;
        }
        int lineIndex = 0;
        int lineY = textY;
        while (true) {
            if (lineIndex >= lines.length) {
                editor.paint(graphics);
                // With LevelMenu.active, the soft-key bar and the three items are drawn here and
                // the base paint is skipped.
                if (LevelMenu.active) {
                    GameCanvas.resetGraphics(graphics);
                    GameCanvas.layout.drawSoftKeyBar(graphics);
                    GameCanvas.layout.drawGroup(graphics, leftItem, centerItem, rightItem);
                    return;
                }
                super.paint(graphics);
                return;
            }
            GameCanvas.leftMenuItem.drawString(graphics, lines[lineIndex], GameCanvas.centerX, lineY, 2);
            ++lineIndex;
            lineY += MenuScreen.smallLineHeight;
        }
    }

    public final void onRelease(int key) {
        editor.onKey(key);
    }

    public final void update() {
        editor.tick();
        if (editor.isFocused()) {
            rightItem = editor.getModel();
        }
        // In LevelMenu mode with a nonzero screenMode, the items go to the layout instead of the
        // base update.
        if (LevelMenu.active && GameCanvas.screenMode != 0) {
            GameCanvas.layout.attachItems(leftItem, centerItem, rightItem);
            return;
        }
        super.update();
    }
}
