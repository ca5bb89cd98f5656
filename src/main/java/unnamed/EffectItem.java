/*
 * Menu entry whose icon is frame effectId of the shared font cache, drawn at the item's position
 * with anchor value 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EffectItem
  extends MenuItem
{
  private final int effectId;
  
  public EffectItem(MainMenu menu, String text, Action action, int effectId)
  {
    super(text, action);
    this.effectId = effectId;
  }
  
  public final void paint(Graphics graphics, int x, int y)
  {
    ScrollMenu2.fontCache.drawFrame(this.effectId, x, y, 0, 3, graphics);
  }
}
