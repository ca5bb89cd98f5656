/*
 * Decodes server packets, each tagged with a numeric kind, and hands the decoded values to
 * screens, caches and the static player model. attach is the entry point. Its first switch handles
 * most kinds. Cases that return stop there, while cases that break, kinds it doesn't match, and
 * any exception all fall through to the forwarding step. That step passes the packet to
 * currentHandler, or, when none is set, to a second switch that handles the login-time kinds -5
 * and -4. readItemList, readTaskList and readSlotList parse sub-structures shared by several
 * kinds, and process and reset react to connection changes.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import main.GameMidlet;

/**
 * Extends AccountManager and also holds a separate AccountManager in a field. Server text,
 * selection, name and credential results go to that field's object, while error, notice and
 * login-completion calls go to static AccountManager methods.
 */
public final class PacketHandler5 extends AccountManager implements PacketHandler {
    /**
     * Receives the results of kinds -90/-53, -59, -10 and -7; it is a different object from this
     * instance's inherited AccountManager state.
     */
    private AccountManager accountManager = new AccountManager();
    /**
     * Created on the first getInstance call and kept for later calls.
     */
    private static PacketHandler5 instance;
    /**
     * Listener that receives every packet the first switch does not end with a return. While it is
     * null, the login switch at the end of attach handles those packets instead. Kind 50 only runs
     * when this equals one of five specific handler instances.
     */
    public PacketListener currentHandler;

    /**
     * Lazily builds the single shared handler on first use and returns the same object on every
     * later call.
     */
    public static PacketHandler5 getInstance() {
        if (instance == null) {
            instance = new PacketHandler5();
        }
        return instance;
    }

    /**
     * Logs a line and then shows the connected message in GameCanvas's info dialog; it reads no
     * packet data.
     */
    public final void reset() {
        System.out.println(PackedResources.lastIndexOf((23 * 11 + (4 + (4 + 4))) / (23 + (23 + 23)), ""));
        GameCanvas.showInfo(StringTable.connectedText);
    }

    /**
     * Tears down session state after a disconnect. It closes any open dialog, sets the midlet
     * state to 8, shows the disconnected notice, drops the overlay scene, map screen and chat
     * panel references, releases the sound player, clears pending input, and resets pending map
     * requests in MapStore.
     */
    public final void process() {
        System.out.println(SoundPlayer.decodeText("", (21 + 21 + (21 << 2) + (4 + 4)) / (6 << 2)));
        GameCanvas.closeDialog();
        GameMidlet.state = 8;
        // On the login screen the notice is a plain info box; on any other screen it is an option
        // dialog whose action is a RefreshAction2.
        if (GameCanvas.currentScreen != LoginScreen.instance) {
            GameCanvas.showOption(StringTable.disconnectedText, new RefreshAction2());
        } else {
            GameCanvas.showInfo(StringTable.disconnectedText);
        }
        // Clearing these static references discards the scene, map screen and chat panel that
        // belonged to the lost session.
        GameCanvas.overlayScene = null;
        MapScreen.instance = null;
        ChatPanel.instance = null;
        SoundPlayer.instance.releasePlayer();
        // Input is cleared only while InputScreen reports itself busy, so an idle input screen is
        // left untouched.
        if (InputScreen.busy) {
            InputScreen.getInstance().clearInput();
        }
        MapStore.resetPending();
    }

