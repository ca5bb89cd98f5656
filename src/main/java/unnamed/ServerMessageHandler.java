/*
 * Decodes level and map packets by opcode and passes their payloads to MapScreen, WorldScreen,
 * PacketHandler5 or the HUD. register installs the eagerly created single instance as
 * PacketHandler5's current handler. The level-start opcode -65 reads cells, map objects and
 * monsters, then installs GameStateHandler before calling MapScreen.startLevel, so later gameplay
 * packets go to that handler. Unlisted opcodes are ignored. A read exception is printed and the
 * rest of that message is skipped.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Handles server messages for level data, units and actor updates.
 * Installed via {@link #register()}.
 */

public final class ServerMessageHandler extends PacketWriter implements PacketListener {
    public static ServerMessageHandler instance = new ServerMessageHandler();
    public static void register() {
        PacketHandler5.getInstance().currentHandler = instance;
    }

    public void onMessage(ByteStream packet) {
        try {
            switch (packet.kind) {
                case 77:
                    PacketHandler5.handleTextUpdate(packet);
                    break;
                case 76:
                    PacketHandler5.handleStatusUpdate(packet);
                    break;
                 case 51:
                     WorldScreen.getInstance().finishActorMove(GameStateHandler.readEntity(packet));
                     break;

                case -46: //'\322'
                    short resultType = packet.getReader().readShort();
                    String data = packet.getReader().readUTF();
                    MapScreen.getInstance().onLevelResult(resultType, data);
                    break;

                case -43: //'\325'
                    short unitCount = packet.getReader().readShort();
                    // Each unit is a name string followed by price and currency ints, repeated
                    // unitCount times.
                    LabelInfo[] units = new LabelInfo[unitCount];
                    for (int i = 0; i < unitCount; i++) {
                        units[i] = new LabelInfo();
                        units[i].name = packet.getReader().readUTF();
                        units[i].price = packet.getReader().readInt();
                        units[i].currency = packet.getReader().readInt();
                    }

                    MapScreen.getInstance().setUnits(units);
                    break;

                case -67: //'\275'
                    byte actionType = packet.getReader().readByte();
                    short value = 0;
                    byte actorId = -1;
                    Vector actors = null;
                    // Action type 0 carries one short value and one actor id, and actors stays
                    // null. Any other type carries a list of actor ids, each with a step byte,
                    // while value and actorId keep their defaults of 0 and -1.
                    if (actionType == 0) {
                        value = packet.getReader().readShort();
                        actorId = packet.getReader().readByte();
                    } else {
                        actors = new Vector();
                        short actorCount = packet.getReader().readShort();
                        for (int i = 0; i < actorCount; i++) {
                            MapActor actor = new MapActor();
                            ((Walker) actor).levelId = packet.getReader().readInt();
                            actor.moveStep2 = packet.getReader().readByte();
                            actors.addElement(actor);
                        }

                    }
                    MapScreen.getInstance().onAction(actionType, actorId, value, actors);
                    break;

                case -65: //'\277'
                    byte mapType = packet.getReader().readByte();
                    int id = packet.getReader().readInt();
                    short cellCount = packet.getReader().readShort();
                    short[] cells = new short[cellCount];
                    // Each cell arrives as one signed byte and is widened to a short.
                    for (int i = 0; i < cellCount; i++)
                        cells[i] = packet.getReader().readByte();

                    byte type = packet.getReader().readByte();
                    Vector objects = new Vector();
                    short objectCount = packet.getReader().readShort();
                    for (int i = 0; i < objectCount; i++) {
                        MapTile object = new MapTile();
                        object.typeId = packet.getReader().readShort();
                        // Positions arrive as cell counts and are multiplied by 24, so a byte of 3
                        // becomes 72.
                        object.width = packet.getReader().readByte() * 24;
                        ((Widget) object).height = packet.getReader().readByte() * 24;
                        object.direction = packet.getReader().readByte();
                        objects.addElement(object);
                    }
                    Vector monsters = PacketHandler5.readItemList(packet);
                    // The gameplay handler replaces this one as the current listener before
                    // startLevel runs.
                    GameStateHandler.register();
                    MapScreen.getInstance().startLevel(mapType, id, cells, type, objects, monsters);
                    break;

                case -66: //'\276'
                    MapTile object = new MapTile();
                    object.typeId = packet.getReader().readShort();
                    // Unlike opcode -65, this position is not multiplied by 24, so removeObject
                    // receives the raw byte values.
                    object.width = packet.getReader().readByte();
                    ((Widget) object).height = packet.getReader().readByte();
                    MapScreen.getInstance().removeObject(object);
                    break;
                case -75:
                    int playerId = packet.getReader().readInt();
                    // The ReplyCallback keeps playerId for when the confirm prompt is answered.
                    GameCanvas.hudScene.show(StringTable.confirmText, new ReplyCallback(this, playerId), 0);
                    break;

                case -73:
                    short recordId = packet.getReader().readShort();
                    int recordLength = packet.getReader().readInt();
                    // The declared length is checked against the unread bytes before allocating. A
                    // negative or oversized length throws instead of creating the array.
                    if (recordLength < 0 || recordLength > packet.getReader().available())
                        throw new IOException();
                    byte[] record = new byte[recordLength];
                    packet.getReader().read(record);
                    MapScreen.getInstance().saveLevelData(record, recordId);
                    break;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
