/*
 * Handles game-board packets for a two-player gem match and forwards them to the board singleton.
 * init sets two slots, passes the board to GridMenu.selectTitle and makes this handler the lobby
 * handler's next handler. Each message starts with two bytes that are checked against the active
 * room, and only then is the packet kind dispatched and its fields read in a fixed wire order.
 * Several kinds update the two MapActor records before passing board data on, and any exception
 * while reading is printed and the message dropped.
 */
package unnamed;

import java.util.Vector;

public final class NetworkPacketHandler extends PacketWriter implements PacketListener
{
    private static NetworkPacketHandler instance = new NetworkPacketHandler();

    public static void init()
    {
        BaseScreen.slotCount = 2;
        ItemGridScreen.mode = 0;
        GridMenu.selectTitle(2, GemBoard.getInstance());

        TableLobbyHandler.instance.nextHandler = NetworkPacketHandler.instance;
    }

    public final void onMessage(ByteStream stream)
    {
        try
        {
            // Loop counter for the two actor records of kind 64.
            int actorIndex = 0;

            // The two room bytes are consumed before the check, so a message for an inactive room,
            // or of an unknown kind, is read no further and ignored.
            if (BaseScreen.isRoomActive(stream.getReader().readByte(), stream.getReader().readByte()))
            {
                switch (stream.kind)
                {
                    case 71:
                    {
                        // The board is 8 rows of 8 cell bytes read row by row: the first 8 bytes
                        // fill row 0, the next 8 fill row 1.
                        final byte[][] packedRows = new byte[8][];

                        for (int row = 0; row < 8; ++row)
                        {
                            packedRows[row] = new byte[8];
                        }

                        for (int row = 0; row < 8; ++row)
                        {
                            for (int col = 0; col < 8; ++col)
                            {
                                packedRows[row][col] = stream.getReader().readByte();
                            }
                        }

                        GemBoard.getInstance().loadBoard(packedRows);

                        return;
                    }
                    case 24:
                    {
                        // Same 64-byte board as kind 71, preceded by the player id.
                        final int playerId = stream.getReader().readInt();
                        final byte[][] packedRows = new byte[8][8];

                        for (int row = 0; row < 8; ++row)
                        {
                            for (int col = 0; col < 8; ++col)
                            {
                                packedRows[row][col] = stream.getReader().readByte();
                            }
                        }

                        GemBoard.getInstance().restoreBoard(playerId, packedRows);

                        return;
                    }
                    case 51:
                    {
                        // Gets two strings for each actor with a non-zero delta, so 0 to 4
                        // entries; it is shown even when empty.
                        final Vector eventList = new Vector();

                        // Exactly two actor records follow, each an int id and an int health
                        // delta.
                        for (int i = 0; i < 2; ++i)
                        {
                            final int actorId = stream.getReader().readInt();
                            final int delta = stream.getReader().readInt();

                            final MapActor startActor = BaseScreen.findActor(actorId);
                            // Integer halving drops odd remainders: 5 becomes 2, and kind 20's
                            // later doubling gives 4.
                            startActor.moveStep /= 2;

                            startActor.state = 0;
                            startActor.setDisplayHealth(startActor.getDisplayHealth() + delta);

                            if (delta != 0)
                            {
                                GameCanvas.addRect(delta, startActor.width, startActor.height, -1, 30);

                                String temp = new StringBuffer(String.valueOf(startActor.name)).append(BattleScreen2.copyValueOf("?g", ((11 << 3) + (3 + 3)) / (11 + 11), 98)).toString();

                                // A gain also makes this actor the board's active player, by its
                                // levelId; a loss leaves the active player unchanged.
                                if (delta > 0)
                                {
                                    GemBoard.getInstance().activePlayer = startActor.levelId;
                                    temp = new StringBuffer(String.valueOf(temp)).append(StringTable.gainLabel).append(SoundPlayer.decodeText("}*7/", (16 * 11 + (4 + 4)) / (11 << 2))).append(delta).append(StringTable.deltaSuffix).toString();
                                }
                                else
                                {
                                    temp = new StringBuffer(String.valueOf(temp)).append(StringTable.lossLabel).append(BattleScreen2.copyValueOf("&x", (14 + (14 << 2) + (3 + 3)) / (5 + (5 + 5)), 82)).append(delta).append(StringTable.deltaSuffix).toString();
                                }

                                eventList.addElement(SoundPlayer.decodeText("{(", (6 + (6 + 6) + (3 + 3)) / (6 + 6)));
                                eventList.addElement(temp);
                            }
                        }

                        GemBoard.getInstance().showMessages(eventList);

                        return;
                    }
                    case 20:
                    {
                        // Field order: match type byte, player id int, 64 board bytes, then two
                        // actor records.
                        final byte matchType = stream.getReader().readByte();
                        final int playerId = stream.getReader().readInt();
                        final byte[][] packedRows = new byte[8][8];

                        for (int row = 0; row < 8; ++row)
                        {
                            for (int col = 0; col < 8; ++col)
                            {
                                packedRows[row][col] = stream.getReader().readByte();
                            }
                        }

                        for (int i = 0; i < 2; ++i)
                        {
                            final int actorId = stream.getReader().readInt();

                            final MapActor actor;
                            (actor = BaseScreen.findActor(actorId)).spriteId = stream.getReader().readShort();
                            // Gains are cleared for the new match.
                            actor.goldGain = 0;
                            actor.expGain = 0;
                            // One short sets both maxHp and moveLimit; maxHp and maxMp become the
                            // baselines that kind 64 subtracts from.
                            actor.maxHp = actor.moveLimit = stream.getReader().readShort();
                            actor.maxMp = stream.getReader().readShort();
                            actor.viewRange = stream.getReader().readShort();
                            // moveStep is doubled here and halved by kind 51.
                            actor.moveStep <<= 1;
                            actor.setStance(4);
                        }

                        GemBoard.getInstance().startMatch(playerId, matchType, packedRows);

                        return;
                    }
                    case 64:
                    {
                        // The count is a signed byte, so a value of 128 or more reads as negative
                        // and the array allocation throws into the catch below.
                        final byte cellCount = stream.getReader().readByte();
                        final byte[] cellCodes = new byte[cellCount];
                        final GridCell[] layers = new GridCell[cellCount];

                        // Each cell is three bytes, code then layer then flags, stored in two
                        // parallel arrays indexed by cell.
                        for (int cell = 0; cell < cellCount; ++cell)
                        {
                            layers[cell] = new GridCell();
                            cellCodes[cell] = stream.getReader().readByte();
                            layers[cell].layer = stream.getReader().readByte();
                            layers[cell].flags = stream.getReader().readByte();
                        }

                        final byte resultCode = stream.getReader().readByte();
                        final byte messageCount = stream.getReader().readByte();
                        final Vector messageList = new Vector();

                        for (int i = 0; i < messageCount; ++i)
                        {
                            messageList.addElement(stream.getReader().readUTF());
                        }

                        while (actorIndex < 2)
                        {
                            final int actorId = stream.getReader().readInt();

                            final MapActor actor = BaseScreen.findActor(actorId);
                            actor.attackPower = stream.getReader().readByte();
                            actor.spriteId = stream.getReader().readShort();
                            // Gains arrive as totals and are stored as differences from the
                            // baselines set by kind 20: maxHp 100 and a read of 130 give expGain
                            // 30. The short cast wraps any result outside the short range.
                            actor.expGain = (short) (stream.getReader().readShort() - actor.maxHp);
                            actor.goldGain = (short) (stream.getReader().readShort() - actor.maxMp);

                            actor.hurry = stream.getReader().readBoolean();

                            // Either actor's hurry flag turns the board's hurry mode on; nothing
                            // in this handler turns it off.
                            if (actor.hurry)
                            {
                                GemBoard.getInstance().hurryMode = true;
                            }

                            ++actorIndex;
                        }

                        // Board state is applied only after both actor records are read, so the
                        // board sees the updated actors.
                        GemBoard.getInstance().applyServerState(cellCodes, layers, resultCode, messageList);

                        return;
                    }
                    case 21:
                    {
                        final int playerId = stream.getReader().readInt();
                        // The two bytes name the cells to swap.
                        final byte firstCell = stream.getReader().readByte();
                        final byte secondCell = stream.getReader().readByte();

                        GemBoard.getInstance().onSwapRequest(playerId, firstCell, secondCell);

                        return;
                    }
                    case 49:
                    {
                        final int playerId = stream.getReader().readInt();
                        GemBoard.getInstance().switchPlayer(playerId);
                        return;
                    }
                }
            }
        }
        catch (final Exception e)
        {
            // Any read or handling failure is printed and the rest of the message is dropped;
            // nothing is rethrown.
            e.printStackTrace();
        }
    }
}
