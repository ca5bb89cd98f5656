/*
 * Keeps a selected cell index and scroll targets for a grid in groups of cellsPerRow cells, driven
 * each frame by arrow keys and pointer drags. start sets the geometry that update and setSelected
 * divide by, so it must run first. update moves the selection by keys and tracks drags. It also
 * picks the touched cell, detects taps and sets fling speeds on release. layoutCells turns the
 * selection into scroll targets centred on it. The four scroll values are static, so they are
 * shared by every instance: dragX and snapY are the targets, and snapX and dragY copy them.
 */
package unnamed;

public final class SwipeScroller {

   private int originX;
   public int originY;
   /**
    * Groups that fit in contentWidth, contentWidth / cellWidthScaled; it caps the touched index.
    */
   private int columnCount;
   /**
    * Cells per group, cellWidth / cellHeight; keys 8 and 2 step by this many.
    */
   private int cellsPerRow;
   public int width;
   private int viewOffsetX;
   public int viewHeight;
   public int contentWidth;
   private int cellWidthScaled;
   public int cellWidth;
   private int cellHeight;
   private int cellCount;
   public int scrollY;
   public static int snapX;
   public static int dragY;
   public int scrollX;
   public int maxScrollX;
   public int maxScrollY;
   public static int dragX;
   public static int snapY;
   private int selectedIndex;
   public boolean active = false;
   private boolean running = false;
   /**
    * Frame count when the current press began; all timing here is in frames.
    */
   private long startTime;
   private long frameCount = 0L;
   private boolean moved;
   private int startDragX = 0;
   private int startDragY = 0;
   public int flingX;
   public int flingY;
   private int lastTouchX;
   private int lastTouchY;
   /**
    * Frames left to wait after a quick tap before the selection is confirmed.
    */
   private int pauseFrames;
   public boolean dragging = false;
   private boolean touchHeld = false;
   /**
    * Frame of the latest even-frame pointer sample, used to time a fling; it is -1 after release.
    */
   private long touchTimeX = 0L;
   private long touchTimeY = 0L;
   private int lastY;
   private int lastX;


   /**
    * Resets the shared scroll values and the selection to 0. Each limit is content minus view,
    * never below 0. contentWidth 400 with viewOffsetX 240 gives maxScrollX 160, while cellWidth
    * 100 with viewHeight 120 gives maxScrollY 0.
    */
   public final void start(int originX, int originY, int cellHeight, int cellWidthScaled, int cellWidth, int contentWidth, int viewHeight, int viewOffsetX, int cellCount) {
      this.running = false;
      this.originX = originX;
      this.originY = originY;
      this.columnCount = contentWidth / cellWidthScaled;
      this.cellsPerRow = cellWidth / cellHeight;
      this.cellCount = cellCount;
      this.cellHeight = cellHeight;
      this.cellWidthScaled = cellWidthScaled;
      this.width = cellWidth;
      this.viewOffsetX = viewOffsetX;
      this.viewHeight = viewHeight;
      this.selectedIndex = 0;
      dragX = 0;
      snapX = 0;
      this.maxScrollX = contentWidth - this.viewOffsetX;
      if(this.maxScrollX < 0) {
         this.maxScrollX = 0;
      }

      snapY = 0;
      dragY = 0;
      this.maxScrollY = cellWidth - this.viewHeight;
      if(this.maxScrollY < 0) {
         this.maxScrollY = 0;
      }

      this.active = true;
      this.frameCount = 0L;
   }

   public final void setSelected(int index) {
      this.selectedIndex = index;
      this.layoutCells();
   }

