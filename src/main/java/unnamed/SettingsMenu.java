/*
 * A lazily created singleton draws settings rows and a volume level over whichever screen was
 * current when it opened. onEnter2 lays out the rows, remembers that parent and loads stored
 * values. Command 0 saves them and re-enters the parent. Keys move between enabled rows or change
 * the selected value, and tapping the already selected row changes its value. Saved data is one
 * volume byte followed by one byte per row, and applying it refreshes the sound flag, the menu and
 * the player volume.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SettingsMenu extends BaseScreen3 {

    /**
     * Cycles from 0 to 3 across paint calls.
     */
    private int animFrame = 0;

    public static SettingsMenu instance;

    /**
     * Painted and updated underneath this menu, and re-entered on back.
     */
    private BaseScreen3 parentScreen;



    private int rowCount = 5;

    private int selectedRow = 0;

    private int rowHeight5;

    /**
     * Hidden rows are skipped by selection, drawing and tap mapping.
     */
    private boolean[] rowEnabled = new boolean[rowCount];

    /**
     * Each row's value, 0 or 1 after load, used as the index into that row's optionLabels entry.
     */
    public int[] rowValues;

    /**
     * Ranges 0 to 100 in steps of 10, divided by 10 before going to the sound player.
     */
    public int volumeLevel = 0;

    public static boolean dirty = false;

    /**
     * Mirrors row 3 being 1, updated only on keypad devices.
     */
    public static boolean soundEnabled = false;

    /**
     * Vertical slide-in offset, reset to the screen height and halved toward 0 in update2.
     */
    private int scrollOffset4;

    public SettingsMenu() {
    }

    public static SettingsMenu getInstance() {
        if (instance == null) {
            instance = new SettingsMenu();
        }
        return instance;
    }

    /**
     * layoutRows and the parent capture both read GameCanvas.currentScreen before super.onEnter2
     * runs.
     */
    public final void onEnter2() {
        layoutRows();
        parentScreen = GameCanvas.currentScreen;
        super.onEnter2();
        load();
    }

    /**
     * Only command 0, the back item built in layoutRows, is handled.
     */
    public final void onCommand(int id, int param) {
        switch (id) {
            case 0:
                save(volumeLevel);
                parentScreen.onEnter2();
                break;
        }
    }

    /**
     * Panel height is 2*menuX plus the header height plus rowHeight5 per enabled row; for example
     * menuX 4, header 20, rows 18 and three enabled rows give 82. Width is the screen width capped
     * at 176, times scale.
     */
    public final void layoutRows() {
        leftItem = new MenuItem(StringTable.backLabel, 0);

        rowHeight5 = BaseScreen3.viewY;
        scrollOffset4 = GameCanvas.screenHeight;

        int panelTop = MenuScreen.menuX * 2 + ScrollPanel.rowHeightByte;

        if (rowEnabled != null) {
            for (int i = 0; i < rowEnabled.length; i++) {
                if (rowEnabled[i]) {
                    panelTop += rowHeight5;
                }
            }

            int panelWidth = GameCanvas.screenWidth < 176 ? GameCanvas.screenWidth : 176;
            ScrollPanel.getInstance().show(StringTable.settingsTitle, panelWidth * MenuScreen.scale, panelTop, 1);

            // Rows are reset only when this menu isn't current: rows 0 to 2 are shown, row 3 only
            // with a keypad, and all values are zeroed. The height computed above used the flags
            // from before this reset.
            if (GameCanvas.currentScreen != this) {
                for (int i = 0; i < 3; i++) {
                    rowEnabled[i] = true;
                }
                if (GameCanvas.hasKeypad) {
                    rowEnabled[3] = true;
                }
                rowValues = new int[rowCount];
            }
        }
    }

    /**
     * Writes the volume, then rowCount row bytes, stores them as a record, applies them, and sets
     * the player volume to volume/10 (70 gives 7). Write failures are printed and the remaining
     * steps still run.
     */
    public final void save(int volume) {
        volumeLevel = volume;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream writer = new DataOutputStream(buffer);
        try {
            writer.writeByte(volume);
            for (int i = 0; i < rowCount; i++) {
                writer.writeByte(rowValues[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            GameUtils.saveRecord(SoundPlayer.decodeText("/lbwys-$", 3), buffer.toByteArray());
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        applySettings();
        SoundPlayer.instance.setVolume(volume / 10);
    }

    /**
     * Reads the volume byte and one byte per row, and any row value above 1 becomes 0. If reading
     * throws, a record store is deleted and the values read so far are still applied. A missing
     * record returns early and applies nothing.
     */
    public final void load() {
        layoutRows();
        DataInputStream reader = RecordCache.openRecord(WorldScreen.decode(2, 59, "z!+n<~,u"));
        dirty = false;

        if (reader != null) {
            try {
                volumeLevel = reader.readByte();
                rowValues = new int[rowCount];

                for (int i = 0; i < rowCount; i++) {
                    rowValues[i] = reader.readByte();
                    if (rowValues[i] > 1) {
                        rowValues[i] = 0;
                    }
                }

                reader.close();
            } catch (Exception e) {
                RecordCache.deleteRecordStore(BattleScreen2.copyValueOf("", 1, 119));
            }
        } else {
            return;
        }

        applySettings();
        SoundPlayer.instance.setVolume(volumeLevel / 10);
    }

    /**
     * soundEnabled follows row 3 only on keypad devices, the same case in which layoutRows shows
     * that row.
     */
    private void applySettings() {
        if (GameCanvas.hasKeypad) {
            soundEnabled = rowValues[3] == 1;
        }

        GameCanvas.refreshMenu();
    }

    public final void update() {
        super.update();

        // At most one key acts per update: 2 and 8 move the selection back and forward, 4 and 6
        // change the value.
        if (GameCanvas.consumeKey(2)) {
            moveSelection(-1);
        } else if (GameCanvas.consumeKey(8)) {
            moveSelection(1);
        } else if (GameCanvas.consumeKey(4)) {
            adjustValue(-1);
        } else if (GameCanvas.consumeKey(6)) {
            adjustValue(1);
        }

        if (GameCanvas.pointerHeld && GameCanvas.isPointerInRegionOrHeld(ScrollPanel.getInstance().x, ScrollPanel.getInstance().y,
                ScrollPanel.getInstance().panelWidth, ScrollPanel.getInstance().panelHeight)) {
            // Clearing the held flag consumes the press, so one tap acts once.
            GameCanvas.pointerHeld = false;

            if (GameCanvas.isPointerInRegionOrHeld(ScrollPanel.getInstance().x, ScrollPanel.getInstance().y,
                    ScrollPanel.getInstance().panelWidth, ScrollPanel.getInstance().panelHeight)) {
                // Takes the tap's distance below the first row and divides it by rowHeight5; 40
                // pixels with 18-pixel rows gives row 2.
                int clickedRow = (GameCanvas.pointerY - (ScrollPanel.getInstance().y + ScrollPanel.rowHeightByte + MenuScreen.menuX)) / rowHeight5;
                int actualRow = clickedRow;

                // Hidden rows up to the tapped one shift the index forward
                for (int i = 0; i <= actualRow; i++) {
                    if (!rowEnabled[i]) {
                        clickedRow++;
                    }
                }

                // A tap on the already selected row changes its value. On row 2 this steps the
                // volume by -10 if the stored row value is 1, otherwise by +10.
                if (clickedRow == selectedRow) {
                    if (rowValues[selectedRow] == 1) {
                        adjustValue(-1);
                    } else {
                        adjustValue(1);
                    }
                }

                // Clamps so a tap below the last row selects the last row.
                selectedRow = clickedRow >= rowCount ? rowCount - 1 : clickedRow;
            }
        }
    }

    /**
     * Steps in the given direction and wraps at both ends until it reaches an enabled row. It
     * needs at least one enabled row to finish.
     */
    private void moveSelection(int direction) {
        while (true) {
            selectedRow += direction;
            if (selectedRow < 0) {
                selectedRow = rowCount - 1;
            }
            if (selectedRow >= rowCount) {
                selectedRow = 0;
            }
            if (rowEnabled[selectedRow]) {
                break;
            }
            direction /= GameUtils.abs(direction);
        }
    }

    /**
     * Row 2 is the volume row: it moves by 10 and wraps, so 100 + 10 gives 0 and 0 - 10 gives 100.
     * Other rows flip between 0 and 1, and any other value becomes 0.
     */
    private void adjustValue(int direction) {
        if (selectedRow == 2) {
            volumeLevel += direction * 10;
            if (volumeLevel < 0) {
                volumeLevel = 100;
            }
            if (volumeLevel > 100) {
                volumeLevel = 0;
            }
        } else {
            if (rowValues[selectedRow] == 0) {
                rowValues[selectedRow] = 1;
            } else {
                rowValues[selectedRow] = 0;
            }
        }
    }

    /**
     * Keeps the parent updating underneath this menu.
     */
    public final void update2() {
        parentScreen.update2();

        if (scrollOffset4 != 0) {
            // The arithmetic shift rounds down, so 320 becomes 160, 80, 40, 20, 10, 5, 2, 1 and
            // then exactly 0.
            scrollOffset4 += -scrollOffset4 >> 1;
            if (scrollOffset4 < 0) {
                scrollOffset4 = 0;
            }
        }
    }

    /**
     * Order matters: the parent's overlay first, then this panel, then the inherited layer.
     */
    public final void paint(Graphics g) {
        parentScreen.paintOverlay(g);
        paintOverlay(g);
        super.paint(g);
    }

    public final void paintOverlay(Graphics g) {
        // Clears any accumulated translation, then shifts down by the slide offset so the panel
        // slides up from below.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.translate(0, scrollOffset4);

        ScrollPanel.getInstance().paint(g);
        // The origin moves to 65 pixels left of centre at the top of the first row, and row
        // offsets are measured from there.
        g.translate(GameCanvas.centerX - 65, ScrollPanel.getInstance().y + ScrollPanel.rowHeightByte + MenuScreen.menuX);

        if (animFrame >= 4) {
            animFrame = 0;
        }

        int row = 0;
        // Centres a small-font line within a row of height rowHeight5.
        int textOffsetY = -MenuScreen.smallLineHeight / 2 + rowHeight5 / 2;

        for (int i = 0; i < rowCount; i++) {
            if (rowEnabled[i]) {
                // Column 2 of each optionLabels row is the row's name; the value picks column 0 or
                // 1 as the shown label.
                GameCanvas.leftMenuItem.drawString(g, StringTable.optionLabels[i][2], -50 * (MenuScreen.scale - 1),
                        textOffsetY + row, 0);
                GameCanvas.leftMenuItem.drawString(g, StringTable.optionLabels[i][rowValues[i]],
                        52 + 50 * MenuScreen.scale, textOffsetY + row - 1, 2);
                boolean isSelected = false;

                // Fits the value text plus padding and the sprite width, with a minimum of
                // 25*scale. The two sprite ends sit at each edge, around the value's centre x.
                int itemWidth = 10 + GameCanvas.leftMenuItem.stringWidth(StringTable.optionLabels[i][rowValues[i]])
                        + 15 * (GameCanvas.screenMode + 1) + ScrollPanel.buttonSprite.frameWidth;
                if (itemWidth < 25 * MenuScreen.scale) {
                    itemWidth = 25 * MenuScreen.scale;
                }

                if (i == selectedRow) {
                    isSelected = true;
                }

                int frameY = textOffsetY + row + MenuScreen.smallLineHeight / 2 - ScrollPanel.buttonSprite.frameHeight / 2;
                ScrollPanel.buttonSprite.drawRow(isSelected ? 1 : 0, 52 + 50 * MenuScreen.scale - itemWidth / 2, frameY, 0, g);
                ScrollPanel.buttonSprite.drawRow(isSelected ? 1 : 0, 52 + 50 * MenuScreen.scale + itemWidth / 2 - ScrollPanel.buttonSprite.frameWidth, frameY, 2, g);

                row += rowHeight5;
            }
        }

        // The volume is drawn at the third drawn row's position, which is row 2 when rows 0 to 2
        // are shown.
        GameCanvas.leftMenuItem.drawString(g,
                new StringBuffer(String.valueOf(volumeLevel)).toString(), 52 + 50 * MenuScreen.scale,
                textOffsetY + 2 * rowHeight5, 2);
        animFrame++;
    }
}
