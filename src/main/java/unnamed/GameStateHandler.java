/*
 * Decodes gameplay packets by opcode and hands each payload to WorldScreen, CombatScreen or
 * PacketHandler5. register creates the single instance on its first call and installs it as
 * PacketHandler5's current handler, after which onMessage receives the packets. Each case reads
 * fields from packet.getReader() in the exact order the server wrote them, so adding or reordering
 * a read shifts every later field. A read exception is printed and the rest of that message is
 * dropped. readEntity is also used by ServerMessageHandler to build a MapActor from an actor
 * record.
 */
package unnamed;

import java.io.IOException;

import main.GameMidlet;

/**
 * Receives server messages during gameplay (actor updates, battle and
 * combat updates, status updates). Routes opcodes through {@link #onMessage}.
 */

public final class GameStateHandler extends PacketWriter implements PacketListener {
    /**
     * Created lazily by register and reused on every later call.
     */
    public static GameStateHandler instance;

    public static void register() {
        if (instance == null) instance = new GameStateHandler();
        // Installed even when the instance already exists, so calling register again makes this
        // handler current again after another listener has taken over.
        PacketHandler5.getInstance().currentHandler = instance;
    }

    public void onMessage(ByteStream packet) {
        try {
            switch (packet.kind) {
                case -69:
                     // Opcode -69 has no payload. It shows an option dialog whose action is a
                     // PlayAction bound to this handler.
                     GameCanvas.showOption(StringTable.optionText, new PlayAction(this));
                     return;

                case -68:
                     byte choice = packet.getReader().readByte();
                     int choiceValue = packet.getReader().readInt();
                     WorldScreen.getInstance().handleChoice(choice, choiceValue);
                     return;

                case 51: //'3'
                     WorldScreen.getInstance().finishActorMove(GameStateHandler.readEntity(packet));
                     return;

                case 53: //'5'
                     int id = packet.getReader().readInt();
                     WorldScreen.getInstance().clearActorEffect(id);
                    return;

                case 54: //'6'
                    PacketHandler5.handleStatusUpdate(packet);
                    return;

                case 55: //'7'
                    PacketHandler5.handleTextUpdate(packet);
                    return;

                case 57: //'9'
                     int stateId = packet.getReader().readInt();
                     byte state = packet.getReader().readByte();
                     WorldScreen.getInstance().applyActorState(stateId, state);
                     return;

                case 58: //':'
                    int sourceId = packet.getReader().readInt();
                    int targetId = packet.getReader().readInt();
                    short resultType = packet.getReader().readShort();
                    String resultName = "";
                    // A resultType of -1 means a name string follows. Otherwise resultName stays
                    // empty and the next field is read as the amount.
                    if (resultType == -1)
                        resultName = packet.getReader().readUTF();
                    int amount = packet.getReader().readInt();
                    // This byte is read and discarded so the reader stays aligned with the fields
                    // after it.
                    packet.getReader().readByte();
                    // Debug trace that prints how many bytes are still unread at this point.
                    System.out.println(new StringBuffer(PackedResources.lastIndexOf((16 * 12 + (4 + (4 + 4))) / (12 + (12 + 12)),
                            "")).append(packet.getReader().available()).toString());
                    int total = packet.getReader().readInt();
                    int bonus = packet.getReader().readInt();
                    int remaining = packet.getReader().readInt();
                    WorldScreen.getInstance().onBattleResult(sourceId, targetId, resultType, resultName, amount,
                            total, bonus, remaining);
                    return;

                case 59: //';'
                    int x = packet.getReader().readInt();
                    int line = packet.getReader().readInt();
                    short level = packet.getReader().readShort();
                    String name = "";
                    short gold = 0;
                    // A level of -1 means a name follows. Any other level is followed by a gold
                    // short instead, so exactly one of name and gold is read.
                    if (level == -1) {
                        name = packet.getReader().readUTF();
                    } else {
                        gold = packet.getReader().readShort();
                    }
                    WorldScreen.getInstance().startBattle(x, line, level, name, gold);
                    return;

                case 60: //'<'
                    byte keyCount = packet.getReader().readByte();
                    // The count is a signed byte. A negative count makes this allocation throw,
                    // which ends in the catch below.
                    int[] keys = new int[keyCount];
                    for (int i = 0; i < keyCount; i++)
                        keys[i] = packet.getReader().readByte();
                    WorldScreen.getInstance().applyInputMap(keys);
                    GameCanvas.closeDialog();
                    return;

                case 78: //'N'
                    // Opcode 78 is accepted and ignored without reading any payload.
                    return;

                case 82: //'R'
                     int actorId = packet.getReader().readInt();
                     CombatScreen.getInstance().removeEntry(actorId);
                     return;

                case 84: //'T'
                     int entryId = packet.getReader().readInt();
                     short entryValue = packet.getReader().readShort();
                     CombatScreen.getInstance().setEntryValue(entryId, entryValue);
                     return;

                case 85: //'U'
                    int enemy = packet.getReader().readInt();
                    CombatScreen.getInstance().cancelEntry(enemy);
                    return;

                case 86: //'V'
                    boolean win = packet.getReader().readBoolean();
                    String playerName = "";
                    // Only a false result is followed by a name string; a win carries nothing
                    // more.
                    if (!win)
                        playerName = packet.getReader().readUTF();
                    CombatScreen.getInstance().setResult(win, playerName);
                    return;

                case 87: //'W'
                    int player = packet.getReader().readInt();
                    byte order = packet.getReader().readByte();
                    CombatScreen.getInstance().startTurn(player, order);
                    return;

                case 88: //'X'
                     int updateId = packet.getReader().readInt();
                     byte updateFlag = packet.getReader().readByte();
                     byte updateMode = packet.getReader().readByte();
                     int updateTarget = packet.getReader().readInt();
                     short updateValue = packet.getReader().readShort();
                     CombatScreen.getInstance().updateEntry(updateId, updateFlag, updateMode, updateTarget, updateValue);
                     return;

                case 91: //'['
                    int boardId = packet.getReader().readInt();
                    short boardMap = packet.getReader().readShort();
                    short energy = packet.getReader().readShort();
                    // The board arrives as a byte row count, then for each row a short length
                    // followed by that many raw bytes.
                    byte[][] boardData = new byte[packet.getReader().readByte()][];
                    for (int k = 0; k < boardData.length; k++) {
                        boardData[k] = new byte[packet.getReader().readShort()];
                        packet.getReader().read(boardData[k]);
                    }

                    CombatScreen.getInstance().loadBoard(boardId, boardMap, energy, boardData);
                    return;

                case 92: //'\\'
                    // The assignment stores the flag in WorldScreen.refreshPending before it is
                    // tested. When the flag is true a short refresh value follows; when it is
                    // false the case breaks out.
                    if (WorldScreen.refreshPending = packet.getReader().readBoolean()) {
                        GameMidlet.player.refreshValue = packet.getReader().readShort();
                        return;
                    }
                    break;

                case 93: //']'
                    int tradeId = packet.getReader().readInt();
                    int tradeTarget = packet.getReader().readInt();
                    WorldScreen.getInstance().startTrade(tradeId, tradeTarget);
                    return;

                default:
                    return;
            }
        } catch (Exception e) {
            // Decoding stops at the failing read. The stack trace is printed and the remaining
            // fields are not handed on.
            e.printStackTrace();
        }
    }

    /**
     * Reads an actor record from the packet.
     */
    public static MapActor readEntity(ByteStream packet) throws IOException {
        // Record order: level id (int), name (UTF), item count (byte) then that many short item
        // ids, x and y (shorts, stored both as widget width/height and as the walker's start
        // position), direction (byte), an inverted health byte, hp (short) and mp (short).
        MapActor c = new MapActor();
        ((Walker) c).levelId = packet.getReader().readInt();
        c.setName(packet.getReader().readUTF());
        byte s = packet.getReader().readByte();
        for (int i = 0; i < s; i++)
            c.addItem(new ItemRecord(packet.getReader().readShort()));

        ((Widget) c).width = ((Walker) c).startX = packet.getReader().readShort();
        ((Widget) c).height = ((Walker) c).startY = packet.getReader().readShort();
        c.direction = packet.getReader().readByte();
        // The wire byte is stored inverted, so a received 30 becomes a healthPercent of 70.
        c.healthPercent = (byte) (100 - packet.getReader().readByte());
        c.hp = packet.getReader().readShort();
        c.mp = packet.getReader().readShort();

        return c;
    }

}
