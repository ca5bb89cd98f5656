/*
 * Runs tutorial prompts: a box of wrapped text pages drawn over one screen (mode), while that
 * screen's direction keys and touches are held back. Each sequence method lazily loads its pages
 * from StringTable, points the camera and a marker at the next target, loads that step's pages
 * into GameCanvas.transition and increments its own static counter. nextPage turns pages and,
 * after the last page, picks what follows by GameMap.mapId. showMessage ends a sequence and sets
 * suppressed, which makes isKeyAllowed pass every key.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TutorialScreen extends MenuScreen
{

	public TutorialScreen()
	{
		suppressed = false;
		active = true;
		offsetX = 10;
		pageIndex = 0;
		super.centerItem = new MenuItem("", new ActionAdapter(this));
		leftItem = new MenuItem(StringTable.skipTutorialLabel, new OpenScreenAction(this));
	}

	public final void reset()
	{
	}

	public final void update()
	{
		if(active)
			super.update();
		// While the box's screen is in front with no overlay or modal, keys 2, 4, 6 and 8 are
		// cleared every frame. Touches are dropped too until the last page, unless PageMenu is the
		// current screen.
		if(active && mode == GameCanvas.currentScreen && GameCanvas.overlayScene == null && GameCanvas.modalScreen == null)
		{
			if(pages != null)
			{
				GameCanvas.keyState[4] = GameCanvas.keyState[2] = GameCanvas.keyState[8] = GameCanvas.keyState[6] = false;
			}
			if(pages != null && pageIndex < -1 + pages.length && GameCanvas.currentScreen != PageMenu.getInstance())
			{
				GameCanvas.pointerUp = false;
				GameCanvas.pointerDown = false;
				GameCanvas.pointerHeld = false;
			}
		}
	}

	private final void layoutPage()
	{
		// The box fits the page's lines plus menuX padding on each side, with a two-line minimum.
		// For example, lineHeight 12 and menuX 5 give 22 for one line, which is raised to 34.
		boxHeight = pages[pageIndex].length * MenuScreen.lineHeight + (MenuScreen.menuX << 1);
		if(boxHeight < (MenuScreen.lineHeight << 1) + (MenuScreen.menuX << 1))
			boxHeight = (MenuScreen.lineHeight << 1) + (MenuScreen.menuX << 1);
		boxY = 5;
	}

	public final void paint(Graphics g)
	{
		if(mode == GameCanvas.currentScreen && GameCanvas.overlayScene == null && GameCanvas.modalScreen == null)
		{
			GameCanvas.resetGraphics(g);
			g.translate(0, GameCanvas.messageY);
			// An inactive box is still drawn but blinks, hidden for 3 of every 20 frames.
			if(active || GameCanvas.frameTick % 20 > 2)
			{
				Bubble.drawFrame(g, offsetX, boxY, GameCanvas.screenWidth - (offsetX << 1), boxHeight, 0xffffff, 1, (byte)0);
				if(pages != null && pages[pageIndex] != null)
				{
					int hintSpacing = 0;
					if(pages[pageIndex].length == 1)
						hintSpacing = 2;
					for(int i = 0; i < pages[pageIndex].length; i++)
						GameCanvas.downMenuItem.drawString(g, pages[pageIndex][i], offsetX + (GameCanvas.screenWidth - (offsetX << 1)) / 2, boxY + boxHeight / 2 - (pages[pageIndex].length * MenuScreen.lineHeight) / 2 + i * MenuScreen.lineHeight - hintSpacing, 2);

					blinkPhase++;
					if(blinkPhase >= 8)
						blinkPhase = 0;
					if(GameCanvas.currentScreen == MapScreen2.instance)
						g.translate(-MapScreen2.scrollX + MapScreen2.getInstance().offsetX, -MapScreen2.scrollY + MapScreen2.getInstance().offsetY);
					else
						g.translate(-Camera.getInstance().offsetX, -Camera.getInstance().offsetY);
				}
			}
			if(active)
			{
				super.paint(g);
				// The press prompt blinks, showing on 4 of every 10 frames, unless screenMode is
				// positive; then it stays on and uses the upper text renderer.
				if(GameCanvas.frameTick % 10 > 5 || GameCanvas.screenMode > 0)
				{
					TextRenderer tr = GameCanvas.rightMenuItem;
					if(GameCanvas.screenMode > 0)
						tr = GameCanvas.upMenuItem;
					tr.drawString(g, StringTable.pressLabel, GameCanvas.pointers[1].x + BaseScreen3.viewX / 2, GameCanvas.pointers[1].y + GameCanvas.fadeOffset / 2 - MenuScreen.keyState / 2, 2);
				}
			}
		}
	}

	public final void advanceScript()
	{
		// Script steps 0 to 4 also set the MapScreen2 selection from stepOrder, and step 5 only
		// shows pages. The call after that clears transition and flagR, so scriptPages needs at
		// least six entries.
		if(scriptStep == stepOrder.length + 1)
		{
			GameCanvas.transition = null;
			GameCanvas.flagR = false;
			return;
		}
		if(scriptPages == null)
			scriptPages = StringTable.loadScriptPages();
		mode = MapScreen2.instance;
		active = true;
		if(scriptStep < stepOrder.length)
			MapScreen2.getInstance().selectedIndex = stepOrder[scriptStep];
		GameCanvas.transition.loadPages(scriptPages[scriptStep]);
		scriptStep++;
	}

	private final void loadPages(String text[])
	{
		TutorialScreen tsTrans = this;
		// Each text becomes one page, wrapped to the box width less 35 units. pageIndex is left
		// unchanged, so layoutPage sizes the box for whichever page is current.
		tsTrans.pages = new String[text.length][];
		for(int i = 0; i < tsTrans.pages.length; i++)
			tsTrans.pages[i] = GameCanvas.downMenuItem.wrapText(text[i], GameCanvas.screenWidth - (tsTrans.offsetX << 1) - 35 * MenuScreen.scale);

		layoutPage();
		active = true;
	}

	public final void advanceTutorial()
	{
		if(tutorialPages == null)
			tutorialPages = StringTable.loadTutorialPages();
		mode = WorldScreen.instance;
		// Map 9 sequence: step 0 only shows pages. Steps 1 and 2 move the camera to stepX times
		// scale (for example 312*scale) and add a marker there. Step 3 ends with showMessage, and
		// stepDelay holds the key that each step lets through isKeyAllowed.
		stepX = new short[3];
		stepX[0] = 180;
		stepX[1] = 312;
		stepX[2] = 720;
		stepDelay = new byte[] {
			108, 100, 107
		};
		if(tutorialStep != 0)
			if(tutorialStep == stepX.length)
			{
				showMessage(288, 150);
				return;
			} else
			{
				Camera.getInstance().moveTo(stepX[tutorialStep] * MenuScreen.scale, 20 * MenuScreen.scale);
				Camera.locked = true;
			}
		if(tutorialStep != 0)
		{
			MapObject ncrAround = new MapObject(-9, stepX[tutorialStep], 50, 20);
			GameMap.objects.addElement(ncrAround);
			GameMap.refreshObjects(GameMap.objects);
		}
		GameCanvas.transition.loadPages(tutorialPages[tutorialStep]);
		tutorialStep++;
	}

	public final void startMapTutorial()
	{
		if(statsPages == null)
			statsPages = StringTable.loadStatsPages();
		mode = WorldScreen.instance;
		stepX = new short[3];
		stepX[0] = 865;
		stepX[1] = 445;
		stepX[2] = 95;
		stepDelay = new byte[] {
			57, 104, 58, 100, 107
		};
		// Map 23 follows the same pattern, but step 0 gets no marker here; nextPage adds it when
		// step 0's last page appears.
		if(statsStep != 0)
			if(statsStep == stepX.length)
			{
				showMessage(640, 150);
				return;
			} else
			{
				Camera.getInstance().moveTo(stepX[statsStep] * MenuScreen.scale, 20 * MenuScreen.scale);
				Camera.locked = true;
				MapObject marker = new MapObject(-9, stepX[statsStep], 50, 20);
				GameMap.objects.addElement(marker);
				GameMap.refreshObjects(GameMap.objects);
			}
		GameCanvas.transition.loadPages(statsPages[statsStep]);
		statsStep++;
	}

	public static boolean isKeyAllowed(int key)
	{
		// Counters are incremented after each load, so counter - 1 is the step on screen. For
		// example, on map 9 after the first advanceTutorial only key 108 passes. Other maps pass
		// no key.
		if(suppressed)
			return true;
		switch(GameMap.mapId)
		{
		case 9:
			if(tutorialStep - 1 < stepDelay.length && key == stepDelay[tutorialStep - 1])
				return true;
			break;

		case 23:
			if(statsStep - 1 < stepDelay.length && key == stepDelay[statsStep - 1])
				return true;
			break;

		case 57:
			if(itemStep <= stepDelay.length && key == stepDelay[itemStep - 1])
				return true;
			break;

		case 25:
			if(levelStep <= stepDelay.length && key == stepDelay[levelStep - 1])
				return true;
			break;

		}
		return false;
	}

	public final void startLevelStep(BaseScreen3 transition)
	{
		if(levelPages == null)
			levelPages = StringTable.loadLevelPages();
		mode = transition;
		// Map 25 sequence: the arrays are built at step 0, and step 1 first clears earlier
		// markers. Each step adds a marker using its stepWidth value, moves the camera to stepX,
		// and the sequence ends with showMessage after the last page set.
		if(levelStep == 0)
		{
			stepX = new short[] {
				372, -1, -1, 220
			};
			stepWidth = new short[] {
				25, -1, -1, 25
			};
			stepDelay = new byte[] {
				52, -1, -1, 24
			};
		} else
		if(levelStep == levelPages.length)
		{
			showMessage(170, 150);
			return;
		}
		if(levelStep == 1)
			removeTransientItems();
		MapObject txtBtn = new MapObject(-9, stepX[levelStep], stepWidth[levelStep], 20);
		GameMap.objects.addElement(txtBtn);
		GameMap.refreshObjects(GameMap.objects);
		Camera.getInstance().moveTo(stepX[levelStep] * MenuScreen.scale, 20 * MenuScreen.scale);
		Camera.locked = true;
		GameCanvas.transition.loadPages(levelPages[levelStep]);
		levelStep++;
	}

	public final void startBattle()
	{
		if(helpPages == null)
			helpPages = StringTable.loadHelpPages();
		GameCanvas.transition.loadPages(helpPages[helpStep]);
		helpStep++;
	}

	private final void showInfoPanel()
	{
		if(panelPages == null)
			panelPages = StringTable.loadPanelPages();
		mode = TownScreen.instance;
		// Town sequence: at step 0 the targets are read from the current town layout, so that
		// layout must already exist. The town's left soft key is removed after every step.
		if(statsIndex == 0)
		{
			stepX = new short[] {
				(short)(12 + ((BuildingView) TownScreen.cells.elementAt(0)).tileX * GameMap.tileSize), (short)(12 + TownScreen.hoverCell.row), (short)(TownScreen.panelX), (short)((Widget) (TownScreen.summary)).width, (short)(12 + TownScreen.startCell.row)
			};
			stepWidth = new short[] {
				36, 36, (short)(15 + TownScreen.panelY), 36, 36
			};
		}
		// maps the step to its entry in stepX / stepWidth
		int i = statsIndex >= 3 ? statsIndex != 3 ? statsIndex != 4 ? statsIndex != 5 ? statsIndex != 6 ? statsIndex : 4 : 3 : 2 : 1 : 0;
		// Markers are added only for steps 0 to 2, 4 and 5; the camera moves at every step.
		if(statsIndex >= 3 && statsIndex != 4 && statsIndex != 5)
		{
		} else
		{
			MapObject rect = new MapObject(-9, stepX[i], stepWidth[i], 20);
			GameMap.objects.addElement(rect);
			GameMap.refreshObjects(GameMap.objects);
		}
		Camera.getInstance().moveTo(stepX[i] * MenuScreen.scale, 36 * MenuScreen.scale);
		Camera.locked = true;
		GameCanvas.transition.loadPages(panelPages[statsIndex]);
		statsIndex++;
		((MenuScreen) TownScreen.getInstance()).leftItem = null;
	}

	public final void startIntro(BaseScreen3 transition)
	{
		if(itemPages == null)
			itemPages = StringTable.loadItemPages();
		mode = transition;
		// Map 57 sequence: step 0 marks and frames the single target, later steps only lock the
		// camera, and the last step ends with showMessage.
		if(itemStep == 0)
		{
			stepX = new short[] {
				192
			};
			stepDelay = new byte[] {
				56
			};
			MapObject ncrAround = new MapObject(-9, 12 + stepX[itemStep], 135, 20);
			GameMap.objects.addElement(ncrAround);
			GameMap.refreshObjects(GameMap.objects);
			Camera.getInstance().moveTo(12 + stepX[itemStep], 130 * MenuScreen.scale);
		} else
		if(itemStep == itemPages.length)
		{
			showMessage(180, 240);
			return;
		} else
		{
			Camera.locked = true;
		}
		GameCanvas.transition.loadPages(itemPages[itemStep]);
		itemStep++;
	}

	public final void showIntroPage()
	{
		if(introPages == null)
			introPages = StringTable.loadIntroPages();
		mode = WorldScreen.instance;
		// Map 13 sequence: step 0 only sets stepDelay. Steps 1 to 3 aim the camera and a marker at
		// entry step-1 of stepX and stepWidth, so step 2 goes to (480, 110) times scale. Later
		// steps free the camera.
		if(introStep == 0)
		{
			stepDelay = new byte[] {
				56
			};
		} else
		if(introStep == introPages.length)
		{
			showMessage(170, 170);
			return;
		} else
		if(introStep < 4)
		{
			stepX = new short[] {
				12, 480, 230
			};
			stepWidth = new short[] {
				110, 110, 12
			};
			Camera.getInstance().moveTo(stepX[introStep - 1] * MenuScreen.scale, stepWidth[introStep - 1] * MenuScreen.scale);
			Camera.locked = true;
			MapObject ncrAround = new MapObject(-9, stepX[introStep - 1], stepWidth[introStep - 1], 20);
			GameMap.objects.addElement(ncrAround);
			GameMap.refreshObjects(GameMap.objects);
		} else
		{
			Camera.locked = false;
		}
		GameCanvas.transition.loadPages(introPages[introStep]);
		introStep++;
	}

	private static void removeTransientItems()
	{
		for(int i = 0; i < GameMap.objects.size(); i++)
		{
			Widget tmp;
			// Stepping i back after a removal re-checks the slot the next object shifted into, so
			// adjacent markers are all removed.
			if((tmp = (Widget)GameMap.objects.elementAt(i)).alignment == 1 && ((MapObject) tmp).kind == -9)
			{
				GameMap.objects.removeElement(tmp);
				i--;
			}
		}

	}

	private final void showMessage(int tx, int ty)
	{
		// This is the final message of a sequence: suppressed lifts the key filter, earlier
		// markers are replaced by one at (tx, ty), and pageIndex restarts because loadPages does
		// not reset it.
		pageIndex = 0;
		suppressed = true;
		removeTransientItems();
		MapObject txtBtn = new MapObject(-9, tx, ty, 20);
		GameMap.objects.addElement(txtBtn);
		GameMap.refreshObjects(GameMap.objects);
		Camera.getInstance().moveTo(tx * MenuScreen.scale, ty * MenuScreen.scale);
		Camera.locked = true;
		String text[] = StringTable.loadMessageText();
		GameCanvas.transition.loadPages(text);
	}

	public static void startLevel()
	{
		int i;
		// Maps statsIndex to a stepX entry: below 3 gives 0, 3 gives 1 and 4 gives 2. A new box
		// opens while stepX is unset or still has that entry.
		i = statsIndex < 3 ? 0 : statsIndex != 3 ? statsIndex != 4 ? statsIndex : 2 : 1;
		if(stepX == null || i < stepX.length)
			(GameCanvas.transition = new TutorialScreen()).showInfoPanel();
	}

	public static void resetAll()
	{
		// Rewinds most sequence counters and both flags; statsStep and helpStep keep their values.
		GameCanvas.flagR = true;
		statsIndex = 0;
		levelStep = 0;
		introStep = 0;
		tutorialStep = 0;
		scriptStep = 0;
		itemStep = 0;
		suppressed = false;
		active = false;
	}

	public static void nextPage(TutorialScreen tutscr)
	{
		if(tutscr.pageIndex < tutscr.pages.length - 1)
		{
			tutscr.pageIndex++;
			active = true;
			tutscr.layoutPage();
			if(GameMap.mapId == 23)
			{
				if(statsStep == 1 && tutscr.pageIndex == tutscr.pages.length - 1)
				{
					Camera.getInstance().moveTo(stepX[0], 20);
					Camera.locked = true;
					MapObject rect = new MapObject(-9, stepX[statsStep - 1], 50, 20);
					GameMap.objects.addElement(rect);
					GameMap.refreshObjects(GameMap.objects);
				}
			} else
			if(GameMap.mapId == 9)
			{
				// On map 9, reaching the last page of the first step moves straight on to the next
				// tutorial step.
				if(tutorialStep == 1 && tutscr.pageIndex == tutscr.pages.length - 1)
				{
					tutscr.advanceTutorial();
					return;
				}
			}
		} else
		if(tutscr.pageIndex == tutscr.pages.length - 1)
		{
			// After the last page the camera is freed and the next step depends on context: map
			// 100 ends the tutorial, MapScreen2 continues the script, and maps 24, 25 and 13
			// continue their own sequences.
			Camera.locked = false;
			if(100 == GameMap.mapId)
			{
				GameCanvas.transition = null;
				return;
			}
			if(GameCanvas.currentScreen == MapScreen2.instance && tutscr.scriptPages != null && scriptStep <= tutscr.scriptPages.length)
			{
				tutscr.advanceScript();
				return;
			}
			if(GameMap.mapId == 24)
			{
				// Town steps 3 to 6 each open a fresh box for the next panel; step 7 ends with the
				// closing message unless that message has already run.
				if(statsIndex == 3 || statsIndex == 4 || statsIndex == 5 || statsIndex == 6)
				{
					removeTransientItems();
					(GameCanvas.transition = new TutorialScreen()).showInfoPanel();
					active = true;
					return;
				}
				if(statsIndex == 7 && active && !suppressed)
				{
					tutscr.showMessage(470, 168);
					return;
				}
			} else
			if(GameMap.mapId == 25)
			{
				if(levelStep == tutscr.levelPages.length - 1)
					GameCanvas.transition = null;
			} else
			if(GameMap.mapId == 13)
			{
				tutscr.pageIndex = 0;
				if(!suppressed)
				{
					tutscr.showIntroPage();
					return;
				}
			}
			// Otherwise the box goes inactive: it keeps drawing but blinks, and update stops
			// holding back keys and touches.
			tutscr.boxY = 5;
			active = false;
		}
	}

	private int offsetX;
	private int boxY;
	private int boxHeight;
	private int pageIndex;
	private String pages[][];
	public byte blinkPhase;
	/**
	 * The screen over which the box is drawn and its input held back.
	 */
	public static BaseScreen3 mode;
	public static int introStep = 0;
	private String introPages[][];
	private static int itemStep = 0;
	private String itemPages[][];
	public static boolean active = false;
	private static int scriptStep = 0;
	private String scriptPages[][];
	public static int tutorialStep = 0;
	private static short stepX[];
	private static short stepWidth[];
	private String tutorialPages[][];
	private String statsPages[][];
	private static int statsStep = 0;
	public static int levelStep = 0;
	private static int helpStep = 0;
	private String levelPages[][];
	private String helpPages[][];
	/**
	 * Key codes per step that isKeyAllowed accepts, shared by every sequence.
	 */
	private static byte stepDelay[];
	private static int statsIndex = 0;
	private String panelPages[][];
	public static boolean suppressed;
	private static byte stepOrder[] = {
		3, 7, 4, 1, 5
	};


}
