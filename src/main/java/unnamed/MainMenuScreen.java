/*
 * Runs a singleton screen where the player's starting items are chosen from sprite layers.
 * Entering it empties the player's items and splits the layers that match the current layout into
 * three lists by dirBits 50, 20 and 10. It then gives one random layer from each list plus two
 * fixed items. moveCursor either flips the layout between 1 and 2 and rebuilds the lists, or steps
 * a shared index that updateSelection uses to swap each item for the layer at that position in its
 * list. update2 counts down two timers and now and then changes the player's mode at random.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

public final class MainMenuScreen extends BaseScreen3
{
    private static MainMenuScreen instance;
    /**
     * Class filter for the lists, toggled between 1 and 2 by moveCursor and copied into the
     * player's speed on each rebuild.
     */
    private byte layout;
    /**
     * Kept in 0..1 by setCursor; 0 makes moveCursor flip the layout, any other value makes it step
     * the index.
     */
    public int cursor;
    /**
     * Position into each card list used by updateSelection; wraps within 0..1 and resets to 0 on
     * every rebuild.
     */
    private int index;
    /**
     * cooldown and delay each drop by one per update2 call while positive and are handed to the
     * paint routine.
     */
    public int cooldown;
    public int delay;
    private Vector cardsType50;
    private Vector cardsType20;
    private Vector cardsType10;
    /**
     * Counts update2 calls; past 50 it resets and triggers a random mode change.
     */
    private int tickCount;
    
    public MainMenuScreen() {
        this.layout = 1;
        this.cursor = 0;
        this.tickCount = 0;
    }
    
    public static MainMenuScreen getInstance() {
        if (MainMenuScreen.instance == null) {
            MainMenuScreen.instance = new MainMenuScreen();
        }
        return MainMenuScreen.instance;
    }
    
    @Override
    public final void onCommand(final int commandId, final int displayable) {
        // Command 0 opens a quit dialog with two choices; every other command is ignored.
        switch (commandId) {
            case 0: {
                final Vector options;
                (options = new Vector()).addElement(new MenuItem(StringTable.confirmLabel, 0, this));
                options.addElement(new MenuItem(StringTable.enterWorldLabel, 1, this));
                GameCanvas.showDialog(StringTable.quitDialogTitle, options);
            }
            default: {}
        }
    }
    
    @Override
    public final void onKey(final int index) {
        // Keys 0 and 1 both quit; other keys do nothing.
        switch (index) {
            case 0: {
                quit();
                return;
            }
            case 1: {
                quit();
            }
            default: {}
        }
    }

    @Override
    public final void onEnter2()
    {
        GameMidlet.player.direction = 0;
        // Items are emptied before rebuildLists, so its updateSelection pass has nothing to
        // rewrite; the starting items are added only afterwards.
        GameMidlet.player.items = new Vector<>();
        rebuildLists();
        centerItem = new MenuItem(StringTable.centerLabel, 0);

        final ItemRecord item = new ItemRecord();
        // Each list must hold at least one layer here, because Random.nextInt(0) throws.
        final int pick = GameUtils.random.nextInt(cardsType10.size());
        item.code = ((SpriteLayer) cardsType10.elementAt(pick)).kind;
        GameMidlet.player.addItem(item);

        final ItemRecord item1 = new ItemRecord();
        final int pick1 = GameUtils.random.nextInt(cardsType20.size());
        item1.code = ((SpriteLayer) cardsType20.elementAt(pick1)).kind;
        GameMidlet.player.addItem(item1);

        final ItemRecord item2 = new ItemRecord();
        item2.code = 4;
        GameMidlet.player.addItem(item2);

        final ItemRecord item3 = new ItemRecord();
        final int pick2 = GameUtils.random.nextInt(cardsType50.size());
        item3.code = ((SpriteLayer) cardsType50.elementAt(pick2)).kind;
        GameMidlet.player.addItem(item3);

        GameMidlet.player.addItem(new ItemRecord((short) 0));
        // sortItems runs once all five items are in, so the order does not depend on the order
        // they were added in.
        GameMidlet.player.sortItems();

        // Width scales with MenuScreen.scale and height gains 120 only at scale 2: 150 by 170 at
        // scale 1, 300 by 290 at scale 2.
        ScrollPanel.getInstance().show(StringTable.screenTitle, 150 * MenuScreen.scale, 170 + ((MenuScreen.scale == 2) ? 120 : 0), 1);

        super.onEnter2();
    }
    
    private final void rebuildLists() {
        // The player's speed mirrors the layout, so toggling the layout changes it as well.
        GameMidlet.player.speed = this.layout;
        if (this.cardsType50 != null) {
            this.cardsType50.removeAllElements();
            this.cardsType20.removeAllElements();
            this.cardsType10.removeAllElements();
        }
        this.cardsType50 = new Vector();
        this.cardsType20 = new Vector();
        this.cardsType10 = new Vector();
        for (int spriteIndex = 0; spriteIndex < RecordCache.spriteDefs.length; ++spriteIndex) {
            SpriteLayer cardType;
            // A layer qualifies when its classType is the current layout or 0 and flags4 is 0;
            // dirBits values other than 50, 20 or 10 are dropped.
            if (RecordCache.spriteDefs[spriteIndex] instanceof SpriteLayer && (cardType = (SpriteLayer)RecordCache.spriteDefs[spriteIndex]) != null && (cardType.classType == this.layout || cardType.classType == 0) && cardType.flags4 == 0) {
                if (cardType.dirBits == 50) {
                    this.cardsType50.addElement(cardType);
                }
                else if (cardType.dirBits == 20) {
                    this.cardsType20.addElement(cardType);
                }
                else if (cardType.dirBits == 10) {
                    this.cardsType10.addElement(cardType);
                }
            }
        }
        // With the index at 0, updateSelection maps every item to the first layer of its list.
        this.index = 0;
        this.updateSelection();
        // Mode 1 is forced unless the player's state is 10.
        if (((Walker)GameMidlet.player).state != 10) {
            GameMidlet.player.setMode((byte)1);
        }
        GameMidlet.player.sortItems();
    }
    
    private static void quit() {
        GameCanvas.flagR = true;
        // The alert text is the screen title followed by a string taken from PackedResources.
        GameCanvas.showAlert(new StringBuffer(String.valueOf(StringTable.screenTitle)).append(PackedResources.lastIndexOf(((8 << 2) + (2 + 2)) / (4 + 4), "%8/")).toString());
        StatsReporter.getInstance().sendInventory();
    }
    
    public final void update2() {
        if (this.cooldown > 0) {
            --this.cooldown;
        }
        if (this.delay > 0) {
            --this.delay;
        }
        ++this.tickCount;
        // Fires on every 51st call; a choice of 0 out of 0..2 (one chance in three) sets mode 1,
        // otherwise mode 0, and nothing changes while the player's state is 10.
        if (this.tickCount > 50) {
            this.tickCount = 0;
            final int choice = GameUtils.random.nextInt(3);
            if (((Walker)GameMidlet.player).state != 10) {
                if (choice == 0) {
                    GameMidlet.player.setMode((byte)1);
                }
                else {
                    GameMidlet.player.setMode((byte)0);
                }
            }
        }
        // Movement advances on every call, whether or not the mode changed.
        GameMidlet.player.updateMovement();
    }
    
    public final void setCursor(final int cursor) {
		// Wraps around the two positions: any negative value becomes 1, anything above 1 becomes
		// 0.
		if ((this.cursor = cursor) < 0) {
			this.cursor = 1;
		}
		if (this.cursor > 1) {
			this.cursor = 0;
		}
	}
	
	public final void moveCursor(final int n) {
		// The index wraps the same way, so stepping -1 from 0 gives 1 and stepping +1 from 1 gives
		// 0.
		if ((this.index += n) < 0) {
			this.index = 1;
		}
		if (this.index > 1) {
			this.index = 0;
		}
		// With cursor 0 the step only flips the layout, and rebuildLists then resets the index to
		// 0, so the wrapped index is discarded.
		if (this.cursor == 0) {
			if (this.layout == 1) {
				this.layout = 2;
			}
			else {
				this.layout = 1;
			}
			this.rebuildLists();
		}
		else {
			this.updateSelection();
		}
	}
	
	@Override
	public final void update() {
		// Option input is handled before the base update runs.
		GameCanvas.layout.handleOptionsInput();
		super.update();
	}
	
	private final void updateSelection() {
		for (int slot = 0; slot < GameMidlet.player.items.size(); ++slot) {
			final ItemRecord item;
			final SpriteBase sprite;
			// The sprite is looked up once from the item's code before any rewrite, so at most one
			// of the three branches fires for an item. Example: at index 1, an item whose sprite
			// has dirBits 20 takes the kind of cardsType20's second layer if that list holds at
			// least two, and keeps its code otherwise.
			if ((sprite = (SpriteLayer) RecordCache.getSprite((item = (ItemRecord)GameMidlet.player.items.elementAt(slot)).code)).dirBits == 50 && this.cardsType50.size() != 0 && this.index < this.cardsType50.size()) {
				item.code = ((SpriteLayer)this.cardsType50.elementAt(this.index)).kind;
			}
			if (sprite.dirBits == 20 && this.cardsType20.size() != 0 && this.index < this.cardsType20.size()) {
				item.code = ((SpriteLayer)this.cardsType20.elementAt(this.index)).kind;
			}
			if (sprite.dirBits == 10 && this.cardsType10.size() != 0 && this.index < this.cardsType10.size()) {
				item.code = ((SpriteLayer)this.cardsType10.elementAt(this.index)).kind;
			}
		}
        GameMidlet.player.sortItems();
	}
	
	public final void paint(final Graphics graphics) {
		GameCanvas.settings.paintBackground(graphics);
        GameCanvas.settings.paintForeground(graphics);
		GameCanvas.resetGraphics(graphics);
		ScrollPanel.getInstance().paint(graphics);
		// The translation is not undone here, so drawPlayerSide and super.paint both draw relative
		// to the panel's origin.
		graphics.translate(ScrollPanel.getInstance().x, ScrollPanel.getInstance().y);
		GameCanvas.layout.drawPlayerSide(graphics, this.cursor, this.layout, this.cooldown, this.delay);
		super.paint(graphics);
	}
	
	public static void onExit(final boolean confirmed) {
		GameCanvas.closeDialog();
		if (confirmed) {
			// Only a confirmed exit moves on to the world loading screen; declining shows an info
			// message instead.
			WorldScreen.getInstance().openLoadingScreen();
		}
		else {
			GameCanvas.showInfo(StringTable.declinedInfo);
		}
	}
}
