/*
 * A modal 3x3 grid for picking one of nine preset amounts. load builds the sprite sheet, panel
 * layout and menu items once, then shows the grid as the modal screen. update moves the selection
 * with direction keys or a pointer tap, and paint draws the grid over the current screen. onKey
 * asks for confirmation on key 0 and closes the grid on key 1.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AmountSelector extends BaseLayer
{
  public static AmountSelector instance;

  public int[] amounts;

  /**
   * Index into amounts, from 0 to 8: the row is selected / 3 and the column is selected % 3.
   */
  public int selected;

  private int width, height;
  private int rowHeight, colWidth;
  private int originX, originY;

  private SpriteSheet sheet;

  public static AmountSelector getInstance()
  {
    if ( instance == null )
      instance = new AmountSelector();

    return instance;
  }

  public final void load()
  {
    if ( sheet == null )
    {
      try
      {
        sheet = new SpriteSheet(
          Image.createImage(StringTable.basePath() 
          + SoundPlayer.decodeText("tj`v{s'x3>:", (6 + (6 << 2) + (3 + 3)) / (6 + (6 + 6)))),
          MenuScreen.scale == 2 ? (20 * 5 + 12) : 52,
          16 * MenuScreen.scale);
      }
      catch( IOException e )
      {
        e.printStackTrace();
      }

      // Width adds 10 * scale padding for each of three columns, and height adds 30 * scale for
      // each of two row gaps.
      width = sheet.frameWidth * 3 + MenuScreen.scale * 10 * 3;
      height = sheet.frameHeight * 3 + MenuScreen.scale * 30 * 2;
      originX = (GameCanvas.screenWidth - width) / 2; 
      originY = (GameCanvas.screenHeight - height) / 2;

      // Equal thirds, so cell i has its top-left corner at (originX + (i % 3) * colWidth, originY
      // + (i / 3) * rowHeight).
      rowHeight = height / 3;
      colWidth = width / 3;

      amounts = new int[]{ 100, 1000, 10000, 50000, 100000, 500000, 
        1000000, 5000000, 10000000 };

      centerItem = new MenuItem(StringTable.confirmText,
        0, this);
      rightItem = new MenuItem(StringTable.cancelLabel,
        1, this);
    }

    // This runs on every call, so reopening the grid reuses the built layout and keeps the last
    // selection.
    GameCanvas.modalScreen = this;
  }

  public final void onKey(int key)
  {
    switch ( key )
    {
      // These key codes match the ids given to centerItem (0) and rightItem (1) in load.
      case 0:
        GameCanvas.showConfirm(BattleScreen2.copyValueOf("D\u1ea4*ca\u00f2`<6\u1eb2\u007f{7l\u1ec99vv|&+\u1ed2~o:d\u1ecd%jb`\u00b3(b$|",
          (22 * 17 + (4 + (4 + 4))) / (22 + (22 + 22)), 31), 
          new Command2(this));
        break;
      case 1:
        GameCanvas.modalScreen = null;
        break;
    }
  }

  public final void update()
  {
    super.update(); 

    // Only one direction is handled per frame. Moves stop at the edges: from 4 (middle), key 2
    // gives 1; from 1, 1 / 3 is 0, so selected does not change.
    if ( GameCanvas.consumeKey(2) )
    {
      if ( (selected / 3) > 0 ) selected -= 3;
    }
    else if ( GameCanvas.consumeKey(4) )
    {
      if ( (selected % 3) > 0 ) selected--;
    }
    else if ( GameCanvas.consumeKey(6) )
    {
      if ( (selected % 3) < 2 ) selected++;
    } 
    else if ( GameCanvas.consumeKey(8) )
    {
      if ( (selected / 3) < 2 ) selected += 3;
    }

    if ( GameCanvas.pointerHeld )
    {
      for( int i = 0;i < amounts.length; i++)
      {
        // The first cell under the pointer wins. Clearing pointerHeld stops the same tap from
        // being handled again.
        if ( GameCanvas.isPointerInRegion(originX + (i % 3) * colWidth, originY + (i / 3) * rowHeight, colWidth, rowHeight) )
        {
          GameCanvas.pointerHeld = false;
          selected = i;
          break;
        }
      }
    }
  }

  public final void paint(Graphics g)
  {
    // The underlying screen is drawn first so the panel shows on top of it.
    GameCanvas.currentScreen.paintOverlay(g);

    GameCanvas.resetGraphics(g);

    GameCanvas.layout.drawFrame(g, originX, originY, width, height);

    // After this translate, cell centers are relative to the panel, using the same grid as the hit
    // test in update.
    g.translate(originX, originY);

    for (int i = 0; i < amounts.length; i++ )
    {
      sheet.drawFrame( 
        (selected == i ) ? 1 : 0, 
        colWidth / 2 + (i % 3) * colWidth, 
        rowHeight / 2 + (i / 3) * rowHeight, 
        0,
        Graphics.HCENTER | Graphics.VCENTER,
        g);
      GameCanvas.menuItemS.drawString(g,  
        amounts[i] + "", 
        colWidth / 2 + (i % 3) * colWidth, 
        rowHeight / 2 + (i / 3) * rowHeight - MenuScreen.pressCount / 2, 
        2);
    }

    GameCanvas.resetGraphics(g);

    LevelMenu.drawFrame(g, leftItem, centerItem, rightItem);
  }
}
