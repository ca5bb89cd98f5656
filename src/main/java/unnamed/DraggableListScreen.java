package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

// Scrollable list of titled rows; the selected row can be expanded to show
// its entries. Supports key navigation and pointer dragging with fling.
public final class DraggableListScreen extends BaseScreen3 {
    private static int scrollVelocity;
    private static int maxScroll;
    private static int scrollOffset5;
    public int selectedRow;
    private static int scrollTarget;

    private static int acceleration;
    private Image arrowImage;

    public static DraggableListScreen instance;

    private boolean expanded = false;

    private static int viewY2;
    private static int viewX2;
    private static int viewHeight;

    private int scanIndex = 0;

    public static DraggableListScreen getInstance() {
        if (instance == null) {
            instance = new DraggableListScreen();
        }
        return instance;
    }

    public void onEnter2() {
        super.onEnter2();

        layoutList();

        scanIndex = 0;

        if (centerItem == null) {
            onEnter();
        }

        clampScroll();
    }

    public DraggableListScreen() {
        PackedResources.load(StringTable.packName);
        arrowImage = PackedResources.loadImage(
                PackedResources.lastIndexOf((4 + (4 + 4) + (3 + 3)) / (3 + (3 + 3)), "}d"));
        PackedResources.dispose();

        onEnter();

        GameUtils.loadStrings();
    }

    public void onEnter() {
        if (StringTable.backLabel == null) {
            return;
        }

        if (GameCanvas.screenMode == 0) {
            centerItem = new MenuItem(StringTable.selectLabel, 0);
        }

        if (GameMidlet.inputMode == 0) {
            leftItem = new MenuItem(StringTable.updateLabel, 1);
        }

        rightItem = new MenuItem(StringTable.backLabel, 2);
    }

    public void onCommand(int menuId, int itemId) {
        switch (menuId) {
            case 1:
                loadLevels();
                break;
            case 0:
                if (!expanded) {
                    expanded = true;
                    layoutList();

                    selectedIndex = GameUtils.randomInt(
                            GameMidlet.menuTitles[SettingsMenu.getInstance().rowValues[4]][selectedRow].length - 1)
                            + 1;

                    clampScroll();
                } else {
                    if (this.selectedIndex > 0) {
                        GameCanvas.showError(StringTable.errorText);
                        LoginScreen.getInstance().startTime = System.currentTimeMillis();
                        LoginScreen.getInstance().submitAccount();
                    } else {
                        expanded = false;
                    }
                }
                break;
            case 2:
                expanded = false;
                selectedRow = 0;
                selectedIndex = 0;
                LoginScreen.getInstance().onEnter2();
                break;
        }
    }

    private void loadLevels() {
        while (true) {
            GameCanvas.showError(StringTable.messageOk);

            if (scanIndex >= GameMidlet.levelSources[SettingsMenu.getInstance().rowValues[4]].length) {
                GameCanvas.showInfo(StringTable.messageNotFound);
                scanIndex = 0;
                break;
            }

            String text;
            if ((text = GameMidlet.loadText(GameMidlet.levelSources[SettingsMenu.getInstance().rowValues[4]][scanIndex])) != null) {
                // Split
                String rows[] = GameCanvas.leftMenuItem.
                        splitOnce(text, "*");

                GameMidlet.variableInts[SettingsMenu.getInstance().rowValues[4]] = new int
                        [rows.length - 1][];
                GameMidlet.variableValues[SettingsMenu.getInstance().rowValues[4]] = new String
                        [rows.length - 1][];
                GameMidlet.menuTitles[SettingsMenu.getInstance().rowValues[4]] = new String
                        [rows.length - 1][];

                for (int i = 1; i < rows.length; i++) {
                    String cols[] = GameCanvas.leftMenuItem.
                            splitOnce(rows[i], "\n");

                    GameMidlet.menuTitles[SettingsMenu.getInstance().rowValues[4]][i - 1] = new String[cols.length - 1];
                    GameMidlet.variableValues[SettingsMenu.getInstance().rowValues[4]][i - 1] = new String[cols.length - 2];
                    GameMidlet.variableInts[SettingsMenu.getInstance().rowValues[4]][i - 1] = new int[cols.length - 2];

                    GameMidlet.menuTitles[SettingsMenu.getInstance().rowValues[4]][i - 1][0] = cols[0];

                    for (int p = 1; p < cols.length - 1; p++) {
                        String cols2[] = GameCanvas.leftMenuItem.
                                splitOnce(cols[p], ":");

                        GameMidlet.menuTitles[SettingsMenu.getInstance().rowValues[4]][i - 1][p] = cols2[0];

                        GameMidlet.variableValues[SettingsMenu.getInstance().rowValues[4]][i - 1][p - 1] = cols2[1];
                        cols2[2] = cols2[2].substring(0,
                                cols2[2].length() - 1);
                        GameMidlet.variableInts[SettingsMenu.getInstance().rowValues[4]][i - 1][p - 1] = Integer.
                                parseInt(cols2[2]);
                    }
                }

                RecordCache.saveVariables();
                GameCanvas.closeDialog();
                layoutList();
                return;
            }

            scanIndex++;
        }
    }

