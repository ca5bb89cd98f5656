/*
 * Drives a tile-based level map that the player can visit or, when the level belongs to the
 * player, edit. startLevel takes tile codes and objects, marks each cell's flag in
 * GameMap.cellValueType, finds the entrance and places the player there. update moves a cell
 * cursor while the static editing flag is set, and paintOverlay draws the cursor, the cells a
 * choice may go to and the object being dragged. onCommand and onPointer act on menu choices: they
 * place tiles, move, flip or remove objects, open trade and catalog pages, and send changes
 * through OutgoingPacketWriter. startLevel reads levelData.image, so levelData must be loaded
 * (onAction and loadLevelData) or set before a level starts.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

/**
 * Single map screen; it also implements StringCallback, whose accept sends typed text to the
 * server.
 */
public final class MapScreen extends BaseScreen3 implements StringCallback {
   /**
    * Created lazily by getInstance and shared by every caller.
    */
   public static MapScreen instance;
   /**
    * Cursor column in cells of 24 map units; update keeps it inside 0..GameMap.columns-1.
    */
   private int tileX;
   /**
    * Cursor row in cells, kept inside 0..GameMap.rows-1 by update.
    */
   private int tileY;
   /**
    * Chosen entry, or -1 for none: an index into units while editing tiles, or into
    * RecordCache.objectDefs while moving an object.
    */
   private int selectedType = -1;
   private MenuItem applyItem;
   private MenuItem doneItem;
   private MenuItem menuItem;
   /**
    * Tile codes below this value are open cells and codes at or above it are solid. It is read
    * from the stored level record and replaced by saveLevelData.
    */
   private static short tileBoundary = 0;
   /**
    * Static, so other classes can read whether an object is being carried; resetState and
    * showUnits clear it.
    */
   public static boolean movingObject = false;
   /**
    * This level's MapTile list. The same tiles are also added to GameMap.objects, so both lists
    * must be kept in step when adding or removing.
    */
   private Vector objects;
   /**
    * Level type from startLevel. 4 allows every object kind except 0; other values allow only
    * kinds 1 and 2. It also picks scene 70+mapType.
    */
   public byte mapType = -1;
   /**
    * 1 when the chosen unit index is below tileBoundary (open tile), 0 when it is at or above it,
    * -1 with no choice; paintOverlay uses it to pick the cells to highlight.
    */
   private int tileMode = -1;
   /**
    * Index into objects of the tile being dragged, -1 when none; update moves that tile with the
    * cursor.
    */
   public int movingIndex = -1;
   private int levelId;
   public static boolean editing = false;
   /**
    * Tile catalog from setUnits. An entry whose price and currency are both -1 is neither listed
    * nor accepted as a cell to paint over.
    */
   private LabelInfo[] units;
   /**
    * Cursor cell and type id at the moment a move started (onPointer case 11).
    */
   private GridCell movedFrom;
   /**
    * Entrance point computed in startLevel; column is used as the player's x and row as y, both in
    * map units.
    */
   private GridCell spawnPoint;
   /**
    * Stored level record: image is the tile sheet and regionY the version that onAction compares
    * with the server's.
    */
   private RecordEntry levelData;
   private Image cursorImage;
   /**
    * Cell of the last painted tile, -1 for none; choosing another unit moves the cursor back
    * there.
    */
   private int savedX = -1;
   private int savedY = -1;
   /**
    * Index 0 colours candidate cells, index 1 the cursor box.
    */
   private int[] boxColors = new int[]{1688583, 14744065};
   public int markerX;
   public int markerY;
   /**
    * Objects of this type get flag 111 and cannot be removed through onPointer case 13.
    */
   private short lockedTypeId = 69;
   /**
    * Objects of this type get flag 112 in markFootprint.
    */
   private short specialTypeId = 68;
   /**
    * Copy of GameMap.tileCodes taken on the first showUnits, so it holds the map from before any
    * edit. Done compares against it, and discard or a failed save restores it.
    */
   private short[] tileBackup;
   /**
    * Vertical cursor offset, stepped 0..5 once per paint.
    */
   private int cursorBounce = 0;
   /**
    * Trade state is kept so that refreshTrade and showConfirmResult can rebuild the pages after an
    * item moves.
    */
   private Vector tradeItems;
   private Vector inventoryItems;
   private int tradeId;
   private byte tradeMode;

   public static MapScreen getInstance() {
      if(instance == null) {
         instance = new MapScreen();
      }

      return instance;
   }

   /**
    * Soft keys are rebuilt on every entry because editing commands swap them out.
    */
   public final void onEnter2() {
      super.onEnter2();
      this.setupSoftKeys();
   }

   /**
    * The three buttons carry command ids 0 (place), 1 (done) and 2 (menu), which onCommand
    * handles. The pack must stay loaded until the cursor image is read from it, and is then
    * disposed.
    */
   public MapScreen() {
      this.applyItem = new MenuItem(StringTable.placeLabel, 0);
      this.doneItem = new MenuItem(StringTable.doneLabel, 1);
      this.menuItem = new MenuItem(StringTable.menuLabel, 2);
      PackedResources.load(StringTable.mapPackName);
      this.cursorImage = PackedResources.loadImage(PackedResources.lastIndexOf((18 * 17 + (4 + (4 + 4))) / (18 + (18 + 18)), ""));
      PackedResources.dispose();
   }

   /**
    * The owner's own level gets a centre select button. A visited level gets it only when
    * GameCanvas.screenMode is 0. Both get the menu on the left key.
    */
   private final void setupSoftKeys() {
      if(this.levelId == ((Walker)GameMidlet.player).levelId) {
         this.centerItem = WorldScreen.getInstance().secondaryButton;
         ((MenuItem)this.centerItem).label = StringTable.selectLabel;
         ((MenuScreen)this).leftItem = this.menuItem;
      } else {
         ((MenuScreen)this).leftItem = this.menuItem;
         if(GameCanvas.screenMode == 0) {
            this.centerItem = WorldScreen.getInstance().secondaryButton;
         }
      }

   }

   /**
    * Puts the player back at the entrance, stops its motion and moves the camera there; positions
    * are multiplied by MenuScreen.scale for the camera.
    */
   private final void restorePlayer() {
      GameMap.addActor(GameMidlet.player);
      ((Widget)GameMidlet.player).width = this.spawnPoint.column;
      ((Widget)GameMidlet.player).height = this.spawnPoint.row;
      ((Walker)GameMidlet.player).motion = 0;
      Camera.getInstance().moveTo(this.spawnPoint.column * MenuScreen.scale, this.spawnPoint.row * MenuScreen.scale);
   }

   /**
    * Arrange mode: the centre key opens the object menu (command 3) and the right key ends it
    * (command 4). The cursor starts on the player's cell, for example x 60, y 100 gives cell (2,
    * 4). The player is then taken off the map while the cursor stands in.
    */
   private final void beginArrange() {
      this.centerItem = new MenuItem(StringTable.selectLabel, 3);
      this.rightItem = new MenuItem(StringTable.doneLabel, 4);
      ((MenuScreen)this).leftItem = null;
      editing = true;
      this.tileX = ((Widget)GameMidlet.player).width / 24;
      this.tileY = ((Widget)GameMidlet.player).height / 24;
      GameMap.removeActor(GameMidlet.player);
   }

   /**
    * Same cursor setup as beginArrange with a camera reset, but the soft keys are left alone for
    * the caller to set.
    */
   private final void prepareEditing() {
      Camera.getInstance().reset();
      this.tileX = ((Widget)GameMidlet.player).width / 24;
      this.tileY = ((Widget)GameMidlet.player).height / 24;
      GameMap.removeActor(GameMidlet.player);
   }

