/*
 * Singleton modal dialog that draws a panel of text lines held in items, with a centre item
 * labelled StringTable.closeLabel. show makes it the modal screen only when items holds at least
 * one line. Key code 0 closes the dialog and drops the singleton. paint reads the geometry fields
 * and needs items to be non-null.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MessageList extends BaseLayer {
    private static MessageList instance;
    public int left;
    public int topY;
    public int width;
    public int height;
    public Vector items;
    public int selected;
    private boolean dirty;
    public String title;

    public static MessageList getInstance() {
        if (MessageList.instance == null) {
            MessageList.instance = new MessageList();
        }
        return MessageList.instance;
    }

    @Override
    public final void onKey(final int n) {
        switch (n) {
            case 0: {
                GameCanvas.closeDialog();
                // Clearing the instance makes the next getInstance build a new list with default
                // fields instead of reusing the closed one.
                MessageList.instance = null;
                break;
            }
        }
    }

    public MessageList() {
        this.topY = 0;
        this.dirty = false;
        this.title = "";
        this.centerItem = new MenuItem(StringTable.closeLabel, 0, this);
    }

    public final void show() {
        if (this.items != null && this.items.size() > 0) {
            GameCanvas.modalScreen = this;
        }
    }

    @Override
    public final void paint(final Graphics graphics) {
        GameCanvas.layout.drawPanel(graphics, this.left, this.topY, this.width, this.height, 0);
        final int n = this.topY + ScrollPanel.rowHeightByte;
        // Lines advance by smallLineHeight; e.g. with rowHeightByte 20, menuX 4 and
        // smallLineHeight 10, the first line sits at topY + 24 and the next at topY + 34.
        int lineY = n + (5 + MenuScreen.menuX - MenuScreen.smallLineHeight / 2);
        for (int i = 0; i < this.items.size(); ++i) {
            final String s = (String) this.items.elementAt(i);
            // lines starting with "0" are centred headings
            if (s.substring(0, 1).equals("0")) {
                // The leading 0 is stripped and the text is anchored at left + width / 2.
                GameCanvas.menuItemS.drawString(graphics, s.substring(1), this.left + this.width / 2, lineY + 3 + MenuScreen.smallLineHeight / 2 - MenuScreen.pressCount / 2, 2);
            } else {
                GameCanvas.leftMenuItem.drawString(graphics, s, this.left + 15, lineY + 3, 0);
            }
            lineY += MenuScreen.smallLineHeight;
        }
        // Called after the lines, so whatever BaseLayer paints lies over them.
        super.paint(graphics);
    }
}
