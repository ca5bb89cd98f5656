package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import main.GameMidlet;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
	public static GameCanvas	instance;
	private static boolean		running;
	public static boolean[]		keyHeld	= new boolean[14];
	public static boolean[]		keyTapped	= new boolean[14];
	public static boolean[]		keyState	= new boolean[14];
	public static boolean		pointerDown;
	public static boolean		pointerUp;
	public static boolean		pointerHeld;
	public static int			pointerX;
	public static int			pointerY;
	public static int			pressX;
	public static int			pressY;
	public static int			frameTick;
	public static int			screenWidth	= 0;
	public static int			screenHeight;
	public static int			centerX;
	public static int			centerY;
	public static int			clipHeight;
	private static boolean		fullScreenKeys;
	public static BaseScreen3	currentScreen;
	public static PopupMenu		menuManager;
	public static BaseScreen2	overlayScene;
	public static MessageBox	hudScene;
	public static BaseLayer		modalScreen;
	private static int			soundMode;
	public static RecordCache	resourceCache;
	public static GameMap		settings;
	public static SwipeScroller	scroller;
	public static NumericKeypad	touchPad;
	public static ActiveScreen	menuScreen;
	public static Vector		sprites					= new Vector();
	private static long[]		keyTimes;
	public static Vector		messages					= new Vector();
	public static TutorialScreen		transition;
	public static boolean		hasKeypad;
	private static boolean		isSonyKeys;
	public static boolean		isNokiaKeys;
	public static boolean		unused;
	public static boolean		hasPointer				= false;
	public static boolean		flagR					= false;
	public static int			fadeState				= -1;
	private static Command		leftCommand;
	private static Command		rightCommand;
	private static Object		repaintLock			= new Object();
	public static TextRenderer leftMenuItem;
	public static TextRenderer rightMenuItem;
	public static TextRenderer upMenuItem;
	public static TextRenderer downMenuItem;
	public static TextRenderer fireMenuItem;
	public static TextRenderer menuItemR;
	public static TextRenderer menuItemS;
	public static TextRenderer menuItemH;
	public static Renderer layout;
	public static int			fadeOffset				= 0;
	public static int			scrollOffset			= 0;
	private static int			memoryKb;
	public static int			gcThreshold;
	public static int			unusedFa;
	public static StringTable	textBundle;
	public static Image		backgroundImage;
	public static int			screenMode				= 1;
	private int				vibrateTicks;
	private static boolean	loopStarted			= false;
	public static Image		tileImage;
	public static byte		messageY				= 0;
	private long			lastInputTime			= 0L;
	public static Vector		drawables				= new Vector();
	private int				fadeRadius;
	private int				fadeFrame;
	private static Vector	pointerEvents;
	public static MenuItem		okMenuItem;
	public static AnchorPoint[]	pointers				= new AnchorPoint[3];
	public static AnchorPoint		pointer;
	public static int			cameraX;
	public static int			cameraY;
	public static int			targetCameraX;
	public static int			targetCameraY;
	public static int			selectedIndex;
	public static int			menuIndex;

	public GameCanvas() {
		((Canvas)this).setFullScreenMode(true);
		GameCanvas.screenWidth = ((Displayable)this).getWidth();
		GameCanvas.clipHeight = (GameCanvas.screenHeight = ((Displayable)this).getHeight());
		GameCanvas.textBundle = new StringTable();
		MenuScreen.scale = 1;
		if (GameUtils.loadString(GameMidlet.settingsRecord) == null) {
			MapStore.startSession();
		}
		GameCanvas.screenMode = 0;
		GameCanvas.leftMenuItem = new BitmapFont(0);
		GameCanvas.rightMenuItem = new BitmapFont(1);
		GameCanvas.upMenuItem = new BitmapFont(2);
		GameCanvas.downMenuItem = new BitmapFont(3);
		GameCanvas.fireMenuItem = new BitmapFont(4);
		GameCanvas.menuItemR = new BitmapFont(5);
		GameCanvas.menuItemS = new BitmapFont(6);
		GameCanvas.menuItemH = new BitmapFont(7);
		GameCanvas.layout = new TableRenderer();
		BaseScreen3.viewY = GameCanvas.leftMenuItem.lineHeight() + 6;
		MenuScreen.lineHeight = (byte)GameCanvas.downMenuItem.lineHeight();
		MenuScreen.keyState = (byte)GameCanvas.rightMenuItem.lineHeight();
		MenuScreen.smallLineHeight = (byte)GameCanvas.leftMenuItem.lineHeight();
		MenuScreen.pressCount = (byte)GameCanvas.menuItemR.lineHeight();
		this.resize();
		GameCanvas.centerX = GameCanvas.screenWidth / 2;
		GameCanvas.centerY = GameCanvas.screenHeight / 2;
		GameCanvas.instance = this;
		System.gc();
		TextField2.applyKeyLayout(0);
		if (GameCanvas.fullScreenKeys = (((Canvas)this).getKeyCode(8) == -20)) {
			TextField2.applyKeyLayout(1);
		}
		// Detect the handset family from a system property to pick its key handling
		final String property;
		GameCanvas.hasKeypad = ((property = System.getProperty(PackedResources.lastIndexOf(((10 << 2) + (2 + 2)) / (4 + 4), "a~a\u007fw&*00&5k>kjph!=/%"))).indexOf(SoundPlayer.decodeText("\u000fCZ", (12 + (12 << 2) + (3 + 3)) / (5 + (5 + 5)))) == 0 || property.indexOf(ImageFrame.concat((16 * 11 + (3 + 3)) / (11 + (11 + 11)), "BgwbgU'?*:")) == 0);
		GameCanvas.isSonyKeys = (property.indexOf(GameMap.insert((16 * 14 + (3 + (3 + 3))) / (16 + (16 + 16)), 40, "CM")) == 0);
		GameCanvas.isNokiaKeys = (property.indexOf(PackedResources.lastIndexOf(((10 << 2) + (3 + (3 + 3))) / (10 + (10 + 10)), "F|u`uQ}")) == 0);
		GameCanvas.hasPointer = ((Canvas)this).hasPointerEvents();
		if (GameCanvas.hasKeypad) {
			GameCanvas.soundMode = 5;
			if (property.indexOf(GameMap.insert((9 + ((9 + 9) + ((9 + 9) + (9 + 9))) + (2 + 2)) / (9 + 9), 105, "N9?${[g9&d")) == 0) {
				GameCanvas.soundMode = 1;
			}
			TextField2.applyKeyLayout(3);
			((Canvas)this).setCommandListener(this);
			GameCanvas.rightCommand = new Command(StringTable.backLabel, 2, 1);
			GameCanvas.leftCommand = new Command(StringTable.menuLabel, 1, 1);
			((Displayable)this).addCommand(GameCanvas.leftCommand);
			((Displayable)this).addCommand(GameCanvas.rightCommand);
		}
		if (GameCanvas.isSonyKeys) {
			GameCanvas.soundMode = 2;
		}
		if (GameCanvas.hasKeypad || GameCanvas.isSonyKeys) {
			GameCanvas.keyTimes = new long[4];
		}
		TextField2.setAlphaMode(((Canvas)GameCanvas.instance).getGameAction(48) == 0 && ((Canvas)GameCanvas.instance).getGameAction(49) == 0 && ((Canvas)GameCanvas.instance).getGameAction(50) == 0 && ((Canvas)GameCanvas.instance).getGameAction(51) == 0 && ((Canvas)GameCanvas.instance).getGameAction(52) == 0 && ((Canvas)GameCanvas.instance).getGameAction(53) == 0 && ((Canvas)GameCanvas.instance).getGameAction(54) == 0 && ((Canvas)GameCanvas.instance).getGameAction(55) == 0 && ((Canvas)GameCanvas.instance).getGameAction(56) == 0 && ((Canvas)GameCanvas.instance).getGameAction(57) == 0);
		GameUtils.initTables();
		ScrollMenu2.getInstance();
		GameCanvas.menuManager = new PopupMenu();
		GameCanvas.resourceCache = new RecordCache();
		GameCanvas.hudScene = new MessageBox();
		GameCanvas.settings = new GameMap();
		GameCanvas.scroller = new SwipeScroller();
		SettingsMenu.getInstance().layoutRows();
		GameCanvas.layout.refresh();
		if (((Canvas)this).hasPointerEvents()) {
			GameCanvas.pointerEvents = new Vector();
		}
		refreshMenu();
		GameCanvas.memoryKb = (int)(Runtime.getRuntime().totalMemory() / 1024L);
		if ((GameCanvas.gcThreshold = GameCanvas.memoryKb / 17) < 60) {
			GameCanvas.gcThreshold = 60;
		}
	}

	public static void refreshMenu() {
		GameCanvas.okMenuItem = new MenuItem(StringTable.closeLabel, -1);
		ScrollMenu2.getInstance().onEnter();
		if (GameCanvas.currentScreen != null) {
			GameCanvas.currentScreen.onEnter();
		}
	}

	public final void sizeChanged(final int n, final int n2) {
		((Canvas)this).setFullScreenMode(true);
		this.resize();
	}

	public final void resize() {
		GameCanvas.screenWidth = ((Displayable)this).getWidth();
		GameCanvas.screenHeight = ((Displayable)this).getHeight();
		MenuScreen.menuY = 20;
		if (GameCanvas.screenWidth < 176) {
			MenuScreen.menuY = 4;
		}
		if (SettingsMenu.dirty && GameCanvas.hasPointer) {
			GameCanvas.touchPad = new NumericKeypad();
		}
		else {
			GameCanvas.unused = false;
			GameCanvas.touchPad = null;
		}
		GameCanvas.clipHeight = GameCanvas.screenHeight;
		GameCanvas.centerX = GameCanvas.screenWidth / 2;
		GameCanvas.layout.refresh();
		GameCanvas.centerY = GameCanvas.screenHeight / 2;
		GameCanvas.layout.reset();
		if (GameCanvas.overlayScene != null) {
			GameCanvas.overlayScene = null;
		}
		if (LoginScreen.instance != null) {
			LoginScreen.getInstance().updateLayout();
		}
		Camera.getInstance().follow();
		if (PageMenu.instance != null) {
			PageMenu.computeLayout();
		}
		if (ScrollPanel.instance != null) {
			ScrollPanel.getInstance().layout();
		}
		if (GameCanvas.menuManager != null) {
			GameCanvas.menuManager.updateLayout();
			final PopupMenu menuManager = GameCanvas.menuManager;
			menuManager.setDetails(menuManager.showDetails);
		}
		if (GameCanvas.currentScreen != null) {
			if (GameCanvas.currentScreen == BattleScreen.instance) {
				BattleScreen.getInstance();
			}
			if (BaseScreen.current == GameCanvas.currentScreen) {
				BaseScreen.current.updateLayout();
			}
			if (ChatPanel.instance != null) {
				ChatPanel.instance.updateLayout();
			}
			if (MapScreen2.instance != null) {
				MapScreen2.getInstance().computeBounds();
			}
			if (GridMenu.instance == GameCanvas.currentScreen) {
				GridMenu.instance.layoutGrid();
			}
			if (ItemGridScreen.instance == GameCanvas.currentScreen) {
				ItemGridScreen.instance.layoutGrid();
			}
		}
		if (GameCanvas.hudScene != null) {
			GameCanvas.hudScene.layout();
		}
		if (InputScreen.instance != null) {
			InputScreen.getInstance().layoutForm();
		}
		if (MessageBox2.instance != null) {
			MessageBox2.getInstance().relayout();
		}
		if (GameCanvas.hasPointer && BaseScreen3.menuBar == null) {
			PackedResources.load(StringTable.touchImagesPack);
			BaseScreen3.menuBar = PackedResources.loadImage(TileInfo.decode("<`c", ((11 << 3) + (4 + 4)) / (11 << 2), 18));
			BaseScreen3.cursorImage = PackedResources.loadImage(SoundPlayer.decodeText("3d{oQx 46", (16 + (16 + (16 + 16)) + (4 + (4 + 4))) / (16 << 2)));
			PackedResources.dispose();
		}
		if (GameCanvas.currentScreen != null) {
			if (GameCanvas.currentScreen == DraggableListScreen.instance) {
				DraggableListScreen.getInstance().layoutList();
			}
			if (GameCanvas.currentScreen == SettingsMenu.instance) {
				SettingsMenu.getInstance().layoutRows();
			}
			if (GameCanvas.currentScreen == Unit2.getInstance()) {
				Unit2.getInstance().layout();
			}
			if (GameCanvas.currentScreen == ListMenuScreen.getInstance()) {
				ListMenuScreen.getInstance().refresh();
			}
			if (GameCanvas.menuScreen != null) {
				GameCanvas.menuScreen = null;
			}
		}
	}

	public static void showMessage(final String s) {
		if (LevelMenu.active || s.equals("")) {
			return;
		}
		final ScrollingText scrollingText = new ScrollingText(s, -GameCanvas.leftMenuItem.stringWidth(s));
		scrollingText.width = GameCanvas.screenWidth + 10;
		GameCanvas.messages.addElement(scrollingText);
		if (GameCanvas.messageY == 0) {
			GameCanvas.messageY = 1;
		}
		GameCanvas.scrollOffset = 0;
	}

	public static void saveProgress() {
		if (NetworkClient.getInstance().isConnected()) {
			return;
		}
		int selectedIndex;
		if ((selectedIndex = ((BaseScreen3)DraggableListScreen.getInstance()).selectedIndex - 1) < 0) {
			selectedIndex = 0;
		}
		String s = new StringBuffer(ImageFrame.concat((10 + ((10 + 10) + ((10 + 10) + (10 + 10))) + (3 + (3 + 3))) / (7 + (7 + 7)), "-fwtoazdy")).append(GameMidlet.variableValues[SettingsMenu.getInstance().rowValues[4]][DraggableListScreen.getInstance().selectedRow][selectedIndex]).append(":").append(GameMidlet.variableInts[SettingsMenu.getInstance().rowValues[4]][DraggableListScreen.getInstance().selectedRow][selectedIndex]).toString();
		if (GameCanvas.hasKeypad) {
			if (SettingsMenu.soundEnabled) {
				s = new StringBuffer(String.valueOf(s)).append(MapScreen.xorString((6 + (6 + 6) + (2 + 2)) / (3 + 3), 4, "=c`fshxceo3e\u007f|w")).toString();
			}
			else {
				s = new StringBuffer(String.valueOf(s)).append(MapScreen.xorString((16 * 12 + (4 + (4 + 4))) / (12 + (12 + 12)), 83, "3?kw=d?>i7#$8mg ")).toString();
			}
		}
		NetworkClient.getInstance().connect(s);
		StatsReporter.getInstance().send();
	}

	public final void startLoop() {
		if (!GameCanvas.loopStarted) {
			new Thread(this).start();
		}
		GameCanvas.loopStarted = true;
		NetworkClient.getInstance().prepare();
	}

	public final void run() {
		GameCanvas.running = true;
		while (GameCanvas.running) {
			try {
				if (this.vibrateTicks > 0) {
					this.vibrateTicks--;
					if (this.vibrateTicks == 0) {
						Display.getDisplay(GameMidlet.instance).vibrate(0);
					}
				}
				final long currentTimeMillis = System.currentTimeMillis();
				if (++GameCanvas.frameTick > 10000) {
					// Quit when left idle on the login screen
					if (System.currentTimeMillis() - this.lastInputTime > 20000L && GameCanvas.currentScreen == LoginScreen.instance) {
						((MIDlet)GameMidlet.instance).notifyDestroyed();
					}
					GameCanvas.frameTick = 0;
				}
				if (GameCanvas.fadeState != -1) {
					final GameCanvas gameCanvas = this;
					if (GameCanvas.fadeState == 1) {
						gameCanvas.fadeRadius += 15;
					}
					else {
						++gameCanvas.fadeFrame;
						if (gameCanvas.fadeFrame >= 8) {
							gameCanvas.fadeFrame = 0;
						}
					}
					if (gameCanvas.fadeRadius >= GameCanvas.centerY) {
						gameCanvas.fadeRadius = 0;
						GameCanvas.fadeState = -1;
					}
				}
				if (GameCanvas.fadeState != 0) {
					if (GameCanvas.touchPad != null) {
						GameCanvas.touchPad.handlePointer();
					}
					if (GameCanvas.transition != null && GameCanvas.modalScreen == null) {
						GameCanvas.transition.update();
					}
					if (GameCanvas.sprites.size() > 0) {
						for (int i = 0; i < GameCanvas.sprites.size(); ++i) {
							((Drawable)GameCanvas.sprites.elementAt(i)).update();
						}
					}
					if (GameCanvas.currentScreen != null) {
						if (InputScreen.busy) {
							InputScreen.getInstance().update();
						}
						if (GameCanvas.messages.size() > 0) {
							if (GameCanvas.messageY < MenuScreen.keyState) {
								++GameCanvas.messageY;
							}
							final ScrollingText element;
							(element = (ScrollingText)GameCanvas.messages.elementAt(0)).width -= 2;
							if (element.width < element.length) {
								GameCanvas.messages.removeElementAt(0);
							}
						}
						else if (GameCanvas.messageY > 0) {
							--GameCanvas.messageY;
						}
						GameCanvas.currentScreen.update2();
						if (GameCanvas.scroller.active) {
							// Fling with damping, then ease the position towards its target
							final SwipeScroller scroller = GameCanvas.scroller;
							if (GameCanvas.overlayScene == null && GameCanvas.modalScreen == null) {
								if (scroller.flingX != 0) {
									if (SwipeScroller.snapX < 0 || SwipeScroller.snapX > scroller.maxScrollX) {
										if (scroller.flingX > 500) {
											scroller.flingX = 500;
										}
										else if (scroller.flingX < -500) {
											scroller.flingX = -500;
										}
										scroller.flingX -= scroller.flingX / 5;
										if (GameUtils.abs(scroller.flingX / 10) <= 10) {
											scroller.flingX = 0;
										}
									}
									SwipeScroller.dragX = (SwipeScroller.snapX += scroller.flingX / 15);
									scroller.flingX -= scroller.flingX / 20;
								}
								else if (SwipeScroller.snapX < 0) {
									SwipeScroller.dragX = 0;
								}
								else if (SwipeScroller.snapX > scroller.maxScrollX) {
									SwipeScroller.dragX = scroller.maxScrollX;
								}
								if (scroller.flingY != 0) {
									if (SwipeScroller.dragY < 0 || SwipeScroller.dragY > scroller.maxScrollY) {
										if (scroller.flingY > 500) {
											scroller.flingY = 500;
										}
										else if (scroller.flingY < -500) {
											scroller.flingY = -500;
										}
										scroller.flingY -= scroller.flingY / 5;
										if (GameUtils.abs(scroller.flingY / 10) <= 10) {
											scroller.flingY = 0;
										}
									}
									SwipeScroller.snapY = (SwipeScroller.dragY += scroller.flingY / 15);
									scroller.flingY -= scroller.flingY / 20;
								}
								else if (SwipeScroller.dragY < 0) {
									SwipeScroller.snapY = 0;
								}
								else if (SwipeScroller.dragY > scroller.maxScrollY) {
									SwipeScroller.snapY = scroller.maxScrollY;
								}
								if (SwipeScroller.snapX != SwipeScroller.dragX) {
									scroller.cellWidth = SwipeScroller.dragX - SwipeScroller.snapX << 2;
									scroller.contentWidth += scroller.cellWidth;
									SwipeScroller.snapX += scroller.contentWidth >> 4;
									scroller.contentWidth &= 0xF;
								}
								if (SwipeScroller.dragY != SwipeScroller.snapY) {
									scroller.scrollX = SwipeScroller.snapY - SwipeScroller.dragY << 2;
									scroller.scrollY += scroller.scrollX;
									SwipeScroller.dragY += scroller.scrollY >> 4;
									scroller.scrollY &= 0xF;
								}
							}
						}
						if (GameCanvas.modalScreen != null) {
							GameCanvas.modalScreen.update();
						}
						else if (GameCanvas.menuScreen != null) {
							if (GameCanvas.transition == null) {
								GameCanvas.menuScreen.update();
							}
						}
						else if (GameCanvas.overlayScene != null) {
							GameCanvas.overlayScene.update();
							if (GameCanvas.overlayScene != null) {
								GameCanvas.overlayScene.afterUpdate();
							}
						}
						else {
							if (GameCanvas.menuScreen == null && !InputScreen.busy) {
								GameCanvas.currentScreen.update();
							}
							if (GameCanvas.scroller.active && GameCanvas.menuScreen == null) {
								GameCanvas.scroller.update();
							}
						}
						if (GameCanvas.frameTick % 20 == 10) {
							RecordCache.cleanup();
							MapStore.purge();
							final int b = (int)(Runtime.getRuntime().freeMemory() / 1024L);
							if (b < 100) {
								System.gc();
							}
						}
					}
					if (GameCanvas.transition != null) {
						GameCanvas.transition.reset();
					}
					GameCanvas.pointerHeld = false;
					GameCanvas.pointerUp = false;
					for (int j = 0; j < GameCanvas.drawables.size(); ++j) {
						((FloatingText)GameCanvas.drawables.elementAt(j)).update();
					}
					// These handsets send no release for the direction keys, so time them out
					if (GameCanvas.hasKeypad || GameCanvas.isSonyKeys) {
						for (int k = 0; k < 4; ++k) {
							if (GameCanvas.keyState[(k << 1) + 2] && System.currentTimeMillis() / 100L - GameCanvas.keyTimes[k] > GameCanvas.soundMode) {
								GameCanvas.keyState[(k << 1) + 2] = false;
							}
						}
					}
				}
				this.repaint();
				if (GameCanvas.hasKeypad) {
					synchronized (GameCanvas.repaintLock) {
						try {
							GameCanvas.repaintLock.wait(1000L);
						}
						catch (InterruptedException ex) {
							ex.printStackTrace();
						}
					}
				}
				else {
					this.serviceRepaints();
				}
				final long n = System.currentTimeMillis() - currentTimeMillis;
				try {
					if (n < StatsReporter.sessionId) {
						Thread.sleep(StatsReporter.sessionId - n);
					}
					else {
						Thread.sleep(1L);
					}
				}
				catch (InterruptedException ex2) {}
			}
			catch (Exception ex3) {
				ex3.printStackTrace();
			}
		}
	}

	public final void keyPressed(int keyCode) {
		if (GameCanvas.fadeState != -1) {
			return;
		}
		this.lastInputTime = System.currentTimeMillis();
		if (GameCanvas.fullScreenKeys) {
			switch (((Canvas)this).getGameAction(keyCode)) {
				case 1: {
					GameCanvas.keyState[2] = (GameCanvas.keyHeld[2] = true);
					return;
				}
				case 6: {
					GameCanvas.keyState[8] = (GameCanvas.keyHeld[8] = true);
					return;
				}
				case 5: {
					GameCanvas.keyState[6] = (GameCanvas.keyHeld[6] = true);
					return;
				}
				case 8: {
					GameCanvas.keyState[5] = (GameCanvas.keyHeld[5] = true);
					return;
				}
				case 2: {
					GameCanvas.keyState[4] = true;
					GameCanvas.keyHeld[4] = true;
					return;
				}
				default: {
					if (keyCode == -21) {
						keyCode = -6;
						break;
					}
					if (keyCode == -22) {
						keyCode = -7;
						break;
					}
					break;
				}
			}
		}
		else if (GameCanvas.hasKeypad) {
			final long n = System.currentTimeMillis() / 100L;
			switch (keyCode) {
				case 1: {
					GameCanvas.keyState[2] = (GameCanvas.keyHeld[2] = true);
					GameCanvas.keyTimes[0] = n;
					return;
				}
				case 5: {
					GameCanvas.keyState[6] = (GameCanvas.keyHeld[6] = true);
					GameCanvas.keyTimes[2] = n;
					return;
				}
				case 6: {
					GameCanvas.keyState[8] = (GameCanvas.keyHeld[8] = true);
					GameCanvas.keyTimes[3] = n;
					return;
				}
				case -8: {
					GameCanvas.keyState[5] = (GameCanvas.keyHeld[5] = true);
					return;
				}
				case 2: {
					GameCanvas.keyState[4] = true;
					GameCanvas.keyHeld[4] = true;
					GameCanvas.keyTimes[1] = n;
					return;
				}
			}
		}
		final int n2 = keyCode;
		if (GameCanvas.modalScreen != null) {
			GameCanvas.modalScreen.onRelease(n2);
		}
		else if (GameCanvas.menuScreen != null) {
			GameCanvas.menuScreen.onRelease(n2);
		}
		else if (GameCanvas.overlayScene == null) {
			if (InputScreen.busy) {
				InputScreen.getInstance().updateInput(n2);
			}
			else {
				GameCanvas.currentScreen.onRelease(n2);
			}
		}
		if (GameCanvas.isSonyKeys) {
			switch (n2) {
				case -39:
				case -2: {
					GameCanvas.keyTimes[3] = System.currentTimeMillis() / 100L;
					break;
				}
				case -38:
				case -1: {
					GameCanvas.keyTimes[0] = System.currentTimeMillis() / 100L;
					break;
				}
				case -3: {
					GameCanvas.keyTimes[1] = System.currentTimeMillis() / 100L;
					break;
				}
				case -4: {
					GameCanvas.keyTimes[2] = System.currentTimeMillis() / 100L;
					break;
				}
			}
		}
		switch (n2) {
			case -5:
			case 10: {
				GameCanvas.keyState[5] = (GameCanvas.keyHeld[5] = true);
				return;
			}
			case -38:
			case -1: {
				GameCanvas.keyState[2] = (GameCanvas.keyHeld[2] = true);
				return;
			}
			case -39:
			case -2: {
				GameCanvas.keyState[8] = (GameCanvas.keyHeld[8] = true);
				return;
			}
			case -3: {
				GameCanvas.keyState[4] = true;
				GameCanvas.keyHeld[4] = true;
				return;
			}
			case -4: {
				GameCanvas.keyState[6] = true;
				GameCanvas.keyHeld[6] = true;
				break;
			}
			case -21:
			case -6: {
				GameCanvas.keyState[12] = (GameCanvas.keyHeld[12] = true);
				return;
			}
			case -22:
			case -7: {
				GameCanvas.keyState[13] = (GameCanvas.keyHeld[13] = true);
				return;
			}
			case 42: {
				GameCanvas.keyState[10] = (GameCanvas.keyHeld[10] = true);
				return;
			}
			case 35: {
				GameCanvas.keyState[11] = (GameCanvas.keyHeld[11] = true);
				return;
			}
			default: {}
		}
	}

	public static boolean consumeKey(final int n) {
		if (GameCanvas.keyHeld[n]) {
			GameCanvas.keyHeld[n] = false;
			return true;
		}
		return false;
	}

	public final void keyReleased(int keyCode) {
		if (GameCanvas.fullScreenKeys) {
			switch (((Canvas)this).getGameAction(keyCode)) {
				case 1: {
					GameCanvas.keyState[2] = false;
					return;
				}
				case 6: {
					GameCanvas.keyState[8] = false;
					return;
				}
				case 5: {
					GameCanvas.keyState[6] = false;
					return;
				}
				case 8: {
					GameCanvas.keyState[5] = false;
					return;
				}
				case 2: {
					GameCanvas.keyState[4] = false;
					return;
				}
				default: {
					if (keyCode == -21) {
						keyCode = -6;
						break;
					}
					if (keyCode == -22) {
						keyCode = -7;
						break;
					}
					break;
				}
			}
		}
		else if (GameCanvas.hasKeypad) {
			switch (keyCode) {
				case 27: {
					keyCode = -7;
					break;
				}
			}
		}
		switch (keyCode) {
			case -5:
			case 10: {
				GameCanvas.keyState[5] = false;
				GameCanvas.keyTapped[5] = true;
				return;
			}
			case -22:
			case -7: {
				GameCanvas.keyState[13] = false;
				GameCanvas.keyTapped[13] = true;
				return;
			}
			case -21:
			case -6: {
				GameCanvas.keyState[12] = false;
				GameCanvas.keyTapped[12] = true;
				return;
			}
			case -38:
			case -1: {
				if (!GameCanvas.isSonyKeys && !GameCanvas.hasKeypad) {
					GameCanvas.keyState[2] = false;
				}
				GameCanvas.keyTapped[2] = true;
				return;
			}
			case -39:
			case -2: {
				if (!GameCanvas.isSonyKeys && !GameCanvas.hasKeypad) {
					GameCanvas.keyState[8] = false;
				}
				GameCanvas.keyTapped[8] = true;
				return;
			}
			case -3: {
				if (!GameCanvas.isSonyKeys && !GameCanvas.hasKeypad) {
					GameCanvas.keyState[4] = false;
				}
				GameCanvas.keyTapped[4] = true;
				return;
			}
			case -4: {
				if (!GameCanvas.isSonyKeys && !GameCanvas.hasKeypad) {
					GameCanvas.keyState[6] = false;
				}
				GameCanvas.keyTapped[6] = true;
				return;
			}
			case 42: {
				GameCanvas.keyState[10] = false;
				GameCanvas.keyTapped[10] = true;
				return;
			}
			case 35: {
				GameCanvas.keyState[11] = false;
				GameCanvas.keyTapped[11] = true;
			}
			default: {}
		}
	}

	public final void pointerDragged(final int n, final int n2) {
		GameCanvas.pointerEvents.removeAllElements();
		GameCanvas.pointerEvents.addElement(new GridCell(n, n2));
		GameCanvas.pointerX = n;
		GameCanvas.pointerY = n2;
	}

	public final void pointerPressed(final int n, final int n2) {
		GameCanvas.pointerHeld = true;
		GameCanvas.pointerDown = true;
		GameCanvas.pressX = n;
		GameCanvas.pressY = n2;
		GameCanvas.pointerX = n;
		GameCanvas.pointerY = n2;
	}

	public final void pointerReleased(final int n, final int n2) {
		GameCanvas.pointerDown = false;
		GameCanvas.pointerUp = true;
		GameCanvas.pointerX = n;
		GameCanvas.pointerY = n2;
	}

	public static void clearKeyTaps() {
		GameCanvas.pointerUp = false;
		GameCanvas.keyTapped[2] = GameCanvas.keyTapped[4] = GameCanvas.keyTapped[6] = GameCanvas.keyTapped[8] = false;
		for (int i = 0; i < 14; ++i) {
			GameCanvas.keyHeld[i] = false;
		}
	}

	public static void clearPointerState() {
		GameCanvas.pointerUp = false;
		GameCanvas.pointerDown = false;
		for (int i = 0; i < 14; ++i) {
			GameCanvas.keyState[i] = false;
		}
	}

	public static void clearKeyStates() {
		GameCanvas.pointerDown = false;
		for (int i = 0; i < 14; ++i) {
			GameCanvas.keyTapped[i] = false;
		}
	}

	public static String shiftString(String string, final int n) {
		String s = "";
		for (int i = 0; i < string.length(); ++i) {
			s = new StringBuffer(String.valueOf(s)).append((char)(string.charAt(i) + n)).toString();
		}
		return s;
	}

	public static void addRect(final int n, final int n2, final int n3, final int n4, final int n5) {
		GameCanvas.drawables.addElement(new FloatingText(n2, n3, n, -1, null, n5, -1, -1));
	}

	public static void addBar(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
		GameCanvas.drawables.addElement(new FloatingText(n2, n3, n, -1, null, 0, n6, -1));
	}

	public static void addImage(final int n, final int n2, final int n3, final int n4, final Image image, final int n5) {
		GameCanvas.drawables.addElement(new FloatingText(n2, n3, n, -1, image, n5, -1, -1));
	}

	public static void addText(final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
		GameCanvas.drawables.addElement(new FloatingText(n, n2, s, -1, n4, n5));
	}

	public static void paintBackground(final Graphics graphics) {
		graphics.drawImage(GameCanvas.backgroundImage, 0, 1, 0);
	}

	public static void prepareMap() {
		GameCanvas.fadeState = 0;
	}

	public static void paintOverlayBackground(final Graphics graphics) {
		graphics.drawImage(GameCanvas.backgroundImage, 0, 1, 0);
	}

	public final void paint(final Graphics graphics) {
		graphics.translate(0, 0);
		if (GameCanvas.fadeState != 0) {
			if (GameCanvas.currentScreen != null) {
				GameCanvas.currentScreen.paint(graphics);
			}
			if (GameCanvas.sprites.size() > 0 && GameCanvas.currentScreen != GridMenu.instance && GameCanvas.currentScreen != ItemGridScreen.instance) {
				for (int i = 0; i < GameCanvas.sprites.size(); ++i) {
					((Drawable)GameCanvas.sprites.elementAt(i)).paint(graphics);
				}
			}
			if (InputScreen.busy) {
				InputScreen.getInstance().paint(graphics);
			}
			if (GameCanvas.menuScreen != null) {
				GameCanvas.menuScreen.paint(graphics);
			}
			if (GameCanvas.modalScreen != null) {
				GameCanvas.modalScreen.paint(graphics);
			}
			else if (GameCanvas.overlayScene != null) {
				GameCanvas.overlayScene.paint(graphics);
			}
			if (GameCanvas.transition != null) {
				GameCanvas.transition.paint(graphics);
			}
			final Graphics graphics2 = graphics;
			resetGraphics(graphics);
			graphics2.translate(-Camera.getInstance().offsetX, -Camera.getInstance().offsetY);
			for (int i = 0; i < GameCanvas.drawables.size(); ++i) {
				((FloatingText)GameCanvas.drawables.elementAt(i)).paint(graphics2);
			}
			if (GameCanvas.messageY > 0) {
				final Graphics graphics3 = graphics;
				graphics.translate(-graphics3.getTranslateX(), -graphics3.getTranslateY());
				graphics3.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				graphics3.setColor(0);
				for (int j = 0; j < GameCanvas.screenWidth / 30 + 1; ++j) {
					graphics3.drawImage(GameCanvas.tileImage, j * 30, GameCanvas.messageY - 30, 0);
				}
				graphics3.fillRect(0, GameCanvas.messageY, GameCanvas.screenWidth, 1);
				if (GameCanvas.messages.size() > 0) {
					resetGraphics(graphics3);
					final int n = GameCanvas.messageY / 2 - MenuScreen.keyState / 2;
					graphics3.setClip(0, n, GameCanvas.screenWidth, MenuScreen.keyState + 2);
					final ScrollingText scrollingText = (ScrollingText)GameCanvas.messages.elementAt(0);
					GameCanvas.rightMenuItem.drawString(graphics3, scrollingText.text, scrollingText.width, n, 0);
					resetGraphics(graphics3);
				}
			}
		}
		if (GameCanvas.fadeState != -1) {
			final Graphics graphics4 = graphics;
			final GameCanvas gameCanvas = this;
			resetGraphics(graphics);
			graphics4.setColor(1);
			graphics4.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.centerY - gameCanvas.fadeRadius);
			graphics4.fillRect(0, GameCanvas.centerY + gameCanvas.fadeRadius, GameCanvas.screenWidth, GameCanvas.centerY - gameCanvas.fadeRadius + 2 + GameCanvas.fadeOffset);
			if (GameCanvas.fadeState != 1) {
				PopupMenu.sound.drawFrame(gameCanvas.fadeFrame, GameCanvas.centerX, GameCanvas.centerY, 0, 3, graphics4);
			}
		}
		if (GameCanvas.touchPad != null) {
			GameCanvas.touchPad.paint(graphics);
		}
		resetGraphics(graphics);
		if (GameCanvas.hasKeypad) {
			synchronized (GameCanvas.repaintLock) {
				GameCanvas.repaintLock.notify();
			}
		}
	}

	public static void resetGraphics(final Graphics graphics) {
		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
		graphics.translate(0, 0);
		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.clipHeight);
	}

	public static void closeDialog() {
		GameCanvas.menuManager.setDetails(false);
		GameCanvas.modalScreen = null;
	}

	public static void showInfo(final String s) {
		GameCanvas.menuManager.show(s, new MenuItem(StringTable.okLabel, -1), null);
	}

	public static void showDialog(final String s, final Vector vector) {
		if (LevelMenu.active) {
			GameCanvas.menuManager.show(s, null, vector);
		}
		else {
			GameCanvas.menuManager.show(s, new MenuItem("", -1), vector);
		}
	}

	public static void showConfirm(final String s, final Action action) {
		final Vector vector = new Vector();
		vector.addElement(new MenuItem(StringTable.confirmLabel, action));
		vector.addElement(GameCanvas.okMenuItem);
		showDialog(s, vector);
	}

	public static void showChoice(final String s, final int n, final MenuScreen menuScreen) {
		final Vector vector = new Vector();
		vector.addElement(new MenuItem(StringTable.confirmLabel, n, menuScreen));
		vector.addElement(GameCanvas.okMenuItem);
		showDialog(s, vector);
	}

	public static void showOption(final String s, final Action action) {
		final Vector vector = new Vector();
		vector.addElement(new MenuItem(StringTable.okLabel, action));
		showDialog(s, vector);
	}

	public static void showCountPrompt(final String s, final int n) {
		final Vector vector = new Vector();
		vector.addElement(new MenuItem(StringTable.confirmLabel, n));
		vector.addElement(GameCanvas.okMenuItem);
		showDialog(s, vector);
	}

	public static void showSingleChoice(final String s, final int n, final MenuScreen menuScreen) {
		final Vector vector = new Vector();
		vector.addElement(new MenuItem(StringTable.okLabel, n, menuScreen));
		showDialog(s, vector);
	}

	public static void showAlert(final String s) {
		GameCanvas.menuManager.show(s, null, null);
		GameCanvas.menuManager.setDetails(true);
	}

	public static void showError(final String s) {
		GameCanvas.menuManager.show(s, new MenuItem(StringTable.dismissLabel, -1), null);
	}

	public static void showExit() {
		showAlert(StringTable.exitMessage);
	}

	public static String formatTimeAndCount(final int n, final int n2, final int n3, final boolean b) {
		String s = "";
		if (n > 0) {
			s = new StringBuffer(String.valueOf(s)).append(formatThousands(n)).append(StringTable.firstUnit).toString();
		}
		if (n2 > 0) {
			if (n > 0) {
				s = new StringBuffer(String.valueOf(s)).append(TileInfo.decode(" 4r", (12 * 10 + (4 + (4 + 4))) / (10 + (10 + 10)), 57)).toString();
			}
			s = new StringBuffer(String.valueOf(s)).append(formatThousands(n2)).append(StringTable.secondUnit).toString();
		}
		if (n3 >= 0) {
			if (!s.equals("")) {
				s = new StringBuffer(String.valueOf(s)).append(BattleScreen2.copyValueOf("#e-", (4 + (4 + 4) + (3 + 3)) / (4 + 4), 69)).toString();
			}
			s = new StringBuffer(String.valueOf(s)).append(formatThousands(n3)).append(StringTable.thirdUnit).toString();
		}
		return s;
	}

	public static String formatCount(final int n, final int n2, final boolean b) {
		String s = "";
		if (n > 0) {
			s = new StringBuffer(String.valueOf(s)).append(formatThousands(n)).append(b ? StringTable.firstUnit : StringTable.firstUnitAlt).toString();
		}
		if (n2 > 0) {
			if (n > 0) {
				s = new StringBuffer(String.valueOf(s)).append(BattleScreen2.copyValueOf("'qq", (22 + 22 + (22 << 2) + (4 + (4 + 4))) / (6 << 2), 117)).toString();
			}
			s = new StringBuffer(String.valueOf(s)).append(formatThousands(n2)).append(StringTable.secondUnit).toString();
		}
		return s;
	}

	public static String formatThousands(int n) {
		String s = "";
		for (int n2 = n / 1000 + 1, i = 0; i < n2; ++i) {
			if (n < 1000) {
				s = new StringBuffer(String.valueOf(n)).append(s).toString();
				break;
			}
			int n3;
			if ((n3 = n % 1000) == 0) {
				s = new StringBuffer(BattleScreen2.copyValueOf(",/l)", ((14 << 2) + (4 + (4 + 4))) / (14 + (14 + 14)), 61)).append(s).toString();
			}
			else if (n3 < 10) {
				s = new StringBuffer(TileInfo.decode("q#7", (16 * 13 + (4 + (4 + 4))) / (16 << 2), 20)).append(n3).append(s).toString();
			}
			else if (n3 < 100) {
				s = new StringBuffer(TownScreen.indexOf("%>", (10 * 9 + (3 + 3)) / (9 + (9 + 9)), 35)).append(n3).append(s).toString();
			}
			else {
				s = new StringBuffer(".").append(n3).append(s).toString();
			}
			n /= 1000;
		}
		return s;
	}

	public final void commandAction(final Command command, final Displayable displayable) {
		if (command == null || command == List.SELECT_COMMAND) {
			LevelMenu.active = false;
			int selectedIndex;
			if ((selectedIndex = NativeScreen.list.getSelectedIndex()) != 0) {
				LevelMenu.active = true;
				LevelMenu.getInstance().onEnter2();
			}
			NativeScreen.active = false;
			Display.getDisplay(GameMidlet.instance).setCurrent(this);
			((Canvas)this).setFullScreenMode(true);
		}
		else if (command == null) {
			if (GameCanvas.currentScreen == SplashScreen.instance) {
				LevelMenu.getInstance().onEnter2();
			}
			else {
				WorldScreen.getInstance().onEnter2();
			}
			Display.getDisplay(GameMidlet.instance).setCurrent(this);
			((Canvas)this).setFullScreenMode(true);
			NativeScreen.active = false;
		}
		if (command == GameCanvas.leftCommand) {
			GameCanvas.keyHeld[12] = true;
		}
		else if (command == GameCanvas.rightCommand) {
			GameCanvas.keyHeld[13] = true;
		}
	}

	public static boolean isPointerInRegionOrHeld(final int n, final int n2, final int n3, final int n4) {
		if (!GameCanvas.pointerDown && !GameCanvas.pointerUp) {
			return false;
		}
		return isPointerInRegion(n, n2, n3, n4);
	}

	public static boolean isPointerInRegion(final int n, final int n2, final int n3, final int n4) {
		return GameCanvas.pointerX >= n && GameCanvas.pointerX <= n + n3 && GameCanvas.pointerY >= n2 && GameCanvas.pointerY <= n2 + n4;
	}

	public static void showQuantityPrompt(final int n, final int i, final Action action, final Action action2, final Action action3) {
		String s = "";
		final Vector<MenuItem> vector = new Vector<MenuItem>();
		if (n > 0) {
			MenuItem menuItem;
			if (i > 0) {
				menuItem = new MenuItem(StringTable.firstUnit, action);
			}
			else {
				menuItem = new MenuItem(StringTable.confirmLabel, action);
			}
			vector.addElement(menuItem);
			s = new StringBuffer(" ").append(n).append(StringTable.firstUnit).toString();
		}
		if (i > 0) {
			MenuItem menuItem2;
			if (n > 0) {
				menuItem2 = new MenuItem(StringTable.secondUnit, action2);
			}
			else {
				menuItem2 = new MenuItem(StringTable.confirmLabel, action2);
			}
			vector.addElement(menuItem2);
			s = new StringBuffer(" ").append(i).append(StringTable.secondUnit).toString();
		}
		String string;
		if (vector.size() == 1) {
			string = new StringBuffer(String.valueOf(StringTable.singleCostPrompt)).append(s).append(" ").append(StringTable.no).append(ImageFrame.concat((12 + 12 + (12 << 2) + (3 + 3)) / (6 + (6 + 6)), "\u007f5")).toString();
		}
		else {
			string = new StringBuffer(String.valueOf(StringTable.doubleCostPrompt)).append(MapScreen.xorString((6 + (6 + 6) + (2 + 2)) / (6 + 6), 28, "$\n")).append(n).append(StringTable.firstUnit).append(ImageFrame.concat((16 + 16 + (16 << 2) + (4 + 4)) / (6 << 2), "\u007f'5")).append(i).append(" ").append(StringTable.secondUnit).toString();
		}
		if (action3 == null) {
			vector.addElement(GameCanvas.okMenuItem);
		}
		else {
			vector.addElement(new MenuItem(StringTable.closeLabel, action3));
		}
		showDialog(string, vector);
	}

	public static int nowSeconds() {
		return (int)(System.currentTimeMillis() / 1000L);
	}

	public static int pointerDeltaX() {
		return GameCanvas.pressX - GameCanvas.pointerX;
	}

	public static int pointerDeltaY() {
		return GameCanvas.pressY - GameCanvas.pointerY;
	}

	public static boolean canShowMenu() {
		return GameCanvas.modalScreen == null && GameCanvas.overlayScene == null && GameCanvas.currentScreen != ChatPanel.instance && GameCanvas.currentScreen != PageMenu.getInstance() && GameCanvas.currentScreen != Unit2.subScreen && GameCanvas.currentScreen != GridMenu.instance && GameCanvas.currentScreen != ItemGridScreen.instance && GameCanvas.currentScreen != MainMenu.instance && GameCanvas.currentScreen != LevelMenu.instance && GameCanvas.currentScreen != MapScreen2.instance && GameCanvas.currentScreen != ListMenuScreen.instance && !MapScreen.editing && !MapScreen.movingObject && GameCanvas.currentScreen != SettingsMenu.instance && (GameCanvas.currentScreen != GemBoard.instance || !BaseScreen.inBattle);
	}
}