   /**
    * Lists walkers in state 0 except those with the player's own level id. Each entry carries
    * command 16 and its index in GameMap.walkers, which is the index onPointer case 16 looks up.
    */
   private static void showPlayerList() {
      Vector items = new Vector();

      for(int i = 0; i < GameMap.walkers.size(); ++i) {
         Walker walker = (Walker)GameMap.walkers.elementAt(i);
         if(((Widget)walker).state == 0 && walker.levelId != ((Walker)GameMidlet.player).levelId) {
            items.addElement(new MenuItem(walker.name, 16, i));
         }
      }

      ScrollMenu2.getInstance().setItems(items, 0);
   }

   /**
    * Opens the tile catalog. The backup is taken only when none exists, so reopening the list
    * mid-session keeps the map from before the first edit.
    */
   private final void showUnits() {
      this.prepareEditing();
      if(this.tileBackup == null) {
         this.tileBackup = new short[GameMap.tileCodes.length];

         for(int i = 0; i < GameMap.tileCodes.length; ++i) {
            this.tileBackup[i] = GameMap.tileCodes[i];
         }
      }

      movingObject = false;
      this.centerItem = this.applyItem;
      this.rightItem = this.doneItem;
      ((MenuScreen)this).leftItem = new MenuItem(StringTable.selectLabel, 5);
      Vector items = new Vector();

      for(int i = 0; i < this.units.length; ++i) {
         if(this.units[i].price != -1 || this.units[i].currency != -1) {
            // Entry text is the unit name followed by its price formatted from price and currency.
            String text = new StringBuffer(String.valueOf(this.units[i].name)).append("").append(GameCanvas.formatCount(this.units[i].price, this.units[i].currency, true)).append("").toString();
            // Command 17 with the unit index; onPointer case 17 makes it the chosen unit.
            items.addElement(new LabelView(this, text, 17, i, i));
         }
      }

      // With no priced units, no list is shown.
      if(items.size() > 0) {
         ScrollMenu2.getInstance().showList(items, GameCanvas.centerX, 27 * MenuScreen.scale, 27 * MenuScreen.scale);
      }

   }

   /**
    * Leaves both editing modes. The player is re-added only when no walker with its level id is on
    * the map, as after beginArrange or prepareEditing removed it.
    */
   private final void resetState() {
      this.movingIndex = -1;
      this.selectedType = -1;
      editing = false;
      movingObject = false;
      this.setupSoftKeys();
      this.rightItem = null;
      if(GameMap.findWalkerByLevel(((Walker)GameMidlet.player).levelId) == null) {
         this.restorePlayer();
      }

   }

   /**
    * Builds one menu entry per group. The group is the part of a record label before the
    * separator; records of kind 0 are skipped, and unless mapType is 4 only kinds 1 and 2 count.
    */
   private final void showNamedTypes() {
      Vector items = new Vector();

      for(int i = 0; i < RecordCache.objectDefs.size(); ++i) {
         DataRecord record = (DataRecord)RecordCache.objectDefs.elementAt(i);
         int separator;
         if(record.kind != 0 && (this.mapType != 4 && (record.kind == 1 || record.kind == 2) || this.mapType == 4) && (separator = record.label.indexOf("")) != -1) {
            boolean found = false;
            String group = record.label.substring(0, separator);

            // found can only become true when items is not empty, so the check below skips any
            // group already listed.
            for(int j = 0; j < items.size(); ++j) {
               if(((MenuItem)items.elementAt(j)).label.equals(group)) {
                  found = true;
               }
            }

            if(found && items.size() != 0) {
               continue;
            }

            // Command 18 with the index of the first record of the group; onPointer case 18 reads
            // that record's group back out.
            items.addElement(new MenuItem(group, 18, i));
         }
      }

      ScrollMenu2.getInstance().setItems(items, 2);
   }

   /**
    * Lists every allowed record whose label contains the group text anywhere, not only as a
    * prefix. Closing the list runs ResetBoardAction.
    */
   private final void showTypesMatching(String group) {
      this.resetState();
      Vector items = new Vector();

      for(int i = 0; i < RecordCache.objectDefs.size(); ++i) {
         DataRecord record = (DataRecord)RecordCache.objectDefs.elementAt(i);
         int position = record.label.indexOf(group);
         if(record.kind != 0 && position != -1 && (this.mapType != 4 && (record.kind == 1 || record.kind == 2) || this.mapType == 4)) {
            String fullName = record.label;
            // The short name is the label text after the separator.
            String shortName = fullName.substring(fullName.indexOf("") + 1);
            String priceText = GameCanvas.formatCount(record.count, record.maxY, true);
            // Choosing a button runs EnterWorldAction with the record index and group.
            items.addElement(new LabeledButton(this, "", new EnterWorldAction(this, i, group), record, 90, priceText, shortName));
         }
      }

      if(items.size() > 0) {
         ScrollMenu2.getInstance().showList(items, GameCanvas.centerX, 90, 90);
         ScrollMenu2.closeAction = new ResetBoardAction(this);
      }

   }

   // Returns true when the record cannot be placed at the cursor (a message has been shown).
   private final boolean canPlaceType(DataRecord record) {
      // Kinds other than 2 and 4 need the cursor cell and every footprint cell to hold flag 80,
      // the flag startLevel gives open tiles. Example: cursor (3, 5) with footprint entry row 1,
      // column 0 checks cell 6*columns+3.
      if(record.kind != 2 && record.kind != 4) {
         if(GameMap.cellValueType[this.tileY * GameMap.columns + this.tileX] != 80) {
            GameCanvas.showInfo(StringTable.cannotPlaceMessage);
            return true;
         } else {
            for(int i = 0; i < record.entries.size(); ++i) {
               GridCell cell = (GridCell)record.entries.elementAt(i);
               if(GameMap.cellValueType[(this.tileY + cell.row) * GameMap.columns + (this.tileX + cell.column)] != 80) {
                  GameCanvas.showInfo(StringTable.cannotPlaceMessage);
                  return true;
               }
            }

            return false;
         }
      } else {
         // Kinds 2 and 4 are rejected when another object whose typeId equals record.minX stands
         // on the cursor cell; the dragged object is skipped.
         String message = "";

         for(int i = 0; i < this.objects.size(); ++i) {
            MapTile tile = (MapTile)this.objects.elementAt(i);
            if(i != this.movingIndex && tile.typeId == record.minX && this.tileX == tile.width / 24 && this.tileY == ((Widget)tile).height / 24) {
               message = StringTable.occupiedMessage;
               break;
            }
         }

         if(!message.equals("")) {
            GameCanvas.showInfo(message);
            return true;
         } else {
            if(record.kind == 2 || record.kind == 4) {
               int above = (this.tileY - 1) * GameMap.columns + this.tileX;
               // A hanging object needs a solid tile above and an open tile at the cursor. The
               // tileY == 0 test comes first, so the negative index above is never read on the top
               // row.
               if(this.tileY == 0 || GameMap.tileCodes[above] < tileBoundary || GameMap.tileCodes[this.tileY * GameMap.columns + this.tileX] >= tileBoundary) {
                  GameCanvas.showInfo(StringTable.needGroundMessage);
                  return true;
               }
            }

            return false;
         }
      }
   }

