/*
 * Builds and sends client packets through one shared writer. Every send method calls open with a
 * one-byte opcode, writes its fields and then calls finish, so calls must not interleave. Some
 * fields go through PacketWriter's helpers and others straight through stream.getWriter(); there
 * an exception is swallowed and finish still runs. Several requests also show a waiting alert or
 * the exit screen through GameCanvas.
 */
package unnamed;

import java.io.IOException;

import main.GameMidlet;

public final class OutgoingPacketWriter extends PacketWriter {

    private static OutgoingPacketWriter instance;

    /**
     * Created lazily; all callers share this instance and its stream.
     */
    public static OutgoingPacketWriter getInstance() {
        if (instance == null) {
            instance = new OutgoingPacketWriter();
        }
        return instance;
    }

    public final void sendHandshake() {
        open((byte)-11);
        writeInt2(LoginScreen.saveCount);
        finish();
    }

    public final void sendSelect(short value) {
        open((byte)-14);
        writeShort2(value);
        finish();
        // The waiting alert is raised only after the packet has been finished.
        GameCanvas.showAlert(StringTable.waitMessage);
    }

    public final void sendBack() {
        open((byte)-15);
        finish();
        GameCanvas.showAlert(StringTable.waitMessage);
    }

    public final void sendCancel() {
        open((byte)-16);
        finish();
        GameCanvas.showAlert(StringTable.waitMessage);
    }

    public final void sendRefresh() {
        open((byte)-37);
        finish();
        GameCanvas.showAlert(StringTable.waitMessage);
    }

    public final void sendClose() {
        open((byte)-40);
        finish();
    }

    public final void sendPing() {
        open((byte)-41);
        finish();
    }

    public final void sendAction(int action) {
        // Nothing is sent unless GameMidlet.state is 9 or 11.
        if (GameMidlet.state != 9 && GameMidlet.state != 11) {
            return;
        }
        open((byte)57);
        writeByte2(action);
        finish();
    }

    public final void sendCoords(int x, int y) {
        open((byte)-24);

        try {
            // x is written as a two-byte short and y as a single byte.
            stream.getWriter().writeShort(x);
            stream.getWriter().writeByte(y);
        } catch (Exception e) {
            // Ignore write errors
        }

        finish();
    }

    public final void sendShortArray(short[] values, int count) {
        open((byte)-46);

        try {
            // Layout: count as a short, the array length as a short, each value as one byte, then
            // a zero short. A value such as 300 keeps only its low byte, 44.
            stream.getWriter().writeShort(count);
            stream.getWriter().writeShort(values.length);
            for (int index = 0; index < values.length; ++index) {
                stream.getWriter().writeByte(values[index]);
            }
            stream.getWriter().writeShort(0);
        } catch (Exception e) {
            // Ignore write errors
        }

        finish();
    }

    public final void sendMapTile(MapTile tile) {
        // Logs the tile type to the console before sending.
        System.out.println(WorldScreen.decode(2, 61, "") + tile.typeId);
        open((byte)-74);

        try {
            stream.getWriter().writeShort(tile.typeId);
            // Size is sent in grid units of 24 px, so a width of 72 goes out as 3; integer
            // division drops any remainder.
            stream.getWriter().writeByte(tile.width / 24);
            stream.getWriter().writeByte(((Widget)tile).height / 24);
            stream.getWriter().writeByte(tile.direction);
        } catch (IOException e) {
            // Ignore write errors
        }

        finish();
    }

    public final void sendRequest(int id) {
        // The exit screen is shown before the request is written.
        GameCanvas.showExit();
        open((byte)-65);
        writeInt2(id);
        finish();
    }

    public final void sendItemUse(MapTile tile) {
        // Same body as sendMapTile, under opcode -66 and without the console line.
        open((byte)-66);

        try {
            stream.getWriter().writeShort(tile.typeId);
            stream.getWriter().writeByte(tile.width / 24);
            stream.getWriter().writeByte(((Widget)tile).height / 24);
            stream.getWriter().writeByte(tile.direction);
        } catch (Exception e) {
            // Ignore write errors
        }

        finish();
    }

    public final void sendSelectId(int id) {
        open((byte)-67);
        writeByte2(id);
        finish();
    }

    public final void sendNumber(int number) {
        open((byte)-69);
        writeInt2(number);
        finish();
    }

    public final void sendId(int id) {
        open((byte)-70);
        writeInt2(id);
        finish();
    }

    public final void sendRecord(int id, int arg1, int arg2, int arg3, int arg4, int arg5) {
        open((byte)-71);

        try {
            // id as a short, followed by five single bytes.
            stream.getWriter().writeShort(id);
            stream.getWriter().writeByte(arg1);
            stream.getWriter().writeByte(arg2);
            stream.getWriter().writeByte(arg3);
            stream.getWriter().writeByte(arg4);
            stream.getWriter().writeByte(arg5);
        } catch (IOException e) {
            // Ignore write errors
        }

        finish();
    }

    public final void sendText(String text, int number, int mode) {
        open((byte)-75);

        try {
            stream.getWriter().writeByte(mode);
            stream.getWriter().writeUTF(text);
            // The int follows the text only when mode is 1; other modes end after the string.
            if (mode == 1) {
                stream.getWriter().writeInt(number);
            }
        } catch (IOException e) {
            // Ignore write errors
        }

        finish();
    }

    public final void sendSlot(short value) {
        open((byte)-80);
        writeShort2(value);
        finish();
    }

    public final void sendState(short value) {
        open((byte)-84);
        // The short argument is written through writeByte2.
        writeByte2(value);
        finish();
    }

    public final void sendIndex(int index) {
        open((byte)-104);
        writeInt2(index);
        finish();
    }
}
