/*
 * Base for on-screen elements with a size, alignment, flags and a state byte; update and paint do
 * nothing unless overridden. defaultScale copies MenuScreen.scale once, when the class loads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {

   public int width;
   public int height;
   public static int defaultScale;
   public byte alignment;
   public short flags;
   public byte state = 0;


   public Widget() {
      this.alignment = (byte)0;
      this.flags = (short)0;
   }

   public void update() {}

   public void paint(Graphics g) {}

   static {
      defaultScale = MenuScreen.scale;
   }
}
