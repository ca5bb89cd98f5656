package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

public abstract class BaseScreen extends BaseScreen3 implements StringCallback {
  public static BaseScreen current;
  public static boolean inBattle, resultsShown, battleMode;
  public int hoverX, hoverY;
  public static byte currentCount;
  public static byte maxCount;
  public static int activeId;
  private static int resources;
  public static byte activeSlot = 0;
  public static long startTime, elapsed;
  public static int animTicks;
  public static int menuDelay; // ticks before the wait item may show again
  public static int[] slotColumn = new int[4];
  public int defaultDelay = 10;
  public static int slotWidth, slotHeight;
  public int selectedSlot = -1;
  public static MenuItem menuOptions, menuEndTurn, menuWait;
  public static MenuItem menuView, playItem, menuNone;
  private static Image[] markerImages;
  public static GridCell[] anchors;
  private static Vector history = new Vector();
  public static Image cachedImage;
  public static int slotCount = 4;
  public static Vector actors = new Vector();
  public static Vector all_;
  public static Vector reserve = new Vector();
  private static Bubble centerBubble;
  public static Vector players;
  public static int currentPlayer = -1; // whose turn it is
  public static int turnSeconds; // seconds a turn may last
  public static long deadline, now;
  public static boolean isOpen; // a table room is loaded
  public static boolean pendingUpdate, loading;
  public static BaseScreen mainScreen;
  public static int playerId;
  public static byte localSlot;
  public static int[] seatSlots = slotColumn;
  public static boolean roundActive, showingResults, suspended;
  public static boolean inMatch, restoring;
  public static int timeLimit, phase;
  public static boolean active, blocked, locked;
  public static boolean matchActive, matchEnded;
  public static MenuItem NO_ITEM, MAIN_ITEM, endTurnItem;

  public void onEnter2() {
    GameCanvas.clearKeyTaps();
    super.onEnter2();
    mainScreen = current = this;
  }

  public BaseScreen() {
    updateLayout();
    menuOptions = new MenuItem(StringTable.menuLabel, 0);
    new MenuItem(StringTable.chatLabel, 1);
    endTurnItem = menuEndTurn = new MenuItem(StringTable.endTurnLabel, 2);
    menuView = new MenuItem(StringTable.viewLabel, 3);
    playItem = new MenuItem(StringTable.partyLabel, 4);
    MAIN_ITEM = menuWait = new MenuItem(StringTable.waitLabel, 5);
    NO_ITEM = menuNone = new MenuItem(StringTable.noneLabel, 6);
  }

  public void updateLayout() {
    anchors =
        new GridCell[] {
          new GridCell(GameCanvas.centerX, 30 + 23 * MenuScreen.scale, 2), // top
          new GridCell(
              13 * MenuScreen.scale,
              GameCanvas.centerY - 20,
              0), // left
          new GridCell(
              GameCanvas.centerX,
              GameCanvas.screenHeight - 28,
              2), // bottom
          new GridCell(
              GameCanvas.screenWidth - 13 * MenuScreen.scale,
              GameCanvas.centerY - 20,
              1) // right
        };

    if (GameCanvas.screenWidth < 200) {
      slotWidth = 2 * 13;
      slotHeight = 2 * 16;
      anchors =
          new GridCell[] {
            new GridCell(GameCanvas.centerX, 30 + 23 * MenuScreen.scale, 2),
            new GridCell(13 * MenuScreen.scale, GameCanvas.centerY - 20, 0),
            new GridCell(
                GameCanvas.centerX,
                GameCanvas.clipHeight - GameCanvas.fadeOffset - 5,
                2),
            new GridCell(GameCanvas.screenWidth - 13 * MenuScreen.scale, GameCanvas.centerY - 20, 1)
          };
    } else {
      slotWidth = 18 * 3;
      slotHeight = 24 * 3;
    }
    if (MenuScreen.scale == 2) {
      slotWidth = 2 * 72;
      slotHeight = 2 * 97;
    }
    if (inBattle || resultsShown) layoutActors(); // reset actor positions
    BaseScreen3.tileBackground = null;
  }

