package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

/**
 * The combat shown over the world map: the value of each entry (by id) as the server sends it, whose turn it is and
 * the result. The world keeps running and is drawn under it.
 */
public final class CombatScreen extends BaseScreen3 {
    private static CombatScreen instance;
    public Image background;
    public SpriteSheet cursor;
    public int frameCount;
    private final Hashtable entries = new Hashtable();
    private int turnPlayer = -1;

    public static CombatScreen getInstance() {
        if (instance == null) {
            instance = new CombatScreen();
        }
        return instance;
    }

    public final void loadBoard(int boardId, short boardMap, short energy, byte[][] boardData) {
        this.entries.clear();
        this.turnPlayer = -1;
    }

    public final void startTurn(int player, byte order) {
        this.turnPlayer = player;
        this.frameCount = 0;
    }

    public final void setEntryValue(int id, short value) {
        this.entries.put(new Integer(id), new Integer(value));
    }

    public final void updateEntry(int id, byte flag, byte mode, int target, short value) {
        this.turnPlayer = id;
        setEntryValue(target, value);
    }

    public final void cancelEntry(int id) {
        this.entries.remove(new Integer(id));
    }

    public final void removeEntry(int id) {
        this.entries.remove(new Integer(id));
        if (id == GameMidlet.player.levelId) {
            WorldScreen.getInstance().onEnter2();
        }
    }

    public final void setResult(boolean win, String playerName) {
        this.turnPlayer = -1;
        WorldScreen.getInstance().onEnter2();
        GameCanvas.showInfo(win ? "Bạn đã thắng!" : new StringBuffer(String.valueOf(playerName)).append(" đã thắng!").toString());
    }

    public final void update() {
        WorldScreen.getInstance().update();
    }

    public final void update2() {
        ++this.frameCount;
        WorldScreen.getInstance().update2();
    }

    public final void paint(Graphics graphics) {
        WorldScreen.getInstance().paint(graphics);
    }
}
