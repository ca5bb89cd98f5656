/*
 * Shows a singleton screen that lists table entries either one per row (screenMode 0) or as a grid
 * whose column count comes from the screen width. sortAndGroup takes raw GridEntry objects, orders
 * them by group, adds a header entry (tableNumber -1) before each group and, in grid modes, blank
 * padding entries (tableNumber -2), then calls layoutGrid to size GameCanvas.scroller to the list.
 * Selection moves through setSelectedIndex, which steps over headers in list mode, and
 * activateSelected sends the chosen table number to StatsReporter.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

public final class GridMenu extends BaseScreen3
{
	/**
	 * Shared instance that getInstance creates lazily on first use and then returns.
	 */
	public static GridMenu instance;

	private Vector items;
	public static String title;
	private int rowHeight3;
	private int columns = 0;
	private int selected;

	private MenuItem firstItem;
	private MenuItem defaultItem;
	public static SpriteSheet sharedPanel;

	public static GridMenu getInstance()
	{
		if (instance == null) instance = new GridMenu();
		return instance;
	}

	public GridMenu()
	{
		layoutGrid();
		onEnter();
	}

	/**
	 * Soft key commands. 0 opens a ScrollMenu2 pop-up with OK, back and info, plus the world list
	 * button in list mode. 1 and 3 both activate the selection. 2 sets GameMidlet.state, reports
	 * event 9 and leaves through showExit.
	 */
	public void onCommand(int cmdId, int param)
	{
		switch (cmdId)
		{
		case 0:
		{
			Vector menuOptions = new Vector();
			menuOptions.addElement(new MenuItem(StringTable.okLabel, 1));

			menuOptions.addElement(new MenuItem(StringTable.backLabel, 2));
			if (GameCanvas.screenMode == 0)
			{
				menuOptions.addElement(WorldScreen.getInstance().listButton);
			}
			menuOptions.addElement(new MenuItem(StringTable.infoLabel, 3));
			ScrollMenu2.getInstance().setItems(menuOptions, 0);
			break;
		}

		case 1:
			activateSelected();
			break;

		case 2:
			GameMidlet.state = 9;
			StatsReporter.getInstance().sendEvent(9);
			GameCanvas.showExit();
			break;

		case 3:
			activateSelected();
		}
	}

	public void onEnter()
	{
		firstItem = new MenuItem(StringTable.menuLabel, 0);
		new MenuItem(StringTable.selectLabel, 1);
		defaultItem = new MenuItem(StringTable.closeLabel, 2);

		leftItem = firstItem;
		rightItem = defaultItem;
	}

	/**
	 * The centre key depends on the mode: command 3 in list mode and command 1 in grid modes, and
	 * both end in activateSelected.
	 */
	public void onEnter2()
	{
		GameCanvas.layout.onPause();
		super.onEnter2();

		rightItem = defaultItem;
		if (GameCanvas.screenMode == 0)
		{
			centerItem = new MenuItem(StringTable.selectLabel, 3);
		} else
		{
			centerItem = new MenuItem(StringTable.okLabel, 1);
		}
		cursorHidden = true;
		layoutGrid();

		LevelMenu.releaseResources();

		// The selection starts at index columns. In list mode this is index 1, the first entry
		// after the leading header. In grid modes it is the first cell after the padded header
		// row.
		selected = columns;
		GameCanvas.scroller.setSelected(selected);
	}

	/**
	 * Each handled value first calls showExit and then makes one StatsReporter call; any other
	 * value does nothing.
	 */
	public void onPointer(int x, int y)
	{
		switch (x)
		{
		case 1:
			GameCanvas.showExit();
			StatsReporter.getInstance().refresh();
			break;

		case 2:
			GameCanvas.showExit();
			StatsReporter.getInstance().handleBack();
			break;

		case 3:
			GameCanvas.showExit();
			StatsReporter.getInstance().sendSelect(((Walker) GameMidlet.player).levelId);
			break;
		}
	}

	/**
	 * Sets the heading title string and the parent screen.
	 */

	public static void selectTitle(int titleIndex, BaseScreen parent)
	{
		// The title table depends on whether LevelMenu is active. The parent screen is stored in
		// TableLobbyHandler.roomManager, not on this screen.
		if (!LevelMenu.active)
		{
			title = StringTable.gridTitles[titleIndex];

		} else
		{
			title = StringTable.levelGridTitles[titleIndex];
		}
		TableLobbyHandler.roomManager = parent;
	}

	/**
	 * Chooses the cell size and the number of columns for the screen mode
	 * and resizes the scroller to fit the list.
	 */

	public void layoutGrid()
	{
		// List mode uses 50-pixel rows in one column. Grid modes use 80-pixel cells (mode 1) or
		// 150-pixel cells (mode 2), and the column count is the width divided by the cell size,
		// e.g. a 240-wide screen in mode 1 gives 3 columns.
		if (GameCanvas.screenMode == 0)
		{
			rowHeight3 = 50;
			columns = 1;
		} else
		{
			if (GameCanvas.screenMode == 1)
			{
				rowHeight3 = 80;
			} else if (GameCanvas.screenMode == 2)
			{
				rowHeight3 = 150;
			}
			columns = GameCanvas.screenWidth / rowHeight3;
		}

		// The constructor runs this before any entries exist, so at that point only the sizes are
		// set.
		if (items == null) return;

		if (rowHeight3 != 0)
		{
			if (GameCanvas.screenMode == 0)
			{
				// The top margin is half a row on screens narrower than 200 pixels and 50
				// otherwise, e.g. 25 on a 176-wide screen. The content height is one row per
				// entry.
				GameCanvas.scroller.start(0, GameCanvas.screenWidth < 200 ? rowHeight3 / 2 : 50, GameCanvas.screenWidth, rowHeight3,
						GameCanvas.screenWidth, items.size() * rowHeight3, GameCanvas.screenWidth,
						GameCanvas.screenHeight - (GameCanvas.screenWidth < 200 ? rowHeight3 / 2 : 50) - 4, items.size());
			} else
			{
				// The grid is centred horizontally, e.g. (240 - 80 * 3) / 2 = 0. The content
				// height is the number of full rows plus two spare rows.
				GameCanvas.scroller.start((GameCanvas.screenWidth - rowHeight3 * columns) / 2, 50 * MenuScreen.scale, rowHeight3,
						rowHeight3, GameCanvas.screenWidth, rowHeight3 * (items.size() / columns + 2), GameCanvas.screenWidth,
						GameCanvas.screenHeight - 50 * MenuScreen.scale - 4, items.size());
			}
			GameCanvas.scroller.setSelected(selected);
		}
	}

	/**
	 * Runs the selected entry's action unless it is a group header.
	 */

	private void activateSelected()
	{
		byte target = ((GridEntry) items.elementAt(selected)).tableNumber;
		// Header entries carry -1 and are not selectable.
		if (target == (byte) -1) return;
		StatsReporter.getInstance().selectEntry(target);
		GameCanvas.showExit();
	}

	/**
	 * Draws the list and the soft key items.
	 */

	public void paint(Graphics graphics)
	{
		paintOverlay(graphics);

		LevelMenu.drawFrame(graphics, leftItem, centerItem, rightItem);
		GameCanvas.paintOverlayBackground(graphics);
	}

	/**
	 * Paints the background, the heading title band and the entry list.
	 */

	public void paintOverlay(Graphics graphics)
	{
		GameCanvas.layout.drawAll(graphics);

		// The heading is a fixed prefix from MapScreen.xorString followed by the current static
		// title.
		drawTitleBar(graphics,
				new StringBuffer(MapScreen.xorString((19 + (19 << 2) + (4 + 4)) / (5 << 2), 18, "Xr\u00fep7b"))
						.append(title).toString());
		GameCanvas.layout.drawList(graphics, items, rowHeight3, selected);
	}

	/**
	 * The title band is only drawn when the screen is wider than 200 pixels.
	 */
	public static void drawTitleBar(Graphics graphics, String text)
	{
		GameCanvas.layout.drawAll(graphics);

		// The background has already been drawn, so narrow screens still get it even though they
		// skip the band.
		if (GameCanvas.screenWidth <= 200) return;

		GameCanvas.layout.drawShadow(graphics, GameCanvas.centerX - 100 * MenuScreen.scale,
				5 * MenuScreen.scale - TileInfo.scroll, 200 * MenuScreen.scale, 44 * MenuScreen.scale);
		TextRenderer labelFont = GameCanvas.fireMenuItem;
		// List mode draws the heading with the right soft key font instead of the fire item font.
		if (GameCanvas.screenMode == 0)
		{
			labelFont = GameCanvas.rightMenuItem;
		}
		labelFont.drawString(graphics, text, GameCanvas.centerX,
				5 * MenuScreen.scale - TileInfo.scroll + 22 * MenuScreen.scale - labelFont.lineHeight() / 2, 2);
	}

	/**
	 * Grid modes only attach the soft key items to the layout; list mode runs the base update.
	 */
	public final void update(){if(GameCanvas.screenMode!=0){GameCanvas.layout.attachItems(leftItem,centerItem,rightItem);}else{super.update();}}

	public void update2()
	{
	}

	/**
	 * A triggered call on the index that is already selected activates it before anything moves.
	 */
	public final void setSelectedIndex(int index, boolean triggered)
	{
		if (triggered && selected == index)
		{
			activateSelected();
		}

		if (GameCanvas.screenMode == 0)
		{
			if (index >= 0 && index < items.size())
			{
				GridEntry entry = (GridEntry) items.elementAt(index);
				// In list mode a header is stepped over in the direction of travel. For example,
				// moving from 3 up to a header at 2 selects 1.
				if (entry.tableNumber == (byte) -1 || entry.tableNumber == (byte) -1)
				{
					if (index > selected)
					{
						selected = index + columns;
					} else
					{
						selected = index - columns;
					}
				} else
				{
					if (index >= 0 && index < items.size())
					{
						selected = index;
					}
				}
				GameCanvas.scroller.setSelected(selected);
				// A selection at 0 or below wraps to the last entry. Indexes outside the list are
				// ignored in list mode.
				if (selected <= 0)
				{
					selected = items.size() - 1;
					GameCanvas.scroller.setSelected(selected);
				}
			}
		} else
		{
			selected = index;
		}
	}

	/**
	 * Sorts the given entries by group, puts a header entry in front of
	 * each group and stores the result as the list.
	 */

	public final void sortAndGroup(Vector unsorted)
	{

		// Swaps any entry with a smaller group into position j, which leaves the list ordered by
		// ascending group.
		for (int j = 0; j < unsorted.size(); j++)
		{
			GridEntry swapCandidate = (GridEntry)unsorted.elementAt(j);
			for (int i = j; i < unsorted.size(); i++)
			{
				GridEntry current = (GridEntry)unsorted.elementAt(i);
				if (current.group < swapCandidate.group)
				{
					unsorted.setElementAt(swapCandidate, i);
					unsorted.setElementAt(current, j);
					swapCandidate = current;
				}
			}
		}

		items = new Vector();
		int lastGroup = -1;
		for (int i = 0; i < unsorted.size(); i++)
		{
			GridEntry entry = (GridEntry) unsorted.elementAt(i);
			// A header is added whenever the group changes. The lastGroup test also forces a
			// header before the first entry.
			if (lastGroup == -1 || entry.group != lastGroup)
			{
				items.addElement(new GridEntry((byte) -1, (byte) 0, (byte) 0, entry.group));
			}
			items.addElement(entry);
			lastGroup = entry.group;
		}
		if (GameCanvas.screenMode != 0)
		{
			padGroups();
		}

		// In list mode index 1 is the first real entry; layoutGrid then passes it to the scroller.
		selected = 1;
		layoutGrid();
	}

	/**
	 * Inserts blank entries around each header so that every header
	 * fills a whole row of the grid.
	 */
	private boolean padGroups()
	{
		// With 3 columns and a header at index 5, indent = 3 - 5 % 3 = 1. One blank moves the
		// header to 6, two blanks follow it at 7 and 8, and i then moves past that row.
		for (int i = 0; i < items.size(); i++)
		{
			GridEntry entry = (GridEntry) items.elementAt(i);
			if (entry.tableNumber == (byte) -1)
			{
				int indent = columns - i % columns;
				if (indent != columns)
				{
					for (int j = 0; j < indent; j++)
					{
						items.insertElementAt(new GridEntry((byte) -2, (byte) 0, (byte) 0, entry.group), i);
					}
					i += indent;
				}

				for (int j = 0; j < columns - 1; j++)
				{
					items.insertElementAt(new GridEntry((byte) -2, (byte) 0, (byte) 0, entry.group), i + 1);
				}
				i += columns;
			}
		}
		return false;
	}
}
