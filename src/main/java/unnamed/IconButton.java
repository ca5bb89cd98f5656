/*
 * A menu item whose paint draws its SpriteData2 at the given point with fixed arguments 0 and 3;
 * each constructor stores that sprite after the superclass setup.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IconButton extends MenuItem
{

	public IconButton(TownScreen townscreen, String label, Action action, SpriteData2 drawTarget)
	{
		super(label, action);
		drawer = drawTarget;
	}

	public IconButton(TownScreen townscreen, String label, int cmd, int id, SpriteData2 drawTarget)
	{
		super(label, 6, id);
		drawer = drawTarget;
	}

	public final void paint(Graphics g, int x, int y)
	{
		drawer.draw(g, x, y, 0, 3);
	}

	private SpriteData2 drawer;
}
