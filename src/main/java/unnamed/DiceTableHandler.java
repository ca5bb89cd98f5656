/*
 * Applies dice-table packets to the shared DiceTableScreen instance. Each packet starts with two
 * bytes given to BaseScreen.isRoomActive, and the rest is ignored when that returns false.
 * Otherwise the packet kind selects a payload layout. Fields are read in order from the packet's
 * reader and written into the screen's level, turn slots or results, then the matching screen
 * method runs. Any exception, such as a short payload, is printed and the packet stops where it
 * failed, so writes already made stay.
 */
package unnamed;

public final class DiceTableHandler implements PacketListener {
    public static DiceTableHandler instance;

    public final void onMessage(ByteStream packet) {
        try {
            // Java evaluates arguments left to right, so the first byte read becomes the first
            // argument.
            if (!BaseScreen.isRoomActive(packet.getReader().readByte(), packet.getReader().readByte())) {
                return;
            }

            switch (packet.kind) {
                case 20: {
                    byte level = packet.getReader().readByte();
                    DiceTableScreen.instance.level = level;
                    DiceTableScreen.instance.startGame(level);
                    return;
                }
                case 21: {
                    byte slot;
                    // A slot of -1 carries no dice; it only returns the screen to its hint text
                    // and clears committed.
                    if ((slot = packet.getReader().readByte()) == -1) {
                        DiceTableScreen.instance.showHintText();
                        DiceTableScreen.instance.committed = false;
                        return;
                    }

                    // An out-of-range slot leaves its six bytes unread and breaks out with nothing
                    // changed.
                    if (slot >= 0 && slot < DiceTableScreen.instance.turnSlots.length) {
                        for (int i = 0; i < 6; i++) {
                            DiceTableScreen.instance.turnSlots[slot][i] = packet.getReader().readByte();
                        }

                        DiceTableScreen.instance.selectSlot(slot);
                        return;
                    }
                    break;
                }
                case 37: {
                    byte[] orderBuffer = new byte[3];
                    for (int i = 0; i < 3; i++) {
                        orderBuffer[i] = packet.getReader().readByte();
                    }

                    DiceTableScreen.instance.applyOrder(orderBuffer);
                    DiceTableScreen.instance.refresh();
                    return;
                }
                // Kind 49 and unknown kinds are not read any further.
                case 49:
                    return;
                case 51: {
                    // One int is read per player, so the sender must send exactly
                    // BaseScreen.players.size() values in player order.
                    int[] results = new int[BaseScreen.players.size()];
                    for (int i = 0; i < results.length; i++) {
                        results[i] = packet.getReader().readInt();
                    }

                    DiceTableScreen.instance.setResults(results);
                    return;
                }
                case 60: {
                    byte first = packet.getReader().readByte();
                    byte second = packet.getReader().readByte();
                    int value = packet.getReader().readInt();
                    DiceTableScreen.instance.spawnFlight(first, second, value);
                    return;
                }
                case 62: {
                    byte level = packet.getReader().readByte();
                    DiceTableScreen.instance.level = level;
                    // The row count follows the current player count at six bytes each; with three
                    // players, 18 bytes follow the level.
                    for (int row = 0; row < BaseScreen.players.size(); row++) {
                        for (int column = 0; column < 6; column++) {
                            DiceTableScreen.instance.turnSlots[row][column] = packet.getReader().readByte();
                        }
                    }

                    DiceTableScreen.instance.rebuildList();
                    return;
                }
                case 65: {
                    byte row = packet.getReader().readByte();
                    byte fromSlot = packet.getReader().readByte();
                    byte toSlot = packet.getReader().readByte();
                    byte value = packet.getReader().readByte();
                    // Only toSlot is written, and fromSlot keeps its value for startMove. Equal
                    // slots, a value of zero or below, or any index out of range drops the packet.
                    if (fromSlot != toSlot && value > 0 && row >= 0 && row < DiceTableScreen.instance.turnSlots.length
                            && fromSlot >= 0 && fromSlot < DiceTableScreen.instance.turnSlots[row].length
                            && toSlot >= 0 && toSlot < DiceTableScreen.instance.turnSlots[row].length) {
                        DiceTableScreen.instance.turnSlots[row][toSlot] = value;
                        DiceTableScreen.instance.startMove(row, fromSlot, toSlot);
                        return;
                    }
                    break;
                }
                case 100: {
                    byte turn = packet.getReader().readByte();
                    DiceTableScreen.instance.selectTurn(turn);
                    return;
                }
                default:
                    return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
