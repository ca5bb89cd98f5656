/*
 * Builds client-to-server packets on one lazily created PacketWriter. Each send method follows the
 * same order: open with an opcode, write fields through stream.getWriter() or the write*2 helpers,
 * then finish. The server reads the fields in that order, so each method's field types and order
 * define its wire format. Where writes sit in a try block, a caught exception is ignored or
 * printed and finish still runs. A few methods also print a debug line before sending.
 */
package unnamed;

import java.io.IOException;

import main.GameMidlet;

/** Singleton that builds and sends client-to-server packets. */
public final class ServerSender extends PacketWriter {
    /**
     * Created on the first getInstance call and shared by every caller, including CountdownSprite
     * and BackAction.
     */
    private static ServerSender instance;

    public static ServerSender getInstance() {
        if (instance == null) {
            instance = new ServerSender();
        }

        return instance;
    }

    public void sendPosition(int i, int j) {
        System.out.println(new StringBuffer(PackedResources.lastIndexOf((10 + ((10 + 10) + ((10 + 10) + (10 + 10))) + (4 + (4 + 4))) / (10 << 2),
                "")).append(i).append(BattleScreen2.copyValueOf("", (19 * 11 + (4 << 2)) / (11 << 2), 125))
                .append(j).toString());
        // When LevelMenu.transitionState is 0, the exit view is shown before sending.
        if (LevelMenu.transitionState == 0) {
            GameCanvas.showExit();
        }

        // Opcode 50 carries the two arguments as bytes, then the current GameMap.mapX and mapY as
        // shorts. writeByte keeps only the low 8 bits of each argument.
        open((byte) 50);
        try {
            stream.getWriter().writeByte(i);
            stream.getWriter().writeByte(j);

            stream.getWriter().writeShort(GameMap.mapX);
            stream.getWriter().writeShort(GameMap.mapY);

        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();
    }

    public void sendTarget(int i, int j, int k, int l) {
         open((byte) 54);
         try {
             stream.getWriter().writeShort(i);
             stream.getWriter().writeShort(j);
             stream.getWriter().writeByte(k);
             stream.getWriter().writeShort(l);
         } catch (IOException e) { }
         finish();
     }

     public void sendText(String s) {
         // A GameMidlet.state of 10 selects opcode 77 instead of 55 for the same UTF payload.
         if (GameMidlet.state == 10) {
             open((byte) 77);
         } else {
             open((byte) 55);
         }
         writeUTF2(s);
         finish();
     }

    /**
     * Opcode -21 carries one int through writeInt2. sendNumber uses the same layout under opcode
     * -22.
     */
    public void sendId(int id) {
        open((byte) -21);
        writeInt2(id);
        finish();
    }

     public void sendFlag(int playerId, boolean flag) {
         open((byte) -19);
         try {
             stream.getWriter().writeInt(playerId);
             stream.getWriter().writeBoolean(flag);
         } catch (IOException e) {
         }
         finish();
     }

     public void sendPurchase(int i, int j, int k) {
         // Debug trace that prints the first argument and the player's level id.
         System.out.println(new StringBuffer(WorldScreen.decode(((14 << 3) + (3 + (3 + 3))) / (14 + (14 + 14)), 40,
                 "")).append(i).append(SoundPlayer.decodeText("", (20 * 19 + (4 << 2)) / (19 << 2)))
                 .append(((Walker) GameMidlet.player).levelId).toString());
         open((byte) 58);
         try {
             stream.getWriter().writeInt(i);
             stream.getWriter().writeShort(j);
             stream.getWriter().writeByte(k);
         } catch (IOException e) {
         }
         finish();
     }

     public void sendPair(int first, int second) {
         open((byte) 59);
         try {
             stream.getWriter().writeInt(first);
             stream.getWriter().writeShort(second);
         } catch (IOException e) {
         }
         finish();
     }

    public void sendNumber(int i) {
        System.out.println(new StringBuffer(BattleScreen2.copyValueOf("",
                ((23 << 4) + (4 << 2)) / (16 << 2), 64)).append(i).toString());
        open((byte) -22);
        writeInt2(i);

        finish();
    }

     public void sendByte(byte b) {
         open((byte) 60);
         writeByte2(b);
         finish();
     }

     public void sendShort(short s) {
         open((byte) -38);
         writeShort2(s);
         finish();
     }

    public void sendBytes(boolean b, byte[] data) {
         open((byte) 84);
         try {
             stream.getWriter().writeBoolean(true);
             // The length prefix is a single byte, followed by each data byte in order.
             stream.getWriter().writeByte(data.length);
             for (int i = 0; i < data.length; i++) {
                 stream.getWriter().writeByte(data[i]);
             }
         } catch (Exception e) {
         }
         finish();
     }

    /**
     * Opcode 85 has no payload, so only the opcode is framed.
     */
    public void sendReset() {
        open((byte) 85);
        finish();
    }

     /**
      * Byte then int, the same layout GameStateHandler reads for inbound opcode -68.
      */
     public void sendAttack(int i, int j) {
         open((byte) -68);
         try {
             stream.getWriter().writeByte(i);
             stream.getWriter().writeInt(j);
         } catch (Exception _ex) {
         }
         finish();
     }

     public void sendPlacement(int unitId, int row, int col) {
         open((byte) -77);
         try {
             stream.getWriter().writeInt(unitId);
             stream.getWriter().writeByte(row);
             stream.getWriter().writeByte(col);
         } catch (Exception e) {
         }
         finish();
     }

     public void sendUpgrade(int type, int i, int j) {
         open((byte) -78);
         try {
             stream.getWriter().writeInt(type);
             stream.getWriter().writeByte(i);
             stream.getWriter().writeShort(j);
         } catch (Exception _ex) {
         }
         finish();
     }

     public void sendCount(int i) {
         open((byte) 89);
         try {
             // A constant 0 byte comes before the count int.
             stream.getWriter().writeByte(0);
             stream.getWriter().writeInt(i);
         } catch (Exception _ex) {
         }
         finish();
     }

    public void sendMove(int i, int j) {
        System.out.println(SoundPlayer.decodeText("", ((12 << 3) + (4 + 4)) / (12 + 12)));
        open((byte) 93);
        try {
            stream.getWriter().writeByte(i);
            stream.getWriter().writeByte(j);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        finish();
    }

    public void sendTrade(int playerId) {
        open((byte) 95);
        writeInt2(playerId);
        finish();
    }

    public void openTown(int townId, int slot, int x) {
        open((byte) 62);
        try {
            stream.getWriter().writeInt(townId);
            stream.getWriter().writeByte(slot);
            stream.getWriter().writeShort(x);
        } catch (IOException e) {
        }
        finish();
    }

    public void selectSlot(int townId, int slot) {
        open((byte) 68);
        try {
            stream.getWriter().writeInt(townId);
            stream.getWriter().writeByte(slot);
        } catch (IOException e) {
        }
        finish();
    }

    public void requestSpawn(int townId, int unitId, int itemId) {
        open((byte) 69);
        try {
            stream.getWriter().writeInt(townId);
            stream.getWriter().writeInt(unitId);
            stream.getWriter().writeShort(itemId);
        } catch (IOException e) {
        }
        finish();
    }

    public void setSelected(short index) {
        open((byte) 70);
        writeShort2(index);
        finish();
    }

    public void sendAmount(int amount, int mode) {
        open((byte) 72);
        try {
            stream.getWriter().writeInt(amount);
            stream.getWriter().writeByte(mode);
        } catch (IOException e) {
        }
        finish();
    }

    /**
     * Same int, int, short layout as requestSpawn, but sent under opcode 74 instead of 69.
     */
    public void completeQuest(int townId, int unitId, int itemId) {
        open((byte) 74);
        try {
            stream.getWriter().writeInt(townId);
            stream.getWriter().writeInt(unitId);
            stream.getWriter().writeShort(itemId);
        } catch (IOException e) {
        }
        finish();
    }

    /**
     * Only the option's id and the mode are sent.
     */
    public void handleOption(LevelObject option, int mode) {
        open((byte) 75);
        try {
            stream.getWriter().writeShort(option.id);
            stream.getWriter().writeByte(mode);
        } catch (IOException e) {
        }
        finish();
    }

    public void sendItem(short code, byte param, int mode) {
        open((byte) 71);
        try {
            stream.getWriter().writeShort(code);
            stream.getWriter().writeByte(param);
            stream.getWriter().writeByte(mode);
        } catch (IOException e) {
        }
        finish();
    }

    public void sendBuildRequest(short iconId) {
        open((byte) 73);
        writeShort2(iconId);
        finish();
    }

    /**
     * Same town and unit ints as requestSpawn, but the last field is a byte index instead of a
     * short.
     */
    public void sendCardSelection(int townId, int unitId, int index) {
        open((byte) 79);
        try {
            stream.getWriter().writeInt(townId);
            stream.getWriter().writeInt(unitId);
            stream.getWriter().writeByte(index);
        } catch (IOException e) {
        }
        finish();
    }
}
