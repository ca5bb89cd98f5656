package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A page the server sends by name: a title, a text and the controls the player answers with.
 * Pages named "id-type-index" belong to the choices of the page shown last and are kept in the
 * cache, so a choice opened once is shown again without asking the server.
 * <p>
 * Page data: short code, UTF title, UTF owner key, UTF text, byte control count, then per control
 * byte type (0 = button, 1 = choice list), UTF label, int id, byte kind and, for a choice list,
 * UTF key, byte option count, the option labels (UTF) and the option values (byte).
 * A page reopened by the player is not active: a choice list whose key is the owner key then
 * offers to close the page.
 */
public final class Unit2 extends BaseScreen3 {
    public static Unit2 subScreen;
    public static Hashtable cache = new Hashtable();
    public static String currentName;
    public static String ownerKey;

    public short code;
    private boolean active;
    private String title = "";
    private String text = "";
    private String[] lines = new String[0];
    private Vector controls = new Vector();
    private BaseScreen3 previous;

    public static Unit2 getInstance() {
        if (subScreen == null) {
            subScreen = new Unit2();
        }
        return subScreen;
    }

    public Unit2() {
        centerItem = new MenuItem(StringTable.selectLabel, 1);
        rightItem = new MenuItem(StringTable.closeLabel, 0);
    }

    public static boolean isActive(Unit2 unit) {
        return unit.active;
    }

    public static void reset() {
        currentName = null;
    }

    public static void clear() {
        cache.clear();
    }

    public final void load(byte[] data, String name) {
        currentName = name;
        cache.clear();
        cache.put(name, data);
        active = true;
        show(data);
    }

    public final void select(String name) {
        show((byte[]) cache.get(name));
    }

    public final boolean contains(String name) {
        if (cache.get(name) == null) {
            return false;
        }
        select(name);
        return true;
    }

    public final void setActive(boolean active) {
        this.active = active;
        if (currentName != null && cache.get(currentName) != null) {
            select(currentName);
        }
    }

    private final void show(byte[] data) {
        DataInputStream reader = new DataInputStream(new ByteArrayInputStream(data));
        try {
            code = reader.readShort();
            title = reader.readUTF();
            ownerKey = reader.readUTF();
            text = reader.readUTF();
            controls = new Vector();
            byte count = reader.readByte();
            for (int i = 0; i < count; i++) {
                byte type = reader.readByte();
                String label = reader.readUTF();
                int id = reader.readInt();
                byte kind = reader.readByte();
                if (type == 0) {
                    controls.addElement(new MenuItem(label, new SendMessageAction(this, id, kind)));
                } else {
                    String key = reader.readUTF();
                    String[] labels = new String[reader.readByte()];
                    byte[] values = new byte[labels.length];
                    for (int j = 0; j < labels.length; j++) {
                        labels[j] = reader.readUTF();
                    }
                    reader.read(values);
                    controls.addElement(new MenuItem(label, new OptionsAction(this, key, labels, id, kind, values)));
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        selectedIndex = 0;
        layout();
        if (GameCanvas.currentScreen != this) {
            previous = GameCanvas.currentScreen;
            onEnter2();
        }
    }

    public final void layout() {
        lines = GameCanvas.leftMenuItem.wrapText(text, GameCanvas.screenWidth - 20);
    }

    public final void onCommand(int id, int arg) {
        if (id == 1 && selectedIndex < controls.size()) {
            ((MenuItem) controls.elementAt(selectedIndex)).activate();
            return;
        }
        if (id == 0 || id == 50) {
            previous.onEnter2();
        }
    }

    public final void update() {
        if (GameCanvas.consumeKey(2) && selectedIndex > 0) {
            selectedIndex--;
        }
        if (GameCanvas.consumeKey(8) && selectedIndex < controls.size() - 1) {
            selectedIndex++;
        }
        super.update();
    }

    public final void paint(Graphics graphics) {
        GameCanvas.paintBackground(graphics);
        GameCanvas.resetGraphics(graphics);
        int y = BaseScreen3.viewY;
        GameCanvas.downMenuItem.drawString(graphics, title, GameCanvas.centerX, y, 2);
        for (int i = 0; i < lines.length; i++) {
            y += MenuScreen.smallLineHeight;
            GameCanvas.leftMenuItem.drawString(graphics, lines[i], 10, y, 0);
        }
        y += MenuScreen.smallLineHeight;
        for (int i = 0; i < controls.size(); i++) {
            y += MenuScreen.smallLineHeight;
            String label = ((MenuItem) controls.elementAt(i)).label;
            if (i == selectedIndex) {
                label = new StringBuffer("> ").append(label).append(" <").toString();
            }
            GameCanvas.leftMenuItem.drawString(graphics, label, GameCanvas.centerX, y, 2);
        }
        super.paint(graphics);
    }
}
