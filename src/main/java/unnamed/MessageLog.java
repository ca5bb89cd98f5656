package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MessageLog {
    public Vector lines = new Vector();
    public String prefix = "";
    public int style;
    private int dragStart = 0;
    private int flingSpeed;
    private int dragPointerY;
    private boolean dragging = false;
    private long frameCounter;
    private long dragTime;
    public boolean dirty;
    public String title;
    public MenuItem icon;
    public MenuItem parentMenu;
    public boolean scrollable;
    private static int lineHeight = GameCanvas.downMenuItem.lineHeight();
    public static int maxScroll;
    private static int scrollY;
    public static int scrollTargetY;
    public int viewHeight;
    public int offsetX;
    private static int velocity;
    private static int springDelta;

    public MessageLog(String title, int style, MenuItem icon, MenuItem parentMenu, boolean scrollable) {
        this.title = title;
        this.style = style;
        this.icon = icon;
        this.scrollable = scrollable;
        if (parentMenu == null && ChatPanel.instance != null) {
            this.parentMenu = ChatPanel.instance.leftCommand;
        } else {
            this.parentMenu = parentMenu;
        }

        this.computeHeight();
        this.reset();
        this.dirty = true;
    }

    private void computeHeight() {
        this.viewHeight = ScrollPanel.getInstance().panelHeight - ScrollPanel.rowHeightByte - (MenuScreen.menuX << 1) - 7 - (this.scrollable ? ChatPanel.inputField.height : 0);
    }

    public final void addLabeledLine(String label, String text) {
        this.dirty = true;
        this.addText(label + SoundPlayer.decodeText("a(", (19 + 19 + 76 + 12) / 57) + text);
    }

    public final void addText(String text) {
        Vector wrapped;
        int count = (wrapped = GameCanvas.downMenuItem.splitLines(text, GameCanvas.screenWidth - ((ChatPanel.margin << 1) + 30 + 10 * (MenuScreen.scale - 1)))).size();

        for(int i = 0; i < count; ++i) {
            this.lines.addElement(wrapped.elementAt(i));
            if (this.lines.size() > 100) {
                this.lines.removeElementAt(0);
            }
        }

        if (ChatPanel.getInstance().getItem(ChatPanel.getInstance().selectedIndex3) == this) {
            this.updateScrollRange();
        }

    }

    public final void updateScrollRange() {
        int contentHeight = this.lines.size() * lineHeight;
        ScrollBar.getInstance().setRange(contentHeight, this.viewHeight);
        maxScroll = contentHeight - this.viewHeight;
        if (maxScroll < 0) {
            maxScroll = 0;
        }

        if (GameUtils.abs(scrollTargetY - maxScroll) <= lineHeight) {
            scrollTargetY = maxScroll;
        }

    }

    public final void paint(Graphics g) {
        ScrollBar.getInstance().draw(g, GameCanvas.screenWidth - 50, 0);
        g.setClip(0, 0, GameCanvas.screenWidth - (ChatPanel.margin << 1), this.viewHeight + 4);
        g.translate(0, -scrollY);
        int first;
        if ((first = scrollY / lineHeight) < 0) {
            first = 0;
        }

        int last;
        if ((last = first + this.viewHeight / lineHeight + 1) > this.lines.size()) {
            last = this.lines.size();
        }

        for(int line = first; line < last; ++line) {
            String text = (String)this.lines.elementAt(line);
            GameCanvas.downMenuItem.drawString(g, text, 10 * MenuScreen.scale + this.offsetX, line * lineHeight + 5, 0);
        }

    }

    public final void tick() {
        ++this.frameCounter;
        boolean keyScrolled = false;

        if (GameCanvas.keyState[2]) {
            keyScrolled = true;
            scrollTargetY -= lineHeight;
        } else if (GameCanvas.keyState[8]) {
            scrollTargetY += lineHeight;
            keyScrolled = true;
        }

        if (GameCanvas.pointerHeld) {
            GameCanvas.pointerHeld = false;
            this.dragStart = scrollY;
            this.dragging = true;
            this.flingSpeed = 0;
        }

        if (this.dragging) {
            if (GameCanvas.pointerDown) {
                if (GameCanvas.frameTick % 3 == 0) {
                    this.dragPointerY = GameCanvas.pointerY;
                    this.dragTime = this.frameCounter;
                }

                this.flingSpeed = 0;
                scrollTargetY = this.dragStart + GameCanvas.pointerDeltaY();
                if (scrollTargetY < 0 || scrollTargetY > maxScroll) {
                    scrollTargetY = this.dragStart + GameCanvas.pointerDeltaY() / 2;
                }

                scrollY = scrollTargetY;
            }

            if (GameCanvas.pointerUp) {
                int elapsed = (int)(this.frameCounter - this.dragTime);
                int distance;
                if (GameUtils.abs(distance = this.dragPointerY - GameCanvas.pointerY) > 40 && elapsed < 10 && scrollTargetY > 0 && scrollTargetY < maxScroll) {
                    this.flingSpeed = distance / elapsed * 10;
                }

                this.dragTime = -1L;
            }
        }

        if (keyScrolled) {
            if (scrollTargetY < 0) {
                scrollTargetY = 0;
            }

            if (scrollTargetY > maxScroll) {
                scrollTargetY = maxScroll;
            }
        }

        if (this.flingSpeed != 0) {
            if (scrollY < 0 || scrollY > maxScroll) {
                this.flingSpeed -= this.flingSpeed / 4;
                scrollY += this.flingSpeed / 20;
                if (this.flingSpeed / 10 <= 1) {
                    this.flingSpeed = 0;
                }
            }

            if (scrollY < 0) {
                if (scrollY < -this.viewHeight / 2) {
                    scrollY = -this.viewHeight / 2;
                    scrollTargetY = 0;
                    this.flingSpeed = 0;
                }
            } else if (scrollY > maxScroll) {
                if (scrollY > maxScroll + this.viewHeight / 2) {
                    scrollY = maxScroll + this.viewHeight / 2;
                    scrollTargetY = maxScroll;
                    this.flingSpeed = 0;
                }
            } else {
                scrollY += this.flingSpeed / 10;
            }

            scrollTargetY = scrollY;
            this.flingSpeed -= this.flingSpeed / 10;
            if (this.flingSpeed / 10 == 0) {
                this.flingSpeed = 0;
            }
        } else if (scrollY < 0) {
            scrollTargetY = 0;
        } else if (scrollY > maxScroll) {
            scrollTargetY = maxScroll;
        }

        if (scrollY != scrollTargetY) {
            springDelta = scrollTargetY - scrollY << 2;
            velocity += springDelta;
            scrollY += velocity >> 4;
            velocity &= 15;
        }

        ScrollBar.getInstance().updatePosition(scrollY, scrollTargetY);
    }

    public final void reset() {
        this.computeHeight();
        scrollY = 0;
        scrollTargetY = 0;
        this.updateScrollRange();
        scrollTargetY = scrollY;
    }
}
