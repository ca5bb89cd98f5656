/*
 * A paged grid menu drawn over whichever screen opened it. setData stores one Vector of MenuItems
 * per page, with an optional fallback item for pages that have no list. updateLayout configures
 * GameCanvas.scroller for the current page's 5-column grid, update moves the selection with keys
 * and pointer, and paint draws the grid, a hint tooltip or strip and, while popupOpen, a level
 * picker. Static state shared across methods (pageIndex, selectedIndex2, level, wrapped,
 * popupOpen) links these steps, and refreshSelection must follow any change to it so that
 * centerItem matches the cell. onEnter2 records parentScreen, which update2, paint, onPointer and
 * exitScreen all use, so it has to run first.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

public final class PageMenu extends BaseScreen3 {
   private static String[] titles;
   private int pageCount;
   public Vector[] itemLists;
   private Vector fallbackItems;
   private MenuItem[] pageFocus;
   private boolean[] pageLocked;
   private String[] pageTitles;
   public static String selectedText;
   public static int selectedIndex2 = 0;
   public static boolean popupOpen = false;
   private static int level = 0;
   public static int scrollX = 0;
   private static Vector hints = new Vector();
   private static BaseScreen3 parentScreen;
   private int timer = 0;
   private int lastTick = 0;
   public boolean closing = false;
   public static boolean needsRedraw = false;
   public static boolean titled = false;
   private static boolean wrapped = false;
   private static int popupWidth = 0;
   private static String infoText = "";
   private boolean cursorHidden = false;
   private int titleScroll = 0;
   public static PageMenu instance;
   public static int gridWidth;
   public static int panelHeight;
   private static int offsetX;
   public static int offsetY;
   public static int cellSize2;
   public static int visibleRows = 5;
   private static int columns = 5;
   private static int rows;
   private static int lineHeight2;
   private static int topMargin;
   public static int pageIndex;
   private int hintWidth;
   private static int panelMargin;
   private int leftFlash;
   private int rightFlash;

   /**
    * Lazily built single instance. The constructor reads MenuScreen and GameCanvas sizes, so those
    * must be set before the first call.
    */
   public static PageMenu getInstance() {
      if (instance == null) {
         instance = new PageMenu();
      }

      return instance;
   }

   public final void onEnter2() {
      // Re-entering while this menu is already current keeps the earlier parent, so parentScreen
      // never points back at the menu itself.
      if (GameCanvas.currentScreen != this)
      parentScreen = GameCanvas.currentScreen;
      // The timer starts at screen height plus 50, and update2 halves it toward zero every frame.
      this.timer = GameCanvas.screenHeight + 50;
      this.lastTick = GameCanvas.nowSeconds();
      needsRedraw = true;
      // The default popup width is 86, widened by 40 per screenMode step: mode 1 gives 126.
      popupWidth = 86;
      if (GameCanvas.screenMode != 0) {
         popupWidth += 40 * GameCanvas.screenMode;
      }

      titled = false;
      super.onEnter2();
   }

   /**
    * Command 0 leaves and 1 runs the selected item. Commands 8 to 11 use arg as an index into a
    * TownScreen or MapStore list and silently ignore out-of-range values. Command 15 may send an
    * attack and then exits.
    */
   public final void onCommand(int command, int arg) {
      switch(command) {
      case 0:
         this.exitScreen();
         return;
      case 1:
         this.select();
         return;
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 12:
      case 13:
      default:
         break;
      case 7:
         TownScreen.getInstance().startBattle(arg, 0);
         break;
      case 8:
         if (arg < MapStore.objects.size()) {
            LevelObject obj = (LevelObject)MapStore.objects.elementAt(arg);
            TownScreen.getInstance().showInfo(obj);
         }
         break;
      case 9:
         if (arg < MapStore.spawns.size()) {
            SpriteData2 spawn = (SpriteData2)MapStore.spawns.elementAt(arg);
            TownScreen.getInstance().startBattle(spawn.xPos, 4);
         }
         break;
      case 10:
         if (arg < TownScreen.stock.size()) {
            ItemRecord2 record = (ItemRecord2)TownScreen.stock.elementAt(arg);
            TownScreen.getInstance().selectRecord(record.itemId, record.name);
         }
         break;
      case 11:
         if (arg < TownScreen.rewards.size()) {
            ItemRecord2 reward = (ItemRecord2)TownScreen.rewards.elementAt(arg);
            SpriteData2 unit = TownScreen.findPlayerUnit(reward.itemId);
            TownScreen.getInstance().selectRecord(unit.xPos, unit.label);
         }
         break;
      case 15: {
         // Only slot 1 holds a code (102); slot 0 stays 0. The attack is sent when arg is 1, or
         // when no map is loaded (mapId -1) and arg is 0.
         byte[] attackCodes = new byte[2];
         attackCodes[1] = 102;
         if (arg != 0 || GameMap.mapId == -1) {
            WorldScreen.getInstance();
            WorldScreen.sendAttack(attackCodes[arg]);
         }

         getInstance().exitScreen();
      }
      case 14:
      }

   }

   public final void onPointer(int x, int y) {
      parentScreen.onPointer(x, y);
   }

   /**
    * While the popup is open, the first call only closes it. Otherwise the scroller is stopped and
    * the parent is re-entered, which also runs any tutorial step that applies.
    */
   public final void exitScreen() {
      if (popupOpen) {
         popupOpen = false;
      } else {
         GameCanvas.scroller.active = false;
         this.closing = false;
         parentScreen.onEnter2();
         if (GameCanvas.flagR) {
            // On map 25 with a tutorial step pending, the step is restarted, and step 2 advances
            // to 3. Map 57 starts the tutorial intro instead.
            if (GameMap.mapId == 25 && TutorialScreen.levelStep != 0) {
               GameCanvas.transition = new TutorialScreen();
               if (TutorialScreen.levelStep == 2) {
                  TutorialScreen.levelStep = 3;
               }

               GameCanvas.transition.startLevelStep(WorldScreen.instance);
               GameMidlet.player.direction = Walker.defaultQueueSize;
            } else if (GameMap.mapId == 57) {
               (GameCanvas.transition = new TutorialScreen()).startIntro(WorldScreen.instance);
            }
         }

      }
   }

   public final void onEnter() {
      this.rightItem = new MenuItem(StringTable.okLabel, 0);
      this.centerItem = new MenuItem(StringTable.selectLabel, 1);
   }

   public PageMenu() {
      // Cells are 30 px per scale unit, forced to 24 on screens narrower than 150 px and to 35 in
      // screenMode 1. The mode check comes last, so it wins.
      this.hintWidth = 80 * MenuScreen.scale;
      lineHeight2 = MenuScreen.lineHeight;
      cellSize2 = 30 * MenuScreen.scale;
      if (GameCanvas.screenWidth < 150) {
         cellSize2 = 24;
      }

      if (GameCanvas.screenMode == 1) {
         cellSize2 = 35;
      }

      computeLayout();
      this.onEnter();
      // Example: scale 1 and mode 0 give 25 + 40 + 0 = 65; scale 2 and mode 1 give 0 + 80 + 10 =
      // 90.
      panelMargin = 25 * (2 - MenuScreen.scale) + 40 * (GameCanvas.screenMode + 1) + 10 * (MenuScreen.scale - 1);
   }

   /**
    * The grid is always 5 cells wide and the panel 6 cells high. With cellSize2 30 and menuX 4,
    * gridWidth is 167 and panelHeight is 194, and offsetX centres the 150 px of cells on centerX.
    */
   public static void computeLayout() {
      gridWidth = cellSize2 * 5 + 11 + MenuScreen.menuX + 2;
      panelHeight = cellSize2 * 6 + 10 + MenuScreen.menuX;
      offsetX = GameCanvas.centerX - cellSize2 * 5 / 2;
      offsetY = (GameCanvas.screenHeight - BaseScreen3.rowHeight) / 2 - panelHeight / 2;
   }

   public static int getLevel() {
      return level;
   }

   /**
    * An index past the end of the page, such as a blank grid cell, does nothing. Selection is
    * refreshed afterwards because the action may change the lists.
    */
   private void select() {
      if (selectedIndex2 < this.itemLists[pageIndex].size()) {
         ((MenuItem)this.itemLists[pageIndex].elementAt(selectedIndex2)).action.execute();
         this.refreshSelection();
      }

   }

   public static void openPopup() {
      popupOpen = true;
      updateHint();
   }

   public static boolean isPopupOpen() {
      return popupOpen;
   }

   /**
    * Null text is skipped. Each hint's width is measured once with the left soft-key font and
    * stored for scrolling.
    */
   public static void addHint(String text) {
      if (text != null) {
         hints.addElement(new ScrollingText(text, GameCanvas.leftMenuItem.stringWidth(text)));
      }

   }

   /**
    * Resets to page 0 and sizes the per-page focus, lock and title arrays to lists.length. titles
    * needs at least as many entries as lists, and a null list marks a page drawn from fallback
    * instead.
    */
   public final void setData(String[] titles, Vector[] lists, Vector fallback) {
      pageIndex = 0;
      this.itemLists = lists;
      this.pageFocus = new MenuItem[lists.length];
      this.pageLocked = new boolean[lists.length];
      this.pageTitles = new String[lists.length];
      this.fallbackItems = fallback;
      PageMenu.titles = titles;
      System.out.println(new StringBuffer(PackedResources.lastIndexOf((17 * 12 + (4 << 2)) / (17 << 2), "kqdNz$!2,9b#")).append(this.itemLists.length).toString());
      // The page count is fixed here from lists.length, and changePage wraps against it.
      this.pageCount = this.itemLists.length;
      popupOpen = false;
      ScrollPanel.getInstance().show(PageMenu.titles[pageIndex], gridWidth, panelHeight, this.pageCount);
      this.updateLayout();
   }

   /**
    * Rows are size/5, plus one for a partial row. Five visible rows are used only with at least 3
    * full rows and no title, lock or closing; otherwise two. Rows are never fewer than
    * visibleRows. For example, 12 items give 2 full rows, so 2 visible rows and 3 rows in total;
    * 15 items give 5 visible rows and 5 rows.
    */
   public final void updateLayout() {
      selectedIndex2 = 0;
      topMargin = 0;
      if (titled || this.pageLocked[pageIndex]) {
         topMargin = MenuScreen.lineHeight;
      }

      if (this.itemLists[pageIndex] != null) {
         if ((rows = this.itemLists[pageIndex].size() / 5) >= 3 && !this.closing && !titled && !this.pageLocked[pageIndex]) {
            visibleRows = 5;
         } else {
            visibleRows = 2;
         }

         if (this.itemLists[pageIndex].size() % 5 != 0) {
            ++rows;
         }

         if (rows < visibleRows) {
            rows = visibleRows;
         }
      }

      // A page without a list becomes a single-column grid with one slot for its fallback item.
      int itemCount = 1;
      if (this.itemLists[pageIndex] == null) {
         columns = 1;
      } else {
         itemCount = this.itemLists[pageIndex].size();
         columns = 5;
      }

      // In two-row mode, scrollX is minus half a cell, which makes the viewport taller by that
      // half: with 30 px cells it is 60 + 15 = 75 px.
      scrollX = -cellSize2 / 2;
      if (visibleRows > 2 || titled || this.pageLocked[pageIndex]) {
         scrollX = 0;
      }

      int extraTop = !titled && !this.pageLocked[pageIndex] ? 0 : topMargin;
      // The scroller's top sits under the ScrollPanel header, pushed down one more line when a
      // title or lock line is shown.
      GameCanvas.scroller.start(offsetX, ScrollPanel.getInstance().y + ScrollPanel.rowHeightByte + MenuScreen.menuX + extraTop, cellSize2, cellSize2, cellSize2 * columns, cellSize2 * rows, cellSize2 * 5, visibleRows * cellSize2 - scrollX, itemCount);
      this.refreshSelection();
      ScrollPanel.getInstance().setLabel(titles[pageIndex], pageIndex);
   }

   public final void update2() {
      // The parent keeps updating underneath because this menu is only an overlay.
      parentScreen.update2();
      if (this.timer != 0) {
         // An arithmetic right shift rounds toward minus infinity: 370 steps to 185, 92, 46, 23,
         // 11, 5, 2, 1, 0. A negative value sticks at -1, which the next check forces to 0.
         this.timer += -this.timer >> 1;
      }

      if (this.timer == -1) {
         this.timer = 0;
      }

      if (this.itemLists[pageIndex] != null) {
         int size = this.itemLists[pageIndex].size();

         for(int index = 0; index < size; ++index) {
            // Items are updated only while needsRedraw is set, that is, after refreshSelection and
            // until reset clears it.
            if (needsRedraw) {
               ((MenuItem)this.itemLists[pageIndex].elementAt(index)).update();
            }
         }
      }

      if (this.pageFocus[pageIndex] != null) {
         this.leftItem = this.pageFocus[pageIndex];
      } else {
         this.leftItem = null;
      }

   }

   public static void initConfig() {
      GameMidlet.keyText = TownScreen.indexOf("f~(5a.", ((9 << 3) + (4 + 4)) / (9 + 9), 44);
      GameUtils.resourcePath = TileInfo.decode("k\"cdh.", (23 * 17 + (4 + (4 + 4))) / (23 + (23 + 23)), 67);
      ScrollPanel.title = GameCanvas.shiftString(GameMidlet.keyText, -2);
   }

   /**
    * page must be below the number of lists given to setData.
    */
   public final void setPageFocus(MenuItem item, int page) {
      this.pageFocus[page] = item;
   }

   public final void update() {
      // With the popup open, left and right keys (codes 4 and 6) step the level and flash that
      // arrow for 5 frames instead of moving the cursor.
      if (popupOpen) {
         if (GameCanvas.consumeKey(4)) {
            this.changeLevel(-1);
            this.leftFlash = 5;
         } else if (GameCanvas.consumeKey(6)) {
            this.changeLevel(1);
            this.rightFlash = 5;
         }

         if (GameCanvas.isPointerInRegionOrHeld(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - GameCanvas.fadeOffset)) {
            GameCanvas.pointerHeld = false;
         }

         if (GameCanvas.pointerUp) {
            // The popup is placed under the selected cell so that the tap zones below line up with
            // its arrows. cellX + cellSize2/2 - popupWidth/2 is the popup's left edge relative to
            // the grid.
            int cellX = selectedIndex2 % columns * cellSize2;
            int cellBottom = (selectedIndex2 / columns + 1) * cellSize2;
            // keep the popup inside the screen horizontally
            if (cellX + cellSize2 / 2 - popupWidth / 2 + offsetX + 5 < 0) {
               cellX = -cellSize2 / 2 + popupWidth / 2 - offsetX - 5;
            } else if (cellX + cellSize2 / 2 - popupWidth / 2 + popupWidth > GameCanvas.screenWidth) {
               cellX = GameCanvas.screenWidth - popupWidth - cellSize2 / 2 + popupWidth / 2;
            }

            int popupX = cellX + offsetX;
            int popupY = cellBottom + (offsetY + ScrollPanel.rowHeightByte + MenuScreen.menuX);
            // rowStep is a quarter of the usable popup height, and arrowY is the middle of its
            // second row.
            int rowStep = (panelMargin - (MenuScreen.menuX << 1)) / 4;
            int contentY = popupY + (MenuScreen.menuX + 8);
            int arrowX = popupX + cellSize2 / 2 - 35 * (GameCanvas.screenMode + 1) / 2 - 2 - 10 - 10 * MenuScreen.scale;
            int arrowY = contentY + rowStep / 2 + rowStep + MenuScreen.smallLineHeight / 2;
            // There are three tap zones on the arrow row: the left arrow lowers the level, the
            // right arrow 35*(mode+1) px further right raises it, and the gap between them
            // activates the current item.
            if (GameCanvas.isPointerInRegionOrHeld(arrowX, arrowY - 15 * MenuScreen.scale - 5, 20 + 20 * MenuScreen.scale, 30 * MenuScreen.scale)) {
               this.changeLevel(-1);
               this.leftFlash = 5;
            } else if (GameCanvas.isPointerInRegionOrHeld(arrowX + 35 * (GameCanvas.screenMode + 1), arrowY - 15 * MenuScreen.scale - 5, 20 + 20 * MenuScreen.scale, 30 * MenuScreen.scale)) {
               this.changeLevel(1);
               this.rightFlash = 5;
            } else if (GameCanvas.isPointerInRegionOrHeld(arrowX + 20 + 20 * MenuScreen.scale, arrowY - 15 * MenuScreen.scale - 5, arrowX + 35 * (GameCanvas.screenMode + 1) - (arrowX + 20 + 20 * MenuScreen.scale), 30 * MenuScreen.scale)) {
               this.centerItem.activate();
            }
         }

         if (this.leftFlash > 0) {
            --this.leftFlash;
         }

         if (this.rightFlash > 0) {
            --this.rightFlash;
         }
      } else {
         if (GameCanvas.consumeKey(6)) {
            // Right moves within a row. At the last column, on a single-column page, or while the
            // cursor is on the page tabs, it switches page instead, and updateLayout then resets
            // the index to 0.
            if (selectedIndex2 % columns != columns - 1 && columns != 1 && !wrapped) {
               ++selectedIndex2;
            } else {
               this.changePage(1);
            }

            GameCanvas.scroller.setSelected(selectedIndex2);
            this.refreshSelection();
         } else if (GameCanvas.consumeKey(4)) {
            if (selectedIndex2 % columns != 0 && columns != 1 && !wrapped) {
               --selectedIndex2;
            } else {
               this.changePage(-1);
            }

            GameCanvas.scroller.setSelected(selectedIndex2);
            this.refreshSelection();
         } else if (GameCanvas.consumeKey(2)) {
            if (this.itemLists[pageIndex] != null && this.itemLists[pageIndex].size() > 0 && !wrapped) {
               if (selectedIndex2 / columns > 0) {
                  selectedIndex2 -= columns;
               } else {
                  // moving up from the top row leaves the grid for the page tabs
                  for(int page = 0; page < this.itemLists.length; ++page) {
                     // The other tabs get value 4 and wrapped hides the cursor, so left and right
                     // then change pages.
                     if (page != pageIndex) {
                        ScrollPanel.getInstance().setValue(4, page);
                     }
                  }

                  wrapped = true;
               }
            }

            GameCanvas.scroller.setSelected(selectedIndex2);
            this.refreshSelection();
         } else if (GameCanvas.consumeKey(8)) {
            // Down first leaves tab mode and restores the other tabs to 0. Otherwise it moves one
            // row down only if that row exists: index 7 with 3 rows becomes 12, which may point
            // past the last item.
            if (wrapped) {
               wrapped = false;

               for(int page = 0; page < this.itemLists.length; ++page) {
                  if (page != pageIndex) {
                     ScrollPanel.getInstance().setValue(0, page);
                  }
               }
            } else if (columns > 1 && selectedIndex2 / columns + 1 < rows) {
               selectedIndex2 += columns;
            }

            GameCanvas.scroller.setSelected(selectedIndex2);
            this.refreshSelection();
         }

         int pageDelta;
         // findTouchIndex returns a page step for a touch on the tabs, and 0 for no tab.
         if (GameCanvas.pointerHeld && (pageDelta = ScrollPanel.getInstance().findTouchIndex()) != 0) {
            this.changePage(pageDelta);
            GameCanvas.pointerHeld = false;
         }
      }

      super.update();
   }

   /**
    * The level wraps within 0 to 99: stepping below 0 gives 99 and stepping above 99 gives 0.
    */
   private void changeLevel(int delta) {
      if ((level += delta) < 0) {
         level = 99;
      }

      if (level > 99) {
         level = 0;
      }

      this.refreshSelection();
      updateHint();
   }

   /**
    * Ignored while the popup is open. Tapping the cell that is already selected activates it
    * unless quiet is true.
    */
   public final void setSelectedIndex(int index, boolean quiet) {
      if (popupOpen) {
         return;
      }

      if (selectedIndex2 == index && this.centerItem != null && !quiet) {
         this.centerItem.activate();
      }

      selectedIndex2 = index;
      this.refreshSelection();
   }

   /**
    * Page 1 scales the selected spawn's two values by level, and other pages scale the selected
    * tile's amounts. selectedIndex2 must be a valid index into that array or Vector.
    */
   private static void updateHint() {
      if (pageIndex == 1) {
         SpriteData2 spawn = (SpriteData2)MapStore.spawns.elementAt(selectedIndex2);
         infoText = GameCanvas.formatCount(spawn.valueA * level, spawn.valueB * level, true);
      } else {
         infoText = GameCanvas.formatCount(MapStore.tiles[selectedIndex2].amounts[0] * level, MapStore.tiles[selectedIndex2].amounts[1] * level, true);
      }

      // The width is the text width plus 16 and 30 per mode, but at least 86 per scale unit. Any
      // nonzero screenMode replaces it with the fixed 86 + 40*mode.
      popupWidth = GameCanvas.leftMenuItem.stringWidth(infoText) + 16 + 30 * GameCanvas.screenMode;
      if (popupWidth < 86 * MenuScreen.scale) {
         popupWidth = 86 * MenuScreen.scale;
      }

      if (GameCanvas.screenMode != 0) {
         popupWidth = 86 + 40 * GameCanvas.screenMode;
      }

   }

   /**
    * Wraps by steps of one: with 3 pages, +1 from page 2 gives 0 and -1 from page 0 gives 2.
    */
   public final void changePage(int delta) {
      pageIndex += delta;
      if (pageIndex == this.pageCount) {
         pageIndex = 0;
      }

      if (pageIndex < 0) {
         pageIndex = this.pageCount - 1;
      }

      this.updateLayout();
   }

   /**
    * The center item is the selected grid item. Past the end, or on a page without a list, it is
    * that page's fallback item, and it is left unchanged if that entry is null. It becomes null
    * only when there is no fallback for the page.
    */
   public final void refreshSelection() {
      if (this.itemLists[pageIndex] != null && selectedIndex2 < this.itemLists[pageIndex].size()) {
         this.centerItem = (MenuItem)this.itemLists[pageIndex].elementAt(selectedIndex2);
      } else if (this.fallbackItems != null && pageIndex < this.fallbackItems.size()) {
         MenuItem fallback;
         if ((fallback = (MenuItem)this.fallbackItems.elementAt(pageIndex)) != null) {
            this.centerItem = fallback;
         }
      } else {
         this.centerItem = null;
      }

      needsRedraw = true;
      // Restarting lastTick hides the tooltip until the next whole second has passed.
      this.lastTick = GameCanvas.nowSeconds();
   }

   /**
    * true hides the selection box in paint.
    */
   public final void setFocused(boolean hidden) {
      this.cursorHidden = hidden;
   }

   public final void paint(Graphics g) {
      // The parent is painted first as the backdrop, then the panel, then everything is translated
      // to the grid's top-left.
      parentScreen.paintOverlay(g);
      GameCanvas.resetGraphics(g);
      ScrollPanel.getInstance().paint(g);
      g.setColor(0);
      g.translate(offsetX, ScrollPanel.getInstance().y + ScrollPanel.rowHeightByte + MenuScreen.menuX);
      if (titled) {
         // The stats line is clipped to gridWidth-20. When wider, it scrolls left one pixel per
         // frame and restarts once it has run 50 px past the end.
         String text = GameCanvas.formatTimeAndCount(GameMidlet.player.stats[0], GameMidlet.player.stats[2], GameMidlet.player.points, true);
         int textWidth = GameCanvas.downMenuItem.stringWidth(text);
         int scroll = this.titleScroll;
         if (GameUtils.abs(scroll) > textWidth + 20 - (gridWidth - 20)) {
            scroll = 0;
         }

         g.setClip(0, 0, gridWidth - 20, 20);
         GameCanvas.downMenuItem.drawString(g, text, scroll, 0, 0);
         if (textWidth > gridWidth - 20) {
            if (GameUtils.abs(this.titleScroll) > textWidth + 50 - (gridWidth - 20)) {
               this.titleScroll = 0;
            }

            --this.titleScroll;
         }

         g.translate(0, topMargin);
      }

      if (this.itemLists[pageIndex] != null) {
         if (this.pageLocked[pageIndex]) {
            GameCanvas.downMenuItem.drawString(g, this.pageTitles[pageIndex], 0, 0, 0);
            g.translate(0, topMargin);
         }

         // The clip covers the visible rows, including the extra half cell in two-row mode, and
         // the translate by -snapX applies the scroll.
         g.setClip(0, 0, 5 * cellSize2, visibleRows * cellSize2 - scrollX);
         g.translate(0, -SwipeScroller.snapX);

         // Frames are drawn for every cell of the rows*columns grid, including empty ones.
         for(int cell = 0; cell < rows * columns; ++cell) {
            ScrollPanel.drawFrame(g, cellSize2 * (cell % columns), cellSize2 * (cell / columns), cellSize2, cellSize2);
         }

         if (!this.cursorHidden && !wrapped) {
            ScrollPanel.fillBox(3 + selectedIndex2 % columns * cellSize2, selectedIndex2 / columns * cellSize2 + 3, cellSize2 - 5, cellSize2 - 5, 2293623, g);
         }

         int size = this.itemLists[pageIndex].size();
         // only draw the rows that are currently scrolled into view
         int first;
         // Only the visible rows plus one are drawn: with snapX 45 and 30 px cells, first is 5 and
         // last is 5 + 6*5 = 35, capped at the list size.
         if ((first = SwipeScroller.snapX / cellSize2 * columns) < 0) {
            first = 0;
         }

         int last;
         if ((last = SwipeScroller.snapX / cellSize2 * columns + (visibleRows + 1) * columns) > this.itemLists[pageIndex].size()) {
            last = this.itemLists[pageIndex].size();
         }

         for(int index = first; index < last && index < size; ++index) {
            ((MenuItem)this.itemLists[pageIndex].elementAt(index)).paint(g, cellSize2 * (index % columns), cellSize2 * (index / columns));
         }

         // Undoes the scroll and then moves down by the extra half cell, so the hint area starts
         // just below the viewport.
         g.translate(0, SwipeScroller.snapX - scrollX);
         g.setClip(0, 0, gridWidth - 9, panelHeight);
         // In two-row mode the hints go in a strip under the grid. When titled with a preview
         // actor, the actor is drawn on a pedestal at the left and the hints shift 60*scale right,
         // with 80 px reserved.
         if (visibleRows == 2) {
            if (titled && WorldScreen.previewActor != null) {
               g.translate(0, topMargin);
               g.setColor(10674392);
               g.fillTriangle(30 * MenuScreen.scale, visibleRows * cellSize2 - (MenuScreen.scale == 2 ? 10 : 0), 8 * MenuScreen.scale, visibleRows * cellSize2 + 40 * MenuScreen.scale, 30 * MenuScreen.scale + 22 * MenuScreen.scale, visibleRows * cellSize2 + 40 * MenuScreen.scale);
               g.setColor(13364969);
               g.fillArc(8 * MenuScreen.scale, visibleRows * cellSize2 + 40 * MenuScreen.scale - 10 * MenuScreen.scale, 44 * MenuScreen.scale, 20 * MenuScreen.scale, 0, 360);
               WorldScreen.previewActor.renderAt(g, 30 * MenuScreen.scale, visibleRows * cellSize2 + 45 * MenuScreen.scale, false);
               g.translate(60 * MenuScreen.scale, 0);
            }

            if (hints != null && selectedIndex2 < this.itemLists[pageIndex].size()) {
               int reserved = titled ? 80 : 0;
               g.setClip(0, visibleRows * cellSize2, gridWidth - reserved + 5, panelHeight);

               for(int line = 0; line < hints.size(); ++line) {
                  ScrollingText hint = (ScrollingText)hints.elementAt(line);
                  int shift = 0;
                  // Hints wider than the strip scroll through ScrollingText, and only a
                  // non-negative offset shifts the text.
                  if (hint.length > gridWidth + 5 - reserved) {
                     hint.scroll(gridWidth + 5 - reserved);
                     if (hint.offset >= 0) {
                        shift = hint.offset;
                     }
                  }

                  GameCanvas.downMenuItem.drawString(g, hint.text, 2 - shift, visibleRows * cellSize2 + line * lineHeight2, 0);
               }
            }
         } else if (GameCanvas.nowSeconds() - this.lastTick > 0 && !popupOpen && hints != null && selectedIndex2 < this.itemLists[pageIndex].size()) {
            int hintX = selectedIndex2 % columns * cellSize2 - this.hintWidth / 2 + cellSize2 / 2;
            int hintY = (selectedIndex2 / columns + 1) * cellSize2 - SwipeScroller.snapX + 5;
            int hintHeight = hints.size() * MenuScreen.lineHeight + (MenuScreen.menuX << 1) + 8;
            // show the tooltip above the cell when it would run off the bottom
            if (hintY + hintHeight + offsetY + 12 > GameCanvas.screenHeight) {
               hintY -= hintHeight + cellSize2 + 10;
            }

            // The tooltip is then clamped so that it never starts above the screen or runs past
            // its left or right edge.
            if (hintY + offsetY < 0) {
               hintY = -offsetY;
            }

            if (hintX + offsetX + 5 + this.hintWidth > GameCanvas.screenWidth) {
               hintX = GameCanvas.screenWidth - (offsetX + 5 + this.hintWidth);
            } else if (hintX + offsetX < 0) {
               hintX = -offsetX;
            }

            g.setClip(hintX, hintY, this.hintWidth, hintHeight * MenuScreen.scale);
            GameCanvas.layout.drawPanel(g, hintX, hintY, this.hintWidth, hintHeight, ScrollPanel.palette[2], ScrollPanel.palette[3], 1);
            int textX = hintX + MenuScreen.menuX;
            int textY = hintY + (MenuScreen.menuX - MenuScreen.lineHeight / 2);

            for(int line = 0; line < hints.size(); ++line) {
               ScrollingText hint = (ScrollingText)hints.elementAt(line);
               int shift = 0;
               if (hint.length > this.hintWidth + 5) {
                  hint.scroll(this.hintWidth);
                  if (hint.offset >= 0) {
                     shift = hint.offset;
                  }
               }

               GameCanvas.downMenuItem.drawString(g, hint.text, textX - shift, textY + 5 + line * lineHeight2, 0);
            }
         }

         if (popupOpen) {
            // The popup is drawn after resetting the graphics, from the scroller's origin, so it
            // is not clipped by the grid.
            GameCanvas.resetGraphics(g);
            g.translate(offsetX, GameCanvas.scroller.originY);
            GameCanvas.layout.drawGiftItem(g, selectedIndex2, columns, cellSize2, popupWidth, offsetX, panelMargin, pageIndex, level, infoText, this.leftFlash, this.rightFlash);
         }
      } else {
         // A page without a list paints only its fallback item at the panel origin.
         g.setClip(-5, 0, gridWidth - 10, panelHeight);
         ((MenuItem)this.fallbackItems.elementAt(pageIndex)).paint(g, 0, 0);
      }

      // The base soft-key paint is skipped only while a transition is running and an active
      // tutorial is not suppressed.
      if (GameCanvas.transition == null || TutorialScreen.suppressed || !TutorialScreen.active) {
         super.paint(g);
      }

      GameCanvas.paintBackground(g);
   }

   /**
    * Clears the hints and the redraw flag. If the popup is open, its info text and width are
    * recomputed for the current selection.
    */
   public static void reset() {
      needsRedraw = false;
      hints.removeAllElements();
      if (popupOpen) {
         updateHint();
      }

   }
}
