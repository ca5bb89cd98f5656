package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

/**
 * Singleton chat screen with one MessageLog per conversation key and one shared input field. The
 * constructor adds rootItem as the first log.
 */
public final class ChatPanel extends BaseScreen3 {

   private Vector items = new Vector();
   private BaseScreen3 subScreen;
   public MessageLog rootItem;
   public int selectedIndex3;
   public static TextField2 inputField;
   public static ChatPanel instance;
   public static int margin;
   private static int topOffset;
   public MenuItem leftCommand;
   private boolean inputVisible = true;


   /**
    * The first call also sets the static margin, topOffset and inputField through the constructor.
    */
   public static ChatPanel getInstance() {
      if(instance == null) {
         instance = new ChatPanel();
      }

      return instance;
   }

   /**
    * Opens on the newest log and remembers screen, so the back commands can return to it. Clears
    * unreadCount. There must be at least one log, because getItem returns null past the end.
    */
   public final void open(BaseScreen3 screen) {
      this.subScreen = screen;
      unreadCount = 0;
      getInstance().selectedIndex3 = getInstance().items.size() - 1;
      this.refreshLayout();
      ScrollPanel.getInstance().selected = this.selectedIndex3;
      getInstance().loadSelected();
      this.inputVisible = this.getItem(this.selectedIndex3).scrollable;
      this.updateLayout();
      ScrollPanel.getInstance().setLabel(this.getItem(this.selectedIndex3).title, this.selectedIndex3);
      super.onEnter2();
   }

   /**
    * In screen mode 0 with LevelMenu active, the panel fills the clip height minus both margins.
    * Otherwise it starts 10 px below messageY and also moves topOffset. It is 20 px shorter when
    * LevelMenu is over a screen other than the main one.
    */
   private final void refreshLayout() {
      int offset;
      if(LevelMenu.active && GameCanvas.screenMode == 0) {
         offset = margin << 1;
         ScrollPanel.getInstance().show(this.getItem(this.selectedIndex3).title, GameCanvas.screenWidth - offset, GameCanvas.clipHeight - GameCanvas.fadeOffset - offset, this.items.size());
      } else {
         offset = 0;
         if(LevelMenu.active) {
            offset = this.subScreen != BaseScreen.mainScreen?-20:0;
         }

         ScrollPanel.getInstance().show(this.getItem(this.selectedIndex3).title, GameCanvas.screenWidth - (margin << 1), GameCanvas.screenHeight - GameCanvas.messageY - GameCanvas.fadeOffset - 10 + offset, this.items.size());
         topOffset = ScrollPanel.getInstance().y = 10 + GameCanvas.messageY;
      }
   }

   /**
    * Pointer commands: 2 returns to the previous screen, 10 closes the current log.
    */
   public final void onPointer(int command, int arg) {
      switch(command) {
      case 2:
         this.subScreen.onEnter2();
         this.subScreen = null;
         return;
      case 10:
         this.removeItem(this.getItem(this.selectedIndex3));
         return;
      default:
      }
   }

   /**
    * The command codes match the MenuItems built here and in onEnter. 1 sends raw text, 3 sends
    * the typed line to the current log, 2 and 4 go back, 5 opens the menu and 10 closes.
    */
   public final void onCommand(int command, int arg) {
      switch(command) {
      case 1:
         ServerSender.getInstance().sendText(inputField.getText());
         inputField.setText("");
         return;
      case 2:
         this.subScreen.onEnter2();
         this.subScreen = null;
         return;
      case 3:
         ChatPanel panel = this;
         // Empty input sends nothing and leaves the log untouched.
         if(!inputField.getText().equals("")) {
            MessageLog item = panel.getItem(panel.selectedIndex3);
            String s = inputField.getText();
            if(s.indexOf(TileInfo.decode("7cfc", (14+(28+(28+28))+(4+4))/(7<<2), 3))!=-1) {
               item.addText(((Walker)GameMidlet.player).name + WorldScreen.decode((17*13+(4+4+4))/(17+17+17),23, "1\"") +s);
               // When the input holds the marker, it is sent together with the whole log, joined
               // with no separators. For example, input "x" with lines "a" and "b" sends "x ab".
               String prefix = s + " ";
               for(int j = 0; j < item.lines.size(); ++j) {
                  String s1 = (String) item.lines.elementAt(j);
                  prefix += s1;
               }
               StatsReporter.getInstance().sendIntString(item.style, prefix);
               inputField.setText("");
               return;
            }
            // A plain line is sent first, then the field is cleared and the line is echoed locally
            // under the player's name.
            StatsReporter.getInstance().sendIdText(item.style, s);
            inputField.setText("");
            item.addText(((Walker)GameMidlet.player).name + ImageFrame.concat(((11<<2)+(3+3))/(11+11), "g(") + s);
         }
         return;
      case 4:
         this.subScreen.onEnter2();
         this.subScreen = null;
         return;
      case 5:
         Vector options = new Vector();
         // The root log cannot be closed, so it gets only the back option.
         if(this.getItem(this.selectedIndex3) != this.rootItem) {
            options.addElement(new MenuItem(StringTable.closeLabel, 10));
         }

         options.addElement(new MenuItem(StringTable.backLabel, 2));
         ScrollMenu2.getInstance().setItems(options, 0);
         return;
      case 10:
         this.removeItem(this.getItem(this.selectedIndex3));
      default:
      }
   }