  private final void resetAll() {
    history.removeAllElements();
    centerCamera();
    LevelMenu.getInstance().onEnter2();
  }

  public final void showPrompt(String s) {
    leftItem = null;
    super.centerItem = null;
    GameCanvas.showSingleChoice(s, 50, null);
  }

  public void confirmLeave() {
    MapActor mapactor
        = findActor(((Walker) GameMidlet.player).levelId);
    if (mapactor.state == 1) return;
    if (WorldScreen.dialogOpen && resources > GameMidlet.player.stats[3]) {
      ItemGridScreen.getInstance().showWarning();
      return;
    }
    boolean flag;
    if (flag = !((MapActor) all_.elementAt(activeSlot)).visible2) menuDelay = 100;
    closeMatch();
    GameCanvas.showExit();
    StatsReporter.getInstance().sendLeave(flag);
  }

  public static void closeMatch() {
    ((MenuScreen) current).centerItem = menuNone;
    current.rightItem = null;
  }

  public void commitSelection() {}

  private static void tryEndTurn() {
    if (inBattle) return;
    if (WorldScreen.dialogOpen && resources > GameMidlet.player.stats[3]) {
      ItemGridScreen.getInstance().showWarning();
      return;
    }
    int i;
    int j;
    int k;
    for (i = j = k = 0; i < slotCount; i++) {
      MapActor mapactor = (MapActor) all_.elementAt(i);
      if (mapactor.levelId == ((Walker) GameMidlet.player).levelId
          || ((Walker) mapactor).levelId == -1) continue;
      if (mapactor.visible2) j++;
      else k++;
    }

    if (j != 0 && k <= 0) {
      if (current == BattleScreen2.instance) {
        ((MenuScreen) current).centerItem = menuNone;
        current.rightItem = null;
      } else GameCanvas.showExit();
      BaseScreen3.drawTransition();
      StatsReporter.getInstance().sendEndTurn();
      return;
    } else {
      GameCanvas.showInfo(StringTable.waitMessage);
      return;
    }
  }

  public final void onPointer(int i, int j) {
    switch (i) {
      case 1:
        Vector vector = new Vector();
        MenuItem menuitem;
        MenuItem menuitem1;
        MenuItem menuitem2;
        menuitem = new MenuItem(StringTable.amountLabel, 10);
        menuitem1 = new MenuItem(StringTable.modeLabel, 11);
        menuitem2 = new MenuItem(StringTable.codeLabel, 12);
        vector.addElement(menuitem);
        if (GameMap.mapId == 61) vector.addElement(menuitem1);
        vector.addElement(menuitem2);
        ScrollMenu2.getInstance().setItems(vector, 0);
        break;

      case 2:
        showTargetMenu();
        break;

      case 3:
        showSwitchMenu();
        break;

      case 4:
        ChatPanel.getInstance().open(current);
        break;

      case 5:
        onBack();
        break;

      case 10:
        GameCanvas.hudScene.openInput(StringTable.amountPrompt, 100, 1);
        break;

      case 11:
        showModeMenu();
        break;

      case 12:
        GameCanvas.hudScene.openInput(StringTable.codeLabel, 101, 3);
        break;

      case 13:
        if (j < all_.size()) {
          MapActor mapactor1 = (MapActor) all_.elementAt(j);
          WorldScreen.getInstance();
          WorldScreen.announceDefeat(mapactor1);
        }
        break;

      case 14:
        if (j >= 0 && j < all_.size()) {
          Walker winner = (MapActor) all_.elementAt(j);
          StatsReporter.getInstance().sendTarget(((Walker) winner).levelId);
        }
        break;

      case 15:
        StatsReporter.getInstance().sendMode(j + 2);
        break;
    }
  }

  public void onEnter3() {
    elapsed = startTime = 0L;
    inBattle = false;
    resultsShown = false;
    battleMode = false;
    roundActive = inMatch = active = matchActive = false;
    showingResults = restoring = blocked = matchEnded = false;
    suspended = locked = false;
  }

