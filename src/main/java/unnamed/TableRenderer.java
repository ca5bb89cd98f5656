/*
 * Draws and lays out the UI of a card-table game: panels with sprite corners, tabbed panels, text
 * fields, card faces, small cards, soft-key labels, seat positions, gift and badge grids and a
 * room list. The images and sprite sheets it draws with are static fields. They are filled by the
 * constructor, loadCardImages, reset, onPause, loadDealer and releaseImages, so each loader must
 * run before the draw methods that read its fields. Many methods write layout values into other
 * classes' static fields: refresh sets the soft-key anchors and bar height, layoutSeats sets
 * SeatLayout positions, and setListener positions the login form. The draw and touch methods here
 * then read those values back. Touch on the three soft keys is tracked across the held, down and
 * up pointer phases by attachItems and findSoftKey, using the per-instance pressed flags.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

// Draws the game's UI elements: panels, text fields, tabs, cards, soft keys and lists.
public final class TableRenderer implements Renderer {
  /**
   * 8x8 frames in groups of four per style: drawPanel uses rows style*4 to style*4+3 for its
   * corners, and the tab code uses rows style+4 and style+5. Set by the constructor and replaced
   * by reset and releaseImages.
   */
  private static SpriteSheet cornerSprites;
  /**
   * Face image behind drawCard and drawFullCard. It doubles as the "already loaded" marker that
   * loadCardImages checks.
   */
  private static Image cardImage;
  /**
   * Face image behind drawCardAlt.
   */
  private static Image altCardImage;
  /**
   * Background for drawSmallCard, drawn with its top-left corner 13 left of and 16 above the card
   * point.
   */
  private static Image smallCardImage;
  /**
   * Tile that drawAll repeats every 50 by 71 pixels. reset loads it and releaseImages sets it to
   * null.
   */
  private static Image backgroundTile;
  /**
   * Fourteen images indexed by part number. Parts 0+suit and 4+suit are chosen per suit, parts 8
   * to 11 are used as they are, and index 12 ends up as the mirrored face-down image that
   * loadCardImages builds.
   */
  private static Image[] cardParts;
  /**
   * Two rank sheets with 8x9 frames. A card's color picks the sheet and its rank picks the frame.
   */
  private static SpriteSheet[] rankSprites;
  /**
   * drawLabel uses row 0 or 1 for the box and draws row 2 on top of it when checked.
   */
  private static SpriteSheet checkboxSprite;
  /**
   * Gauge sprite with 6x11 frames. drawGiftItem shows frame value/3, so gauge values 0 to 2 share
   * frame 0.
   */
  private static SpriteSheet arrowSprite;
  /**
   * Eight tiles for drawFrame: 0, 1 and 2 are the top-left corner, top edge and top-right corner;
   * 3 and 4 are the left and right edges; 5, 6 and 7 are the bottom-left corner, bottom edge and
   * bottom-right corner.
   */
  private static Image[] frameParts;
  /**
   * 45x44 room icon sheet. onPause loads it and drawList draws frame 0 on every non-title row.
   */
  private static SpriteSheet roomIconSprite;
  /**
   * 10x10 corner frames for drawShadow; reset loads it and releaseImages sets it to null.
   */
  private static SpriteSheet roundCorners;
  /**
   * The single Card that toCard refills for every tween draw, so no new object is allocated per
   * frame.
   */
  private static Card tableCard = new Card();
  // per rank: triples of (card part index, x offset, y offset) for the images drawn on a card face
  private static byte[][] pipLayouts = new byte[][] { { 4, 6, 17, (byte) 0, 27, 14, (byte) 0, 27, 36 },
      { 4, 6, 17, (byte) 0, 17, 13, (byte) 0, 37, 13 }, { 4, 6, 17, (byte) 0, 17, 13, (byte) 0, 37, 13, (byte) 0, 27, 36 },
      { 4, 6, 17, (byte) 0, 17, 13, (byte) 0, 37, 13, (byte) 0, 17, 36, (byte) 0, 37, 36 },
      { 4, 6, 17, (byte) 0, 17, 13, (byte) 0, 37, 13, (byte) 0, 17, 36, (byte) 0, 37, 36, (byte) 0, 27, 30 },
      { 4, 6, 17, (byte) 0, 17, 13, (byte) 0, 37, 13, (byte) 0, 17, 28, (byte) 0, 37, 28 },
      { 4, 6, 17, (byte) 0, 17, 13, (byte) 0, 37, 13, (byte) 0, 17, 28, (byte) 0, 37, 28, (byte) 0, 27, 36 },
      { 4, 6, 17, (byte) 0, 17, 13, (byte) 0, 37, 13, (byte) 0, 17, 28, (byte) 0, 37, 28, (byte) 0, 27, 20 }, { 4, 6, 17, 8, 27, 36 },
      { 4, 6, 17, 9, 27, 36 }, { 4, 6, 17, 10, 27, 36 },
      { 4, 6, 17, (byte) 0, 27, 36 }, { 4, 6, 17, (byte) 0, 27, 14 } };

  static {
    // Sets the six-entry default palette: 0 and 1 are the outer panel fill and border, 2 and 3 the
    // inner fill and border, and 4 and 5 extra tab colors reached through 2+style/2 and 3+style/2.
    // reset and releaseImages reassign the same six values.
    TextField2.activeMenu = 0;
    ScrollPanel.palette = new int[] { 29555, 16777215, 23135, 35217, 2716523, 11074288 };
  }

  /**
   * Each flag is 1 from the moment attachItems sees the pointer held on that soft key. It returns
   * to 0 when the pointer drags off the key or the key fires on release.
   */
  private byte leftPressed;
  private byte middlePressed;
  private byte rightPressed;
  /**
   * Used to animate sprites
   */
  private static int animTick = 0;
  /**
   * Fill used by drawHighlight for the selected list row.
   */
  private static int colorFrame = 35217;
  /**
   * Fill shared by fillRow and the soft-key bar body.
   */
  private static int colorPanel = 32382;
  /**
   * Inner fill of drawFrame.
   */
  private static int colorHighlight = 23135;
  /**
   * One-pixel line along the top edge of the soft-key bar.
   */
  private static int colorEdge = 14414578;

  /**
   * Loads the images needed from startup on. The first try block reads three files directly; an
   * IOException there skips whichever of the three are left and only prints the trace.
   */
  public TableRenderer() {
    try {
      GameCanvas.backgroundImage = Image.createImage(StringTable.basePath() + GameMap
          .insert((8 + ((8 + 8) + ((8 + 8) + (8 + 8))) + (2 + 2)) / (8 + 8), 51, "#}5+(ey"));
      ScrollMenu2.fontCache = new SpriteSheet(Image.createImage("/icon.png"), 24 * MenuScreen.scale, 24 * MenuScreen.scale);
      PopupMenu.sound = new SpriteSheet(Image.createImage("/loading.png"), 16, 16);
    } catch (IOException e) {
      e.printStackTrace();
    }

    // Every SpriteSheet.load and PackedResources.loadImage call below must sit between this load
    // and the dispose call further down, because they read from the opened pack.
    PackedResources.load(StringTable.packFile);
    Sprites.avatars = SpriteSheet.load("", 50, 48);
    Sprites.smallIcons = SpriteSheet.load("", 11, 10);
    GameCanvas.tileImage = PackedResources.loadImage(PackedResources.lastIndexOf((10 * 9 + (3 + (3 + 3))) / (10 + (10 + 10)), ""));
    ButtonImages.images[0] = PackedResources.loadImage(PackedResources
        .lastIndexOf((23 + ((23 + 23) + ((23 + 23) + (23 + 23))) + (4 + 4)) / (7 << 2), ""));
    ButtonImages.images[1] = PackedResources.loadImage(GameMap
        .insert((9 + ((9 + 9) + ((9 + 9) + (9 + 9))) + (4 + 4)) / (7 << 2), 25, ""));
    ScrollPanel.spriteSheet = SpriteSheet.load(WorldScreen
        .decode((11 + ((11 + 11) + ((11 + 11) + (11 + 11))) + (3 + 3)) / (11 + 11), 52, ""), 9, 6);
    MapActor.statusIcons = SpriteSheet.load(BattleScreen2.copyValueOf("", (14 * 13 + (3 + (3 + 3))) / (13 + (13 + 13)), 95),
        16, 16);
    MapActor.actionIcons = SpriteSheet.load(BattleScreen2.copyValueOf("", ((10 << 3) + (3 + 3)) / (8 + (8 + 8)), 17), 24, 24);
    Decorations.primary = PackedResources.loadImage(SoundPlayer.decodeText("", (15 + (15 + 15) + (3 + 3)) / (3 + (3 + 3))));
    Decorations.secondary = PackedResources
        .loadImage(SoundPlayer.decodeText("", (15 + 15 + (15 << 2) + (3 + 3)) / (15 + 15)));
    Sprites.arrow = SpriteSheet.load(SoundPlayer.decodeText("", (23 + (23 << 2) + (4 + 4)) / (23 + 23)), 17, 19);
    Sprites.badges = new SpriteSheet(
        PackedResources.loadImage(WorldScreen.decode(((9 << 2) + (3 + 3)) / (9 + 9), 99, "")), 9, 9);
    checkboxSprite = SpriteSheet.load(WorldScreen
        .decode((13 + ((13 + 13) + ((13 + 13) + (13 + 13))) + (4 + (4 + 4))) / (7 << 2), 32, ""), 12, 12);
    TextField2.screen = SpriteSheet.load(SoundPlayer.decodeText("", (21 * 13 + (4 << 2)) / (21 << 2)), 4, 19);
    cornerSprites = SpriteSheet.load(BattleScreen2.copyValueOf("", ((13 << 2) + (3 + (3 + 3))) / (4 + (4 + 4)), 5), 8, 8);
    ScrollPanel.buttonSprite = SpriteSheet.load(PackedResources.lastIndexOf(((7 << 2) + (3 + 3)) / (4 + (4 + 4)), ""), 4, 6);
    arrowSprite = new SpriteSheet(
        PackedResources.loadImage(BattleScreen2.copyValueOf("", (20 * 19 + (4 << 2)) / (20 << 2), 61)), 6, 11);
    // Two cloud images whose names share one base string; the index 0 or 1 is appended to it.
    for (int index = 0; index < 2; index++) {
      MapScreen2.cloudImages[index] = PackedResources.loadImage(
          new StringBuffer(BattleScreen2.copyValueOf("", (20 + (20 << 2) + (4 + 4)) / (20 + 20), 30)).append(index)
              .toString());
    }
    // Closes the pack after its last read. Any later pack read must open it again, as
    // releaseImages does.
    PackedResources.dispose();
    try {
      // Both images here are files under the base path, not pack entries, so they load after
      // dispose. A failure on the first one also skips the second.
      BaseScreen3.messageIcon = Image.createImage(new StringBuffer(String.valueOf(StringTable.basePath()))
          .append(PackedResources.lastIndexOf((18 * 12 + (4 + (4 + 4))) / (12 << 2), "${d\u007fd#*=m>7c")).toString());
      Badges.levelSprites = new SpriteSheet(Image.createImage(new StringBuffer(String.valueOf(StringTable.basePath()))
          .append(BattleScreen2.copyValueOf("-%5a{i?}joo", (7 + (7 << 2) + (3 + 3)) / (7 + (7 + 7)), 103)).toString()), 11, 11);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Paints a one-line text box in two looks. Focused fields use end-cap rows 2 and 3, a 2-pixel
   * top band and fills width-8 wide; unfocused ones use rows 0 and 1 and fills width-9 wide. After
   * that come the text or placeholder, a blinking caret and a short-lived input-mode label.
   */
  public final void drawTextField(Graphics graphics, int x, int y, int width, int height, TextField2 field,
      boolean focused) {
    if (focused) {
      TextField2.screen.drawRow(2, x + 1, y + 1, 0, graphics);
      TextField2.screen.drawRow(3, x + width - 5, y + 1, 0, graphics);
      ScrollPanel.fillBox(x + 4, y + 1, width - 8, 2, 2716523, graphics);
      // This fillRect and those like it set no color of their own, so they paint with the Graphics
      // color current after the preceding fillBox.
      graphics.fillRect(x + 4, y + 18, width - 8, 2);
      ScrollPanel.fillBox(x + 4, y + 3, width - 8, 1, 2704964, graphics);
      ScrollPanel.fillBox(x + 4, y + 4, width - 8, 1, 5014141, graphics);
      ScrollPanel.fillBox(x + 4, y + 5, width - 8, 13, 6201499, graphics);
    } else {
      TextField2.screen.drawRow(0, x + 1, y + 1, 0, graphics);
      TextField2.screen.drawRow(1, x + width - 5, y + 1, 0, graphics);
      ScrollPanel.fillBox(x + 4, y + 2, width - 9, 1, 11074288, graphics);
      graphics.fillRect(x + 4, y + 18, width - 9, 1);
      ScrollPanel.fillBox(x + 4, y + 3, width - 9, 1, 2704964, graphics);
      ScrollPanel.fillBox(x + 4, y + 4, width - 9, 1, 5014141, graphics);
      ScrollPanel.fillBox(x + 4, y + 5, width - 9, 13, 6201499, graphics);
    }
    // Clips to the inner area so text shifted by scrollX is cut at the box edges. The clip stays
    // set when the method returns unless the mode label below resets it to full screen.
    graphics.setClip(x + 3, y + 1, width - 8, height - 2);
    graphics.setColor(0);
    // An empty displayText shows the placeholder in the leftMenuItem font. Otherwise the typed
    // text is drawn in the upMenuItem font, one pixel lower.
    if (field.displayText.equals("")) {
      GameCanvas.leftMenuItem.drawString(graphics, field.placeholder, 5 + field.scrollX + x,
          y + (height - MenuScreen.smallLineHeight) / 2, 0);
    } else {
      GameCanvas.upMenuItem.drawString(graphics, field.displayText, 5 + field.scrollX + x,
          y + (height - MenuScreen.smallLineHeight) / 2 + 1, 0);
    }
    // blinking caret
    if (field.isFocused() && field.pendingTicks == 0 && (field.blinkTimer > 0 || field.tickCount / 5 % 2 == 0)) {
      // The caret shows only when no ticks are pending and either blinkTimer is positive or
      // tickCount/5 is even. Ticks 0-4 show it and 5-9 hide it, a 10-tick blink. Its x is the text
      // start plus the width of the text before the cursor; the -1 and +1 cancel out.
      graphics.setColor(16777215);
      graphics.fillRect(
          5 + field.scrollX + x + GameCanvas.upMenuItem.stringWidth(field.displayText.substring(0, field.cursor)) - 1 + 1,
          y + (height - MenuScreen.THUMB_H) / 2 + 2, 1, height - 5 * MenuScreen.scale);
    }
    // input mode label shown shortly after a key press
    if (focused && GameCanvas.nowSeconds() - TextField2.lastTick < 2) {
      // The label appears for less than 2 seconds after TextField2.lastTick. Before drawing it the
      // clip is reset to the whole screen, so the label's box, anchored at the right end of the
      // field, is not cut by the text clip.
      int labelWidth = GameCanvas.leftMenuItem.stringWidth(TextField2.keyLabels[TextField2.caseMode]);
      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      ScrollPanel.fillBox(x + width - labelWidth - 4, y + 4, labelWidth + 1, height - 6, 8969676, graphics);
      ScrollPanel.fillBox(x + width - labelWidth - 4, y + 4, labelWidth + 1, 1, 5614233, graphics);
      GameCanvas.leftMenuItem.drawString(graphics, TextField2.keyLabels[TextField2.caseMode], x + width - 3, y + 3, 1);
    }
  }

  /**
   * Draws a rounded box: four 8x8 corners from the style's group of four rows, then fills for the
   * top strip, bottom strip and middle, then 1-pixel border lines. For width 100 and height 40 the
   * corners sit at x and x+92, the strips are 84 wide from x+8, and the middle is full width and
   * 24 high from y+8.
   */
  public final void drawPanel(Graphics graphics, int x, int y, int width, int height, int fillColor,
      int borderColor, int style) {
    cornerSprites.drawRow(0 + (style << 2), x, y, 0, graphics);
    cornerSprites.drawRow(1 + (style << 2), x + width - 8, y, 0, graphics);
    cornerSprites.drawRow(2 + (style << 2), x, y + height - 8, 0, graphics);
    cornerSprites.drawRow(3 + (style << 2), x + width - 8, y + height - 8, 0, graphics);
    ScrollPanel.fillBox(x + 8, y, width - 16, 8, fillColor, graphics);
    // The bottom strip is 7 high, not 8, so the border line drawn later at y+height-1 finishes the
    // last row.
    graphics.fillRect(x + 8, y + height - 8, width - 16, 7);
    graphics.fillRect(x, y + 8, width, height - 16);
    ScrollPanel.fillBox(x + 8, y, width - 16, 1, borderColor, graphics);
    graphics.fillRect(x + 8, y + height - 1, width - 16, 1);
    graphics.fillRect(x, y + 8, 1, height - 16);
    graphics.fillRect(x + width - 1, y + 8, 1, height - 16);
  }

  /**
   * Draws a panel with a row of tabs. Note that height comes before width in this signature. Tabs
   * left of the selected one are drawn left to right; the selected tab and those after it are
   * drawn right to left. That order paints the selected tab last, over its neighbours, and then an
   * inner panel and a joining fill link it to the body.
   */
  public final void drawPanel(Graphics graphics, int x, int y, int height, int width, int selected, int first,
      int spacing, int tabWidth, int tabHeight, int end, int count, int[] timers, int[] styles, String title) {
    GameCanvas.resetGraphics(graphics);
    drawPanel(graphics, x, y, width, height, ScrollPanel.palette[0], ScrollPanel.palette[1], 0);
    // tabs left of the selected one
    for (int tab = first; tab < selected; tab++) {
      // Each tab's timer advances once per call and wraps after passing 20, so it cycles through
      // 0..20.
      timers[tab]++;
      if (timers[tab] > 20) {
        timers[tab] = 0;
      }
      int style = styles[tab];
      // Left-side tabs drop to style 0 when the tab's ScrollPanel mark exceeds 5, while right-side
      // tabs test their timer instead.
      if (ScrollPanel.getInstance().marks[tab] > 5) {
        style = 0;
      }
      int slot = tab - first;
      cornerSprites.drawRow(style + 4, x + 3 + slot * spacing, y + 3, 0, graphics);
      // With a six-entry palette, the indices 2+style/2 and 3+style/2 stay in range only for
      // styles 0 to 5.
      ScrollPanel.fillBox(x + 11 + slot * spacing, y + 3, tabWidth - 16, tabHeight - 2, ScrollPanel.palette[2 + style / 2],
          graphics);
      graphics.fillRect(x + 3 + slot * spacing, y + 11, tabWidth - 1, tabHeight);
      ScrollPanel.fillBox(x + 11 + slot * spacing, y + 3, tabWidth - 16, 1, ScrollPanel.palette[3 + style / 2], graphics);
      graphics.fillRect(x + 3 + slot * spacing, y + 11, 1, tabHeight + 1);
      graphics.fillRect(x + 2 + tabWidth + slot * spacing, y + 11, 1, tabHeight + 1);
    }
    // The last tab drawn is end, unless end reaches count, in which case it becomes count+first.
    // For first 0, count 4 and end 6 that gives 4, so tabs 0 to 3 are drawn.
    int last = end;
    if (end >= count) {
      last = count + first;
    }
    // selected tab and the tabs right of it, drawn from the right
    for (int tab = last - 1; tab >= selected; tab--) {
      timers[tab]++;
      if (timers[tab] > 20) {
        timers[tab] = 0;
      }
      int style = styles[tab];
      // A style shows while the tab's timer is 0 to 5 and falls back to style 0 for 6 to 20, so a
      // styled tab flashes once every 21 calls.
      if (timers[tab] > 5) {
        style = 0;
      }
      int slot = tab - first;
      if (tab == selected) {
        cornerSprites.drawRow(style + 4, x + 3 + slot * spacing, y + 3, 0, graphics);
      }
      cornerSprites.drawRow(style + 5, x + 3 + tabWidth - 8 + slot * spacing, y + 3, 0, graphics);
      ScrollPanel.fillBox(x + 11 + slot * spacing, y + 3, tabWidth - 16, 8, ScrollPanel.palette[2 + style / 2], graphics);
      graphics.fillRect(x + 3 + slot * spacing, y + 11, tabWidth - 1, 15);
      ScrollPanel.fillBox(x + 11 + slot * spacing, y + 3, tabWidth - 16, 1, ScrollPanel.palette[3 + style / 2], graphics);
      graphics.fillRect(x + 3 + slot * spacing, y + 11, 1, 20);
      graphics.fillRect(x + 2 + tabWidth + slot * spacing, y + 11, 1, 15);
    }
    // The body panel starts tabHeight below the top and is inset 3 pixels. The fill after it
    // covers the seam under the selected tab in the body color, then the title is centered on that
    // tab.
    drawPanel(graphics, x + 3, y + tabHeight, width - 6, height - tabHeight - 3, ScrollPanel.palette[2],
        ScrollPanel.palette[3], 1);
    ScrollPanel.fillBox(x + 4 + (selected - first) * spacing, y + tabHeight / 2, tabWidth - 2, tabHeight,
        ScrollPanel.palette[2], graphics);
    GameCanvas.leftMenuItem.drawString(graphics, title, x + 3 + tabWidth / 2 + (selected - first) * spacing,
        y + tabHeight / 2 - MenuScreen.lineHeight / 2, 2);
  }

  /**
   * Draws the three soft-key labels against the anchors refresh stores in GameCanvas.pointers.
   * Left is 2 pixels in from its anchor, middle is centered in a viewX-wide slot, and right ends 2
   * pixels before the slot's far end. All three sit on the middle of the fadeOffset-high bar.
   */
  public final void drawTriple(Graphics graphics, MenuItem left, MenuItem middle, MenuItem right) {
    if (left != null && left.label != null) {
      GameCanvas.rightMenuItem.drawString(graphics, left.label, GameCanvas.pointers[0].x + 2,
          GameCanvas.pointers[0].y + GameCanvas.fadeOffset / 2 - MenuScreen.smallLineHeight / 2, 0);
    }
    if (middle != null && middle.label != null) {
      GameCanvas.rightMenuItem.drawString(graphics, middle.label, GameCanvas.pointers[1].x + BaseScreen3.viewX / 2,
          GameCanvas.pointers[1].y + GameCanvas.fadeOffset / 2 - MenuScreen.smallLineHeight / 2, 2);
    }
    if (right != null && right.label != null) {
      GameCanvas.rightMenuItem.drawString(graphics, right.label, GameCanvas.pointers[2].x + BaseScreen3.viewX - 2,
          GameCanvas.pointers[2].y + GameCanvas.fadeOffset / 2 - MenuScreen.smallLineHeight / 2, 1);
    }
  }

  /**
   * Shorthand for the palette-index version with palette entries 0 and 1 as the outer colors.
   */
  public final void drawPanel(Graphics graphics, int x, int y, int width, int height) {
    drawPanel(graphics, x, y, width, height, 0);
  }

  /**
   * Loads the card artwork once; later calls return at once while cardImage is set. If an
   * exception stops loading before cardImage is assigned, the next call starts again from the top.
   */
  public final void loadCardImages() {
    if (cardImage != null) {
      return;
    }
    try {
      cardParts = new Image[14];
      rankSprites = new SpriteSheet[2];
      for (int index = 0; index < 14; index++) {
        // Each part file name is the base path, a prefix, the index 0 to 13 and a suffix.
        cardParts[index] = Image.createImage(new StringBuffer(String.valueOf(StringTable.basePath()))
            .append(BattleScreen2.copyValueOf("+83;$", (12 + 12 + (12 << 2) + (4 << 2)) / (6 << 2), 119)).append(index)
            .append(BattleScreen2.copyValueOf(",;:z", (9 + (9 << 2) + (4 + (4 + 4))) / (9 << 2), 105))
            .toString());
      }
      // mirror the corner piece into a full-size face-down image
      int width = cardParts[12].getWidth();
      int height = cardParts[12].getHeight();
      // Builds the face-down image at twice the corner piece's size, for example a 20x30 piece
      // gives 40x60. The piece goes to the top-left, a mirrored copy (transform 2) to the
      // top-right, a flipped copy (transform 1) to the bottom-left and a 180-degree turn
      // (transform 3) to the bottom-right, all over a solid fill.
      Image image = Image.createImage(width << 1, height << 1);
      Graphics graphics = image.getGraphics();
      graphics.setColor(-523560);
      graphics.fillRect(0, 0, width << 1, height << 1);
      graphics.drawImage(cardParts[12], 0, 0, 0);
      graphics.drawRegion(cardParts[12], 0, 0, width, height, 2, width, 0, 0);
      graphics.drawRegion(cardParts[12], 0, 0, width, height, 1, 0, height, 0);
      graphics.drawRegion(cardParts[12], 0, 0, width, height, 3, width, height, 0);
      // The composed image goes through GameUtils.replaceColor and the result replaces the corner
      // piece at index 12. Every face-down draw here uses that slot.
      Image backImage = GameUtils.replaceColor(image, -65315);
      cardParts[12] = backImage;
      rankSprites[0] = new SpriteSheet(Image.createImage(new StringBuffer(String.valueOf(StringTable.basePath()))
          .append(WorldScreen.decode((9 + ((9 + 9) + ((9 + 9) + (9 + 9))) + (4 << 2)) / (7 << 2), 42, "&a<izk+\u007f7d"))
          .toString()), 8, 9);
      rankSprites[1] = new SpriteSheet(Image.createImage(new StringBuffer(String.valueOf(StringTable.basePath()))
          .append(WorldScreen.decode(((23 << 3) + (4 + (4 + 4))) / (23 + (23 + 23)), 17, "&hjr&oap\u007fe")).toString()),
          8, 9);
      cardImage = Image.createImage(new StringBuffer(String.valueOf(StringTable.basePath()))
          .append(SoundPlayer.decodeText("sjwqt3:9#", (9 + ((9 + 9) + ((9 + 9) + (9 + 9))) + (3 + 3)) / (7 + (7 + 7))))
          .toString());
      altCardImage = Image.createImage(new StringBuffer(String.valueOf(StringTable.basePath()))
          .append(WorldScreen.decode((10 * 10 + (4 + (4 + 4))) / (10 + (10 + 10)), 56, "%!;`.c6fdrt5"))
          .toString());
      smallCardImage = Image.createImage(new StringBuffer(String.valueOf(StringTable.basePath()))
          .append(SoundPlayer.decodeText("rivvum&9)>q|wa", (9 + (9 << 2) + (2 + 2)) / (5 + 5))).toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The card point is the center of a 54x72 face; the 27 and 36 offsets reach its top-left corner,
   * as drawFullCard's mirror points x+27-dx and y+36-dy show. State -1 draws only the face-down
   * image.
   */
  public final void drawCardAlt(Graphics graphics, Card card) {
    if (card.state == -1) {
      graphics.drawImage(cardParts[12], card.x - 27, card.y - 36, 0);
      return;
    }
    graphics.drawImage(altCardImage, card.x - 27, card.y - 36, 0);
    drawCardCorner(graphics, card);
  }

  /**
   * Same as drawCardAlt but over the main face image.
   */
  public final void drawCard(Graphics graphics, Card card) {
    if (card.state == -1) {
      graphics.drawImage(cardParts[12], card.x - 27, card.y - 36, 0);
      return;
    }
    graphics.drawImage(cardImage, card.x - 27, card.y - 36, 0);
    drawCardCorner(graphics, card);
  }

  /**
   * The loop stops once pos reaches 3, so only the first triple of the rank's layout is read.
   * Every layout starts with part 4 at (6,17): for suit 2 that is part 6 drawn centered (anchor 3,
   * HCENTER|VCENTER) at x-21, y-19. The rank frame goes at (5,7) from the top-left.
   */
  private static void drawCardCorner(Graphics graphics, Card card) {
    int pos = 0;
    while (pos < 2) {
      int part;
      if ((part = pipLayouts[card.ranks[card.rankIndex]][pos++]) == 0 || part == 4) {
        part += card.suit;
      }
      if (card.suit == 0 && (card.ranks[card.rankIndex] == 11 && part == 0)) {
        part = 11;
      }
      byte dx = pipLayouts[card.ranks[card.rankIndex]][pos++];
      byte dy = pipLayouts[card.ranks[card.rankIndex]][pos++];
      graphics.drawImage(cardParts[part], card.x - 27 + dx, card.y - 36 + dy, 3);
    }
    rankSprites[card.color].drawFrame(card.ranks[card.rankIndex], card.x - 27 + 5, card.y - 36 + 7, 0, 3,
        graphics);
  }

  /**
   * Draws a full face. Each triple names a part and an offset from the top-left. Parts 0 and 4 get
   * the suit added; parts 8, 9 and 10 are drawn as they are; for suit 0 and rank 11, part 0
   * becomes part 11. Rank 1 with suit 1, for example, draws part 5 at (6,17) and part 1 at (17,13)
   * and (37,13). Each of these is also drawn flipped at the point mirrored through the card
   * center.
   */
  public final void drawFullCard(Graphics graphics, Card card) {
    if (card.state == -1) {
      graphics.drawImage(cardParts[12], card.x - 27, card.y - 36, 0);
      return;
    }
    graphics.drawImage(cardImage, card.x - 27, card.y - 36, 0);
    int pos = 0;
    while (pos < pipLayouts[card.ranks[card.rankIndex]].length) {
      int part;
      if ((part = pipLayouts[card.ranks[card.rankIndex]][pos++]) == 0 || part == 4) {
        part += card.suit;
      }
      if (card.suit == 0 && card.ranks[card.rankIndex] == 11 && part == 0) {
        part = 11;
      }
      byte dx = pipLayouts[card.ranks[card.rankIndex]][pos++];
      byte dy = pipLayouts[card.ranks[card.rankIndex]][pos++];
      graphics.drawImage(cardParts[part], card.x - 27 + dx, card.y - 36 + dy, 3);
      // parts in the upper half are mirrored into the lower half
      if (dy < 30) {
        graphics.drawRegion(cardParts[part], 0, 0, cardParts[part].getWidth(), cardParts[part].getHeight(), 1,
            card.x + 27 - dx, card.y + 36 - dy, 3);
      }
    }
    rankSprites[card.color].drawFrame(card.ranks[card.rankIndex], card.x - 27 + 5, card.y - 36 + 7, 0, 3,
        graphics);
    // The second rank label, turned 180 degrees, sits 5 and 7 pixels in from the bottom-right
    // corner.
    rankSprites[card.color].drawFrame(card.ranks[card.rankIndex], card.x + 27 - 5, card.y + 36 - 7, 3, 3,
        graphics);
  }

  /**
   * The four tween methods pair up with the card draws: front uses the alt face, back the main
   * face, overlay the full face and the flagged version the small card.
   */
  public final void drawTweenFront(Graphics graphics, Tween tween) {
    drawCardAlt(graphics, toCard(tween));
  }

  public final void drawTweenBack(Graphics graphics, Tween tween) {
    drawCard(graphics, toCard(tween));
  }

  public final void drawTweenOverlay(Graphics graphics, Tween tween) {
    drawFullCard(graphics, toCard(tween));
  }

  public final void drawTweenWithFlag(Graphics graphics, Tween tween, boolean sideways) {
    drawSmallCard(graphics, toCard(tween), sideways);
  }

  // the card a tween shows: code -1 is a face-down card, the code's column its suit and its row its rank
  private static Card toCard(Tween tween) {
    // The static tableCard is overwritten on every call and returned, so the result is valid only
    // until the next toCard call. ranks holds the tween's table array itself, not a copy.
    tableCard.x = tween.curX;
    tableCard.y = tween.curY;
    tableCard.state = tween.code;
    tableCard.suit = tween.column;
    tableCard.color = tween.half;
    tableCard.ranks = tween.table;
    tableCard.rankIndex = tween.row;
    return tableCard;
  }

  /**
   * The small card spans from 13 left and 16 above its point. The rank frame goes at (6,7); the
   * 4+suit mark goes to its right at (13,7) when sideways, otherwise below it at (6,17). The
   * 0+suit part always goes at (17,17).
   */
  public final void drawSmallCard(Graphics graphics, Card card, boolean sideways) {
    if (card.state == -1) {
      graphics.drawImage(cardParts[12], card.x - 13, card.y - 16, 0);
      return;
    }
    graphics.drawImage(smallCardImage, card.x - 13, card.y - 16, 0);
    rankSprites[card.color].drawFrame(card.ranks[card.rankIndex], card.x - 13 + 6, card.y - 16 + 7, 0, 3,
        graphics);
    if (sideways) {
      graphics.drawImage(cardParts[card.suit + 4], card.x - 13 + 6 + 7, card.y - 16 + 7, 3);
    } else {
      graphics.drawImage(cardParts[card.suit + 4], card.x - 13 + 6, card.y - 16 + 17, 3);
    }
    graphics.drawImage(cardParts[card.suit], card.x - 13 + 17, card.y - 16 + 17, 3);
  }

  /**
   * menuX is the inset that drawGiftItem uses both for its row height and for its top margin.
   */
  public final void initPadding() {
    MenuScreen.menuX = 5;
  }

  public final void drawStatusIcons(Graphics graphics) {
    int offset = 0;
    // The login and map screens push the icons down 14 pixels.
    if (GameCanvas.currentScreen == LoginScreen.instance || GameCanvas.currentScreen == MapScreen2.instance) {
      offset = 14;
    }
    // The unread count is shown only while no modal screen is up. The count is drawn in front of
    // the message icon, in scaled units.
    if (BaseScreen3.unreadCount > 0 && GameCanvas.modalScreen == null) {
      graphics.drawImage(BaseScreen3.messageIcon, GameCanvas.screenWidth - 8 * MenuScreen.scale - 2, offset + 2, 17);
      GameCanvas.rightMenuItem.drawString(graphics, new StringBuffer().append(BaseScreen3.unreadCount).toString(),
          GameCanvas.screenWidth - 16 * MenuScreen.scale - 4, 1 + 6 * MenuScreen.scale - MenuScreen.smallLineHeight / 2 + offset,
          1);
    }
    // statusIcon is drawn centered at (25,25). bonusIcon is added at (75,25) only while
    // GameMidlet.state is 9.
    if (BaseScreen3.statusIcon != null && GameCanvas.canShowMenu()) {
      graphics.drawImage(BaseScreen3.statusIcon, 25, 25, 3);
      if (GameMidlet.state == 9) {
        graphics.drawImage(BaseScreen3.bonusIcon, 75, 25, 3);
      }
    }
  }

  /**
   * Recomputes the soft-key bar and anchors from the screen size. The row height is
   * screenHeight/18 kept within 18..45, so 320 gives 18 and 900 gives 45, and it is forced to 35
   * on pointer devices. That row height also becomes fadeOffset, the bar height used by the
   * drawing and touch methods.
   */
  public final void refresh() {
    BaseScreen3.viewY = GameCanvas.screenHeight / 12;
    if ((BaseScreen3.rowHeight = GameCanvas.screenHeight / 18) < 18) {
      BaseScreen3.rowHeight = 18;
    }
    if (BaseScreen3.rowHeight > 45) {
      BaseScreen3.rowHeight = 45;
    }
    if (GameCanvas.hasPointer) {
      BaseScreen3.rowHeight = 35;
    }
    GameCanvas.scrollOffset = 0;
    int barHeight = GameCanvas.fadeOffset = BaseScreen3.rowHeight;
    // viewY becomes 20 when it is below 20, when there is no canvas instance or when there is no
    // pointer, and is capped at 50. Without a pointer it is always 20.
    if (BaseScreen3.viewY < 20 || GameCanvas.instance == null || !GameCanvas.hasPointer) {
      BaseScreen3.viewY = 20;
    }
    if (BaseScreen3.viewY > 50) {
      BaseScreen3.viewY = 50;
    }
    // Each soft-key slot is a quarter of the screen wide. At width 240 viewX is 60, so the anchors
    // sit at x 2, centerX-30 and 178, all fadeOffset above the bottom.
    BaseScreen3.viewX = GameCanvas.screenWidth / 4;
    GameCanvas.pointers[0] = new AnchorPoint(2, GameCanvas.screenHeight - barHeight, 2);
    GameCanvas.pointers[1] = new AnchorPoint(GameCanvas.centerX - BaseScreen3.viewX / 2,
        GameCanvas.screenHeight - barHeight, 2);
    GameCanvas.pointers[2] = new AnchorPoint(GameCanvas.screenWidth - BaseScreen3.viewX - 2,
        GameCanvas.screenHeight - barHeight, 2);
    GameCanvas.pointer = new AnchorPoint(GameCanvas.screenWidth - 2, 1, 1);
  }

  /**
   * Returns the index 0 to 2 of the first viewX by fadeOffset region, starting at a soft-key
   * anchor, that contains the pointer, or -1 for none. It needs refresh to have built the anchors
   * first.
   */
  public final int getTouchedSoftKey() {
    for (int index = 0; index < 3; index++) {
      if (GameCanvas.isPointerInRegion(GameCanvas.pointers[index].x, GameCanvas.pointers[index].y,
          BaseScreen3.viewX, GameCanvas.fadeOffset)) {
        return index;
      }
    }
    return -1;
  }

  /**
   * Lays out the login form: a 176-wide panel, 170 tall when registering and 130 otherwise. A
   * screen narrower than 176 gets a full-width panel 100 tall. rowHeight is (height-20)/3, which
   * gives 36 for 130.
   */
  public final void setListener(LoginScreen form) {
    form.panelWidth = 176;
    if (form.registering) {
      form.panelHeight = 170;
    } else {
      form.panelHeight = 130;
    }
    if (form.panelWidth > GameCanvas.screenWidth) {
      form.panelWidth = GameCanvas.screenWidth;
      form.panelHeight = 100;
    }
    form.rowHeight = (form.panelHeight - 20) / 3;
    form.listOffsetY = 10;
    form.panelX = GameCanvas.centerX - form.panelWidth / 2;
    form.panelY = GameCanvas.centerY - form.panelHeight / 2 + 5;
    // The fields stack from panelY+19, each one nameField.height+15 below the last. All four take
    // form.fieldX and form.fieldWidth, which this method reads and does not compute.
    int fieldY = form.panelY + 15 + 4;
    form.nameField.top = fieldY;
    form.nameField.left = form.passField.left = form.confirmField.left = form.codeField.left = form.fieldX;
    form.nameField.right = form.passField.right = form.confirmField.right = form.codeField.right = form.fieldWidth;
    fieldY += form.nameField.height + 15;
    form.passField.top = fieldY;
    fieldY += form.nameField.height + 15;
    form.confirmField.top = fieldY;
    // The button goes 10 pixels above the confirm field's top and 40 to the left of the fields.
    form.button1Y = fieldY - 10;
    fieldY += form.nameField.height + 15;
    form.codeField.top = fieldY;
    form.button1X = form.passField.left - 40;
  }

  /**
   * Draws an outer style-0 panel in palette[colorIndex] and palette[colorIndex+1], then a style-1
   * panel inset 3 pixels on every side in entries 2 and 3. colorIndex must stay within 0..4.
   */
  public final void drawPanel(Graphics graphics, int x, int y, int width, int height, int colorIndex) {
    drawPanel(graphics, x, y, width, height, ScrollPanel.palette[colorIndex], ScrollPanel.palette[colorIndex + 1], 0);
    drawPanel(graphics, x + 3, y + 3, width - 6, height - 6, ScrollPanel.palette[2], ScrollPanel.palette[3], 1);
  }

  /**
   * State 2 selects box row 1 and any other state row 0. The check mark row is drawn over the box,
   * and the shared label from StringTable goes 15 pixels to the right.
   */
  public final void drawLabel(Graphics graphics, int x, int y, int state, boolean checked) {
    int frame = 0;
    if (state == 2) {
      frame = 1;
    }
    checkboxSprite.drawRow(frame, x, y + MenuScreen.lineHeight / 2, 0, graphics);
    if (checked) {
      checkboxSprite.drawRow(2, x, y + MenuScreen.lineHeight / 2, 0, graphics);
    }
    GameCanvas.leftMenuItem.drawString(graphics, StringTable.checkboxLabel, x + 15, y + checkboxSprite.frameHeight / 2, 0);
  }

  public final void fillHeader(Graphics graphics, int x, int y, int width, int height) {
    // Fills a band starting at the left edge of the screen, at height y.
    graphics.setColor(15530985);
    graphics.fillRect(0, y, width, height);
  }

  /**
   * The arrows sit outside [x, x+width] and drift outward by animTick/5 pixels: ticks 0-4 give 0,
   * 5-9 give 1 and 10-14 give 2. animTick is static and advances on every call, so all callers
   * share one animation phase.
   */
  public final void drawSideArrows(Graphics graphics, int x, int y, int width, int leftFrame, int rightFrame) {
    ScrollPanel.buttonSprite.drawFrame(leftFrame, x - animTick / 5, y - 3, 0, 3, graphics);
    ScrollPanel.buttonSprite.drawFrame(rightFrame, x + width + animTick / 5, y - 3, 3, 3, graphics);
    if (++animTick >= 15) {
      animTick = 0;
    }
  }

  public final void drawCaption(Graphics graphics, String text, int x, int y, int anchor) {
    GameCanvas.leftMenuItem.drawString(graphics, text, x, y, anchor);
  }

  /**
   * Solid rectangle behind the selected grid cell.
   */
  public final void drawSelection(Graphics graphics, int x, int y, int width, int height) {
    graphics.setColor(14279153);
    graphics.fillRect(x, y, width, height);
  }

  /**
   * Commands 14, 15 and 16 mark the settings dirty and call sizeChanged(0,0) to force a relayout.
   * On keypad devices they also turn TextField2 input on. All other commands are ignored.
   */
  public final void handleCommand(int command) {
    if (command == 14 || command == 15 || command == 16) {
      if (GameCanvas.hasKeypad) {
        TextField2.enabled = true;
      }
      SettingsMenu.dirty = true;
      GameCanvas.instance.sizeChanged(0, 0);
    }
  }

  /**
   * Places the four seats at the top, left, bottom and right of the table into SeatLayout. It
   * reads fadeOffset and rowHeight as refresh set them and the current Avatar size. With height
   * 320 and fadeOffset 18, bottom is 287 and the side seats sit at y 148.
   */
  public final void layoutSeats() {
    int height = GameCanvas.screenHeight;
    AnchorPoint[] seatAnchors = { new AnchorPoint(GameCanvas.centerX + 5, 5, 0), new AnchorPoint(5, height / 2, 0),
        new AnchorPoint(GameCanvas.centerX + 5, height - 50, 0),
        new AnchorPoint(GameCanvas.screenWidth - 5, height / 2, 1) };
    AnchorPoint[] labelAnchors = { new AnchorPoint(GameCanvas.centerX, 2, 3), new AnchorPoint(10, height / 2, 20),
        new AnchorPoint(GameCanvas.centerX - 10, height - 75 - BaseScreen3.rowHeight, 3),
        new AnchorPoint(GameCanvas.screenWidth - 60, height / 2, 3) };
    int areaHeight = GameCanvas.screenHeight - 24;
    int bottom = height - 15 - GameCanvas.fadeOffset;
    // Screens under 200 wide use a tighter set: the bottom avatar and name are raised 20 pixels
    // less, and the right seat is pulled 3 pixels in.
    if (GameCanvas.screenWidth < 200) {
      SeatLayout.avatarPositions = new AnchorPoint[] { new AnchorPoint(GameCanvas.centerX, Avatar.height / 2, 0),
          new AnchorPoint(Avatar.width / 2, areaHeight / 2, 0),
          new AnchorPoint(GameCanvas.centerX, bottom - Avatar.height + 20, 0),
          new AnchorPoint(GameCanvas.screenWidth - Avatar.width / 2 - 3, areaHeight / 2, 0) };
      SeatLayout.namePositions = new AnchorPoint[] { new AnchorPoint(GameCanvas.centerX, Avatar.height, 0),
          new AnchorPoint(Avatar.width + 3, areaHeight / 2, 0),
          new AnchorPoint(GameCanvas.centerX, bottom - Avatar.height / 2 + 20, 0),
          new AnchorPoint(GameCanvas.screenWidth - 3, areaHeight / 2, 0) };
      AnchorPoint[] cardAnchors = new AnchorPoint[4];
      cardAnchors[0] = new AnchorPoint(GameCanvas.centerX, Avatar.height + Avatar.height / 2 + 2, 2);
      cardAnchors[1] = new AnchorPoint(Avatar.width / 4 * 3 + Avatar.width / 2 + 5, areaHeight / 2, 0);
      cardAnchors[2] = new AnchorPoint(GameCanvas.centerX, bottom - Avatar.height - BaseScreen.slotHeight - 5, 2);
      cardAnchors[3] = new AnchorPoint(GameCanvas.screenWidth - Avatar.width - 5, areaHeight / 2 - 5, 1);
      SeatLayout.cardPositions = cardAnchors;
      return;
    }
    SeatLayout.avatarPositions = new AnchorPoint[] { new AnchorPoint(GameCanvas.centerX, Avatar.height / 2, 0),
        new AnchorPoint(Avatar.width / 2, areaHeight / 2, 0),
        new AnchorPoint(GameCanvas.centerX, bottom - Avatar.height / 2, 0),
        new AnchorPoint(GameCanvas.screenWidth - Avatar.width / 2, areaHeight / 2, 0) };
    SeatLayout.namePositions = new AnchorPoint[] { new AnchorPoint(GameCanvas.centerX, 0, 0),
        new AnchorPoint(Avatar.width / 4 * 3, areaHeight / 2, 0),
        new AnchorPoint(GameCanvas.centerX, bottom - Avatar.height / 2 + Avatar.height / 4, 0),
        new AnchorPoint(GameCanvas.screenWidth - Avatar.width / 4, areaHeight / 2, 0) };
    SeatLayout.cardPositions = new AnchorPoint[] { new AnchorPoint(GameCanvas.centerX, Avatar.height + 2, 2),
        new AnchorPoint(Avatar.width / 4 * 3 + Avatar.width / 2 + 5, areaHeight / 2 - 10, 0),
        new AnchorPoint(GameCanvas.centerX, bottom - Avatar.height - BaseScreen.slotHeight - 1, 2),
        new AnchorPoint(GameCanvas.screenWidth - Avatar.width - 5, areaHeight / 2 - 10, 1) };
  }

  /**
   * Draws one gift cell in a grid. Column is index%columns and row is index/columns+1, so the
   * first cell row starts one cellSize down. Index 5 with 4 columns and 60-pixel cells gives cellX
   * 60, cellY 120 and centerX 90. The box is split into four rows of (boxHeight-2*menuX)/4.
   */
  public final void drawGiftItem(Graphics graphics, int index, int columns, int cellSize, int boxWidth, int unused,
      int boxHeight, int kind, int price, String name, int leftGauge, int rightGauge) {
    int cellX = index % columns * cellSize;
    int cellY = (index / columns + 1) * cellSize;
    int centerX = cellX + cellSize / 2;
    // The clip stays at the box when the method returns.
    graphics.setClip(centerX - boxWidth / 2, cellY, boxWidth, boxHeight);
    int rowHeight = (boxHeight - (MenuScreen.menuX << 1)) / 4;
    drawPanel(graphics, centerX - boxWidth / 2, cellY, boxWidth, boxHeight, 0);
    int top = cellY + (MenuScreen.menuX + 8);
    // Kind 1 draws the Vector element at the same index from MapStore.spawns. Any other kind draws
    // frame 7 of MapStore.tiles[index].
    if (kind == 1) {
      SpriteData2 gift = (SpriteData2) MapStore.spawns.elementAt(index);
      gift.draw(graphics, centerX, top + rowHeight / 2, 0, 3);
    } else {
      MapStore.tiles[index].drawFrame(graphics, 7, centerX, top + rowHeight / 2, 3);
    }
    GameCanvas.rightMenuItem.drawString(graphics, new StringBuffer(String.valueOf(price)).toString(), centerX,
        top + rowHeight / 2 + rowHeight - 2, 2);
    GameCanvas.leftMenuItem.drawString(graphics, new StringBuffer(String.valueOf(name)).toString(), centerX,
        top + rowHeight / 2 + (rowHeight << 1), 2);
    int gaugeY = top + rowHeight / 2 + rowHeight + MenuScreen.lineHeight / 2;
    arrowSprite.drawFrame(leftGauge / 3, centerX - 17, gaugeY + 1, 2, 3, graphics);
    arrowSprite.drawFrame(rightGauge / 3, centerX - 17 + 35, gaugeY, 0, 3, graphics);
  }

  /**
   * Draws a scrolling grid of badge frames centered on the screen, with a caption below it. Both
   * translations stay applied, and the clip stays set, when the method returns.
   */
  public final void drawGrid(Graphics graphics, int cellSize, int columns, int rows, boolean hideSelection,
      int selected, int[] frames) {
    GameCanvas.downMenuItem.drawString(graphics,
        new StringBuffer(String.valueOf(StringTable.selectedLabel)).append(selected).toString(), GameCanvas.centerX,
        GameCanvas.centerY + cellSize * rows / 2 - 20, 2);
    graphics.translate(GameCanvas.centerX - (cellSize * columns + 10) / 2 + 4,
        GameCanvas.centerY - cellSize * rows / 2 + 4);
    graphics.setClip(0, 3, cellSize * columns + 2, cellSize * rows - 32);
    graphics.translate(1, -SwipeScroller.dragY);
    if (!hideSelection) {
      GameCanvas.layout.drawSelection(graphics, selected % columns * cellSize, selected / columns * cellSize,
          cellSize, cellSize);
    }
    // Only rows near the view are drawn. start is the first visible row times columns, and end
    // adds 8 rows (cellSize*7/cellSize is 7, plus one more row), capped at frames.length. With
    // dragY 130, 60-pixel cells and 4 columns, start is 8 and end is 40.
    int start = SwipeScroller.dragY / cellSize * columns;
    int end = start + cellSize * 7 / cellSize * columns + columns;
    if (end > frames.length) {
      end = frames.length;
    }
    for (int index = start; index < end; index++) {
      Badges.levelSprites.drawFrame(frames[index], index % columns * cellSize + cellSize / 2,
          index / columns * cellSize + cellSize / 2, 0, 3, graphics);
    }
  }

  /**
   * Covers the screen with the background tile. The +1 adds a partial column and row, so width 240
   * gets 5 columns reaching 250.
   */
  public final void drawAll(Graphics graphics) {
    for (int column = 0; column < GameCanvas.screenWidth / 50 + 1; column++) {
      for (int row = 0; row < GameCanvas.clipHeight / 71 + 1; row++) {
        graphics.drawImage(backgroundTile, column * 50, row * 71, 0);
      }
    }
  }

  public final void drawCursor(Graphics graphics, int x, int y) {
    graphics.drawImage(ChipView.image, x, y, 3);
  }

  /**
   * Resets the clip and redraws the tiled background through the active layout. Then it draws the
   * centered title, a band viewY high from y 25, and the left and right strings at y 28.
   */
  public final void drawHeader(Graphics graphics, String title, String left, String right) {
    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    GameCanvas.layout.drawAll(graphics);
    GameCanvas.fireMenuItem.drawString(graphics, title, GameCanvas.centerX, 2, 2);
    graphics.setColor(6192786);
    graphics.fillRect(0, 25, GameCanvas.screenWidth, BaseScreen3.viewY);
    GameCanvas.upMenuItem.drawString(graphics, left, 10, 28, 0);
    GameCanvas.upMenuItem.drawString(graphics, right, GameCanvas.screenWidth - 10, 28, 1);
  }

  /**
   * Variant 0 and variant 1 each pick their own file; any other value takes the third. All three
   * are 60x46 frame sheets. On IOException the previous dealerSprite stays.
   */
  public final void loadDealer(int variant) {
    try {
      if (variant == 0) {
        TableView.dealerSprite = new SpriteSheet(Image.createImage(new StringBuffer(String.valueOf(StringTable.basePath()))
            .append(BattleScreen2.copyValueOf("", (17 + (17 << 2) + (4 + 4)) / (5 << 2), 7)).toString()), 60, 46);
        return;
      }
      if (variant == 1) {
        TableView.dealerSprite = new SpriteSheet(Image.createImage(new StringBuffer(String.valueOf(StringTable.basePath()))
            .append(PackedResources.lastIndexOf(((23 << 4) + (4 + (4 + 4))) / (23 + (23 + 23)), "")).toString()),
            60, 46);
        return;
      }
      TableView.dealerSprite = new SpriteSheet(Image.createImage(new StringBuffer(String.valueOf(StringTable.basePath()))
          .append(PackedResources.lastIndexOf((23 * 14 + (4 + (4 + 4))) / (14 << 2), "")).toString()), 60, 46);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Restores the palette and reloads corner sprites, background tile, the eight frame parts and
   * the round corners from files. An IOException skips everything after the failing load.
   */
  public final void reset() {
    try {
      ScrollPanel.palette = new int[] { 29555, 16777215, 23135, 35217, 2716523, 11074288 };
      cornerSprites = new SpriteSheet(Image.createImage(new StringBuffer(String.valueOf(StringTable.basePath()))
          .append(WorldScreen.decode((18 * 12 + (4 + (4 + 4))) / (18 + (18 + 18)), 59, "$%nn9w?&3p>")).toString()), 8, 8);
      backgroundTile = Image.createImage(new StringBuffer(String.valueOf(StringTable.basePath()))
          .append(PackedResources.lastIndexOf((15 + 15 + (15 << 2) + (3 + 3)) / (6 + (6 + 6)), "#cka}m>7#")).toString());
      frameParts = new Image[8];
      for (int index = 0; index < 8; index++) {
        frameParts[index] = Image.createImage(new StringBuffer(String.valueOf(StringTable.basePath()))
            .append(WorldScreen.decode((11 * 10 + (4 + 4)) / (10 + 10), 117, "#g$*-0")).append(index)
            .append(BattleScreen2.copyValueOf("(fhq", ((16 << 2) + (3 + 3)) / (4 + (4 + 4)), 16)).toString());
      }
      roundCorners = new SpriteSheet(Image.createImage(new StringBuffer(String.valueOf(StringTable.basePath()))
          .append(PackedResources.lastIndexOf((10 + 10 + (10 << 2) + (3 + (3 + 3))) / (10 + (10 + 10)), "&fp\u007f{$e&/+"))
          .toString()), 10, 10);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Reopens the pack just long enough to reload the corner sprites. It then sets the background
   * tile, round corners and several other views' image caches to null.
   */
  public final void releaseImages() {
    ScrollPanel.palette = new int[] { 29555, 16777215, 23135, 35217, 2716523, 11074288 };
    PackedResources.load(StringTable.packFile);
    cornerSprites = SpriteSheet.load(WorldScreen.decode(((6 << 2) + (3 + 3)) / (6 + (6 + 6)), 27, ""), 8, 8);
    PackedResources.dispose();
    backgroundTile = null;
    roundCorners = null;
    RoomList.images = null;
    ShopView.images = null;
    SeatLayout.cache = null;
    ChipView.cache = null;
    Avatar.cache = null;
    ProfileView.images = null;
  }

  /**
   * Loads the room icons that drawList needs and the table image. An IOException skips the loads
   * that follow it.
   */
  public final void onPause() {
    try {
      roomIconSprite = new SpriteSheet(Image.createImage(new StringBuffer(String.valueOf(StringTable.basePath()))
          .append(SoundPlayer.decodeText("rxxk|w(7+|/b~", ((15 << 3) + (4 + 4)) / (15 + 15))).toString()), 45, 44);
      new SpriteSheet(Image.createImage(new StringBuffer(String.valueOf(StringTable.basePath()))
          .append(WorldScreen.decode((14 + (14 + 14) + (3 + 3)) / (3 + (3 + 3)), 43, "#c#ot&cx6d45~|")).toString()), 11, 4);
      TableView.tableImage = Image.createImage(new StringBuffer(String.valueOf(StringTable.basePath()))
          .append(PackedResources.lastIndexOf((15 * 9 + (4 + 4)) / (15 + 15), "$b`n{'c(-)")).toString());
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Sets the image caches of badges, table, avatar, rank and event views to null.
   */
  public final void clearCaches() {
    Badges.cache = null;
    TableView.cache = null;
    Avatar.cache = null;
    RankView.images = null;
    EventView.images = null;
  }

  /**
   * Draws the player's side panel. A positive expanded value raises the band from 30 to 50 pixels
   * and moves its center down 40. The side label is entry 0 when side is 1 and entry 1 otherwise.
   * The two arrow frames sit 35 pixels plus half of leftWidth or rightWidth either side of center.
   * The avatar, level and money lines follow at fixed offsets below.
   */
  public final void drawPlayerSide(Graphics graphics, int expanded, int side, int leftWidth, int rightWidth) {
    graphics.setColor(12442838);
    int offset = 0;
    int bandHeight = 30;
    if (expanded > 0) {
      bandHeight = 50;
      offset = 40;
    }
    graphics.fillRect(4, ScrollPanel.rowHeightByte + 20 + MenuScreen.smallLineHeight / 2 + offset - bandHeight / 2,
        ScrollPanel.getInstance().panelWidth - 8, bandHeight);
    GameCanvas.leftMenuItem.drawString(graphics, side == 1 ? StringTable.sideLabels[0] : StringTable.sideLabels[1],
        ScrollPanel.getInstance().panelWidth / 2, ScrollPanel.rowHeightByte + 20, 2);
    ScrollPanel.spriteSheet.drawFrame(0, ScrollPanel.getInstance().panelWidth / 2 - 35 - leftWidth / 2,
        ScrollPanel.rowHeightByte + 20 + MenuScreen.smallLineHeight / 2 + offset, 4, 3, graphics);
    ScrollPanel.spriteSheet.drawFrame(0, ScrollPanel.getInstance().panelWidth / 2 + 35 + rightWidth / 2,
        ScrollPanel.rowHeightByte + 20 + MenuScreen.smallLineHeight / 2 + offset, 7, 3, graphics);
    GameMidlet.player.renderAt(graphics, ScrollPanel.getInstance().panelWidth / 2 + 1, ScrollPanel.rowHeightByte + 87, false);
    GameCanvas.leftMenuItem.drawString(graphics,
        new StringBuffer(String.valueOf(StringTable.levelLabel)).append(GameMidlet.player.level)
            .toString(),
        ScrollPanel.getInstance().panelWidth / 2, ScrollPanel.rowHeightByte + 100, 2);
    GameCanvas.leftMenuItem.drawString(graphics,
        new StringBuffer(String.valueOf(StringTable.moneyLabel)).append(GameMidlet.player.label).toString(),
        ScrollPanel.getInstance().panelWidth / 2, ScrollPanel.rowHeightByte + 115, 2);
  }

  public final void handleOptionsInput() {
    if (GameCanvas.pointerHeld) {
      // Pointer targets are tested in order, and the first hit consumes pointerHeld. The 40x40
      // center box sets cursor 0, and a box near the avatar, shifted by its flags, sets cursor 1.
      // Boxes 40 pixels left and right of center, at the current cursor's row (50 pixels per row),
      // move the cursor by -1 or +1 with a 6-tick cooldown or delay.
      if (GameCanvas.isPointerInRegionOrHeld(ScrollPanel.getInstance().x + ScrollPanel.getInstance().panelWidth / 2 - 20,
          ScrollPanel.getInstance().y + ScrollPanel.rowHeightByte + MenuScreen.smallLineHeight / 2, 40, 40)) {
        MainMenuScreen.getInstance().setCursor(0);
        GameCanvas.pointerHeld = false;
      } else if (GameCanvas.isPointerInRegionOrHeld(ScrollPanel.getInstance().x + ScrollPanel.getInstance().panelWidth / 2 - 20,
          ScrollPanel.getInstance().y + ScrollPanel.rowHeightByte + 95 - ((Widget) GameMidlet.player).flags / 2 - 20,
          40, 45)) {
        MainMenuScreen.getInstance().setCursor(1);
        GameCanvas.pointerHeld = false;
      } else if (GameCanvas.isPointerInRegionOrHeld(ScrollPanel.getInstance().x + ScrollPanel.getInstance().panelWidth / 2 - 20 - 40,
          ScrollPanel.getInstance().y + ScrollPanel.rowHeightByte + MenuScreen.smallLineHeight / 2
              + 50 * MainMenuScreen.getInstance().cursor,
          40, 40)) {
        MainMenuScreen.getInstance().moveCursor(-1);
        MainMenuScreen.getInstance().cooldown = 6;
        GameCanvas.pointerHeld = false;
      } else if (GameCanvas.isPointerInRegionOrHeld(ScrollPanel.getInstance().x + ScrollPanel.getInstance().panelWidth / 2 - 20 + 40,
          ScrollPanel.getInstance().y + ScrollPanel.rowHeightByte + MenuScreen.smallLineHeight / 2
              + 50 * MainMenuScreen.getInstance().cursor,
          40, 40)) {
        MainMenuScreen.getInstance().moveCursor(1);
        MainMenuScreen.getInstance().delay = 6;
        GameCanvas.pointerHeld = false;
      }
    }
    // Only the first matching key is handled per call. Keys 2 and 8 set the cursor one lower or
    // higher; keys 4 and 6 mirror the left and right touch boxes.
    if (GameCanvas.consumeKey(2)) {
      MainMenuScreen.getInstance().setCursor(MainMenuScreen.getInstance().cursor - 1);
      return;
    }
    if (GameCanvas.consumeKey(4)) {
      MainMenuScreen.getInstance().moveCursor(-1);
      MainMenuScreen.getInstance().cooldown = 6;
      return;
    }
    if (GameCanvas.consumeKey(6)) {
      MainMenuScreen.getInstance().moveCursor(1);
      MainMenuScreen.getInstance().delay = 6;
      return;
    }
    if (GameCanvas.consumeKey(8)) {
      MainMenuScreen.getInstance().setCursor(MainMenuScreen.getInstance().cursor + 1);
    }
  }

  public final void drawGroup(Graphics graphics, MenuItem left, MenuItem middle, MenuItem right) {
    // The labels sit on the middle of the bar at the bottom of the clip area: left at x 4, middle
    // centered and right ending at width-4.
    int textY = GameCanvas.clipHeight - GameCanvas.fadeOffset / 2 - MenuScreen.smallLineHeight / 2;
    if (left != null && left.label != "") {
      GameCanvas.rightMenuItem.drawString(graphics, left.label, 4, textY, 0);
    }
    if (middle != null && middle.label != "") {
      GameCanvas.rightMenuItem.drawString(graphics, middle.label, GameCanvas.centerX, textY, 2);
    }
    if (right != null && right.label != "") {
      GameCanvas.rightMenuItem.drawString(graphics, right.label, GameCanvas.screenWidth - 4, textY, 1);
    }
  }

  /**
   * Draws a tiled border. For tile width 10 and width 60, the top edge repeats at x+10 to x+40, is
   * drawn again at x+40 (width minus two tiles), and the right corner goes at x+50. Side tiles are
   * drawn when height holds more than two tiles. A single middle side tile is drawn when height is
   * above 2*tileHeight-20 and at most 3*tileHeight.
   */
  public final void drawFrame(Graphics graphics, int x, int y, int width, int height) {
    int tileWidth = frameParts[0].getWidth();
    int tileHeight = frameParts[0].getHeight();
    graphics.drawImage(frameParts[0], x, y, 0);
    for (int column = 1; column < width / tileWidth - 1; column++) {
      graphics.drawImage(frameParts[1], x + tileWidth * column, y, 0);
    }
    graphics.drawImage(frameParts[1], x + width - (tileWidth << 1), y, 0);
    graphics.drawImage(frameParts[2], x + width - tileWidth, y, 0);
    if (height / tileHeight > 2) {
      for (int row = 1; row < height / tileHeight; row++) {
        graphics.drawImage(frameParts[3], x, y + tileHeight * row, 0);
        graphics.drawImage(frameParts[4], x + width - tileWidth, y + tileHeight * row, 0);
      }
      graphics.drawImage(frameParts[3], x, y + height - (tileHeight << 1), 0);
      graphics.drawImage(frameParts[4], x + width - tileWidth, y + height - (tileHeight << 1), 0);
    }
    if (height > (tileHeight << 1) - 20 && height <= tileHeight * 3) {
      graphics.drawImage(frameParts[3], x, y + height / 2 - tileHeight / 2, 0);
      graphics.drawImage(frameParts[4], x + width - tileWidth, y + height / 2 - tileHeight / 2, 0);
    }
    graphics.drawImage(frameParts[5], x, y + height - tileHeight, 0);
    for (int column = 1; column < width / tileWidth - 1; column++) {
      graphics.drawImage(frameParts[6], x + tileWidth * column, y + height - tileHeight, 0);
    }
    graphics.drawImage(frameParts[6], x + width - (tileWidth << 1), y + height - tileHeight, 0);
    graphics.drawImage(frameParts[7], x + width - tileWidth, y + height - tileHeight, 0);
    graphics.setColor(colorHighlight);
    // The inner fill is always inset 10 pixels, whatever the tile size.
    graphics.fillRect(x + 10, y + 10, width - 20, height - 20);
  }

  /**
   * Fills a band from the left edge, from top+1 down through bottom+1, one row taller when scale
   * is not 1. drawList passes equal top and bottom, which gives a 1-pixel line at scale 1 and a
   * 2-pixel line otherwise.
   */
  public final void fillRow(Graphics graphics, int x, int top, int width, int bottom) {
    if (MenuScreen.scale == 1) {
      graphics.setColor(colorPanel);
      graphics.fillRect(0, top + 1, width, bottom - top + 1);
      return;
    }
    graphics.setColor(colorPanel);
    graphics.fillRect(0, top + 1, width, bottom - top + 2);
  }

  public final void drawHighlight(Graphics graphics, int x, int y, int width, int height) {
    graphics.setColor(colorFrame);
    // The band always starts at x 2.
    graphics.fillRect(2, y, width, height);
  }

  /**
   * The bar body starts one pixel below its top so the edge line above fits in that pixel.
   */
  public final void drawSoftKeyBar(Graphics graphics) {
    graphics.setColor(colorPanel);
    graphics.fillRect(0, GameCanvas.clipHeight - GameCanvas.fadeOffset + 1, GameCanvas.screenWidth,
        GameCanvas.fadeOffset);
    graphics.setColor(colorEdge);
    graphics.fillRect(0, GameCanvas.clipHeight - GameCanvas.fadeOffset, GameCanvas.screenWidth, 1);
  }

  /**
   * Handles the three pointer phases. Held marks the key under the pointer as pressed and consumes
   * the event. Down clears the other keys' flags, or all of them when off any key. Up fires a key
   * only if it is still marked. Pressing left and dragging onto middle clears leftPressed, and
   * middlePressed was never set, so releasing there fires nothing.
   */
  public final void attachItems(MenuItem left, MenuItem middle, MenuItem right) {
    if (GameCanvas.pointerHeld) {
      switch (findSoftKey(left, middle, right)) {
        case 1:
          leftPressed = 1;
          GameCanvas.pointerHeld = false;
          break;
        case 2:
          middlePressed = 1;
          GameCanvas.pointerHeld = false;
          break;
        case 3:
          rightPressed = 1;
          GameCanvas.pointerHeld = false;
          break;
        default:
          break;
      }
    }
    // dragging off a key cancels the other keys' pressed state
    if (GameCanvas.pointerDown) {
      switch (findSoftKey(left, middle, right)) {
        case 1:
          rightPressed = 0;
          middlePressed = 0;
          break;
        case 2:
          rightPressed = 0;
          leftPressed = 0;
          break;
        case 3:
          leftPressed = 0;
          middlePressed = 0;
          break;
        default:
          rightPressed = 0;
          leftPressed = 0;
          middlePressed = 0;
          break;
      }
    }
    if (GameCanvas.pointerUp) {
      switch (findSoftKey(left, middle, right)) {
        case 1:
          if (leftPressed == 1) {
            left.activate();
            GameCanvas.pointerUp = false;
            leftPressed = 0;
            return;
          }
          break;
        case 2:
          if (middlePressed == 1) {
            middlePressed = 0;
            middle.activate();
            GameCanvas.pointerUp = false;
            return;
          }
          break;
        case 3:
          if (rightPressed == 1) {
            rightPressed = 0;
            right.activate();
            GameCanvas.pointerUp = false;
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Hit-tests 95-pixel-wide slots on the bar, checked left, middle, right; only keys with a
   * non-empty label count. At width 176 the middle slot covers 37..132 and the right 81..176.
   * Where slots overlap, the earlier key wins. Returns 1 to 3, or 0 for none.
   */
  private static int findSoftKey(MenuItem left, MenuItem middle, MenuItem right) {
    if (left != null && !left.label.equals("")
        && GameCanvas.isPointerInRegion(0, GameCanvas.clipHeight - GameCanvas.fadeOffset, 95, GameCanvas.fadeOffset)) {
      return 1;
    }
    if (middle != null && !middle.label.equals("") && GameCanvas.isPointerInRegion(GameCanvas.screenWidth / 2 - 43 - 8,
        GameCanvas.clipHeight - GameCanvas.fadeOffset, 95, GameCanvas.fadeOffset)) {
      return 2;
    }
    if (right != null && (!right.label.equals("") && GameCanvas.isPointerInRegion(GameCanvas.screenWidth - 87 - 8,
        GameCanvas.clipHeight - GameCanvas.fadeOffset, 95, GameCanvas.fadeOffset))) {
      return 3;
    }
    return 0;
  }

  /**
   * Draws the room list scrolled by snapX, which serves as the vertical offset here, on top of
   * scroller.originY. Rows run from two above the first visible row to three past the screenful,
   * capped at the list size. With snapX 100, rowHeight 35 and height 320, start is 0 and end is
   * 11.
   */
  public final void drawList(Graphics graphics, Vector rooms, int rowHeight, int selected) {
    GameCanvas.resetGraphics(graphics);
    graphics.translate(0, GameCanvas.scroller.originY);
    graphics.translate(0, -SwipeScroller.snapX);
    int textOffset = (rowHeight - MenuScreen.smallLineHeight) / 2;
    int start;
    if ((start = SwipeScroller.snapX / rowHeight - 2) < 0) {
      start = 0;
    }
    int end;
    if ((end = start + (GameCanvas.screenHeight - 40) / rowHeight + 3) > rooms.size()) {
      end = rooms.size();
    }
    int rowY = 4 + start * rowHeight;
    for (int index = start; index < end; index++) {
      GridEntry entry = (GridEntry) rooms.elementAt(index);
      // Title rows, marked by tableNumber -1, never get the highlight even when selected.
      if (index == selected && entry.tableNumber != -1) {
        GameCanvas.layout.drawHighlight(graphics, 2, rowY, GameCanvas.screenWidth - 4, rowHeight);
      }
      // a table number of -1 marks a section title row
      if (entry.tableNumber == -1) {
        GameCanvas.rightMenuItem.drawString(graphics, StringTable.sectionTitles[entry.group], 15,
            rowY + 8 + (GameCanvas.screenMode == 0 ? -4 : 0), 0);
        GameCanvas.layout.fillRow(graphics, 0, rowY + 25, GameCanvas.screenWidth, rowY + 25);
      } else {
        roomIconSprite.drawFrame(0, 22, rowY + rowHeight / 2 + 1, 0, 3, graphics);
        GameCanvas.upMenuItem.drawString(graphics,
            new StringBuffer(String.valueOf(StringTable.tableLabel)).append(entry.tableNumber).toString(), 50,
            rowY + textOffset, 0);
        // Only status values 0 to 2 have a badge frame.
        if (entry.status >= 0 && entry.status <= 2) {
          Badges.levelSprites.drawFrame(entry.status, GameCanvas.screenWidth - 20, rowY + rowHeight / 2, 0, 3,
              graphics);
        }
      }
      rowY += rowHeight;
    }
  }

  /**
   * A rounded box with 10x10 corner frames, filled and edged with the same two values as palette
   * entries 0 and 1. Three fills cover the center and the two side columns, then 1-pixel lines
   * draw the straight edges between the corners.
   */
  public final void drawShadow(Graphics graphics, int x, int y, int width, int height) {
    roundCorners.drawRow(0, x, y, 0, graphics);
    roundCorners.drawRow(1, x + width - 10, y, 0, graphics);
    roundCorners.drawRow(2, x, y + height - 10, 0, graphics);
    roundCorners.drawRow(3, x + width - 10, y + height - 10, 0, graphics);
    graphics.setColor(29555);
    graphics.fillRect(x + 10, y + 1, width - 20, height - 2);
    graphics.fillRect(x + 1, y + 10, 9, height - 20);
    graphics.fillRect(x + width - 10, y + 10, 9, height - 20);
    graphics.setColor(16777215);
    graphics.fillRect(x + 10, y, width - 20, 1);
    graphics.fillRect(x + 10, y + height - 1, width - 20, 1);
    graphics.fillRect(x, y + 10, 1, height - 20);
    graphics.fillRect(x + width - 1, y + 10, 1, height - 20);
  }
}
