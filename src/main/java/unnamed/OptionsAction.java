package unnamed;

import java.util.Vector;

public final class OptionsAction implements Action {
    public final Unit2 owner;
    private final String key;
    private final String[] labels;
    private final int value;
    private final byte kind;
    private final byte[] data;

    public OptionsAction(Unit2 owner, String key, String[] labels, int value, byte kind, byte[] data) {
        this.owner = owner;
        this.key = key;
        this.labels = labels;
        this.value = value;
        this.kind = kind;
        this.data = data;
    }

    public final void execute() {
        Vector items = new Vector();
        if (!Unit2.isActive(this.owner) && this.key.equals(Unit2.ownerKey)) {
            items.addElement(new MenuItem(StringTable.closeLabel, 50));
        }

        for(int i = 0; i < this.labels.length; ++i) {
            items.addElement(new MenuItem(this.labels[i], new WriteByteAction(this, this.value, this.kind, this.data, i)));
        }

        ScrollMenu2.getInstance().setItems(items, 0);
    }
}