   /**
    * A tile that isDroppable accepts is moved down one map unit before it is registered. It is
    * then added to both object lists, its footprint cells are flagged and GameMap redraws its
    * objects.
    */
   public final void addTile(MapTile tile) {
      if(isDroppable(tile)) {
         ++((Widget)tile).height;
      }

      this.objects.addElement(tile);
      GameMap.objects.addElement(tile);
      this.markFootprint(tile);
      GameMap.refreshObjects(GameMap.objects);
   }

   public final void update() {
      super.update();
      // Outside editing, the world settings and the player run as usual.
      if(!editing) {
         GameCanvas.settings.update();
         GameMidlet.player.update();
      } else {
         boolean moved = false;
         // Only one direction key is taken per frame, checked in the order 2, 4, 6, 8. A step is
         // made only when isPassableTile returns false for the target cell, and the result is then
         // clamped to the map.
         if(GameCanvas.consumeKey(2)) {
            if(!isPassableTile(this.tileX, this.tileY - 1)) {
               --this.tileY;
            }

            if(this.tileY < 0) {
               this.tileY = 0;
            }

            moved = true;
         } else if(GameCanvas.consumeKey(4)) {
            if(!isPassableTile(this.tileX - 1, this.tileY)) {
               --this.tileX;
            }

            if(this.tileX < 0) {
               this.tileX = 0;
            }

            moved = true;
            // Left and right steps also turn the hidden player sprite to face that way.
            GameMidlet.player.direction = Walker.defaultQueueSize;
         } else if(GameCanvas.consumeKey(6)) {
            if(!isPassableTile(this.tileX + 1, this.tileY)) {
               ++this.tileX;
            }

            if(this.tileX >= GameMap.columns) {
               this.tileX = GameMap.columns - 1;
            }

            moved = true;
            GameMidlet.player.direction = 0;
         } else if(GameCanvas.consumeKey(8)) {
            if(!isPassableTile(this.tileX, this.tileY + 1)) {
               ++this.tileY;
            }

            if(this.tileY >= GameMap.rows) {
               this.tileY = GameMap.rows - 1;
            }

            moved = true;
         }

         if(GameCanvas.pointerUp) {
            // Converts the tap from screen to map cell with the camera offset. Example: offsetX
            // 100, pointerX 50 and a scaled tile of 48 give column 150/48 = 3.
            int column = (Camera.getInstance().offsetX + GameCanvas.pointerX) / (GameMap.tileSize * MenuScreen.scale);
            int row = (Camera.getInstance().offsetY + GameCanvas.pointerY) / (GameMap.tileSize * MenuScreen.scale);
            // tapping the cell under the cursor again activates the center soft key
            if(column == this.tileX && row == this.tileY && this.centerItem != null) {
               this.centerItem.activate();
            }

            // Only the upper bounds are clamped for taps.
            this.tileX = column;
            this.tileY = row;
            if(this.tileX >= GameMap.columns) {
               this.tileX = GameMap.columns - 1;
            }

            if(this.tileY >= GameMap.rows) {
               this.tileY = GameMap.rows - 1;
            }

            moved = true;
            // The tap is consumed here so it is not handled again next frame.
            GameCanvas.pointerUp = false;
         }

         // The player marker is set to the cell centre, for example column 3 gives x 84.
         if(moved) {
            ((Widget)GameMidlet.player).width = this.tileX * 24 + 12;
            ((Widget)GameMidlet.player).height = this.tileY * 24 + 12;
            // A dragged object follows the cursor with its top-left corner on the cell.
            if(this.movingIndex != -1 && this.objects.size() > 0) {
               Widget widget = (MapTile)this.objects.elementAt(this.movingIndex);
               widget.width = this.tileX * 24;
               widget.height = this.tileY * 24;
               GameMap.refreshObjects(GameMap.objects);
            }
         }

      }
   }

   /**
    * Returns true when the cell blocks the cursor: the cell is off the map, or its tile code
    * equals the sheet's frameCount - 2 or -1.
    */
   private static boolean isPassableTile(int column, int row) {
      // cells outside the map block the cursor
      if(column < 0 || row < 0 || column >= GameMap.columns || row >= GameMap.rows) {
         return true;
      }

      return GameMap.tileCodes[row * GameMap.columns + column] == GameMap.tierLimit.frameCount - 2 || GameMap.tileCodes[row * GameMap.columns + column] == -1;
   }

   /**
    * Outside both edit modes, when the world screen shows a right key and this screen has none,
    * GameMap.objectList is used as the right key.
    */
   public final void update2() {
      WorldScreen.getInstance().update2();
      if(!editing && !movingObject) {
         if(this.rightItem == null && WorldScreen.getInstance().rightItem != null) {
            this.rightItem = GameMap.objectList;
         }

      }
   }

   public final void paint(Graphics graphics) {
      this.paintOverlay(graphics);
      super.paint(graphics);
      GameCanvas.paintBackground(graphics);
   }

   /**
    * Map highlights and the cursor are drawn between the settings' background and foreground
    * layers, and effects go on top after the graphics state is reset.
    */
   public final void paintOverlay(Graphics graphics) {
      GameCanvas.settings.paintBackground(graphics);
      if(editing && GameCanvas.overlayScene == null) {
         // Tile editing with a chosen unit: mode 0 marks solid cells whose current unit has a
         // price, mode 1 marks open cells. The chosen unit's frame is drawn at the cursor.
         if(!movingObject && this.movingIndex == -1) {
            if(this.selectedType != -1) {
               for(int i = 0; i < GameMap.cellValueType.length; ++i) {
                  if(this.tileMode == 0 && GameMap.tileCodes[i] >= tileBoundary && GameMap.tileCodes[i] < this.units.length && (this.units[GameMap.tileCodes[i]].currency != -1 || this.units[GameMap.tileCodes[i]].price != -1) || this.tileMode == 1 && GameMap.tileCodes[i] < tileBoundary) {
                     // Candidate boxes are 20 units wide and inset by 2, so they sit inside the
                     // 24-unit cell and do not overlap the cursor box.
                     this.drawTileBox(graphics, 2 + i % GameMap.columns * 24, 2 + i / GameMap.columns * 24, 0, 20);
                  }
               }

               GameMap.tierLimit.drawFrame(this.selectedType, this.tileX * 24 * MenuScreen.scale, this.tileY * 24 * MenuScreen.scale, 0, 0, graphics);
            }
         } else if(this.selectedType != -1) {
            DataRecord record = (DataRecord)RecordCache.objectDefs.elementAt(this.selectedType);
            if(record.kind != 2 && record.kind != 4) {
               for(int i = 0; i < GameMap.cellValueType.length; ++i) {
                  if(GameMap.cellValueType[i] == 80 && (i % GameMap.columns != this.tileX || i / GameMap.columns != this.tileY)) {
                     this.drawTileBox(graphics, 2 + i % GameMap.columns * 24, 2 + i / GameMap.columns * 24, 0, 20);
                  }
               }
            } else {
               // hanging objects need a solid cell directly above
               for(int i = 0; i < GameMap.tileCodes.length; ++i) {
                  if(i >= GameMap.columns && GameMap.tileCodes[i] < tileBoundary && GameMap.tileCodes[i - GameMap.columns] >= tileBoundary) {
                     this.drawTileBox(graphics, 2 + i % GameMap.columns * 24, 2 + i / GameMap.columns * 24, 0, 20);
                  }
               }
            }
         }

         // The cursor box uses colour 1 and the full cell size.
         this.drawTileBox(graphics, this.tileX * 24, this.tileY * 24, 1, 24);
      }

      GameCanvas.settings.paintForeground(graphics);
      if(editing) {
         // The carried object is drawn from its frame table entry at the cursor, shifted by the
         // record's width and height offsets.
         if(movingObject && this.selectedType != -1) {
            DataRecord record = (DataRecord)RecordCache.objectDefs.elementAt(this.selectedType);
            RecordCache.frameTable[record.minY].draw(graphics, (this.tileX * 24 + record.width) * MenuScreen.scale, (this.tileY * 24 + record.height) * MenuScreen.scale, 0);
         }

         if(GameCanvas.overlayScene == null) {
            // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the arrow's tip sits over the
            // cell centre and bobs by cursorBounce.
            graphics.drawImage(this.cursorImage, (this.tileX * 24 + 12) * MenuScreen.scale, (this.tileY * 24 + this.cursorBounce) * MenuScreen.scale, 33);
         }

         // The chosen unit's name and price are drawn 40 units above the cursor cell.
         if(this.tileMode != -1) {
            String text = new StringBuffer(String.valueOf(this.units[this.selectedType].name)).append("").append(GameCanvas.formatCount(this.units[this.selectedType].price, this.units[this.selectedType].currency, true)).append("").toString();
            GameCanvas.leftMenuItem.drawString(graphics, text, (this.tileX * 24 + 12) * MenuScreen.scale, (this.tileY * 24 - 40) * MenuScreen.scale, 2);
         }

         // The bounce steps once per painted frame and wraps after 5.
         ++this.cursorBounce;
         if(this.cursorBounce > 5) {
            this.cursorBounce = 0;
         }
      }

      GameCanvas.resetGraphics(graphics);
      GameMap.paintEffects(graphics);
   }

