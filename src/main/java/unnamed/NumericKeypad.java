package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class NumericKeypad {

    private int x;      // panel left edge
    private int y;      // panel top edge
    private int kpW;    // panel total width
    private int kpH;    // panel total height
    private int cellW;  // collapsed cell width (panelW / column count)
    private int cellH;  // collapsed cell height (panelH / row count)

    private int expandX;     // grid left edge when expanded
    private int expandY;     // grid top edge when expanded
    private int expandCellH; // cell height when expanded
    private int expandCellW; // cell width when expanded
    private int expandCols;  // columns in collapsed grid
    private int expandRows;  // rows in collapsed grid
    private int gridCols;    // columns in expanded keyboard grid
    private int gridRows;    // rows in expanded keyboard grid

    private String[] collapsedLabels; // buttons shown in collapsed state
    private String[] numberLabels;    // lowercase key labels
    private String[] uppercaseLabels; // uppercase key labels
    private String[] digitLabels;     // digits only
    private String[] activeLabels;    // currently displayed labels

    private byte[] keyCodes; // key codes sent by the collapsed buttons

    private int pressedKey = -1; // index of key currently under pointer
    public boolean isExpanded = false; // true when keyboard grid is shown

    private boolean waitingForTimer = false; // true while long-press timer is running
    private long pressTimestamp;             // time of press in units of 10 ms, for hold detection

    // key icon names and their icon frame indices
    private String[] iconKeyNames = new String[] {
        BattleScreen2.copyValueOf("Wse", (15 + ((15 + 15) + ((15 + 15) + (15 + 15))) + (4 << 2)) / (15 << 2), 25),
        GameMap.insert((9 + 9 + (9 << 2) + (3 + (3 + 3))) / (9 + (9 + 9)), 10, "Ozhg"),
        TileInfo.decode("Muyz", (19 + (19 << 2) + (4 + (4 + 4))) / (5 << 2), 15),
        GameMap.insert((15 * 11 + (4 + (4 + 4))) / (11 << 2), 47, "_u,r=")
    };
    private byte[] iconFrameIndices = new byte[] {4, 7, 0, 2};

    // initialization
    public NumericKeypad() {
        if (GameCanvas.screenHeight >= GameCanvas.screenWidth) {
            // portrait mode: place panel at the bottom of the screen
            GameCanvas.unused = false;
            kpH = (GameCanvas.screenHeight / 6) << 1;
            GameCanvas.screenHeight -= kpH;
            x = 0;
            y = GameCanvas.screenHeight + 4;
            kpH -= 4;
            kpW = GameCanvas.screenWidth;

            cellW = kpW / 4;
            cellH = kpH / 2;
            expandX = x;
            expandY = y;
            expandCellH = kpH / 3;
            expandCellW = kpW / 4;
            expandCols = 4;
            expandRows = 2;
            gridCols = 4;
            gridRows = 3;

            collapsedLabels = new String[] {
                "-",
                toString("Ym'",                ((7 << 2) + 3 + 3) / (4 + 4)),
                BattleScreen2.copyValueOf("G\bM", (15 + (15 << 2) + 3 + 3) / (5 + 5 + 5), 68),
                "-",
                BattleScreen2.copyValueOf("I1%&", (12 + (12 << 2) + 4 + 4 + 4) / (5 + 5 + 5), 111),
                TileInfo.decode("E3 <", (16 * 15 + 3 + 3 + 3) / (15 + 15 + 15), 123),
                PackedResources.lastIndexOf((14 * 13 + 3 + 3 + 3) / (13 + 13 + 13), "Y\u007ffdc"),
                PackedResources.lastIndexOf((4 + (4 + 4) + (2 + 2)) / (3 + 3), "F_")
            };

            numberLabels = new String[12];
            numberLabels[0]  = WorldScreen.decode((23 * 23 + (4 << 2)) / (23 << 2), 75,  "\"{=l)");
            numberLabels[1]  = SoundPlayer.decodeText("=ku1",              (13 + ((13 + 13) + ((13 + 13) + (13 + 13))) + (4 + 4)) / (13 + 13));
            numberLabels[2]  = GameMap.insert(((6 << 2) + 3 + 3 + 3) / (6 + 6 + 6), 50,  "ny(3");
            numberLabels[3]  = StringTable.confirmLabel;
            numberLabels[4]  = TownScreen.indexOf("j'8'",                          (17 * 17 + 4 + 4 + 4) / (17 + 17 + 17), 98);
            numberLabels[5]  = ImageFrame.concat((19 + (19 << 2) + (4 << 2)) / (19 << 2),             "6l~(");
            numberLabels[6]  = ImageFrame.concat(((11 << 3) + (2 + 2)) / (8 + 8),                   "mey7");
            numberLabels[7]  = StringTable.closeLabel;
            numberLabels[8]  = PackedResources.lastIndexOf((18 * 10 + 4 + 4) / (10 << 2), "{gs\u007f ");
            numberLabels[9]  = BattleScreen2.copyValueOf("w*-o", (18 * 11 + (4 << 2)) / (18 << 2), 124);
            numberLabels[10] = MapScreen.xorString((16 + (16 << 2) + 3 + 3) / (5 + 5 + 5), 26,  "\u007fze,i");
            numberLabels[11] = "0";

            uppercaseLabels = new String[12];
            for (int i = 0; i < 12; i++) {
                uppercaseLabels[i] = numberLabels[i].toUpperCase();
            }
            uppercaseLabels[3] = numberLabels[3]; // confirm key stays the same

            digitLabels = new String[] {"1", "2", "3", StringTable.confirmLabel,
                                        "4",  "5", "6", StringTable.closeLabel,
                                        "7",   "8", "9", "0"};

            keyCodes = new byte[8];
            keyCodes[0] = -6;
            keyCodes[1] = -1;
            keyCodes[3] = -7;
            keyCodes[4] = -3;
            keyCodes[5] = -2;
            keyCodes[6] = -4;
            keyCodes[7] = -5;
        } else {
            // landscape mode: place panel at the right side of the screen
            GameCanvas.unused = true;
            kpW = (GameCanvas.screenWidth / 6) << 1;
            GameCanvas.screenWidth -= kpW + 1;
            y = 1;
            kpH = ((Displayable) GameCanvas.instance).getHeight();
            x = GameCanvas.screenWidth + 4;
            kpW -= 4;

            cellW = kpW / 2;
            cellH = kpH / 4;
            expandX = x;
            expandY = y;
            expandCellH = kpH / 4;
            expandCellW = kpW / 3;
            expandCols = 2;
            expandRows = 4;
            gridCols = 3;
            gridRows = 4;

            collapsedLabels = new String[] {
                "-",
                toString("AH",               (11 * 11 + (3 + 3)) / (11 + 11)),
                GameMap.insert((13 * 10 + (4 + 4)) / (13 + 13),     25, "OE\u0003"),
                MapScreen.xorString((7 + (7 << 2) + (2 + 2)) / (7 + 7),  58, "Qp)"),
                WorldScreen.decode(((14 << 3) + (3 + 3)) / (8 + (8 + 8)), 104, "G6=7"),
                WorldScreen.decode(((16 << 2) + (4 + (4 + 4))) / (4 << 2),  55,  "Y+>x3"),
                "-",
                WorldScreen.decode((16 + (16 << 2) + (4 + (4 + 4))) / (5 << 2), 5, "O\u007fbt")
            };

            numberLabels = new String[12];
            numberLabels[0]  = SoundPlayer.decodeText("r%)\"!",            (11 + (11 << 2) + (4 + (4 + 4))) / (5 << 2));
            numberLabels[1]  = PackedResources.lastIndexOf(((19 << 3) + (4 << 2)) / (19 << 2), "hv|8");
            numberLabels[2]  = TileInfo.decode("d%fs", (17 * 13 + (3 + (3 + 3))) / (17 + (17 + 17)), 64);
            numberLabels[3]  = TownScreen.indexOf("m>+z", (9 + (9 << 2) + (4 + 4)) / (5 << 2),  108);
            numberLabels[4]  = TileInfo.decode("5qye",          (6 + (6 + 6) + (2 + 2)) / (3 + 3), 27);
            numberLabels[5]  = BattleScreen2.copyValueOf("kr}~", (19 * 14 + (4 << 2)) / (14 << 2), 22);
            numberLabels[6]  = TownScreen.indexOf("|xtp7",            (12 * 11 + (3 + (3 + 3))) / (11 + (11 + 11)), 125);
            numberLabels[7]  = TileInfo.decode("u#}8",         ((10 << 3) + (2 + 2)) / (8 + 8), 85);
            numberLabels[8]  = BattleScreen2.copyValueOf("t& .v", (12 + (12 << 2) + 3 + 3) / (12 + 12), 123);
            numberLabels[9]  = StringTable.closeLabel;
            numberLabels[10] = "0";
            numberLabels[11] = StringTable.confirmLabel;

            uppercaseLabels = new String[12];
            for (int i = 0; i < 11; i++) {
                uppercaseLabels[i] = numberLabels[i].toUpperCase();
            }
            uppercaseLabels[11] = numberLabels[11]; // confirm key stays the same

            digitLabels = new String[] {"1", "2", "3", "4",
                                        "5",   "6", "7", "8",
                                        "9",  StringTable.closeLabel, "0", StringTable.confirmLabel};

            keyCodes = new byte[8];
            keyCodes[0] = -7;
            keyCodes[1] = -5;
            keyCodes[3] = -1;
            keyCodes[4] = -3;
            keyCodes[5] = -4;
            keyCodes[6] = -6;
            keyCodes[7] = -2;
        }

        pressTimestamp = -1L;
        updateLabels();
    }

    // Activates the current dialog handler, input form or focused menu item
    private static void activateSelected() {
        if (GameCanvas.screenMode > 0) {
            TextField2.handler.execute();
            return;
        }

        if (InputScreen.busy) {
            InputScreen.getInstance().form.deleteChar();
            return;
        }

        // activate focused menu item if its caption is the confirm label
        if (GameCanvas.currentScreen.centerItem != null &&
            ((MenuItem) GameCanvas.currentScreen.centerItem).label.equals(StringTable.confirmLabel)) {
            ((MenuItem) GameCanvas.currentScreen.centerItem).action.execute();
        }
    }

    public final void handlePointer() {
        if (isExpanded) {
            NumericKeypad kp = this;
            if (GameCanvas.isPointerInRegionOrHeld(expandX, kp.expandY,
                                           kp.kpW, kp.kpH)) {
                if (GameCanvas.pointerDown) {
                    int zoneIdx = (GameCanvas.pointerX - kp.expandX) / kp.expandCellW;
                    kp.pressedKey = (((GameCanvas.pointerY - kp.expandY) / kp.expandCellH) * kp.gridCols)
                                    + zoneIdx;
                    int key = kp.pressedKey;

                    if (GameCanvas.unused && key < 9) {
                        // landscape: keys 0..8 send '1'..'9'
                        GameCanvas.instance.keyPressed(key + '1');
                    } else if (!GameCanvas.unused && key % 4 != 3) {
                        // portrait: skip the fourth column when mapping to '1'..'9'
                        GameCanvas.instance.keyPressed((key + '1') - (key / 4));
                    } else {
                        switch (key) {
                        case 3:
                            activateSelected();
                            break;
                        case 7: // collapse keypad
                        case 9:
                            kp.isExpanded = false;
                            break;
                        case 10:
                            GameCanvas.instance.keyPressed('0');
                            break;
                        case 11:
                            if (GameCanvas.unused) {
                                activateSelected();
                            } else {
                                GameCanvas.instance.keyPressed('0');
                            }
                            break;
                        }
                    }
                    GameCanvas.pointerDown = false;
                }
                if (GameCanvas.pointerUp && kp.pressedKey != -1) {
                    kp.pressedKey = -1;
                    GameCanvas.pointerUp = false;
                }
            }
            return;
        }

        // collapsed state
        NumericKeypad kp = this;

        // long-press / short-tap resolution of key 2 on pointer release
        if (kp.waitingForTimer && GameCanvas.pointerUp) {
            kp.waitingForTimer = false;
            if ((System.currentTimeMillis() / 10L) - kp.pressTimestamp > 40L) {
                TextField2.advanceCaseMode();
                kp.updateLabels();
            } else {
                kp.pressedKey = -1;
                kp.isExpanded = true;
            }
        }

        if (GameCanvas.isPointerInRegionOrHeld(kp.x, kp.y, kp.kpW, kp.kpH)) {
            if (GameCanvas.pointerDown) {
                int colIdx = (GameCanvas.pointerX - kp.x) / kp.cellW;
                kp.pressedKey = (((GameCanvas.pointerY - kp.y) / kp.cellH) * kp.expandCols)
                                + colIdx;
                int key = kp.pressedKey;

                if (key == 2) {
                    // key 2 starts the long-press timer
                    kp.pressTimestamp = System.currentTimeMillis() / 10L;
                    kp.waitingForTimer = true;
                } else {
                    GameCanvas.instance.keyPressed(kp.keyCodes[key]);
                }
                GameCanvas.pointerDown = false;
            }

            if (GameCanvas.pointerUp && kp.pressedKey != -1) {
                int key = kp.pressedKey;
                // key 2 release is handled above via the timer
                if (key != 2 && key < kp.keyCodes.length) {
                    GameCanvas.instance.keyReleased(kp.keyCodes[key]);
                }
                kp.pressedKey = -1;
                GameCanvas.pointerUp = false;
            }
        }
    }

    private final void updateLabels() {
        switch (TextField2.caseMode) {
        case 0:
        case 1:
            activeLabels = numberLabels; // lowercase
            break;
        case 2:
            activeLabels = uppercaseLabels; // all caps
            break;
        case 3:
            activeLabels = digitLabels; // digits only
        }
    }

    public final void paint(Graphics graphics) {
        // reset any translation and clip to the panel plus margin bar area
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(x - 4, y - 4, kpW + 4, kpH + 4);

        if (isExpanded) {
            // expanded grid
            graphics.setClip(x, y, kpW, kpH);
            ScrollPanel.fillBox(expandX,
                                expandY,
                                kpW,
                                kpH,
                                8705740, graphics);
            graphics.setColor(1);
            graphics.drawRect(expandX, expandY,
                          kpW   - 1,
                          kpH  - 1);

            for (int col = 1; col < gridCols; col++) {
                graphics.fillRect(expandX + col * expandCellW,
                              expandY, 1, kpH);
            }

            for (int row = 1; row < gridRows; row++) {
                graphics.fillRect(expandX,
                              expandY + row * expandCellH,
                              kpW, 1);
            }

            for (int key = 0; key < uppercaseLabels.length; key++) {
                int rowY = expandY + (key / gridCols) * expandCellH;
                graphics.setClip(expandX + (key % gridCols) * expandCellW,
                             rowY - 5,
                             expandCellW,
                             expandCellH + 5);

                if (pressedKey == key) {
                    graphics.setColor(14279153);
                    graphics.fillRect(expandX + (key % gridCols) * expandCellW + 1,
                                  rowY + 1,
                                  expandCellW - 2,
                                  expandCellH - 2);
                }
                GameCanvas.leftMenuItem.drawString(graphics, activeLabels[key],
                    expandX + (key % gridCols) * expandCellW
                                       + (expandCellW / 2),
                    rowY - 5 + (expandCellH / 2),
                    2);
            }

        } else {
            graphics.setClip(x - 4,
                             y - 4,
                             kpW + 4,
                             kpH  + 4);
            ScrollPanel.fillBox(x, y, kpW, kpH, 8705740, graphics);
            graphics.setColor(0);
            graphics.drawRect(x, y,
                          kpW  - 1,
                          kpH - 1);

            for (int col = 1; col < expandCols + 1; col++) {
                graphics.fillRect(x + col * cellW,
                              y, 1, kpH);
            }

            for (int row = 1; row < expandRows; row++) {
                graphics.fillRect(x,
                              y + row * cellH,
                              kpW, 1);
            }

            for (int key = 0; key < collapsedLabels.length; key++) {
                if (pressedKey == key) {
                    graphics.setColor(14279153);
                    graphics.fillRect(x + (key % expandCols) * cellW + 1,
                                  y + (key / expandCols) * cellH + 1,
                                  cellW - 2,
                                  cellH - 2);
                }

                int drawX = x + (key % expandCols) * cellW + (cellW / 2);
                int drawY = y + (key / expandCols) * cellH + (cellH / 2);

                if (collapsedLabels[key].equals(toString("K\u001d\u0017",
                        (23 + 23 + 23 + 4 + 4) / (23 + 23)))) {
                    // this key shows the current case mode label
                    GameCanvas.leftMenuItem.drawString(graphics, TextField2.keyLabels[TextField2.caseMode],
                                               drawX, drawY - 5, 2);
                } else {
                    for (int icon = 0; icon < 4; icon++) {
                        if (collapsedLabels[key].equals(iconKeyNames[icon])) {
                            ScrollPanel.spriteSheet.drawFrame(0, drawX, drawY,
                                          iconFrameIndices[icon], 3, graphics);
                        }
                    }
                }
            }
        }

        // draw the margin bar (a 4-pixel strip at the edge of the panel)
        graphics.setClip(x - 4, y - 4, kpW + 4, kpH + 4);
        graphics.setColor(2378578);

        if (GameCanvas.unused) {
            // landscape: vertical margin strip to the left of the panel
            graphics.drawRect(x - 4, y, 4, kpH);
            graphics.setColor(6201499);
            graphics.fillRect(x - 4 + 1,
                         y + 1, 3, kpH - 2);
            graphics.setColor(2716523);
            graphics.fillRect(x - 4 + 3,
                         y + 1, 1, kpH - 1);
        } else {
            // portrait: horizontal margin strip above the panel
            graphics.drawRect(x, y - 4, kpW, 4);
            graphics.setColor(6201499);
            graphics.fillRect(x + 1,
                         y - 4 + 1,
                         kpW - 2, 3);
            graphics.setColor(2716523);
            graphics.fillRect(x + 1,
                         y - 4 + 3,
                         kpW - 1, 1);
        }
    }

    public static String toString(String encoded, int key) {
        key += 9;

        char[] chars = encoded.toCharArray();
        int len = chars.length;
        char[] ch2 = chars;
        int idx = 0;
        int mask = (4 << 4 + 1) - 1 ^ 0x20; // 0x5F

        while (idx != len) {
            ch2[idx] = (char) (ch2[idx] ^ (key & mask));
            key -= 11;
            idx++;
        }

        return String.valueOf(ch2, 0, len).intern();
    }
}
