package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps the town's data between visits: its images and page regions (saved in the record
 * store with their versions, so that only changed parts come again from the server), the
 * object, tile and spawn definitions, and the downloaded page images by id.
 * status counts the parts still awaited from the server (-1: no session).
 */
public final class MapStore {
    public static int status = -1;
    public static Hashtable pageCache = new Hashtable();
    public static SpriteFrame2[] pages = new SpriteFrame2[0];
    public static Image[] images = new Image[0];
    public static SpriteFrame[] tiles = new SpriteFrame[0];
    public static Vector objects = new Vector();
    public static Vector spawns = new Vector();
    public static Vector zones = new Vector();
    private static short[] imageVersions = new short[0];
    private static int pagesVersion = -1;
    private static int levelVersion = -1;

    /** First start of the game: nothing kept from earlier is trusted. */
    public static void startSession() {
        pageCache.clear();
        status = -1;
        try {
            GameUtils.saveRecord("tv", new byte[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Versions of the town's images, pages and level: what is kept with the same version is loaded, the rest is awaited. */
    public static void load(int count, short[] versions, int pagesVer, int levelVer) {
        status = 0;
        int[] saved = readVersions();
        images = new Image[count];
        imageVersions = versions;
        for (int i = 0; i < count; i++) {
            byte[] data;
            if (saved.length > 2 + i && saved[2 + i] == versions[i] && (data = GameUtils.loadRecord("ti" + i)) != null) {
                images[i] = GameUtils.createImage(data);
            } else {
                status++;
            }
        }
        pagesVersion = pagesVer;
        byte[] data;
        if (saved.length > 0 && saved[0] == pagesVer && (data = GameUtils.loadRecord("tp")) != null) {
            pages = parsePages(data);
        } else {
            status++;
        }
        levelVersion = levelVer;
        if (saved.length > 1 && saved[1] == levelVer && (data = GameUtils.loadRecord("tl")) != null) {
            parseLevel(data);
        } else {
            status++;
        }
    }

    private static int[] readVersions() {
        byte[] data = GameUtils.loadRecord("tv");
        if (data == null || data.length == 0) {
            return new int[0];
        }
        try {
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
            int[] versions = new int[stream.readShort()];
            for (int i = 0; i < versions.length; i++) {
                versions[i] = stream.readInt();
            }
            return versions;
        } catch (Exception e) {
            return new int[0];
        }
    }

    /** Everything arrived: the versions of what is kept are saved. */
    public static void saveState() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(bytes);
            stream.writeShort(2 + imageVersions.length);
            stream.writeInt(pagesVersion);
            stream.writeInt(levelVersion);
            for (int i = 0; i < imageVersions.length; i++) {
                stream.writeInt(imageVersions[i]);
            }
            GameUtils.saveRecord("tv", bytes.toByteArray());
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetPending() {
        status = -1;
    }

    /** Image index of the town came with its version. */
    public static void updateImage(int index, int version, byte[] data) {
        if (index >= images.length) {
            Image[] grown = new Image[index + 1];
            System.arraycopy(images, 0, grown, 0, images.length);
            images = grown;
        }
        images[index] = GameUtils.createImage(data);
        if (index < imageVersions.length) {
            imageVersions[index] = (short) version;
        }
        keep("ti" + index, data);
    }

    public static void loadPages(byte[] data) {
        try {
            pages = parsePages(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        keep("tp", data);
    }

    public static void loadLevel(byte[] data) {
        parseLevel(data);
        keep("tl", data);
    }

    /**
     * The town's level data (message 56): the seeds (tiles, ids below 50), the animals (objects, ids 50 to 99),
     * the items (spawns, ids from 100) and what can be built (zones, found by their level).
     */
    private static void parseLevel(byte[] data) {
        try {
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
            SpriteFrame[] seeds = new SpriteFrame[stream.readByte()];
            for (int i = 0; i < seeds.length; i++) {
                SpriteFrame seed = seeds[i] = new SpriteFrame();
                seed.spriteId = stream.readShort();
                seed.name = stream.readUTF();
                seed.width = stream.readShort();
                seed.parent = stream.readShort();
                seed.level = stream.readShort();
                seed.amounts[0] = stream.readShort();
                seed.amounts[1] = stream.readShort();
                seed.suffix = stream.readUTF();
                seed.total = stream.readInt();
                seed.ownerId = stream.readShort();
                seed.hasOwner = seed.ownerId != -1;
                seed.simple = stream.readBoolean();
                seed.frames = new short[stream.readByte()];
                for (int j = 0; j < seed.frames.length; j++) {
                    seed.frames[j] = stream.readShort();
                }
            }
            Vector animals = new Vector();
            for (int i = stream.readByte(); i > 0; i--) {
                LevelObject animal = new LevelObject();
                animal.id = stream.readShort();
                animal.label = stream.readUTF();
                animal.kind = stream.readByte();
                animal.type = stream.readByte();
                animal.category = stream.readByte();
                animal.sizeClass = stream.readByte();
                animal.iconId = stream.readShort();
                animal.spriteId = stream.readShort();
                animal.durationMinutes = stream.readInt();
                animal.frameCount = stream.readByte();
                animal.imageIds = new short[stream.readByte()];
                for (int j = 0; j < animal.imageIds.length; j++) {
                    animal.imageIds[j] = stream.readShort();
                }
                animal.frameTable = new byte[stream.readByte()][];
                for (int j = 0; j < animal.frameTable.length; j++) {
                    animal.frameTable[j] = new byte[stream.readByte()];
                    stream.readFully(animal.frameTable[j]);
                }
                animals.addElement(animal);
            }
            Vector items = new Vector();
            for (int i = stream.readByte(); i > 0; i--) {
                SpriteData2 item = new SpriteData2();
                item.xPos = stream.readShort();
                item.label = stream.readUTF();
                item.spriteId = stream.readShort();
                item.typeA = stream.readByte();
                item.typeB = stream.readByte();
                item.valueA = stream.readInt();
                item.valueB = stream.readInt();
                items.addElement(item);
            }
            Vector buildings = new Vector();
            for (int i = stream.readByte(); i > 0; i--) {
                ItemDef building = new ItemDef();
                building.iconId = stream.readShort();
                building.level = stream.readShort();
                building.description = stream.readUTF();
                building.cost = stream.readShort();
                building.costs = new short[stream.readByte()];
                building.requirements = new short[building.costs.length];
                for (int j = 0; j < building.costs.length; j++) {
                    building.costs[j] = stream.readShort();
                    building.requirements[j] = stream.readShort();
                }
                buildings.addElement(building);
            }
            tiles = seeds;
            objects = animals;
            spawns = items;
            zones = buildings;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void keep(String name, byte[] data) {
        try {
            GameUtils.saveRecord(name, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (status > 0) {
            status--;
        }
    }

    /** Regions of the town images, in the layout of the frame table of RecordCache. */
    private static SpriteFrame2[] parsePages(byte[] data) {
        try {
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
            short count = stream.readShort();
            Vector list = new Vector();
            int last = 0;
            for (int i = 0; i < count; i++) {
                SpriteFrame2 page = new SpriteFrame2();
                page.frameIndex = stream.readShort();
                if (page.frameIndex > last) {
                    last = page.frameIndex;
                }
                page.imageIndex = stream.readShort();
                page.srcX = (short) stream.readUnsignedByte();
                page.srcY = (short) stream.readUnsignedByte();
                page.width = stream.readByte();
                page.height = stream.readByte();
                list.addElement(page);
            }
            SpriteFrame2[] table = new SpriteFrame2[last + 1];
            for (int i = 0; i < list.size(); i++) {
                SpriteFrame2 page = (SpriteFrame2) list.elementAt(i);
                table[page.frameIndex] = page;
            }
            return table;
        } catch (Exception e) {
            e.printStackTrace();
            return pages;
        }
    }

    /** The downloaded image with this id; state stays -1 until it is there. */
    public static ImageFrame getPageEntry(int id) {
        String key = String.valueOf(id);
        ImageFrame entry;
        if ((entry = (ImageFrame) pageCache.get(key)) == null) {
            entry = new ImageFrame();
            pageCache.put(key, entry);
        } else if (entry.state >= 0) {
            entry.state = (int) (System.currentTimeMillis() / 1000L);
        }
        return entry;
    }

    public static void drawTile(Graphics g, int id, int x, int y, int anchor) {
        ImageFrame entry;
        if ((entry = getPageEntry(id)).state != -1) {
            g.drawImage(entry.image, x, y, anchor);
        }
    }

    /** Drops the page images not used for a while when many are kept. */
    public static void purge() {
        if (pageCache.size() <= 50) {
            return;
        }
        int now = (int) (System.currentTimeMillis() / 1000L);
        Enumeration keys = pageCache.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            ImageFrame entry = (ImageFrame) pageCache.get(key);
            if (entry.state != -1 && now - entry.state > GameCanvas.gcThreshold) {
                pageCache.remove(key);
            }
        }
    }

    public static LevelObject findObject(int id) {
        for (int i = 0; i < objects.size(); i++) {
            LevelObject object = (LevelObject) objects.elementAt(i);
            if (object.id == id) {
                return object;
            }
        }
        return null;
    }

    public static SpriteFrame findTile(int id) {
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i].spriteId == id) {
                return tiles[i];
            }
        }
        return null;
    }

    public static ItemDef findZone(int level) {
        for (int i = 0; i < zones.size(); i++) {
            ItemDef zone = (ItemDef) zones.elementAt(i);
            if (zone.level == level) {
                return zone;
            }
        }
        return null;
    }
}