   /**
    * Positions and size are in map units and multiplied by MenuScreen.scale; size - 1 is passed
    * because drawRect spans width + 1 pixels.
    */
   private final void drawTileBox(Graphics graphics, int x, int y, int colorIndex, int size) {
      graphics.setColor(this.boxColors[colorIndex]);
      graphics.drawRect(x * MenuScreen.scale, y * MenuScreen.scale, (size - 1) * MenuScreen.scale, (size - 1) * MenuScreen.scale);
   }

   /**
    * Installs the level. columns must divide tiles.length; for example 200 tiles with 10 columns
    * give 20 rows. levelData must already hold the tile sheet image.
    */
   public final void startLevel(byte type, int ownerLevelId, short[] tiles, byte columns, Vector tileObjects, Vector actors) {
      this.mapType = type;
      this.levelId = ownerLevelId;
      this.objects = tileObjects;
      GameMap.columns = columns;
      GameMap.rows = (short)(tiles.length / columns);
      GameMap.tileCodes = tiles;
      if(this.mapType == 4) {
         GameCanvas.settings.select(111);
      } else {
         GameCanvas.settings.select(68 + this.mapType);
      }

      GameMap.selectedIndex = -1;
      int doorStart = -1;
      int doorWidth = 0;

      // Open tiles get flag 80 and solid ones 88. The bottom-row check then reads row rows-2, so
      // the map needs at least two rows.
      for(int column = 0; column < columns; ++column) {
         for(int row = 0; row < GameMap.rows; ++row) {
            if(GameMap.tileCodes[row * columns + column] < tileBoundary) {
               GameMap.cellValueType[row * columns + column] = 80;
            } else {
               GameMap.cellValueType[row * columns + column] = 88;
            }
         }

         // bottom-row door tiles are replaced by the tile above and mark the entrance
         if(GameMap.tileCodes[(GameMap.rows - 1) * columns + column] == this.levelData.image.getHeight() / (24 * MenuScreen.scale) - 1) {
            GameMap.tileCodes[(GameMap.rows - 1) * columns + column] = GameMap.tileCodes[(GameMap.rows - 2) * columns + column];
            GameMap.cellValueType[(GameMap.rows - 1) * columns + column] = 21;
            ++doorWidth;
            if(doorStart == -1) {
               doorStart = column * 24;
            }
         }
      }

      // The spawn point is the middle of the entrance, 30 units above the map bottom. Entrance
      // columns 5 and 6 give 120 + 2*24/2 = 144. With no entrance tile, x is -1.
      this.spawnPoint = new GridCell(GameMap.rows * 24 - 30, doorStart + doorWidth * 24 / 2);
      ((Widget)GameMidlet.player).width = this.spawnPoint.column;
      ((Widget)GameMidlet.player).height = this.spawnPoint.row;
      PatrolEnemy patrol;
      // A patrol with the player's level id is moved to the spawn point and its movement
      // restarted.
      if((patrol = GameMap.findPatrol(((Walker)GameMidlet.player).levelId)) != null) {
         patrol.setPosition(((Widget)GameMidlet.player).width, ((Widget)GameMidlet.player).height);
         patrol.resetMovement();
      }

      Camera.getInstance().setScene(70 + this.mapType);
      // The sheet is cut into scaled 24-unit frames; isPassableTile and paintOverlay read frames
      // and frameCount from it.
      GameMap.tierLimit = new SpriteSheet(this.levelData.image, 24 * MenuScreen.scale, 24 * MenuScreen.scale);

      // Start positions are recorded for every actor. The one with the player's level id is not
      // added here; restorePlayer re-adds the player instead.
      for(int i = 0; i < actors.size(); ++i) {
         MapActor actor = (MapActor)actors.elementAt(i);
         ((Walker)actor).startX = ((Widget)actor).width;
         ((Walker)actor).startY = ((Widget)actor).height;
         if(((Walker)actor).levelId != ((Walker)GameMidlet.player).levelId) {
            GameMap.addActor(actor);
         }
      }

      int lastX = 0;
      int lastY = 0;

      for(int i = 0; i < this.objects.size(); ++i) {
         MapTile tile = (MapTile)this.objects.elementAt(i);
         // objects without a position go to the first free cell
         if(((Widget)tile).width == 0 && ((Widget)tile).height == 0) {
            boolean placed = false;

            for(int cell = 0; cell < GameMap.tileCodes.length; ++cell) {
               if(GameMap.cellValueType[cell] == 80) {
                  tile.width = cell % GameMap.columns * 24;
                  ((Widget)tile).height = cell / GameMap.columns * 24;
                  lastX = tile.width;
                  lastY = ((Widget)tile).height;
                  placed = true;
                  this.markFootprint(tile);
                  OutgoingPacketWriter.getInstance().sendRecord(tile.typeId, 0, 0, tile.width / 24, ((Widget)tile).height / 24, tile.direction);
                  break;
               }
            }

            // With no free cell left, the object reuses the last position given, or (0, 0) if none
            // was given.
            if(!placed) {
               tile.width = lastX;
               ((Widget)tile).height = lastY;
               OutgoingPacketWriter.getInstance().sendRecord(tile.typeId, 0, 0, tile.width / 24, ((Widget)tile).height / 24, tile.direction);
            }
         }

         // The same one-unit drop as in addTile, applied before the footprints are marked below.
         if(isDroppable(tile)) {
            ++((Widget)tile).height;
         }
      }

      WorldScreen.getInstance().endCutscene();
      Vector placedObjects = this.objects;

      for(int i = 0; i < placedObjects.size(); ++i) {
         MapTile tile = (MapTile)placedObjects.elementAt(i);
         GameMap.objects.addElement(tile);
         this.markFootprint(tile);
      }

      GameMap.refreshObjects(GameMap.objects);
      this.onEnter2();
      GameCanvas.closeDialog();
   }

