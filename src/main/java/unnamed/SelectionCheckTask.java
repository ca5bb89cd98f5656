package unnamed;

import java.util.Vector;

// Filters the candidates and asks for confirmation of the selected one
public final class SelectionCheckTask implements Action {
    private final Vector candidates;
    private final int count;
    public final WorldScreen host;
    private final int mode;

    public SelectionCheckTask(WorldScreen host, Vector candidates,
                              int count, int mode) {
        this.host = host;
        this.candidates = candidates;
        this.count = count;
        this.mode = mode;
    }

    public void execute() {
        Vector valid = new Vector();
        for (int i = 0; i < candidates.size(); i++) {
            ItemRecord actor = (ItemRecord) candidates.elementAt(i);
            SpriteBase sprite = RecordCache.getSprite(actor.code);
            if (sprite == null) {
                continue;
            }
            if (!(sprite.dirBits == 30 || sprite.dirBits == 40)) {
                valid.addElement(actor);
            }
        }
        if (PageMenu.selectedIndex2 >= valid.size()) {
            return;
        }
        ItemRecord actor = (ItemRecord) valid.elementAt(PageMenu.selectedIndex2);
        SpriteBase sprite;
        if (!RecordCache.isMenuKey((sprite = RecordCache.getSprite(actor.code)).dirBits)
                || this.count == 1) {
            Action task = new SubmitTask(
                    this, sprite, this.count, valid, candidates, actor, this.mode);

            GameCanvas.showConfirm(StringTable.messageConfirm, task);
        }
    }
}
