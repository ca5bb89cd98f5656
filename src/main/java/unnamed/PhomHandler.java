/*
 * Routes packets for one game mode to BattleScreen2. init switches shared screen settings to that
 * mode and installs the instance as TableLobbyHandler's next handler. onMessage reads two leading
 * bytes and returns unless BaseScreen.isRoomActive accepts them. It then switches on the packet
 * kind, reads that kind's fields in stream order and calls one BattleScreen2 method, closing any
 * open dialog first for most kinds. An exception while reading is printed and the rest of the
 * packet is dropped.
 */
package unnamed;

import java.util.Vector;

/**
 * Reads battle packets and forwards them to the battle screen.
 */
public final class PhomHandler extends PacketWriter implements PacketListener {

    /**
     * Created eagerly so init can chain it without a null check.
     */
    private static PhomHandler instance = new PhomHandler();

    public static void init() {
        BaseScreen.slotCount = 4;
        ItemGridScreen.mode = ItemGridScreen.MODE_ACTION;
        GridMenu.selectTitle(1, BattleScreen2.getInstance());
        TableLobbyHandler.instance.nextHandler = instance;
    }

    public final void onMessage(ByteStream s) {
        try {
            // Both bytes are consumed for every packet, so each case's reads start right after
            // them.
            if (!BaseScreen.isRoomActive(s.getReader().readByte(), s.getReader().readByte())) {
                return;
            }
            switch (s.kind) {
                // Reads a faction byte, exactly nine roster bytes (each wrapped in a Tween) and
                // two ints. All screens are hidden before the game starts.
                case 20: {
                    byte faction = s.getReader().readByte();
                    Vector roster = new Vector();
                    for (int i = 0; i < 9; i++) {
                        byte kind = s.getReader().readByte();
                        roster.addElement(new Tween(kind));
                    }
                    int grade = s.getReader().readInt();
                    int side = s.getReader().readInt();
                    GameCanvas.closeDialog();
                    BaseScreen.hideAll();
                    BattleScreen2.getInstance().startGame(faction, roster, grade, side);
                    break;
                }
                case 21: {
                    int unit = s.getReader().readInt();
                    int cell = s.getReader().readInt();
                    byte kind = s.getReader().readByte();
                    byte variant = 0;
                    // A variant byte follows only when kind is not -1; otherwise variant stays 0.
                    if (kind != -1) {
                        variant = s.getReader().readByte();
                    }
                    GameCanvas.closeDialog();
                    BattleScreen2.getInstance().onPlacement(unit, cell, kind, variant);
                    break;
                }
                case 49: {
                    int team = s.getReader().readInt();
                    int index = s.getReader().readInt();
                    BattleScreen2.getInstance().onSelectSlot(team, index);
                    break;
                }
                case 51: {
                    // The four player ints must be read to reach the scores, even though only
                    // scores and board are passed on.
                    int[] players = new int[4];
                    for (int i = 0; i < 4; i++) {
                        players[i] = s.getReader().readInt();
                    }
                    int[] scores = new int[4];
                    for (int i = 0; i < 4; i++) {
                        scores[i] = s.getReader().readInt();
                    }
                    int[][] board = new int[4][11];
                    for (int y = 0; y < 4; y++) {
                        for (int x = 0; x < 11; x++) {
                            board[y][x] = -1;
                        }
                    }
                    // The remaining bytes fill the 4x11 board row by row, with -1 ending a row.
                    // For example, 5,7,-1,2 gives row 0 = 5,7 and row 1 = 2, and every unset cell
                    // stays -1. The row stops advancing at 3 and the column at 10, so extra cells
                    // overwrite the last slot.
                    byte cell = 0;
                    int row = 0;
                    int col = 0;
                    while (s.getReader().available() > 0) {
                        cell = s.getReader().readByte();
                        if (cell == -1) {
                            if (row < 3) {
                                row++;
                            }
                            col = 0;
                        } else {
                            board[row][col] = cell;
                            if (col < 10) {
                                col++;
                            }
                        }
                    }
                    GameCanvas.closeDialog();
                    BattleScreen2.getInstance().startRound(scores, board);
                    break;
                }
                case 62: {
                    // Field order is a header byte, three ints (the third passed last), four
                    // weather rows, then biome bytes up to the end of the stream.
                    byte header = s.getReader().readByte();
                    int firstValue = s.getReader().readInt();
                    int secondValue = s.getReader().readInt();
                    int lastValue = s.getReader().readInt();
                    int[][] biome = new int[4][4];
                    int[][] weather = new int[4][3];
                    for (int i = 0; i < 4; i++) {
                        for (int j = 0; j < 4; j++) {
                            biome[i][j] = -1;
                            if (j < 3) {
                                weather[i][j] = -1;
                            }
                        }
                    }
                    // each weather row holds up to 3 entries and ends early at -2 or -1
                    for (int i = 0; i < 4; i++) {
                        for (int j = 0; j < 3; j++) {
                            byte weatherType = s.getReader().readByte();
                            if (weatherType == -2 || weatherType == -1) {
                                break;
                            }
                            weather[i][j] = weatherType;
                        }
                    }
                    int row = 0;
                    int col = 0;
                    while (s.getReader().available() > 0) {
                        byte cell = s.getReader().readByte();
                        // -1 advances the row only while row < 3; on the last row it is stored as
                        // a cell value. The column stops advancing at 3.
                        if (row < 3 && cell == -1) {
                            row++;
                            col = 0;
                        } else {
                            biome[row][col] = cell;
                            if (col < 3) {
                                col++;
                            }
                        }
                    }
                    BattleScreen2.getInstance().restore(header, firstValue, secondValue, biome, weather, lastValue);
                    break;
                }
                case 63: {
                    byte b = s.getReader().readByte();
                    GameCanvas.closeDialog();
                    BattleScreen2.getInstance().markSelected(b);
                    break;
                }
                case 64: {
                    int idx = s.getReader().readInt();
                    boolean yes = s.getReader().readBoolean();
                    byte actor = 0;
                    // The actor byte is present only when the flag is true. The call takes the
                    // fields in a different order from the stream.
                    if (yes) {
                        actor = s.getReader().readByte();
                    }
                    byte what = s.getReader().readByte();
                    GameCanvas.closeDialog();
                    BattleScreen2.getInstance().onTilePlaced(yes, actor, idx, what);
                    break;
                }
                case 65: {
                    int selfSel = s.getReader().readInt();
                    boolean ready = s.getReader().readBoolean();
                    boolean played = s.getReader().readBoolean();
                    int[] ids = new int[4];
                    int[] faces = new int[12];
                    // When ready is false, nothing more is read and faces stays all zeros rather
                    // than -1. When it is true, the four ids are consumed and the remaining bytes
                    // fill faces from index 0.
                    if (ready) {
                        for (int i = 0; i < 4; i++) {
                            ids[i] = s.getReader().readInt();
                        }
                        for (int i = 0; i < 12; i++) {
                            faces[i] = -1;
                        }
                        int idx = 0;
                        while (s.getReader().available() > 0) {
                            faces[idx] = s.getReader().readByte();
                            idx++;
                        }
                    }
                    GameCanvas.closeDialog();
                    BattleScreen2.getInstance().acceptSeats(ready, faces, played, selfSel);
                    break;
                }
                case 66: {
                    byte result = s.getReader().readByte();
                    GameCanvas.closeDialog();
                    BattleScreen2.getInstance().onComboResult(result);
                    break;
                }
                case 67: {
                    boolean on = s.getReader().readBoolean();
                    byte faction = -1;
                    // The faction byte is present only when on is true; otherwise -1 is passed.
                    if (on) {
                        faction = s.getReader().readByte();
                    }
                    GameCanvas.closeDialog();
                    BattleScreen2.getInstance().applyRemote(on, faction);
                    break;
                }
                case 68: {
                    byte code = s.getReader().readByte();
                    GameCanvas.closeDialog();
                    BattleScreen2.getInstance().markSelected(code);
                    break;
                }
                case 69: {
                    int idx = s.getReader().readInt();
                    // The four hand ints are consumed, but only idx is passed on.
                    int[] hand = new int[4];
                    for (int i = 0; i < 4; i++) {
                        hand[i] = s.getReader().readInt();
                    }
                    BattleScreen2.getInstance().onSkipTurn(idx);
                    break;
                }
                case 70: {
                    // This int is consumed and not used.
                    s.getReader().readInt();
                    BattleScreen2.getInstance().onRoundEnd();
                    break;
                }
                default:
                    // Unknown kinds are ignored after the two leading bytes have been read.
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
