/*
 * A text box that lives for a set number of ticks. init wraps the text and sizes the box, and
 * update counts the ticks down. On the main screen, update also keeps the anchor point inside the
 * screen. paint draws a frame with rounded corners whose bottom centre sits on posX, posY, with an
 * arrow below it. The corner sprites and arrow images are shared statics, loaded once when the
 * class loads and indexed by style, so style must be 0 or 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bubble {

   /**
    * Ticks left before expiry. update returns true once this is zero. A negative count is never
    * decremented, so it never expires.
    */
   private int remainingTicks;
   public int posX;
   public int posY;
   public int height;
   private int width;
   /**
    * Side of each square corner sprite in pixels; both frame sides are measured against twice this
    * value.
    */
   private static short cornerSize;
   public String[] lines;
   private static SpriteSheet[] cornerImages;
   private static Image[] arrowImages;
   /**
    * Index into the shared corner and arrow arrays; style 1 also switches the frame to its own
    * fill and border colours.
    */
   private byte style = 0;


   public Bubble() {}

   public Bubble(int ticks, String text, byte style) {
      this.style = style;
      this.init(ticks, text);
   }

   public final void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   /**
    * Counts down one tick per call and returns true at zero, before any clamping. On the main
    * screen it pulls the anchor onto the screen. With height 30 and posY 5 the top would be at
    * -25, so posY becomes 40. posX 20 becomes 32, and on a 240-wide screen posX 220 becomes 200.
    */
   public final boolean update() {
      if(this.remainingTicks > 0) {
         --this.remainingTicks;
      }

      if(this.remainingTicks == 0) {
         return true;
      } else {
         if(GameCanvas.currentScreen == BaseScreen.mainScreen) {
            if(this.posY - this.height < 0) {
               this.posY = this.height + 10;
            }

            if(this.posX - 30 < 0) {
               this.posX = 32;
            }

            if(this.posX + 30 > GameCanvas.screenWidth) {
               this.posX = GameCanvas.screenWidth - 40;
            }
         }

         return false;
      }
   }

   /**
    * Wraps the text to 80 * scale minus 25 pixels. Height is lineHeight per line plus 8, and at
    * least 2 * cornerSize; with lineHeight 12 and two lines it is 32. A single line shrinks the
    * width to its text plus 20, but the width never ends below 30 * scale. The tick count
    * restarts.
    */
   public final void init(int ticks, String text) {
      this.width = 80 * MenuScreen.scale;
      this.lines = GameCanvas.downMenuItem.wrapText(text, this.width - 25);
      this.height = MenuScreen.lineHeight * this.lines.length + 4 + 4;
      if(this.height < cornerSize << 1) {
         this.height = cornerSize << 1;
      }

      if(this.lines.length == 1) {
         this.width = GameCanvas.downMenuItem.stringWidth(this.lines[0]) + 20;
      }

      if(this.width < 30 * MenuScreen.scale) {
         this.width = 30 * MenuScreen.scale;
      }

      this.remainingTicks = ticks;
   }

   /**
    * Off the main screen the anchor is multiplied by MenuScreen.scale. The frame is centred on the
    * anchor x and ends at the anchor y. The arrow uses anchor 17, horizontal centre and top, so it
    * hangs below. The lines are lineHeight apart, with the block centred on the frame's middle.
    */
   public final void paint(Graphics g) {
      int scaleFactor = MenuScreen.scale;
      if(GameCanvas.currentScreen == BaseScreen.mainScreen) {
         scaleFactor = 1;
      }

      drawFrame(g, this.posX * scaleFactor - this.width / 2, this.posY * scaleFactor - this.height, this.width, this.height, this.style == 1?16773580:16777215, this.style == 1?14957056:1, this.style);
      g.drawImage(arrowImages[this.style], this.posX * scaleFactor, this.posY * scaleFactor - 1, 17);
      byte lineHeight = MenuScreen.lineHeight;

      for(int i = 0; i < this.lines.length; ++i) {
         GameCanvas.downMenuItem.drawString(g, this.lines[i], this.posX * scaleFactor - this.width / 2 + this.width / 2, this.posY * scaleFactor - this.height / 2 + i * lineHeight - this.lines.length * lineHeight / 2, 2);
      }

   }

   /**
    * Draws the corner sprites from rows 0, 1, 3 and 2 for top-left, top-right, bottom-left and
    * bottom-right. It then fills the gaps between them and draws one-pixel borders on the straight
    * edges over the fill. w and h must be at least 2 * cornerSize, or the strip sizes go negative.
    */
   public static void drawFrame(Graphics g, int x, int y, int w, int h, int fillColor, int borderColor, byte style) {
      cornerImages[style].drawRow(0, x, y, 0, g);
      cornerImages[style].drawRow(1, x + w - cornerSize, y, 0, g);
      cornerImages[style].drawRow(3, x, y + h - cornerSize, 0, g);
      cornerImages[style].drawRow(2, x + w - cornerSize, y + h - cornerSize, 0, g);
      g.setColor(fillColor);
      g.fillRect(x + cornerSize, y, w - (cornerSize << 1), cornerSize);
      g.fillRect(x + cornerSize, y + h - cornerSize, w - (cornerSize << 1), cornerSize - 1);
      g.fillRect(x, y + cornerSize, w, h - (cornerSize << 1));
      g.setColor(borderColor);
      g.fillRect(x + cornerSize, y, w - (cornerSize << 1), 1);
      g.fillRect(x + cornerSize, y + h - 1, w - (cornerSize << 1), 1);
      g.fillRect(x, y + cornerSize, 1, h - (cornerSize << 1));
      g.fillRect(x + w - 1, y + cornerSize, 1, h - (cornerSize << 1));
   }

   static {
      cornerImages = new SpriteSheet[2];
      arrowImages = new Image[2];
      // Every image is read between PackedResources.load and dispose.
      PackedResources.load(StringTable.spriteSheetKey);
      // Set before the sheets load because it is their cell size.
      cornerSize = 8;
      cornerImages[0] = SpriteSheet.load("c", cornerSize, cornerSize);
      cornerImages[1] = SpriteSheet.load(NumericKeypad.toString("hB", (8+8+(8<<2)+(3+3))/(8+8+8)), cornerSize, cornerSize);
      arrowImages[0] = PackedResources.loadImage(PackedResources.lastIndexOf(((10<<3)+(3+3))/(8+8+8), "kg"));
      arrowImages[1] = PackedResources.loadImage(GameMap.insert(((16<<2)+(4+4))/(16+16), 91,"j4 "));
      PackedResources.dispose();
   }
}
