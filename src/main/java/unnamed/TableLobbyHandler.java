/*
 * Parses lobby and room packets once install makes it PacketHandler5's current handler, which
 * LevelMenu does before opening a lobby. onMessage switches on the packet kind and reads each
 * field from the packet's reader in a fixed order. Each branch passes the results to the grid
 * screens, to BaseScreen helpers or to roomManager. Kinds it does not handle go to nextHandler,
 * which a game-selection packet can set to the dice table handler. Any exception while reading or
 * applying a packet is printed, and the rest of that packet is dropped.
 */
package unnamed;

import java.util.Vector;

import main.GameMidlet;

public final class TableLobbyHandler extends PacketWriter implements PacketListener
{
    public static TableLobbyHandler instance = new TableLobbyHandler();
    public PacketListener nextHandler;
    /**
     * Kinds 8, 11, 12 and 14 call it without a null check, so it has to be set before those
     * packets arrive.
     */
    public static BaseScreen roomManager;

    public static void install() {
        PacketHandler5.getInstance().currentHandler = instance;
    }

    public final void onMessage(ByteStream packet) {
        try {
            switch (packet.kind) {
                case 7: {
                    Vector vector = new Vector();
                    // Kind 7 starts with the grid cursor; entries follow until the stream is
                    // empty.
                    byte cursorPos = packet.getReader().readByte();

                    while (true) {
                        if (packet.getReader().available() <= 0) {
                            // Once the stream is empty, the cursor is set before the items, and
                            // the screen is entered before its grid is laid out.
                            ItemGridScreen.getInstance().cursor = cursorPos;
                            ItemGridScreen.getInstance().setItems(vector);
                            ItemGridScreen.getInstance().onEnter2();
                            ItemGridScreen.getInstance().layoutGrid();
                            GameCanvas.closeDialog();
                            return;
                        }
                        SaveEntry entry;
                        (entry = new SaveEntry()).typeId = packet.getReader().readByte();
                        // low nibble is the level, high nibble the state
                        int packed = packet.getReader().readUnsignedByte();
                        // For example, 53 gives level 5 and state 3.
                        entry.level = (byte)(packed % 16);
                        entry.state = (byte)(packed / 16);

                        // Bit 0 marks an entry visible and bit 1 locked; the other bits are
                        // ignored.
                        int flagBits = packet.getReader().readUnsignedByte();
                        entry.visible = (flagBits & 1) != 0;
                        entry.locked = (flagBits & 2) != 0;

                        entry.count = packet.getReader().readInt();
                        // The label is the count with thousands formatting plus the currency
                        // suffix.
                        entry.label = new StringBuffer(String.valueOf(GameCanvas.formatThousands(entry.count))).append(StringTable.currencySuffix()).toString();
                        vector.addElement(entry);
                    }
                }
                case 6: {
                    Vector vector2 = new Vector();
                    while (packet.getReader().available() > 0) {
                        GridEntry entry3;
                        (entry3 = new GridEntry()).tableNumber = packet.getReader().readByte();
                        entry3.status = packet.getReader().readByte();
                        packet.getReader().readByte();
                        entry3.group = packet.getReader().readByte();
                        vector2.addElement(entry3);
                    }
                    // The entries are sorted and grouped before the menu is entered.
                    GridMenu.getInstance().sortAndGroup(vector2);
                    GridMenu.getInstance().onEnter2();
                    GameCanvas.closeDialog();
                    return;
                }
                case 9: {
                    // Every field is read before the room check, so the whole packet is consumed
                    // even when the notice is not shown.
                    byte kind = packet.getReader().readByte();
                    byte subKind = packet.getReader().readByte();
                    int playerId = packet.getReader().readInt();
                    String message = packet.getReader().readUTF();
                    if (BaseScreen.isRoomActive(kind, subKind)) {
                        BaseScreen.showNotice(playerId, message);
                        return;
                    }
                    return;
                }
                case 11: {
                    byte kind = packet.getReader().readByte();
                    byte subKind = packet.getReader().readByte();
                    int playerId3 = packet.getReader().readInt();
                    // A departure closes any modal screen first; if the departing id is the local
                    // player, a leave prompt is offered, otherwise that actor is removed from the
                    // room.
                    GameCanvas.modalScreen = null;
                    if (BaseScreen.isRoomActive(kind, subKind)) {
                        if (playerId3 == GameMidlet.player.levelId) {
                            GameCanvas.showOption(StringTable.leaveRoomText, new ExitToMenuAction(this));
                            return;
                        }
                        roomManager.removeActor(playerId3);
                        return;
                    } else {
                        return;
                    }
                }
                case 16: {
                    int playerId = packet.getReader().readInt();
                    boolean away = packet.getReader().readBoolean();
                    // When the away flag concerns the local player, its dialog and the current
                    // screen's centre item are cleared.
                    if (playerId == GameMidlet.player.levelId) {
                        GameCanvas.closeDialog();
                        BaseScreen.current.centerItem = null;
                    }
                    BaseScreen.setPlayerAway(playerId, away);
                    return;
                }
                case 52: {
                    // The first two bytes are skipped; a zero amount or an unknown actor leaves
                    // everything unchanged.
                    packet.getReader().readByte();
                    packet.getReader().readByte();
                    int id = packet.getReader().readInt();
                    int amount = packet.getReader().readInt();
                    String text = packet.getReader().readUTF();
                    MapActor actor = BaseScreen.findActor(id);
                    if (amount != 0 && actor != null) {
                        // The amount is added to the displayed health and copied to the local
                        // player when the id is its own, before the notice and points are shown.
                        actor.setDisplayHealth(actor.getDisplayHealth() + amount);
                        if (GameMidlet.player.levelId == id) {
                            GameMidlet.player.setDisplayHealth(actor.getDisplayHealth());
                        }
                        BaseScreen.showNotice(id, text);
                        BaseScreen.applyPoints(id, amount);
                        return;
                    }
                    return;
                }
                case 14: {
                    int playerId = packet.getReader().readInt();
                    int tileY = packet.getReader().readInt();
                    // The no-player prompt appears only when the room is open with exactly two
                    // slots; the actor is removed and the tile y applied either way.
                    if (BaseScreen.isOpen && BaseScreen.slotCount == 2) {
                        roomManager.showPrompt(StringTable.noPlayer);
                    }
                    CardTableScreen.getInstance().autoPlay = true;
                    roomManager.removeActor(playerId);
                    BaseScreen.setTileY(tileY);
                    return;
                }
                case 8: {
                    // Kind 8 restores a whole room; fading stays off while the actors are rebuilt
                    // and is switched back on at the end.
                    GameCanvas.fadeState = 0;
                    byte kind = packet.getReader().readByte();
                    byte subKind = packet.getReader().readByte();
                    int id = packet.getReader().readInt();
                    int aux = packet.getReader().readInt();
                    Vector vector2 = new Vector();

                while (true) {
    if (packet.getReader().available() <= 0) {
        // After the last record, the list goes to roomManager, then the actor whose id matches the
        // header id is marked visible2 and the local player takes its health from its own entry.
        roomManager.onRestore(kind, subKind, id, aux, vector2);
        CardTableScreen.getInstance().autoPlay = true;
        BaseScreen.pendingUpdate = false;

        int size = vector2.size();
        int index = 0;

        while (true) {
            if (index >= size) {
                if (ItemGridScreen.mode != 0) {
                    byte currentMode = ItemGridScreen.mode;
                    byte modeSelect = ItemGridScreen.MODE_SELECT;
                }

                // refresh runs before the room is entered, and play is unpaused only afterwards.
                roomManager.refresh();
                roomManager.onEnter2();
                CardTableScreen.getInstance();
                CardTableScreen.setPaused(false);
                GameCanvas.closeDialog();
                GameCanvas.fadeState = 1;
                return;
            }

            MapActor actor;
            if (((Walker) (actor = (MapActor) vector2.elementAt(index))).levelId == id) {
                actor.visible2 = true;
            }

            if (((Walker) actor).levelId == ((Walker) GameMidlet.player).levelId) {
                GameMidlet.player.setDisplayHealth(actor.getDisplayHealth());
            }

            index++;
        }
    }

    MapActor actor;
    ((Walker) (actor = new MapActor())).levelId = packet.getReader().readInt();
    // An id of -1 marks an empty seat: it gets an empty name and no further fields are read for
    // it.
    if (((Walker) actor).levelId != -1) {
        // the local player's own entry reuses the existing player object
        if (((Walker) actor).levelId == ((Walker) GameMidlet.player).levelId) {
            actor = GameMidlet.player;
        }

        // Name, health, item count, items, experience, visibility flag and rank follow in this
        // order.
        actor.setName(packet.getReader().readUTF());
        actor.setDisplayHealth(packet.getReader().readInt());
        byte itemCount = packet.getReader().readByte();

        for (int i = 0; i < itemCount; i++) {
            ItemRecord item = new ItemRecord(packet.getReader().readShort());
            // The local player's items are still read, which keeps the stream aligned, but they
            // are not added to the existing object.
            if (((Walker) actor).levelId != ((Walker) GameMidlet.player).levelId) {
                actor.addItem(item);
            }
        }

        int experience = packet.getReader().readInt();
        actor.setExperience(experience);
        actor.visible2 = packet.getReader().readBoolean();
        actor.setExperience(experience);
        actor.setDisplayHealth(actor.getDisplayHealth());
        actor.rankValue = packet.getReader().readShort();
    } else {
        actor.setName("");
    }

    vector2.addElement(actor);
}
                }
                case 12: {
                    // Kind 12 adds one joining player, in seat kind12, with no fallback mode and
                    // not visible; the fields are read in the same order as a kind 8 record.
                    MapActor playerUnit = new MapActor();
                    byte kind12 = packet.getReader().readByte();

                    ((Walker) playerUnit).levelId = packet.getReader().readInt();
                    playerUnit.setName(packet.getReader().readUTF());
                    playerUnit.setDisplayHealth(packet.getReader().readInt());

                    byte itemCount3 = packet.getReader().readByte();
                    int i;
                    for (i = 0; i < itemCount3; i++) {
                        ItemRecord item = new ItemRecord(packet.getReader().readShort());
                        playerUnit.addItem(item);
                    }

                    playerUnit.fallbackMode = 0;
                    playerUnit.setExperience(packet.getReader().readInt());
                    playerUnit.rankValue = packet.getReader().readShort();
                    playerUnit.visible2 = false;
                    CardTableScreen.getInstance().autoPlay = true;
                    playerUnit.visible2 = false;
                    roomManager.addPlayer(kind12, playerUnit);
                    return;
                }
                case 19: {
                    byte kind2 = packet.getReader().readByte();
                    byte subKind2 = packet.getReader().readByte();
                    int index2 = packet.getReader().readInt();
                    // The player is activated only when the packet's room is the active one.
                    if (BaseScreen.isRoomActive(kind2, subKind2)) {
                        BaseScreen.activatePlayer(index2);
                        return;
                    }
                    return;
                }
                case 61: {
                    // Kind 61 selects a game handler by sub-type. Known sub-types end with the
                    // notice alert and a stats refresh; any other sub-type returns without either.
                    byte subType = packet.getReader().readByte();
                    switch (subType) {
                        case 3:
                            CardTableHandler.register();
                            break;
                        case 7:
                            PhomHandler.init();
                            break;
                        case 21:
                            NetworkPacketHandler.init();
                            break;
                        case 22: {
                            // Sub-type 22 sets up a five-slot dice table in action mode, creates
                            // its handler once and chains it as nextHandler, so later unknown
                            // kinds go to it.
                            BaseScreen.slotCount = 5;
                            ItemGridScreen.mode = ItemGridScreen.MODE_ACTION;
                            GridMenu.selectTitle(3, DiceTableScreen.getInstance());
                            if (DiceTableHandler.instance == null) {
                                DiceTableHandler.instance = new DiceTableHandler();
                            }
                            instance.nextHandler = DiceTableHandler.instance;
                            break;
                        }
                        default:
                            return;
                    }
                    GameCanvas.showAlert(StringTable.noticeText);
                    StatsReporter.getInstance().refresh();
                    return;
                }
                default:
                    // Kinds not handled here are passed unchanged to the chained handler.
                    this.nextHandler.onMessage(packet);
                    return;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
