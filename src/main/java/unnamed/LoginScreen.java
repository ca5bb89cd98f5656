/*
 * Runs the start screen as one shared instance, in one of two modes. While showingList is true it
 * shows a two- or three-row start menu; otherwise it shows a form with name and password fields,
 * plus confirm and code fields while registering. Each frame, update moves the list selection or
 * the form focus from keys and pointer, update2 ticks the fields, eases the logo and ends the
 * midlet after 300 idle seconds, and paintOverlay draws whichever mode is active. Numeric ids from
 * the soft keys, the popup menu and the dialogs come back through onCommand and onPointer.
 * saveLoginState and initialize write and read one record, and both must use the same field order.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import main.GameMidlet;

public final class LoginScreen extends BaseScreen3 {

    /**
     * Set by getInstance on its first call; saveLoginState reads the text fields through it.
     */
    public static LoginScreen instance;
    public TextField2 nameField;
    public TextField2 passField;
    public TextField2 confirmField;
    public TextField2 codeField;
    /**
     * Form focus: 0 name, 1 password, 2 the remember toggle (or the confirm field while
     * registering), 3 the code field, which is reachable only while registering.
     */
    private int focusIndex;
    /**
     * Vertical draw position of the logo; update2 moves it half the remaining gap toward
     * logoTargetY each frame.
     */
    private int logoY;
    private int logoTargetY;
    private MenuItem rememberItem;
    public MenuItem backItem;
    private MenuItem registerItem;
    public MenuItem selectItem;
    /**
     * Starts true. When set, saveLoginState stores the typed name and password, and initialize
     * reads them back into the fields.
     */
    private boolean rememberPassword = true;
    public MenuItem menuItem;
    /**
     * Registration mode: the confirm and code fields are ticked and painted, focus can reach 3,
     * and the right soft key becomes the register item.
     */
    public boolean registering = false;
    private String playerName = BattleScreen2.copyValueOf("", 5, 101);
    public int panelX;
    public int panelY;
    public int panelWidth;
    public int panelHeight;
    public int button1X;
    public int button1Y;
    public int fieldWidth;
    public int fieldX;
    /**
     * Time in milliseconds that update2 measures idleness from; prepare, refresh, reset and a
     * passed registration check set it again.
     */
    public long startTime = 0L;
    /**
     * Written and read with the saved login record.
     */
    public static int saveCount = 0;
    public static String lastError;
    /**
     * Persisted flag; initialize deletes a record store whenever the loaded value is false, and
     * onCommand case 55 clears it before saving.
     */
    public static boolean dataValid = false;
    /**
     * True while the start menu list is shown instead of the form; submitAccount and the update
     * methods branch on it.
     */
    public static boolean showingList = false;
    /**
     * True when the last login used savedName and savedPassword rather than typed text.
     */
    public static boolean savedLogin = false;
    /**
     * Labels of the start menu rows; whether there are 2 or 3 decides what handleSelection and
     * submitAccount do for each row index.
     */
    private String[] menuRows = {WorldScreen.decode(5, 51, ""), PackedResources.lastIndexOf(2, ""), PackedResources.lastIndexOf(5, "")};
    /**
     * Rows are rowHeight tall and start at panelY + listOffsetY, both for drawing and for pointer
     * hit tests.
     */
    public int rowHeight;
    public int listOffsetY;
    /**
     * Highlighted list row, or -1 for none; a byte, so the row index is cast when printed.
     */
    private byte selectedRow;
    /**
     * Credentials kept by startSession and persisted; submitAccount sends them when the name field
     * is empty.
     */
    private String savedName = "";
    private String savedPassword = "";
    /**
     * Set when a pointer press lands on a row, so that the matching release runs the selection.
     */
    private boolean touchActive;
    private static Image logo;

    /**
     * The constructor builds the four text fields and runs updateLayout on this first call only.
     */
    public static LoginScreen getInstance() {
        if (instance == null) {
            instance = new LoginScreen();
        }
        return instance;
    }

    /**
     * Shows the start menu: three rows when a saved or typed login exists,
     * otherwise two rows.
     */
    public final void onEnter2() {
        // The soft key items are rebuilt first so that selectItem exists when it is assigned to
        // the right key below.
        createCommands();
        super.onEnter2();
        GameCanvas.clearKeyTaps();
        // Pointer devices open with no row highlighted; key devices keep the previous row.
        if (GameCanvas.hasPointer) {
            selectedRow = -1;
        }
        showingList = true;
        super.rightItem = this.selectItem;
        // The three-row menu is used when a saved account or a typed name exists; its first row
        // gets the typed name appended when there is one.
        if (!savedName.equals("") || !nameField.getText().equals("")) {
            this.menuRows = new String[]{
                    new StringBuffer(PackedResources.lastIndexOf(4, "\u011b\u0115ok7,%\u1ef53"))
                            .append(!nameField.getText().equals("")
                                    ? new StringBuffer(SoundPlayer.decodeText("f)", 3)).append(nameField.getText()).toString()
                                    : "").toString(),
                    PackedResources.lastIndexOf(2, "J|\u01bec5.,78"),
                    WorldScreen.decode(1, 51, "\\\u00fb'!?ou\u1eeensmq\u00ad|")};
        } else {
            this.menuRows = new String[]{
                    PackedResources.lastIndexOf(2, "J|\u01bec5.,78"),
                    BattleScreen2.copyValueOf("\u0115\u014d9')|3\u1ee9=", 4, 105)
                    };
        }
    }

    /**
     * A loading alert stays up while the logo image loads and is closed afterwards.
     */
    public final void prepare() {
        this.startTime = System.currentTimeMillis();
        GameCanvas.showAlert(StringTable.loadingText);
        // A failed load is only printed, so the static logo keeps whatever image it held before.
        try {
            if (GameMidlet.platformId == 6) {
                logo = Image.createImage(SoundPlayer.decodeText("", 2));
            } else {
                logo = Image.createImage(new StringBuffer(String.valueOf(StringTable.basePath()))
                        .append(WorldScreen.decode(5, 110, "#6'1+<p`;")).toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        GameCanvas.closeDialog();
        // The logo restarts above the screen, so update2 eases it down; for example, from -50
        // toward 40 it moves to -5, then 17, then 28.
        this.logoY = -50;
        GameCanvas.settings.select(26);
        MapActor player = GameMidlet.player;
        ((Widget) player).height = ((Widget) player).width = GameMap.rows * 24 / 2 + 30;
        Camera cam = Camera.getInstance();
        Camera.getInstance().offsetX = 200;
        cam.offsetY = 200;
        nameField.setFocused(true);
        passField.setFocused(false);
        focusIndex = 0;
        nameField.setFocused(true);
    }

    public final void createCommands() {
        this.menuItem = new MenuItem(StringTable.menuLabel, 0);
        this.registerItem = new MenuItem(StringTable.registerLabel, 3);
        this.backItem = new MenuItem(StringTable.okLabel, 1);
        this.rememberItem = new MenuItem(StringTable.rememberLabel, 2);
        this.selectItem = new MenuItem(StringTable.okLabel, 104);
        super.leftItem = this.menuItem;
    }

    /**
     * Password and confirm fields use input mode 2, while the name and code fields use mode 0.
     */
    public LoginScreen() {
        nameField = new TextField2();
        passField = new TextField2();
        confirmField = new TextField2();
        codeField = new TextField2();

        updateLayout();

        nameField.setFocused(true);
        nameField.setInputMode(0);
        passField.setInputMode(2);
        confirmField.setInputMode(2);
        codeField.setInputMode(0);
        codeField.placeholder = SoundPlayer.decodeText("", 3);

        focusIndex = 0;
        // RecordCache.writeConfigKeys runs only when no string is stored at
        // GameUtils.resourcePath.
        if (GameUtils.loadString(GameUtils.resourcePath) == null) {
            RecordCache.writeConfigKeys();
        }
    }

    /**
     * Field width is the screen width minus 30, clamped to 70..99. On a 176-pixel screen 146
     * becomes 99, and fieldX = (176-99)>>1 + 29 = 67.
     */
    public final void updateLayout() {
        if (GameCanvas.screenHeight > 200) {
            logoTargetY = GameCanvas.centerY - 80;
        } else {
            logoTargetY = GameCanvas.centerY - 65;
        }

        logoY = -50;

        fieldWidth = GameCanvas.screenWidth - 30;
        if (fieldWidth < 70) {
            fieldWidth = 70;
        }
        if (fieldWidth > 99) {
            fieldWidth = 99;
        }
        fieldX = (GameCanvas.screenWidth - fieldWidth >> 1) + 29;
        // Narrow screens use a fixed width instead; at 128 pixels fieldX = (128-80)>>1 + 20 = 44.
        if (GameCanvas.screenWidth <= 128) {
            fieldWidth = 80;
            fieldX = (GameCanvas.screenWidth - fieldWidth >> 1) + 20;
        }
        // Each step of MenuScreen.scale above 1 moves the fields 40 pixels left.
        fieldX -= (MenuScreen.scale - 1) * 40;
        GameCanvas.layout.setListener(this);

        // The logo target becomes half of panelY and the logo is placed there at once.
        logoTargetY = panelY / 2;
        logoY = logoTargetY;
        Camera.getInstance().follow = GameMidlet.player;
        Camera.getInstance().follow();
    }

    /**
     * Ids 0 to 9 are the same ids that onCommand's case 0 gives the popup menu entries.
     */
    public final void onPointer(int cmd, int arg) {
        switch (cmd) {
            // Both of the first two cases pick a form mode, register or login, then run
            // InitAction.
            case 0:
                registering = true;
                GameCanvas.layout.setListener(this);
                new InitAction(this).execute();
                break;
            case 1:
                registering = false;
                GameCanvas.layout.setListener(this);
                new InitAction(this).execute();
                break;
            case 2:
                // Id 54 is the case in onCommand that quits the midlet.
                GameCanvas.showCountPrompt(StringTable.exitConfirmText, 54);
                break;
            case 3:
                // Id 55 leads onCommand to clear dataValid, save, delete a store and quit.
                GameCanvas.showSingleChoice(StringTable.resetPrompt, 55, null);
                break;
            case 4:
                // Id 100 comes back to onCommand, which sends the entered text when it is not
                // empty.
                GameCanvas.hudScene.showInput(StringTable.infoInputTitle, 100, 3);
                break;
            case 5:
                SettingsMenu.getInstance().onEnter2();
                break;
            case 6:
                GameMidlet.openUrl(new StringBuffer(WorldScreen.decode(4, 69, "")).append(GameMidlet.platformId).toString());
                break;
            case 7:
                GameMidlet.openUrl(new StringBuffer(BattleScreen2.copyValueOf("", 3, 106)).append(GameMidlet.platformId)
                        .append(BattleScreen2.copyValueOf("", 3, 73)).append(GameMidlet.clientTag).toString());
                break;
            case 8:
                // With a known player name this opens the profile link and stops; otherwise it
                // shows an alert when offline or the exit screen when online, then reports event
                // 5.
                if (!playerName.equals("")) {
                    GameMidlet.openUrl(new StringBuffer(PackedResources.lastIndexOf(4, "")).append(playerName).toString());
                    break;
                }
                if (!NetworkClient.getInstance().connected) {
                    GameCanvas.showAlert(StringTable.offlineMessage);
                    GameCanvas.saveProgress();
                } else {
                    GameCanvas.showExit();
                }
                StatsReporter.getInstance().sendStringEvent((byte) 5, null);
                break;
            case 9:
                // The notice is shown first, and then every record store is deleted.
                GameCanvas.showInfo(new StringBuffer(String.valueOf(StringTable.resetDoneText)).append(StringTable.resetDataLabel).toString());
                RecordCache.deleteAllRecordStores();
                break;
        }
    }

    /**
     * Toggles whether the login is remembered and updates the toggle label.
     */
    private final void toggleRememberLogin() {
        if (!this.rememberPassword) {
            this.rememberPassword = true;
            this.rememberItem.label = StringTable.rememberCheckedLabel;
        } else {
            this.rememberPassword = false;
            this.rememberItem.label = StringTable.rememberLabel;
        }
    }

    /**
     * Ids 0 to 3 come from the soft key items made in createCommands, 50 to 55 and 100 to 104 from
     * dialogs, prompts and selectItem.
     */
    public final void onCommand(int cmd, int arg) {
        switch (cmd) {
            case 0:
                Vector items = new Vector();
                MenuItem item = new MenuItem(StringTable.exitLabel, 2);
                // The first popup entry switches mode: login while registering, register
                // otherwise.
                items.addElement(registering ? new MenuItem(StringTable.loginLabel, 1) : new MenuItem(StringTable.registerLabel, 0));
                items.addElement(new MenuItem(StringTable.inputLabel, 4));
                items.addElement(new MenuItem(StringTable.settingsLabel, 5));
                // The site and profile entries appear only when settings row 4 holds 0, so the
                // popup has 8 entries then and 6 otherwise.
                if (SettingsMenu.getInstance().rowValues[4] == 0) {
                    items.addElement(new MenuItem(StringTable.siteLinkLabel, 6));
                }
                items.addElement(new MenuItem(StringTable.infoLinkLabel, 7));
                if (SettingsMenu.getInstance().rowValues[4] == 0) {
                    items.addElement(new MenuItem(StringTable.profileLabel, 8));
                }
                items.addElement(new MenuItem(StringTable.resetDataLabel, 9));
                items.addElement(item);
                ScrollMenu2.getInstance().setItems(items, 0);
                break;
            case 1:
                // Returns from the form to the three-row list with row 0 highlighted.
                showingList = true;
                super.leftItem = this.menuItem;
                super.rightItem = this.selectItem;
                selectedRow = 0;
                this.menuRows = new String[]{
                        new StringBuffer(BattleScreen2.copyValueOf("\u0116\u014ab(2;p\u1ef6n", 5, 67))
                                .append(!nameField.getText().equals("")
                                        ? new StringBuffer(WorldScreen.decode(5, 32, "6,")).append(nameField.getText()).toString()
                                        : "").toString(),
                        SoundPlayer.decodeText("\u001eb\u01b6m1p,9<", 4),
                        PackedResources.lastIndexOf(6, "Y\u00f8j.r, \u1ef9+p0n\u00f0\u007f")};
                break;
            case 2:
                toggleRememberLogin();
                break;
            case 3:
                // Checks run in order (name, password, confirm, then match) and show error 0 to 3
                // for the first one that fails.
                if (nameField.getText().equals("")) {
                    GameCanvas.showInfo(StringTable.registerErrors[0]);
                } else if (passField.getText().equals("")) {
                    GameCanvas.showInfo(StringTable.registerErrors[1]);
                } else if (confirmField.getText().equals("")) {
                    GameCanvas.showInfo(StringTable.registerErrors[2]);
                } else if (!passField.getText().equals(confirmField.getText())) {
                    GameCanvas.showInfo(StringTable.registerErrors[3]);
                } else {
                    GameCanvas.clearKeyTaps();
                    startTime = System.currentTimeMillis();
                    // With a code entered, a prompt with id 102 comes first, and onCommand opens
                    // the register menu from it; without a code the menu opens directly.
                    if (!codeField.getText().equals("")) {
                        GameCanvas.showCountPrompt(BattleScreen2.copyValueOf("", 3, 122), 102);
                    } else {
                        showRegisterMenu();
                    }
                }
                break;
            case 50:
                GameCanvas.showInfo(StringTable.infoText);
                break;
            case 51:
                submitLogin();
                break;
            case 52:
                break;
            case 53:
                GameMidlet.openUrl(WorldScreen.decode(5, 53, ""));
                break;
            case 54:
                GameMidlet.quit();
                break;
            case 55:
                // Saving with dataValid false makes the next initialize delete its record store.
                dataValid = false;
                saveLoginState();
                RecordCache.deleteRecordStore(WorldScreen.decode(3, 100, ""));
                GameMidlet.quit();
                break;
            case 100:
                String name = GameCanvas.hudScene.getText();
                if (!name.equals("")) {
                    new SendNameAction(this, name).execute();
                    break;
                }
                break;
            case 101:
                submitLogin();
                break;
            case 102:
                showRegisterMenu();
                break;
            case 103:
                break;
            case 104:
                handleSelection();
                break;
        }
    }

    /**
     * Sends the registration request and returns to the login form.
     */
    private final void submitLogin() {
        // Name and password are lowercased before sending; the code is sent as typed. Afterwards
        // the form leaves registration mode with the back item on the right key.
        GameCanvas.showExit();
        GameCanvas.saveProgress();
        StatsReporter.getInstance().sendTriple(nameField.getText().toLowerCase(), passField.getText().toLowerCase(), codeField.getText());
        registering = false;
        super.rightItem = this.backItem;
        GameCanvas.layout.setListener(this);
    }

    /**
     * Accept (51) submits the registration, decline (52) does nothing, and terms (53) opens a
     * link.
     */
    private static void showRegisterMenu() {
        Vector items;
        (items = new Vector()).addElement(new MenuItem(StringTable.acceptLabel, 51));
        items.addElement(new MenuItem(StringTable.declineLabel, 52));
        items.addElement(new MenuItem(StringTable.termsLabel, 53));
        GameCanvas.showDialog(StringTable.registerMenuTitle, items);
    }

    /**
     * Closes the midlet after five minutes on this screen, ticks the text
     * fields, eases the logo into place and updates the soft keys.
     */
    public final void update2() {
        // Elapsed seconds are compared against 300; only another reset of startTime keeps the
        // midlet running.
        if ((System.currentTimeMillis() - this.startTime) / 1000L > 300L) {
            ((MIDlet) GameMidlet.instance).notifyDestroyed();
        }
        // Fields tick only when the form is showing, this screen is current and no overlay is
        // open; otherwise the center soft key is cleared.
        if (showingList || this != GameCanvas.currentScreen || GameCanvas.overlayScene != null || showingList) {
            centerItem = null;
        } else {
            nameField.tick();
            passField.tick();
            if (registering) {
                confirmField.tick();
                codeField.tick();
            }
            // The center key takes the model of the focused field; the code field never supplies
            // one.
            if (nameField.isFocused()) {
                centerItem = nameField.getModel();
            } else if (passField.isFocused()) {
                centerItem = passField.getModel();
            } else if (confirmField.isFocused()) {
                centerItem = confirmField.getModel();
            }
        }
        if (this.logoY != this.logoTargetY) {
            this.logoY += (this.logoTargetY - this.logoY) >> 1;
        }
        // While registering the right key is always the register item; in login mode, focus 2 puts
        // the remember toggle on the center key.
        if (registering) {
            super.rightItem = this.registerItem;
        } else if (focusIndex == 2) {
            centerItem = this.rememberItem;
        }
        GameCanvas.settings.update();
    }

    /**
     * The focused field gets the key before the base class handles it.
     */
    public final void onRelease(int key) {
        if (nameField.isFocused()) {
            nameField.onKey(key);
        } else if (passField.isFocused()) {
            passField.onKey(key);
        } else if (confirmField.isFocused()) {
            confirmField.onKey(key);
        } else if (codeField.isFocused()) {
            codeField.onKey(key);
        }
        super.onRelease(key);
    }

    public final void paint(Graphics g) {
        paintOverlay(g);
        super.paint(g);
        GameCanvas.paintBackground(g);
    }

    public final void paintOverlay(Graphics g) {
        GameCanvas.settings.paintBackground(g);
        GameCanvas.settings.paintForeground(g);
        GameCanvas.resetGraphics(g);

        if (showingList) {
            Graphics graphics = g;
            // List mode draws the panel, then moves the origin to the first row so that rows can
            // be drawn from 0.
            GameCanvas.layout.drawPanel(graphics, this.panelX, this.panelY, this.panelWidth, this.panelHeight, 0);
            graphics.translate(this.panelX, this.panelY + this.listOffsetY);
            if (this.selectedRow != -1) {
                GameCanvas.layout.drawHighlight(graphics, 5 * MenuScreen.scale, this.selectedRow * this.rowHeight,
                        this.panelWidth - 10 * MenuScreen.scale, this.rowHeight);
            }
            for (int row = 0; row < this.menuRows.length; row++) {
                // Each label is centered in its row: with rowHeight 20 and lineHeight 12, row 1 is
                // drawn at y = 20+10-6 = 24.
                GameCanvas.downMenuItem.drawString(graphics, this.menuRows[row], this.panelWidth / 2, (row * this.rowHeight) + (this.rowHeight / 2)
                        - (GameCanvas.downMenuItem.lineHeight() / 2), 2);
            }
        } else if (GameCanvas.modalScreen == null && this == GameCanvas.currentScreen) {
            Graphics graphics = g;
            GameCanvas.layout.drawPanel(graphics, this.panelX, this.panelY, this.panelWidth, this.panelHeight, 0);
            // Clipping keeps the captions and fields 4 pixels inside the panel border.
            graphics.setClip(this.panelX + 4, this.panelY + 4, this.panelWidth - 8, this.panelHeight - 8);

            // The player name caption sits at the panel's bottom-right and appears only when
            // settings row 4 holds 0.
            if (!this.playerName.equals("")) {
                if (SettingsMenu.getInstance().rowValues[4] == 0) {
                    Renderer layout = GameCanvas.layout;
                    layout.drawCaption(graphics,
                            new StringBuffer(BattleScreen2.copyValueOf("", 4, 75)).append(this.playerName).toString(),
                            (this.panelX + this.panelWidth) - 8, (this.panelY + this.panelHeight) - MenuScreen.lineHeight - 4,
                            1);
                }
            }
            nameField.paint(graphics);
            graphics.setClip(this.panelX + 4, this.panelY + 4, this.panelWidth - 8, this.panelHeight - 8);
            int textWidth;
            int textX;
            // A caption is centered in the gap left of the name field when it fits; with a
            // 60-pixel gap and 40-pixel text it starts 10 pixels in, plus menuX. Otherwise it ends
            // 5 pixels left of the field.
            if ((textWidth = GameCanvas.downMenuItem
                    .stringWidth(new StringBuffer(String.valueOf(StringTable.loginCaption)).append("").toString())) < nameField.left
                    - this.panelX) {
                textX = ((nameField.left - this.panelX) - textWidth) / 2 + MenuScreen.menuX;
            } else {
                textX = nameField.left - textWidth - 5;
            }
            GameCanvas.layout.drawCaption(graphics, StringTable.loginCaption, textX + this.panelX,
                    nameField.top + (nameField.height / 2) - (MenuScreen.lineHeight / 2), 0);
            GameCanvas.layout.drawCaption(graphics, new StringBuffer(String.valueOf(StringTable.passwordCaption)).append("").toString(),
                    this.panelX + textX, passField.top + (nameField.height / 2) - (MenuScreen.lineHeight / 2), 0);
            // Login mode shows the remember toggle, highlighted according to focusIndex.
            // Registration mode instead shows two-line captions, one line above and one at the
            // middle of the confirm and code fields.
            if (!registering) {
                GameCanvas.layout.drawLabel(graphics, this.button1X, this.button1Y, focusIndex, this.rememberPassword);
            } else {
                Renderer layout;
                GameCanvas.layout.drawCaption(graphics, StringTable.repeatCaption, textX + this.panelX,
                        confirmField.top + (nameField.height / 2) - MenuScreen.lineHeight, 0);
                GameCanvas.layout.drawCaption(graphics,
                        new StringBuffer(String.valueOf(StringTable.passwordCaption)).append("").toString(), this.panelX + textX,
                        confirmField.top + (nameField.height / 2), 0);
                GameCanvas.layout.drawCaption(graphics,
                        BattleScreen2.copyValueOf("Jn\u01be\u1eceq", 3, 5),
                        this.panelX + textX, codeField.top + (nameField.height / 2) - MenuScreen.lineHeight, 0);
                layout = GameCanvas.layout;
                layout.drawCaption(graphics, PackedResources.lastIndexOf(4, "l\u007f\u1edae76%1\u1e84;"), this.panelX + textX,
                        codeField.top + (nameField.height / 2), 0);
                confirmField.paint(graphics);
                codeField.paint(graphics);
            }

            passField.paint(graphics);

        }
        // The logo is drawn last so that it stays on top of both modes.
        GameCanvas.resetGraphics(g);
        g.drawImage(logo, GameCanvas.centerX, this.logoY, 3);
    }

    public final void update() {
        if (showingList) {
            // Key 2 moves up and key 8 moves down, both wrapping: in three rows, up from 0 goes to
            // 2 and down from 2 goes to 0.
            if (GameCanvas.consumeKey(2)) {
                this.selectedRow--;
                if (this.selectedRow < 0) {
                    this.selectedRow = (byte) (this.menuRows.length - 1);
                }
            } else if (GameCanvas.consumeKey(8)) {
                this.selectedRow++;
                if (this.selectedRow >= this.menuRows.length) {
                    this.selectedRow = 0;
                }
            }
            // A press on a row selects it and consumes the press. Dragging off that row clears the
            // selection, and releasing still on a row runs it.
            if (GameCanvas.pointerHeld) {
                for (int row = 0; row < this.menuRows.length; row++) {
                    if (GameCanvas.isPointerInRegion(this.panelX, this.panelY + this.listOffsetY + (row * this.rowHeight), this.panelWidth, this.rowHeight)) {
                        this.selectedRow = (byte) row;
                        GameCanvas.pointerHeld = false;
                        this.touchActive = true;
                        break;
                    }
                }
            }
            if (this.touchActive) {
                if (GameCanvas.pointerDown
                        && !GameCanvas.isPointerInRegion(this.panelX, this.panelY + this.listOffsetY + (this.selectedRow * this.rowHeight), this.panelWidth, this.rowHeight)) {
                    this.selectedRow = -1;
                }
                if (GameCanvas.pointerUp) {
                    GameCanvas.pointerUp = false;
                    this.touchActive = false;
                    if (this.selectedRow != -1) {
                        handleSelection();
                    }
                }
            }
            super.update();
            // Returning here keeps the list keys from also moving the form focus below.
            return;
        }
        // A release inside the area around the remember toggle flips it.
        if (GameCanvas.pointerUp
                && GameCanvas.isPointerInRegionOrHeld(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight)
                && GameCanvas.isPointerInRegionOrHeld(this.button1X - 10, this.button1Y, 70,
                        BaseScreen3.viewY * MenuScreen.scale + 10)) {
            toggleRememberLogin();
        }
        // Up wraps from 0 to the last focus index, which is 3 while registering and 2 otherwise;
        // down wraps from that last index back to 0.
        if (GameCanvas.keyHeld[2]) {
            if (focusIndex > 0) {
                focusIndex--;
            } else if (registering) {
                focusIndex = 3;
            } else {
                focusIndex = 2;
            }
        }
        if (GameCanvas.keyHeld[8]) {
            if (focusIndex < (registering ? 3 : 2)) {
                focusIndex++;
            } else {
                focusIndex = 0;
            }
        }
        // After any focus move the key taps are cleared, and the fields' focus flags are made to
        // match focusIndex.
        if (GameCanvas.keyHeld[2] || GameCanvas.keyHeld[8]) {
            GameCanvas.clearKeyTaps();
            if (focusIndex == 0) {
                nameField.setFocused(true);
                passField.setFocused(false);
                confirmField.setFocused(false);
                codeField.setFocused(false);
            } else if (focusIndex == 1) {
                nameField.setFocused(false);
                passField.setFocused(true);
                confirmField.setFocused(false);
                codeField.setFocused(false);
            } else if (focusIndex == 2) {
                nameField.setFocused(false);
                passField.setFocused(false);
                centerItem = null;
                if (registering) {
                    confirmField.setFocused(true);
                    codeField.setFocused(false);
                }
            } else {
                nameField.setFocused(false);
                passField.setFocused(false);
                confirmField.setFocused(false);
                codeField.setFocused(true);
            }
        }
        super.update();
    }

    /**
     * Runs the action of the selected start menu row.
     */
    private final void handleSelection() {
        System.out.println(new StringBuffer(SoundPlayer.decodeText("", 5))
                .append(savedLogin).append(BattleScreen2.copyValueOf("", 4, 59))
                .append((int) this.selectedRow).toString());
        // Row meaning depends on menuRows.length: in the two-row menu row 0 runs NavigateAction,
        // and in the three-row menu row 1 does.
        switch (this.selectedRow) {
            case 0:
                if (this.menuRows.length == 2) {
                    new NavigateAction(this).execute();
                } else if (savedLogin) {
                    DraggableListScreen.getInstance().onEnter2();
                } else {
                    String username = nameField.getText().toLowerCase().trim();
                    String password = passField.getText();
                    if (!username.equals("")) {
                        if (password.equals("")) {
                            focusIndex = 1;
                            nameField.setFocused(false);
                            passField.setFocused(true);
                        } else {
                            DraggableListScreen.getInstance().onEnter2();
                        }
                    }
                }
                break;
            case 1:
                if (this.menuRows.length != 2) {
                    Action navigateAction = new NavigateAction(this);
                    // A confirmation is asked first when a saved account exists but no name is
                    // typed.
                    if (!savedName.equals("") && nameField.getText().equals("")) {
                        GameCanvas.showConfirm(StringTable.newGuestPrompt,
                                navigateAction);
                    } else {
                        navigateAction.execute();
                    }
                    break;
                }
                // the second row of the two-row menu runs the same action as row 2
            case 2:
                showOfflineMenu();
                break;
        }
    }

    /**
     * Runs InitAction, asking for confirmation first when a saved account exists and the name
     * field is empty.
     */
    private final void showOfflineMenu() {
        Action initAction = new InitAction(this);
        if (!savedName.equals("") && nameField.getText().equals("")) {
            GameCanvas.showConfirm(StringTable.otherAccountPrompt, initAction);
        } else {
            initAction.execute();
        }
    }

    /**
     * The field order written here (tag, selectedIndex, playerName, savedName, savedPassword,
     * typed name, typed password, saveCount, dataValid, savedLogin) must match initialize.
     */
    public final void saveLoginState() {
        System.out.println(WorldScreen.decode(1, 108, ""));
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(byteOut);
        try {
            dos.writeUTF(SoundPlayer.decodeText("", 4));
            dos.writeByte(super.selectedIndex);
            dos.writeUTF(this.playerName);
            dos.writeUTF(this.savedName);
            dos.writeUTF(this.savedPassword);
            // When the login is not remembered, empty strings keep the record layout the same.
            if (this.rememberPassword) {
                dos.writeUTF(getInstance().nameField.getText());
                dos.writeUTF(getInstance().passField.getText());
            } else {
                dos.writeUTF("");
                dos.writeUTF("");
            }
            dos.writeInt(saveCount);
            dos.writeBoolean(dataValid);
            dos.writeBoolean(savedLogin);
            // DataOutputStream does not buffer, so the byte array already holds every field when
            // it is saved. A failure is only printed, and nothing is stored.
            GameUtils.saveRecord(BattleScreen2.copyValueOf("bc~5\"ze", 2, 29), byteOut.toByteArray());
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initialize() {
        DataInputStream inputStream;
        // Without a record, every field keeps its default.
        if ((inputStream = RecordCache.openRecord(PackedResources.lastIndexOf(5, "mtabm-:"))) == null) {
            return;
        }
        String versionCheck = "";
        try {
            versionCheck = inputStream.readUTF();
            super.selectedIndex = inputStream.readByte();
            this.playerName = inputStream.readUTF();
            this.savedName = inputStream.readUTF();
            this.savedPassword = inputStream.readUTF();
            if (this.rememberPassword) {
                nameField.setText(inputStream.readUTF());
                passField.setText(inputStream.readUTF());
            }
            saveCount = inputStream.readInt();
            dataValid = inputStream.readBoolean();
            savedLogin = inputStream.readBoolean();
            inputStream.close();
        } catch (Exception e) {
            // Any read failure deletes a record store, and the fields read before the failure keep
            // their new values.
            RecordCache.deleteRecordStore(WorldScreen.decode(1, 20, ""));
        }
        if (!dataValid) {
            RecordCache.deleteRecordStore(SoundPlayer.decodeText("", 2));
        }
        // A stored tag that differs from the expected one wipes every record store.
        if (!WorldScreen.decode(5, 64, "").equals(versionCheck)) {
            RecordCache.deleteAllRecordStores();
        }
    }

    /**
     * This name is drawn as a caption, used by the profile link, persisted, and hashed by
     * submitAccount.
     */
    public final void setPlayerName(String name) {
        this.playerName = name;
    }

    /**
     * The server answered: closes the waiting dialog and restarts the idle timer.
     */
    public final void refresh() {
        GameCanvas.closeDialog();
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Back on the start menu after a game: restarts the idle timer and focuses the name field.
     */
    public final void reset() {
        this.startTime = System.currentTimeMillis();
        registering = false;
        focusIndex = 0;
        nameField.setFocused(true);
        passField.setFocused(false);
    }

    /**
     * Sends a login request with the saved or the typed credentials; from the
     * start menu's first row without credentials it sends a session request instead.
     */
    public final void submitAccount() {
        GameCanvas.saveProgress();
        // The player name's hash is sent before any request.
        StatsReporter.getInstance().sendIntValue(getInstance().playerName.hashCode());
        System.out.println(new StringBuffer(PackedResources.lastIndexOf(5, ""))
                .append(showingList).append(WorldScreen.decode(4, 40, "")).append((int) this.selectedRow).toString());
        // These are the same rows that handleSelection runs NavigateAction for; they send a bare
        // request opened with -12 instead of credentials.
        if (showingList
                && ((this.selectedRow == 0 && this.menuRows.length == 2)
                        || (this.selectedRow == 1 && this.menuRows.length == 3))) {
            StatsReporter session = StatsReporter.getInstance();
            System.out.println(WorldScreen.decode(3, 83, ""));
            session.open((byte) -12);
            session.finish();
        } else if (nameField.getText().equals("")) {
            StatsReporter.getInstance().sendHeader(this.savedName, this.savedPassword,
                    BattleScreen2.copyValueOf("", 5, 77));
            savedLogin = true;
        } else {
            // Typed credentials replace any saved ones; the name is lowercased and the password
            // sent as typed.
            savedLogin = false;
            this.savedName = "";
            this.savedPassword = "";
            StatsReporter.getInstance().sendHeader(nameField.getText().toLowerCase(), passField.getText(),
                    PackedResources.lastIndexOf(5, ""));
        }
    }

    /**
     * Stores the given credentials, clears the form and logs in with them.
     */
    public final void startSession(String name, String password) {
        // Clearing the fields and leaving list mode makes submitAccount take its saved-credentials
        // branch with the values stored here.
        System.out.println(new StringBuffer(BattleScreen2.copyValueOf("", 3, 43)).append(name)
                .append(WorldScreen.decode(2, 21, "")).toString());
        this.savedName = name;
        this.savedPassword = password;
        nameField.setText("");
        passField.setText("");
        savedLogin = true;
        showingList = false;
        submitAccount();
    }

}