   public final void update() {
      // Runs once per frame; frameCount is the clock for every timing below.
      ++this.frameCount;
      this.moved = false;
      // One key is applied per frame, in the order 8, 2, 6, 4, and stepping past either end wraps.
      // With cellsPerRow 3 and cellCount 7, key 8 from 5 gives 8, which becomes 0. Key 2 from 1
      // gives -2, which becomes 6.
      if(GameCanvas.keyHeld[8]) {
         this.selectedIndex += this.cellsPerRow;
         if(this.selectedIndex >= this.cellCount) {
            this.selectedIndex = 0;
         }
      } else if(GameCanvas.keyHeld[2]) {
         this.selectedIndex -= this.cellsPerRow;
         if(this.selectedIndex < 0) {
            this.selectedIndex = this.cellCount - 1;
         }
      } else if(GameCanvas.keyHeld[6]) {
         ++this.selectedIndex;
         if(this.selectedIndex >= this.cellCount) {
            this.selectedIndex = 0;
         }
      } else if(GameCanvas.keyHeld[4]) {
         --this.selectedIndex;
         if(this.selectedIndex < 0) {
            this.selectedIndex = this.cellCount - 1;
         }
      }

      // Clears all four flags so each press moves one step, and tells the screen without
      // confirming.
      if(GameCanvas.keyHeld[4] || GameCanvas.keyHeld[6] || GameCanvas.keyHeld[8] || GameCanvas.keyHeld[2]) {
         this.moved = true;
         GameCanvas.currentScreen.setSelectedIndex(this.selectedIndex, false);
         GameCanvas.keyHeld[4] = false;
         GameCanvas.keyHeld[6] = false;
         GameCanvas.keyHeld[8] = false;
         GameCanvas.keyHeld[2] = false;
      }

      if(this.moved) {
         this.layoutCells();
      }

      // Keys still work under an overlay or modal screen, but the pointer is ignored.
      if(GameCanvas.overlayScene != null || GameCanvas.modalScreen != null) {
         return;
      }

      // While waiting after a quick tap the pointer is ignored. On the last frame the selection is
      // confirmed, unless PageMenu is showing.
      if(this.pauseFrames > 0) {
         --this.pauseFrames;
         if(this.pauseFrames == 0 && GameCanvas.currentScreen != PageMenu.instance) {
            GameCanvas.currentScreen.setSelectedIndex(this.selectedIndex, true);
         }

      } else {
         // Consuming pointerHeld makes each press start one drag. The press y feeds lastX and the
         // press x feeds lastY, because the dragX axis follows the pointer's y. The drag starts
         // from snapX and dragY.
         if(GameCanvas.pointerHeld && GameCanvas.isPointerInRegionOrHeld(this.originX, this.originY, this.width, this.viewOffsetX)) {
            this.lastX = GameCanvas.pressY;
            this.lastY = GameCanvas.pressX;
            GameCanvas.pointerHeld = false;
            this.startTime = this.frameCount;
            this.startDragX = snapX;
            this.startDragY = dragY;
            this.dragging = true;
            this.flingX = 0;
            this.flingY = 0;
         }

         if(this.dragging) {
            long elapsed = this.frameCount - this.startTime;
            int deltaX = this.lastX - GameCanvas.pointerY;
            this.lastX = GameCanvas.pointerY;
            int deltaY = this.lastY - GameCanvas.pointerX;
            this.lastY = GameCanvas.pointerX;
            if(GameCanvas.pointerDown) {
               // Samples position and frame on even frames; the release measures its fling against
               // the latest sample.
               if(this.frameCount % 2L == 0L) {
                  this.lastTouchX = GameCanvas.pointerY;
                  this.lastTouchY = GameCanvas.pointerX;
                  this.touchTimeX = this.frameCount;
                  this.touchTimeY = this.frameCount;
               }

               this.flingX = 0;
               this.flingY = 0;
               // At or past an end, the target follows half of pointerDeltaY from the drag start.
               // Inside the range, it follows the per-frame movement one to one and rebases the
               // start. The result is not clamped here.
               if(dragX <= 0 || dragX >= this.maxScrollX) {
                  dragX = this.startDragX + GameCanvas.pointerDeltaY() / 2;
               } else {
                  dragX = this.startDragX + deltaX;
                  this.startDragX = dragX;
               }

               if(snapY <= 0 || snapY >= this.maxScrollY) {
                  snapY = this.startDragY + GameCanvas.pointerDeltaX() / 2;
               } else {
                  snapY = this.startDragY + deltaY;
                  this.startDragY = snapY;
               }

               snapX = dragX;
               dragY = snapY;
               // In the first 20 frames the touched cell becomes the selection. For example, dragX
               // 80, pointerY 95, originY 50 and cellWidthScaled 40 give group 3. snapY 0,
               // pointerX 75, originX 10 and cellHeight 30 give position 2. With cellsPerRow 3 the
               // index is 11, and a cellCount of 10 caps it at 9.
               if(elapsed < 20L) {
                  int row = (dragX + GameCanvas.pointerY - this.originY) / this.cellWidthScaled;
                  int column = (snapY + GameCanvas.pointerX - this.originX) / this.cellHeight;
                  this.selectedIndex = row * this.cellsPerRow + column;
                  if(this.selectedIndex < 0) {
                     this.selectedIndex = 0;
                  }

                  if(this.selectedIndex >= this.columnCount * this.cellsPerRow) {
                     this.selectedIndex = this.columnCount * this.cellsPerRow - 1;
                  }

                  if(this.selectedIndex >= this.cellCount) {
                     this.selectedIndex = this.cellCount - 1;
                  }

                  GameCanvas.currentScreen.setSelectedIndex(this.selectedIndex, false);
               }

               // A pointer held within 10 * scale on both axes for 4 to 7 frames clears focus;
               // moving further sets focus.
               if(GameUtils.abs(GameCanvas.pointerDeltaY()) < 10 * MenuScreen.scale && GameUtils.abs(GameCanvas.pointerDeltaX()) < 10 * MenuScreen.scale) {
                  if(elapsed > 3L && elapsed < 8L) {
                     this.touchHeld = false;
                     GameCanvas.currentScreen.setFocused(false);
                  }
               } else {
                  GameCanvas.currentScreen.setFocused(true);
               }
            }

            if(GameCanvas.pointerUp) {
               this.dragging = false;
               // A fling needs more than 40 pixels since the last sample, under 20 frames, and a
               // position strictly inside the range. Its speed is integer pixels per frame times
               // 10, so 60 pixels over 2 frames gives 300.
               int swipeX = (int)(this.frameCount - this.touchTimeX);
               int deltaDiffX = this.lastTouchX - GameCanvas.pointerY;
               int deltaDiffY = this.lastTouchY - GameCanvas.pointerX;
               if(GameUtils.abs(deltaDiffX) > 40 && swipeX < 20 && dragX > 0 && dragX < this.maxScrollX) {
                  this.flingX = deltaDiffX / swipeX * 10;
               }

               int swipeY = (int)(this.frameCount - this.touchTimeY);
               if(GameUtils.abs(deltaDiffY) > 40 && swipeY < 20 && snapY > 0 && snapY < this.maxScrollY) {
                  this.flingY = deltaDiffY / swipeY * 10;
               }

               this.touchTimeX = -1L;
               this.touchTimeY = -1L;
               // A release that barely moved is a tap. Within 4 frames it waits 5 frames before
               // confirming. Later, it confirms at once and sets focus, unless PageMenu is
               // showing.
               if(GameUtils.abs(GameCanvas.pointerDeltaY()) < 10 * MenuScreen.scale && GameUtils.abs(GameCanvas.pointerDeltaX()) < 10 * MenuScreen.scale) {
                  if(elapsed <= 4L) {
                     this.pauseFrames = 5;
                     GameCanvas.currentScreen.setFocused(false);
                  } else {
                     GameCanvas.currentScreen.setSelectedIndex(this.selectedIndex, true);
                     if(GameCanvas.currentScreen != PageMenu.instance) {
                        GameCanvas.currentScreen.setFocused(true);
                     }
                  }

                  this.touchHeld = false;
               }

               // Consumed so the same release is not handled again next frame.
               GameCanvas.pointerUp = false;
            }
         }

      }
   }