    public void layoutList() {
        if (GameCanvas.screenMode > 0) {
            cursorHidden = true;
        }

        int panelWidth = 176;
        if (176 > GameCanvas.screenWidth) {
            panelWidth = GameCanvas.screenWidth;
        }

        ScrollPanel.getInstance().show(
                StringTable.listTitle,
                panelWidth * scale, viewY * 6,
                1);

        viewX2 = ScrollPanel.getInstance().x + 4;
        viewY2 = ScrollPanel.getInstance().y + ScrollPanel.rowHeightByte + MenuScreen.menuX;

        viewHeight = ScrollPanel.getInstance().panelHeight - (ScrollPanel.rowHeightByte + (MenuScreen.menuX << 1));

        maxScroll = (GameMidlet.menuTitles[SettingsMenu.getInstance().rowValues[4]].length * viewY
                + (expanded ? (GameMidlet.menuTitles[SettingsMenu.getInstance().rowValues[4]][selectedRow].length * viewY)
                : 0))
                - viewHeight;

        scrollTarget = 0;
        scrollOffset5 = 0;

        if (maxScroll < 0) {
            maxScroll = 0;
        }

    }

    public void update2() {
        if (mFlag != 0) {
            if (scrollOffset5 < 0 || scrollOffset5 > maxScroll) {
                mFlag -= mFlag / 4;
                scrollOffset5 += mFlag / 20;

                if (mFlag / 10 <= 1) {
                    mFlag = 0;
                }
            }

            if (scrollOffset5 < 0) {

                if (scrollOffset5 < -viewHeight / 2) {
                    scrollOffset5 = -viewHeight / 2;
                    scrollTarget = 0;
                    mFlag = 0;
                }
            } else if (scrollOffset5 > maxScroll) {

                if (scrollOffset5 > maxScroll + viewHeight / 2) {
                    scrollOffset5 = maxScroll + viewHeight / 2;
                    scrollTarget = maxScroll;
                    mFlag = 0;
                }
            } else {
                scrollOffset5 += mFlag / 10;
            }

            scrollTarget = scrollOffset5; // no ani

            mFlag -= mFlag / 10;

            if (mFlag / 10 == 0) {
                mFlag = 0;
            }

        } else if (scrollOffset5 < 0) { // top
            scrollTarget = 0;
        } else if (scrollOffset5 > maxScroll) { // bottom
            scrollTarget = maxScroll;
        }

        if (scrollOffset5 != scrollTarget) {
            acceleration = (scrollTarget - scrollOffset5) << 2;
            scrollVelocity += acceleration;
            scrollOffset5 += scrollVelocity >> 4;
            scrollVelocity &= 15;
        }

        GameCanvas.settings.update();
    }

    private void wrapRow(int dy) {
        selectedRow = dy;

        if (selectedRow >= GameMidlet.menuTitles[SettingsMenu.getInstance().rowValues[4]].length) {
            selectedRow = 0;
        }

        if (selectedRow < 0) {
            selectedRow = GameMidlet.menuTitles[SettingsMenu.getInstance().rowValues[4]].length - 1;
        }
    }

