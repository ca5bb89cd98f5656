/*
 * A modal pop-up with a message box, a title and map actor, and a scrollable list of menu items,
 * one of which the user picks and activates. show fills it and installs it as the overlay scene.
 * update turns keys and touches into selection, drag and fling state, and afterUpdate runs the
 * fling, the delayed tap and the easing. scrollPos is the logical offset that input and physics
 * set, while scrollTarget is the offset that paint draws, eased toward scrollPos.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollMenu extends BaseScreen2
{

	public static ScrollMenu getInstance()
	{
		if(instance == null)
			return instance = new ScrollMenu();
		return instance;
	}

	public ScrollMenu()
	{
		items = new Vector();
		anchorScroll = 0;
		dragging = false;
		tapPending = false;
		// The panel is 200 by 190 units, scaled and centred on screen, with the list on the right
		// 12 units from the edge. At scale 1, listX is 200-120-12 = 68 and listHeight is 3*30+20 =
		// 110: three rows plus 10 units of padding above and below.
		width = 200 * MenuScreen.scale;
		height = 190 * MenuScreen.scale;
		left = (GameCanvas.screenWidth - width) / 2;
		top = (GameCanvas.screenHeight - height) / 2;
		listY = 70 * MenuScreen.scale;
		listWidth = 120 * MenuScreen.scale;
		listX = -listWidth - 12 * MenuScreen.scale + width;
		rowHeight = 30 * MenuScreen.scale;
		listHeight = rowHeight * 3 + 20 * MenuScreen.scale;
		centerItem = new MenuItem(StringTable.okLabel, 0, this);
		rightItem = new MenuItem(StringTable.cancelLabel, 1, this);
	}

	public final void onKey(int id)
	{
		switch(id)
		{
		case 0:
			closeSelected();
			return;

		case 1:
			GameCanvas.overlayScene = null;
			return;
		}
	}

	/**
	 * list and states run in parallel: closeSelected indexes states by the selected row, so states
	 * needs at least list.size() entries.
	 */
	public final void show(Vector list, int mechLevel, String title, String message, boolean states[])
	{
		items = list;
		itemEnabled = states;
		itemIndexBase = mechLevel;
		selectedIndex = 0;
		// The scroll range is the total height of the rows minus the visible row area. With 5 rows
		// at scale 1 it is 150 - 90 = 60; three or fewer rows give a negative value, which is
		// clamped to 0.
		maxScroll = items.size() * rowHeight - (listHeight - 20 * MenuScreen.scale);
		if(maxScroll < 0)
			maxScroll = 0;
		this.title = title;
		text = GameCanvas.upMenuItem.wrapText(message, -(50 * MenuScreen.scale) + width);
		GameCanvas.overlayScene = this;
	}

	public final void afterUpdate()
	{
		if(closeTimer > 0)
		{
			closeTimer--;
			if(closeTimer == 0)
				closeSelected();
		}
		if(scrollVelocity != 0)
		{
			// Past either end, the fling loses a quarter of its speed each frame, giving a
			// rubber-band stop, and overscroll is capped at half the list height beyond the edge.
			if(scrollTarget < 0 || scrollTarget > maxScroll)
			{
				scrollVelocity = -(scrollVelocity / 4) + scrollVelocity;
				scrollTarget = scrollTarget + scrollVelocity / 20;
				if(scrollVelocity / 10 <= 1)
					scrollVelocity = 0;
			}
			if(scrollTarget < 0)
			{
				if(scrollTarget < -listHeight / 2)
				{
					scrollTarget = -listHeight / 2;
					scrollPos = 0;
					scrollVelocity = 0;
				}
			} else
			if(scrollTarget > maxScroll)
			{
				if(scrollTarget > maxScroll + listHeight / 2)
				{
					scrollTarget = maxScroll + listHeight / 2;
					scrollPos = maxScroll;
					scrollVelocity = 0;
				}
			} else
			{
				scrollTarget = scrollTarget + scrollVelocity / 10;
			}
			scrollPos = scrollTarget;
			// Velocity decays by a tenth per frame (200, 180, 162, and so on) and is zeroed once
			// it falls below 10.
			scrollVelocity = -(scrollVelocity / 10) + scrollVelocity;
			if(scrollVelocity / 10 == 0)
				scrollVelocity = 0;
		} else
		if(scrollTarget < 0)
			scrollPos = 0;
		else
		if(scrollTarget > maxScroll)
			scrollPos = maxScroll;
		// Without a fling, the branch above clamps scrollPos but leaves scrollTarget past the
		// edge, so this easing slides the list back. Four times the gap is added to a remainder:
		// its high bits move the target and its low 4 bits carry over to the next frame. For
		// example, with pos 0, target -40 and remainder 0, 160 >> 4 moves the target by 10, to
		// -30.
		if(scrollTarget != scrollPos)
		{
			scrollDelta = scrollPos - scrollTarget << 2;
			scrollRemainder += scrollDelta;
			scrollTarget += scrollRemainder >> 4;
			scrollRemainder &= 0xf;
		}
	}

	public final void update()
	{
		super.update();
		frameCounter++;
		boolean update = false;
		// Key codes 2 and 8 move the selection back and forward, wrapping at both ends; the flag
		// makes the end of update re-centre the list on the new row.
		if(GameCanvas.consumeKey(2))
		{
			selectedIndex--;
			if(selectedIndex < 0)
				selectedIndex = items.size() - 1;
			update = true;
		} else
		if(GameCanvas.consumeKey(8))
		{
			selectedIndex++;
			if(selectedIndex >= items.size())
				selectedIndex = 0;
			update = true;
		}
		// A press inside the list starts a drag and consumes pointerHeld. A press made while a
		// fling is still running sets tapPending, so that press only stops the list and cannot
		// reveal the cursor.
		if(GameCanvas.pointerHeld)
		{
			lastTouchY = GameCanvas.pressY;
			tapPending = false;
			if(GameCanvas.isPointerInRegion(left + listX, top + listY, listWidth, listHeight))
			{
				if(scrollVelocity != 0)
					tapPending = true;
				GameCanvas.pointerHeld = false;
				anchorScroll = scrollPos;
				dragStartTime = frameCounter;
				dragging = true;
			}
		}
		if(dragging)
		{
			// dy is the pointer's movement since the last frame; it is positive when the pointer
			// moves up, which scrolls the list forward.
			int dy = lastTouchY - GameCanvas.pointerY;
			lastTouchY = GameCanvas.pointerY;
			long frames = frameCounter - dragStartTime;
			if(GameCanvas.pointerDown)
			{
				if(frameCounter % 2L == 0L)
				{
					dragStartY = GameCanvas.pointerY;
					lastTapTime = frameCounter;
				}
				scrollVelocity = 0;
				if(Math.abs(dy) < 10 * MenuScreen.scale)
				{
					// Rows start 10 units below listY. At scale 1 with scrollPos 40, a pointer 25
					// px below that start picks row (40+25)/30 = 2.
					int index = (scrollPos + (GameCanvas.pointerY - (top + listY + 10 * MenuScreen.scale))) / rowHeight;
					if(index >= 0 && index < items.size())
						selectedIndex = index;
				}
				if(GameUtils.abs(GameCanvas.pointerDeltaY()) >= 10 * MenuScreen.scale)
					cursorHidden = true;
				else
				if(frames > 3L && frames < 8L)
				{
					int index = (scrollPos + (GameCanvas.pointerY - (top + listY + 10 * MenuScreen.scale))) / rowHeight;
					if(index >= 0 && index < items.size() && !tapPending)
						cursorHidden = false;
				}
				if(scrollPos < 0 || scrollPos > maxScroll)
				{
					scrollPos = anchorScroll + dy / 2;
					anchorScroll = scrollPos;
				} else
				{
					scrollPos = anchorScroll + dy;
					anchorScroll = scrollPos;
				}
				scrollTarget = scrollPos;
			}
			if(GameCanvas.pointerUp && GameCanvas.isPointerInRegion(left, top, width, height))
			{
				tapPending = false;
				int elapsed = (int)(frameCounter - lastTapTime);
				int flingDy;
				// A fling needs more than 40 px of movement and fewer than 10 frames since the
				// last sample, with the list strictly inside its range. For example, 60 px in 3
				// frames gives a velocity of 60/3*10 = 200.
				if(GameUtils.abs(flingDy = dragStartY - GameCanvas.pointerY) > 40 && elapsed < 10 && scrollPos > 0 && scrollPos < maxScroll)
					scrollVelocity = flingDy / elapsed * 10;
				lastTapTime = -1L;
				// A release without movement after at most 4 frames shows the cursor and activates
				// the row 5 frames later through closeTimer. A longer press activates at once,
				// unless a drag has hidden the cursor.
				if(Math.abs(dy) < 10 * MenuScreen.scale)
					if(frames <= 4L)
					{
						cursorHidden = false;
						closeTimer = 5;
					} else
					if(!cursorHidden)
						closeSelected();
				dragging = false;
				GameCanvas.pointerUp = false;
			}
		} else
		if(GameCanvas.pointerUp && !GameCanvas.isPointerInRegion(left, top, width, height))
		{
			GameCanvas.pointerUp = false;
			GameCanvas.overlayScene = null;
		}
		if(update)
		{
			// Centres the selected row: at scale 1, row 3 gives 90 - 55 + 15 = 50, clamped to the
			// range. Only scrollPos changes, so afterUpdate eases the drawn offset toward it.
			scrollPos = selectedIndex * rowHeight - listHeight / 2 + rowHeight / 2;
			if(scrollPos > maxScroll)
			{
				scrollPos = maxScroll;
				return;
			}
			if(scrollPos < 0)
				scrollPos = 0;
		}
	}

	/**
	 * When the row's state is false, only the overlay is removed; otherwise GameCanvas.showExit
	 * runs instead. The row's item is activated in both cases.
	 */
	private final void closeSelected()
	{
		if(!itemEnabled[selectedIndex])
			GameCanvas.overlayScene = null;
		else
			GameCanvas.showExit();
		MenuItem sel = (MenuItem)items.elementAt(selectedIndex);
		sel.activate();
	}

	public final void paint(Graphics g)
	{
		GameCanvas.resetGraphics(g);
		GameCanvas.layout.drawPanel(g, left, top, width, height, 0);
		g.translate(left, top);
		g.setColor(0xa9b9b);
		g.fillRect(12 * MenuScreen.scale, 12 * MenuScreen.scale, width - 24 * MenuScreen.scale, 50 * MenuScreen.scale);
		g.setColor(0xc0fff8);
		g.fillRect(15 * MenuScreen.scale, 15 * MenuScreen.scale, width - 30 * MenuScreen.scale, 44 * MenuScreen.scale);
		for(int i = 0; i < text.length; i++)
			GameCanvas.downMenuItem.drawString(g, text[i], 20 * MenuScreen.scale, 12 * MenuScreen.scale + 25 * MenuScreen.scale - (text.length * MenuScreen.lineHeight) / 2 + i * MenuScreen.lineHeight, 0);

		MapActor actor = GameMap.findActor(itemIndexBase);
		GameCanvas.leftMenuItem.drawString(g, title, listX / 2, listY + listHeight / 2 - MenuScreen.smallLineHeight - 20 * MenuScreen.scale, 2);
		actor.renderAt(g, listX / 2, listY + listHeight / 2 + ((Widget) (actor)).flags, true);
		int rx = listX;
		int ry = listY;
		int w = listWidth;
		int h = listHeight;
		SpriteSheet spr = sprite;
		// The frame is built from sprite tiles: rows 0, 2, 5 and 7 are the corners, rows 1 and 6
		// tile the top and bottom edges, and rows 3 and 4 tile the left and right edges.
		spr.drawRow(0, rx, ry, 0, g);
		spr.drawRow(2, (rx + w) - spr.frameWidth, ry, 0, g);
		spr.drawRow(5, rx, (ry + h) - spr.frameHeight, 0, g);
		spr.drawRow(7, (rx + w) - spr.frameWidth, (ry + h) - spr.frameHeight, 0, g);
		for(int xi = 0; xi < (w - (spr.frameWidth << 1)) / spr.frameWidth; xi++)
		{
			spr.drawRow(1, rx + (xi + 1) * spr.frameWidth, ry, 0, g);
			spr.drawRow(6, rx + (xi + 1) * spr.frameWidth, (ry + h) - spr.frameHeight, 0, g);
		}

		// The loops place only whole tiles, so one more edge tile is drawn flush against the far
		// corner to cover any leftover gap.
		spr.drawRow(1, (rx + w) - (spr.frameWidth << 1), ry, 0, g);
		spr.drawRow(6, (rx + w) - (spr.frameWidth << 1), (ry + h) - spr.frameHeight, 0, g);
		for(int yi = 0; yi < (h - (spr.frameHeight << 1)) / spr.frameHeight; yi++)
		{
			spr.drawRow(3, rx, ry + (yi + 1) * spr.frameHeight, 0, g);
			spr.drawRow(4, (rx + w) - spr.frameWidth, ry + (yi + 1) * spr.frameHeight, 0, g);
		}

		spr.drawRow(3, rx, (ry + h) - (spr.frameHeight << 1), 0, g);
		spr.drawRow(4, (rx + w) - spr.frameWidth, (ry + h) - (spr.frameHeight << 1), 0, g);
		g.setColor(0x43c4c3);
		g.fillRect(rx + spr.frameWidth, ry + spr.frameHeight, w - (spr.frameWidth << 1), h - (spr.frameHeight << 1));
		// Rows are clipped to the list window and shifted by scrollTarget, the eased offset, not
		// by scrollPos.
		g.translate(listX, listY);
		g.setClip(0, 0, listWidth, listHeight);
		g.translate(0, -scrollTarget);
		for(int i = 0; i < items.size(); i++)
		{
			MenuItem item = (MenuItem)items.elementAt(i);
			if(i == selectedIndex && !cursorHidden)
			{
				g.setColor(0xa0e2ba);
				g.fillRect(4 * MenuScreen.scale, 10 * MenuScreen.scale + i * rowHeight, listWidth - 8 * MenuScreen.scale, rowHeight);
			}
			GameCanvas.leftMenuItem.drawString(g, item.label, 10 * MenuScreen.scale, 10 * MenuScreen.scale + i * rowHeight + rowHeight / 2 - MenuScreen.smallLineHeight / 2, 0);
		}

		super.paint(g);
	}

	private static ScrollMenu instance;
	private int itemIndexBase;
	private int left;
	private int top;
	private int width;
	private int height;
	private int listX;
	private int listY;
	private int listWidth;
	private int listHeight;
	private int rowHeight;
	private int selectedIndex;
	public static SpriteSheet sprite;
	private Vector items;
	private String title;
	private String text[];
	private boolean itemEnabled[];
	private int anchorScroll;
	private int dragStartY;
	private int closeTimer;
	private int lastTouchY;
	private boolean dragging;
	private boolean tapPending;
	private long dragStartTime;
	private long frameCounter;
	private long lastTapTime;
	private int scrollVelocity;
	private int scrollPos;
	private int scrollTarget;
	private int scrollRemainder;
	private int scrollDelta;
	private int maxScroll;

	static 
	{
		try
		{
			sprite = new SpriteSheet(Image.createImage(StringTable.basePath() + WorldScreen.decode((16 * 13 + (4 + (4 + 4))) / (13 << 2), 5, "$btyz+yacmmm3%=3kn5$(")), 20 * MenuScreen.scale, 20 * MenuScreen.scale);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
}
