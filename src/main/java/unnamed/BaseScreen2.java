/*
 * MenuScreen subclass whose update and paint just call MenuScreen's, plus an empty afterUpdate
 * hook.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BaseScreen2 extends MenuScreen {
  public void afterUpdate() {}
  public void update() {
    super.update();
  }
  public void paint(Graphics graphics) {
    super.paint(graphics);
  }
}