    public void setSelectedIndex(int n, boolean wrap) {
        selectedIndex = n;

        if (selectedIndex >= GameMidlet.menuTitles[SettingsMenu.getInstance().rowValues[4]][selectedRow].length
                || selectedIndex <= 0) {
            selectedIndex = 0;

            if (wrap) {
                expanded = false;
                layoutList();
            }
        }
    }

    private long frames;
    private long pressStartFrame;
    private int pressY;

    private long pressed;

    private int mFlag;

    private boolean mouseDown;
    private int pressStartY;

    public void update() {
        frames++;

        int dy = 0;

        if (GameCanvas.consumeKey(8)) {
            dy = 1;
            if (!expanded) {
                wrapRow(selectedRow + 1);
            } else {
                setSelectedIndex(selectedIndex + 1, true);
            }
        } else if (GameCanvas.consumeKey(2)) {
            dy = 1;
            if (!expanded) {
                wrapRow(selectedRow - 1);
            } else {
                setSelectedIndex(selectedIndex - 1, true);
            }
        }

        if (GameCanvas.pointerHeld && GameCanvas.isPointerInRegion(viewX2,
                viewY2, ScrollPanel.getInstance().panelWidth, viewHeight)) {
            GameCanvas.pointerHeld = false;
            pressY = scrollOffset5;
            mouseDown = true;
            pressed = System.currentTimeMillis() / 10;
        }

        if (mouseDown) {
            long pressDuration = System.currentTimeMillis() / 10 - pressed;

            int yDiff = GameCanvas.pointerDeltaY();

            if (GameCanvas.pointerDown) {

                if (GameCanvas.frameTick % 3 == 0) {
                    pressStartY = GameCanvas.pointerY;
                    pressStartFrame = frames;
                }

                mFlag = 0;

                int selected = (int) (scrollTarget + GameCanvas.pointerY - viewY2)
                        / viewY;

                if (expanded) {
                    selectedIndex = selected - selectedRow;
                } else {
                    if (selected >= 0 && selected < GameMidlet.menuTitles[SettingsMenu.getInstance().rowValues[4]].length) {
                        selectedRow = selected;
                    }
                }

                if (GameUtils.abs(yDiff) >= 20 * scale) {
                    cursorHidden = true;
                } else if (pressDuration > 10 && pressDuration < 20) {
                    cursorHidden = false;
                }

                scrollTarget = pressY + yDiff;
                // Scroll limits
                if (scrollTarget < 0 || scrollTarget > maxScroll) {
                    scrollTarget = pressY + yDiff / 2;
                }

                scrollOffset5 = scrollTarget;
            }

            if (GameCanvas.pointerUp && GameCanvas.isPointerInRegion(viewX2,
                    viewY2, ScrollPanel.getInstance().panelWidth, viewHeight)) {
                int frameDuration = (int) (this.frames - this.pressStartFrame);
                int swipeDistance = this.pressStartY - GameCanvas.pointerY;

                if (GameUtils.abs(swipeDistance) > 40 && frameDuration < 10 && scrollTarget > 0
                        && scrollTarget < maxScroll) {
                    mFlag = swipeDistance / frameDuration * 10;
                }

                pressStartFrame = -1;

                if (Math.abs(yDiff) < 20 * scale) {
                    if (pressDuration <= 10) { // selection
                        cursorHidden = false;
                    }

                    if (!cursorHidden) {
                        int selected = (scrollTarget + GameCanvas.pointerY - viewY2)
                                / viewY;

                        // must be in area
                        if (expanded) {
                            if (selected - selectedRow > 0 && selected - selectedRow
                                    < GameMidlet.menuTitles[SettingsMenu.getInstance().rowValues[4]][selectedRow].length) {
                                selectedIndex = selected - selectedRow;
                                onCommand(0, -1);
                            } else {
                                if (selected >= 0 && selected - selectedRow <= 0) {
                                    expanded = false;
                                    selectedIndex = 0;
                                    selectedRow = selected;
                                    dy = 1;
                                }

                                else if (selected >= GameMidlet.menuTitles[SettingsMenu.getInstance().rowValues[4]][selectedRow].length
                                        + selectedRow && selected < GameMidlet.menuTitles[SettingsMenu.getInstance().rowValues[4]][selectedRow].length - 1
                                        + GameMidlet.menuTitles[SettingsMenu.getInstance().rowValues[4]].length) {
                                    expanded = false;
                                    selectedIndex = 0;
                                    selectedRow = selected - GameMidlet.menuTitles[SettingsMenu.getInstance().rowValues[4]][selectedRow].length + 1;
                                    dy = 1;
                                }
                            }

                        } else {
                            if (selected >= 0 && selected < GameMidlet.menuTitles[SettingsMenu.getInstance().rowValues[4]].length) {
                                selectedRow = selected;
                                onCommand(0, -1);
                            }
                        }
                    }
                }
            }
        }

        if (GameCanvas.pointerUp) {
            mouseDown = false;
        }

        if (dy != 0) {
            clampScroll();
        }

        super.update();
    }