  private static void centerCamera() {
    Camera.getInstance().offsetY =
        Camera.getInstance().targetY =
            (GameMap.rows * GameMap.tileSize * MenuScreen.scale
                    - GameCanvas.screenHeight)
                / 2;
    Camera.getInstance().offsetX =
        Camera.getInstance().targetX =
            (GameMap.columns * GameMap.tileSize * MenuScreen.scale
                    - GameCanvas.screenWidth)
                / 2;
  }

  public final void refreshView() {
    layoutActors();
  }

  public final void addPlayer(int i, MapActor mapactor) {
    all_.setElementAt(mapactor, i);
    computeOrder();
    layoutActors();
  }

  public void resetCamera() {
    centerCamera();
    BaseScreen3.drawTransition();
  }

  public void update() {
    if (GameCanvas.screenMode != 0) {
      GameCanvas.layout.attachItems(leftItem, super.centerItem, rightItem);
      return;
    }
    super.update();
  }

  public void update2() {
    inBattle = roundActive || inMatch || active || matchActive;
    resultsShown = showingResults || restoring || blocked || matchEnded;
    battleMode = suspended || locked;
    if (menuDelay > 0) menuDelay--;
    if (!inBattle) {
      leftItem = menuOptions;
      Camera.getInstance().update();
    }
    for (int i = 0; i < slotCount; i++) {
      MapActor mapactor = (MapActor) all_.elementAt(i);
      if (((Walker) mapactor).levelId != -1) mapactor.animate();
    }

    if (centerBubble != null && centerBubble.update()) centerBubble = null;
  }

  public final void updateWaiting() {
    if (activeId == ((Walker) GameMidlet.player).levelId) {
      if (super.centerItem != menuNone)
      {
        super.centerItem = menuEndTurn;
        ((MenuItem) menuEndTurn).label = StringTable.endTurnLabel;
      }
      boolean flag = true;
      for (int i = 0; i < slotCount; i++) {
        MapActor mapactor2 = (MapActor) all_.elementAt(i);
        if (((Walker) mapactor2).levelId == -1) flag = false;
        else if (((Walker) mapactor2).levelId != ((Walker) GameMidlet.player).levelId
            && !mapactor2.visible2) flag = false;
      }

      // blink the label while every other player is ready
      if (flag && GameCanvas.frameTick % 10 > 7) ((MenuItem) menuEndTurn).label = "";
      return;
    }
    if (!resultsShown) {
      super.centerItem = menuWait;
      ((MenuItem) menuWait).label = StringTable.waitLabel;
      for (int j = 0; j < slotCount; j++) {
        MapActor mapactor1 = (MapActor) all_.elementAt(j);
        if (((Walker) mapactor1).levelId == ((Walker) GameMidlet.player).levelId)
          if (!mapactor1.visible2) {
            if (GameCanvas.frameTick % 10
                > 7) ((MenuItem) menuWait).label = "";
          } else {
            ((MenuItem) menuWait).label = StringTable.readyLabel;
            if (menuDelay == 0) super.centerItem = menuWait;
            else super.centerItem = null;
          }
      }
    }
  }

  public final void onRelease(int i) {
    InputScreen.getInstance().showInput(i, this);
    super.onRelease(i);
  }

  public void paint(Graphics graphics) {
    if (centerBubble != null) centerBubble.paint(graphics);
    if (HudFrame.active) HudFrame.drawFrame(graphics, leftItem, super.centerItem, rightItem);
    else super.paint(graphics);
    GameMap.paintEffects(graphics);
    GameCanvas.paintOverlayBackground(graphics);
  }

  public void paintActors(Graphics graphics) {
    GameCanvas.resetGraphics(graphics);
    for (int i = 0; i < slotCount; i++) {
      MapActor actor = (MapActor) all_.elementAt(i);
      if (((Walker) actor).levelId != -1) {
        actor.paintBody(graphics, ((Widget) actor).width, ((Widget) actor).height);
        paintMarker(
            graphics,
            ((Widget) actor).width,
            ((Widget) actor).height
                - 50
                - (!inBattle && GameMap.selectedIndex == -1 ? 10 * MenuScreen.scale : 0),
            3,
            actor);
        actor.paintDetails(
            graphics, ((Widget) actor).width, ((Widget) actor).height, false);
      }
    }

  }

