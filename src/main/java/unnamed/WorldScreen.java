/*
 * Runs the world map screen, a single shared instance that sets up its soft-key commands, updates
 * each frame and paints effects and a queue of short messages over the map background. Its public
 * methods are the entry points that network data and menus call: loadScene and showActors rebuild
 * GameMap.objects from received objects and report the player's position back, while
 * queueAnimation, startInteraction, useItem and similar methods find actors by id and change their
 * state. Other methods build paged lists for PageMenu, such as inventory, shops, offers and player
 * profiles. Shared state lives in static fields such as focusedActor, selectedCategory,
 * cutsceneActive and previewActor, which other screens read and write. Comparing an id with
 * GameMidlet.player.levelId decides whether a change is for the local player or for someone else.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

/**
 * Implements StringCallback so the text typed into InputScreen comes back through accept.
 */
public final class WorldScreen extends BaseScreen3 implements StringCallback {
    /**
     * Created on the first getInstance call and reused after that; loadScene and getInstance both
     * go through it.
     */
    public static WorldScreen instance;
    /**
     * Set by loadScene and loadMapData; goBack sends it back to the server as the position to
     * return to.
     */
    public static byte mapId;
    public static byte subMapId;
    public static Image panelImage;
    private MenuItem menuButton;
    public MenuItem secondaryButton;
    public MenuItem listButton;
    private MenuItem closeItem;
    private MenuItem targetButton;
    /**
     * -1 means no category is chosen; updateMoneyDisplay only acts while it is -1,
     * showCategoryShop picks its pages from it, and leaveLevel and goBack reset it.
     */
    public static byte selectedCategory = -1;
    /**
     * The actor that targeted commands act on (attack, chat, trade, private text); cleared on
     * every scene load, and most users return early when it is null.
     */
    public static MapActor focusedActor;
    /**
     * Turned into a server event code by openSelectedMenu; leaveLevel resets it to -1.
     */
    public static byte selectedMenu = -1;
    public static String titleText;
    public static Image barImage;
    /**
     * Drawables that update2 updates and paintOverlay paints each frame; loadScene clears them
     * when it keeps the same map, and clearActorEffect removes one per actor.
     */
    public static Vector effects = new Vector<>();
    public static int lastIndex = -1;
    /**
     * ScrollingText entries that openCommandMenu turns into menu rows, using each entry's delay as
     * the row's icon code.
     */
    public static Vector skillList;
    public static Vector itemList;
    /**
     * GridCells that startTrade sorts by layer and then uses to place the spectators, two per
     * point.
     */
    public static Vector spawnPoints;
    /**
     * CellInfo entries appended after the shop items on the last page of shop 26 in showChoice.
     */
    public static Vector bonusItems;
    /**
     * Cleared by useItem and loadScene; while set, openLoadingScreen does nothing for a player
     * with class type 0.
     */
    public static boolean busy = false;
    public static boolean dialogOpen = false;
    /**
     * True from startTrade until the duel introduction ends; while set, the player's position is
     * not sent, other actors' moves are not queued and command 1 does not open the main menu.
     */
    public static boolean cutsceneActive = false;
    public static boolean battleActive = false;
    /**
     * Stores the actor id picked with option 1 in handleChoice.
     */
    public static boolean refreshPending;
    public static int pendingRequest = -1;
    public static byte[] tileData = {13, 4, 10, 0};
    /**
     * Stage of the duel introduction run by update2: 0 idle, 1 waiting for the fade, 2 to 4 the
     * host's speeches and the walk-in, 5 the closing timer, 6 finished for the first duelist.
     */
    private byte cutsceneStep = 0;
    /**
     * -1 means not counting; in stage 5 it counts frames up from 0.
     */
    private byte cutsceneTimer = -1;
    /**
     * showPlayerInfo only builds the profile pages while this is set, and clears it when it does.
     */
    public static boolean infoRequested = false;
    /**
     * Queue of text lines; paintOverlay draws only the head, and update2 drops the head when
     * messageTimer runs out.
     */
    private Vector messages = new Vector<>();
    /**
     * Frames left for the head message; 0 means idle, which is how addText knows to start a new
     * countdown.
     */
    private int messageTimer;
    private int messageDuration = 60;
    /**
     * When false, openLoadingScreen asks the server instead of loading the local location map, and
     * startGame does nothing.
     */
    public boolean canStart = true;
    public static byte storedLevel;
    public static byte currentMode;
    public static short[] mapValues;
    /**
     * A copy of an actor's look that shop and trade pages draw; rebuilt by setupTradeSlots and
     * applyItemChange so the real actor's records stay apart.
     */
    public static MapActor previewActor;
    /**
     * Set together with returnMapId by requestReturn; -1 until then.
     */
    public static int returnTarget = -1;
    /**
     * Ids of the two duellists in the introduction that startTrade sets up and update2 plays.
     */
    public static int duelFirstId;
    public static int duelSecondId;
    public static int returnMapId = -1;

    /**
     * Rebuilds the commands before entering so the soft keys match the current screen mode and
     * pointer support.
     */
    public final void onEnter2() {
        initCommands();
        super.onEnter2();
    }

    public static WorldScreen getInstance() {
        if (instance == null) {
            instance = new WorldScreen();
        }
        return instance;
    }

    /**
     * Builds fresh MenuItems each time; the left soft key gets the menu button, except in screen
     * mode above 0 without a transition, where the secondary button takes it.
     */
    public final void initCommands() {
        menuButton = new MenuItem(StringTable.menuLabel, 0, this);
        leftItem = menuButton;
        listButton = MainMenu.getInstance().createCallbackItem(StringTable.chatLabel, new ResetAction(this), 15);
        // With a pointer the label is the select label in screen mode 0 and the menu label
        // otherwise; without a pointer the label is empty.
        secondaryButton = new MenuItem(GameCanvas.hasPointer ? GameCanvas.screenMode == 0 ? StringTable.selectLabel : StringTable.menuLabel : "", 1, this);
        if (GameCanvas.screenMode > 0 && GameCanvas.transition == null) {
            leftItem = secondaryButton;
        }
        // Command id 2 on this item reaches onKey, which calls leaveLevel.
        closeItem = new MenuItem(StringTable.closeLabel, 2, this);
        targetButton = new MenuItem(StringTable.targetLabel, 2);
    }