   /**
    * Only kinds other than 2 and 4 can be dropped. Returns true when the cell above the tile is
    * solid and the tile's own cell is open.
    */
   private static boolean isDroppable(MapTile tile) {
      if(RecordCache.findObjectDef(tile.typeId).kind != 2 && RecordCache.findObjectDef(tile.typeId).kind != 4) {
         int above = (((Widget)tile).height / 24 - 1) * GameMap.columns + tile.width / 24;
         if(GameMap.tileCodes[above] >= tileBoundary && GameMap.tileCodes[((Widget)tile).height / 24 * GameMap.columns + tile.width / 24] < tileBoundary) {
            return true;
         }
      }

      return false;
   }

   /**
    * Record layout: a short version, a short tileBoundary, then the tile sheet image bytes up to
    * the end. Returns null when the record cannot be opened. A read failure is printed, and the
    * partly filled levelData is still returned.
    */
   private final RecordEntry loadLevelData() {
      DataInputStream stream;
      if((stream = RecordCache.openRecord(BattleScreen2.copyValueOf("", ((15 << 3) + (4 + (4 + 4))) / (8 + (8 + 8)), 56))) == null) {
         return null;
      } else {
         this.levelData = new RecordEntry();

         try {
            this.levelData.regionY = stream.readShort();
            tileBoundary = stream.readShort();
            byte[] data = new byte[stream.available()];
            stream.read(data);
            this.levelData.image = GameUtils.createImage(data);
            stream.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

         return this.levelData;
      }
   }

   /**
    * Rewrites the record in the layout loadLevelData reads and keeps the current version.
    * Afterwards a pending world request is sent if there is one; otherwise the dialog is closed.
    */
   public final void saveLevelData(byte[] data, int boundary) {
      tileBoundary = (short)boundary;
      this.levelData.image = GameUtils.createImage(data);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream stream = new DataOutputStream(bytes);

      try {
         stream.writeShort(this.levelData.regionY);
         stream.writeShort(boundary);
         stream.write(data);
         GameUtils.saveRecord(PackedResources.lastIndexOf((10 + (20 + (20 + 20)) + (4 << 2)) / (7 << 2), ""), bytes.toByteArray());
         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      if(WorldScreen.pendingRequest != -1) {
         OutgoingPacketWriter.getInstance().sendRequest(WorldScreen.pendingRequest);
         WorldScreen.pendingRequest = -1;
      } else {
         GameCanvas.closeDialog();
      }
   }

   public final void onCommand(int command, int index) {
      switch (command) {
         // Paints the chosen unit at the cursor. The cell's current unit must have a price. The
         // new unit must stay on the same side of tileBoundary as the old one: with a boundary of
         // 10, unit 4 cannot replace code 12.
         case 0:
            if(this.selectedType != -1) {
               int cell = this.tileY * GameMap.columns + this.tileX;
               if(this.units[GameMap.tileCodes[cell]].currency == -1 && this.units[GameMap.tileCodes[cell]].price == -1) {
                  GameCanvas.showInfo(StringTable.cannotPlaceMessage);
                  return;
               }

               if(this.selectedType < tileBoundary && GameMap.tileCodes[cell] >= tileBoundary || this.selectedType >= tileBoundary && GameMap.tileCodes[cell] < tileBoundary) {
                  GameCanvas.showInfo(StringTable.cannotPlaceMessage);
                  return;
               }

               // The cell is remembered so choosing another unit (onPointer case 17) returns the
               // cursor here.
               this.savedX = this.tileX;
               this.savedY = this.tileY;
               GameMap.tileCodes[this.tileY * GameMap.columns + this.tileX] = (short)this.selectedType;
            }

            return;
         // Leaving tile editing: the whole tile array is sent with flag 0 only when some cell
         // differs from tileBackup, and the player is then returned to the entrance.
         case 1: {
            this.selectedType = -1;
            this.tileMode = -1;
            this.savedX = -1;
            this.savedY = -1;
            boolean changed = false;

            for(int i = 0; i < this.tileBackup.length; ++i) {
               if(this.tileBackup[i] != GameMap.tileCodes[i]) {
                  changed = true;
                  break;
               }
            }

            if(changed) {
               OutgoingPacketWriter.getInstance().sendShortArray(GameMap.tileCodes, 0);
               GameCanvas.showExit();
            }

            this.restorePlayer();
            editing = false;
            this.setupSoftKeys();
            this.rightItem = null;
            return;
         }
         // Main menu. The owner gets storage, decorate, invite and, when more than one walker is
         // in state 0, visitors; exit is always added. onPointer has cases 1 to 5 for these same
         // ids.
         case 2: {
            Vector items = new Vector();
            if(this.levelId == ((Walker)GameMidlet.player).levelId) {
               items.addElement(new MenuItem(StringTable.storageLabel, 1));
               items.addElement(new MenuItem(StringTable.decorateLabel, 2));
               int count = 0;

               for(int i = 0; i < GameMap.walkers.size(); ++i) {
                  Widget walker = (Widget)GameMap.walkers.elementAt(i);
                  if(walker.state == 0) {
                     ++count;
                  }
               }

               if(count > 1) {
                  items.addElement(new MenuItem(StringTable.visitorsLabel, 3));
               }

               items.addElement(new MenuItem(StringTable.inviteLabel, 4));
            }

            items.addElement(new MenuItem(StringTable.exitLabel, 5));
            ScrollMenu2.getInstance().setItems(items, 0);
            return;
         }
         // Object menu for arrange mode (move 11, flip 12, remove 13), placed centred above the
         // cursor cell in screen coordinates. It is clamped at 0 on the left and top edges only.
         case 3: {
            Vector items = new Vector();
            items.addElement(new MenuItem(StringTable.moveLabel, 11));
            items.addElement(new MenuItem(StringTable.flipLabel, 12));
            items.addElement(new MenuItem(StringTable.removeLabel, 13));
            ScrollMenu2.getInstance().setItems(items, 2);
            ScrollMenu2 menu = ScrollMenu2.getInstance();
            int menuX = this.tileX * 24 * MenuScreen.scale - Camera.getInstance().offsetX - ScrollMenu2.getInstance().menuWidth / 2 + 12;
            int menuY = this.tileY * 24 * MenuScreen.scale - Camera.getInstance().offsetY - ScrollMenu2.getInstance().menuHeight - 12;
            menu.menuX3 = menuX;
            menu.menuY3 = menuY;
            if(menu.menuX3 < 0) {
               menu.menuX3 = 0;
            }

            if(menu.menuY3 < 0) {
               menu.menuY3 = 0;
            }

            return;
         }
         // Ends arrange mode.
         case 4:
            this.resetState();
            return;
         // Reopens the tile list.
         case 5:
            this.showUnits();
            return;
         // Back from the form built in onPointer case 15.
         case 8:
            ItemMenu.getInstance();
            GameCanvas.menuScreen = null;
            return;
         // Save chosen in the onLevelResult dialog: the tiles are sent with flag 1.
         case 50:
            OutgoingPacketWriter.getInstance().sendShortArray(GameMap.tileCodes, 1);
            GameCanvas.showExit();
            return;
         // Discard chosen in the onLevelResult dialog: the map returns to the backup and the
         // backup is dropped, so the next edit takes a fresh copy.
         case 51:
            GameMap.tileCodes = this.tileBackup;
            this.tileBackup = null;
            GameStateHandler.register();
            return;
         // Reached from the reset prompt opened by onPointer case 14.
         case 53:
            StatsReporter.getInstance().sendFlag(0);
            GameCanvas.showExit();
            return;
         // Text typed in the invite prompt (onPointer case 4) is sent to the server.
         case 100:
            OutgoingPacketWriter.getInstance().sendText(GameCanvas.hudScene.getInput(), 0, 0);
            GameCanvas.closeDialog();
            return;
         // Text typed in the prompt from openSaveDialog.
         case 101:
            StatsReporter.getInstance().sendStringByte(GameCanvas.hudScene.getInput(), (byte)0);
            break;
         default:
      }
   }

   /**
    * Result 0 asks whether to save (50) or discard (51). Any other result shows the message; 2
    * also restores tileBackup, while other codes keep the edited tiles. The backup is dropped and
    * the player returns to the entrance.
    */
   public final void onLevelResult(short result, String message) {
      GameCanvas.closeDialog();
      if(result == 0) {
         Vector items = new Vector();
         items.addElement(new MenuItem(StringTable.saveLabel, 50));
         items.addElement(new MenuItem(StringTable.discardLabel, 51));
         GameCanvas.showDialog(message, items);
      } else {
         GameCanvas.showInfo(message);
         if(result == 2) {
            GameMap.tileCodes = this.tileBackup;
         }

         this.tileBackup = null;
         GameStateHandler.register();
         ((Widget)GameMidlet.player).width = this.spawnPoint.column;
         ((Widget)GameMidlet.player).height = this.spawnPoint.row;
         this.centerItem = WorldScreen.getInstance().secondaryButton;
         Camera.getInstance().setScene(70 + this.mapType);
      }
   }

   /**
    * Receives the catalog requested with packet -43 in onPointer case 7 and opens the tile list at
    * once.
    */
   public final void setUnits(LabelInfo[] units) {
      this.units = units;
      this.showUnits();
      GameCanvas.closeDialog();
   }

   /**
    * Counts the objects standing on this tile's cell, this tile included. The footprint is reset
    * to 80 only when the count is exactly 1, so a shared cell keeps its flags.
    */
   private final void unmarkFootprint(MapTile tile) {
      int count = 0;

      for(int i = 0; i < this.objects.size(); ++i) {
         Widget other = (MapTile)this.objects.elementAt(i);
         if(other.width / 24 == tile.width / 24 && other.height / 24 == ((Widget)tile).height / 24) {
            ++count;
         }
      }

      // only free the cells when no other object shares them
      if(count == 1) {
         DataRecord record = RecordCache.findObjectDef(tile.typeId);

         for(int i = 0; i < record.entries.size(); ++i) {
            GridCell cell = (GridCell)record.entries.elementAt(i);
            GameMap.cellValueType[(((Widget)tile).height / 24 + cell.row) * GameMap.columns + (tile.width / 24 + cell.column)] = 80;
         }
      }

   }

   /**
    * Stored tiles are matched by their cell (pixel position / 24) and typeId against target's
    * width and height as given. The match is removed from both lists after its footprint is
    * cleared.
    */
   public final void removeObject(MapTile target) {
      MapTile found = null;

      for(int i = 0; i < this.objects.size(); ++i) {
         MapTile tile = (MapTile)this.objects.elementAt(i);
         if(((Widget)tile).width / 24 == target.width && ((Widget)tile).height / 24 == ((Widget)target).height && tile.typeId == target.typeId) {
            found = tile;
            break;
         }
      }

      GameMap.objects.removeElement(found);
      this.unmarkFootprint(found);
      this.objects.removeElement(found);
      GameStateHandler.register();
      GameCanvas.closeDialog();
   }

   /**
    * Flag priority: special type gives 112, locked type 111, record.maxX 1 gives 79, maxX 2 gives
    * 67, and anything else 88. Footprint offsets are added to the tile's cell.
    */
   public final void markFootprint(MapTile tile) {
      DataRecord record = RecordCache.findObjectDef(tile.typeId);
      int flag = 88;
      if(record.minX == this.specialTypeId) {
         flag = 112;
      } else if(record.minX == this.lockedTypeId) {
         flag = 111;
      } else if(record.maxX == 1) {
         flag = 79;
      } else if(record.maxX == 2) {
         flag = 67;
      }

      for(int i = 0; i < record.entries.size(); ++i) {
         GridCell cell = (GridCell)record.entries.elementAt(i);
         GameMap.cellValueType[(((Widget)tile).height / 24 + cell.row) * GameMap.columns + (tile.width / 24 + cell.column)] = (short)flag;
      }

   }

   /**
    * Action 0 enters the level. A cached record or a stored one whose version matches the server's
    * counts as ready. Otherwise a record holding the server version is kept and packet -73 is
    * sent. Other actions copy areas onto the registered actors and open the item menu.
    */
   public final void onAction(int action, int area, short version, Vector actors) {
      if(action == 0) {
         GameMidlet.player.area = (byte)area;
         WorldScreen.getInstance().onEnter2();
         boolean ready;
         if(this.levelData == null) {
            this.loadLevelData();
            if(this.levelData != null && version == this.levelData.regionY) {
               ready = true;
            } else {
               if(this.levelData == null) {
                  this.levelData = new RecordEntry();
                  this.levelData.regionY = version;
               }

               PacketWriter writer;
               (writer = OutgoingPacketWriter.getInstance()).open((byte)-73);
               writer.finish();
               ready = false;
            }
         } else {
            ready = true;
         }

         if(ready) {
            // When ready, a queued world request goes out first; only without one is the dialog
            // closed.
            if(WorldScreen.pendingRequest != -1) {
               OutgoingPacketWriter.getInstance().sendRequest(WorldScreen.pendingRequest);
               WorldScreen.pendingRequest = -1;
            } else {
               GameCanvas.fadeState = 1;
               GameCanvas.closeDialog();
            }
         } else {
            GameCanvas.fadeState = 1;
         }
      } else {
         for(int i = 0; i < actors.size(); ++i) {
            MapActor actor = (MapActor)actors.elementAt(i);
            MapActor existing = ActorRegistry.findActor(((Walker)actor).levelId);
            if(actor != null && existing != null) {
               existing.area = actor.area;
            }
         }

         GameCanvas.closeDialog();
         this.openItemMenu();
      }

   }

   /**
    * Any released key opens text input with this screen as the callback, then the base handler
    * runs.
    */
   public final void onRelease(int key) {
      InputScreen.getInstance().showInput(key, this);
      super.onRelease(key);
   }

   public final void accept(String text) {
      // Blank or whitespace-only text is not sent.
      if(!text.trim().equals("")) {
         ServerSender.getInstance().sendText(text);
      }
   }

   /**
    * With no actor list, or one flagged for refresh, it shows the exit screen and asks
    * StatsReporter for data instead. Otherwise it shows the actors whose area equals mapType, or a
    * message when there are none.
    */
   public final void openItemMenu() {
      if(ActorRegistry.actors == null) {
         GameCanvas.showExit();
         StatsReporter.getInstance().sendAfterExit(0);
         ActorRegistry.state = 2;
      } else if(ActorRegistry.needsRefresh) {
         ActorRegistry.needsRefresh = false;
         GameCanvas.showExit();
         StatsReporter.getInstance().sendAfterExit(1);
      } else {
         Vector matches = new Vector();

         for(int i = 0; i < ActorRegistry.actors.size(); ++i) {
            MapActor actor = (MapActor)ActorRegistry.actors.elementAt(i);
            if(actor.area == this.mapType) {
               matches.addElement(actor);
            }
         }

         if(matches.size() == 0) {
            if(GameCanvas.currentScreen == ActorRegistry.getScreen()) {
               ActorRegistry.getScreen().parentScreen.onEnter2();
            }

            GameCanvas.showInfo(StringTable.noItemsMessage);
         } else {
            ActorRegistry.getScreen().onEnter2();
            ActorRegistry.shownActors = matches;
            ActorRegistry.getScreen().resetList();
            ActorRegistry.getScreen().layoutList();
         }
      }
   }

   /**
    * Finds the first object whose cell is the cursor cell; tile stays null when there is none, and
    * cases 11 to 13 check found before using it.
    */
   public final void onPointer(int command, int index) {
      int found = -1;

      for(int i = 0; i < this.objects.size(); ++i) {
         Widget widget = (MapTile)this.objects.elementAt(i);
         if(widget.width / 24 == this.tileX && widget.height / 24 == this.tileY) {
            found = i;
            break;
         }
      }

      MapTile tile = null;
      if(found != -1) {
         tile = (MapTile)this.objects.elementAt(found);
      }

      switch (command) {
         // Storage: sends packet -87 through StatsReporter.
         case 1: {
            PacketWriter writer;
            (writer = StatsReporter.getInstance()).open((byte)-87);
            writer.finish();
            return;
         }
         // Decorate submenu: place object (6), edit tiles (7) and, only when objects exist,
         // arrange (8).
         case 2: {
            Vector items = new Vector();
            items.addElement(new MenuItem(StringTable.placeObjectLabel, 6));
            items.addElement(new MenuItem(StringTable.editTilesLabel, 7));
            if(this.objects.size() > 0) {
               items.addElement(new MenuItem(StringTable.arrangeLabel, 8));
            }

            ScrollMenu2.getInstance().setItems(items, 2);
            return;
         }
         case 3:
            showPlayerList();
            return;
         case 4:
            GameCanvas.hudScene.openInput(new StringBuffer(String.valueOf(StringTable.inputPrompt)).append("").toString(), 100, 2);
            return;
         case 5:
            WorldScreen.getInstance().leaveLevel();
            return;
         case 6:
            this.showNamedTypes();
            return;
         // Without a tile catalog, packet -43 is sent and setUnits shows the list when the reply
         // arrives.
         case 7:
            editing = true;
            if(this.units == null) {
               if(this.units == null) {
                  Camera.getInstance().reset();
                  PacketWriter writer;
                  (writer = OutgoingPacketWriter.getInstance()).open((byte)-43);
                  writer.finish();
                  GameCanvas.showExit();
               }
            } else {
               this.showUnits();
            }

            return;
         case 8:
            this.beginArrange();
            return;
         // The chosen definition is the first record whose minX equals the object's typeId. The
         // footprint is freed first so the object may be dropped back on its own cells, and the
         // centre key becomes drop with EditAction.
         case 11:
            if(found == -1) {
               GameCanvas.showInfo(StringTable.noObjectMessage);
               return;
            }

            this.movingIndex = found;

            for(int i = 0; i < RecordCache.objectDefs.size(); ++i) {
               DataRecord record = (DataRecord)RecordCache.objectDefs.elementAt(i);
               if(record.minX == tile.typeId) {
                  this.selectedType = i;
                  break;
               }
            }

            ((MenuScreen)this).leftItem = null;
            this.rightItem = null;
            this.unmarkFootprint(tile);
            this.movedFrom = new GridCell(this.tileX, this.tileY, tile.typeId);
            this.centerItem = new MenuItem(StringTable.dropLabel, new EditAction(this, tile));
            return;
         // Flip toggles direction between 0 and 2 and sends the record with the same cell as
         // source and target.
         case 12:
            if(found == -1) {
               GameCanvas.showInfo(StringTable.noObjectMessage);
               return;
            } else {
               if(tile.direction == 0) {
                  tile.direction = 2;
               } else {
                  tile.direction = 0;
               }

               OutgoingPacketWriter.getInstance().sendRecord(tile.typeId, this.tileX, this.tileY, this.tileX, this.tileY, tile.direction);
               return;
            }
         // Removal asks for confirmation first. A missing object and the locked type both get the
         // no-object message.
         case 13:
            if(found != -1 && tile.typeId != this.lockedTypeId) {
               GameCanvas.showConfirm(StringTable.removeConfirmMessage, new ExitToMapAction(this, tile));
               return;
            }

            GameCanvas.showInfo(StringTable.noObjectMessage);
            return;
         // The count prompt returns command 53 to onCommand.
         case 14:
            PageMenu.getInstance().exitScreen();
            GameCanvas.showCountPrompt(StringTable.resetConfirmMessage, 53);
            return;
         // Three fields in input mode 2 with the first focused. The back key carries command 8,
         // which onCommand uses to leave the form.
         case 15: {
            TextField2[] editors = new TextField2[3];

            for(int i = 0; i < 3; ++i) {
               editors[i] = new TextField2();
               editors[i].setInputMode(2);
            }

            editors[0].setFocused(true);
            MenuItem submitItem = new MenuItem(StringTable.doneLabel, new FormSubmitAction(this, editors));
            PageMenu.getInstance().exitScreen();
            ItemMenu.getInstance().setup(editors, StringTable.formTitle, StringTable.formHint, submitItem);
            GameCanvas.menuScreen = ItemMenu.getInstance();
            ((MenuScreen)ItemMenu.getInstance()).leftItem = new MenuItem(StringTable.backLabel, 8);
            return;
         }
         // An index past the current walker list does nothing.
         case 16:
            if(index < GameMap.walkers.size()) {
               Walker walker = (Walker)GameMap.walkers.elementAt(index);
               OutgoingPacketWriter.getInstance().sendRequest(walker.levelId);
               return;
            }
            break;
         // Makes unit index the choice and returns the cursor to the last painted cell, if any.
         // Example with tileBoundary 10: index 3 gives mode 1 (open cells) and index 12 gives mode
         // 0.
         case 17:
            for(int i = 0; i < this.units.length; ++i) {
               if(i == index) {
                  if(this.savedX != -1) {
                     this.tileX = this.savedX;
                     this.tileY = this.savedY;
                     ((Widget)GameMidlet.player).width = this.savedX * 24;
                     ((Widget)GameMidlet.player).height = this.savedY * 24;
                     Camera.getInstance().moveTo(((Widget)GameMidlet.player).width * MenuScreen.scale, ((Widget)GameMidlet.player).height * MenuScreen.scale);
                  }

                  this.selectedType = i;
                  if(this.selectedType < tileBoundary) {
                     this.tileMode = 1;
                  } else {
                     this.tileMode = 0;
                  }
               }
            }

            return;
         // Takes the group of the record at index and lists its types, applying the same kind
         // filter as showNamedTypes.
         case 18:
            for(int i = 0; i < RecordCache.objectDefs.size(); ++i) {
               DataRecord record;
               int separator;
               if(i == index && (record = (DataRecord)RecordCache.objectDefs.elementAt(i)).kind != 0 && (this.mapType != 4 && (record.kind == 1 || record.kind == 2) || this.mapType == 4) && (separator = record.label.indexOf("")) != -1) {
                  this.showTypesMatching(record.label.substring(0, separator));
               }
            }

            return;
         default:
      }
   }

   /**
    * Drops both trade lists, sends position (21, 0) and clears the map selection.
    */
   public final void clearLists() {
      this.tradeItems = null;
      this.inventoryItems = null;
      ServerSender.getInstance().sendPosition(21, 0);
      GameMap.selectedIndex = -1;
   }

   /**
    * The lists are stored before the main menu check, so refreshTrade can rebuild them later. Page
    * 0 holds the player's own items and page 1 the storage items, each with its own focus button.
    */
   public final void openTrade(Vector inventory, Vector trade, int id, byte mode) {
      this.inventoryItems = inventory;
      this.tradeItems = trade;
      this.tradeId = id;
      this.tradeMode = mode;
      Vector inventoryButtons = WorldScreen.getInstance().buildItemEntries(inventory, ((Walker)GameMidlet.player).levelId, 3);
      Vector tradeButtons = WorldScreen.getInstance().buildItemEntries(trade, ((Walker)GameMidlet.player).levelId, 2);
      if(GameCanvas.currentScreen == MainMenu.instance) {
         return;
      }

      PageMenu.getInstance().closing = true;
      PageMenu.getInstance().setData(new String[]{StringTable.ownTabLabel, StringTable.storageLabel}, new Vector[]{inventoryButtons, tradeButtons}, null);
      MenuItem itemButton = WorldScreen.getInstance().createUseCommand(inventory, 1, 1, false);
      MenuItem menuButton = new MenuItem(StringTable.menuLabel, new ShowMenuAction(this));
      PageMenu.getInstance().setPageFocus(itemButton, 0);
      PageMenu.getInstance().setPageFocus(menuButton, 1);
      if(GameCanvas.currentScreen != PageMenu.getInstance()) {
         PageMenu.getInstance().onEnter2();
      }

   }

   public static void openSaveDialog() {
      GameCanvas.hudScene.openInput(StringTable.inputPrompt, 101, 2);
   }

   /**
    * On success the selected row moves between lists: page 0 moves an inventory item to trade, and
    * any other page moves it back. The pages are then rebuilt.
    */
   public final void showConfirmResult(boolean success, String message) {
      if(!success) {
         GameCanvas.showInfo(message);
      } else {
         int tab = PageMenu.pageIndex;
         int row = PageMenu.selectedIndex2;
         if(tab == 0) {
            ItemRecord item = (ItemRecord)this.inventoryItems.elementAt(row);
            this.tradeItems.addElement(item);
            this.inventoryItems.removeElement(item);
         } else {
            ItemRecord item = (ItemRecord)this.tradeItems.elementAt(row);
            this.inventoryItems.addElement(item);
            this.tradeItems.removeElement(item);
         }

         this.refreshTrade();
         GameCanvas.closeDialog();
      }
   }

   /**
    * Rebuilds the pages while keeping the tab and row. A row past the end of the shortened list
    * goes back to 0; for example row 2 of a list that shrank to 2 becomes 0.
    */
   public final void refreshTrade() {
      int tab = PageMenu.pageIndex;
      int row = PageMenu.selectedIndex2;
      PageMenu.getInstance().exitScreen();
      this.openTrade(this.inventoryItems, this.tradeItems, this.tradeId, this.tradeMode);
      PageMenu.pageIndex = tab;
      PageMenu.getInstance().updateLayout();
      if(row >= PageMenu.getInstance().itemLists[tab].size()) {
         row = 0;
      }

      PageMenu.selectedIndex2 = row;
      PageMenu.getInstance().refreshSelection();
      GameCanvas.scroller.setSelected(PageMenu.selectedIndex2);
   }

   /**
    * One ShopItem per name; every other array must be at least names.length long, except amounts,
    * which may be null and then gives -1. Nothing is shown for an empty catalog.
    */
   public final void openCatalog(byte kind, String title, String[] names, short[] values, short[] prices, String[] descriptions, String[] codes, int[] amounts, short[] extras) {
      WorldScreen.getInstance();
      WorldScreen.setupTradeSlots(GameMidlet.player);
      Vector items = new Vector();

      for(int i = 0; i < names.length; ++i) {
         items.addElement(new ShopItem(this, StringTable.selectLabel, new PromptAction(this, kind, prices[i], codes[i]), i, names[i], values[i], prices[i], descriptions[i], amounts == null ? -1 : amounts[i], codes[i], extras[i]));
      }

      if(items.size() > 0) {
         PageMenu.getInstance().onEnter2();
         PageMenu.titled = true;
         PageMenu.getInstance().setData(new String[]{title}, new Vector[]{items}, null);
      }

   }

   /**
    * The static helpers below let code outside the class call private methods and read or set
    * private cursor and selection fields.
    */
   public static void resetCursorStatic(MapScreen screen) {
      screen.prepareEditing();
   }

   public static int getSavedX(MapScreen screen) {
      return screen.savedX;
   }

   public static void setTileX(MapScreen screen, int value) {
      screen.tileX = value;
   }

   public static int getSavedY(MapScreen screen) {
      return screen.savedY;
   }

   public static void setTileY(MapScreen screen, int value) {
      screen.tileY = value;
   }

   public static void setSelectedTypeIndex(MapScreen screen, int value) {
      screen.selectedType = value;
   }

   public static int getTileX(MapScreen screen) {
      return screen.tileX;
   }

   public static void setSavedX(MapScreen screen, int value) {
      screen.savedX = value;
   }

   public static int getTileY(MapScreen screen) {
      return screen.tileY;
   }

   public static void setSavedY(MapScreen screen, int value) {
      screen.savedY = value;
   }

   /**
    * The quantity prompt opens only when canPlaceType reports the cursor cell as usable. It shows
    * the record's count and maxY with three actions: add, place and reset.
    */
   public static void tryPlaceType(MapScreen screen, int index, String group) {
      DataRecord record = (DataRecord)RecordCache.objectDefs.elementAt(index);
      if(!screen.canPlaceType(record)) {
         GameCanvas.showQuantityPrompt(record.count, record.maxY, new AddNewItemAction(screen, record, group), new PlaceAction(screen, record, group), new ResetBoardAction(screen));
      }

   }

   // Returns the effect of the world screen that belongs to the actor (its layer holds the actor's id), or null.
   public static Drawable findEffect(int actorId) {
      for(int i = 0; i < WorldScreen.effects.size(); ++i) {
         Drawable effect = (Drawable)WorldScreen.effects.elementAt(i);
         if(effect.layer == actorId) {
            return effect;
         }
      }

      return null;
   }

   public static void reopenTypeMenu(MapScreen screen) {
      screen.showNamedTypes();
   }

   public static boolean checkPlacement(MapScreen screen, DataRecord record) {
      return screen.canPlaceType(record);
   }

   public static GridCell getMovedFrom(MapScreen screen) {
      return screen.movedFrom;
   }

   /**
    * The screen argument is not used; only the tile decides.
    */
   public static boolean checkDroppable(MapScreen screen, MapTile tile) {
      return isDroppable(tile);
   }

   public static void startArranging(MapScreen screen) {
      screen.beginArrange();
   }

   public static void showTypesMatchingStatic(MapScreen screen, String group) {
      screen.showTypesMatching(group);
   }

   public static void resetStateStatic(MapScreen screen) {
      screen.resetState();
   }

   /**
    * Each character is XORed with the masked bits of a running key that starts at key + 3 and
    * grows by step per character. The result is interned.
    */
   public static String xorString(int key, int step, String text) {
      key += 3;
      char[] chars = text.toCharArray();
      int length = chars.length;
      int index = 0;
      int mask = (4 << 1 + 4) - 1 ^ 0x20;
      while(index != length) {
         int decoded = key & mask ^ chars[index];
         key += step;
         chars[index] = (char)decoded;
         ++index;
      }
      return String.valueOf(chars, 0, length).intern();
   }
}