   /**
    * In screen mode 0 the left key depends on LevelMenu. Otherwise the root log gets select and
    * other logs get back, which closes them. rootItem is rebuilt here, so this must run before the
    * constructor adds rootItem to items.
    */
   public final void onEnter() {
      if(GameCanvas.screenMode == 0) {
         if(LevelMenu.active) {
            super.leftItem = new MenuItem(StringTable.selectLabel, 4);
         } else {
            super.leftItem = new MenuItem(StringTable.menuLabel, 5);
         }
      } else if(this.getItem(this.selectedIndex3) == this.rootItem) {
         super.leftItem = new MenuItem(StringTable.selectLabel, 4);
      } else {
         super.leftItem = new MenuItem(StringTable.backLabel, 10);
      }

      this.rootItem = new MessageLog(StringTable.labelEmpty, -1, null, null, false);
   }

   /**
    * margin and topOffset are static and are set again for the current screen mode by every new
    * panel.
    */
   public ChatPanel() {
      this.leftCommand = new MenuItem(StringTable.backLabel, 10);
      if(GameCanvas.screenMode == 0) {
         margin = topOffset = 10;
      } else {
         topOffset = margin = MenuScreen.menuY;
      }

      inputField = new TextField2();
      inputField.left = margin + 5;
      this.updateLayout();
      inputField.setFocused(true);
      inputField.setMaxLength(40);
      this.onEnter();
      this.rootItem.offsetX += 20;
      this.items.addElement(this.rootItem);
      this.selectedIndex3 = 0;
      this.loadSelected();
   }

   /**
    * The panel is laid out again only while this screen is showing. The input field always sits 6
    * px above the panel's bottom, and its right edge mirrors the panel's left inset.
    */
   public final void updateLayout() {
      if(GameCanvas.currentScreen == this) {
         this.refreshLayout();
         this.getItem(this.selectedIndex3).reset();
      }

      inputField.top = ScrollPanel.getInstance().y + ScrollPanel.getInstance().panelHeight - inputField.height - 6;
      inputField.right = GameCanvas.screenWidth - (ScrollPanel.getInstance().x << 1) - 10;
   }

   /**
    * Makes the selected log current. It clears its dirty flag and takes its soft keys. Its saved
    * draft is restored only when it has a centre command.
    */
   private final void loadSelected() {
      this.getItem(this.selectedIndex3).dirty = false;
      super.centerItem = this.getItem(this.selectedIndex3).icon;
      super.rightItem = this.getItem(this.selectedIndex3).parentMenu;
      if(super.centerItem != null) {
         inputField.setText(this.getItem(this.selectedIndex3).prefix);
      }

      this.inputVisible = this.getItem(this.selectedIndex3).scrollable;
      this.getItem(this.selectedIndex3).reset();
      if(GameCanvas.currentScreen == this) {
         ScrollPanel.getInstance().setLabel(this.getItem(this.selectedIndex3).title, this.selectedIndex3);
      }

   }

   /**
    * Creates the log on first use, with three titles that drop the add command, the input model or
    * scrolling. A known log is marked dirty instead, and its tab icons refresh while visible.
    */
   public final void addOrUpdateItem(int key, String title, String text) {
      MessageLog item;
      if((item = this.findItem(key)) == null) {
         item = new MessageLog(title, key, !title.equals(WorldScreen.decode((16+(16+16)+(4+4))/(4+(4+4)), 122, "ja20="))?new MenuItem(StringTable.labelAdd, 3):null, !title.equals(NumericKeypad.toString("og5$,",(10*10+(3+3))/(10+10)))?inputField.getModel():null, !title.equals(PackedResources.lastIndexOf((13*10+(3+3+3))/(10+10+10), "jrley")));
         this.addItem(item);
      } else {
         item.dirty = true;
         if(GameCanvas.currentScreen == this) {
            this.refreshIcons();
         }
      }

      item.addLabeledLine(title, text);
   }

   /**
    * Matches each log's style against key; returns null when none matches.
    */
   private final MessageLog findItem(int key) {
      for(int i = 0; i < this.items.size(); ++i) {
         if(((MessageLog)this.items.elementAt(i)).style == key) {
            return (MessageLog)this.items.elementAt(i);
         }
      }

      return null;
   }