  public static void paintBubbles(Graphics g) {
    for (int i = 0; i < all_.size(); i++) {
      Walker walker = (MapActor) all_.elementAt(i);
      if (walker.levelId != -1 && walker.bubble != null) walker.bubble.paint(g);
    }
  }



  public void paintOverlay(Graphics graphics) {
    GameCanvas.resetGraphics(graphics);
    graphics.setClip(
        0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight + GameCanvas.fadeOffset);

    if (!inBattle && !resultsShown) {
      GameCanvas.resetGraphics(graphics);
      if (HudFrame.active) {
        paintStatus(graphics);
        return;
      }
      graphics.setClip(
          0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight + GameCanvas.fadeOffset);
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight + GameCanvas.fadeOffset);
      graphics.translate(-Camera.getInstance().offsetX, -Camera.getInstance().offsetY);
      GameCanvas.settings.paint(graphics);
      if (GameCanvas.screenWidth > 150) {
        Graphics graphics1 = graphics;
        BaseScreen screen = this;
        GameCanvas.downMenuItem.drawString(
            graphics1,
            GridMenu.title,
            Camera.getInstance().offsetX + GameCanvas.centerX,
            Camera.getInstance().offsetY
                + GameCanvas.centerY
                - MenuScreen.lineHeight
                - MenuScreen.lineHeight / 2
                - 5,
            2);

        GameCanvas.downMenuItem.drawString(
            graphics1,
            new StringBuffer(ImageFrame.concat(((15 << 2) + (4 + 4)) / (4 << 2), "\u000f05"))
                .append(currentCount)
                .append(GameMap.insert((23 + (23 << 2) + (4 << 2)) / (5 << 2), 28, "/&g\u0001e;"))
                .append(maxCount)
                .toString(),
            Camera.getInstance().offsetX + GameCanvas.centerX,
            Camera.getInstance().offsetY + GameCanvas.centerY - MenuScreen.lineHeight / 2 - 5,
            2);

        GameCanvas.menuItemS.drawString(
            graphics1,
            new StringBuffer(String.valueOf(resources)).append(StringTable.currencySuffix()).toString(),
            Camera.getInstance().offsetX + GameCanvas.centerX,
            Camera.getInstance().offsetY
                + GameCanvas.centerY
                - 5
                + MenuScreen.lineHeight / 2,
            2);

        paintBubbles(graphics1);
      }
      return;
    }
    paintStatus(graphics);
  }

  public static void paintStatus(Graphics g) {
    GameCanvas.layout.drawAll(g);
    if (!inBattle) {
      GameCanvas.leftMenuItem.drawString(
          g,
          new StringBuffer(ImageFrame.concat(((16 << 2) + (3 + 3)) / (4 + (4 + 4)), "P16"))
              .append(currentCount)
              .append(
                  ImageFrame.concat(
                      (7 + 7 + (7 << 2) + (4 + (4 + 4))) / (7 << 2), "|*2_23"))
              .append(maxCount)
              .toString(),
          GameCanvas.centerX,
          GameCanvas.screenHeight / 2 - 10 * MenuScreen.scale,
          2);

      GameCanvas.menuItemS.drawString(
          g,
          new StringBuffer(String.valueOf(resources)).append(StringTable.currencySuffix()).toString(),
          GameCanvas.centerX,
          GameCanvas.screenHeight / 2 + 10 * MenuScreen.scale,
          2);
      return;
    }
    if (GameCanvas.currentScreen == GemBoard.instance) {
      GemBoard.instance.paintGrid(g);
    }
  }


  public static void paintMarker(Graphics graphics, int xpos, int ypos, int anchor, MapActor actor) {
    if (inBattle) return;
    if (((Walker) actor).levelId == activeId) {
      graphics.drawImage(markerImages[1], xpos, ypos, 3);
      return;
    }
    if (actor.visible2){
      graphics.drawImage(markerImages[0], xpos, ypos, 3);
    }
  }

  private void onBack() {
    if (inBattle && !resultsShown && !battleMode)
      GameCanvas.showChoice(StringTable.confirmExit, 0, this);
    else onKey(0);
  }

  public final void onKey(int i) {
    switch (i) {
      case 0:
        GameCanvas.selectedIndex = 0;
        onEnter3();
        StatsReporter.getInstance().sendReset();
        isOpen = false;
        StatsReporter.getInstance().sendLevel(currentCount);
        if (slotCount == 2) showPrompt("");
        centerCamera();
        GameCanvas.showExit();
        break;
    }
  }

  public void onCommand(int i, int j) {
    switch (i) {
      case 0:
        MenuItem menuitem;
        MenuItem menuitem1;
        menuitem = new MenuItem(StringTable.resetLabel, 1);
        menuitem1 = new MenuItem(StringTable.endTurnItemLabel, 2);
        int k = 0;
        for (int l = 0; l < slotCount; l++)
          if (((Walker) (MapActor) all_.elementAt(l)).levelId != -1) k++;

        Vector vector2 = new Vector();
        if (activeId == ((Walker) GameMidlet.player).levelId && !inBattle) {
          vector2.addElement(menuitem);
          if (k > 1) vector2.addElement(menuitem1);
        }
        if (k > 1) vector2.addElement(new MenuItem(StringTable.playersLabel, 3));
        vector2.addElement(new MenuItem(StringTable.groupLabel, 4));
        vector2.addElement(new MenuItem(StringTable.leaveLabel, 5));
        ScrollMenu2.getInstance().setItems(vector2, 0);

        break;

      case 1:
        current.resetAll();
        break;

      case 2:
        tryEndTurn();
        break;

      case 3: // centers screen
        current.resetCamera();
        break;

      case 4:
        current.commitSelection();
        break;

      case 5:
        current.confirmLeave();
        break;

      case 6:
        break;

      case 50:
        resetCamera();
        resetAll();
        inBattle = false;
        roundActive = inMatch = active = matchActive = false;
        selectedSlot = -1;
        animTicks = 0;
        break;

      case 100:
        try {
          int i1;
          if ((i1 = Integer.parseInt(GameCanvas.hudScene.getInput())) < 0) {
            break;
          }
          GameCanvas.closeDialog();
          if (WorldScreen.dialogOpen && i1 > GameMidlet.player.stats[3])
            ItemGridScreen.getInstance().showWarning();
          else StatsReporter.getInstance().sendA(i1);
        } catch (Exception _ex) {}
        break;

      case 101:
        StatsReporter.getInstance().sendCode(GameCanvas.hudScene.getInput());
        GameCanvas.showInfo(StringTable.sentMessage);
        break;
    }
  }

  private static void showModeMenu() {
    Vector vector = new Vector();
    for (int j = 0; j < 3; j++) {
      vector.addElement(
          new MenuItem(StringTable.modeNames[j], 15, j));
    }
    ScrollMenu2.getInstance().setItems(vector, 0);
  }

  private static void showTargetMenu() {
    Vector vector = new Vector();
    for (int j = 0; j < slotCount; j++) {
      MapActor mapactor = (MapActor) all_.elementAt(j);
      if (((Walker) mapactor).levelId != ((Walker) GameMidlet.player).levelId && ((Walker) mapactor).levelId != -1)
        vector.addElement(
            new MenuItem(mapactor.shortName, 14, j));
    }

    ScrollMenu2.getInstance().setItems(vector, 0);
  }

  private static void showSwitchMenu() {
    Vector vector = new Vector();
    for (int j = 0; j < slotCount; j++) {
      MapActor mapactor = (MapActor) all_.elementAt(j);
      if (((Walker) mapactor).levelId != ((Walker) GameMidlet.player).levelId && ((Walker) mapactor).levelId != -1)
        vector.addElement(new MenuItem(((Walker) mapactor).name, 13, j));
    }

    if (vector.size() == 1) {
      MenuItem menuitem;
      (menuitem = (MenuItem) vector.elementAt(0)).activate();
    }
    ScrollMenu2.getInstance().setItems(vector, 0);
  }

  public final void removeActor(int i) {
    MapActor mapactor;
    if ((mapactor = findActor(i)) != null)
    {
      showBubble(new StringBuffer(String.valueOf(((Walker) mapactor).name)).append(StringTable.leftSuffix).toString(), 30, ((Walker) mapactor).levelId);
      ((Walker) mapactor).levelId = -1;
      mapactor.setName("");
      mapactor.setExperience(0);
      mapactor.visible2 = false;
    }
    computeOrder();
    if (inBattle || resultsShown) layoutActors();
  }

  public static void activatePlayer(int i) {
    playerId = activeId = i;
    MapActor mapactor;
    if ((mapactor = findActor(i)) != null)
      mapactor.visible2 = true;
  }

  public void onRestore(
      byte byte0, byte byte1, int i, int j, Vector vector) {
    if (markerImages == null) {
      markerImages = new Image[2];
      try {
        markerImages[0] =
            Image.createImage(
                new StringBuffer(String.valueOf(StringTable.basePath()))
                    .append(
                        BattleScreen2.copyValueOf(
                            ",}/?m+|(\"$6f", (12 * 10 + (4 << 2)) / (12 << 2), 47))
                    .toString());
        markerImages[1] =
            Image.createImage(
                new StringBuffer(String.valueOf(StringTable.basePath()))
                    .append(PackedResources.lastIndexOf((14 + 14 + (14 << 2) + (3 + 3)) / (14 + 14), "%zn$y6\"20c7m"))
                    .toString());
      } catch (IOException ioexception) {
        ioexception.printStackTrace();
      }
    }
    currentCount = byte0;
    maxCount = byte1;
    resources = j;
    if (all_ != null) all_.removeAllElements();
    all_ = actors = players = vector;
    activatePlayer(i);
    isOpen = true;

    for (int k = 0; k < slotCount; k++) {
      MapActor actor = (MapActor) all_.elementAt(k);
      actor.direction = 0;
      actor.setMode((byte) 2);
      actor.setFrameRow((int) ((Walker) actor).state);
      if (((Walker) actor).levelId == ((Walker) GameMidlet.player).levelId) {
        localSlot = activeSlot = (byte) k;
        break;
      }
    }

    computeOrder();
    if (slotCount > 2) GameCanvas.layout.loadCardImages();
  }

  public static void hideAll() {
    for (int i = 0; i < slotCount; i++) {
      MapActor mapactor = (MapActor) all_.elementAt(i);
      mapactor.visible2 = false;
    }

  }

  public static void setTileY(int i) {
    resources = i;
    hideAll();
  }

  public static void setPlayerAway(int i, boolean flag) {
    MapActor mapactor;

    if ((mapactor = findActor(i)) != null)
      mapactor.visible2 = flag;
  }

  public final void accept(String s) {
    if (s.trim().equals("")) return;
    StatsReporter.getInstance().sendChat(s);
    showNotice(((Walker) GameMidlet.player).levelId, s);
  }

  public static void showNotice(int i, String s) {
    MapActor actor = findActor(i);

    MapActor mapactor1 = new MapActor();
    if (actor == null) return;
    ((Widget) mapactor1).width = ((Widget) actor).width;
    ((Widget) mapactor1).height = ((Widget) actor).height;
    ((Walker) mapactor1).levelId = ((Walker) actor).levelId;
    if (((Walker) mapactor1).levelId != -1) {
      if (inBattle && ItemGridScreen.mode == 0) {
        ((Widget) mapactor1).width = GameCanvas.centerX;
        if (((Walker) mapactor1).levelId != ((Walker) GameMidlet.player).levelId) ((Widget) mapactor1).height = 30;
        else
            ((Widget) mapactor1).height = GameCanvas.screenHeight - 40;
      }
      showBubble(s, 50, ((Walker) mapactor1).levelId);
    }

  }

  public static void applyPoints(int i, int j) {
    if (j == 0) return;
    if (!inBattle) {
      int k = indexOfActor(i);
      GameCanvas.addRect(
          j,
          anchors[slotColumn[k]].row,
          anchors[slotColumn[k]].column,
          -1,
          -1);
    } else {
      Widget widget = findActor(i);
      GameCanvas.addRect(j, ((Widget) widget).width, ((Widget) widget).height, -1, -1);
    }
  }

  public static boolean isRoomActive(byte byte0, byte byte1) {
    if (currentCount == byte0 && maxCount == byte1) return true;
    return false;
  }

  public final void refresh() {
    computeOrder();
  }

  public static void showBubble(String s, int j, int k) {
    if (k == -1)
    {
      if (centerBubble == null) {
        centerBubble = new Bubble(j, s, (byte) 0);
        centerBubble.setPosition(GameCanvas.centerX, GameCanvas.centerY - 20);
      } else centerBubble.init(j, s);
    }
    else {
      for (int id = 0; id < all_.size(); id++) {
        Walker namedLocation = (Walker) all_.elementAt(id);
        if (((Walker) namedLocation).levelId == k) {
          if (namedLocation.bubble == null) {
            namedLocation.bubble = new Bubble(j, s, (byte) 0);
            namedLocation.bubble.setPosition(((Walker) namedLocation).width, ((Widget) namedLocation).height - 45);
          } else namedLocation.bubble.init(j, s);
        }
      }

    }
  }

  public void computeOrder() {
    int count = 0;
    int other = 0;
    for (int i = 0; i < slotCount; i++) {
      MapActor mapactor2 = (MapActor) all_.elementAt(i);
      mapactor2.setMode((byte) 0);
      if (((Walker) mapactor2).levelId != -1) {
        count++;
        if (((Walker) mapactor2).levelId != ((Walker) GameMidlet.player).levelId) other = i;
      }
    }
    int slotOrder[] = new int[slotCount];
    if (count == 2) {
      slotOrder[activeSlot] = 2;
      slotOrder[other] = 0;
    } else {
      // rotate the slots so the own actor takes slot 2
      int slot = 2;
      for (int i = activeSlot; i < activeSlot + slotCount; i++) {
        int n = i;
        if (i > slotCount - 1) n -= slotCount;
        slotOrder[n] = slot;
        slot++;
        if (slot >= slotCount) slot = 0;
      }
    }
    BaseScreen.slotColumn = seatSlots = slotOrder;
  }

  public static MapActor findActor(int id) {
    for (int i = 0; i < slotCount; i++) {
      MapActor mapactor = (MapActor) all_.elementAt(i);
      MapActor mapactor2;
      if ((mapactor2 = mapactor).levelId == id)
        return mapactor;
    }

    return null;
  }

  public static int indexOfActor(int id) {
    for (int i = 0; i < slotCount; i++) {
      MapActor mapactor = (MapActor) all_.elementAt(i);
      MapActor mapactor2;
      if ((mapactor2 = mapactor).levelId == id)
        return i;
    }

    return -1;
  }

  public void layoutActors() {
    Camera.getInstance().moveTo(0, 0);
    for (int i = 0; i < slotCount; i++) { // end animations, set slots and avatar positions
      MapActor mapactor2 = (MapActor) all_.elementAt(i);
      if (((Walker) mapactor2).levelId != -1) {
        mapactor2.savedDirection = 0;
        mapactor2.setMode((byte) 0);
        mapactor2.setFrameRow((int) ((Walker) mapactor2).state);
        ((Walker) mapactor2).startX = ((Widget) mapactor2).width = anchors[slotColumn[i]].row;
        ((Walker) mapactor2).startY = ((Widget) mapactor2).height = anchors[slotColumn[i]].column;
        if (slotColumn[i] != 2 && slotColumn[i] != 3) {
          mapactor2.savedDirection = mapactor2.direction = 0;
        } else {
          mapactor2.direction = mapactor2.savedDirection = Walker.defaultQueueSize;
        }
      }
    }
  }
}
