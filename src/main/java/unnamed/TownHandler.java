/*
 * Decodes town and map packets from the server and writes the results into static state held by
 * MapStore, TownScreen, GameCanvas and the player. register() installs one shared instance as
 * PacketHandler5's current handler. After that, onMessage switches on packet.kind, reads the
 * fields in wire order and calls into the screens. The helpers updateUnit and updateBuilding
 * decode the cell and unit records that both the single-item updates and the full snapshot in
 * readWorldState use. All of them read from one stream, so each must consume exactly the fields
 * that follow. Any exception during decoding is printed, and the rest of the packet is dropped.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import main.GameMidlet;

public final class TownHandler extends PacketWriter
    implements PacketListener
{

    /**
     * Created lazily by register(). Later calls reuse this object instead of building a new one.
     */
    public static TownHandler instance;

    public static void register()
    {
        if(instance == null)
            instance = new TownHandler();
        // This runs on every call, so calling register() again simply re-installs the same
        // handler.
        PacketHandler5.getInstance().currentHandler = instance;
    }

    public final void onMessage(ByteStream packet)
    {
        // Fields must be read in the exact order and width the server wrote them, even values that
        // go unused. One missed or mis-sized read shifts every later field in the packet.
        try {
			switch(packet.kind) {
                case 51: // '3'
                {
                    // The count is a signed byte, and each entry is a pair of shorts. A negative
                    // count makes the array allocation throw, and the catch at the end absorbs
                    // that.
                    byte count = packet.getReader().readByte();
                    short ids[] = new short[count];
                    short values[] = new short[count];
                    for(int i = 0; i < count; i++) {
                        ids[i] = packet.getReader().readShort();
                        values[i] = packet.getReader().readShort();
                    }

                    // Java evaluates arguments left to right, so the two trailing ints are read in
                    // wire order: first the third argument, then the fourth.
                    MapStore.load(count, values, packet.getReader().readInt(), packet.getReader().readInt());
                    return;
                }

                case 54: // '6'
                {
                    short x = packet.getReader().readShort();
                    short y = packet.getReader().readShort();

                    // The length prefix is unsigned, so up to 65535 bytes can follow the two
                    // coordinates.
                    byte populationChange[] = new byte[packet.getReader().readUnsignedShort()];
                    for(int i = 0; i < populationChange.length; i++)
                        populationChange[i] = packet.getReader().readByte();

                    MapStore.updateImage(x, y, populationChange);
                    return;
                }

                case 55: // '7'
                {
                    // Everything left in the packet, sized by available(), is handed to MapStore
                    // as one block.
                    byte data[] = new byte[packet.getReader().available()];
                    packet.getReader().read(data);
                    MapStore.loadPages(data);
                    return;
                }

                case 56: // '8'
                {
                    // Same layout as kind 55, but the remaining bytes go to loadLevel.
                    byte data1[] = new byte[packet.getReader().available()];
                    packet.getReader().read(data1);
                    MapStore.loadLevel(data1);
                    return;
                }

                case 60: // '<'
                {
                    // Kind 60 is a long snapshot read section by section. Each section is a
                    // signed-byte count followed by id/count records, and this first section is
                    // split between shop and rewards.
                    int size = packet.getReader().readByte();
                    Vector shop = new Vector();
                    Vector rewards = new Vector();
                    for(int i = 0; i < size; i++)
                    {
                        ItemRecord2 entry;
                        (entry = new ItemRecord2()).itemId = packet.getReader().readByte();
                        entry.count = packet.getReader().readShort();
                        // itemId is a signed byte here, so only ids 101 to 127 go to rewards.
                        // Every other id, including negative values, goes to shop.
                        if(entry.itemId > 100) {
                            rewards.addElement(entry);
                            continue;
                        }
                        shop.addElement(entry);
                    }

                    byte size1 = packet.getReader().readByte();
                    Vector loot = new Vector();
                    int i = 0;
                    for( ; i < size1; i++)
                    {
                        ItemRecord2 entry;
                        (entry = new ItemRecord2()).itemId = packet.getReader().readByte();
                        entry.count = packet.getReader().readShort();
                        loot.addElement(entry);
                    }

                    // hpStep and rank are assigned again from later fields in this same packet, so
                    // those later values are the ones that remain.
                    GameMidlet.player.stats[0] = packet.getReader().readInt();
                    GameMidlet.player.hpStep = packet.getReader().readByte();
                    GameMidlet.player.rank = packet.getReader().readByte();
                    byte size3 = packet.getReader().readByte();
                    Vector buildingRecipes = new Vector();
                    i = 0;
                    for( ; i < size3; i++)
                    {
                        ItemRecord2 entry;
                        (entry = new ItemRecord2()).itemId = packet.getReader().readShort();
                        entry.count = packet.getReader().readShort();
                        buildingRecipes.addElement(entry);
                    }

                    byte size4 = packet.getReader().readByte();
                    Vector troopRecipes = new Vector();
                    i = 0;
                    for( ; i < size4; i++)
                    {
                        ItemRecord2 entry;
                        (entry = new ItemRecord2()).itemId = packet.getReader().readShort();
                        entry.count = packet.getReader().readShort();
                        troopRecipes.addElement(entry);
                    }

                    // These three values are passed straight to loadState, after the surrounding
                    // sections.
                    byte kind = packet.getReader().readByte();
                    int amount = packet.getReader().readInt();
                    boolean flag = packet.getReader().readBoolean();
                    GameMidlet.player.hpStep = packet.getReader().readShort();
                    GameMidlet.player.rank = packet.getReader().readByte();
                    byte size5 = packet.getReader().readByte();
                    // loot is emptied and refilled from this later section, whose counts are ints.
                    // Only these records reach loadState.
                    loot.removeAllElements();
                    i = 0;
                    for( ; i < size5; i++)
                    {
                        ItemRecord2 entry;
                        (entry = new ItemRecord2()).itemId = packet.getReader().readShort();
                        entry.count = packet.getReader().readInt();
                        loot.addElement(entry);
                    }

                    // troopRecipes is likewise emptied, then filled with short-id, int-count
                    // records.
                    troopRecipes.removeAllElements();
                    byte size6 = packet.getReader().readByte();
                    i = 0;
                    for( ; i < size6; i++)
                    {
                        ItemRecord2 entry;
                        (entry = new ItemRecord2()).itemId = packet.getReader().readShort();
                        System.out.println((new StringBuffer(SoundPlayer.decodeText("", ((17 << 3) + (4 + (4 + 4))) / (8 + (8 + 8))))).append(entry.itemId).append(NumericKeypad.toString("", ((13 << 2) + (3 + (3 + 3))) / (13 + (13 + 13)))).append(entry.count).toString());
                        entry.count = packet.getReader().readInt();
                        troopRecipes.addElement(entry);
                    }

                    // The getInstance() result is discarded. loadState is a static call.
                    TownScreen.getInstance();
                    TownScreen.loadState(shop, loot, buildingRecipes, troopRecipes, kind, amount, flag);
                    // This runs only when MapStore.status is 0, the current map is neither 24 nor
                    // 53 (see isBusy), and the map is not already 25. In that case the map state
                    // is saved, sendPosition is called with 25, levels are clamped, and the town
                    // screen is entered at the player's levelId.
                    if(MapStore.status == 0 && isBusy() && GameMap.mapId != 25)
                    {
                        MapStore.saveState();
                        ServerSender.getInstance().sendPosition(25, 0);
                        TownScreen.clampLevels();
                        TownScreen.getInstance().onEnter(((Walker)GameMidlet.player).levelId, false);
                    }
                    return;
                }

                case 61: // '='
                    // Full town snapshot. It is decoded in readWorldState and ends in enterTown.
                    readWorldState(packet);
                    return;

                case 62: // '>'
                {
                    // The id is a short and the count a byte. One int and one byte are skipped
                    // before the three ints that go to addStock.
                    ItemRecord2 entry;
                    (entry = new ItemRecord2()).itemId = packet.getReader().readShort();
                    entry.count = packet.getReader().readByte();
                    packet.getReader().readInt();
                    packet.getReader().readByte();
                    int i2 = packet.getReader().readInt();
                    int i3 = packet.getReader().readInt();
                    int i4 = packet.getReader().readInt();
                    TownScreen.getInstance();
                    TownScreen.addStock(entry, i2, i3, i4);
                    return;
                }

                case 63: // '?'
                {
                    // Two ints and a short, passed in wire order to finishHarvest.
                    int i = packet.getReader().readInt();
                    int i1 = packet.getReader().readInt();
                    short i2 = packet.getReader().readShort();
                    TownScreen.getInstance().finishHarvest(i, i1, i2);
                    return;
                }

                case 64: // '@'
                {
                    // The leading int is skipped. The two bytes become the screen mode.
                    packet.getReader().readInt();
                    byte i1 = packet.getReader().readByte();
                    byte i2 = packet.getReader().readByte();
                    TownScreen.getInstance().setMode(i1, i2);
                    return;
                }

                case 65: // 'A'
                {
                    // The leading byte is skipped. Because the && short-circuits, the inventory
                    // lookup runs only if the id names a player unit.
                    packet.getReader().readByte();

                    ItemRecord2 entry;
                    short id;
                    SpriteData2 s;
                    if((s = TownScreen.findPlayerUnit(id = packet.getReader().readShort())) != null && (entry = ItemRecord2.findById(TownScreen.inventory, id)) != null)
                    {
                        // One unit is used up. An entry at 0 or below is removed, so the inventory
                        // keeps no empty records.
                        entry.count--;
                        if(entry.count <= 0)
                            TownScreen.inventory.removeElement(entry);
                    }
                    return;
                }

                case 66: // 'B'
                {
                    byte i = packet.getReader().readByte();
                    short quantity = packet.getReader().readShort();
                    TownScreen.getInstance();
                    TownScreen.collectReward(i, quantity);
                    return;
                }

                case 82: // 'R'
                {
                    // The image bytes are decoded and cached under the id as a decimal string; for
                    // example, id 42 is stored under "42".
                    short id = packet.getReader().readShort();
                    short length = packet.getReader().readShort();
                    byte data4[] = new byte[length];
                    packet.getReader().read(data4);
                    MapStore.pageCache.put((new StringBuffer()).append(id).toString(), new ImageFrame(GameUtils.createImage(data4)));
                    return;
                }

                case 70: // 'F'
                {
                    // Seven values, all passed in wire order to showError.
                    int attackPower = packet.getReader().readInt();
                    int cooldownTime = packet.getReader().readInt();
                    byte i1 = packet.getReader().readByte();
                    String string = packet.getReader().readUTF();
                    int inventorySlots = packet.getReader().readInt();
                    int productionTimer = packet.getReader().readInt();
                    int defenseTimer = packet.getReader().readInt();
                    TownScreen.getInstance();
                    TownScreen.showError(attackPower, cooldownTime, i1, string, inventorySlots, productionTimer, defenseTimer);
                    return;
                }

                case 75: // 'K'
                {
                    // The first int sets health through setHealth, the second is written directly
                    // into stats[1], and then the text is shown as info.
                    int i = packet.getReader().readInt();
                    int i2 = packet.getReader().readInt();
                    GameMidlet.player.setHealth(i);
                    GameMidlet.player.stats[1] = i2;
                    String string = packet.getReader().readUTF();
                    GameCanvas.showInfo(string);
                    return;
                }

                case 77: // 'M'
                    PacketHandler5.handleTextUpdate(packet);
                    return;

                case 76: // 'L'
                    PacketHandler5.handleStatusUpdate(packet);
                    return;

                case 72: // 'H'
                {
                    byte flag = packet.getReader().readByte();
                    String msg = packet.getReader().readUTF();
                    TownScreen.getInstance().confirmSave(flag, msg);
                    return;
                }

                case 67: // 'C'
                    // The int is read only to move past it. openHelp takes no argument.
                    TownScreen.getInstance();
                    packet.getReader().readInt();
                    TownScreen.openHelp();
                    return;

                case 69: // 'E'
                    TownScreen.getInstance();
                    TownScreen.showMessage(packet.getReader().readUTF());
                    return;

                case 73: // 'I'
                {
                    // The leading int is skipped. The type byte and the level int are passed to
                    // showLoot.
                    packet.getReader().readInt();
                    byte buildingType = packet.getReader().readByte();
                    int unitLevel = packet.getReader().readInt();
                    TownScreen.getInstance();
                    TownScreen.showLoot(buildingType, unitLevel);
                    return;
                }

                case 80: // 'P'
                {
                    // A type of 0 is a question: the text is shown with yes/no items carrying
                    // codes 3 and 4 (handled by TownScreen.instance) plus the shared OK item. Any
                    // other type is a finished move: a byte and an int are skipped, the new map
                    // and coordinates are reported, the fade starts, and the town is re-entered
                    // and then locked.
                    if(packet.getReader().readByte() == 0)
                    {
                        String hint = packet.getReader().readUTF();
                        Vector actions = new Vector();
                        actions.addElement(new MenuItem(StringTable.yes, 3, TownScreen.instance));
                        actions.addElement(new MenuItem(StringTable.no, 4, TownScreen.instance));
                        actions.addElement(GameCanvas.okMenuItem);
                        GameCanvas.showDialog(hint, actions);
                        return;
                    }
                    packet.getReader().readByte();
                    packet.getReader().readInt();
                    int newMapId = packet.getReader().readInt();
                    int newX = packet.getReader().readInt();
                    int newY = packet.getReader().readInt();
                    GameMidlet.player.reportChanges(newMapId, newX, newY);
                    GameCanvas.fadeState = 1;
                    TownScreen.getInstance().onEnter(((Walker)GameMidlet.player).levelId, true);
                    TownScreen.locked = true;
                    return;
                }

                case 81: // 'Q'
                {
                    // Same question-or-apply pattern as kind 80, with codes 5 and 6. When
                    // applying, the fade starts before the three ints are read.
                    if(packet.getReader().readByte() == 0)
                    {
                        String text = packet.getReader().readUTF();
                        Vector vector1 = new Vector();
                        vector1.addElement(new MenuItem(StringTable.yes, 5, TownScreen.instance));
                        vector1.addElement(new MenuItem(StringTable.no, 6, TownScreen.instance));
                        vector1.addElement(GameCanvas.okMenuItem);
                        GameCanvas.showDialog(text, vector1);
                        return;
                    }
                    packet.getReader().readByte();
                    packet.getReader().readInt();
                    GameCanvas.fadeState = 1;
                    System.out.println((new StringBuffer(TileInfo.decode("", (13 + ((13 + 13) + ((13 + 13) + (13 + 13))) + (3 + 3)) / (7 + (7 + 7)), 49))).append(packet.getReader().available()).toString());
                    int i = packet.getReader().readInt();
                    int j = packet.getReader().readInt();
                    int k = packet.getReader().readInt();
                    System.out.println("");
                    GameMidlet.player.reportChanges(i, j, k);
                    TownScreen.getInstance().onEnter(((Walker)GameMidlet.player).levelId, true);
                    TownScreen.locked = true;
                    return;
                }

                case 84: // 'T'
                {
                    // A type of 0 asks through a choice dialog with code 7. Otherwise the price
                    // comes off stats[0], and the countdown is reset to att minutes in seconds
                    // (att 5 gives 300), timed from now. A marker showing the negative price is
                    // then added, using the player widget's width and height.
                    byte type = packet.getReader().readByte();
                    if(type == 0)
                    {
                        String s3 = packet.getReader().readUTF();
                        GameCanvas.showChoice(s3, 7, TownScreen.instance);
                        return;
                    }
                    int price = packet.getReader().readInt();
                    short att = packet.getReader().readShort();
                    GameMidlet.player.stats[0] -= price;
                    TownScreen.summary.remainingSeconds = att * 60;
                    TownScreen.summary.lastTickMillis = System.currentTimeMillis();
                    GameCanvas.addRect(-price, ((Widget)GameMidlet.player).width, ((Widget)GameMidlet.player).height, -1, -1);
                    return;
                }

                case 79: // 'O'
                {
                    // When the current map is neither 24 nor 53, the update is dropped before any
                    // field is read.
                    if(isBusy())
                        return;
                    byte idx = packet.getReader().readByte();
                    byte i5 = packet.getReader().readByte();
                    // A type of -1 means there is nothing to apply, and the rest of the packet is
                    // left unread.
                    if(i5 == -1)
                    {
                        return;
                    } else
                    {
                        MovingUnit unit;
                        (unit = TownScreen.findUnitById(idx)).typeId = i5;
                        updateBuilding(unit, packet);
                        TownScreen.getInstance();
                        TownScreen.refreshUnits();
                        return;
                    }
                }

                case 78: // 'N'
                {
                    if(isBusy())
                        return;

                    byte idx1 = packet.getReader().readByte();
                    // Cells are addressed by their position in TownScreen.cells. An index outside
                    // that range throws, and the catch below absorbs it.
                    BuildingView entity = (BuildingView)TownScreen.cells.elementAt(idx1);
                    entity.typeId = packet.getReader().readByte();
                    updateUnit(entity, packet);
                    TownScreen.getInstance().refreshCell(idx1);
                    return;
                }

                case 71: // 'G'
                {
                    // Like kind 62, but the id is a byte and there is no count field. One int and
                    // one byte are skipped before the three ints.
                    ItemRecord2 entry;
                    (entry = new ItemRecord2()).itemId = packet.getReader().readByte();
                    packet.getReader().readInt();
                    packet.getReader().readByte();
                    int i9 = packet.getReader().readInt();
                    int i10 = packet.getReader().readInt();
                    int i11 = packet.getReader().readInt();
                    TownScreen.getInstance();
                    TownScreen.addStock(entry, i9, i10, i11);
                    return;
                }

                case 74: // 'J'
                {
                    // A byte and a short, passed in wire order to updateStock.
                    byte i7 = packet.getReader().readByte();
                    short i8 = packet.getReader().readShort();
                    TownScreen.getInstance();
                    TownScreen.updateStock(i7, i8);
                    return;
                }

                case 83: // 'S'
                    // When the flag is true, kind2 is replaced and tileX goes up by one. When it
                    // is false, nothing more is read.
                    if(packet.getReader().readBoolean())
                    {
                        TownScreen.summary.kind2 = packet.getReader().readShort();
                        TownScreen.summary.tileX++;
                    }
                    return;

                case 85: // 'U'
                {
                    // Two shorts, passed in wire order to rewardPlayer.
                    short i7 = packet.getReader().readShort();
                    short i8 = packet.getReader().readShort();
                    TownScreen.getInstance();
                    TownScreen.rewardPlayer(i7, i8);
                    return;
                }

                case 86: // 'V'
                {
                    // A type of 0 asks with code 8. Otherwise, after skipping an int, the
                    // countdown ends: kind2 is replaced, the time is zeroed and tileX goes up by
                    // one. The two trailing ints are then reported, with the current stats[0] as
                    // the first argument.
                    byte i8 = packet.getReader().readByte();
                    if(i8 == 0)
                    {
                        String s4 = packet.getReader().readUTF();
                        GameCanvas.showChoice(s4, 8, TownScreen.instance);
                        return;
                    }
                    packet.getReader().readInt();
                    TownScreen.summary.kind2 = packet.getReader().readShort();
                    TownScreen.summary.remainingSeconds = 0;
                    TownScreen.summary.tileX++;
                    int i10 = packet.getReader().readInt();
                    int i11 = packet.getReader().readInt();
                    GameMidlet.player.reportChanges(GameMidlet.player.stats[0], i10, i11);
                    return;
                }

                // default can sit between cases. It matches only kinds that no case lists, so
                // moving it changes nothing.
                default:
                    return;

                case 91: // '['
                {
                    // -1 clears the shield, and no duration follows it. Otherwise a duration in
                    // minutes follows and is stored in seconds, so 30 becomes 1800. Any open
                    // dialog is closed in both cases.
                    short shield = packet.getReader().readShort();
                    if(shield == -1)
                    {
                        TownScreen.shieldLevel = 0;
                    } else
                    {
                        short i11 = packet.getReader().readShort();
                        TownScreen.shieldLevel = shield;
                        TownScreen.shieldTime = i11 * 60;
                    }
                    GameCanvas.closeDialog();
                    return;
                }

                case 90: // 'Z'
                {
                    // A type of 0 asks with codes 9 and 10. When applying, a byte and an int are
                    // skipped, the message is shown and the indexed cell gains one count. The town
                    // is then re-entered with its current stored state, and the two trailing ints
                    // are reported.
                    byte type = packet.getReader().readByte();
                    if(type == 0)
                    {
                        String s5 = packet.getReader().readUTF();
                        Vector actions = new Vector();
                        actions.addElement(new MenuItem(StringTable.yes, 9, TownScreen.instance));
                        actions.addElement(new MenuItem(StringTable.no, 10, TownScreen.instance));
                        actions.addElement(GameCanvas.okMenuItem);
                        GameCanvas.showDialog(s5, actions);
                        return;
                    }
                    packet.getReader().readByte();
                    packet.getReader().readInt();
                    byte cellIndex = packet.getReader().readByte();
                    GameCanvas.showInfo(packet.getReader().readUTF());
                    BuildingView cell = (BuildingView)TownScreen.cells.elementAt(cellIndex);
                    cell.count++;
                    TownScreen.getInstance().enterTown(TownScreen.townId, TownScreen.cells, TownScreen.events, TownScreen.townLevel, TownScreen.townTier, TownScreen.shieldLevel, TownScreen.shieldTime);
                    int i12 = packet.getReader().readInt();
                    int i13 = packet.getReader().readInt();
                    GameMidlet.player.reportChanges(GameMidlet.player.stats[0], i12, i13);
                    return;
                }

                case 92: // '\\'
                {
                    ItemDef shield;
                    // The zone for the current shield level supplies an item id through its cost
                    // field. That id is used both to find the player unit whose sprite the bar
                    // shows and to find the stored item to increment.
                    SpriteData2 sprite = TownScreen.findPlayerUnit((shield = MapStore.findZone(TownScreen.shieldLevel)).cost);
                    ItemRecord2 entry;
                    // An existing stored record gains one. Otherwise a new record with count 1 is
                    // added, so each id appears only once in storedItems.
                    if((entry = TownScreen.findStoredItem(shield.cost)) != null)
                    {
                        entry.count++;
                    } else
                    {
                        ItemRecord2 added;
                        (added = new ItemRecord2()).itemId = shield.cost;
                        added.count = 1;
                        TownScreen.storedItems.addElement(added);
                    }
                    GameCanvas.addBar(0, TownScreen.rewardX, TownScreen.rewardY, -1, 0, sprite.spriteId, -1);
                    TownScreen.shieldLevel = 0;
                    return;
                }

                case 93: // ']'
                {
                    // A type of 0 asks with code 11. Otherwise the amount comes off stats[2], the
                    // shield timer is zeroed, and the two trailing ints are reported.
                    byte type = packet.getReader().readByte();
                    if(type == 0)
                    {
                        String s5 = packet.getReader().readUTF();
                        GameCanvas.showChoice(s5, 11, TownScreen.instance);
                        return;
                    } else
                    {
                        int i11 = packet.getReader().readInt();
                        GameMidlet.player.stats[2] -= i11;
                        TownScreen.shieldTime = 0;
                        int i12 = packet.getReader().readInt();
                        int i13 = packet.getReader().readInt();
                        GameMidlet.player.reportChanges(GameMidlet.player.stats[0], i12, i13);
                        return;
                    }
                }

                case 94: // '^'
                {
                    // A type of 0 asks with codes 13 and 14. Otherwise u picks which stat pays: 1
                    // takes from stats[0], and any other value takes from stats[2].
                    byte type = packet.getReader().readByte();
                    if(type == 0)
                    {
                        String s5 = packet.getReader().readUTF();
                        Vector actions = new Vector();
                        actions.addElement(new MenuItem(StringTable.yes, 13, TownScreen.instance));
                        actions.addElement(new MenuItem(StringTable.no, 14, TownScreen.instance));
                        actions.addElement(GameCanvas.okMenuItem);
                        GameCanvas.showDialog(s5, actions);
                        return;
                    }

                    byte u = packet.getReader().readByte();
                    int i11 = packet.getReader().readInt();
                    if(u == 1)
                        GameMidlet.player.stats[0] -= i11;
                    else
                        GameMidlet.player.stats[2] -= i11;
                    packet.getReader().readInt();
                    // townType goes up by one before the message is shown and the town is
                    // re-entered with its stored state.
                    TownScreen.townType++;
                    String s1 = packet.getReader().readUTF();
                    GameCanvas.showInfo(s1);
                    TownScreen.getInstance().enterTown(TownScreen.townId, TownScreen.cells, TownScreen.events, TownScreen.townLevel, TownScreen.townTier, TownScreen.shieldLevel, TownScreen.shieldTime);
                    return;
                }

            }
        }
        catch(Exception exception)
        {
            // Decoding stops at the first failure. Fields already applied stay applied, and
            // nothing is rolled back.
            exception.printStackTrace();
        }
    }

    /**
     * True whenever the map is neither 24 nor 53. For example, mapId 24 gives false and mapId 25
     * gives true. Callers use it to skip town updates.
     */
    private static boolean isBusy()
    {
        return GameMap.mapId != 24 && GameMap.mapId != 53;
    }

    /**
     * Decodes one cell record in a fixed order: a short time in minutes, a progress byte, a stage
     * byte, then shield, banner and repair flags. Each updateCell call receives the old value
     * before the field is overwritten, so it must stay ahead of the assignment.
     */
    private static void updateUnit(BuildingView entity, ByteStream packet) throws IOException
    {
        short t = packet.getReader().readShort();
        TownScreen.updateCell(entity.remaining, t, entity, null);
        entity.remaining = t;
        // The minutes become seconds; for example, 4 becomes 240.
        entity.finishTime = entity.remaining * 60;
        byte progress = packet.getReader().readByte();
        TownScreen.updateCell(entity.progressPercent, progress, entity, null);
        entity.progressPercent = progress;
        entity.stage = packet.getReader().readByte();
        entity.hasShield = packet.getReader().readBoolean();
        boolean hasBanner = packet.getReader().readBoolean();
        // frame offset of the marker that was just cleared, -1 if none
        int i2 = -1;
        // A banner going from set to cleared selects offset 0. A repair mark going from set to
        // cleared selects 9 * scale, which wins if both clear in the same update.
        if(!hasBanner && entity.hasBanner)
            i2 = 0;
        entity.hasBanner = hasBanner;
        boolean hasRepair = packet.getReader().readBoolean();
        if(!hasRepair && entity.hasRepair)
            i2 = 9 * MenuScreen.scale;
        entity.hasRepair = hasRepair;
        // A 13 by 9 piece (times scale) of the icon strip, starting at the chosen row offset, is
        // shown at the cell's tile, 11 pixels to the right of its left edge.
        if(i2 >= 0)
            GameCanvas.addImage(0, entity.tileX * GameMap.tileSize + 11, entity.tileY * GameMap.tileSize, -1, GameUtils.cropImage(0, i2, 13 * MenuScreen.scale, 9 * MenuScreen.scale, TownScreen.iconDrawer.image), -1);
    }

    /**
     * Decodes one unit record: an int timer, a health byte (given to updateCell together with the
     * old value), a skipped byte, a cost byte, the marked flag and two side-mark flags.
     */
    private static void updateBuilding(MovingUnit unit, ByteStream packet) throws IOException
    {
        unit.timer = packet.getReader().readInt();
        final byte v = packet.getReader().readByte();
        TownScreen.updateCell(unit.healthPercent, v, null, unit);
        unit.healthPercent = v;
        packet.getReader().readByte();
        unit.cost = packet.getReader().readByte();
        unit.marked = packet.getReader().readBoolean();
        boolean sideMarkA = packet.getReader().readBoolean();
        boolean sideMarkB = packet.getReader().readBoolean();
        // frame offset of the side mark that was just cleared, -1 if none
        int i1 = -1;
        // If both side marks clear at once, the second mark's offset, 13 * scale, is the one used.
        if(!sideMarkA && unit.sideMarks[0])
            i1 = 0;
        if(!sideMarkB && unit.sideMarks[1])
            i1 = 13 * MenuScreen.scale;
        if(i1 >= 0)
            GameCanvas.addImage(0, unit.width, unit.height - unit.flags, -1, GameUtils.cropImage(0, i1, 9 * MenuScreen.scale, 13 * MenuScreen.scale, TownScreen.statusIcons.image), -1);
        // The new marks are stored only after the comparison with the old values above.
        unit.sideMarks[0] = sideMarkA;
        unit.sideMarks[1] = sideMarkB;
    }

    /**
     * Decodes the full town snapshot and finishes by calling enterTown. A level id of -1 means no
     * cell or event sections follow, so both lists stay empty and upgradeSlots stays 0. That zero
     * also skips the per-cell counts further down.
     */
    private static void readWorldState(ByteStream packet) throws IOException
    {
        final int newLevelId = packet.getReader().readInt();
        Vector buildings = new Vector();
        Vector shop = new Vector();
        byte upgradeSlots = 0;
        if(newLevelId != -1) {
            upgradeSlots = packet.getReader().readByte();

            for(int i = 0; i < upgradeSlots; i++)
            {
                BuildingView cell;
                (cell = new BuildingView()).typeId = packet.getReader().readByte();
                // Type -1 marks an empty cell that has no record behind it. Any other type reads
                // the shared cell record.
                if(cell.typeId == -1)
                {
                    buildings.addElement(cell);
                } else
                {
                    updateUnit(cell, packet);
                    buildings.addElement(cell);
                }
            }

            byte eventCount = packet.getReader().readByte();
            // Existing events and the three instance counters are reset, unless the player is
            // already on map 24 at this same level id.
            if(GameMap.mapId != 24 || ((Walker)GameMidlet.player).levelId != newLevelId) {
                CursorSprite.instanceCount = 0;
                Forge.pending = 0;
                Entity.instanceCount = 0;
                TownScreen.events.removeAllElements();
            }
            for(int i = 0; i < eventCount; i++)
            {
                MovingUnit event = null;
                byte eventId = packet.getReader().readByte();
                final int eventListSize = TownScreen.events.size();
                // Held events are reused only on map 24, and only when the held list has exactly
                // as many entries as this packet sends; the event at the same index is then
                // updated in place. Otherwise a new event is built from the level object's kind: 1
                // is Entity, 2 CursorSprite, 3 Forge and 4 EnemyUnit.
                if(GameMap.mapId == 24 && eventListSize != 0 && eventListSize == eventCount)
                {
                    TownScreen.findUnitById(i);
                    event = (MovingUnit)TownScreen.events.elementAt(i);
                } else{
                    final LevelObject object = MapStore.findObject((int) eventId);
                    if (eventId != -1) {
                        switch (object.kind) {
                            case 1: // '\001'
                                event = new Entity(i, eventId, (byte) 0);
                                break;
                            case 2: // '\002'
                                event = new CursorSprite(i, eventId);
                                break;
                            case 3: // '\003'
                                event = new Forge(i, eventId);
                                break;
                            case 4: // '\004'
                                event = new EnemyUnit(i, eventId, (byte) 0);
                                break;
                        }
                    }
                }
                // A slot with id -1, or one that ended up with no event, reads no record. Any
                // other slot decodes the shared unit record and joins the list passed to
                // enterTown.
                if(eventId != -1&& event != null)
                {
                    event.typeId = eventId;
                    updateBuilding(event, packet);
                    shop.addElement(event);
                }
            }

        }
        // Next come the level and tier bytes, then a new countdown summary: tileX, kind2, iconId,
        // particleCount, two skipped shorts, and a time in minutes stored as seconds (10 becomes
        // 600).
        byte level = packet.getReader().readByte();
        byte i2 = packet.getReader().readByte();
        TownScreen.summary = new CountdownSprite();
        TownScreen.summary.tileX = packet.getReader().readShort();
        TownScreen.summary.kind2 = packet.getReader().readShort();
        TownScreen.summary.iconId = packet.getReader().readShort();
        TownScreen.summary.particleCount = packet.getReader().readShort();
        packet.getReader().readShort();
        packet.getReader().readShort();
        TownScreen.summary.remainingSeconds = packet.getReader().readShort() * 60;
        // The tick timestamp starts now, so the countdown is measured from when this packet is
        // decoded.
        TownScreen.summary.lastTickMillis = System.currentTimeMillis();

        // The per-cell counts follow the summary: one byte per slot read earlier, in the same
        // order.
        for(int i = 0; i < upgradeSlots; i++) {
            BuildingView cell = (BuildingView) buildings.elementAt(i);
            cell.count = packet.getReader().readByte();
        }

        short levelCap = 0;
        int upgradeCost = 0;
        // The trailing pair is optional. If the packet has ended, both values stay 0. Like the
        // other minute values, the second short is multiplied by 60.
        if (packet.getReader().available() > 0) {
            levelCap = packet.getReader().readShort();
            upgradeCost = packet.getReader().readShort() * 60;
        }

        TownScreen.getInstance().enterTown(newLevelId, buildings, shop, level, i2, levelCap, upgradeCost);
    }
}
