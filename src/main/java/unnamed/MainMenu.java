/*
 * Runs a singleton pop-up menu of icon cells drawn over the screen that was current when it
 * opened. Builder methods (showMenu, buildPauseMenu, and onPointer cases 2 and 20) fill a Vector
 * of MenuItem objects and pass it to setItems. setItems works out the cell size, columns and
 * offsets, then enters the screen, while previousScreen keeps being updated and painted
 * underneath. Cells slide into place through itemOffsets in update2. The user picks a cell with
 * the arrow keys or by pressing and releasing on the same cell. onCommand then runs the item's
 * Action or sends its id and arg back into onPointer, where each numeric id triggers one world or
 * server request.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

public final class MainMenu extends BaseScreen3
{

	public static MainMenu instance;
	/**
	 * Index into entries. It is kept across setItems calls unless it falls outside the new list.
	 */
	private int selectedIndex7;
	private int offsetX;
	private int offsetY;
	private int itemHeight;
	private int cellSize5;
	private int columns;
	private boolean selectionHidden = false;
	private Vector entries;
	/**
	 * Current x of each cell, eased toward its column position. Each starts at -40, so cells slide
	 * in from the left.
	 */
	private short[] itemOffsets;
	/**
	 * Screen that closeMenu returns to and that is updated and painted beneath the menu.
	 */
	private BaseScreen3 previousScreen;
	private MenuItem emptyItem;
	public GridCell currentMenu;
	private static SpeechBubble pendingDialog;
	public boolean waiting = false;
	private boolean touchActive;
	/**
	 * Time of the last press in tenths of a second.
	 */
	private long touchStartTime = 0;
	private boolean scrolling = false;
	private int scrollStep = 50 * MenuScreen.scale;

	public static MainMenu getInstance()
	{
		if (instance == null)
		{
			return instance = new MainMenu();
		}
		return instance;
	}

	public void onEnter2()
	{
		// The underlying screen is recorded only when arriving from another screen that is not
		// PageMenu. Re-entering from setItems or from PageMenu keeps the screen that was recorded
		// first.
		if (GameCanvas.currentScreen != this)
		{
			if (GameCanvas.currentScreen != PageMenu.instance)
			previousScreen = GameCanvas.currentScreen;
		}
		onEnter();
		super.onEnter2();
	}

	public void onCommand(int cmdId, int param)
	{
		switch (cmdId)
		{
		case 0:
			closeMenu();
			return;
		// The menu closes first, so the chosen action runs with previousScreen already restored.
		// An item without an action sends its id and arg to onPointer.
		case 1:
			closeMenu();
			MenuItem item = (MenuItem) entries.elementAt(selectedIndex7);
			if (item.action != null)
			{
				item.action.execute();
			} else
			{
				onPointer(item.id, item.arg);
			}
		default:
		}
	}

	public void onEnter()
	{
		// Only list mode gets a close soft key. Other modes start with the highlight hidden until
		// a touch.
		if (GameCanvas.screenMode == 0)
		{
			rightItem = new MenuItem(StringTable.closeLabel, 0);
		} else
		{
			selectionHidden = true;
		}
		emptyItem = new MenuItem(StringTable.selectLabel, 1);
	}

	private void closeMenu()
	{
		// Needs previousScreen to be set, which happens on the first entry through onEnter2. It
		// also clears the active flag that setItems set on the focused actor.
		previousScreen.onEnter2();
		if (WorldScreen.focusedActor != null)
		{
			((Walker) WorldScreen.focusedActor).active = false;
		}
		scrolling = false;
		pendingDialog = null;
		centerItem = null;
		touchActive = false;
	}

	public void onPointer(int cmd, int button)
	{
		switch (cmd)
		{
		case 1:
			WorldScreen.getInstance().buildSideMenu();
			return;
		case 2:
		{
			// Builds nine cells, one per page id, each given its index and the shared array.
			// Picking one comes back as command 19 with that index as button.
			MainMenu menu = this;
			byte[] pageIds = new byte[] {4, 5, 6, 7, 8, 9, 10, 11, 12};
			Vector paged = new Vector();
			for (int i = 0; i < pageIds.length; i++)
			{
				paged.addElement(new IconMenuItem(menu, "", 19, i, pageIds, i));
			}
			menu.currentMenu = null;
			menu.setItems(paged);
			return;
		}
		case 3:
			buildPauseMenu();
			return;
		case 4:
			WorldScreen.infoRequested = true;
			ServerSender.getInstance().sendNumber(((Walker) GameMidlet.player).levelId);
			return;
		case 5:
			Unit2.getInstance().setActive(false);
			return;
		case 6:
			waiting = false;
			StatsReporter.getInstance().sendWaitRequest(((Walker) GameMidlet.player).levelId);
			return;
		case 7:
			WorldScreen.getInstance();
			WorldScreen.announceDefeat(WorldScreen.focusedActor);
			return;
		case 8:
			StatsReporter.getInstance().sendEvent(26);
			GameCanvas.showExit();
			return;
		case 9:
			WorldScreen.getInstance().confirmAction();
			return;
		case 10:
			WorldScreen.getInstance();
			WorldScreen.confirmAttack();
			return;
		case 11:
			WorldScreen.infoRequested = true;
			WorldScreen.getInstance();
			WorldScreen.sendLeave();
			return;
		case 12:
			WorldScreen.getInstance().openTradeWindow();
			return;
		case 13:
			WorldScreen.getInstance();
			WorldScreen.getInstance().openTargetChat();
			return;
		case 15:
			WorldScreen.getInstance().showFirstPage();
			return;
		case 16:
			ScrollingText textEntry;
			// Case 16 handles kind 1 entries, which buildPauseMenu adds, and case 18 handles kind
			// 0 entries, which showMenu adds. Both send the entry's delay together with the
			// focused actor's levelId, or -1 when no actor is focused.
			if ((textEntry = (ScrollingText) WorldScreen.itemList.elementAt(button)).kind == 1)
			{
				StatsReporter.getInstance().sendIntPair(textEntry.delay,
						WorldScreen.focusedActor != null ? ((Walker) WorldScreen.focusedActor).levelId : -1);
				return;
			}
			return;
		case 17:
			StatsReporter.getInstance().useSkill(button);
			return;
		case 18:
			if ((textEntry = (ScrollingText) WorldScreen.itemList.elementAt(button)).kind == 0)
			{
				StatsReporter.getInstance().sendIntPair(textEntry.delay,
						WorldScreen.focusedActor != null ? ((Walker) WorldScreen.focusedActor).levelId : -1);
				return;
			}
			return;
		case 19:
			byte[] pageIds = new byte[] {4, 5, 6, 7, 8, 9, 10, 11, 12};
			// Button 0 maps to action 4, the same value that pageIds[0] holds.
			if (button == 0)
			{
				WorldScreen.getInstance();
				WorldScreen.setPlayerAction(4);
			} else
			{
				WorldScreen.getInstance();
				WorldScreen.setPlayerAction(pageIds[button]);
			}
			return;
		case 20:
			MainMenu inst = this;
			// Uses the same guard as showMenu, then builds a four-cell submenu: level request,
			// review, player and stop-wait.
			if (!(GameMidlet.player.action == 0 || GameMidlet.player.action == -5)
					|| InputScreen.busy)
			{
				return;
			}
			if (GameMap.selected != null && ((Widget) GameMap.selected).alignment == 5)
			{
				ServerSender.getInstance().sendCount(((TradeItem) GameMap.selected).id);
				return;
			}
			Vector entries = new Vector();
			MenuItem levelItem = inst.createTileItem(StringTable.levelRequestLabel, 4, 17);
			MenuItem item = inst.createTileItem(StringTable.stopWaitLabel, 6, 14);
			MenuItem item2 = inst.createTileItem(StringTable.playerLabel, 21, 14);
			MenuItem item3 = inst.createTileItem(StringTable.reviewLabel, 15, 17);
			entries.addElement(levelItem);
			entries.addElement(item3);
			entries.addElement(item2);
			entries.addElement(item);
			if (GameCanvas.currentScreen != PageMenu.getInstance())
			{
				MainMenu.getInstance().setItems(entries);
				return;
			}
			return;
		case 21:
			StatsReporter.getInstance().sendWaitRequest(((Walker) GameMidlet.player).levelId);
			// Sends the same request as case 6, but sets waiting to true where case 6 sets it to
			// false.
			waiting = true;
		default:
		}
	}

	public void buildPauseMenu()
	{
		// Needs a focused actor. It shows seven fixed cells followed by one cell for each kind 1
		// entry in WorldScreen.itemList.
		if (WorldScreen.focusedActor == null)
		{
			return;
		}
		scrolling = false;
		Vector entries = new Vector();
		entries.addElement(createTileItem(StringTable.actionLabel, 9, 13));
		entries.addElement(createTileItem(StringTable.tradeLabel, 12, 2));
		entries.addElement(createTileItem(StringTable.defeatLabel, 7, 11));
		entries.addElement(createTileItem(StringTable.reportLabel, 8, 12));
		entries.addElement(createTileItem(StringTable.attackLabel, 10, 21));
		entries.addElement(createTileItem(StringTable.visitLabel, 11, 19));
		entries.addElement(createTileItem(StringTable.messageLabel, 13, 22));
		if (WorldScreen.itemList.size() > 0)
		{
			for (int i = 0; i < WorldScreen.itemList.size(); i++)
			{
				ScrollingText textEntry;
				if ((textEntry = (ScrollingText) WorldScreen.itemList.elementAt(i)).kind == 1)
					entries.addElement(new IconButton2(this, textEntry.text, 16, i, textEntry));
			}
		}
		setItems(entries);
	}

	public void showMenu()
	{
		MenuItem target;
		MenuItem m_next;
		MenuItem logout;
		MenuItem status;
		// Opens only while the player's action is 0 or -5 and InputScreen is not busy. If the
		// selected map object has alignment 5, its id is sent instead of opening the menu. If it
		// is an alignment 0 actor with levelId -100, a confirmation with a StartAction is shown.
		if (!(GameMidlet.player.action == 0 || GameMidlet.player.action == -5)
				|| InputScreen.busy)
		{
			return;
		}
		if (GameMap.selected != null && ((Widget) GameMap.selected).alignment == 5)
		{
			ServerSender.getInstance().sendCount(((TradeItem) GameMap.selected).id);
			return;
		}
		if (GameMap.selected != null && ((Widget) GameMap.selected).alignment == 0
				&& ((Walker) ((MapActor) GameMap.selected)).levelId == -100)
		{
			GameCanvas.showConfirm(StringTable.startPrompt, new StartAction(this));
			return;
		}
		Vector entries = new Vector();
		target = createTileItem(StringTable.sideMenuLabel, 1, 1);
		m_next = createTileItem(StringTable.pagesLabel, 2, 0);
		MenuItem next_page = createTileItem(StringTable.actorMenuLabel, 3, 20);
		logout = createTileItem(StringTable.moreLabel, 20, 17);
		status = createTileItem(StringTable.toggleLabel, 5, 18);
		// List mode adds the actor menu cell and the world list button. Skill cells are added only
		// in other modes. The side menu cell is left out when the player's state is 14.
		if (GameCanvas.screenMode == 0)
		{
			entries.addElement(next_page);
		}
		entries.addElement(logout);
		entries.addElement(m_next);
		if (GameCanvas.screenMode == 0)
		{
			entries.addElement(WorldScreen.getInstance().listButton);
		}
		if (((Walker) GameMidlet.player).state != 14)
		{
			entries.addElement(target);
		}
		entries.addElement(status);
		if (GameCanvas.screenMode > 0 && WorldScreen.skillList != null && WorldScreen.skillList.size() > 0)
		{
			ScrollingText textEntry;
			for (int i = 0; i < WorldScreen.skillList.size(); i++)
			{
				textEntry = (ScrollingText) WorldScreen.skillList.elementAt(i);
				entries.addElement(new IconMenuItem2(this, textEntry.text, 17, i, textEntry));
			}
		}
		if (WorldScreen.itemList.size() > 0)
		{
			for (int i = 0; i < WorldScreen.itemList.size(); i++)
			{
				ScrollingText textEntry;
				if ((textEntry = (ScrollingText) WorldScreen.itemList.elementAt(i)).kind == 0)
					entries.addElement(new TextItem(this, textEntry.text, 18, i, textEntry));
			}
		}
		// While PageMenu is current, the entries are built but not shown.
		if (GameCanvas.currentScreen == PageMenu.getInstance())
		{
			return;
		}
		currentMenu = null;
		MainMenu.getInstance().setItems(entries);
	}

	public static void showStatusDialog()
	{
		MapActor actor = GameMidlet.player;
		// Does nothing while this menu is current. Otherwise it fills PageMenu with the player's
		// equipment as page 0 and the global item list as page 1, each with its own use command.
		if (GameCanvas.currentScreen == instance)
		{
			return;
		}
		PageMenu.getInstance().closing = true;
		PageMenu.getInstance().setData(new String[] {StringTable.playerLabel, StringTable.equipmentLabel},
				new Vector[] {WorldScreen.getInstance().buildEquipmentList(actor, 0),
						WorldScreen.getInstance().buildItemEntries(GameMidlet.itemList, ((Walker) actor).levelId, 1)},
				(Vector) null);
		PageMenu.getInstance().setPageFocus(WorldScreen.getInstance().createUseCommand((actor).items, 0, 0, false), 0);
		PageMenu.getInstance().setPageFocus(WorldScreen.getInstance().createUseCommand(GameMidlet.itemList, 1, 0, true), 1);
		if (GameCanvas.currentScreen != PageMenu.getInstance())
		{
			PageMenu.getInstance().onEnter2();
		}
	}

	private MenuItem createTileItem(String title, int cmdId, int tileIndex)
	{
		return new TileItem(this, title, cmdId, tileIndex);
	}

	public MenuItem createCallbackItem(String title, Action callback, int tileVersion)
	{
		return new EffectItem(this, title, new WrappedAction(this, callback), tileVersion);
	}

	public void setItems(Vector items)
	{
		entries = items;
		if (GameCanvas.hasPointer)
		{
			// With a pointer and scale 1, cells are 40 pixels, or 60 in mode 1 on screens wider
			// than 300. Without a pointer they are 30. The pitch cellSize5 adds 2 pixels per scale
			// step.
			itemHeight = 40 * MenuScreen.scale + (MenuScreen.scale - 1) * 20;
			if (GameCanvas.screenMode == 1 && GameCanvas.screenWidth > 300)
			{
				itemHeight += 20;
			}
		} else
		{
			itemHeight = 30;
		}
		cellSize5 = itemHeight + 2 * MenuScreen.scale;
		offsetY = MenuScreen.keyState << 1;

		offsetX = 0;
		columns = GameCanvas.screenWidth / cellSize5;

		// For example, a 42-pixel pitch on a 240-wide screen gives 5 columns. Three items take 126
		// pixels, giving offsetX (240 - 126) / 2 = 57. Eight items are centred by full rows
		// instead: (240 - 210) / 2 = 15.
		if (items.size() * cellSize5 < GameCanvas.screenWidth)
		{
			offsetX = (GameCanvas.screenWidth - items.size() * cellSize5) / 2;
		} else
		{
			offsetX = (GameCanvas.screenWidth - columns * cellSize5) / 2;
		}

		itemOffsets = new short[items.size()];
		for (int i = 0; i < itemOffsets.length; i++)
		{
			itemOffsets[i] = -40;
		}
		if (selectedIndex7 >= items.size())
		{
			selectedIndex7 = 0;
		}
		scrolling = false;

		if (WorldScreen.focusedActor != null && GameCanvas.screenMode > 0)
		{
			((Walker) WorldScreen.focusedActor).active = true;
		}

		if (GameCanvas.screenMode > 0)
		{
			// Centres the rows vertically. For example, 8 items in 5 columns gives 8 / 5 + 1 = 2
			// rows, so offsetY is 40 above centerY with 40-pixel cells.
			offsetY = GameCanvas.centerY - (items.size() / columns + 1) * itemHeight / 2;
		}

		onEnter2();

		// In list mode the centre soft key becomes the select item, which issues command 1.
		if (GameCanvas.screenMode == 0)
		{
			centerItem = emptyItem;
		}
	}

	public void update2()
	{
		previousScreen.update2();

		for (int i = 0; i < itemOffsets.length; i++)
		{
			// Each frame moves a cell a third of its remaining distance, e.g. from -40 toward 84
			// the first step adds 41 and the next adds 27.
			if (itemOffsets[i] != i % columns * cellSize5)
			{
				itemOffsets[i] += (i % columns * cellSize5 - itemOffsets[i]) / 3;
			}
		}
	}

	public void update()
	{
		if (GameCanvas.pointerHeld)
		{
			boolean pressed = false;
			// Hit-tests from last to first and selects the first cell under the pointer. A press
			// outside every cell closes the menu.
			for (int i = entries.size() - 1; i >= 0; i--)
			{
				int x = itemOffsets[i] + offsetX;
				int y = offsetY + i / columns * cellSize5;
				int w = itemHeight;
				int h = itemHeight;
				if (GameCanvas.isPointerInRegionOrHeld(x, y, w, h))
				{
					selectedIndex7 = i;
					touchActive = true;
					selectionHidden = false;
					pressed = true;
					touchStartTime = System.currentTimeMillis() / 100;
					break;
				}
			}
			if (!pressed)
			{
				closeMenu();
			}
		}

		if (touchActive)
		{
			if ((System.currentTimeMillis() / 100) - touchStartTime > 10)
			{
				selectionHidden = false;
			}
			if (GameCanvas.pointerUp)
			{
				touchActive = false;
				selectionHidden = true;
				// On release the item runs only if the pointer is still over the cell that was
				// pressed. pointerUp is then cleared so the same release is not handled again.
				for (int i = entries.size() - 1; i >= 0; i--)
				{
					int x = itemOffsets[i] + offsetX;
					int y = offsetY + i / columns * cellSize5;
					int w = itemHeight;
					int h = itemHeight;
					if (GameCanvas.isPointerInRegionOrHeld(x, y, w, h))
					{
						if (i == selectedIndex7)
						{
							closeMenu();
							onCommand(1, -1);
						}
						break;
					}
				}
				GameCanvas.pointerUp = false;
			}
		}

		// Keys 4 and 6 step left and right, wrapping across the whole list.
		if (GameCanvas.consumeKey(4))
		{
			selectedIndex7--;
			if (selectedIndex7 < 0)
			{
				selectedIndex7 = entries.size() - 1;
			}
		} else if (GameCanvas.consumeKey(6))
		{
			selectedIndex7++;
			if (selectedIndex7 >= entries.size())
			{
				selectedIndex7 = 0;
			}
		} else if (GameCanvas.consumeKey(2))
		{
			// Moving up from the top row goes to the same column in the last row if that cell
			// exists. For example, with 8 entries and 5 columns, index 2 moves to 7 while index 4
			// stays put.
			int temp = selectedIndex7 - columns;
			if (temp < 0)
			{
				temp += columns;
				if ((temp += entries.size() / columns * columns) < entries.size())
				{
					selectedIndex7 = temp;
				}
			} else
			{
				selectedIndex7 = temp;
			}
		} else if (GameCanvas.consumeKey(8))
		{
			// Moving down past the end returns to the top row, e.g. 7 + 5 = 12 becomes 12 % 5 = 2.
			selectedIndex7 += columns;
			if (selectedIndex7 >= entries.size())
			{
				selectedIndex7 = selectedIndex7 % columns;
			}
		}

		super.update();
	}

	/**
	 * Draws avatar preview and highlighted menu item text.
	 */

	public void paint(Graphics graphics)
	{
		// Paints the underlying screen first. After the translate, cell positions are relative to
		// the grid origin. Cells are drawn last to first, and the highlighted cell passes style 4
		// to drawPanel.
		previousScreen.paintOverlay(graphics);
		GameCanvas.resetGraphics(graphics);
		MainMenu menu = this;
		if (((Walker) GameMidlet.player).state != 14)
		{
			GameMidlet.player.renderAt(graphics, (GameMidlet.player).width * MenuScreen.scale - Camera.getInstance().offsetX,
					(GameMidlet.player).height * MenuScreen.scale - Camera.getInstance().offsetY, false);
		}
		MenuItem item = (MenuItem) menu.entries.elementAt(menu.selectedIndex7);
		// The selected item's label is centred 15 pixels above the grid.
		GameCanvas.rightMenuItem.drawString(graphics, item.label, GameCanvas.centerX, menu.offsetY - 15, 2);
		graphics.translate(menu.offsetX, menu.offsetY);
		int i = menu.entries.size() - 1;
		while (true) {
			if (i < 0) {
				super.paint(graphics);
				return;
			}
			int j = 0;
			MenuItem entry = (MenuItem) menu.entries.elementAt(i);
			if (i == menu.selectedIndex7 && !menu.selectionHidden) {
				j = 4;
			}
			Renderer renderer = GameCanvas.layout;
			int posX = menu.itemOffsets[i];
			int posY = i / menu.columns * menu.cellSize5;
			int w = menu.itemHeight;
			renderer.drawPanel(graphics, posX, posY, w, menu.itemHeight, j);
			entry.paint(graphics, menu.cellSize5 / 2 + menu.itemOffsets[i],
					menu.cellSize5 / 2 + i / menu.columns * menu.cellSize5);
			i--;
		}
	}
}
