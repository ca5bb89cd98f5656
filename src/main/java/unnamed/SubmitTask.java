package unnamed;

import java.util.Vector;

// Uses the confirmed item of the list
public final class SubmitTask implements Action {
    private final int list;
    private final ItemRecord item;

    public SubmitTask(SelectionCheckTask owner, SpriteBase sprite, int list,
                      Vector valid, Vector candidates, ItemRecord item, int mode) {
        this.list = list;
        this.item = item;
    }

    public void execute() {
        StatsReporter.getInstance().sendShortAndByte(this.item.code, (byte) this.list);
        GameCanvas.showExit();
    }
}
