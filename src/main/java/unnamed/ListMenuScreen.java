/*
 * Runs a singleton list screen in one of two modes. On map 25 it offers a fixed pair of options,
 * and the chosen one is sent with a typed amount. Elsewhere it lists TextEntry rows, and each
 * row's hint decides whether selecting it asks for confirmation, opens a two-field input menu or
 * sends a packet at once. open or refresh must run before painting, because they compute the
 * geometry, show ScrollPanel and start the shared GameCanvas.scroller; setItems supplies the rows.
 * Each frame, update toggles an info view, update2 scrolls a long selected label and picks the
 * visible soft keys, and paint draws over the previous screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

public final class ListMenuScreen extends BaseScreen3 {
    public static ListMenuScreen instance;
    private Vector items;
    /**
     * 0 for the TextEntry list, 1 for the two fixed options used on map 25.
     */
    private int mode = 0;
    /**
     * 0 shows the rows; 1 shows the player info view painted in their place.
     */
    private int expanded = 0;
    /**
     * Screen that command 0 returns to; it is painted underneath this one when LevelMenu is not
     * active.
     */
    private BaseScreen3 previous;
    private MenuItem normalMenu;
    private MenuItem altMenu;
    private MenuItem exitMenu;
    /**
     * Loaded by refresh only while null and dropped by command 0, so each new visit reads it
     * again.
     */
    private Image itemIcon;
    private int left;
    private int top;
    private int width;
    private int height;
    /**
     * Height of one row, copied from BaseScreen3.viewY by computeLayout.
     */
    private int rowHeight4;
    /**
     * Horizontal marquee shift of the selected label, advanced by scrollStep in update2.
     */
    private int scrollOffset2;
    private int scrollStep;

    public static ListMenuScreen getInstance() {
        if (instance == null) {
            instance = new ListMenuScreen();
        }
        return instance;
    }

    /**
     * refresh needs no prior state. expanded and the selection are then reset so a reopened screen
     * starts on row 0 in the list view, and onEnter rebuilds the soft keys before the base class
     * takes over.
     */
    public final void open(BaseScreen3 previous) {
        refresh();
        expanded = 0;
        selectedIndex = 0;
        this.previous = previous;
        onEnter();
        super.onEnter2();
    }

    public final void refresh() {
        if (itemIcon == null) {
            PackedResources.load(StringTable.io);
            itemIcon = PackedResources.loadImage(PackedResources.lastIndexOf(5, ""));
            PackedResources.dispose();
        }

        String title;
        // On map 25 the screen switches to amount mode and sends ServerSender.sendAmount(0, 0)
        // before the player picks anything.
        if (GameMap.mapId == 25) {
            mode = 1;
            title = StringTable.listTitles[1];
            ServerSender.getInstance().sendAmount(0, 0);
            GameCanvas.showExit();
        } else {
            title = StringTable.listTitles[0];
            mode = 0;
        }

        computeLayout();
        // The panel always gets two tabs, matching the list title and the info title that
        // toggleExpanded switches between.
        ScrollPanel.getInstance().show(title, width, height, 2);
        if (LevelMenu.active) {
            // In LevelMenu mode the panel is pinned just below the top strip instead of staying
            // where show centred it.
            ScrollPanel.getInstance().y = 25 + BaseScreen3.viewY + 1;
        }

        // Read after show, because show recomputes the panel's y through layout.
        top = ScrollPanel.getInstance().y;
        layoutList();
    }

    public final void setSelectedIndex(int index, boolean focused) {
        // Choosing the row that is already selected acts as a second press: it fires the center
        // soft key, or the left one when there is no center key.
        if (focused && selectedIndex == index) {
            if (centerItem != null) {
                centerItem.activate();
            } else if (((MenuScreen) this).leftItem != null) {
                ((MenuScreen) this).leftItem.activate();
            }
        }

        super.setSelectedIndex(index, focused);
    }

    public final void onCommand(int command, int arg) {
        switch (command) {
            // Back: releases the swipe scroller, returns control to the previous screen and drops
            // the icon.
            case 0: {
                SwipeScroller scroller = GameCanvas.scroller;
                scroller.active = false;
                previous.onEnter2();
                itemIcon = null;
                break;
            }
            case 1:
            case 2: {
                if (mode == 0) {
                    ListMenuScreen screen = this;
                    PacketWriter writer;
                    TextEntry entry = (TextEntry)screen.items.elementAt(screen.selectedIndex);
                    // The hint text picks the action. The checks run in order, so a hint that
                    // contains several markers takes the first branch that matches.
                    if (entry.hint.indexOf(StringTable.confirmMarker) != -1) {
                        // The name placeholder in the hint is filled with the player's name before
                        // it is shown for confirmation.
                        String targetName = GameCanvas.leftMenuItem.replaceText(entry.hint, StringTable.namePlaceholder, ((Walker)GameMidlet.player).name);
                        GameCanvas.showConfirm(StringTable.confirmTitle, new TargetConfirmAction(screen, targetName));
                    } else if (entry.hint.indexOf(PackedResources.lastIndexOf(1, "")) != -1) {
                        // targetName first becomes the hint's prefix: up to one marker, plus the
                        // length of a second string. Replacing that prefix with an empty string
                        // then leaves the rest of the hint as targetName.
                        String targetName = entry.hint.substring(0, entry.hint.indexOf(NumericKeypad.toString("", 4)) + WorldScreen.decode(2, 33, "").length());
                        targetName = GameCanvas.leftMenuItem.replaceText(entry.hint, targetName, "");
                        String itemName = entry.label;
                        String targetNameCopy = targetName;
                        ListMenuScreen screen1 = screen;
                        // Two text fields with input modes 0 and 1 go to ItemMenu, whose send item
                        // runs SubmitAction with the target and both fields. ItemMenu then becomes
                        // the active menu screen, which also makes paint stop before drawing this
                        // list.
                        TextField2[] editors = new TextField2[]{new TextField2(), new TextField2()};
                        editors[0].setInputMode(0);
                        editors[1].setInputMode(1);
                        ItemMenu.getInstance().setup(editors, itemName, StringTable.inputTitle, new MenuItem(StringTable.sendLabel, new SubmitAction(screen1, targetNameCopy, editors)));
                        ItemMenu menu = ItemMenu.getInstance();
                        GameCanvas.menuScreen = menu;
                    } else if (entry.hint.indexOf(SoundPlayer.decodeText("", 3)) != -1) {
                        // Same prefix stripping as above, but the remainder is sent at once as a
                        // UTF string in packet -76.
                        String targetName = entry.hint.substring(0, entry.hint.indexOf(BattleScreen2.copyValueOf("", 5, 118)) + TileInfo.decode("", 6, 55).length());
                        targetName = GameCanvas.leftMenuItem.replaceText(entry.hint, targetName, "");
                        PacketWriter writer2 = OutgoingPacketWriter.getInstance();
                        writer = writer2;
                        PacketWriter writer3 = writer2;
                        writer3.open((byte)-76);
                        writer3.writeUTF2(targetName);
                        writer.finish();
                        GameCanvas.showExit();
                    } else {
                        // Any other hint sends the entry's value string in packet -91 through
                        // StatsReporter.
                        GameCanvas.showExit();
                        writer = StatsReporter.getInstance();
                        PacketWriter writer4 = writer;
                        PacketWriter writer5 = writer;
                        writer5.open((byte)-91);
                        writer5.writeUTF2(entry.value);
                        writer4.finish();
                    }
                } else {
                    // Amount mode asks for a number through the hudScene input, passing 100, the
                    // same number as the case below that reads the hudScene text.
                    GameCanvas.hudScene.showInput(StringTable.amountPrompt, 100, 1);
                }
                break;
            }
            case 100: {
                try {
                    String input = GameCanvas.hudScene.getText();
                    // Empty input sends nothing. Text that does not parse as an int throws and is
                    // swallowed, so nothing is sent and the screen stays open.
                    if (input.equals("")) {
                        return;
                    }

                    int value = Integer.parseInt(GameCanvas.hudScene.getText());
                    // The second argument is 1 when the first option (row 0) is selected and 0
                    // otherwise.
                    ServerSender.getInstance().sendAmount(value, this.selectedIndex == 0 ? 1 : 0);
                    GameCanvas.showExit();
                } catch (Exception e) {
                    // Ignore invalid input
                }
                break;
            }
        }
    }

    public final void onEnter() {
        // The left key issues command 1, the center key command 2 and the right key command 0
        // (back); update2 later hides left or center depending on the map and the view.
        normalMenu = new MenuItem(StringTable.listTitles[0], 1);
        ((MenuScreen)this).leftItem = normalMenu;
        altMenu = new MenuItem(StringTable.altLabel, 2);
        centerItem = altMenu;
        exitMenu = new MenuItem(StringTable.backLabel, 0);
        rightItem = exitMenu;
    }

    public ListMenuScreen() {
        new GridCell(0, 1);
        scrollOffset2 = 0;
        // Starting at -1 makes a long label scroll leftwards first.
        scrollStep = -1;
    }

    public final void paint(Graphics graphics) {
        GameCanvas.resetGraphics(graphics);

        // In LevelMenu mode a full header with two player stats is drawn; otherwise the previous
        // screen shows through underneath.
        if (LevelMenu.active) {
            GameCanvas.layout.drawAll(graphics);
            GameCanvas.layout.drawHeader(graphics, StringTable.headerTitle.toUpperCase(), GameMidlet.player.stats[0] + StringTable.firstUnit, GameMidlet.player.stats[2] + StringTable.secondUnit);
        } else if (previous != null) {
            previous.paintOverlay(graphics);
        }

        // While the two-field ItemMenu is the active menu, only the background is drawn, leaving
        // the screen to the editor.
        if (ItemMenu.instance != null && GameCanvas.menuScreen == ItemMenu.instance) {
            return;
        }

        if (!LevelMenu.active) {
            ScrollPanel.getInstance().paint(graphics);
            // The origin moves below the panel's header row plus one margin, and the clip height
            // subtracts the header and both margins, so rows stay clear of the tabs.
            graphics.translate(0, top + ScrollPanel.rowHeightByte + MenuScreen.menuX);
            graphics.setClip(left + 5, 0, width - 10, ScrollPanel.getInstance().panelHeight - ScrollPanel.rowHeightByte - 2 * MenuScreen.menuX);
        } else {
            graphics.translate(0, top);
            graphics.setClip(left + 5, 0, width - 10, height);
        }

        if (expanded != 1) {
            // Shifting up by the scroller's snapX scrolls the rows; paintItems offsets its clip by
            // the same amount.
            graphics.translate(0, -SwipeScroller.snapX);
            if (mode == 0) {
                paintItems(graphics);
            } else {
                paintTwoRows(graphics);
            }
        } else {
            // The info view splits the area into six equal bands and centres each line in one. For
            // example, height 120, rowHeightByte 20 and menuX 4 give (120 - 20 + 8) / 6 = 18, so
            // lines sit at y 9, 27, 45 and 63.
            int buttonHeight = (height - ScrollPanel.rowHeightByte + (MenuScreen.menuX << 1)) / 6;

            GameCanvas.downMenuItem.drawString(graphics, StringTable.namePrefix + ((Walker)GameMidlet.player).name, left + width / 2, buttonHeight / 2, 2);
            // The status line shows only while TownScreen is unlocked, and the title line in band
            // 3 only while it is locked.
            if (!TownScreen.locked) {
                GameCanvas.downMenuItem.drawString(graphics, StringTable.statusPrefix + SoundPlayer.decodeText("", 1) + GameMidlet.player.statusValue, left + width / 2, buttonHeight / 2 + buttonHeight, 2);
            }

            GameCanvas.downMenuItem.drawString(graphics, GameMidlet.player.stats[2] + StringTable.secondUnit, left + width / 2, buttonHeight / 2 + (buttonHeight << 1), 2);
            if (TownScreen.locked) {
                GameCanvas.downMenuItem.drawString(graphics, WorldScreen.buildTitle(), left + width / 2, buttonHeight / 2 + buttonHeight * 3, 2);
            }
        }

        // Soft keys are skipped only while a transition exists and the tutorial is active.
        if (GameCanvas.transition == null || !TutorialScreen.active) {
            super.paint(graphics);
        }

        GameCanvas.paintBackground(graphics);
    }

    public final void setItems(Vector items) {
        // Layout is recomputed first so that layoutList sizes the scroller with the current row
        // height.
        computeLayout();
        this.items = items;
        layoutList();
        scrollOffset2 = 0;
    }

    private void layoutList() {
        // refresh calls this before any items are set; the scroller then stays as it was.
        if (items == null) {
            return;
        }

        items.size();
        // Content height is one row per item, so 5 items at 20 px give 100. On map 25 it is forced
        // to two rows to match paintTwoRows.
        int sizeX = items.size() * rowHeight4;
        int size = items.size();

        if (GameMap.mapId == 25) {
            sizeX = rowHeight4 << 1;
            size = 2;
        }

        // Outside LevelMenu mode the viewport starts below the panel header. Its height removes
        // the header and three margins.
        GameCanvas.scroller.start(left, top + (!LevelMenu.active ? ScrollPanel.rowHeightByte + MenuScreen.menuX : 0), width, rowHeight4, width, sizeX, width, height - (ScrollPanel.rowHeightByte + 2 * MenuScreen.menuX) - MenuScreen.menuX, size);
    }

    private void computeLayout() {
        // LevelMenu mode fills the screen width plus 8 and the height below the top strip.
        // Otherwise the size comes from the login screen's panel, and in both cases the list is
        // centred horizontally.
        if (LevelMenu.active) {
            width = GameCanvas.screenWidth + 8;
            height = GameCanvas.screenHeight - 25 - BaseScreen3.viewY + (MenuScreen.menuX << 1);
        } else {
            width = LoginScreen.getInstance().panelWidth;
            height = LoginScreen.getInstance().panelHeight;
        }

        rowHeight4 = BaseScreen3.viewY;
        left = GameCanvas.centerX - width / 2;
    }

    private void paintTwoRows(Graphics graphics) {
        for (int i = 0; i < 2; ++i) {
            // Only the selected row gets the highlight and the marquee shift, and the highlight is
            // hidden while cursorHidden is set.
            if (!cursorHidden && i == selectedIndex) {
                GameCanvas.layout.drawSelection(graphics, left + 3 * MenuScreen.scale, i * rowHeight4 + 5, width - 6 * MenuScreen.scale, rowHeight4);
            }

            GameCanvas.leftMenuItem.drawString(graphics, StringTable.modeOptions[i], left + 10 + (selectedIndex == i ? scrollOffset2 : 0), i * rowHeight4 + 5 + rowHeight4 / 2 - MenuScreen.smallLineHeight / 2, 0);
        }
    }

    private void paintItems(Graphics graphics) {
        // Width of the icon column: the icon plus 14 px. It shadows the field left, so the field
        // is reached through this.left.
        int left = itemIcon.getWidth() + 14;
        int itemCount = items.size();

        // The first pass draws every highlight and icon, so the text pass afterwards can narrow
        // the clip to the label column.
        for (int i = 0; i < itemCount; ++i) {
            if (i == selectedIndex && !cursorHidden) {
                if (LevelMenu.active) {
                    // LevelMenu mode uses a solid fill instead of the layout's selection graphic.
                    graphics.setColor(14328855);
                    graphics.fillRect(this.left, i * rowHeight4, width - 3 * MenuScreen.scale, rowHeight4);
                } else {
                    GameCanvas.layout.drawSelection(graphics, this.left + 6, i * rowHeight4, width - 6 * MenuScreen.scale, rowHeight4);
                }
            }

            graphics.drawImage(itemIcon, this.left + left / 2, i * rowHeight4 + rowHeight4 / 2, 3);
        }

        for (int i = 0; i < itemCount; ++i) {
            TextEntry entry = (TextEntry)items.elementAt(i);
            // The clip starts at snapX because the origin has been shifted up by snapX, which
            // places it at the top of the visible area.
            graphics.setClip(this.left + left - 3, SwipeScroller.snapX, width - left - 2, height - (!LevelMenu.active ? ScrollPanel.rowHeightByte + 2 * MenuScreen.menuX : 0));
            GameCanvas.leftMenuItem.drawString(graphics, entry.label, this.left + left, i * rowHeight4 + rowHeight4 / 2 - MenuScreen.smallLineHeight / 2, 0);
        }
    }

    public final void update() {
        super.update();
        if (!LevelMenu.active) {
            // Outside LevelMenu mode, holding key 4 or 6, or pressing the panel's header strip,
            // switches between the list and the info view. Clearing pointerHeld stops the same
            // press from toggling again.
            if (GameCanvas.keyHeld[4] || GameCanvas.keyHeld[6]) {
                toggleExpanded();
            }

            if (GameCanvas.pointerHeld && GameCanvas.isPointerInRegionOrHeld(0, ScrollPanel.getInstance().y, GameCanvas.screenWidth, ScrollPanel.rowHeightByte)) {
                GameCanvas.pointerHeld = false;
                toggleExpanded();
            }
        }
    }

    private void toggleExpanded() {
        String title;
        // Entering the info view removes the left soft key and selects the panel's second tab.
        // Leaving it restores the title for the current mode and selects tab 0.
        if (expanded == 0) {
            expanded = 1;
            ((MenuScreen)this).leftItem = null;
            title = StringTable.listTitles[2];
        } else {
            if (mode == 1) {
                title = StringTable.listTitles[1];
            } else {
                title = StringTable.listTitles[0];
            }

            expanded = 0;
        }

        ScrollPanel.getInstance().setLabel(title, expanded);
    }

    public final void onRelease(int index) {
    }

    public final void update2() {
        // The previous screen keeps updating underneath.
        if (previous != null) {
            previous.update2();
        }

        int width;
        // Mode 0 reads items at selectedIndex, so items must be set and the index in range by the
        // time this runs.
        if (mode == 0) {
            TextEntry entry = (TextEntry)items.elementAt(selectedIndex);
            width = GameCanvas.leftMenuItem.stringWidth(entry.label);
        } else {
            width = GameCanvas.leftMenuItem.stringWidth(StringTable.modeOptions[selectedIndex]);
        }

        // Scroll the selected label back and forth when it is wider than the list
        if (width > this.width - 20) {
            // Example: a list 100 wide and a label 110 wide exceed 80, so the offset steps 0, -1,
            // and so on down to -(110 - 70) = -40. It then turns to +1 until it passes 0, and
            // turns back again.
            scrollOffset2 += scrollStep;
            if (scrollOffset2 <= -(width - (this.width - 30))) {
                scrollStep = 1;
            }

            if (scrollOffset2 > 0) {
                scrollStep = -1;
            }
        } else {
            scrollOffset2 = 0;
        }

        // In the list view, map 25 keeps only the center key and other maps keep only the left
        // key; the info view shows neither.
        if (expanded == 0) {
            if (GameMap.mapId != 25) {
                ((MenuScreen)this).leftItem = normalMenu;
                centerItem = null;
            } else {
                ((MenuScreen)this).leftItem = null;
                centerItem = altMenu;
            }
        } else {
            ((MenuScreen)this).leftItem = null;
            centerItem = null;
        }
    }

    /**
     * Returns the selected TextEntry for the actions that hold this screen. It assumes mode 0 and
     * a valid index.
     */
    public static TextEntry getSelectedEntry(ListMenuScreen screen) {
        return (TextEntry) screen.items.elementAt(screen.selectedIndex);
    }
}