    /**
     * Main packet dispatcher. Each case reads its fields through packet.getReader() in a fixed
     * order, so the sequence of reads must match the layout the server writes for that kind. A
     * case ending in return consumes the packet. A case ending in break, an unmatched kind, or a
     * thrown exception lets the packet continue to currentHandler or to the login switch below.
     */
    public final void attach(ByteStream packet) {
        try {
            switch (packet.kind) {
                // Catalog packet. A type byte selects one of two per-entry layouts; any type other
                // than 0 or 1 reads nothing more and opens the catalog with a null title and null
                // arrays.
                case -107: {
                    byte type = packet.getReader().readByte();

                    String title = null;
                    String[] labels = null;
                    String[] descriptions = null;
                    String[] hints = null;
                    short[] shortValues = null;
                    short[] codes = null;
                    short[] flags2 = null;
                    int[] ints = null;

                    // Type 0 entry layout is code, shortValue and flag shorts followed by label,
                    // description and hint strings. For example, a count of 2 means six reads per
                    // entry, twelve in all, and the ints array stays null.
                    if (type == 0) {
                        title = packet.getReader().readUTF();
                        short count = packet.getReader().readShort();
                        labels = new String[count];
                        shortValues = new short[count];
                        descriptions = new String[count];
                        hints = new String[count];
                        codes = new short[count];
                        flags2 = new short[count];

                        for (int i = 0; i < count; ++i) {
                            codes[i] = packet.getReader().readShort();
                            shortValues[i] = packet.getReader().readShort();
                            flags2[i] = packet.getReader().readShort();
                            labels[i] = packet.getReader().readUTF();
                            descriptions[i] = packet.getReader().readUTF();
                            hints[i] = packet.getReader().readUTF();
                        }
                    } else if (type == 1) {
                        title = packet.getReader().readUTF();
                        short count = packet.getReader().readShort();
                        codes = new short[count];
                        labels = new String[count];
                        shortValues = new short[count];
                        ints = new int[count];
                        hints = new String[count];
                        flags2 = new short[count];
                        descriptions = new String[count];

                        for (int i = 0; i < count; ++i) {
                            codes[i] = packet.getReader().readShort();
                            labels[i] = packet.getReader().readUTF();
                            descriptions[i] = packet.getReader().readUTF();
                            shortValues[i] = packet.getReader().readShort();
                            flags2[i] = packet.getReader().readShort();
                            ints[i] = packet.getReader().readInt();
                            hints[i] = packet.getReader().readUTF();
                        }
                    }

                    // The same nine-argument call serves both layouts; openCatalog receives the
                    // type so it can tell which arrays were filled.
                    MapScreen.getInstance().openCatalog(type, title, labels, shortValues, codes, descriptions, hints, ints, flags2);
                    return;
                }
                // Selectable item list. Each entry is a code and a label wrapped in an ImageItem
                // whose SelectAction carries the entry's index. Because this case ends with break,
                // the packet also goes on to currentHandler or the login switch.
                case -105: {
                    byte count = packet.getReader().readByte();
                    Vector items = new Vector();

                    for (int i = 0; i < count; ++i) {
                        short code = packet.getReader().readShort();
                        String label = packet.getReader().readUTF();
                        items.addElement(new ImageItem(this, label, new SelectAction(this, i), code));
                    }

                    // The dialog is closed and TownScreen reset before the new items are shown, so
                    // earlier entries are not mixed in.
                    GameCanvas.closeDialog();
                    TownScreen.reset();
                    TownScreen.showItems(items);
                    break;
                }
                // Sets one value on an actor found by its int id. A sub byte of 0 writes
                // primaryValue and any other sub byte writes secondaryValue. The case breaks, so
                // the packet is then forwarded.
                case -103: {
                    int id;
                    MapActor actor = GameMap.findActor(id = packet.getReader().readInt());

                    byte sub;
                    if ((sub = packet.getReader().readByte()) == 0) {
                        actor.primaryValue = packet.getReader().readShort();
                    } else {
                        actor.secondaryValue = packet.getReader().readShort();
                    }
                    break;
                }
                // Sets stats[3] of an actor. The actor is looked up in BaseScreen while that
                // screen is open, and in GameMap otherwise. If neither finds the id, the value is
                // read but dropped.
                case -102: {
                    int id = packet.getReader().readInt();
                    int value = packet.getReader().readInt();
                    MapActor actor;

                    if (BaseScreen.isOpen) {
                        actor = BaseScreen.findActor(id);
                    } else {
                        actor = GameMap.findActor(id);
                    }

                    if (actor != null) {
                        actor.stats[3] = value;
                    }
                    return;
                }
                // Adds or removes a ScrollingText keyed by a short id, which is stored in the
                // delay field. Mode 1 reads text, offset and kind, appends the entry and refreshes
                // menus; every other mode removes a matching entry and reads nothing more.
                case -101: {
                    byte mode = packet.getReader().readByte();
                    short id = packet.getReader().readShort();

                    if (mode == 1) {
                        ScrollingText text = new ScrollingText();
                        text.delay = id;
                        text.text = packet.getReader().readUTF();
                        text.offset = packet.getReader().readShort();
                        text.kind = packet.getReader().readByte();
                        WorldScreen.itemList.addElement(text);

                        // The page menu is refreshed only while it is the visible screen. The
                        // pause menu is rebuilt when the camera follows something, and the main
                        // menu is shown otherwise.
                        if (GameCanvas.currentScreen == PageMenu.getInstance()) {
                            PageMenu.getInstance().refreshSelection();
                        }

                        if (Camera.getInstance().follow != null) {
                            MainMenu.getInstance().buildPauseMenu();
                        } else {
                            MainMenu.getInstance().showMenu();
                        }
                    } else {
                        // Only the first entry whose delay equals the id is removed; the loop
                        // stops right after, so index shifting from the removal never matters.
                        for (int i = 0; i < WorldScreen.itemList.size(); ++i) {
                            ScrollingText item = (ScrollingText) WorldScreen.itemList.elementAt(i);
                            if (item.delay == id) {
                                WorldScreen.itemList.removeElementAt(i);
                                break;
                            }
                        }
                    }
                    break;
                }
                // Actor list for WorldScreen. Each actor is read block by block: id, name, item
                // codes, position, direction, fill, primary value and chat lines. A trailing short
                // then decides whether a task list and a slot list follow.
                case -99: {
                    byte kind = packet.getReader().readByte();
                    byte count = packet.getReader().readByte();
                    Vector actors = new Vector();

                    for (int i = 0; i < count; ++i) {
                        MapActor actor = new MapActor();
                        actor.levelId = packet.getReader().readInt();
                        actor.setName(packet.getReader().readUTF());
                        byte itemCount = packet.getReader().readByte();

                        for (int j = 0; j < itemCount; ++j) {
                            actor.addItem(new ItemRecord(packet.getReader().readShort()));
                        }

                        actor.width = packet.getReader().readShort();
                        actor.height = packet.getReader().readShort();
                        actor.direction = packet.getReader().readByte();
                        // The byte is stored inverted against 100, so a transmitted 30 becomes a
                        // fillPercent of 70 and a transmitted 0 becomes 100.
                        actor.fillPercent = (byte) (100 - packet.getReader().readByte());
                        actor.primaryValue = packet.getReader().readShort();
                        byte textCount = packet.getReader().readByte();
                        actor.chatLines = new String[textCount];

                        for (int j = 0; j < textCount; ++j) {
                            actor.chatLines[j] = packet.getReader().readUTF();
                        }

                        actors.addElement(actor);
                    }

                    // Only the sign of this short matters. Any positive value means a task list
                    // follows and then a slot list, read in that order. Zero or negative leaves
                    // both lists null.
                    short extra = packet.getReader().readShort();
                    Vector list1 = null;
                    Vector list2 = null;

                    if (extra > 0) {
                        list1 = readTaskList(packet);
                        list2 = readSlotList(packet);
                    }

                    WorldScreen.getInstance().showActors(kind, actors, list1, list2);
                    break;
                }
                // NPC image: a short id, a short length and that many image bytes. The decoded
                // frame is cached under the decimal text of the id, so id 12 is stored under "12".
                case -98: {
                    short id = packet.getReader().readShort();
                    short length;
                    byte[] data = new byte[length = packet.getReader().readShort()];
                    packet.getReader().read(data);

                    RecordCache.npcCache.put(new StringBuffer().append(id).toString(), new ImageFrame(GameUtils.createImage(data)));
                    return;
                }
                // The rest of the packet is parsed as sprite definitions, and the first one is
                // cached under the decimal text of its kind. Every map object whose alignment is 0
                // is then treated as a MapActor and told to reload its sprite, so actors already
                // on the map pick up the new definition.
                case -97: {
                    byte[] data = new byte[packet.getReader().available()];
                    packet.getReader().read(data);

                    Vector defs = RecordCache.parseSpriteDefs(data, true);
                    SpriteBase def = (SpriteBase) defs.elementAt(0);
                    RecordCache.spriteCache.put(new StringBuffer().append(def.kind).toString(), def);

                    for (int i = 0; i < GameMap.objects.size(); ++i) {
                        Widget widget = (Widget) GameMap.objects.elementAt(i);

                        if (widget.alignment == 0) {
                            MapActor actor = (MapActor) widget;
                            actor.reloadSprite();
                        }
                    }
                    return;
                }
                // Carries no payload. It closes any dialog, reports the current position, enters
                // the combat screen and restarts its frame counter at 0.
                case -96:
                    GameCanvas.closeDialog();
                    WorldScreen.getInstance().sendCurrentPosition();
                    CombatScreen.getInstance().onEnter2();
                    CombatScreen.getInstance().frameCount = 0;
                    return;
                // Five version ints come first, then a short count of entries holding a record id
                // and a region value. All of it goes to RecordCache.syncRecords in one call.
                case -13: {
                    int frameVersion = packet.getReader().readInt();
                    int spriteVersion = packet.getReader().readInt();
                    int eventVersion = packet.getReader().readInt();
                    int objectVersion = packet.getReader().readInt();
                    int hotspotVersion = packet.getReader().readInt();
                    short count = packet.getReader().readShort();
                    Vector records = new Vector();

                    for (int i = 0; i < count; ++i) {
                        RecordEntry entry = new RecordEntry();
                        entry.recordId = packet.getReader().readShort();
                        entry.regionY = packet.getReader().readShort();
                        records.addElement(entry);
                    }

                    RecordCache.syncRecords(records, frameVersion, spriteVersion, eventVersion, objectVersion, hotspotVersion);
                    return;
                }
                // A single record with its pixel data. readFully, unlike the plain read used
                // elsewhere, either fills the whole array of the given length or throws. A throw
                // lands in the catch below, after which the packet is forwarded.
                case -14: {
                    RecordEntry entry = new RecordEntry();
                    entry.recordId = packet.getReader().readShort();
                    entry.regionY = packet.getReader().readShort();
                    entry.regionWidth = packet.getReader().readShort();
                    entry.pixelData = new byte[packet.getReader().readInt()];
                    packet.getReader().readFully(entry.pixelData);
                    RecordCache.updateRecord(entry);
                    return;
                }
                // A type byte followed by all remaining bytes, which are handed to the settings
                // loader as one block.
                case -94: {
                    byte type = packet.getReader().readByte();
                    byte[] data = new byte[packet.getReader().available()];
                    packet.getReader().read(data);
                    GameCanvas.settings.load(type, data);
                    return;
                }
                // Map data. After the type and layer bytes, one short is read and discarded before
                // the flags byte. The value array, image and task/slot lists are each optional: a
                // count or length of 0 or less leaves them null, and no further bytes are read for
                // that part.
                case -93: {
                    byte type = packet.getReader().readByte();
                    byte layer = packet.getReader().readByte();
                    packet.getReader().readShort();
                    byte flags = packet.getReader().readByte();
                    short length;
                    byte[] data = new byte[length = packet.getReader().readShort()];
                    packet.getReader().read(data);

                    short[] values = null;
                    byte valueCount;
                    if ((valueCount = packet.getReader().readByte()) > 0) {
                        values = new short[valueCount];
                        for (int i = 0; i < valueCount; ++i) {
                            values[i] = packet.getReader().readShort();
                        }
                    }

                    // A positive length means that many bytes of image data follow; otherwise
                    // loadMapData receives a null image.
                    short imageLength = packet.getReader().readShort();
                    Image image = null;
                    if (imageLength > 0) {
                        byte[] imageData = new byte[imageLength];
                        packet.getReader().read(imageData);
                        image = GameUtils.createImage(imageData);
                    }

                    short listLength = packet.getReader().readShort();
                    Vector list1 = null;
                    Vector list2 = null;
                    if (listLength > 0) {
                        list1 = readTaskList(packet);
                        list2 = readSlotList(packet);
                    }

                    WorldScreen.getInstance();
                    WorldScreen.loadMapData(data, type, layer, flags, image, values, list1, list2);
                    return;
                }
                // Opens MapScreen2 with a data block, a byte array and save slots. A leading byte
                // is skipped. Both lengths are checked against the bytes still available, so a
                // negative length, or for example a length of 500 with 300 bytes left, throws
                // IOException. The exception is printed and the packet is forwarded.
                case -92: {
                    packet.getReader().readByte();
                    int length = packet.getReader().readInt();
                    if (length < 0 || length > packet.getReader().available()) {
                        throw new IOException();
                    }
                    byte[] data = new byte[length];
                    packet.getReader().read(data);

                    int count = packet.getReader().readInt();
                    if (count < 0 || count > packet.getReader().available()) {
                        throw new IOException();
                    }
                    // One byte between the count and the values is skipped, after the bounds check
                    // on the count.
                    packet.getReader().readByte();
                    byte[] values = new byte[count];

                    for (int i = 0; i < count; ++i) {
                        values[i] = packet.getReader().readByte();
                    }

                    // Each save-slot entry starts with a byte that is skipped, then count, name,
                    // type and slot.
                    byte entryCount = packet.getReader().readByte();
                    Vector entries = new Vector();

                    for (int i = 0; i < entryCount; ++i) {
                        SaveSlot slot = new SaveSlot();
                        packet.getReader().readByte();
                        slot.count = packet.getReader().readShort();
                        slot.name = packet.getReader().readUTF();
                        slot.type = packet.getReader().readByte();
                        slot.slot = packet.getReader().readByte();
                        entries.addElement(slot);
                    }

                    // After MapScreen2 opens, the map id is set to -1 and the pending command to
                    // -108 with no target, which marks the map state as not yet loaded.
                    MapScreen2.customCursor = false;
                    MapScreen2.getInstance().open(data, values, entries);
                    GameMap.mapId = -1;
                    GameMap.pendingCommand = -108;
                    GameMap.pendingTarget = -1;
                    return;
                }
                // Both kinds share the layout of a type byte plus text. Kind -53 is passed as
                // channel 0 and kind -90 as channel 1.
                case -90:
                case -53: {
                    byte type = packet.getReader().readByte();
                    String text = packet.getReader().readUTF();
                    accountManager.onServerText((byte) (packet.kind == -53 ? 0 : 1), type, text);
                    return;
                }
                // Java evaluates arguments left to right, so the boolean is read before the
                // string, which matches the layout.
                case -89:
                    MapScreen.getInstance().showConfirmResult(packet.getReader().readBoolean(), packet.getReader().readUTF());
                    return;
                // Carries no payload; it only opens the save dialog.
                case -88:
                    MapScreen.getInstance();
                    MapScreen.openSaveDialog();
                    return;
                // Trade window. Two ItemRecord lists share one layout of code, kind and label.
                // Between them sit an int value and a mode byte.
                case -87: {
                    short count = packet.getReader().readShort();
                    Vector items = new Vector();
                    ItemRecord record;

                    for (int i = 0; i < count; ++i) {
                        record = new ItemRecord();
                        record.code = packet.getReader().readShort();
                        record.kind = packet.getReader().readByte();
                        record.label = packet.getReader().readUTF();
                        items.addElement(record);
                    }

                    int value = packet.getReader().readInt();
                    byte mode = packet.getReader().readByte();
                    short subCount = packet.getReader().readShort();
                    Vector subItems = new Vector();

                    for (int i = 0; i < subCount; ++i) {
                        record = new ItemRecord();
                        record.code = packet.getReader().readShort();
                        record.kind = packet.getReader().readByte();
                        record.label = packet.getReader().readUTF();
                        subItems.addElement(record);
                    }

                    MapScreen.getInstance().openTrade(items, subItems, value, mode);
                    return;
                }
                // Actor path. Each point begins with a byte that is skipped, followed by x and y
                // shorts. EnemyInfo objects are used only to hold the coordinates.
                case -85: {
                    int id = packet.getReader().readInt();
                    byte count = packet.getReader().readByte();
                    Vector coords = new Vector();

                    for (int i = 0; i < count; ++i) {
                        EnemyInfo coord = new EnemyInfo(this);
                        packet.getReader().readByte();
                        coord.posX = packet.getReader().readShort();
                        coord.posY = packet.getReader().readShort();
                        coords.addElement(coord);
                    }

                    WorldScreen.getInstance();
                    WorldScreen.setActorPath(id, coords);
                    return;
                }
                // Sprite effects. Sprite ids 5 and 2 are ignored without reading further. Kind 0
                // places an effect in the world, and any other kind carries a complete sprite
                // sheet definition that is appended to RecordCache.jEntries.
                case -84: {
                    byte kind = packet.getReader().readByte();
                    byte spriteId;

                    if ((spriteId = packet.getReader().readByte()) != 5 && spriteId != 2) {
                        if (kind == 0) {
                            Sprite sprite;
                            // When no sheet is cached for this id, the sheet is requested from the
                            // server through sendState. Parsing of the effect continues either
                            // way.
                            if ((sprite = RecordCache.findJEntry(spriteId)) == null) {
                                OutgoingPacketWriter.getInstance().sendState(spriteId);
                            }

                            SpriteData data = new SpriteData();
                            data.spriteId = spriteId;
                            data.type = packet.getReader().readByte();
                            data.frame = data.startFrame = packet.getReader().readByte();
                            // Type 4 builds a particle effect from a delay and a layer byte. If
                            // any registered drawable already has a layer equal to this sprite id,
                            // the packet is dropped. Because the new effect's layer is set to the
                            // sprite id, this path registers at most one effect per id.
                            if (data.type == 4) {
                                short delay = packet.getReader().readShort();
                                byte layer = packet.getReader().readByte();

                                if (GameCanvas.sprites.size() > 0) {
                                    for (int i = 0; i < GameCanvas.sprites.size(); ++i) {
                                        Drawable existing = (Drawable) GameCanvas.sprites.elementAt(i);
                                        if (existing.layer == spriteId) {
                                            return;
                                        }
                                    }
                                }

                                ParticleEffect effect = new ParticleEffect(2, delay);
                                Drawable drawable = effect;
                                effect.elapsedSeconds = layer;
                                drawable.layer = spriteId;
                                drawable.register();
                                return;
                            }

                            // Every type except 4 reads a duration and a move mode. Mode 1 adds a
                            // target id, mode 2 adds a list of x/y pairs, and any other mode adds
                            // nothing.
                            data.duration = packet.getReader().readShort();
                            data.moveMode = packet.getReader().readByte();

                            if (data.moveMode == 1) {
                                data.targetId = packet.getReader().readShort();
                            } else if (data.moveMode == 2) {
                                byte pairCount = packet.getReader().readByte();
                                data.pathX = new short[pairCount];
                                data.pathY = new short[pairCount];

                                for (int i = 0; i < pairCount; ++i) {
                                    data.pathX[i] = packet.getReader().readShort();
                                    data.pathY[i] = packet.getReader().readShort();
                                }
                            }

                            // Type 0 anchors the effect to an actor id; every other type reads a
                            // fixed x/y position instead.
                            if (data.type == 0) {
                                data.actorId = packet.getReader().readInt();
                            } else {
                                data.x = packet.getReader().readShort();
                                data.y = packet.getReader().readShort();
                            }

                            WorldScreen.getInstance();
                            WorldScreen.registerSpecial(data);
                        } else {
                            // The sheet definition holds the image bytes, then frame regions of
                            // five bytes each, then parts made of point lists (x, y and a frame id
                            // per point), then a list of frame indices. All counts are single
                            // bytes.
                            Sprite sprite = new Sprite();
                            sprite.flags = spriteId;

                            short length;
                            byte[] data = new byte[length = packet.getReader().readShort()];
                            packet.getReader().read(data);
                            sprite.sheet = GameUtils.createImage(data);

                            byte frameCount = packet.getReader().readByte();
                            sprite.regions = new SpriteFrame2[frameCount];

                            for (int i = 0; i < frameCount; ++i) {
                                sprite.regions[i] = new SpriteFrame2();
                                sprite.regions[i].srcX = packet.getReader().readByte();
                                sprite.regions[i].srcY = packet.getReader().readByte();
                                sprite.regions[i].width = packet.getReader().readByte();
                                sprite.regions[i].height = packet.getReader().readByte();
                                sprite.regions[i].frameIndex = packet.getReader().readByte();
                            }

                            byte partCount = packet.getReader().readByte();
                            sprite.parts = new SpritePart[partCount];

                            for (int i = 0; i < partCount; ++i) {
                                sprite.parts[i] = new SpritePart();
                                byte pointCount = packet.getReader().readByte();
                                sprite.parts[i].xs = new short[pointCount];
                                sprite.parts[i].ys = new short[pointCount];
                                sprite.parts[i].frameIds = new byte[pointCount];

                                for (int j = 0; j < pointCount; ++j) {
                                    sprite.parts[i].xs[j] = packet.getReader().readByte();
                                    sprite.parts[i].ys[j] = packet.getReader().readByte();
                                    sprite.parts[i].frameIds[j] = packet.getReader().readByte();
                                }
                            }

                            byte indexCount = packet.getReader().readByte();
                            sprite.frameIndices = new byte[indexCount];

                            for (int i = 0; i < indexCount; ++i) {
                                sprite.frameIndices[i] = packet.getReader().readByte();
                            }

                            RecordCache.jEntries.addElement(sprite);
                            return;
                        }
                    }
                    return;
                }
                // Item list: each entry has a short id, stored in delay, plus text and an offset
                // short. Unlike kind -101, no kind byte is read per entry.
                case -83: {
                    byte count = packet.getReader().readByte();
                    Vector items = new Vector();

                    for (int i = 0; i < count; ++i) {
                        ScrollingText text = new ScrollingText();
                        text.delay = packet.getReader().readShort();
                        text.text = packet.getReader().readUTF();
                        text.offset = packet.getReader().readShort();
                        items.addElement(text);
                    }

                    WorldScreen.getInstance().showItemList(items);
                    return;
                }
                // An actor id and a speed short, passed straight to WorldScreen.setActorSpeed.
                case -82: {
                    int id = packet.getReader().readInt();
                    short value = packet.getReader().readShort();
                    WorldScreen.getInstance();
                    WorldScreen.setActorSpeed(id, value);
                    return;
                }
                // Named data block. The name's hyphens (char 45) are counted, and the rest of the
                // packet is taken as data. A name with exactly two hyphens, or one equal to the
                // current name, is cached and selected. Any other name is loaded and the dialog
                // closed. For example, "a-b-c" is cached, while "abc" that differs from the
                // current name is loaded.
                case -81: {
                    String name = packet.getReader().readUTF();
                    int dashes = 0;

                    for (int i = 0; i < name.length(); ++i) {
                        if (name.charAt(i) == 45) {
                            ++dashes;
                        }
                    }

                    byte[] data = new byte[packet.getReader().available()];
                    packet.getReader().read(data);

                    if (dashes != 2 && !name.equals(Unit2.currentName)) {
                        Unit2.getInstance().load(data, name);
                        GameCanvas.closeDialog();
                    } else {
                        Unit2.cache.put(name, data);
                        Unit2.getInstance().select(name);
                    }
                    return;
                }
                // Item image: the same id, length and bytes layout as the NPC image kind, cached
                // in itemCache under the id's decimal text.
                case -80: {
                    short id = packet.getReader().readShort();
                    short length;
                    byte[] data = new byte[length = packet.getReader().readShort()];
                    packet.getReader().read(data);

                    RecordCache.itemCache.put(new StringBuffer().append(id).toString(), new ImageFrame(GameUtils.createImage(data)));
                    return;
                }
                // Choice list. A count of 0 or less reads nothing further and shows nothing. In
                // mode 1 each entry carries a third string after its value and name.
                case -78: {
                    byte mode = packet.getReader().readByte();
                    int id = packet.getReader().readInt();
                    byte subtype = packet.getReader().readByte();
                    String text = packet.getReader().readUTF();
                    short count;

                    if ((count = packet.getReader().readShort()) > 0) {
                        short[] values = new short[count];
                        String[] names = new String[count];
                        String[] extras = null;

                        if (mode == 1) {
                            extras = new String[count];
                        }

                        for (int i = 0; i < count; ++i) {
                            values[i] = packet.getReader().readShort();
                            names[i] = packet.getReader().readUTF();
                            if (mode == 1) {
                                extras[i] = packet.getReader().readUTF();
                            }
                        }

                        WorldScreen.getInstance().showChoice(mode, subtype, text, values, id, names);
                    }
                    return;
                }
                // Question with options. The whole payload is read, but the question is shown only
                // when PageMenu is not the current screen.
                case -77: {
                    int id = packet.getReader().readInt();
                    byte mode = packet.getReader().readByte();
                    String text = packet.getReader().readUTF();
                    byte count;
                    String[] options = new String[count = packet.getReader().readByte()];

                    for (int i = 0; i < count; ++i) {
                        options[i] = packet.getReader().readUTF();
                    }

                    if (PageMenu.instance != GameCanvas.currentScreen) {
                        WorldScreen.getInstance().showQuestion(id, mode, text, options);
                    }
                    return;
                }
                // Map tile size. The width and height bytes count 24-pixel units, so bytes of 3
                // and 2 give a tile of 72 by 48.
                case -74: {
                    MapTile tile = new MapTile();
                    tile.typeId = packet.getReader().readShort();
                    tile.width = 24 * packet.getReader().readByte();
                    tile.height = 24 * packet.getReader().readByte();
                    MapScreen.getInstance().addTile(tile);
                    return;
                }
                // The byte is inverted against 100 in the same way as fillPercent, so 25 arrives
                // at setActorFill as 75.
                case -70: {
                    int id = packet.getReader().readInt();
                    byte direction = (byte) (100 - packet.getReader().readByte());
                    WorldScreen.getInstance();
                    WorldScreen.setActorFill(id, direction);
                    return;
                }
                // Spin wheel results. Each entry's kind byte selects its payload. Kind 1 has a
                // sprite id and a count byte, kind 2 a health int, kind 3 an experience int and
                // kind 4 a stat int. Any other kind has no payload.
                case -64: {
                    int id = packet.getReader().readInt();
                    short value = packet.getReader().readShort();
                    byte count = packet.getReader().readByte();
                    Vector entries = new Vector();

                    for (int i = 0; i < count; ++i) {
                        FloatText text = new FloatText();
                        text.kind = packet.getReader().readByte();

                        switch (text.kind) {
                            case 1: {
                                text.spriteId = packet.getReader().readShort();
                                byte extra;
                                // A count byte of -1 gives the no-count text. Any other value,
                                // such as 3, gives "3 " followed by the count suffix.
                                if ((extra = packet.getReader().readByte()) == -1) {
                                    text.label = new StringBuffer("").append(StringTable.noCountText).append("").toString();
                                } else {
                                    text.label = new StringBuffer("").append(extra).append(" ").append(StringTable.countSuffix).append("").toString();
                                }
                                break;
                            }
                            case 2:
                                text.healthAmount = packet.getReader().readInt();
                                break;
                            case 3:
                                text.expAmount = packet.getReader().readInt();
                                break;
                            case 4:
                                text.statAmount = packet.getReader().readInt();
                        }

                        entries.addElement(text);
                    }

                    SpinWheelScreen.getInstance().handleResults(id, value, entries);
                    return;
                }
                // A single mode byte passed to GameMap.setMode.
                case -63: {
                    byte mode;
                    GameMap.setMode(mode = packet.getReader().readByte());
                    return;
                }
                // Puts text from the server into the login screen's password field and refreshes
                // that screen. The case breaks, so the packet is also forwarded.
                case -62:
                    System.out.println(SoundPlayer.decodeText("", (14 * 13 + (4 + (4 + 4))) / (14 << 2)));
                    LoginScreen.getInstance().passField.setText(packet.getReader().readUTF());
                    LoginScreen.getInstance().refresh();
                    break;
                // Purchase prompt: an id, a type, text and a level. Image bytes are read only if
                // data remains after the level. The HUD prompt is shown first, and the image is
                // attached only when one arrived.
                case -60: {
                    int id = packet.getReader().readInt();
                    byte type = packet.getReader().readByte();
                    String text = packet.getReader().readUTF();
                    byte level = packet.getReader().readByte();
                    byte[] imageData = null;

                    if (packet.getReader().available() > 0) {
                        short length;
                        imageData = new byte[length = packet.getReader().readShort()];
                        packet.getReader().read(imageData);
                    }

                    GameCanvas.hudScene.show(text, new PurchaseAction(this, id, type), level);
                    if (imageData != null) {
                        GameCanvas.hudScene.setImage(Image.createImage(imageData, 0, imageData.length));
                    }
                    return;
                }
                case -59: {
                    // An open menuManager modal is dismissed first. If any other modal screen is
                    // still open, the packet is dropped before any field is read and is not
                    // forwarded.
                    if (GameCanvas.modalScreen == GameCanvas.menuManager) {
                        GameCanvas.modalScreen = null;
                    }

                    if (GameCanvas.modalScreen != null) {
                        return;
                    }

                    int id = packet.getReader().readInt();
                    byte mode = packet.getReader().readByte();
                    byte count;
                    String[] names = new String[count = packet.getReader().readByte()];
                    short[] values = new short[count];

                    for (int i = 0; i < count; ++i) {
                        names[i] = packet.getReader().readUTF();
                    }

                    // The per-name value shorts are read only if bytes remain. A second optional
                    // block then adds two texts and one boolean flag per name.
                    if (packet.getReader().available() > 0) {
                        for (int i = 0; i < count; ++i) {
                            values[i] = packet.getReader().readShort();
                        }
                    }

                    String text = null;
                    String text2 = null;
                    boolean[] flags = null;

                    if (packet.getReader().available() > 0) {
                        text = packet.getReader().readUTF();
                        text2 = packet.getReader().readUTF();
                        flags = new boolean[count];

                        for (int i = 0; i < count; ++i) {
                            flags[i] = packet.getReader().readBoolean();
                        }
                    }

                    accountManager.showSelection(id, mode, names, text, text2, flags);
                    return;
                }
                // Message box with images. Each image is keyed by the decimal text of its short
                // key. Both texts are also written to standard error, and a trailing mode byte is
                // optional, defaulting to -1.
                case -58: {
                    byte count = packet.getReader().readByte();
                    Hashtable images = new Hashtable();

                    for (int i = 0; i < count; ++i) {
                        short key = packet.getReader().readShort();
                        short length;
                        byte[] imageData = new byte[length = packet.getReader().readShort()];
                        packet.getReader().read(imageData);
                        Image image = GameUtils.createImage(imageData);
                        images.put(new StringBuffer().append(key).toString(), image);
                    }

                    String text = packet.getReader().readUTF();
                    String text2 = packet.getReader().readUTF();

                    System.err.println(new StringBuffer(BattleScreen2.copyValueOf("", ((10 << 2) + (4 + 4)) / (10 + 10), 2)).append(text).toString());
                    System.err.println(new StringBuffer(SoundPlayer.decodeText("", ((14 << 3) + (4 + (4 + 4))) / (14 + (14 + 14)))).append(text2).toString());

                    byte mode = -1;
                    if (packet.getReader().available() > 0) {
                        mode = packet.getReader().readByte();
                    }

                    // The static instance is cleared before getInstance is called, and the new
                    // content is set before the box is activated.
                    MessageBox2.instance = null;
                    MessageBox2.getInstance().setContent(images, text, text2, mode);
                    MessageBox2.getInstance().activate();
                    return;
                }
                // Confirmation dialog. The title is shown, and the two other strings are kept in
                // the DialogCallback. The case breaks, so the packet is also forwarded.
                case -54: {
                    String title = packet.getReader().readUTF();
                    String text = packet.getReader().readUTF();
                    String text2 = packet.getReader().readUTF();
                    GameCanvas.closeDialog();
                    GameCanvas.showConfirm(title, new DialogCallback(this, text, text2));
                    break;
                }
                // A player name, then an int that is read and discarded.
                case -52: {
                    String name = packet.getReader().readUTF();
                    packet.getReader().readInt();
                    LoginScreen.getInstance().setPlayerName(name);
                    return;
                }
                // A type byte, with the rest of the packet handed to the sound player as track
                // data.
                case -51: {
                    byte type = packet.getReader().readByte();
                    byte[] data = new byte[packet.getReader().available()];
                    packet.getReader().read(data);
                    SoundPlayer.instance.addTrack(data, type);
                    return;
                }
                case -50: {
                    String text = packet.getReader().readUTF();
                    byte type = packet.getReader().readByte();
                    SoundPlayer.instance.promptChoice(text, type);
                    return;
                }
                // Like kind -78, but with no ids or names: mode 0, the received kind as subtype,
                // an optional value list, an id of -1 and null names.
                case -49: {
                    byte kind = packet.getReader().readByte();
                    System.out.println(new StringBuffer(BattleScreen2.copyValueOf("", (14 * 9 + (4 + (4 + 4))) / (9 << 2), 64)).append(kind).toString());
                    String text = packet.getReader().readUTF();
                    short[] values = null;
                    short count;

                    if ((count = packet.getReader().readShort()) > 0) {
                        values = new short[count];
                        for (int i = 0; i < count; ++i) {
                            values[i] = packet.getReader().readShort();
                        }
                    }

                    WorldScreen.getInstance().showChoice((byte) 0, kind, text, values, -1, null);
                    return;
                }
                case -48: {
                    int id = packet.getReader().readInt();
                    short value = packet.getReader().readShort();
                    WorldScreen.getInstance();
                    WorldScreen.useItem(id, value);
                    return;
                }
                // Scene list built from ItemRecords of code, kind and label, the same layout used
                // by the trade lists.
                case -47: {
                    Vector items = new Vector();
                    short count = packet.getReader().readShort();

                    for (int i = 0; i < count; ++i) {
                        ItemRecord record = new ItemRecord();
                        record.code = packet.getReader().readShort();
                        record.kind = packet.getReader().readByte();
                        record.label = packet.getReader().readUTF();
                        items.addElement(record);
                    }

                    WorldScreen.getInstance().onSceneList(items);
                    return;
                }
                // Room list read in two passes. All room blocks come first, each a skipped short,
                // five strings and grid cells. Then one room id byte per room follows in the same
                // order. With 3 rooms, the three blocks are followed by three id bytes.
                case -42: {
                    Vector rooms = new Vector();
                    byte count = packet.getReader().readByte();

                    for (int i = 0; i < count; ++i) {
                        RoomInfo room = new RoomInfo(this);
                        packet.getReader().readShort();
                        room.title = packet.getReader().readUTF();
                        room.host = packet.getReader().readUTF();
                        room.mapName = packet.getReader().readUTF();
                        room.status = packet.getReader().readUTF();
                        room.version = packet.getReader().readUTF();
                        room.players = new Vector();
                        byte cellCount = packet.getReader().readByte();

                        for (int j = 0; j < cellCount; ++j) {
                            GridCell cell = new GridCell();
                            cell.layer = packet.getReader().readByte();
                            cell.row = packet.getReader().readByte();
                            cell.column = packet.getReader().readByte();
                            room.players.addElement(cell);
                        }

                        rooms.addElement(room);
                    }

                    for (int i = 0; i < count; ++i) {
                        RoomInfo room = (RoomInfo) rooms.elementAt(i);
                        room.roomId = packet.getReader().readByte();
                    }

                    RecordCache.setCurrentList(rooms);
                    return;
                }
                // An id of -1 means no result int follows, so value stays 0. The three currency
                // ints are read in either case before the item result is applied.
                case -38: {
                    short id = packet.getReader().readShort();
                    int value = 0;

                    if (id != -1) {
                        value = packet.getReader().readInt();
                    }

                    int x = packet.getReader().readInt();
                    int y = packet.getReader().readInt();
                    int z = packet.getReader().readInt();
                    GameMidlet.player.setCurrency(x, y, z);

                    WorldScreen.getInstance();
                    WorldScreen.applyItemResult(id, value);
                    return;
                }
                case -36: {
                    int id = packet.getReader().readInt();
                    short value = packet.getReader().readShort();
                    WorldScreen.getInstance();
                    WorldScreen.removeItem(id, value);
                    return;
                }
                case -35: {
                    boolean enabled = packet.getReader().readBoolean();
                    MainMenuScreen.getInstance();
                    MainMenuScreen.onExit(enabled);
                    return;
                }
                // Health change. The amount is added to the player's stats[3] and shown as
                // floating text only when it is nonzero and the mode is not 1, 2 or 5. For
                // example, amount -20 with mode 0 lowers the displayed health by 20. The three
                // currency ints are read in every case.
                case -33: {
                    int amount = packet.getReader().readInt();
                    byte mode = packet.getReader().readByte();

                    if (amount != 0 && mode != 1 && (mode != 2 && mode != 5)) {
                        MapActor actor = GameMidlet.player;
                        actor.setDisplayHealth(actor.stats[3] + amount);
                        GameCanvas.addText(
                                new StringBuffer(String.valueOf(amount)).append(SoundPlayer.decodeText("", (11 + (11 << 2) + (4 + (4 + 4))) / (5 + (5 + 5)))).toString(),
                                GameMidlet.player.width, GameMidlet.player.height, -1, 0, -1);
                    }

                    int x = packet.getReader().readInt();
                    int y = packet.getReader().readInt();
                    int z = packet.getReader().readInt();
                    GameMidlet.player.setCurrency(x, y, z);
                    return;
                }
                // Result text for MapScreen2. Mode 2 carries two strings and any other mode one;
                // the strings not sent stay null. The case breaks, so the packet is also
                // forwarded.
                case -25: {
                    byte mode = packet.getReader().readByte();
                    String text = null;
                    String text2 = null;
                    String text3 = null;

                    if (mode == 2) {
                        text2 = packet.getReader().readUTF();
                        text3 = packet.getReader().readUTF();
                    } else {
                        text = packet.getReader().readUTF();
                    }

                    MapScreen2.getInstance().showResult(mode, text, text2, text3);
                    break;
                }
                // When the id is not -1, an int and a byte follow that are read and discarded. A
                // name and three ints then go to applyServerState.
                case -24: {
                    short id = packet.getReader().readShort();

                    if (id != -1) {
                        packet.getReader().readInt();
                        packet.getReader().readByte();
                    }

                    String name = packet.getReader().readUTF();
                    int x = packet.getReader().readInt();
                    int y = packet.getReader().readInt();
                    int z = packet.getReader().readInt();

                    WorldScreen.getInstance();
                    WorldScreen.applyServerState(id, name, x, y, z);
                    return;
                }
                // Reads entries until no bytes remain. Each entry has four strings, and the third
                // is discarded. The list screen opens over the current screen before the dialog is
                // closed.
                case -23: {
                    Vector entries = new Vector();

                    while (packet.getReader().available() > 0) {
                        TextEntry entry = new TextEntry();
                        entry.label = packet.getReader().readUTF();
                        entry.hint = packet.getReader().readUTF();
                        packet.getReader().readUTF();
                        entry.value = packet.getReader().readUTF();
                        entries.addElement(entry);
                    }

                    ListMenuScreen.getInstance().setItems(entries);
                    ListMenuScreen.getInstance().open(GameCanvas.currentScreen);
                    GameCanvas.closeDialog();
                    return;
                }
                // Player info. A fixed record block comes first, then an actor id. An id of -1
                // leaves the actor null and the strings and numbers at their defaults. A slot of
                // -1 skips the last string.
                case -22: {
                    int id = packet.getReader().readInt();
                    RecordData record = new RecordData();
                    record.grade = packet.getReader().readByte();
                    record.slot = packet.getReader().readByte();
                    record.kind = packet.getReader().readByte();
                    record.level = packet.getReader().readByte();
                    record.stars = packet.getReader().readByte();
                    record.flags = packet.getReader().readByte();
                    record.rank = packet.getReader().readByte();

                    MapActor actor = null;
                    int actorId = packet.getReader().readInt();
                    String text = "";
                    String text2 = "";
                    short value = 0;
                    byte level = 0;
                    byte stars = 0;
                    short slot = -1;
                    String text3 = "";

                    if (actorId != -1) {
                        actor = new MapActor();
                        actor.levelId = actorId;
                        actor.setName(packet.getReader().readUTF());
                        byte itemCount = packet.getReader().readByte();

                        for (int i = 0; i < itemCount; ++i) {
                            actor.addItem(new ItemRecord(packet.getReader().readShort()));
                        }

                        text = packet.getReader().readUTF();
                        value = packet.getReader().readShort();
                        level = packet.getReader().readByte();
                        stars = packet.getReader().readByte();
                        text2 = packet.getReader().readUTF();
                        slot = packet.getReader().readShort();
                        if (slot != -1) {
                            text3 = packet.getReader().readUTF();
                        }
                    }

                    // A trailing short, when present, overwrites the grade of the record being
                    // shown as well as the local player's record grade and level, all with the
                    // same value.
                    if (packet.getReader().available() > 0) {
                        MapActor viewer = GameMidlet.player;
                        RecordData holder = GameMidlet.playerRecord;
                        short rank = packet.getReader().readShort();
                        record.grade = rank;
                        holder.grade = rank;
                        viewer.level = rank;
                    }

                    WorldScreen.getInstance().showPlayerInfo(id, record, actor, text, value, level, stars, text2, slot, text3);
                    return;
                }
                case -21: {
                    MapActor actor = new MapActor();
                    actor.levelId = packet.getReader().readInt();
                    actor.name = packet.getReader().readUTF();
                    String text = packet.getReader().readUTF();
                    WorldScreen.getInstance().showActorText(actor, text);
                    return;
                }
                // The actor id and name are read to move past them; only the boolean and the text
                // reach showResult.
                case -19: {
                    MapActor actor = new MapActor();
                    actor.levelId = packet.getReader().readInt();
                    actor.name = packet.getReader().readUTF();
                    boolean enabled = packet.getReader().readBoolean();
                    String text = packet.getReader().readUTF();
                    WorldScreen.getInstance();
                    WorldScreen.showResult(enabled, text);
                    return;
                }
                // Stores the settings flags and text on the midlet and saves them, then breaks, so
                // the packet is also forwarded.
                case -17:
                    GameMidlet.settingsFlags = packet.getReader().readByte();
                    GameMidlet.settingsText = packet.getReader().readUTF();
                    RecordCache.saveGameSettings();
                    break;
                // A name and a password start a login session; the case breaks and the packet is
                // also forwarded.
                case -12: {
                    String name = packet.getReader().readUTF();
                    String password = packet.getReader().readUTF();
                    LoginScreen.getInstance().startSession(name, password);
                    break;
                }
                // The boolean flag is optional and stays false when the name is the last field.
                case -10: {
                    String name = packet.getReader().readUTF();
                    boolean flag = false;

                    if (packet.getReader().available() > 0) {
                        flag = packet.getReader().readBoolean();
                    }

                    accountManager.onNameResult(name, flag);
                    return;
                }
                case -9:
                    GameCanvas.showInfo(packet.getReader().readUTF());
                    return;
                case -8:
                    GameCanvas.showMessage(packet.getReader().readUTF());
                    return;
                // Both strings are read left to right as arguments, so the first string on the
                // wire becomes the first parameter.
                case -7:
                    accountManager.updateCredentials(packet.getReader().readUTF(), packet.getReader().readUTF());
                    return;
                // The unread counter grows only while the chat panel is not the current screen;
                // the item is added or updated either way.
                case -6: {
                    int id = packet.getReader().readInt();
                    String text = packet.getReader().readUTF();
                    String text2 = packet.getReader().readUTF();

                    if (GameCanvas.currentScreen != ChatPanel.getInstance()) {
                        BaseScreen3.unreadCount++;
                    }

                    ChatPanel.getInstance().addOrUpdateItem(id, text, text2);
                    return;
                }
                case -1:
                    AccountManager.handleError(packet.getReader().readByte());
                    return;
                // Player summary. An id of -1 ends the packet with nothing shown. Otherwise a
                // short between level and experience is skipped, and a temporary MapActor given
                // the experience supplies the level and levelProgress values that go into the
                // summary text with name, gold, hp, mp and rank.
                case 34: {
                    int id;
                    if ((id = packet.getReader().readInt()) != -1) {
                        String name = packet.getReader().readUTF();
                        int level = packet.getReader().readInt();
                        packet.getReader().readShort();
                        int exp = packet.getReader().readInt();
                        int gold = packet.getReader().readInt();
                        int hp = packet.getReader().readInt();
                        int mp = packet.getReader().readInt();
                        int rank = packet.getReader().readInt();

                        MapActor actor = new MapActor();
                        actor.setExperience(exp);
                        StringBuffer buffer = new StringBuffer(String.valueOf(StringTable.namePrefix))
                                .append(name).append(SoundPlayer.decodeText("", (19 * 9 + (4 + 4)) / (9 << 2)))
                                .append(StringTable.levelLabel).append(level).append(WorldScreen.decode((17 * 9 + (3 + 3)) / (9 + (9 + 9)), 122, ""))
                                .append(actor.level).append("").append(actor.levelProgress).append(SoundPlayer.decodeText("", (17 * 14 + (4 + (4 + 4))) / (17 + (17 + 17))))
                                .append(StringTable.goldLabel).append(SoundPlayer.decodeText("", (9 + (9 << 2) + (2 + 2)) / (9 + 9)))
                                .append(gold).append(PackedResources.lastIndexOf((23 * 17 + (4 << 2)) / (17 << 2), ""))
                                .append(StringTable.hpLabel).append(BattleScreen2.copyValueOf("", ((12 << 2) + (3 + 3)) / (12 + 12), 121))
                                .append(hp).append(WorldScreen.decode((7 + (7 << 2) + (3 + 3)) / (5 + 5), 74, ""))
                                .append(StringTable.mpLabel).append(MapScreen.xorString((11 * 9 + (2 + 2)) / (11 + 11), 60, ""))
                                .append(mp).append(SoundPlayer.decodeText("", (7 + (14 + (14 + 14)) + (3 + 3)) / (7 + 7)))
                                .append(StringTable.rankLabel).append(BattleScreen2.copyValueOf("", (14 * 9 + (3 + (3 + 3))) / (9 + (9 + 9)), 116))
                                .append(rank);

                        GameCanvas.showInfo(buffer.toString());
                        return;
                    }
                    return;
                }
                // Scene load. It runs only while currentHandler is one of the five listed
                // handlers; otherwise nothing is read and the packet is forwarded as is. A subKind
                // of -1 or -2 means no position or actor list follows.
                case 50: {
                    if (currentHandler == TownHandler.instance || currentHandler == RaceHandler.instance || currentHandler == GameStateHandler.instance || currentHandler == ServerMessageHandler.instance || currentHandler == TableLobbyHandler.instance) {
                        byte kind = packet.getReader().readByte();
                        byte subKind = packet.getReader().readByte();
                        short x = 0;
                        short y = 0;
                        Vector items = new Vector();

                        if (subKind != -1 && subKind != -2) {
                            x = packet.getReader().readShort();
                            y = packet.getReader().readShort();
                            items = readItemList(packet);
                        }

                        short listLength = packet.getReader().readShort();
                        Vector list1 = null;
                        Vector list2 = null;

                        if (listLength > 0) {
                            list1 = readTaskList(packet);
                            list2 = readSlotList(packet);
                        }

                        // In midlet state 9, one extra short per list entry follows the lists and
                        // becomes that entry's secondaryValue.
                        if (GameMidlet.state == 9) {
                            for (int i = 0; i < items.size(); ++i) {
                                MapActor actor = (MapActor) items.elementAt(i);
                                actor.secondaryValue = packet.getReader().readShort();
                            }
                        }

                        // && binds tighter than ||, so the list is shown when there is no handler,
                        // when the table lobby handler is active, or when MapScreen2 is current
                        // and the kind is not 108.
                        if (currentHandler == null || currentHandler == TableLobbyHandler.instance || GameCanvas.currentScreen == MapScreen2.instance && kind != 108) {
                            NativeScreen.showList();
                        }
                        WorldScreen.getInstance().loadScene(kind, subKind, x, y, items, list1, list2);
                        // The handler is chosen from the map id that loadScene left behind. Map 21
                        // also resets the menu index, sends request 0 and resizes the canvas. Map
                        // 108 registers the race handler, and every other map registers the game
                        // state handler.
                        if (GameMap.mapId == 21) {
                            GameCanvas.menuIndex = 0;
                            ServerMessageHandler.register();
                            OutgoingPacketWriter.getInstance().sendRequest(0);
                            GameCanvas.instance.resize();
                        }
                        if (GameMap.mapId == 108) {
                            RaceHandler.register();
                        }
                        else if (GameMap.mapId != 21) {
                            GameStateHandler.register();
                        }
                        break;
                    }
                    break;
                }
                // Mode 0 carries an event result of type, id, value, an int and two shorts, and
                // logs them. Any other mode carries only two ints for a position update.
                case 89: {
                    byte mode = packet.getReader().readByte();
                    System.out.println(new StringBuffer(WorldScreen.decode((15 * 12 + (4 + (4 + 4))) / (15 << 2), 76, ""))
                            .append(mode).append(BattleScreen2.copyValueOf("", (12 * 11 + (4 << 2)) / (11 << 2), 68))
                            .append(packet.getReader().available()).toString());
                    if (mode == 0) {
                        byte type = packet.getReader().readByte();
                        short id = packet.getReader().readShort();
                        int value = packet.getReader().readInt();
                        int x = packet.getReader().readInt();

                        System.out.println(new StringBuffer(SoundPlayer.decodeText("", (10 + (10 << 2) + (4 + 4)) / (5 << 2)))
                                .append(type).append(PackedResources.lastIndexOf((8 + (16 + (16 + 16)) + (2 + 2)) / (8 + 8), ""))
                                .append(id).append(WorldScreen.decode((20 * 14 + (4 + (4 + 4))) / (20 + (20 + 20)), 71, ""))
                                .append(value).append(BattleScreen2.copyValueOf("", (9 + (9 << 2) + (3 + 3)) / (9 + 9), 28))
                                .append(x).toString());

                        short x1 = packet.getReader().readShort();
                        short y1 = packet.getReader().readShort();

                        WorldScreen.getInstance();
                        WorldScreen.applyEventResult(type, x, id, value, x1, y1);
                    } else {
                        int x = packet.getReader().readInt();
                        int y = packet.getReader().readInt();
                        WorldScreen.getInstance();
                        WorldScreen.applyPosition(x, y);
                    }
                    return;
                }
                // The first byte is skipped. Java evaluates the remaining arguments left to right,
                // matching a wire order of byte, byte, short, short.
                case 122: {
                    packet.getReader().readByte();
                    GameMap.updateCell(packet.getReader().readByte(), packet.getReader().readByte(),
                            packet.getReader().readShort(), packet.getReader().readShort());
                    return;
                }
            }
        } catch (Exception e) {
            // After the trace is printed, execution continues to the forwarding step, so a packet
            // that failed to parse still reaches currentHandler or the login switch.
            e.printStackTrace();
        }

        // Packets not fully handled above go to the active listener, or to the login handling below.
        if (this.currentHandler != null) {
            // The listener gets the same packet object after any reads a breaking case already
            // made from it.
            this.currentHandler.onMessage(packet);
        } else {
            try {
                // The login switch logs each kind it sees. Kinds other than -5 and -4 are dropped
                // without further reads.
                System.out.println(new StringBuffer(BattleScreen2.copyValueOf("", (10 + (20 + (20 + 20)) + (3 + (3 + 3))) / (7 + (7 + 7)), 87)).append(packet.kind).toString());
                switch (packet.kind) {
                    case -5:
                        AccountManager.showNotice(packet.getReader().readUTF());
                        return;
                    // Builds the local player on login. Item codes are read first, but each item's
                    // kind and label come only after the speed, record bytes, health and other
                    // stats. Several fields are optional, gated on remaining bytes. The sequence
                    // ends with onLoginComplete.
                    case -4: {
                        LoginScreen.getInstance().refresh();
                        GameMidlet.player = new MapActor();
                        GameMidlet.player.levelId = packet.getReader().readInt();
                        byte count = packet.getReader().readByte();
                        GameMidlet.player.items = new Vector();

                        for (int i = 0; i < count; ++i) {
                            ItemRecord record = new ItemRecord();
                            record.code = packet.getReader().readShort();
                            GameMidlet.player.addItem(record);
                        }

                        GameMidlet.player.speed = packet.getReader().readByte();
                        GameMidlet.playerRecord.grade = packet.getReader().readByte();
                        GameMidlet.playerRecord.slot = packet.getReader().readByte();
                        GameMidlet.player.setHealth(packet.getReader().readInt());
                        GameMidlet.playerRecord.kind = packet.getReader().readByte();
                        GameMidlet.playerRecord.level = packet.getReader().readByte();
                        GameMidlet.playerRecord.stars = packet.getReader().readByte();
                        GameMidlet.playerRecord.flags = packet.getReader().readByte();
                        GameMidlet.playerRecord.rank = packet.getReader().readByte();
                        GameMidlet.player.stats[2] = packet.getReader().readInt();
                        GameMidlet.player.direction = packet.getReader().readByte();

                        for (int i = 0; i < GameMidlet.player.items.size(); ++i) {
                            ItemRecord record = (ItemRecord) GameMidlet.player.items.elementAt(i);
                            record.kind = packet.getReader().readByte();
                            record.label = packet.getReader().readUTF();
                        }

                        GameMidlet.player.primaryValue = packet.getReader().readShort();
                        WorldScreen.skillList = new Vector();
                        byte skillCount = packet.getReader().readByte();

                        for (int i = 0; i < skillCount; ++i) {
                            ScrollingText text = new ScrollingText();
                            text.text = packet.getReader().readUTF();
                            text.offset = packet.getReader().readShort();
                            WorldScreen.skillList.addElement(text);
                        }

                        WorldScreen.itemList = new Vector();
                        byte itemCount = packet.getReader().readByte();

                        for (int i = 0; i < itemCount; ++i) {
                            ScrollingText item = new ScrollingText();
                            item.delay = packet.getReader().readShort();
                            item.text = packet.getReader().readUTF();
                            item.offset = packet.getReader().readShort();
                            WorldScreen.itemList.addElement(item);
                        }

                        WorldScreen.getInstance().canStart = packet.getReader().readBoolean();

                        // A kind byte per item follows only if bytes remain. The loop reuses
                        // itemCount, so it covers exactly the items just added.
                        if (packet.getReader().available() > 0) {
                            for (int i = 0; i < itemCount; ++i) {
                                ScrollingText item = (ScrollingText) WorldScreen.itemList.elementAt(i);
                                item.kind = packet.getReader().readByte();
                            }
                        }

                        if (packet.getReader().available() > 0) {
                            // fadeState changes only when the byte is present; otherwise the
                            // earlier value decides whether the alternate title is used.
                            GameCanvas.fadeState = packet.getReader().readByte();
                        }

                        // A chained assignment stores one short as both the record grade and the
                        // player level.
                        GameMidlet.player.level = GameMidlet.playerRecord.grade = packet.getReader().readShort();

                        if (GameCanvas.fadeState == 1 || GameCanvas.fadeState == 2) {
                            StringTable.activeTitle = StringTable.alternateTitle;
                        }

                        GameMidlet.player.secondaryValue = packet.getReader().readShort();

                        if (packet.getReader().available() > 0) {
                            // When absent, dialogOpen keeps its earlier value, and that value
                            // still decides whether stats[3] is read next.
                            WorldScreen.dialogOpen = packet.getReader().readBoolean();
                        }

                        if (WorldScreen.dialogOpen) {
                            GameMidlet.player.stats[3] = packet.getReader().readInt();
                        }

                        WorldScreen.bonusItems = new Vector();
                        byte cellCount = packet.getReader().readByte();

                        for (int i = 0; i < cellCount; ++i) {
                            CellInfo cell = new CellInfo();
                            cell.tileId = packet.getReader().readShort();
                            cell.label = packet.getReader().readUTF();
                            cell.level = packet.getReader().readShort();
                            cell.count = packet.getReader().readInt();
                            cell.kind = packet.getReader().readByte();
                            WorldScreen.bonusItems.addElement(cell);
                        }

                        GameMidlet.player.setMaxHealth(packet.getReader().readInt());
                        GameMidlet.player.points = packet.getReader().readInt();
                        // A byte between points and name is skipped.
                        packet.getReader().readByte();
                        String name = packet.getReader().readUTF();
                        GameMidlet.player.setName(name);

                        System.out.println(new StringBuffer(BattleScreen2.copyValueOf("", ((12 << 2) + (3 + 3)) / (4 + (4 + 4)), 9))
                                .append(GameMidlet.player.stats[2])
                                .append(WorldScreen.decode((15 + 15 + (15 << 2) + (4 + (4 + 4))) / (15 << 2), 104, ""))
                                .append(name).toString());

                        AccountManager.onLoginComplete();
                        System.out.println(PackedResources.lastIndexOf((7 + 7 + (7 << 2) + (2 + 2)) / (7 + 7), ""));
                        return;
                    }
                    default:
                        return;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                return;
            }
        }
    }

    /**
     * Parses the actor block shared by scene loads. Actors come first, then their action bytes,
     * fill bytes and primary shorts in three column passes. For two actors that is action0,
     * action1, fill0, fill1, primary0, primary1. Trade items are then appended to the same Vector,
     * so the result mixes MapActor and TradeItem entries. On IOException the trace is printed and
     * the partly filled list is returned.
     */
    public static Vector readItemList(ByteStream packet) {
        Vector items = new Vector();

        try {
            byte count = packet.getReader().readByte();

            for (int i = 0; i < count; ++i) {
                MapActor actor = new MapActor();
                actor.levelId = packet.getReader().readInt();
                actor.setName(packet.getReader().readUTF());
                byte itemCount = packet.getReader().readByte();

                for (int j = 0; j < itemCount; ++j) {
                    short code = packet.getReader().readShort();
                    actor.addItem(new ItemRecord(code));
                }

                actor.width = packet.getReader().readShort();
                actor.height = packet.getReader().readShort();
                actor.direction = packet.getReader().readByte();
                items.addElement(actor);
            }

            for (int i = 0; i < count; ++i) {
                MapActor actor = (MapActor) items.elementAt(i);
                actor.action = packet.getReader().readByte();
            }

            for (int i = 0; i < count; ++i) {
                MapActor actor = (MapActor) items.elementAt(i);
                // Fill is inverted against 100 exactly as in the -99 actor list, so 40 becomes 60.
                actor.fillPercent = (byte) (100 - packet.getReader().readByte());
            }

            for (int i = 0; i < count; ++i) {
                MapActor actor = (MapActor) items.elementAt(i);
                actor.primaryValue = packet.getReader().readShort();
            }

            byte extraCount = packet.getReader().readByte();

            for (int i = 0; i < extraCount; ++i) {
                TradeItem trade = new TradeItem();
                trade.type = packet.getReader().readByte();
                trade.itemId = packet.getReader().readShort();
                trade.price = packet.getReader().readInt();
                trade.width = packet.getReader().readShort();
                trade.height = packet.getReader().readShort();
                items.addElement(trade);
            }

            // The markers are cleared on every call. They are rebuilt only when an optional count
            // byte is present and positive, and each marker holds three shorts plus a flags byte.
            GameMap.markers = null;
            byte flagCount = 0;
            if (packet.getReader().available() > 0) {
                flagCount = packet.getReader().readByte();
            }

            if (flagCount > 0) {
                GameMap.markers = new Vector();
                for (int i = 0; i < flagCount; ++i) {
                    GridCell cell = new GridCell();
                    cell.layer = packet.getReader().readShort();
                    cell.row = packet.getReader().readShort();
                    cell.column = packet.getReader().readShort();
                    cell.flags = packet.getReader().readByte();
                    GameMap.markers.addElement(cell);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Reads a byte count and then four bytes per tile: kind, type, width and height. Every tile is
     * marked alternate. Any exception prints a trace and returns null, so callers can receive a
     * null slot list.
     */
    private static Vector readSlotList(ByteStream packet) {
        try {
            byte count = packet.getReader().readByte();
            System.out.println(new StringBuffer(BattleScreen2.copyValueOf("", (16 + 16 + (16 << 2) + (4 << 2)) / (6 << 2), 92)).append(count).toString());
            Vector slots = new Vector();

            for (int i = 0; i < count; ++i) {
                MapTile tile = new MapTile();
                tile.kind = packet.getReader().readByte();
                tile.typeId = packet.getReader().readByte();
                tile.width = packet.getReader().readByte();
                tile.height = packet.getReader().readByte();
                tile.alternate = true;
                slots.addElement(tile);
            }

            return slots;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a byte count of tasks, each with bounds, size and a list of row/column byte pairs.
     * Callers always call this before readSlotList because the task list comes first in the
     * packet. An IOException returns null.
     */
    private static Vector readTaskList(ByteStream packet) {
        try {
            byte count = packet.getReader().readByte();
            Vector tasks = new Vector();
            System.out.println(new StringBuffer(PackedResources.lastIndexOf((6 + 6 + (6 << 2) + (3 + 3)) / (6 + (6 + 6)), "")).append(count).toString());

            for (int i = 0; i < count; ++i) {
                DataRecord task = new DataRecord();
                task.minX = packet.getReader().readByte();
                task.minY = packet.getReader().readShort();
                task.maxX = packet.getReader().readByte();
                task.width = packet.getReader().readShort();
                task.height = packet.getReader().readShort();
                byte cellCount = packet.getReader().readByte();
                task.entries = new Vector();

                for (int j = 0; j < cellCount; ++j) {
                    GridCell cell = new GridCell();
                    cell.row = packet.getReader().readByte();
                    cell.column = packet.getReader().readByte();
                    task.entries.addElement(cell);
                }

                tasks.addElement(task);
            }

            return tasks;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Queues an animation from an id, a position and a mode. The trailing short is optional and
     * defaults to 0. Read errors propagate to the caller instead of being caught here.
     */
    public static void handleStatusUpdate(ByteStream packet) throws IOException {
        int id = packet.getReader().readInt();
        short x = packet.getReader().readShort();
        short y = packet.getReader().readShort();
        byte mode = packet.getReader().readByte();

        short value = 0;
        if (packet.getReader().available() > 0) {
            value = packet.getReader().readShort();
        }

        WorldScreen.getInstance();
        WorldScreen.queueAnimation(id, x, y, mode, value);
    }

    /**
     * Reads an actor id and a message and passes them to WorldScreen; read errors propagate to the
     * caller.
     */
    public static void handleTextUpdate(ByteStream packet) throws IOException {
        int id = packet.getReader().readInt();
        String text = packet.getReader().readUTF();
        WorldScreen.getInstance();
        WorldScreen.showActorMessage(id, text);
    }
}