   /**
    * Returns null past the end; a negative index makes Vector throw.
    */
   public final MessageLog getItem(int index) {
      return index < this.items.size()?(MessageLog)this.items.elementAt(index):null;
   }

   /**
    * Paint order: the previous screen underneath, then the panel, then the log shifted into the
    * panel body. The translation is reset before the input field because it uses absolute
    * coordinates.
    */
   public final void paint(Graphics g) {
      this.subScreen.paintOverlay(g);
      GameCanvas.resetGraphics(g);
      ScrollPanel.getInstance().paint(g);
      g.translate(margin, topOffset + ScrollPanel.rowHeightByte + MenuScreen.menuX);
      this.getItem(this.selectedIndex3).paint(g);
      if(this.inputVisible) {
         g.translate(-g.getTranslateX(), -g.getTranslateY());
         inputField.paint(g);
      }

      if(LevelMenu.active) {
         LevelMenu.drawFrame(g, super.leftItem, super.centerItem, super.rightItem);
      } else {
         super.paint(g);
      }

   }

   /**
    * Saves the draft into the current log before switching, wraps at both ends, and scrolls the
    * new log to its bottom.
    */
   private final void moveSelection(int step) {
      this.getItem(this.selectedIndex3).prefix = inputField.getText();
      this.selectedIndex3 = this.selectedIndex3 + step;
      if(this.selectedIndex3 < 0) {
         this.selectedIndex3 = this.items.size() - 1;
      }

      if(this.selectedIndex3 >= this.items.size()) {
         this.selectedIndex3 = 0;
      }

      this.loadSelected();
      this.getItem(this.selectedIndex3).updateScrollRange();
      MessageLog.scrollTargetY = MessageLog.maxScroll;
   }

   /**
    * -3 and -4 switch logs; the key is still passed on to the input field afterwards.
    */
   public final void onRelease(int key) {
      if(key == -3) {
         this.moveSelection(-1);
      }

      if(key == -4) {
         this.moveSelection(1);
      }

      if(this.inputVisible) {
         inputField.onKey(key);
      }

      super.onRelease(key);
   }

   public final void update() {
      if(LevelMenu.active && GameCanvas.screenMode != 0) {
         GameCanvas.layout.attachItems(super.leftItem, super.centerItem, super.rightItem);
      } else {
         super.update();
      }

      // A tab tap moves by the step that findTouchIndex returns; pointerHeld is consumed so the
      // tap is handled only once.
      if(GameCanvas.pointerHeld) {
         int touch = ScrollPanel.getInstance().findTouchIndex();
         if(touch != 0) {
            this.moveSelection(touch);
            GameCanvas.pointerHeld = false;
         }
      }

      this.getItem(this.selectedIndex3).tick();
   }

   public final void update2() {
      if(this.inputVisible) {
         inputField.tick();
      }

      if(this.subScreen != null) {
         this.subScreen.update2();
      }

   }

   /**
    * Pulls the selection back inside the list. At least one log must remain, because loadSelected
    * dereferences the selection.
    */
   public final void removeItem(MessageLog item) {
      this.items.removeElement(item);
      if(this.selectedIndex3 >= this.items.size()) {
         this.selectedIndex3 = this.items.size() - 1;
      }

      ScrollPanel.getInstance().selected = this.selectedIndex3;
      ScrollPanel.getInstance().setCount(this.items.size());
      this.refreshIcons();
      this.loadSelected();
   }

   /**
    * Finds or creates the log for key, greets a new one with labelPrefix + label, then selects it.
    */
   public final void openConversation(int key, String label) {
      MessageLog item;
      if((item = this.findItem(key)) == null) {
         item = new MessageLog(label, key, new MenuItem(StringTable.labelAdd, 3), inputField.getModel(), true);
         this.addItem(item);
         item.addText(StringTable.labelPrefix + label);
      }

      for(int i = 0; i < this.items.size(); ++i) {
         if(this.items.elementAt(i) == item) {
            this.selectedIndex3 = i;
         }
      }

      this.loadSelected();
   }

   /**
    * Count and icons update only while this screen is shown; refreshLayout passes the count when
    * the panel opens.
    */
   public final void addItem(MessageLog item) {
      this.items.addElement(item);
      if(GameCanvas.currentScreen == this) {
         ScrollPanel.getInstance().setCount(this.items.size());
         this.refreshIcons();
      }

   }

   /**
    * Each tab shows value 4 when its log is dirty, and 0 when it is not.
    */
   private final void refreshIcons() {
      for(int i = 0; i < this.items.size(); ++i) {
         if(this.getItem(i).dirty) {
            ScrollPanel.getInstance().setValue(4, i);
         } else {
            ScrollPanel.getInstance().setValue(0, i);
         }
      }

   }
}