    /**
     * Dispatches command ids: 0 opens the command menu, 1 the main menu, 2 leaves the level and 3
     * resets the whole game state; other ids do nothing.
     */
    public final void onKey(int command) {
        switch (command) {
            case 0:
                openCommandMenu();
                return;
            case 1:
                // During the duel introduction the main menu stays closed and the key falls
                // through to the end of the switch.
                if (!cutsceneActive) {
                    MainMenu.getInstance().showMenu();
                    return;
                }
                break;
            case 2:
                leaveLevel();
                return;
            case 3:
                resetGameState();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the commands at once so that the instance from getInstance has working soft keys
     * before onEnter2 is first called.
     */
    public WorldScreen() {
        initCommands();
    }

    /**
     * Clears both menu selections before going on, so that a later updateMoneyDisplay is accepted
     * again.
     */
    public final void leaveLevel() {
        GameCanvas.showExit();
        selectedCategory = -1;
        selectedMenu = -1;
        // In GameMidlet state 8 the location map is opened locally; in any other state the server
        // is asked with event 8.
        if (GameMidlet.state == 8) {
            openLoadingScreen();
            return;
        }
        StatsReporter.getInstance().sendEvent(8);
    }

    public static void closeOverlay() {
        ChatPanel.getInstance().open(GameCanvas.currentScreen);
    }

    /**
     * Sends code 100 to the focused actor; the same code is handled as an interaction type in
     * startInteraction, where the sender walks up to the target.
     */
    public final void confirmAction() {
        if (focusedActor == null) {
            return;
        }
        sendAttack(100);
    }

    /**
     * Sends code 0 with the focused actor's id, and only when an actor is focused.
     */
    public static void sendLeave() {
        if (focusedActor != null) {
            ServerSender.getInstance().sendAttack(0, focusedActor.levelId);
        }
    }

    /**
     * Closes the open dialog first so that the confirmation or state change is not drawn under it;
     * an actor id no longer on the map ends the call.
     */
    public final void handleChoice(byte option, int actorId) {
        GameCanvas.closeDialog();
        Walker actor;
        if ((actor = GameMap.findActor(actorId)) == null) {
            return;
        }
        // Option 0 asks for confirmation and hands the actor id to SetModeAction; option 1 stores
        // the id, sets GameMidlet state 11 and reports event 11; other options are ignored.
        if (option == 0) {
            GameCanvas.showConfirm(new StringBuffer(String.valueOf(StringTable.confirmPrefix)).append(actor.name)
                    .append(WorldScreen.decode(((13 << 3) + (3 + 3)) / (13 + 13), 62, "")).append(StringTable.confirmSuffix).toString(),
                    new SetModeAction(this, actorId));
            return;
        }
        if (option == 1) {
            pendingRequest = actorId;
            GameMidlet.state = 11;
            StatsReporter.getInstance().sendEvent(11);
            GameCanvas.showExit();
        }
    }

    /**
     * Expects focusedActor to be set; the conversation is selected first so the chat panel opens
     * on it.
     */
    public final void openTargetChat() {
        ChatPanel.getInstance().openConversation(focusedActor.levelId, focusedActor.name);
        ChatPanel.getInstance().open(this);
    }

    /**
     * Builds the command menu from skillList, leaving the skills out on map 25, and always ends
     * the list with the close item.
     */
    private final void openCommandMenu() {
        Vector items = new Vector<>();
        short[] codes = null;
        if (GameMap.mapId != 25 && skillList != null && skillList.size() > 0) {
            // codes runs parallel to the skill rows; the close item comes after them and has no
            // code of its own.
            codes = new short[skillList.size()];
            for (int i1 = 0; i1 < skillList.size(); i1++) {
                ScrollingText entry = (ScrollingText) skillList.elementAt(i1);
                codes[i1] = (short) entry.delay;
                items.addElement(new MenuItem(entry.text, 2, i1));
            }
        }
        items.addElement(closeItem);
        ScrollMenu2 menu = ScrollMenu2.getInstance();
        menu.setItems(items, 0);
        ScrollMenu2.itemIcons = codes;
        // With icons present the menu is widened by one row height to make room for them; without
        // skills itemIcons is set to null.
        if (codes != null) {
            menu.menuWidth += menu.rowHeight;
        }
    }

    /**
     * Applies the animation to the player locally and sends it with sendR so other clients can
     * replay it through applyActorState.
     */
    public static void switchScene(byte animation) {
        GameMidlet.player.setAnimation(animation);
        StatsReporter.getInstance().sendR(animation);
    }

    /**
     * Keeps the current face id and resets the flash timer so the new action starts from a clean
     * look.
     */
    public static void setPlayerAction(int action) {
        GameMidlet.player.setAction(action);
        MapActor player = GameMidlet.player;
        player.savedFaceId = player.faceId;
        GameMidlet.player.flashTimer = 0;
        // Adds 100 to the action so that receivers can tell it apart from an animation;
        // applyActorState undoes this offset.
        StatsReporter.getInstance().sendR(action + 100);
    }

    /**
     * Replays a value sent by switchScene or setPlayerAction on another actor; an unknown actor id
     * is ignored.
     */
    public static void applyActorState(int actorId, byte animation) {
        MapActor actor;
        if ((actor = GameMap.findActor(actorId)) != null) {
            // Values from 100 upwards carry an action instead of an animation
            if (animation >= 100) {
                // Example: a received 103 becomes setAction(3). As the parameter is a byte, only
                // actions up to 27 can arrive this way.
                actor.setAction(animation - 100);
                actor.savedFaceId = actor.faceId;
                actor.flashTimer = 0;
                return;
            }
            actor.setAnimation(animation);
        }
    }

    /**
     * Creates four quick-menu entries, entry i carrying PageAction(i) and the number i + 7, then
     * clears currentMenu before handing the list to MainMenu.
     */
    public final void buildSideMenu() {
        Vector items = new Vector<>();
        for (int i1 = 0; i1 < 4; i1++) {
            items.addElement(MainMenu.getInstance().createCallbackItem(StringTable.quickMenuLabels[i1], new PageAction(this, i1), i1 + 7));
        }
        MainMenu.getInstance().currentMenu = null;
        MainMenu.getInstance().setItems(items);
    }

    /**
     * Per-frame logic: chooses the soft keys from the current map selection, plays the duel
     * introduction, updates effects and counts down the message on show.
     */
    public final void update2() {
        GameCanvas.settings.update();
        // Soft keys follow the selection only in screen mode 0, where there is no pointer menu
        // taking their place.
        if (GameCanvas.screenMode == 0 && GameMap.selected != null) {
            // The target button appears only for a focused actor with an id above 2000000000 and a
            // selection that is not a trade item (alignment 5).
            if (focusedActor != null && (((Widget) GameMap.selected).alignment != 5 && focusedActor.levelId > 2000000000)) {
                rightItem = targetButton;
            } else {
                rightItem = null;
            }
            centerItem = GameMap.talkCommand;
            // For an actor selection (alignment 0) the center key shows the actor's name; names
            // longer than 8 characters are cut to 8 and get a suffix appended.
            if (((Widget) GameMap.selected).alignment == 0) {
                ((MenuItem) centerItem).label = ((MapActor) GameMap.selected).name;
                if (((MenuItem) centerItem).label.length() > 8) {
                    ((MenuItem) centerItem).label = new StringBuffer(String.valueOf(((MenuItem) centerItem).label.substring(0, 8)))
                            .append(BattleScreen2.copyValueOf("", (11 * 10 + (2 + 2)) / (10 + 10), 58)).toString();
                }
            }
        }
        // Once the selection is gone, the talk command and the right key are removed together.
        if (GameMap.selected == null && centerItem == GameMap.talkCommand) {
            centerItem = null;
            rightItem = null;
        }
        // Duel introduction, advanced step by step
        if (cutsceneActive) {
            // Stage 1 waits until the fade has finished (fadeState -1); the host is the actor with
            // id -100, who announces both duellists by name.
            if (cutsceneStep == 1 && GameCanvas.fadeState == -1) {
                System.out.println(new StringBuffer(WorldScreen.decode((13 + (13 + 13) + (3 + 3)) / (13 + 13), 12,
                        "")).append(cutsceneStep).toString());
                cutsceneStep = 2;
                Walker host = GameMap.findActor(-100);
                Walker first = GameMap.findActor(duelFirstId);
                Walker second = GameMap.findActor(duelSecondId);
                if (first != null && second != null) {
                    Camera.getInstance().follow = host;
                    System.out.println(PackedResources.lastIndexOf((17 + 17 + (17 << 2) + (3 + 3)) / (17 + 17),
                            ""));
                    host.say(150,
                            new StringBuffer(String.valueOf(StringTable.duelAnnounce[0])).append(first.name).append(StringTable.duelAnnounce[1]).append(second.name)
                            .append(StringTable.duelAnnounce[2]).toString(), (byte) 1);
                } else {
                    // If either duellist has left the map the introduction is ended and every
                    // actor is released.
                    endCutscene();
                }
            }
            // Stage 2 checks only on every fourth frame and waits until the host's speech bubble
            // is gone.
            if (cutsceneStep == 2 && GameCanvas.frameTick % 4 == 2 && GameMap.findActor(-100).bubble == null) {
                cutsceneStep = 3;
                MapActor first = GameMap.findActor(duelFirstId);
                MapActor second = GameMap.findActor(duelSecondId);
                if (first != null && second != null) {
                    // Places the duellists one tile apart at the right of the arena; with a tile
                    // size of 24 the second starts at x 600 and the first at x 576, both with
                    // action -5.
                    second.startX = 26 * GameMap.tileSize - GameMap.tileSize;
                    second.action = -5;
                    first.startX = 26 * GameMap.tileSize - (GameMap.tileSize << 1);
                    first.action = -5;
                    Camera.getInstance().follow = first;
                } else {
                    endCutscene();
                }
            }
            // Stage 3 waits until both duellists are idle (action 0) and then queues four lines
            // for the host, the camera following the host.
            if (cutsceneStep == 3) {
                MapActor first = GameMap.findActor(duelFirstId);
                MapActor second = GameMap.findActor(duelSecondId);
                if (first != null && second != null && (first.action == 0 && second.action == 0)) {
                    cutsceneStep = 4;
                    Walker host = GameMap.findActor(-100);
                    Camera.getInstance().follow = host;
                    host.say(200,
                            new StringBuffer(String.valueOf(StringTable.duelSpeech[0])).append(first.name).append(StringTable.duelAnnounce[1])
                            .append(second.name).toString(), (byte) 1);
                    host.say(200, StringTable.duelSpeech[1], (byte) 1);
                    host.say(150, StringTable.duelSpeech[2], (byte) 1);
                    host.say(100, StringTable.duelSpeech[3], (byte) 1);
                }
            }
            // Stage 4 keeps both duellists at state 4 every frame until the host has no bubble and
            // an empty speech queue.
            if (cutsceneStep == 4) {
                Walker first = GameMap.findActor(duelFirstId);
                Walker second = GameMap.findActor(duelSecondId);
                if (first != null && second != null) {
                    first.state = 4;
                    second.state = 4;
                }
                Walker host;
                if ((host = GameMap.findActor(-100)).bubble == null && host.queue.size() == 0) {
                    // Only the first duellist's client sends code 101 to the second, so the
                    // request leaves once and not from every watching client.
                    if (duelFirstId == GameMidlet.player.levelId) {
                        ServerSender.getInstance().sendPair(duelSecondId, 101);
                    }
                    cutsceneTimer = 0;
                    cutsceneStep = 5;
                }
            }
        }
        // Stage 5 runs outside the cutsceneActive check, so it keeps counting after the flag is
        // cleared; setting the timer back to -1 is what stops it.
        if (cutsceneStep == 5 && cutsceneTimer >= 0) {
            cutsceneTimer++;
            if (cutsceneTimer > 20) {
                // On frame 21 a fade particle is added once and the camera goes back to the local
                // player.
                if (cutsceneTimer == 21) {
                    ParticleEffect fade = new ParticleEffect(2, 0);
                    GameCanvas.sprites.addElement(fade);
                    Camera.getInstance().follow = GameMidlet.player;
                    GameMidlet.player.state = 4;
                }
                // A client that is not the first duellist ends the introduction right after frame
                // 20.
                if (GameMidlet.player.levelId != duelFirstId) {
                    cutsceneActive = false;
                    cutsceneTimer = -1;
                }
                // The first duellist's client waits for the player to become idle, then moves to
                // stage 6 and sends code 102 to the second duellist.
                if (GameMidlet.player.action == 0 && GameMidlet.player.levelId == duelFirstId) {
                    cutsceneActive = false;
                    Walker first = GameMap.findActor(duelFirstId);
                    Walker second = GameMap.findActor(duelSecondId);
                    if (first != null && second != null) {
                        first.state = 4;
                        second.state = 4;
                    }
                    cutsceneStep = 6;
                    cutsceneTimer = -1;
                    ServerSender.getInstance().sendPair(duelSecondId, 102);
                }
            }
        }
        // When nothing else holds the right key in screen mode 0 without a transition, it falls
        // back to the secondary button; any transition removes it.
        if (rightItem == null && (GameCanvas.screenMode == 0 && GameCanvas.transition == null)) {
            rightItem = secondaryButton;
        } else if (GameCanvas.transition != null) {
            rightItem = null;
        }
        if (effects.size() > 0) {
            for (int i1 = 0; i1 < effects.size(); i1++) {
                ((Drawable) effects.elementAt(i1)).update();
            }
        }
        // Each message lasts messageDuration frames; when the head runs out it is removed and the
        // next one, if any, gets a full 60 frames.
        if (messageTimer > 0) {
            messageTimer--;
            if (messageTimer == 0) {
                if (messages.size() > 0) {
                    messages.removeElementAt(0);
                }
                if (messages.size() > 0) {
                    messageTimer = messageDuration;
                }
            }
        }
    }

    /**
     * Stops the introduction at once and sets every actor on the map (alignment 0) to state 4,
     * matching what the duellists get in the normal flow.
     */
    public final void endCutscene() {
        cutsceneActive = false;
        cutsceneStep = 0;
        for (int i1 = 0; i1 < GameMap.objects.size(); i1++) {
            Widget object = (Widget) GameMap.objects.elementAt(i1);
            if (object.alignment == 0) {
                ((MapActor) object).state = 4;
            }
        }
    }

    /**
     * A held pointer inside the region (0, 0, screenWidth, 0) is consumed here, so it is not
     * handled twice, and the player's id is reported.
     */
    public final void update() {
        if (GameCanvas.pointerHeld && GameCanvas.isPointerInRegion(0, 0, GameCanvas.screenWidth, 0)) {
            GameCanvas.pointerHeld = false;
            StatsReporter.getInstance().sendValue(GameMidlet.player.levelId);
        }
        // The superclass update is skipped only while a transition exists and the tutorial is
        // active, so the tutorial owns the input then.
        if (GameCanvas.transition == null || !TutorialScreen.active) {
            super.update();
        }
        // Camera and player update every frame, even while the tutorial blocks the superclass.
        Camera.getInstance().update();
        GameMidlet.player.keyRepeated();
        GameMidlet.player.update();
    }

    /**
     * Paints the overlay first so the superclass paint, when it runs, draws on top of it; the
     * overlay background from GameCanvas comes last.
     */
    public final void paint(Graphics graphics) {
        paintOverlay(graphics);
        if (GameCanvas.transition == null || !TutorialScreen.active) {
            super.paint(graphics);
        }
        GameCanvas.paintOverlayBackground(graphics);
    }

    /**
     * Draws the settings background, the effects, the settings foreground and finally the head
     * message, resetting the graphics state between the layers.
     */
    public final void paintOverlay(Graphics graphics) {
        GameCanvas.resetGraphics(graphics);
        GameCanvas.settings.paintBackground(graphics);
        if (effects.size() > 0) {
            for (int i1 = 0; i1 < effects.size(); i1++) {
                ((Drawable) effects.elementAt(i1)).paint(graphics);
            }
        }
        GameCanvas.settings.paintForeground(graphics);
        GameCanvas.resetGraphics(graphics);
        if (messages.size() != 0) {
            String message = (String) messages.elementAt(0);
            int steps;
            // Steps are the frames since the message began, limited to 10.
            if ((steps = messageDuration - messageTimer) > 10) {
                steps = 10;
            }
            // The message slides in from the right edge
            int textX = GameCanvas.screenWidth;
            // Halves the x position once per step so the text slides in from the right edge; with
            // a width of 240 it is at 240 on the first frame, 30 after three frames and 0 after
            // ten.
            for (int i3 = 0; i3 < steps; i3++) {
                textX >>= 1;
            }
            GameCanvas.fireMenuItem.drawString(graphics, message, textX + 3, 2, 0);
        }
        GameCanvas.resetGraphics(graphics);
    }

    /**
     * Handles dialog commands: 0 opens the command menu, 2 reports the focused actor (which must
     * be set) and 52 comes from the map error dialog shown by loadScene.
     */
    public final void onCommand(int id, int value) {
        switch (id) {
            case 0:
                openCommandMenu();
                return;
            case 2:
                StatsReporter.getInstance().sendSelect(focusedActor.levelId);
                return;
            case 52:
                // Command 52 leaves only when the location map screen is showing (map id -1),
                // sending event 8 so the server picks a place.
                if (GameCanvas.currentScreen == MapScreen2.instance && GameMap.mapId == -1) {
                    GameCanvas.showExit();
                    StatsReporter.getInstance().sendEvent(8);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the map from the server's scene data, restores the player and the received actors,
     * reports the position and returns the screen to its normal state.
     */
    public final void loadScene(byte map, byte sceneId, short startX, short startY, Vector objects, Vector npcs, Vector portals) {
        // Scene -1 means the map could not be loaded; an error dialog with command 52 is shown and
        // nothing else changes.
        if (sceneId == -1) {
            GameCanvas.showSingleChoice(StringTable.mapErrorText, 52, null);
            return;
        }
        // NPCs and portals are taken only while no scene is set yet; otherwise the ones already
        // held stay.
        if (GameMap.currentScene == -1) {
            GameMap.npcs = npcs;
            GameMap.portals = portals;
        }
        // The map id is captured before settings.select so the later check can tell whether the
        // map changed.
        final int lastMap = GameMap.mapId;
        GameCanvas.settings.select(map);
        GameCanvas.prepareMap();
        mapId = map;
        subMapId = sceneId;
        focusedActor = null;
        GameMap.selected = null;
        GameMidlet.player.action = 0;
        // This reduces to: not flagR, the same map as before and a current scene already set; then
        // the map is kept and only its contents are cleared, otherwise the map is loaded again.
        if (!GameCanvas.flagR && map == lastMap && (map != lastMap || GameMap.currentScene != -1) && (GameMap.currentScene != -1 || GameMap.mapId != 14 && GameMap.mapId != 15 && GameMap.mapId != 16)) {
            effects.removeAllElements();
            GameMap.objects.removeAllElements();
            GameMap.decorations.removeAllElements();
            GameCanvas.sprites.removeAllElements();
            // The player is added back because the objects list was just emptied.
            GameMap.addActor(GameMidlet.player);
        } else {
            // On the load path the player's x and y (held in width and height) move to startX and
            // startY only when the map changed.
            GameMidlet.player.justAdded = false;
            if (map != lastMap) {
                GameMidlet.player.width = startX;
                GameMidlet.player.height = startY;
            }
            GameMap.objects.removeAllElements();
            // Loads map data for map + 1, an offset from the server's map number.
            GameCanvas.settings.loadMap(map + 1);
        }
        if (npcs != null) {
            GameMap.initNpcs();
        }
        // A pending teleport overrides the position, and -1 marks it as used.
        if (GameMap.teleportX != -1) {
            GameMidlet.player.setPosition(GameMap.teleportX, GameMap.teleportY);
            GameMap.teleportY = -1;
            GameMap.teleportX = -1;
        }
        // A pending spawn point also overrides the position and is reported at once with facing 0.
        if (GameMap.spawnX != -1) {
            GameMidlet.player.width = GameMap.spawnX;
            GameMidlet.player.height = GameMap.spawnY;
            GameMap.spawnY = -1;
            GameMap.spawnX = -1;
            sendInitialRequests(GameMidlet.player.width, GameMidlet.player.height, GameMidlet.player.direction, 0);
        }
        GameCanvas.clearKeyTaps();
        // If another screen is showing, this one is entered directly when
        // LevelMenu.transitionState is 0; otherwise the state becomes 2 and the splash screen is
        // entered.
        if (GameCanvas.currentScreen != this) {
            if (LevelMenu.transitionState == 0) {
                getInstance().onEnter2();
            } else {
                LevelMenu.transitionState = 2;
                SplashScreen.getInstance().onEnter2();
            }
        }
        // Copies the received objects in: actors (alignment 0) and trade items (alignment 5);
        // other kinds are skipped.
        for (int i1 = 0; i1 < objects.size(); i1++) {
            Widget object = (Widget) objects.elementAt(i1);
            if (object.alignment == 0) {
                MapActor actor = (MapActor) object;
                // The received position becomes the actor's start point, so it stands still until
                // moves are queued.
                actor.startX = actor.width;
                actor.startY = actor.height;
                actor.savedDirection = actor.direction;
                actor.refreshLook();
                // The received copy of the local player is not added, since GameMidlet.player is
                // already on the map.
                if (actor.levelId != GameMidlet.player.levelId) {
                    applyClass(actor);
                    GameMap.addActor(actor);
                }
            } else if (object.alignment == 5) {
                TradeItem item = (TradeItem) object;
                item.drawX = item.width;
                item.drawY = item.height;
                GameMap.objects.addElement(item);
            }
        }
        // A pending respawn point sends its own location; otherwise the player's y is moved down
        // by one and the current position is sent.
        if (RespawnPoint.pending) {
            sendInitialRequests(RespawnPoint.location.row, RespawnPoint.location.column, GameMidlet.player.direction, GameMidlet.player.facing);
        } else {
            GameMidlet.player.height++;
            sendCurrentPosition();
        }
        // Reports the player's face id as an action so other clients see the right look.
        setPlayerAction(GameMidlet.player.faceId);
        if (GameCanvas.screenMode == 0 && GameCanvas.transition == null) {
            leftItem = menuButton;
        }
        focusedActor = null;
        // On map 25 the dialog stays open; on every other map it is closed.
        if (GameMap.mapId != 25) {
            GameCanvas.closeDialog();
        }
        // Calls sizeChanged so the layout is recomputed for the new map.
        GameCanvas.instance.sizeChanged(0, 0);
        // With flagR set, a tutorial may start depending on map id and tutorial progress, and both
        // soft keys are removed.
        if (GameCanvas.flagR) {
            if (GameMap.mapId == 9 && TutorialScreen.tutorialStep != 0) {
                (GameCanvas.transition = new TutorialScreen()).advanceTutorial();
            } else if (!RespawnPoint.pending && GameMap.mapId == 23) {
                (GameCanvas.transition = new TutorialScreen()).startMapTutorial();
            } else if (GameMap.mapId == 25 && TutorialScreen.levelStep > 0) {
                (GameCanvas.transition = new TutorialScreen()).startLevelStep(instance);
            }
            leftItem = null;
            rightItem = null;
        }
        // Resets the player's walking and state whatever happened above, and frees the screen for
        // input.
        GameMidlet.player.autoWalk = false;
        GameMidlet.player.facing = 0;
        GameMidlet.player.state = 4;
        busy = false;
        cutsceneActive = false;
        GameCanvas.menuScreen = null;
        // Map 108 recenters the camera instead of keeping its old position.
        if (GameMap.mapId == 108) {
            Camera.getInstance().reset();
            Camera.getInstance().center();
        }
        // A fade that has not started (0) is started here (1).
        if (GameCanvas.fadeState == 0) {
            GameCanvas.fadeState = 1;
        }
    }

    /**
     * Maps the menu choice to a server event: 0 to 3, 1 to 7, 2 and 4 to 21, 3 and 5 to 22; any
     * other value sends event 0.
     */
    public static void openSelectedMenu() {
        int menu = 0;
        switch (selectedMenu) {
            case 0:
                menu = 3;
                break;
            case 1:
                menu = 7;
                break;
            case 2:
                menu = 21;
                break;
            case 3:
                menu = 22;
                break;
            case 4:
                menu = 21;
                break;
            case 5:
                menu = 22;
                break;
            default:
                break;
        }
        StatsReporter.getInstance().sendEvent(menu);
    }

    /**
     * Ignored while a category is already chosen; otherwise sends the position, stores the
     * category for showCategoryShop and sends event 8.
     */
    public final void updateMoneyDisplay(byte category) {
        if (selectedCategory != -1) {
            return;
        }
        sendCurrentPosition();
        System.out.println(new StringBuffer(PackedResources.lastIndexOf((15 * 14 + (3 + (3 + 3))) / (15 + (15 + 15)), ""))
                .append(category).toString());
        GameCanvas.showExit();
        selectedCategory = category;
        StatsReporter.getInstance().sendEvent(8);
    }

    /**
     * Sends the position only in GameMidlet states 9 and 11 and never during the duel
     * introduction; the start point is kept so the player stands there.
     */
    public static void sendInitialRequests(int x, int y, int direction, int facing) {
        if (GameMidlet.state != 9 && GameMidlet.state != 11 || cutsceneActive) {
            return;
        }
        GameMidlet.player.startX = x;
        GameMidlet.player.startY = y;
        ServerSender.getInstance().sendTarget(x, y, direction, facing);
    }

    /**
     * Uses the player's width and height as x and y, as the rest of this screen does.
     */
    public final void sendCurrentPosition() {
        sendInitialRequests(GameMidlet.player.width, GameMidlet.player.height, GameMidlet.player.direction, GameMidlet.player.facing);
    }

    /**
     * Queues a received move for another actor; moves for the local player, moves during the
     * introduction and unknown ids are ignored.
     */
    public static void queueAnimation(int actorId, int x, int y, int direction, short facing) {
        MapActor actor = GameMap.findActor(actorId);
        if (actorId != GameMidlet.player.levelId && !cutsceneActive) {
            if (actor != null) {
                // An actor that was just added and is idle jumps straight to the first received
                // point instead of walking there.
                if (actor.justAdded && actor.action == 0) {
                    actor.justAdded = false;
                    actor.setPosition(x, y);
                    actor.facing = facing;
                }
                if (actor.animState == -3) {
                    actor.animState = 0;
                }
                actor.hopCounter = -1;
                // Steps are queued only while the actor is idle; the facing value travels in the
                // step's flags.
                if (actor.action == 0) {
                    GridCell step;
                    (step = new GridCell(x, y, direction)).flags = facing;
                    actor.moveQueue.addElement(step);
                }
            }
            return;
        }
    }

    /**
     * Replaces any actor with the same id, so one id never has two entries; justAdded makes the
     * first queued move jump into place.
     */
    public final void finishActorMove(MapActor actor) {
        applyClass(actor);
        actor.refreshLook();
        actor.justAdded = true;
        MapActor previous;
        if ((previous = GameMap.findActor(actor.levelId)) != null) {
            GameMap.objects.removeElement(previous);
        }
        GameMap.addActor(actor);
    }

    /**
     * Takes the class type from the actor's item of type 50; without one the class type stays as
     * it was.
     */
    private static void applyClass(MapActor actor) {
        SpriteLayer layer;
        if ((layer = RecordCache.findByType(actor.items, 50)) != null) {
            actor.classType = layer.classType;
        }
    }

    /**
     * Marks the actor to be removed when it reaches its destination instead of at once, and
     * removes its effect, if any, from effects.
     */
    public static void clearActorEffect(int actorId) {
        MapActor actor;
        if ((actor = GameMap.findActor(actorId)) != null) {
            actor.kill();
            actor.removeOnArrival = true;
            Drawable effect;
            if ((effect = MapScreen.findEffect(actorId)) != null) {
                effects.removeElement(effect);
            }
        }
    }

    /**
     * Opens text input with this screen as the callback, so the typed text comes back through
     * accept.
     */
    public final void onRelease(int key) {
        InputScreen.getInstance().showInput(key, this);
        super.onRelease(key);
    }

    /**
     * Whitespace-only text is dropped; the checks that follow decide whether the text goes
     * privately to the focused actor or to everyone.
     */
    public final void accept(String text) {
        if (text.trim().equals("")) {
            return;
        }
        // Text that contains this marker goes only to the focused actor, and is dropped when no
        // actor is focused.
        if (text.indexOf(SoundPlayer.decodeText("t", ((6 << 2) + (4 + (4 + 4))) / (6 + (6 + 6)))) != -1) {
            if (focusedActor != null) {
                StatsReporter.getInstance().sendIdText(focusedActor.levelId, text);
            }
            return;
        }
        // Text starting with this prefix, while the focused actor shows a bubble, is sent back to
        // that actor with the bubble's lines quoted after it.
        if (text.indexOf(WorldScreen.decode(((13 << 2) + (4 + 4)) / (13 + 13), 109, "7")) == 0 && focusedActor != null) {
            if (focusedActor.bubble != null && focusedActor.bubble.lines != null) {
                String reply = new StringBuffer(String.valueOf(text))
                        .append(decode((11 * 10 + (2 + 2)) / (11 + 11), 61, "")).toString();
                // Each bubble line is appended after a space, in order.
                for (int i1 = 0; i1 < focusedActor.bubble.lines.length; i1++) {
                    reply = new StringBuffer(String.valueOf(reply)).append(" ").append(focusedActor.bubble.lines[i1]).toString();
                }
                String message = new StringBuffer(String.valueOf(reply))
                        .append(BattleScreen2.copyValueOf("", (22 * 17 + (4 << 2)) / (17 << 2), 18)).toString();
                StatsReporter.getInstance().sendIdText(focusedActor.levelId, message);
                return;
            }
        }
        // Text that matched neither case, or a prefix without a bubble to quote, goes out as
        // ordinary chat.
        ServerSender.getInstance().sendText(text);
    }

    /**
     * Shows chat from an actor as a bubble, except on maps 24 and 53, where nothing is shown.
     */
    public static void showActorMessage(int actorId, String text) {
        if (GameMap.mapId != 24 && GameMap.mapId != 53) {
            Walker actor;
            if ((actor = GameMap.findActor(actorId)) == null) {
                return;
            }
            // Clearing the bubble first makes the new text replace any speech still showing.
            actor.bubble = null;
            // Ids from 2000000000 up get bubble style 1, lower ids style 0.
            actor.say(100, text, (byte) (actorId >= 2000000000 ? 1 : 0));
            // Only ids below 2000000000 are also written into the chat log, as the name followed
            // by the text.
            if (actorId < 2000000000) {
                ChatPanel panel = ChatPanel.getInstance();
                String line = new StringBuffer(String.valueOf(actor.name))
                        .append(WorldScreen.decode(((14 << 2) + (4 + (4 + 4))) / (4 << 2), 95, "1j")).append(text).toString();
                panel.rootItem.addText(line);
            }
            return;
        }
    }

    /**
     * Sends code 101 only when an actor is focused and idle.
     */
    public static void confirmAttack() {
        if (focusedActor != null && focusedActor.action == 0) {
            ServerSender.getInstance().sendPair(focusedActor.levelId, 101);
            return;
        }
    }

    /**
     * Expects focusedActor to be set; the prompt gets the item's two prices (pos[0] and pos[1])
     * and one action for each.
     */
    public final void showDetails(int itemId) {
        if (focusedActor == null) {
            return;
        }
        SpriteLayer item;
        GameCanvas.showQuantityPrompt((item = (SpriteLayer) RecordCache.getSprite((short) itemId)).pos[0], item.pos[1], new ResultAction(this, item), new TargetGoldBuyAction(this, item), null);
    }

    /**
     * Expects focusedActor to be set; confirmAction checks this before calling.
     */
    public static void sendAttack(int action) {
        ServerSender.getInstance().sendPair(focusedActor.levelId, action);
    }

    /**
     * Type -1 means the server refused, and error holds the text to show.
     */
    public final void startBattle(int fromId, int toId, int type, String error, int value) {
        if (type == -1) {
            GameCanvas.showAlert(error);
            return;
        }
        // Mode 1 marks a server-started interaction of the given type; value is passed through for
        // types 102 and 103.
        startInteraction(1, fromId, toId, type, value);
    }

    /**
     * Item id -1 means the gift failed; for the giver, the new money, gold and extra from the
     * server are applied before the animation starts.
     */
    public final void onBattleResult(int fromId, int toId, int itemId, String error, int debugValue, int money, int gold, int extra) {
        if (itemId == -1) {
            GameCanvas.showAlert(error);
            return;
        }
        if (fromId == GameMidlet.player.levelId) {
            System.out.println(new StringBuffer(SoundPlayer.decodeText("", ((8 << 2) + (2 + 2)) / (4 + 4))).append(debugValue)
                    .toString());
            GameMidlet.player.updateStats(money, gold, extra);
        }
        startInteraction(0, fromId, toId, itemId, 0);
    }

    /**
     * Links two idle actors for an interaction; if either is missing or busy (action not 0)
     * nothing changes.
     */
    private final void startInteraction(int mode, int fromId, int toId, int type, int value) {
        MapActor from = GameMap.findActor(fromId);
        MapActor to = GameMap.findActor(toId);
        if (from != null && to != null) {
            if (from.action == 0 && to.action == 0) {
                // Both actors keep the initiator's id and the target's id so later code can find
                // the pair.
                from.targetId = to.levelId;
                from.initiatorId = from.levelId;
                to.initiatorId = from.levelId;
                to.targetId = to.levelId;
                // The local initiator steps 15 px to the near side of the target, on the same row;
                // a player at x 100 and a target at x 160 go to x 145.
                if (fromId == GameMidlet.player.levelId) {
                    GameMidlet.player.startY = to.height;
                    int x;
                    if (GameMidlet.player.width < to.width) {
                        x = to.width - 15;
                    } else {
                        x = to.width + 15;
                    }
                    GameMidlet.player.startX = x;
                    sendInitialRequests(x, to.height, GameMidlet.player.direction, GameMidlet.player.facing);
                }
                // The local target reports its position, with a direction that depends on the
                // initiator's direction (defaultQueueSize when that is 0, else 0).
                if (toId == GameMidlet.player.levelId) {
                    sendInitialRequests(GameMidlet.player.width, GameMidlet.player.height, from.direction == 0 ? (int) Walker.defaultQueueSize : 0,
                            GameMidlet.player.facing);
                }
                if (mode == 1) {
                    // hopCounter -1 stops the target's hopping while the interaction plays.
                    to.hopCounter = -1;
                    // Type 0 just marks both actors -3 and logs a message; 100 and 101 clear both
                    // move queues and send the initiator to the target.
                    switch (type) {
                        case 0:
                            from.action = -3;
                            to.action = -3;
                            addText(new StringBuffer(String.valueOf(from.name)).append(" ").append(StringTable.interactText)
                                    .append(to.name).toString());
                            break;
                        case 100:
                            if (to.action == 0) {
                                from.action = -2;
                                to.action = -2;
                                from.moveQueue.removeAllElements();
                                to.moveQueue.removeAllElements();
                                from.partner = to;
                                from.moveTo(to.width, to.height + 5);
                            }
                            break;
                        // Type 101 walks the initiator to 20 px on the near side, 2 px lower; a
                        // target at x 160 approached from the left gives x 140.
                        case 101:
                            if (to.action == 0) {
                                from.action = 11;
                                to.action = 11;
                                from.moveQueue.removeAllElements();
                                to.moveQueue.removeAllElements();
                                from.partner = to;
                                if (from.width < to.width) {
                                    from.moveTo(to.width - 20, to.height + 2);
                                    break;
                                }
                                from.moveTo(to.width + 20, to.height + 2);
                            }
                            break;
                        // Types 102 and 103 share one path and store value on both actors.
                        case 102:
                        case 103:
                            from.action = 12;
                            to.action = 12;
                            to.actionValue = from.actionValue = (short) value;
                            addText(new StringBuffer(String.valueOf(from.name)).append(" ").append(StringTable.actionLabel).append(" ")
                                    .append(to.name).toString());
                            break;
                        // Any other type only logs a message and leaves both actors' actions
                        // unchanged.
                        default:
                            addText(new StringBuffer(String.valueOf(from.name)).append(" ")
                                    .append(SoundPlayer.decodeText("",
                                    (11 + 11 + (11 << 2) + (3 + 3)) / (11 + (11 + 11)))).append(" ").append(to.name)
                                    .toString());
                            break;
                    }
                } else {
                    // Mode 0 is a gift: the giver gets action 9, the receiver action 8 and the
                    // item id, read later by updateActorItems.
                    from.action = 9;
                    to.action = 8;
                    to.hopCounter = -1;
                    to.offeredItemId = type;
                    SpriteBase item = RecordCache.getSprite((short) type);
                    addText(new StringBuffer(String.valueOf(from.name)).append(" ").append(StringTable.giveText).append(" ").append(item.label)
                            .append(" ").append(StringTable.toText).append(" ").append(to.name).toString());
                }
                // Both actors keep their current face id and restart the flash timer, whatever the
                // mode or type.
                to.savedFaceId = to.faceId;
                to.flashTimer = 0;
                from.savedFaceId = from.faceId;
                from.flashTimer = 0;
                return;
            }
            return;
        }
    }

    /**
     * Puts the offered item on the actor: if an item of the same sprite type is already worn its
     * code is replaced, otherwise a new record is added and the look refreshed.
     */
    public static void updateActorItems(MapActor actor) {
        SpriteLayer item;
        ItemRecord record;
        if ((record = RecordCache.findEntryBySprite((item = (SpriteLayer) RecordCache.getSprite((short) actor.offeredItemId)).dirBits, actor.items)) == null) {
            actor.addItem(new ItemRecord((short) actor.offeredItemId));
            actor.refreshLook();
            return;
        }
        record.code = (short) actor.offeredItemId;
    }

    /**
     * Sends the actor's id and shows a notice built from the request text, the actor's name and
     * the accept label; null does nothing.
     */
    public static void announceDefeat(MapActor actor) {
        if (actor == null) {
            return;
        }
        OutgoingPacketWriter.getInstance().sendNumber(actor.levelId);
        GameCanvas.showAlert(new StringBuffer(String.valueOf(StringTable.requestText)).append(" ").append(actor.name)
                .append(PackedResources.lastIndexOf((17 + 17 + (17 << 2) + (4 + (4 + 4))) / (6 + (6 + 6)), "")).append(StringTable.acceptLabel)
                .toString());
    }

    /**
     * Adds an invitation to the chat list with accept and decline actions bound to the actor, and
     * counts it as unread when the chat is not showing.
     */
    public final void showActorText(MapActor actor, String text) {
        MessageLog panel;
        (panel = new MessageLog(StringTable.inviteTitle, -2, new MenuItem(StringTable.acceptLabel, new AcceptInviteAction(this, actor)), new MenuItem(StringTable.declineLabel, new EnterLevelAction(this, actor)), false)).addText(text);
        ChatPanel chat = ChatPanel.getInstance();
        panel.dirty = true;
        chat.addItem(panel);
        if (GameCanvas.currentScreen != ChatPanel.getInstance()) {
            BaseScreen3.unreadCount++;
        }
    }

    /**
     * With clearUnit set, Unit2 is reset and cleared before the alert appears.
     */
    public static void showResult(boolean clearUnit, String text) {
        if (clearUnit) {
            Unit2.reset();
            Unit2.clear();
        }
        GameCanvas.showAlert(text);
    }

    /**
     * Shows a waiting notice and sends a trade request to the focused actor; without one nothing
     * happens.
     */
    public static void openTradeWindow() {
        if (focusedActor != null) {
            GameCanvas.showInfo(StringTable.requestText);
            ServerSender.getInstance().sendTrade(focusedActor.levelId);
        }
    }

    /**
     * Removes an item from another actor; the local player's items are left alone here.
     */
    public static void removeItem(int actorId, int itemId) {
        if (actorId == GameMidlet.player.levelId) {
            return;
        }
        MapActor actor;
        ItemRecord record;
        if ((actor = GameMap.findActor(actorId)) != null && (record = RecordCache.findById(actor.items, itemId)) != null) {
            actor.items.removeElement(record);
        }
    }

    public final void applyInputMap(int[] values) {
        RankingScreen.getInstance().setValues(values);
        RankingScreen.getInstance().open(this);
    }

    /**
     * Keeps the received list as the player's item list; if the main menu is waiting for it the
     * status dialog opens, otherwise the inventory pages.
     */
    public final void onSceneList(Vector items) {
        GameMidlet.itemList = items;
        if (MainMenu.getInstance().waiting) {
            MainMenu.getInstance();
            MainMenu.showStatusDialog();
            return;
        }
        showFirstPage();
    }

    /**
     * Toggles an item on an actor and, for the local player, refreshes the open pages; an unknown
     * actor id ends the call.
     */
    public static void useItem(int actorId, short itemId) {
        MapActor actor;
        if ((actor = GameMap.findActor(actorId)) == null) {
            return;
        }
        SpriteBase item;
        // Sprites with dirBits -1 are handled as pets: using the current pet removes it from the
        // map, any other sets it and asks for a refresh.
        if ((item = RecordCache.getSprite(itemId)).dirBits == -1) {
            if (actor.petId == itemId) {
                PatrolEnemy pet;
                if ((pet = GameMap.findPet(actor.levelId)) != null) {
                    GameMap.objects.removeElement(pet);
                    actor.petId = -1;
                }
            } else {
                actor.setPet(itemId);
                StatsReporter.getInstance().sendRefresh(actor.levelId);
            }
        } else {
            // Other items toggle: a worn item is removed, a missing one is inserted and the look
            // refreshed.
            ItemRecord record;
            if ((record = RecordCache.findById(actor.items, itemId)) != null) {
                actor.items.removeElement(record);
            } else {
                actor.insertItem(new ItemRecord(itemId));
                actor.refreshLook();
            }
        }
        if (actorId == GameMidlet.player.levelId) {
            if (GameCanvas.currentScreen == PageMenu.getInstance()) {
                PageMenu.getInstance().refreshSelection();
            }
            // The cached item list is dropped so the next inventory view asks for it again.
            GameMidlet.itemList = null;
            GameCanvas.closeDialog();
        }
        busy = false;
    }

    /**
     * Wraps the use command in a menu entry when confirm is set, so the player opens a menu before
     * using the item.
     */
    public final MenuItem createUseCommand(Vector items, int list, int slot, boolean confirm) {
        MenuItem use = new MenuItem(StringTable.useLabel, new SelectionCheckTask(this, items, list, slot));
        if (confirm) {
            return new MenuItem(StringTable.menuLabel, new MenuAction(this, use));
        }
        return use;
    }

    /**
     * Opens two pages: inventory from GameMidlet.itemList, which must be set, with entry mode 1,
     * and equipment from the player with mode 0.
     */
    public final void showFirstPage() {
        MapActor player = GameMidlet.player;
        if (GameCanvas.currentScreen == MainMenu.instance) {
            return;
        }
        PageMenu.getInstance().closing = true;
        PageMenu.getInstance().setData(new String[]{StringTable.inventoryTitle, StringTable.equipmentTitle}, new Vector[]{buildItemEntries(GameMidlet.itemList, player.levelId, 1), buildEquipmentList(player, 0)}, null);
        // Page 1 uses the player's own items without confirmation; page 0 uses the item list with
        // a confirming menu.
        PageMenu.getInstance().setPageFocus(createUseCommand(player.items, 0, 0, false), 1);
        PageMenu.getInstance().setPageFocus(createUseCommand(GameMidlet.itemList, 1, 0, true), 0);
        if (GameCanvas.currentScreen != PageMenu.getInstance()) {
            PageMenu.getInstance().onEnter2();
        }
    }

    /**
     * Builds entries from a copy of the actor so the filtering never changes the actor's own item
     * list.
     */
    public final Vector buildEquipmentList(MapActor actor, int mode) {
        MapActor copy;
        (copy = new MapActor()).name = actor.name;
        copy.setMoney(actor.getMoney());
        copy.levelId = actor.levelId;
        copy.petId = actor.petId;
        copy.petEnergy = actor.petEnergy;
        for (int i2 = 0; i2 < actor.items.size(); i2++) {
            ItemRecord record;
            SpriteBase item;
            // Unknown sprites and items whose dirBits is 30 or 40 are left out.
            if ((item = RecordCache.getSprite((record = (ItemRecord) actor.items.elementAt(i2)).code)) != null && item.dirBits != 30 && item.dirBits != 40) {
                copy.addItem(record);
            }
        }
        // A pet is shown as an extra entry whose kind is 100 minus its energy; energy 30 gives
        // kind 70.
        if (copy.petId != -1) {
            ItemRecord pet;
            (pet = new ItemRecord(copy.petId)).kind = (byte) (100 - copy.petEnergy);
            copy.items.addElement(pet);
        }
        return buildItemEntries(copy.items, copy.levelId, 0);
    }

    /**
     * Builds one InventoryEntry per record, each with an ActionRequest carrying the record, the
     * owner, the mode and the index.
     */
    public final Vector buildItemEntries(Vector items, int ownerId, int mode) {
        Vector entries = new Vector<>();
        for (int i3 = 0; i3 < items.size(); i3++) {
            int index = i3;
            ItemRecord record;
            SpriteBase item = RecordCache.getSprite((record = (ItemRecord) items.elementAt(index)).code);
            String label = null;
            // Only the local player's entries get an action label, and in mode 0 items that are
            // menu keys get none either.
            if (ownerId == GameMidlet.player.levelId && (!RecordCache.isMenuKey(item.dirBits) || mode != 0)) {
                // Mode 1 gets the item-list action, 2 buy, 3 sell and any other mode the equipped
                // action.
                if (mode == 1) {
                    label = StringTable.itemListAction;
                } else if (mode == 2) {
                    label = StringTable.buyLabel;
                } else if (mode == 3) {
                    label = StringTable.sellLabel;
                } else {
                    label = StringTable.equippedAction;
                }
            }
            entries.addElement(new InventoryEntry(this, label, new ActionRequest(this, record, ownerId, mode, index), record, index, mode));
        }
        return entries;
    }

    private final MenuItem createStatsEntry(RecordData stats) {
        return new StatsPanel(this, null, null, stats);
    }

    /**
     * Opens one info page whose only entry is the stats panel, passed as the page menu's extra
     * entries.
     */
    public final void showStats(RecordData stats) {
        Vector entries;
        (entries = new Vector<>()).addElement(createStatsEntry(stats));
        PageMenu.getInstance().closing = true;
        PageMenu.getInstance().setData(new String[]{StringTable.infoTitle}, new Vector[1], entries);
        if (GameCanvas.currentScreen != PageMenu.getInstance()) {
            PageMenu.getInstance().onEnter2();
        }
    }

    /**
     * Draws a bar image centred on x (anchor 17 is Graphics.TOP | Graphics.HCENTER) with a filled
     * part, a highlight line and an end mark.
     */
    public static void drawProgressBar(Graphics graphics, String label, int x, int y, int percent) {
        graphics.drawImage(barImage, x, y + 2, 17);
        // Usable width is the image width minus four scale units.
        int width = barImage.getWidth() - 4 * MenuScreen.scale;
        int filled;
        // Fill is percent of the width, clamped to 0 through width; at scale 1 with a 100 px
        // image, width is 96 and 50 percent gives 48.
        if ((filled = percent * width / 100) > width) {
            filled = width;
        }
        if (filled < 0) {
            filled = 0;
        }
        GameCanvas.leftMenuItem.drawString(graphics, label, x - 32 * MenuScreen.scale, y + 4 * MenuScreen.scale - MenuScreen.smallLineHeight / 2, 1);
        int barX;
        ScrollPanel.fillBox(barX = x - 27 * MenuScreen.scale, y + 4 * MenuScreen.scale - 1, filled, 4 * MenuScreen.scale, 47084, graphics);
        ScrollPanel.fillBox(barX, y + 5 * MenuScreen.scale - 1, filled, 1 * MenuScreen.scale, 8575990, graphics);
        // A one-pixel mark is drawn at the end of the fill.
        ScrollPanel.fillBox(barX + filled, y + 4 * MenuScreen.scale - 1, 1, 4 * MenuScreen.scale, 13379, graphics);
        // The number is drawn only when there is a label; an empty label draws the bar alone.
        if (!label.equals("")) {
            GameCanvas.leftMenuItem.drawString(graphics, new StringBuffer(String.valueOf(percent)).toString(),
                    x + 29 * MenuScreen.scale + GameCanvas.leftMenuItem.stringWidth(SoundPlayer.decodeText("", (23 + (23 << 2) + (4 + (4 + 4))) / (23 + (23 + 23)))),
                    y + 4 * MenuScreen.scale - MenuScreen.smallLineHeight / 2, 1);
        }
    }

    /**
     * Builds the level title from the prefix, a separator, the player's first stat with thousands
     * separators and the suffix.
     */
    public static String buildTitle() {
        return new StringBuffer(String.valueOf(StringTable.levelPrefix))
                .append(SoundPlayer.decodeText("", (12 * 11 + (3 + (3 + 3))) / (12 + (12 + 12)))).append(GameCanvas.formatThousands(GameMidlet.player.stats[0]))
                .append(StringTable.levelSuffix).toString();
    }

    /**
     * Shows the difference as floating text 40 px above the player; an unchanged value shows
     * nothing.
     */
    private static void showStatChange(int oldValue, int newValue) {
        if (oldValue != newValue) {
            GameCanvas.addText(new StringBuffer(String.valueOf(newValue - oldValue > 0 ? "" : "")).append(newValue - oldValue).toString(),
                    GameMidlet.player.width, GameMidlet.player.height - 40, -1, 0, -1);
        }
    }

    /**
     * Handles the server's profile data: for the local player it first shows each stat change,
     * then may open profile pages for the actor.
     */
    public final void showPlayerInfo(int actorId, RecordData stats, MapActor offer, String offerText, short offerId, byte offerType, byte offerMode, String offerLabel, short commandId, String commandLabel) {
        if (actorId == GameMidlet.player.levelId) {
            showStatChange(GameMidlet.playerRecord.slot, stats.slot);
            showStatChange((int) GameMidlet.playerRecord.kind, (int) stats.kind);
            showStatChange((int) GameMidlet.playerRecord.level, (int) stats.level);
            showStatChange((int) GameMidlet.playerRecord.stars, (int) stats.stars);
            showStatChange((int) GameMidlet.playerRecord.flags, (int) stats.flags);
            showStatChange((int) GameMidlet.playerRecord.rank, (int) stats.rank);
            // The new record replaces the old one only after all six differences are shown.
            GameMidlet.playerRecord = stats;
        }
        GameCanvas.closeDialog();
        MapActor actor;
        // Pages are built only when the actor is on the map and infoRequested was set; the flag is
        // cleared so one request opens one view.
        if ((actor = GameMap.findActor(actorId)) != null && infoRequested) {
            infoRequested = false;
            Vector equipment = new Vector<>();
            // The equipment list is built only for other actors; the local player gets an empty
            // one.
            if (actor.levelId != GameMidlet.player.levelId) {
                equipment = buildEquipmentList(actor, 0);
            }
            Vector entries = new Vector<>();
            String title = new StringBuffer(String.valueOf(StringTable.levelPrefix))
                    .append(SoundPlayer.decodeText("", ((18 << 4) + (4 << 2)) / (18 << 2)))
                    .append(GameCanvas.formatTimeAndCount(GameMidlet.player.stats[0], GameMidlet.player.stats[2], GameMidlet.player.points, true)).toString();
            ScrollingText header = new ScrollingText(title, GameCanvas.leftMenuItem.stringWidth(title));
            PatrolEnemy pet = GameMap.findPet(actor.levelId);
            ResultPanel profile = new ResultPanel(null, null, actor, pet, header);
            // Direction 0 turns the actor so the profile panel draws it facing forward.
            actor.direction = 0;
            entries.addElement(profile);
            if (offer != null) {
                offer.title = actor.title;
                entries.addElement(new RewardItem(this, "", null, offerText, actor, offer, offerId, offerType, offerMode, offerLabel));
            }
            if (GameMidlet.player.levelId != actor.levelId) {
                entries.addElement(createStatsEntry(stats));
            }
            // When the main menu is showing, no pages are opened.
            if (GameCanvas.currentScreen != MainMenu.instance) {
                PageMenu.getInstance().closing = true;
                // Local player: an info page, plus a trade page when there is an offer; other
                // actor: info, stats and equipment, with a trade page second when there is an
                // offer.
                if (GameMidlet.player.levelId == actor.levelId) {
                    if (offer != null) {
                        PageMenu.getInstance().setData(new String[]{StringTable.infoTitle, StringTable.tradeTitle}, new Vector[2], entries);
                        // commandId -1 means no extra command on the trade page.
                        if (commandId != -1) {
                            PageMenu.getInstance().setPageFocus(new MenuItem(commandLabel, new UnequipAction(this, commandId)), 1);
                        }
                    } else {
                        PageMenu.getInstance().setData(new String[]{StringTable.infoTitle}, new Vector[1], entries);
                    }
                } else if (offer != null) {
                    PageMenu list = PageMenu.getInstance();
                    String[] titles = {StringTable.infoTitle, StringTable.tradeTitle, StringTable.statsTitle, StringTable.infoTitle};
                    Vector[] pages = new Vector[4];
                    pages[3] = equipment;
                    list.setData(titles, pages, entries);
                    if (commandId != -1) {
                        PageMenu.getInstance().setPageFocus(new MenuItem(commandLabel, new UnequipAction(this, commandId)), 1);
                    }
                } else {
                    PageMenu list = PageMenu.getInstance();
                    String[] titles = {StringTable.infoTitle, StringTable.statsTitle, StringTable.infoTitle};
                    Vector[] pages = new Vector[3];
                    pages[2] = equipment;
                    list.setData(titles, pages, entries);
                }
                if (GameCanvas.currentScreen != PageMenu.getInstance()) {
                    PageMenu.getInstance().onEnter2();
                }
            }
        }
    }

    /**
     * Lists the offers of one category as buy entries on a single page titled title.
     */
    public final void action(String title, int category) {
        Vector offers = new Vector<>();
        for (int i2 = 0; i2 < RecordCache.offers.size(); i2++) {
            ItemRecord2 offer;
            if ((offer = (ItemRecord2) RecordCache.offers.elementAt(i2)).category == category) {
                offers.addElement(offer);
            }
        }
        Vector entries = new Vector<>();
        for (int i3 = 0; i3 < offers.size(); i3++) {
            int index = i3;
            ItemRecord2 offer = (ItemRecord2) offers.elementAt(index);
            entries.addElement(new TechItemView(this, StringTable.buyLabel, new LoadAction(this, offer), offer, index));
        }
        // The menu is entered before setData here, unlike other pages in this screen.
        PageMenu.getInstance().onEnter2();
        PageMenu.getInstance().setData(new String[]{title}, new Vector[]{entries}, null);
    }

    public final void showMissionDetail(ItemRecord2 offer) {
        GameCanvas.showConfirm(StringTable.confirmBuyText, new ReturnAction(this, offer));
    }

    /**
     * An unknown offer id only closes the dialog and marks the page for redraw; category 5 also
     * asks for a refresh of the player.
     */
    public static void applyItemResult(short offerId, int money) {
        GameCanvas.closeDialog();
        PageMenu.needsRedraw = true;
        ItemRecord2 offer;
        if ((offer = ItemRecord2.findById(RecordCache.offers, offerId)) != null) {
            if (offer.category == 5) {
                StatsReporter.getInstance().sendRefresh(GameMidlet.player.levelId);
            }
            GameMidlet.player.setMoney(money);
        }
    }

    /**
     * Opens a shop, ignored when PageMenu is already showing; only type 0 builds pages.
     */
    public final void showChoice(byte type, int shopId, String title, short[] itemIds, int price, String[] notes) {
        if (GameCanvas.currentScreen == PageMenu.getInstance()) {
            return;
        }
        // Prepares the preview from the player; shop 26 then rebuilds it from the focused actor
        // and returns if none is focused.
        setupTradeSlots(GameMidlet.player);
        if (shopId == 26) {
            if (focusedActor == null) {
                return;
            }
            setupTradeSlots(focusedActor);
        } else {
            setupTradeSlots(GameMidlet.player);
        }
        Vector items = new Vector<>();
        if (type == 0) {
            // Uses the given item ids when there are any, otherwise every sprite that has a price
            // and whose flags equal the shop id.
            if (itemIds != null && itemIds.length != 0) {
                for (int i3 = 0; i3 < itemIds.length; i3++) {
                    items.addElement(RecordCache.getSprite(itemIds[i3]));
                }
            } else {
                for (int i3 = 0; i3 < RecordCache.spriteDefs.length; i3++) {
                    SpriteBase item;
                    // A sprite counts as priced when either of its two prices is above zero.
                    if ((item = RecordCache.spriteDefs[i3]) != null && ((item.pos[0] > 0 || item.pos[1] > 0) && shopId == item.flags)) {
                        items.addElement(item);
                    }
                }
            }
            if (shopId == 26) {
                // Six pages, one per slot group, the last one also holding the bonus items
                Vector[] pages = new Vector[6];
                // Each page keeps its own count, used as the entry's index within its page.
                for (int i3 = 0; i3 < 6; i3++) {
                    pages[i3] = new Vector<>();
                }
                int[] counts = new int[6];
                for (int i4 = 0; i4 < items.size(); i4++) {
                    SpriteBase item = (SpriteBase) items.elementAt(i4);
                    String note = "";
                    // A non-empty notes array is read at the same index as the items, so it must
                    // be at least as long.
                    if (notes != null && notes.length > 0) {
                        note = notes[i4];
                    }
                    String label = decode((10 + 10 + (10 << 2) + (3 + (3 + 3))) / (10 + (10 + 10)), 13,
                            "");
                    // Sorting by dirBits: 20 to page 0, 10 to page 1, 52, 53 and 5 to page 2, 60
                    // to page 3, 70 to page 4, everything else to page 5.
                    if (item.dirBits == 20) {
                        pages[0]
                                .addElement(new ItemSlotView(this, label,
                                new ItemActionTask(this, item, itemIds != null ? itemIds[i4] : (short) -1, shopId, note, price, counts[0]), item,
                                itemIds != null ? itemIds[i4] : (short) -1, counts[0], price, shopId));
                        counts[0]++;
                    } else if (item.dirBits == 10) {
                        pages[1]
                                .addElement(new ItemSlotView(this, label,
                                new ItemActionTask(this, item, itemIds != null ? itemIds[i4] : (short) -1, shopId, note, price, counts[1]), item,
                                itemIds != null ? itemIds[i4] : (short) -1, counts[1], price, shopId));
                        counts[1]++;
                    } else if (item.dirBits != 52 && (item.dirBits != 53 && item.dirBits != 5)) {
                        if (item.dirBits == 60) {
                            pages[3]
                                    .addElement(new ItemSlotView(this, label,
                                    new ItemActionTask(this, item, itemIds != null ? itemIds[i4] : (short) -1, shopId, note, price, counts[3]), item,
                                    itemIds != null ? itemIds[i4] : (short) -1, counts[3], price, shopId));
                            counts[3]++;
                        } else if (item.dirBits == 70) {
                            pages[4]
                                    .addElement(new ItemSlotView(this, label,
                                    new ItemActionTask(this, item, itemIds != null ? itemIds[i4] : (short) -1, shopId, note, price, counts[4]), item,
                                    itemIds != null ? itemIds[i4] : (short) -1, counts[4], price, shopId));
                            counts[4]++;
                        } else {
                            Vector page = pages[5];
                            page.addElement(new ItemSlotView(this, label,
                                    new ItemActionTask(this, item, itemIds != null ? itemIds[i4] : (short) -1, shopId, note, price, counts[5]), item,
                                    itemIds != null ? itemIds[i4] : (short) -1, counts[5], price, shopId));
                            counts[5]++;
                        }
                    } else {
                        Vector page = pages[2];
                        page.addElement(new ItemSlotView(this, label,
                                new ItemActionTask(this, item, itemIds != null ? itemIds[i4] : (short) -1, shopId, note, price, counts[2]), item,
                                itemIds != null ? itemIds[i4] : (short) -1, counts[2], price, shopId));
                        counts[2]++;
                    }
                }
                // Empty pages are hidden, except page 5, which always shows because the bonus
                // items go there.
                int pageCount = 0;
                for (int i6 = 0; i6 < pages.length; i6++) {
                    if (pages[i6].size() > 0 || i6 == 5) {
                        pageCount++;
                    }
                }
                String[] pageTitles = {BattleScreen2.copyValueOf("", (18 * 9 + (4 + (4 + 4))) / (9 << 2),
                        88), BattleScreen2.copyValueOf("", (22 * 10 + (4 + 4)) / (10 << 2), 117),
                        BattleScreen2.copyValueOf("",
                        (12 * 10 + (3 + 3)) / (10 + (10 + 10)), 36),
                        WorldScreen.decode((13 + (13 << 2) + (3 + 3)) / (13 + 13), 11, ""),
                        WorldScreen.decode(((16 << 2) + (3 + 3)) / (4 + (4 + 4)), 104,
                        ""),
                        BattleScreen2.copyValueOf("", (23 + (23 << 2) + (4 + (4 + 4))) / (5 << 2),
                        27)};
                // pageIds keeps each page's original position, so hiding pages does not change the
                // ids; pageIds[0] stays 0.
                byte[] pageIds = new byte[6];
                pageIds[1] = 1;
                pageIds[2] = 2;
                pageIds[3] = 3;
                pageIds[4] = 4;
                pageIds[5] = 5;
                // Example: items only of dirBits 20 and 60 give three shown pages with original
                // ids 0, 3 and 5.
                Vector[] shownPages = new Vector[pageCount];
                byte[] shownIds = new byte[pageCount];
                String[] shownTitles = new String[pageCount];
                int shown = 0;
                for (int i8 = 0; i8 < pages.length; i8++) {
                    if (pages[i8].size() > 0 || i8 == 5) {
                        if (i8 == 5) {
                            // Bonus entries are numbered from 0 but also get the count of shop
                            // items, so they follow the shop items on the same page.
                            int size = pages[5].size();
                            for (int i9 = 0; i9 < bonusItems.size(); i9++) {
                                CellInfo bonus = (CellInfo) bonusItems.elementAt(i9);
                                pages[5]
                                        .addElement(new ItemButton2(this, StringTable.actionLabel, new ResetAction3(this, i9, bonus.tileId),
                                        i9, bonus, size));
                            }
                        }
                        shownPages[shown] = pages[i8];
                        shownIds[shown] = pageIds[i8];
                        shownTitles[shown] = pageTitles[i8];
                        shown++;
                    }
                }
                PageMenu.getInstance().onEnter2();
                PageMenu.titled = true;
                PageMenu.getInstance().setData(shownTitles, shownPages, null);
            } else {
                // Any shop other than 26 gets a single page; shop 100 uses the roll label.
                Vector entries = new Vector<>();
                for (int i3 = 0; i3 < items.size(); i3++) {
                    SpriteBase item = (SpriteBase) items.elementAt(i3);
                    String note = "";
                    if (notes != null && notes.length > 0) {
                        note = notes[i3];
                    }
                    String label;
                    if (shopId == 100) {
                        label = StringTable.rollLabel;
                    } else if (shopId == 26) {
                        label = PackedResources.lastIndexOf(((11 << 3) + (4 + 4)) / (8 + 8), "");
                    } else {
                        label = StringTable.buyLabel;
                    }
                    entries.addElement(new ItemSlotView(this, label,
                            new ItemActionTask(this, item, itemIds != null ? itemIds[i3] : (short) -1, shopId, note, price, i3), item,
                            itemIds != null ? itemIds[i3] : (short) -1, i3, price, shopId));
                }
                // The page opens only when there is at least one entry.
                if (entries.size() > 0) {
                    PageMenu.getInstance().onEnter2();
                    PageMenu.titled = true;
                    PageMenu.getInstance().setData(new String[]{title}, new Vector[]{entries}, null);
                }
            }
            GameCanvas.closeDialog();
        }
    }

    /**
     * The local player is matched before any lookup; for others an unknown id is ignored.
     */
    public static void setActorFill(int actorId, byte energy) {
        if (actorId == GameMidlet.player.levelId) {
            GameMidlet.player.petEnergy = energy;
            return;
        }
        MapActor actor;
        if ((actor = GameMap.findActor(actorId)) != null) {
            actor.petEnergy = energy;
        }
    }

    /**
     * One menu item per option, each action carrying the dialog id, the value and the option's
     * index.
     */
    public final void showQuestion(int dialogId, int value, String title, String[] options) {
        Vector items = new Vector<>();
        for (int i3 = 0; i3 < options.length; i3++) {
            items.addElement(new MenuItem(options[i3], new OptionAction(this, dialogId, value, i3)));
        }
        GameCanvas.showDialog(title, items);
    }

    public static void setActorSpeed(int actorId, short stance) {
        MapActor actor;
        if ((actor = GameMap.findActor(actorId)) != null) {
            actor.stance = stance;
        }
    }

    /**
     * Only starts the countdown when idle, so a message added while another shows waits its turn.
     */
    private final void addText(String message) {
        messages.addElement(message);
        if (messageTimer == 0) {
            messageTimer = messageDuration;
        }
    }

    /**
     * An empty list leaves the main menu as it was; each entry becomes an icon item that sends a
     * request for it.
     */
    public final void showItemList(Vector entries) {
        if (entries.size() == 0) {
            return;
        }
        Vector items = new Vector<>();
        for (int i1 = 0; i1 < entries.size(); i1++) {
            ScrollingText entry = (ScrollingText) entries.elementAt(i1);
            items.addElement(new IconItem(this, entry.text, new SendRequestAction(this, entry), entry));
        }
        MainMenu.getInstance().setItems(items);
    }

    /**
     * Creates a trade item, places it at (x, y) with value, adds it to the map and lets GameMap
     * refresh the object list.
     */
    public static void applyEventResult(byte kind, int value, short itemId, int objectId, short x, short y) {
        TradeItem item;
        (item = new TradeItem(kind, itemId, objectId)).place(value, x, y);
        GameMap.objects.addElement(item);
        GameMap.refreshObjects(GameMap.objects);
    }

    /**
     * Sets the target of the first trade item (alignment 5) with the given id; if none matches,
     * nothing happens.
     */
    public static void applyPosition(int objectId, int target) {
        TradeItem found = null;
        for (int i4 = 0; i4 < GameMap.objects.size(); i4++) {
            Widget object;
            TradeItem item;
            if ((object = (Widget) GameMap.objects.elementAt(i4)).alignment == 5 && (item = (TradeItem) object).id == objectId) {
                found = item;
                break;
            }
        }
        if (found != null) {
            found.setTarget(target);
        }
    }

    /**
     * Creates the list on first use, so GameMap.sceneItems may be null until then.
     */
    public static void registerSpecial(SpriteData state) {
        if (GameMap.sceneItems == null) {
            GameMap.sceneItems = new Vector<>();
        }
        GameMap.sceneItems.addElement(state);
    }

    /**
     * Restarts the path from its first waypoint.
     */
    public static void setActorPath(int actorId, Vector waypoints) {
        MapActor actor;
        if ((actor = GameMap.findActor(actorId)) != null) {
            actor.waypoints = waypoints;
            actor.pathIndex = 0;
        }
    }

    /**
     * Sends the start request; nothing happens when starting is blocked.
     */
    public final void startGame() {
        if (!canStart) {
            return;
        }
        canStart = true;
        GameCanvas.showExit();
        // Mode 2 sends -1 instead of a map id.
        if (MapScreen2.getInstance().mode == 2) {
            StatsReporter.getInstance().sendOptional((byte) -1);
            return;
        }
        // Map ids by MapScreen2 mode: 0 gives 0, 1 gives 13, 2 gives 20, 3 gives 9, 4 gives 23, 5
        // gives 11 and 6 gives 17; the mode must lie within 0 to 6.
        byte[] mapIds = new byte[7];
        mapIds[1] = 13;
        mapIds[2] = 20;
        mapIds[3] = 9;
        mapIds[4] = 23;
        mapIds[5] = 11;
        mapIds[6] = 17;
        ServerSender.getInstance().sendPosition(mapIds[MapScreen2.getInstance().mode], -1);
    }

    /**
     * Opens the location map: players with class type 0 go to the main menu, others get the server
     * path or the local map, depending on canStart.
     */
    public final void openLoadingScreen() {
        // Refreshes the player's class type from the worn items before it is tested.
        applyClass(GameMidlet.player);
        if (GameMidlet.player.classType == 0) {
            if (busy) {
                return;
            }
            MainMenuScreen.getInstance().onEnter2();
            GameCanvas.closeDialog();
            return;
        }
        // The fade restarts unless the chat or settings screen is showing.
        if (GameCanvas.currentScreen != ChatPanel.instance && GameCanvas.currentScreen != SettingsMenu.instance) {
            GameCanvas.fadeState = 0;
        }
        // With canStart false the server is told state 9 instead of loading locally.
        if (!canStart) {
            GameMidlet.state = 9;
            StatsReporter.getInstance().sendEvent(9);
            StatsReporter.getInstance().sendOptional((byte) 0);
            return;
        }
        // Tiles are 16 px per scale unit, both for the sheet and for MapScreen2.
        int tileSize = 16 * MenuScreen.scale;
        GameMap.currentScene = -1;
        PackedResources.load(StringTable.tilesPack);
        SpriteSheet sheet = SpriteSheet.load(PackedResources.lastIndexOf((6 + (6 << 2) + (3 + (3 + 3))) / (5 + (5 + 5)), ""), tileSize, tileSize);
        PackedResources.dispose();
        Vector slots = new Vector<>();
        // 884 bytes hold the 26 rows of 34 tiles read below.
        byte[] tiles = new byte[884];
        int slotCount = 0;
        InputStream stream = GameUtils.openResource(new StringBuffer(String.valueOf(StringTable.basePath()))
                .append(SoundPlayer.decodeText("rgvt", (11 + (11 << 2) + (3 + (3 + 3))) / (5 + (5 + 5)))).toString());
        try {
            // 26 rows of 34 tiles; tile code 69 marks a selectable location
            for (int row = 0; row < 26; row++) {
                for (int col = 0; col < 34; col++) {
                    tiles[row * 34 + col] = (byte) stream.read();
                    // Slots take column as type and row as slot, and are numbered from 819 with
                    // names taken in order from locationNames; the third location found at row 5,
                    // column 10 gets count 821 and locationNames[2].
                    if (tiles[row * 34 + col] == 69) {
                        SaveSlot slot;
                        (slot = new SaveSlot()).type = (byte) col;
                        slot.slot = (byte) row;
                        slot.count = (short) (slotCount + 819);
                        slot.name = StringTable.locationNames[slotCount];
                        slots.addElement(slot);
                        slotCount++;
                    }
                }
            }
            // An IOException while reading skips close and leaves the rest of the tiles at 0.
            stream.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Map id -1 marks the location map; onCommand checks for it when handling command 52.
        GameMap.mapId = -1;
        MapScreen2.customCursor = true;
        // Select on a slot runs ShowStatusAction; the CursorRotator set next handles the cursor.
        MapScreen2.getInstance().load(sheet, tiles, slots, (byte) 34, 16 * MenuScreen.scale, new MenuItem(StringTable.selectLabel, new ShowStatusAction(this)));
        MapScreen2.getInstance().commandAction = new CursorRotator(this);
        MapScreen2.getInstance().mode = 3;
        MapScreen2.getInstance().onEnter2();
        GameCanvas.closeDialog();
        // Music starts only from music state 0 and outside flagR; state 1 keeps it from starting
        // again.
        if (MapScreen2.music != null && (MapScreen2.musicState == 0 && !GameCanvas.flagR)) {
            MapScreen2.music.play();
            MapScreen2.musicState = 1;
        }
    }

    /**
     * Three text fields in input mode 2, the first focused; submit passes all of them to
     * MergeAction, and the panel becomes the menu screen.
     */
    public final void buildLoginPanel() {
        TextField2[] editors = new TextField2[3];
        for (int i1 = 0; i1 < 3; i1++) {
            editors[i1] = new TextField2();
            editors[i1].setInputMode(2);
        }
        editors[0].setFocused(true);
        MenuItem submit = new MenuItem(StringTable.submitLabel, new MergeAction(this, editors));
        ItemMenu.getInstance().setup(editors, StringTable.registerTitle, StringTable.registerPrompt, submit);
        GameCanvas.menuScreen = ItemMenu.getInstance();
    }

    /**
     * Finds at most one error and shows its text from registerErrors; checks run in order, so
     * later ones overwrite earlier ones.
     */
    public static boolean validatePlayers(TextField2[] editors) {
        int error = -1;
        // An empty field sets its own index 0 to 2; with several empty fields the last one wins.
        for (int i2 = 0; i2 < 3; i2++) {
            if (editors[i2].getText().equals("")) {
                error = i2;
            }
        }
        if (!editors[1].getText().equals(editors[2].getText())) {
            error = 3;
        }
        // All three empty ends at error 4: fields 1 and 2 are equal, so no 3, but field 0 equals
        // field 1.
        if (editors[0].getText().equals(editors[1].getText())) {
            error = 4;
        }
        if (error != -1) {
            GameCanvas.showAlert(StringTable.registerErrors[error]);
            return false;
        }
        return true;
    }

    /**
     * Stores the tile grid and the background, then reloads the map only if the scene is the
     * current one.
     */
    public static void loadMapData(byte[] tileData, byte map, byte sceneId, byte columns, Image background, short[] values, Vector npcs, Vector portals) {
        mapValues = values;
        GameCanvas.fadeState = 0;
        mapId = map;
        GameMap.npcs = npcs;
        GameMap.portals = portals;
        InputStream stream = new ByteArrayInputStream(tileData);
        GameMap.tileCodes = new short[tileData.length];
        GameMap.columns = columns;
        // Rows are the byte count divided by columns; 884 bytes with 34 columns give 26 rows, and
        // columns 0 throws ArithmeticException.
        GameMap.rows = (short) (tileData.length / columns);
        GameMap.tileImage = background;
        // The background colour is taken from the top-left pixel of a 2 by 2 sample of the image.
        if (background != null) {
            int[] pixels = new int[4];
            background.getRGB(pixels, 0, 2, 0, 0, 2, 2);
            GameMap.backgroundColor = pixels[0];
        }
        try {
            // ByteArrayInputStream.read returns 0 to 255, so tile codes are unsigned.
            for (int i1 = 0; i1 < GameMap.tileCodes.length; i1++) {
                GameMap.tileCodes[i1] = (short) stream.read();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // A different scene id is requested from the server instead of reloading, so the reload
        // waits for matching data.
        if (sceneId != GameMap.currentScene) {
            StatsReporter.getInstance().sendByte(sceneId);
            return;
        }
        GameCanvas.settings.reloadMap();
    }

    /**
     * Asks before exiting; ExitAction runs only on confirm.
     */
    public final void onCommandExit() {
        GameCanvas.showConfirm(StringTable.exitConfirmText, new ExitAction(this));
    }

    /**
     * Closes the connection, returns to the login screen and replaces the player and its record
     * with fresh objects.
     */
    public static void resetGameState() {
        if (GameMidlet.player.items != null) {
            GameMidlet.player.items.removeAllElements();
        }
        GameMap.selectedIndex = -1;
        GameMap.cache = null;
        // Tile size goes back to 24, the value that other code scales by.
        GameMap.tileSize = 24;
        NetworkClient.getInstance().close2();
        LoginScreen.getInstance().onEnter2();
        LoginScreen.getInstance().reset();
        LevelMenu.active = false;
        LevelMenu.transitionState = 0;
        Unit2.currentName = null;
        GameMap.objects.removeAllElements();
        GameMidlet.player = new MapActor();
        GameMidlet.playerRecord = new RecordData();
        GameCanvas.sprites.removeAllElements();
        PacketHandler5.getInstance().currentHandler = null;
    }

    /**
     * Profile actions: 0 reports the player and leaves, 1 confirms the pending choice, 2 reports
     * another id, 3 and 4 open the category shop on page 0 or 1.
     */
    public final void onProfileAction(int action, int value) {
        switch (action) {
            case 0:
                StatsReporter.getInstance().sendSelect(GameMidlet.player.levelId);
                GameCanvas.showExit();
                return;
            case 1:
                PacketHandler5.getInstance().confirm();
                return;
            case 2:
                StatsReporter.getInstance().sendSelect(value);
                return;
            case 3:
                getInstance().showCategoryShop(GameMidlet.player, 0);
                return;
            case 4:
                getInstance().showCategoryShop(GameMidlet.player, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the choice; a player already in another faction confirms at once, otherwise a
     * two-item menu opens.
     */
    public static void showStatusMenu(int choice) {
        PacketHandler5.getInstance().choice = (byte) choice;
        if (GameMidlet.player.factionId != choice && GameMidlet.player.factionId != -1) {
            PacketHandler5.getInstance().confirm();
            return;
        }
        Vector items;
        (items = new Vector<>()).addElement(new MenuItem(StringTable.firstChoiceLabel, 0));
        items.addElement(new MenuItem(StringTable.secondChoiceLabel, 1));
        ScrollMenu2.getInstance().setItems(items, 2);
    }

    /**
     * Copies only the item codes into new records, so changes to the preview never reach the
     * actor.
     */
    public static void setupTradeSlots(MapActor actor) {
        (previewActor = new MapActor()).items = new Vector<>();
        previewActor.direction = 0;
        previewActor.classType = actor.classType;
        previewActor.appearance = actor.appearance;
        for (int i1 = 0; i1 < actor.items.size(); i1++) {
            ItemRecord record;
            (record = new ItemRecord()).code = ((ItemRecord) actor.items.elementAt(i1)).code;
            previewActor.addItem(record);
        }
    }

    /**
     * Lists the items for the chosen category, filtered by the actor's class and the shop flags,
     * on one or two pages.
     */
    private final void showCategoryShop(MapActor actor, int tag) {
        setupTradeSlots(actor);
        byte[] slots = null;
        byte[] shops = new byte[2];
        // Category 3 uses shops 3 and 8 on one page; categories 1 and 6 use item types 10 and 20
        // with shops 1 and 6; 2 and 7 use types 40 and 50 with shops 2 and 7.
        if (selectedCategory == 3) {
            shops[0] = 3;
            shops[1] = 8;
        }
        System.out.println(new StringBuffer(PackedResources.lastIndexOf((23 * 11 + (4 + (4 + 4))) / (11 << 2), "")).append(selectedCategory)
                .toString());
        Vector[] pages;
        String[] titles;
        byte[] counts;
        switch (selectedCategory) {
            case 1:
            case 6:
                slots = new byte[]{10, 20};
                (pages = new Vector[2])[0] = new Vector<>();
                pages[1] = new Vector<>();
                (titles = new String[2])[0] = StringTable.firstCategoryTitle;
                titles[1] = StringTable.secondCategoryTitle;
                shops[0] = 1;
                shops[1] = 6;
                counts = new byte[2];
                break;
            case 2:
            case 7:
                slots = new byte[]{40, 50};
                (pages = new Vector[2])[0] = new Vector<>();
                pages[1] = new Vector<>();
                (titles = new String[2])[0] = StringTable.thirdCategoryTitle;
                titles[1] = StringTable.fourthCategoryTitle;
                counts = new byte[2];
                shops[0] = 2;
                shops[1] = 7;
                break;
            // Any other category gets one page, and the shops stay as set above, 0 and 0 unless
            // the category is 3.
            default:
                (pages = new Vector[1])[0] = new Vector<>();
                (titles = new String[1])[0] = StringTable.defaultCategoryTitle;
                counts = new byte[1];
                break;
        }
        for (int i1 = 0; i1 < RecordCache.spriteDefs.length; i1++) {
            // posX -2 excludes a sprite; a posX of 0 or more points to another sprite whose class
            // type applies instead.
            if (RecordCache.spriteDefs[i1] != null && RecordCache.spriteDefs[i1].posX != -2) {
                SpriteBase item;
                byte classType;
                if ((item = RecordCache.spriteDefs[i1]).posX >= 0) {
                    classType = ((SpriteLayer) RecordCache.spriteDefs[item.posX]).classType;
                } else {
                    classType = ((SpriteLayer) item).classType;
                }
                // Listed only when priced, of the actor's class or of class 0, and belonging to
                // one of the two shops.
                if (item != null && (item.pos[0] > 0 || item.pos[1] > 0)
                        && ((actor.classType == classType || classType == 0) && (shops[0] == item.flags || shops[1] == item.flags) && item.posX > -2)) {
                    // With item types given, an item goes to each page whose type matches its
                    // dirBits; items matching neither are skipped.
                    if (slots != null) {
                        for (int i2 = 0; i2 < pages.length; i2++) {
                            if (slots[i2] == item.dirBits) {
                                byte index = counts[i2];
                                pages[i2].addElement(new ItemPainter(this, StringTable.selectLabel, new OpenItemAction(this, item), item, index));
                                counts[i2]++;
                            }
                        }
                        continue;
                    }
                    byte index = counts[0];
                    pages[0].addElement(new ItemPainter(this, StringTable.selectLabel, new ItemUseAction(this, item), item, index));
                    counts[0]++;
                }
            }
        }
        PageMenu.getInstance().onEnter2();
        PageMenu.titled = true;
        PageMenu.getInstance().setData(titles, pages, null);
        // The page chosen by the tag is shown first, and the layout is updated to match.
        PageMenu.pageIndex = tag;
        PageMenu.getInstance().updateLayout();
        GameCanvas.closeDialog();
        // With flagR on map 57 a tutorial starts on top of the page menu.
        if (GameMap.mapId == 57 && GameCanvas.flagR) {
            (GameCanvas.transition = new TutorialScreen()).startIntro(PageMenu.instance);
        }
    }

    /**
     * Builds a preview of the player wearing item: a worn item of the same dirBits is swapped for
     * item.kind, otherwise the item is added.
     */
    public static void applyItemChange(SpriteBase item) {
        (previewActor = new MapActor()).direction = 0;
        previewActor.items = new Vector<>();
        int replaced = 0;
        for (int i2 = 0; i2 < GameMidlet.player.items.size(); i2++) {
            ItemRecord record;
            (record = new ItemRecord()).code = ((ItemRecord) GameMidlet.player.items.elementAt(i2)).code;
            SpriteBase worn;
            if ((worn = RecordCache.getSprite(record.code)).dirBits == item.dirBits) {
                record.code = item.kind;
                replaced = 1;
            }
            previewActor.addItem(record);
        }
        // The look is refreshed only when the item was added, not when it replaced one.
        if (replaced == 0) {
            ItemRecord record;
            (record = new ItemRecord()).code = item.kind;
            previewActor.addItem(record);
            previewActor.refreshLook();
        }
    }

    public static void useItemById(int itemId) {
        confirmPurchase(RecordCache.getSprite((short) itemId));
    }

    /**
     * Offers both prices, each with its own action.
     */
    public static void confirmPurchase(SpriteBase item) {
        GameCanvas.showQuantityPrompt(item.pos[0], item.pos[1], new RequestAction(item), new RefreshAction(item), null);
    }

    /**
     * Applies a purchase: the message and the new money, gold and points come first, then the item
     * itself.
     */
    public static void applyServerState(short itemId, String message, int money, int gold, int bonus) {
        GameCanvas.showAlert(message);
        GameMidlet.player.setMoney(money);
        GameMidlet.player.setGold(gold);
        GameMidlet.player.points = bonus;
        SpriteBase item;
        // Sprites with posX -2 change only the numbers, not what the player wears.
        if ((item = RecordCache.getSprite(itemId)).posX != -2) {
            ItemRecord record;
            // A worn item of the same type takes the new code; a pet-type item replaces an
            // existing pet; anything else is added.
            if ((record = RecordCache.findEntryBySprite(item.dirBits, GameMidlet.player.items)) != null) {
                record.code = itemId;
            } else if (item.dirBits == -1 && GameMidlet.player.petId != -1) {
                GameMidlet.player.setPet(itemId);
                StatsReporter.getInstance().sendRefresh(GameMidlet.player.levelId);
            } else {
                GameMidlet.player.addItem(new ItemRecord(itemId));
                GameMidlet.player.refreshLook();
            }
            GameMidlet.player.setAction(11);
            // A pet-type item when the player has no pet spawns one and asks for a refresh.
            if (item.dirBits == -1 && GameMidlet.player.petId == -1) {
                GameMidlet.player.spawnPet();
                StatsReporter.getInstance().sendRefresh(GameMidlet.player.levelId);
            }
        }
        // The cached item list is dropped so the inventory is requested again.
        GameMidlet.itemList = null;
    }

    /**
     * Asks the server to go back to the stored map and clears the category so a new one can be
     * chosen.
     */
    public static void goBack() {
        ServerSender.getInstance().sendPosition(mapId, -1);
        selectedCategory = -1;
    }

    public final void openEquipmentShop() {
        onProfileAction(3, -1);
    }

    /**
     * Loads one of four arena maps (index 0 to 3 gives map 100 to 103) and adds the received
     * objects the same way loadScene does.
     */
    public final void showActors(byte index, Vector objects, Vector npcs, Vector portals) {
        byte[] mapIds = {100, 101, 102, 103};
        GameMap.npcs = npcs;
        GameMap.portals = portals;
        GameCanvas.settings.loadMap(mapIds[index]);
        if (npcs != null) {
            GameMap.initNpcs();
        }
        for (int i1 = 0; i1 < objects.size(); i1++) {
            Widget object = (Widget) objects.elementAt(i1);
            if (object.alignment == 0) {
                MapActor actor = (MapActor) object;
                actor.startX = actor.width;
                actor.startY = actor.height;
                actor.savedDirection = actor.direction;
                actor.refreshLook();
                if (actor.levelId != GameMidlet.player.levelId) {
                    applyClass(actor);
                    GameMap.addActor(actor);
                }
            } else if (object.alignment == 5) {
                TradeItem item = (TradeItem) object;
                item.drawX = item.width;
                item.drawY = item.height;
                GameMap.objects.addElement(item);
            }
        }
        if (RespawnPoint.pending) {
            sendInitialRequests(RespawnPoint.location.row, RespawnPoint.location.column, GameMidlet.player.direction, GameMidlet.player.facing);
        } else {
            GameMidlet.player.height++;
            sendCurrentPosition();
        }
        setPlayerAction(GameMidlet.player.faceId);
        // With flagR, map 101 starts the battle tutorial.
        if (GameCanvas.flagR && mapIds[index] == 101) {
            (GameCanvas.transition = new TutorialScreen()).startBattle();
        }
    }

    /**
     * Stores where to return, reports the current position and sends event 8.
     */
    public static void requestReturn(int target) {
        returnTarget = target;
        returnMapId = GameMap.mapId;
        getInstance().sendCurrentPosition();
        StatsReporter.getInstance().sendEvent(8);
        GameCanvas.showExit();
    }

    /**
     * Sets up the duel introduction that update2 plays: sorts spawn points and actors, puts both
     * duellists at the arena edge and places the spectators.
     */
    public final void startTrade(int firstId, int secondId) {
        if (GameCanvas.currentScreen == PageMenu.instance) {
            PageMenu.getInstance().refreshSelection();
        }
        // The printed text goes to standard output only.
        PrintStream out = System.out;
        int i2 = 11 + 11;
        out.println(GameMap.insert((11 + (i2 + (i2 + i2)) + (4 + 4)) / (7 << 2), 123, ""));
        // Starting the fade is what stage 1 of the introduction waits for.
        GameCanvas.fadeState = 1;
        duelFirstId = firstId;
        duelSecondId = secondId;
        cutsceneActive = true;
        cutsceneStep = 0;
        // Sort the spawn points by their order
        for (int i3 = 0; i3 < spawnPoints.size() - 1; i3++) {
            // Selection sort of spawn points by ascending layer, swapping in place.
            GridCell current = (GridCell) spawnPoints.elementAt(i3);
            for (int i4 = i3 + 1; i4 < spawnPoints.size(); i4++) {
                GridCell other = (GridCell) spawnPoints.elementAt(i4);
                if (current.layer > other.layer) {
                    spawnPoints.setElementAt(other, i3);
                    spawnPoints.setElementAt(current, i4);
                    current = other;
                }
            }
        }
        // Sort the actors by id
        for (int i4 = 0; i4 < GameMap.objects.size() - 1; i4++) {
            Widget object;
            // Sorts actors by ascending id; only actor positions swap, other objects stay where
            // they are.
            if ((object = (Widget) GameMap.objects.elementAt(i4)).alignment == 0) {
                for (int i5 = i4 + 1; i5 < GameMap.objects.size(); i5++) {
                    Widget other;
                    if ((other = (Widget) GameMap.objects.elementAt(i5)).alignment == 0 && ((MapActor) object).levelId > ((MapActor) other).levelId) {
                        GameMap.objects.setElementAt(other, i4);
                        GameMap.objects.setElementAt(object, i5);
                        object = other;
                    }
                }
            }
        }
        for (int i5 = 0; i5 < GameMap.objects.size(); i5++) {
            Widget object;
            if ((object = (Widget) GameMap.objects.elementAt(i5)).alignment == 0) {
                MapActor actor;
                (actor = (MapActor) object).moveQueue.removeAllElements();
                // Each duellist starts at x 0 with its move queue cleared and state 2; stage 1 is
                // set only if one of them is found.
                if (actor.levelId == secondId) {
                    actor.startX = 0;
                    actor.width = 0;
                    // With a tile size of 24 the second duellist stands at y 192 and the first one
                    // tile lower, at y 216.
                    actor.height = actor.startY = 8 * GameMap.tileSize + GameMap.tileSize / 2 - GameMap.tileSize / 2;
                    actor.state = 2;
                    cutsceneStep = 1;
                    // Each duellist gets fixed items in given slots so both look ready for the
                    // duel.
                    actor.equip(2475, 20);
                    actor.equip(2476, 10);
                    actor.equip(300, 60);
                    actor.equip(302, 70);
                    actor.refreshLook();
                } else if (actor.levelId == firstId) {
                    actor.startX = 0;
                    actor.width = 0;
                    actor.height = actor.startY = 8 * GameMap.tileSize + GameMap.tileSize / 2 + GameMap.tileSize / 2;
                    actor.state = 2;
                    cutsceneStep = 1;
                    actor.equip(2477, 20);
                    actor.equip(2478, 10);
                    actor.refreshLook();
                }
            }
        }
        MapActor first = GameMap.findActor(firstId);
        MapActor second = GameMap.findActor(secondId);
        // The duellists are taken out so the spectator loop places only the others; they are added
        // back at the end.
        GameMap.objects.removeElement(first);
        GameMap.objects.removeElement(second);
        // Spectators are placed two per spawn point
        int placed = 0;
        // Spectators other than the host (-100) are placed two per spawn point, so there must be
        // at least half as many points as spectators.
        for (int i7 = 0; i7 < GameMap.objects.size(); i7++) {
            Widget object;
            Walker walker;
            if ((object = (Widget) GameMap.objects.elementAt(i7)).alignment == 0 && (walker = (MapActor) object).levelId != -100) {
                GridCell point;
                // The camera fields hold the point minus the camera offset, and setPosition adds
                // the offset back, so a point at row 300 with tile 24 gives x 312.
                GameCanvas.cameraX = GameCanvas.targetCameraX = (point = (GridCell) spawnPoints.elementAt(placed / 2)).row - Camera.getInstance().offsetX + GameMap.tileSize / 2;
                // The vertical step of tile size minus 5 depends on the parity of the object's
                // list position; a point at column 400 gives y 412 or 431.
                GameCanvas.cameraY = GameCanvas.targetCameraY = point.column - Camera.getInstance().offsetY + GameMap.tileSize / 2 + i7 % 2 * (GameMap.tileSize - 5);
                placed++;
                walker.setPosition(GameCanvas.cameraX + Camera.getInstance().offsetX, GameCanvas.cameraY + Camera.getInstance().offsetY);
            }
        }
        GameMap.objects.addElement(first);
        GameMap.objects.addElement(second);
        // GameMap refreshes the object list once the duellists are back.
        GameMap.refreshObjects(GameMap.objects);
        GameCanvas.closeDialog();
        System.out.println(new StringBuffer(PackedResources.lastIndexOf((14 * 10 + (4 + 4)) / (10 << 2),
                "")).append(cutsceneActive)
                .append(BattleScreen2.copyValueOf("#$%&'", ((9 << 3) + (4 + 4)) / (8 << 2), 1)).append(cutsceneStep)
                .toString());
    }

    // Decodes an obfuscated string literal.
    public static String decode(int key, int step, String text) {
        // The key is moved up by 7 before use, so callers pass it without that offset.
        key += 7;
        char[] chars = text.toCharArray();
        int length = chars.length;
        int i3 = 0;
        // Operator precedence makes this (4 << 5) - 1, that is 127, XOR 0x20, giving 95, which
        // limits the key bits that apply.
        int mask = (4 << 4 + 1) - 1 ^ 0x20;
        while (i3 != length) {
            int i5 = i3;
            // Each character is XORed with the masked key, and the key grows by step after each
            // character, so the same call on the result gives back the input.
            int i6 = key & mask ^ chars[i5];
            key += step;
            i3++;
            chars[i5] = (char) i6;
        }
        // The result is interned so equal strings share one instance.
        return String.valueOf(chars, 0, length).intern();
    }
}