    private void clampScroll() {
        scrollTarget = (selectedRow + (expanded ? selectedIndex : 0)) * viewY
                - viewHeight / 2 + viewY / 2;

        if (scrollTarget < 0) {
            scrollTarget = 0;
        }

        if (scrollTarget > maxScroll) {
            scrollTarget = maxScroll;
        }
    }

    public void paint(Graphics g) {
        GameCanvas.settings.paintBackground(g);
        GameCanvas.settings.paintForeground(g);

        GameCanvas.resetGraphics(g);

        ScrollPanel.getInstance().paint(g);

        if (GameMidlet.player != null) {
            if (!((Walker) GameMidlet.player).name.equals("")) {
                GameCanvas.rightMenuItem.drawString(g,
                        new StringBuffer(String.valueOf(StringTable.playerLabel)).append(
                        GameMap.insert((14 * 11 + (4 << 2)) / (14 << 2), 101, " q")).
                        append(((Walker) GameMidlet.player).name).toString(),
                        ScrollPanel.getInstance().x + ScrollPanel.getInstance().panelWidth / 2,
                        ScrollPanel.getInstance().y - MenuScreen.keyState, 2);
            }
        }

        g.translate(viewX2, viewY2);
        g.setClip(0, 0, ScrollPanel.getInstance().panelWidth - 9,
                ScrollPanel.getInstance().panelHeight - (ScrollPanel.rowHeightByte + (MenuScreen.menuX << 1)));

        g.translate(0, -scrollOffset5);

        // row selection

        if (!cursorHidden) {
            GameCanvas.layout.drawSelection(g, 2 * scale, selectedRow * viewY
                    + (expanded ? selectedIndex * viewY : 0),
                    ScrollPanel.getInstance().panelWidth - 8 - (4 * scale), viewY);
        }

        int midTextOffset = (viewY - smallLineHeight) / 2;
        int y = midTextOffset;

        // items
        for (int row = 0; row < GameMidlet.menuTitles[SettingsMenu.getInstance().rowValues[4]].length; row++) {
            GameCanvas.leftMenuItem.drawString(g,
                    GameMidlet.menuTitles[SettingsMenu.getInstance().rowValues[4]][row][0], 24 * scale, y,
                    0);

            ScrollPanel.spriteSheet.drawFrame(0, 14 * scale, y + smallLineHeight / 2, 5, 3, g);

            y += viewY;

            if (expanded && selectedRow == row) {
                for (int p = 1; p < GameMidlet.menuTitles[SettingsMenu.getInstance().rowValues[4]][row].length; p++) {
                    GameCanvas.leftMenuItem.drawString(g,
                            GameMidlet.menuTitles[SettingsMenu.getInstance().rowValues[4]][row][p], 12 * 3 * scale, y,
                            0);

                    g.drawImage(arrowImage, 24 * scale, y + smallLineHeight / 2, 3);

                    y += viewY;
                }
            }
        }

        super.paint(g);

        GameCanvas.paintBackground(g);
    }
}
