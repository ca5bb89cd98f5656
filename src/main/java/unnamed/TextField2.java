/*
 * Implements a single-line text entry field for phone keypads and touch screens. onKey turns key
 * codes into edits, handleDigit does multi-tap cycling through per-key character strings, and
 * insertChar, deleteChar and cycleSymbol change the text at the cursor. Each edit refreshes the
 * masked copy and the horizontal scroll offset, and paint hands the copy that the mode selects to
 * the shared layout. tick must run once per frame: it ends pending multi-tap characters, expires
 * the symbol cycle, handles pointer focus and moves the cursor on held left/right keys. Multi-tap
 * state such as lastKey and caseMode is static, so every instance shares it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextField2 {
   public int left;
   public int top;
   public int height;
   /**
    * Compared directly with caret offsets measured from the text start, so adjustScroll treats it
    * as the visible width and keeps the caret 12 pixels short of it.
    */
   public int right;
   private boolean focused = false;
   private boolean dirty = false;
   /**
    * Set by a touch on a field that is already focused; while it is true, a touch elsewhere clears
    * SettingsMenu.dirty and resizes the canvas again.
    */
   private boolean longPressed;
   /**
    * Selects the multi-tap timeout from delays; index 1 gives 14 ticks.
    */
   private static int delayIndex = 1;
   // repeat delays (in ticks) for multi-tap input
   private static int[] delays = new int[]{18, 14, 11, 9, 6, 4, 2};
   public boolean autoHide = true;
   public static int sessionId = 0;
   /**
    * Multi-tap strings for keys 0-9 plus '*' and '#', indexed by mapKey - 48; applyKeyLayout
    * replaces slots 0, 10 and 11.
    */
   private static String[] lowerKeyMap = new String[]{NumericKeypad.toString("+0", 2), TileInfo.decode(".0XkqS9fox5<yv\"/|af/5j6'%B~~kq\u0013\u0019;;7e", 4, 28), BattleScreen2.copyValueOf("b)pi\u00e1\u0148", 2, 72), BattleScreen2.copyValueOf("b'8)\u0147\u00f8", 5, 60), BattleScreen2.copyValueOf("a%=/", 5, 103), GameMap.insert(4, 125, "gak1"), ImageFrame.concat(4, "2dz6\u00ff\u01b7"), ImageFrame.concat(3, ".xfl="), SoundPlayer.decodeText("*~n=\u01a2", 5), WorldScreen.decode(1, 125, "\u007f}{%e"), "*", "#"};
   /**
    * Used instead of lowerKeyMap in input modes 2 and 3, with the same indexing.
    */
   private static String[] upperKeyMap = new String[]{"0", "1", ImageFrame.concat(2, "<jp,"), PackedResources.lastIndexOf(5, "hrd>"), WorldScreen.decode(2, 21, "nvz|"), BattleScreen2.copyValueOf("l!bg", 5, 68), NumericKeypad.toString("ao9}", 3), TileInfo.decode("/2u88", 3, 68), MapScreen.xorString(4, 83, "s/{8"), NumericKeypad.toString("}'-3g", 1), "0", "0"};
   /**
    * Used on devices with a keypad; its 17 entries line up with the 17 rows of keyCodeTable, so
    * row r selects entry r.
    */
   private static String[] symbolKeyMap = new String[]{MapScreen.xorString(2, 1, "%6"), GameMap.insert(5, 52, "k0g"), TownScreen.indexOf("\u007f29", 3, 64), GameMap.insert(2, 77, "~16"), ImageFrame.concat(3, ":o "), PackedResources.lastIndexOf(1, "o{+"), BattleScreen2.copyValueOf("h6n", 1, 123), WorldScreen.decode(4, 31, "h|~"), MapScreen.xorString(5, 75, "j=&"), ImageFrame.concat(2, "01"), "0", "0", MapScreen.xorString(6, 25, "xu:"), WorldScreen.decode(4, 87, "f-*"), PackedResources.lastIndexOf(4, "%r"), GameMap.insert(4, 42, "bgo"), WorldScreen.decode(5, 88, "bj")};
   private String text = "";
   private String maskedText = "";
   public String displayText = "";
   public int cursor = 0;
   public int tickCount = 0;
   private int maxLength = 500;
   public int scrollX = 0;
   /**
    * -1984 is the sentinel for no previous key: no real key equals it, so the next digit press
    * starts a new character instead of cycling.
    */
   private static int lastKey = -1984;
   /**
    * Ticks left before the multi-tap character is committed; set from delays, or to 1 to commit on
    * the next tick.
    */
   public int pendingTicks = 0;
   private int charIndex = 0;
   /**
    * Reset to 10 after a cursor move and counted down by tick.
    */
   public int blinkTimer = 10;
   /**
    * 0 is multi-tap, 1 direct insertion, 2 masked with letters and digits only, 3 letters and
    * digits only using upperKeyMap; handleDigit ignores digits in any other mode.
    */
   private int inputMode = 0;
   /**
    * When true, typed key codes are inserted directly instead of going through multi-tap, and
    * nextKey no longer changes case.
    */
   public static boolean alphaTyped;
   /**
    * 0 is lower case, 1 upper case for one character, 2 upper case until changed, 3 the last
    * character of each key string.
    */
   public static int caseMode = 0;
   /**
    * Seconds from GameCanvas.nowSeconds at the last focus change or case switch.
    */
   public static int lastTick;
   public static final String[] keyLabels = new String[]{ImageFrame.concat(2, "<jp"), SoundPlayer.decodeText("\u001ajv", 2), SoundPlayer.decodeText("\u001bEW", 1), NumericKeypad.toString("<0d", 4)};
   /**
    * Key codes of the case-cycle key and the symbol key, both set by applyKeyLayout.
    */
   private static int nextKey = 11;
   private static int symbolKey = 0;
   /**
    * Menu entry bound to a GuardedAction on this field, returned by getModel.
    */
   private MenuItem cursorModel;
   public String placeholder = "";
   /**
    * Must be assigned before any field is constructed, because the constructor reads its
    * frameHeight.
    */
   public static SpriteSheet screen;
   private static Canvas canvas;
   public static int activeMenu;
   public static Action handler;
   public static boolean enabled = false;
   /**
    * Index in text of the character that cycleSymbol is cycling, or -1 when no cycle is active.
    */
   private int symbolPos = -1;
   private int symbolIndex = 0;
   private int cycleStep = 0;
   /**
    * Time of the last symbol-key press in tenths of a second.
    */
   private long symbolTime = 0L;
   /**
    * A character found here at index i is cycled through the six characters starting at i.
    */
   private static String symbolChars;
   // key codes that map to each keypad digit row (index + 48)
   private static int[][] keyCodeTable;

   /**
    * Layouts 0 and 1 make '#' (35) the case key and '*' (42) the symbol key, and layout 2 swaps
    * them. Each also rewrites slots 0, 10 and 11 of lowerKeyMap; any other value leaves all of
    * them unchanged.
    */
   public static void applyKeyLayout(int layoutType) {
      if (layoutType == 1) {
         lowerKeyMap[0] = "0";
         lowerKeyMap[10] = PackedResources.lastIndexOf(5, ",=");
         lowerKeyMap[11] = "#";
         nextKey = 35;
         symbolKey = 42;
      } else if (layoutType == 0) {
         lowerKeyMap[0] = ImageFrame.concat(4, "\u007f:");
         lowerKeyMap[10] = "*";
         lowerKeyMap[11] = "#";
         nextKey = 35;
         symbolKey = 42;
      } else if (layoutType == 2) {
         lowerKeyMap[0] = "0";
         lowerKeyMap[10] = "*";
         lowerKeyMap[11] = TileInfo.decode("}=", 1, 33);
         nextKey = 42;
         symbolKey = 35;
      }

   }

   /**
    * Case mode resets only when focus really changes, but lastKey is always cleared so the next
    * digit press starts a fresh character.
    */
   public final void setFocused(boolean d) {
      if (this.focused != d) {
         caseMode = 0;
      }

      lastKey = -1984;
      lastTick = GameCanvas.nowSeconds();
      this.focused = d;
   }

   /**
    * The static handler is updated on every call, even when screenMode is nonzero and null is
    * returned.
    */
   public final MenuItem getModel() {
      handler = ((MenuItem)this.cursorModel).action;
      if (GameCanvas.screenMode == 0) {
         return this.cursorModel;
      } else {
         return null;
      }
   }

   /**
    * The flag is static, so it switches direct typing for every field at once.
    */
   public static void setAlphaMode(boolean enable) {
      alphaTyped = enable;
      GameCanvas.upMenuItem.stringWidth(SoundPlayer.decodeText("\u001cHT", 4));
   }

   /**
    * sessionId is static, so each construction overwrites it for all fields. The field starts
    * unfocused and takes its height from the shared sprite sheet.
    */
   public TextField2() {
      sessionId = MenuScreen.lineHeight + 1;
      this.cursorModel = new MenuItem(StringTable.textFieldLabel, new GuardedAction(this));
      if (canvas == null) {
         canvas = GameCanvas.instance;
      }

      this.setFocused(false);
      this.height = screen.frameHeight;
   }

   /**
    * Does nothing at cursor 0. Example: text "abcd" with cursor 2 becomes "acd" with cursor 1.
    */
   public final void deleteChar() {
      if (this.cursor > 0 && this.text.length() > 0) {
         this.text = (new StringBuffer()).append(this.text.substring(0, this.cursor - 1)).append(this.text.substring(this.cursor, this.text.length())).toString();
         --this.cursor;
         this.adjustScroll(0);
         this.refreshMask();
      }

   }

   /**
    * dir -1 and 1 shift by one character only when the caret nears the left or right edge, and dir
    * 0 places the caret 12 pixels inside right. Example: right 100 and a caret at 150 px give
    * scrollX -62; a caret at 50 px gives 38, which is clamped to 0.
    */
   private final void adjustScroll(int dir) {
      if (this.inputMode == 2) {
         this.displayText = this.maskedText;
      } else {
         this.displayText = this.text;
      }

      // Pixel width of the text before the cursor, measured with the shared menu font.
      int caretX = GameCanvas.upMenuItem.stringWidth(this.displayText.substring(0, this.cursor));
      if (dir == -1) {
         // Caret within 15 pixels of the left edge: scroll right by the width of the character at
         // the cursor.
         if (caretX + this.scrollX < 15 && this.cursor > 0 && this.cursor < this.displayText.length()) {
            this.scrollX += GameCanvas.upMenuItem.stringWidth(this.displayText.substring(this.cursor, this.cursor + 1));
         }
      } else if (dir == 1) {
         // Caret within 25 pixels of the right edge: scroll left by the width of the character
         // just passed.
         if (caretX + this.scrollX > this.right - 25 && this.cursor < this.displayText.length() && this.cursor > 0) {
            this.scrollX -= GameCanvas.upMenuItem.stringWidth(this.displayText.substring(this.cursor - 1, this.cursor));
         }
      } else {
         this.scrollX = -(caretX - (this.right - 12));
      }

      if (this.scrollX > 0) {
         this.scrollX = 0;
         return;
      }

      if (this.scrollX < 0) {
         // The largest shift that still ends the text 12 pixels inside right.
         int maxScroll = GameCanvas.upMenuItem.stringWidth(this.displayText) - (this.right - 12);
         if (this.scrollX < -maxScroll) {
            this.scrollX = -maxScroll;
            return;
         }
      }

   }

   /**
    * Inserts at the cursor and does nothing once the text has maxLength characters.
    */
   private final void insertChar(int key) {
      // modes 2 and 3 accept only letters and digits
      if (this.inputMode != 2 && this.inputMode != 3 || key >= 48 && key <= 57 || key >= 65 && key <= 90 || key >= 97 && key <= 122) {
         if (this.text.length() < this.maxLength) {
            String inserted = (new StringBuffer()).append(this.text.substring(0, this.cursor)).append((char)key).toString();
            if (this.cursor < this.text.length()) {
               inserted = (new StringBuffer()).append(inserted).append(this.text.substring(this.cursor, this.text.length())).toString();
            }

            this.text = inserted;
            ++this.cursor;
            this.refreshMask();
            this.adjustScroll(0);
         }
      }

   }

   /**
    * Cycles 0, 1, 2, 3, 0 and records nextKey as lastKey, which stops tick from dropping the
    * one-shot upper case right away.
    */
   public static void advanceCaseMode() {
      ++caseMode;
      if (caseMode > 3) {
         caseMode = 0;
      }

      lastKey = nextKey;
      lastTick = GameCanvas.nowSeconds();
   }

   /**
    * A repeat of the same key while lastKey still holds it replaces the character before the
    * cursor with the next one in that key's string. Any other key inserts a new character. Each
    * press restarts pendingTicks, and tick clears lastKey when they run out.
    */
   private final void handleDigit(int key) {
      if (this.inputMode != 0 && this.inputMode != 2 && this.inputMode != 3) {
         // Mode 1 inserts the key itself and commits it on the next tick.
         if (this.inputMode == 1) {
            this.insertChar(key);
            this.pendingTicks = 1;
         }

         return;
      }

      int mapKey = key;
      String[] keyArray;
      if (GameCanvas.hasKeypad) {
         keyArray = symbolKeyMap;
      } else if (this.inputMode == 2 || this.inputMode == 3) {
         keyArray = upperKeyMap;
      } else {
         keyArray = lowerKeyMap;
      }

      // A raw code found in row r becomes r + 48, and codes in no row are dropped. Example: 69 is
      // in row 1, so mapKey is 49 and entry 1 is used.
      if (GameCanvas.hasKeypad) {
         mapKey = -1;

         search:
         for(int row = 0; row < keyCodeTable.length; ++row) {
            for(int col = 0; col < keyCodeTable[row].length; ++col) {
               if (keyCodeTable[row][col] == key) {
                  mapKey = row + 48;
                  break search;
               }
            }
         }

         if (mapKey == -1) {
            return;
         }
      }

      if (mapKey == lastKey) {
         // same key pressed again: cycle the last entered character
         this.charIndex = (this.charIndex + 1) % keyArray[mapKey - 48].length();
         char ch = keyArray[mapKey - 48].charAt(this.charIndex);
         if (caseMode == 0) {
            ch = Character.toLowerCase(ch);
         } else if (caseMode == 1) {
            ch = Character.toUpperCase(ch);
         } else if (caseMode == 2) {
            ch = Character.toUpperCase(ch);
         } else {
            // Case mode 3 ignores charIndex and always takes the key's last character.
            ch = keyArray[mapKey - 48].charAt(keyArray[mapKey - 48].length() - 1);
         }

         // Overwrites the character that the previous press of this key inserted; the cursor does
         // not move.
         String updated = (new StringBuffer()).append(this.text.substring(0, this.cursor - 1)).append(ch).toString();
         if (this.cursor < this.text.length()) {
            updated = (new StringBuffer()).append(updated).append(this.text.substring(this.cursor, this.text.length())).toString();
         }

         this.text = updated;
         // Restarts the window in which another press of the same key keeps cycling.
         this.pendingTicks = delays[delayIndex];
         this.refreshMask();
      } else if (this.text.length() < this.maxLength) {
         // A new key ends one-shot upper case unless no key was pending.
         if (caseMode == 1 && lastKey != -1984) {
            caseMode = 0;
         }

         this.charIndex = 0;
         char ch = keyArray[mapKey - 48].charAt(this.charIndex);
         if (caseMode == 0) {
            ch = Character.toLowerCase(ch);
         } else if (caseMode == 1) {
            ch = Character.toUpperCase(ch);
         } else if (caseMode == 2) {
            ch = Character.toUpperCase(ch);
         } else {
            ch = keyArray[mapKey - 48].charAt(keyArray[mapKey - 48].length() - 1);
         }

         String updated = (new StringBuffer()).append(this.text.substring(0, this.cursor)).append(ch).toString();
         if (this.cursor < this.text.length()) {
            updated = (new StringBuffer()).append(updated).append(this.text.substring(this.cursor, this.text.length())).toString();
         }

         this.text = updated;
         this.pendingTicks = delays[delayIndex];
         ++this.cursor;
         this.refreshMask();
         this.adjustScroll(0);
      }

      // Storing the mapped key instead of the raw code lets two raw codes from the same
      // keyCodeTable row count as a repeat.
      lastKey = mapKey;
   }

   /**
    * Handles backspace first, then direct typing, the case key, the symbol key in mode 0, and
    * finally digits and navigation.
    */
   public final boolean onKey(int keyCode) {
      if (GameCanvas.hasKeypad) {
         // Backspace codes differ by device: 8 and 127 with a keypad, and 8, -8 and 204 without.
         if (keyCode == 8 || keyCode == 127) {
            this.deleteChar();
            return true;
         }
      } else if (keyCode == 8 || keyCode == -8 || keyCode == 204) {
         this.deleteChar();
         return true;
      }

      // A letter-range code on a device without a keypad switches to direct typing; only
      // setAlphaMode turns it off.
      if (!GameCanvas.hasKeypad && keyCode >= 65 && keyCode <= 122) {
         alphaTyped = true;
      }

      if (alphaTyped && !GameCanvas.hasKeypad) {
         // In direct typing, a second '-' while lastKey still holds 45 and pendingTicks is below
         // the delay turns the character before the cursor into '_' instead of inserting another
         // '-'.
         if (keyCode == 45) {
            if (keyCode == lastKey && this.pendingTicks < delays[delayIndex]) {
               this.text = (new StringBuffer()).append(this.text.substring(0, this.cursor - 1)).append('_').append(this.text.substring(this.cursor)).toString();
               this.displayText = this.text;
               this.refreshMask();
               this.adjustScroll(0);
               lastKey = -1984;
               return false;
            }

            lastKey = 45;
         }

         // Codes below 32 fall through to the case, symbol and navigation handling.
         if (keyCode >= 32) {
            this.insertChar(keyCode);
            return false;
         }
      }

      if (!alphaTyped && keyCode == nextKey) {
         advanceCaseMode();
         this.pendingTicks = 1;
         lastKey = keyCode;
         return false;
      } else if (keyCode == symbolKey && this.inputMode == 0) {
         this.cycleSymbol();
         return false;
      } else {
         // '*' and '#' become 58 and 59, the two slots after '9' in the key maps.
         if (keyCode == 42) {
            keyCode = 58;
         }

         if (keyCode == 35) {
            keyCode = 59;
         }

         // With a keypad, each code from 48 up is either inserted as is or translated through
         // keyCodeTable.
         if (GameCanvas.hasKeypad && keyCode >= 48) {
            if (alphaTyped) {
               this.insertChar(keyCode);
               this.pendingTicks = 1;
            } else {
               this.handleDigit(keyCode);
            }
         } else {
            if (keyCode >= 48 && keyCode <= 59) {
               this.handleDigit(keyCode);
               return true;
            }

            // Any non-digit key ends a multi-tap sequence.
            this.charIndex = 0;
            lastKey = -1984;
            // 14 and 15 move the cursor one step; at either end they fall through and return true.
            if (keyCode == 14) {
               if (this.cursor > 0) {
                  --this.cursor;
                  this.adjustScroll(0);
                  this.blinkTimer = 10;
                  return false;
               }
            } else if (keyCode == 15) {
               if (this.cursor < this.text.length()) {
                  ++this.cursor;
                  this.adjustScroll(0);
                  this.blinkTimer = 10;
                  return false;
               }
            } else {
               if (keyCode == 19) {
                  this.deleteChar();
                  return false;
               }

               lastKey = keyCode;
            }
         }

         return true;
      }
   }

   // replaces the nearest character before the cursor with its next variant from symbolChars
   private final void cycleSymbol() {
      // The first press only finds the character and changes nothing. Each later press advances
      // cycleStep through 1 to 5 and back to 0 and writes symbolChars[symbolIndex + cycleStep].
      boolean found = false;
      // Stamped on every press so that tick keeps the cycle alive while presses keep coming.
      this.symbolTime = System.currentTimeMillis() / 100L;
      if (this.symbolPos == -1) {
         this.symbolPos = -1;

         // Scans backwards from the cursor; if nothing matches, symbolPos stays -1 and the next
         // press scans again.
         for(int pos = this.cursor; pos > 0; --pos) {
            char ch = this.text.charAt(pos - 1);

            for(int idx = 0; idx < symbolChars.length(); ++idx) {
               if (ch == symbolChars.charAt(idx)) {
                  this.symbolIndex = idx;
                  this.cycleStep = 0;
                  this.symbolPos = pos - 1;
                  found = true;
                  break;
               }
            }

            if (found) {
               break;
            }
         }

      } else {
         ++this.cycleStep;
         // Example: symbolIndex 12 gives indices 13, 14, 15, 16, 17 and then 12 again.
         if (this.cycleStep >= 6) {
            this.cycleStep = 0;
         }

         String before = this.text.substring(0, this.symbolPos);
         String after = this.text.substring(this.symbolPos + 1);
         String replacement = symbolChars.substring(this.symbolIndex + this.cycleStep, this.symbolIndex + this.cycleStep + 1);
         this.text = (new StringBuffer()).append(before).append(replacement).append(after).toString();
      }
   }

   public final void paint(Graphics g) {
      boolean hasFocus = this.focused;
      if (this.inputMode == 2) {
         this.displayText = this.maskedText;
      } else {
         this.displayText = this.text;
      }

      // The clip is widened to the whole screen plus 20 pixels before the layout draws the field
      // from this object's state.
      g.setClip(0, 0, GameCanvas.screenWidth + 20, GameCanvas.screenHeight);
      g.setColor(7829367);
      GameCanvas.layout.drawTextField(g, this.left, this.top, this.right, this.height, this, hasFocus);
   }

   public final boolean isFocused() {
      return this.focused;
   }

   /**
    * Example: "abc" with cursor 3 and a pending key gives "**c"; with nothing pending it gives
    * "***". Modes other than 2 leave maskedText unchanged.
    */
   private final void refreshMask() {
      if (this.inputMode == 2) {
         this.maskedText = "";

         for(int i = 0; i < this.text.length(); ++i) {
            this.maskedText = (new StringBuffer()).append(this.maskedText).append("*").toString();
         }

         // keep the most recently typed character visible while it is still pending
         if (this.pendingTicks > 0 && this.cursor > 0) {
            this.maskedText = (new StringBuffer()).append(this.maskedText.substring(0, this.cursor - 1)).append(this.text.charAt(this.cursor - 1)).append(this.maskedText.substring(this.cursor, this.maskedText.length())).toString();
         }
      }

   }

   public final void tick() {
      ++this.tickCount;
      if (this.pendingTicks > 0) {
         --this.pendingTicks;
         // In case mode 3 the character is committed on the next tick, because repeated presses
         // cannot change it.
         if (this.pendingTicks == 0 || caseMode > 2) {
            this.charIndex = 0;
            if (this.focused && (caseMode == 1 && lastKey != nextKey)) {
               caseMode = 0;
            }

            lastKey = -1984;
            // Masking again hides the character that stayed visible while it was pending.
            this.refreshMask();
         }
      }

      if (this.blinkTimer > 0) {
         --this.blinkTimer;
      }

      // Touches count only above the bottom fadeOffset / 2 pixels and only when no overlay scene
      // is open; the hit area reaches 6 pixels above and below the field.
      if (GameCanvas.pointerHeld && GameCanvas.overlayScene == null) {
         if (GameCanvas.pointerHeld && GameCanvas.isPointerInRegionOrHeld(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight - GameCanvas.fadeOffset / 2)) {
            if (GameCanvas.isPointerInRegionOrHeld(this.left, this.top - 6, this.right, this.height + 12)) {
               // The first touch focuses the field. A touch on a focused field expands the touch
               // pad and, once, marks settings dirty and resizes the canvas.
               if (!this.focused) {
                  this.focused = true;
               } else {
                  if (!SettingsMenu.dirty) {
                     this.longPressed = true;
                     SettingsMenu.dirty = true;
                     GameCanvas.instance.resize();
                  }

                  GameCanvas.touchPad.isExpanded = true;
               }
            } else {
               // A touch outside undoes the long-press resize and unfocuses the field when
               // autoHide is set.
               if (this.longPressed) {
                  SettingsMenu.dirty = false;
                  GameCanvas.instance.resize();
                  this.longPressed = false;
               }

               if (this.autoHide) {
                  this.focused = false;
               }
            }
         }
      }

      // Ends the symbol cycle once more than 5 tenths of a second have passed since the last
      // symbol-key press.
      if (this.symbolPos != -1 && System.currentTimeMillis() / 100L - this.symbolTime > 5L) {
         this.symbolPos = -1;
      }

      if (this.focused && GameCanvas.modalScreen == null) {
         // Held-key flags 4 and 6 move the cursor one step and are then cleared, so each press
         // moves it once. Mode 2 keeps the cursor fixed but still clears the flag.
         if (GameCanvas.keyHeld[4]) {
            if (this.inputMode != 2) {
               --this.cursor;
               if (this.cursor < 0) {
                  this.cursor = 0;
               }

               this.adjustScroll(-1);
            }

            GameCanvas.keyHeld[4] = false;
         } else if (GameCanvas.keyHeld[6]) {
            if (this.inputMode != 2) {
               ++this.cursor;
               if (this.cursor > this.text.length()) {
                  this.cursor = this.text.length();
               }

               this.adjustScroll(1);
            }

            GameCanvas.keyHeld[6] = false;
         }
      }

   }

   public final String getText() {
      return this.text;
   }

   /**
    * A null text is ignored; otherwise pending multi-tap state is dropped and the cursor moves to
    * the end.
    */
   public final void setText(String t) {
      if (t != null) {
         lastKey = -1984;
         this.pendingTicks = 0;
         this.charIndex = 0;
         this.text = t;
         this.displayText = t;
         this.refreshMask();
         this.cursor = t.length();
         this.adjustScroll(0);
      }
   }

   public final void setMaxLength(int length) {
      this.maxLength = 40;
   }

   public final void setInputMode(int mode) {
      this.inputMode = mode;
   }

   public static boolean isEditorFocused(TextField2 editor) {
      return editor.focused;
   }

   static {
      // Runs once at class load, before any field handles a key.
      symbolChars = PackedResources.lastIndexOf(1, "i\u00f2\u00fe\u1eaa\u00f7\u1ebe\u00a8\u1ef0\u1ee7\u1ee2\u1efd\u1eac\u010f\u1eb8\u1eb3\u1ebe\u1ead\u1ef4+\u00b0\u00ac\u1ef4\u1ee7\u1ebc\u00fa\u1ea4\u1ec7\u1ed2\u1ed9\u1e80;\u00b0\u00a4\u1e9a\u0177\u1ec2{\u00ec\u00f8\u1eda\u00b5\u1e86\u00a2\u1e90\u1e9f\u1e82\u1ed5\u1ed4\u01b9\u1ed8\u1ed3\u1ec6\u1ea5\u1eac/\u00bf\u00a9\u1ebc\u016f\u1ef4\u01ac\u1eee\u1ef9\u1ef0\u1ea7\u1ea2'\u00b4\u1ea7\u1ea8\u1ef3\u1ee0");
      // Example: 128 is in row 10, so it acts like '*', and 32 is in row 0, so it acts like '0'.
      keyCodeTable = new int[][]{{32, 48}, {49, 69}, {50, 84}, {51, 85}, {52, 68}, {53, 71}, {54, 74}, {55, 67}, {56, 66}, {57, 77}, {42, 128}, {35, 137}, {33, 113}, {63, 97}, {64, 121, 122}, {46, 111}, {44, 108}};
   }
}
