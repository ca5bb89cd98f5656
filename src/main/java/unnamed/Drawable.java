/*
 * Base for objects drawn by the game canvas. Subclasses supply update and paint, and register or
 * unregister adds or removes the object from GameCanvas.sprites.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Drawable
{

    public Drawable()
    {
        visible = false;
        layer = -1;
    }

    public abstract void update();

    public abstract void paint(Graphics graphics);

    public final void register()
    {
        GameCanvas.sprites.addElement(this);
    }

    public void unregister()
    {
        GameCanvas.sprites.removeElement(this);
    }

    public boolean visible;
    public short layer;
}