   /**
    * Skipped while the pointer is down, so the drag keeps control. Centres the selected cell on
    * both axes, clamped to the limits. With cellsPerRow 3, cellWidthScaled 40, viewOffsetX 120 and
    * index 7, group 2 gives 80 - 60 + 20 = 40. snapX and dragY take the new targets when the group
    * is the first or past the last, or the position in the group is 0 or past the last.
    */
   private final void layoutCells() {
      if(!GameCanvas.pointerDown) {
         dragX = this.selectedIndex / this.cellsPerRow * this.cellWidthScaled - this.viewOffsetX / 2 + this.cellWidthScaled / 2;
         if(dragX < 0) {
            dragX = 0;
         }

         if(dragX > this.maxScrollX) {
            dragX = this.maxScrollX;
         }

         if(this.selectedIndex / this.cellsPerRow > this.columnCount - 1 || this.selectedIndex / this.cellsPerRow == 0) {
            snapX = dragX;
         }

         snapY = this.selectedIndex % this.cellsPerRow * this.cellHeight - this.viewHeight / 2 + this.cellHeight / 2;
         if(snapY < 0) {
            snapY = 0;
         }

         if(snapY > this.maxScrollY) {
            snapY = this.maxScrollY;
         }

         if(this.selectedIndex % this.cellsPerRow > this.cellsPerRow - 1 || this.selectedIndex % this.cellsPerRow == 0) {
            dragY = snapY;
         }
      }

   }
}
