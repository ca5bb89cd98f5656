/*
 * Runs a multiplayer card table screen. It holds the local hand as Tween objects, lets the player
 * raise and reorder cards with keys or pointer gestures, checks a selection against the cards last
 * played to the table, and hands it to StatsReporter. Incoming game events go through startRound,
 * dealCards, switchTurn, setTray and applyBonus, which update the shared BaseScreen state
 * (currentPlayer, deadline, roundActive) and the table cards. Each frame, update handles input,
 * update2 advances animations, the turn timer and the soft keys, and paintOverlay draws
 * everything. Any change to hand order or selection must be followed by relayoutCards so each
 * card's target position matches its index.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

public final class CardTableScreen extends BaseScreen 
{
	/**
	 * Single shared screen, created lazily by getInstance.
	 */
	public static CardTableScreen instance;
	
	/**
	 * Tells update2 to keep stepping the table card animations; update2 clears it once the last
	 * table card's step returns 0.
	 */
	private boolean pendingActive = false;
	/**
	 * Tweens of the cards most recently played to the table; an empty vector means there is
	 * nothing to beat.
	 */
	private Vector pendingCards;
	/**
	 * ShapeClassifier kind of pendingCodes, or -1 when the table is empty.
	 */
	private byte pendingKind;
	private byte[] pendingCodes;
	/**
	 * Card size in pixels, set by computeLayout and used for hit tests, spacing and hand
	 * placement.
	 */
	private static int cardWidth;
	private static int cardHeight;
	/**
	 * Index of the hand card being moved with the keys or pointer, or -1 when no card is being
	 * moved.
	 */
	private int dragIndex = -1;
	/**
	 * Centre x of the first hand card; later cards sit cardSpacing pixels further right. handY is
	 * the baseline y of unraised cards.
	 */
	private int handX;
	private int handY;
	/**
	 * True from a press on the hand until the first horizontal swipe, which then turns the pressed
	 * card into the dragged card.
	 */
	private boolean pressed = false;
	/**
	 * True while a pointer gesture that began on the hand is being tracked; cleared on pointer
	 * release.
	 */
	private boolean dragActive = false;
	private int dragTarget = 0;
	/**
	 * Sorted codes of the raised hand cards; selectedKind is their classification, -1 when they
	 * form no valid combination.
	 */
	private byte[] selectedCodes;
	private byte selectedKind;
	private Vector handCards;
	private MenuItem rightButton;
	private MenuItem leftButton;
	/**
	 * Cards shown in the middle of the table by setTray; startRound sets this to null.
	 */
	private Vector trayCards;
	/**
	 * While set, commitSelection refuses any play that lacks card code 0.
	 */
	private boolean forcedChoice;
	/**
	 * Only read by startRound: when true and the local player starts the round holding code 0,
	 * that round's first play must include it.
	 */
	public boolean autoPlay = true;
	/**
	 * Horizontal pitch between hand cards, recomputed by relayoutCards when it is not called with
	 * immediate set.
	 */
	private int cardSpacing;

	/**
	 * Seeds the shared generator that dealCards uses to scatter played cards around the table
	 * centre.
	 */
	static
	{
		GameUtils.random.setSeed(System.currentTimeMillis());
	}

	/**
	 * Later calls return the same object, so all table state survives screen changes.
	 */
	public static CardTableScreen getInstance()
	{
		if (instance == null)
		{
			instance = new CardTableScreen();
		}
		return instance;
	}

	/**
	 * Clears the table, the selection and the current turn before the base class enters;
	 * confirmLeave reuses it as a reset.
	 */
	public final void onEnter3()
	{
		System.out.println(GameMap.insert((9 + (9 + 9) + (2 + 2)) / (3 + 3), 56, "|#-s:E?d*"));
		this.pendingCards = new Vector();
		this.pendingKind = -1;
		this.pendingCodes = new byte[0];
        super.selectedIndex = -1;
        this.selectedCodes = new byte[0];
        this.selectedKind = -1;
        currentPlayer = -1;
        this.trayCards = new Vector();
        super.onEnter3();
    }
	
	/**
	 * Exchange sort, ascending by card code, done in place. Example: codes [9,2,5] become [2,9,5]
	 * when i is 0, then [2,5,9] when i is 1.
	 */
	private static void sortByValue(Vector v)
	{
	    int n = v.size();
	    int i = 0;
	    while (i < n - 1)
	    {
	    	int j = i + 1;
	        while (j < n)
	        {
	        	Tween t1 = (Tween) v.elementAt(i);
	        	Tween t2 = (Tween) v.elementAt(j);
	            if (t1.code > t2.code)
	            {
	            	Object t = v.elementAt(j);
	                v.setElementAt(v.elementAt(i), j);
	                v.setElementAt(t, i);
	            }
	            j++;
	        }
	        i++;
	    }
	}

	/**
	 * Command 20 (back) drops a drag. Command 21 (pass) opens a prompt that is given command id
	 * 70, the case below, which ends the local turn through clearRound. Every command is also
	 * passed to the base class.
	 */
	public final void onCommand(int command, int arg) {
		switch(command) {
			case 20:
				this.dragIndex = -1;
				break;
			case 21:
				GameCanvas.showCountPrompt(StringTable.countPromptTitle, 70);
				break;
			case 70:
				currentPlayer = -1;
				this.forcedChoice = false;
				StatsReporter.getInstance().clearRound();
				GameCanvas.closeDialog();
		}
		super.onCommand(command, arg);
	}

	/**
	 * The left soft key is back (20) and the right one is pass (21); both are only assigned to the
	 * soft-key slots later, by update2 and the turn methods.
	 */
	public CardTableScreen()
	{
        this.leftButton = new MenuItem(StringTable.backLabel, 20);
        this.rightButton = new MenuItem(StringTable.passLabel, 21);
        computeLayout();
    }

    /**
     * Picks the card size from the screen. Under 150 px wide it uses 26x32 and lifts the hand 10
     * px above the clip bottom; otherwise 54x72; a scale of 2 overrides both with 144x194.
     */
    private final void computeLayout()
    {
    	this.handY = GameCanvas.screenHeight - GameCanvas.fadeOffset;
        if (GameCanvas.screenWidth < 150)
        {
        	this.cardWidth = 26;
            this.cardHeight = 32;
            this.handY = GameCanvas.clipHeight - GameCanvas.fadeOffset - 10;
        }
        else
        {
        	this.cardWidth = 54;
            this.cardHeight = 72;
        }
        if (MenuScreen.scale == 2)
        {
        	this.cardWidth = 144;
        	this.cardHeight = 194;
        }
        String[] labels = { "3", "4", "5", "6", "7", "8", "9", ImageFrame.concat(((23 << 3) + (4 + 4)) / (23 + 23), "n:"), "J", "Q", "K", "A", MapScreen.xorString(((11 << 2) + (4 + (4 + 4))) / (4 << 2), 11, "Nts") };
        
    }

    /**
     * After a screen size change the hand must be spaced again, but only while a round has a hand
     * to lay out.
     */
    public final void updateLayout()
    {
        super.updateLayout();
        computeLayout();
        if (BaseScreen.roundActive)
        {
            relayoutCards(false);
        }
    }

    /**
     * Resets the table state so that leaving and coming back does not show a stale round.
     */
    public final void confirmLeave()
    {
        onEnter3();
        super.confirmLeave();
    }

    /**
     * Flips the raised flag of the card under the cursor, recomputes selectedCodes and
     * selectedKind, names a valid combination in a bubble, and moves the cards toward their new
     * animated targets.
     */
    private final void toggleSelected()
    {
        ((Tween) this.handCards.elementAt(super.selectedIndex)).flagA = !((Tween) this.handCards.elementAt(super.selectedIndex)).flagA;
        this.selectedCodes = selectedCards();
        this.selectedKind = ShapeClassifier.classify(this.selectedCodes);
        if (this.selectedKind != -1)
        {
            BaseScreen.showBubble(StringTable.cardNames[this.selectedKind], 10, -1);
        }
        relayoutCards(false);
    }
    
    /**
     * The forced-choice check runs first and returns early, leaving forcedChoice set until a
     * selection containing code 0 is sent. Next, when the table holds cards, the selection must
     * beat them; only then are the codes sent. The hand itself is not trimmed here; dealCards
     * removes the cards when the play comes back for the local player.
     */
    public final void commitSelection() {
        super.commitSelection();
        if (this.forcedChoice) {
           int found = 0;

           for(int i = 0; i < this.selectedCodes.length; ++i) {
              if (this.selectedCodes[i] == 0) {
                 found = 1;
              }
           }

           if (found == 0) {
              BaseScreen.showNotice(((Walker)GameMidlet.player).levelId, StringTable.mustSelectMessage);
              return;
           }

           this.forcedChoice = false;
        }

        if (this.pendingCards != null && this.pendingCards.size() != 0) {
           byte[] played = this.selectedCodes;
           byte playedKind = this.selectedKind;
           byte[] previous = this.pendingCodes;
           byte previousKind = this.pendingKind;
           int beats;
           
           // checks whether the selected cards beat the cards on the table
           switch(previousKind) {
           // An unclassified table kind accepts any valid kind. An unclassified selection falls
           // through to case 0, where both tests fail, so it is always rejected.
           case -1:
        	   if (playedKind != -1) {
        		   beats = 1;
        		   break;
        	   }
        	   // falls through
        	case 0:
        		// Single-card kind: a higher single code wins, so the same rank with a higher code
        		// also wins. When the table card's rank index (code / 4) is 12, kinds 4, 5 and 6
        		// also win. Example: previous [47] is beaten by played [48].
        		if ((playedKind != 0 || played[0] <= previous[0]) && (previous[0] / 4 != 12 || playedKind != 4 && playedKind != 5 && playedKind != 6)) {
        			beats = 0;
        		} else {
        			beats = 1;
        		}
        		break;
        		
        	case 1:
        		// Kind 1 needs the same kind and length, and the last code of the sorted selection
        		// must exceed the last code on the table.
        		if (playedKind == 1 && played.length == previous.length && played[played.length - 1] > previous[previous.length - 1]) {
        			beats = 1;
        		} else {
        			beats = 0;
        		}
        		break;
        		
           case 2:
        	   // Kind 2 compares the codes at index 1; kinds 5 and 6 also win when the table's
        	   // first card has rank index 12.
        	   if ((playedKind != 2 || played[1] <= previous[1]) && (previous[0] / 4 != 12 || playedKind != 6 && playedKind != 5)) {
        		   beats = 0;
        	   } else {
        		   beats = 1;
        	   }
        	   break;
        	   
        	case 3:
        		// Kind 3 is decided only by the codes at index 2; no other kind beats it.
        		if (playedKind == 3 && played[2] > previous[2]) {
        			beats = 1;
        		} else {
        			beats = 0;
        		}
        		break;
        	case 4:
        		// Kind 4 is beaten by a kind 4 with a higher code at index 5, or by any kind 5 or
        		// 6.
        		if ((playedKind != 4 || played[5] <= previous[5]) && playedKind != 6 && playedKind != 5) {
        			beats = 0;
        		} else {
        			beats = 1;
        		}
        		break;
        	case 5:
        		// Kind 5 yields only to a kind 5 with a higher code at index 7.
        		if (playedKind == 5 && played[7] > previous[7]) {
        			beats = 1;
        		} else {
        			beats = 0;
        		}
        		break;
        	case 6:
        			// Kind 6 is beaten by a kind 6 with a higher code at index 3, or by any kind
        			// 5.
        			if ((playedKind != 6 || played[3] <= previous[3]) && playedKind != 5) {
        				beats = 0;
        			} else {
        				beats = 1;
        			}
        		break;
        		
        	default:
        		beats = 0;
        	}
           // A losing play leaves the selection raised and the turn with the local player so it
           // can be changed.
           if (beats == 0) {
              BaseScreen.showNotice(((Walker)GameMidlet.player).levelId, StringTable.invalidPlayMessage);
              return;
           }
        }

        // Once the play is sent, the turn is released locally and the pass key is hidden until the
        // next turn event.
        StatsReporter.getInstance().sendCards(this.selectedCodes);
        currentPlayer = -1;
        this.rightItem = null;
     }

    /**
     * Like toggleSelected, but sets the flag instead of flipping it and shows no bubble; used by
     * swipe gestures.
     */
    private final void setSelected(boolean sel)
    {
        ((Tween) this.handCards.elementAt(super.selectedIndex)).flagA = sel;
        this.selectedCodes = selectedCards();
        this.selectedKind = ShapeClassifier.classify(this.selectedCodes);
        relayoutCards(false);
    }

    /**
     * Without a drag the cursor wraps: with 5 cards, index 4 plus 1 becomes 0. With a drag the
     * card swaps with its neighbour and the cursor follows, stopping at either end. The immediate
     * relayout snaps the cards into place.
     */
    private final void moveSelection(int dir)
    {
        if (this.dragIndex == -1)
        {
            super.selectedIndex += dir;
            if (super.selectedIndex >= this.handCards.size())
            {
            	super.selectedIndex = 0;
            }
            if (super.selectedIndex < 0)
            {
            	super.selectedIndex = this.handCards.size() - 1;
            }
        }
        else
        {
            // swap the dragged card with its neighbour if one exists in that direction
            if (dragIndex + dir >= 0 && dragIndex + dir < this.handCards.size())
            {
                // Swapping through a temporary keeps the Vector the same size, so no index shifts.
                Tween temp = (Tween) this.handCards.elementAt(dragIndex + dir);
                this.handCards.setElementAt(this.handCards.elementAt(dragIndex), dragIndex + dir);
                this.handCards.setElementAt(temp, dragIndex);
                dragIndex += dir;
                super.selectedIndex = dragIndex;
            }
            relayoutCards(true);
        }
    }

    /**
     * The pointer branch runs before the key branch each frame, and the key codes 6, 4, 2 and 8
     * are consumed only while a round is active.
     */
    public final void update()
    {
        super.update();
        if (BaseScreen.roundActive)
        {
            int count = this.handCards.size();
            if (this.handCards != null && count > 0)
            {
                if (GameCanvas.pointerHeld)
                {
                	// The hit box reaches 30 px above the card tops so raised cards still count.
                	// The press is consumed here so it starts only one gesture.
                	if (GameCanvas.isPointerInRegionOrHeld(this.handX - this.cardWidth / 2, this.handY - this.cardHeight / 2 - 30, this.cardSpacing * (count - 1) + this.cardWidth, this.cardHeight + 15))
                    {
                        this.dragActive = true;
                        GameCanvas.pointerHeld = false;
                        // Column under the press. Example: handX 100 and cardWidth 54 give a left
                        // edge of 73; pressX 120 with spacing 20 gives (120 - 73) / 20 = 2.
                        this.dragTarget = (GameCanvas.pressX - (this.handX - this.cardWidth / 2)) / this.cardSpacing;
                        if (this.dragTarget < 0)
                        {
                        	this.dragTarget = 0;
                        }
                        if (this.dragTarget >= count)
                        {
                        	this.dragTarget = count - 1;
                        }
                        this.pressed = true;
                        super.selectedIndex = this.dragTarget;
                    }
                }
                if (this.dragActive)
                {
                    int dx = GameCanvas.pointerDeltaX();
                    int dy = GameCanvas.pointerDeltaY();
                    if (GameCanvas.pointerDown)
                    {
                    	// vertical swipe selects or deselects, horizontal swipe moves the cursor or the dragged card
                    	if (dy > 10)
                        {
                            // A vertical movement beyond 10 px raises the card under the cursor;
                            // movement the other way beyond 10 px lowers it.
                            setSelected(true);
                        }
                        else if (dy < -10)
                        {
                            setSelected(false);
                        }
                        else if (GameUtils.abs(dx) > 10)
                        {
                            // The first horizontal movement after a press picks up the pressed
                            // card, so later movement reorders it instead of moving the cursor.
                            if (this.pressed)
                            {
                                this.dragIndex = super.selectedIndex;
                            }
                            this.pressed = false;
                            int target = (GameCanvas.pointerX - (this.handX - this.cardWidth / 2)) / this.cardSpacing;
                            if (super.selectedIndex != target)
                            {
                                // While dragging, the card moves only one slot per frame toward
                                // the pointer column, and the method returns so the cursor stays
                                // on the dragged card.
                                if (this.dragIndex != -1)
                                {
                                    if (target < this.dragIndex)
                                    {
                                        moveSelection(-1);
                                    }
                                    else if (target > this.dragIndex)
                                    {
                                        moveSelection(1);
                                    }
                                    super.selectedIndex = this.dragIndex;
                                    this.pressed = true;
                                    return;
                                }
                                this.pressed = false;
                            }
                            // Without a drag the cursor simply follows the pointer column, clamped
                            // to the hand.
                            super.selectedIndex = target;
                            if (super.selectedIndex < 0)
                            {
                            	super.selectedIndex = 0;
                            }
                            if (super.selectedIndex >= this.handCards.size())
                            {
                            	super.selectedIndex = this.handCards.size() - 1;
                            }
                            relayoutCards(true);
                        }
                    }
                    // Release always ends the drag. A release with no more than 10 px of movement
                    // either way counts as a tap and toggles the cursor card.
                    if (GameCanvas.pointerUp)
                    {
                        this.dragActive = false;
                        this.dragIndex = -1;
                        if (GameUtils.abs(dx) <= 10 && GameUtils.abs(dy) <= 10)
                        {
                            setSelected(!((Tween) this.handCards.elementAt(super.selectedIndex)).flagA);
                        }
                    }
                }
            }
            if (GameCanvas.consumeKey(6))
            {
                moveSelection(1);
            }
            else if (GameCanvas.consumeKey(4))
            {
                moveSelection(-1);
            }
            if (GameCanvas.consumeKey(2) && count > 0)
            {
                // With a card being moved, this key drops it in place instead of toggling
                // selection.
                if (this.dragIndex != -1)
                {
                    this.dragIndex = -1;
                    relayoutCards(true);
                    return;
                }
                toggleSelected();
                relayoutCards(true);
            }
            // This key lowers a raised cursor card; otherwise it picks the card up for moving with
            // the left and right keys.
            if (GameCanvas.consumeKey(8) && count > 0)
            {
            	Tween selected = (Tween) this.handCards.elementAt(super.selectedIndex);
                if (selected.flagA)
                {
                    toggleSelected();
                    relayoutCards(true);
                    return;
                }
                this.dragIndex = super.selectedIndex;
                relayoutCards(true);
            }
        }
    }

    /**
     * Steps hand cards from last to first. A status of 1 stops the loop, so lower-index cards wait
     * until later frames; -1 clears flagB, after which paintHand draws the real card instead of a
     * blank.
     */
    public final void update2()
    {
        super.update2();
        if (BaseScreen.roundActive && this.handCards != null && this.handCards.size() > 0)
        {
            for (int i = this.handCards.size() - 1; i >= 0; i -= 1)
            {
                Tween t = (Tween) this.handCards.elementAt(i);
                int status = t.step();
                if (status == 1)
                {
                    break;
                }
                if (status == -1)
                {
                	t.flagB = false;
                }
            }
        }
        // BaseScreen.now is refreshed only here, and only while a deadline is set. The countdown
        // in paintOverlay reads it.
        if (BaseScreen.deadline != 0L && (BaseScreen.now =  System.currentTimeMillis()) > BaseScreen.deadline)
        {
            // When time runs out on the local turn, the round is passed through clearRound.
            // Resetting the deadline to 0 makes this fire only once.
            if (currentPlayer == ((Walker)GameMidlet.player).levelId)
            {
                StatsReporter.getInstance().clearRound();
                currentPlayer = -1;
            }
            BaseScreen.deadline = 0L;
        }
        if (!BaseScreen.roundActive && !BaseScreen.showingResults)
        {
            updateWaiting();
            this.rightItem = null;
            return;
        }
        // While a card is being moved, back is the only soft key, and only in screen mode 0.
        if (this.dragIndex != -1)
        {
            this.leftItem = null;
            this.rightItem = null;
            if (GameCanvas.screenMode == 0)
            {
                this.centerItem = this.leftButton;
            }
            return;
        }
        if (BaseScreen.suspended)
        {
            this.leftItem = null;
            this.centerItem = BaseScreen.endTurnItem;
            this.rightItem = null;
        }
        else if (currentPlayer == ((Walker)GameMidlet.player).levelId)
        {
            // On the local turn, pass is always offered, and play only when the raised cards
            // classify as a valid kind.
            this.rightItem = this.rightButton;
            if (selectedCards().length > 0)
            {
                if (this.selectedKind != -1)
                {
                    this.centerItem = BaseScreen.playItem;
                }
                else
                {
                    this.centerItem = null;
                }
            }
            else
            {
                this.centerItem = null;
            }
        }
        else
        {
            this.rightItem = null;
            this.centerItem = null;
        }
        // Each table card is stepped every frame; the flag is cleared when the last card's step
        // returns 0.
        if (this.pendingCards != null && this.pendingActive)
        {
            for (int j = 0; j < this.pendingCards.size(); j++)
            {
                Tween pending = (Tween)this.pendingCards.elementAt(j);
                if (pending != null) {
                	int pendingStep = pending.step();

                	if (j == this.pendingCards.size() - 1 && pendingStep == 0) {
                		this.pendingActive = false;
                	}
                }
            }
        }
    }

    /**
     * When immediate is false, spacing and handX are recomputed and the cards glide; when true,
     * the current spacing is kept and every card jumps to its target.
     */
    private final void relayoutCards(boolean immediate)
    {
        if (this.handCards.size() > 0 && !immediate)
        {
            // Key devices cap spacing at 12. Pointer devices use (screenWidth - cardWidth / 2) /
            // count, capped at (cardWidth / 3) * 2, and that value replaces the other result.
            int maxSpacing = 12;
            if (GameCanvas.hasPointer)
            {
                maxSpacing = (GameCanvas.screenWidth - this.cardWidth / 2) / this.handCards.size();
                if (maxSpacing > this.cardWidth / 3 << 1)
                {
                    maxSpacing = this.cardWidth / 3 << 1;
                }
            }
            this.cardSpacing = (GameCanvas.screenWidth - 60) / this.handCards.size() + 1;
            if (this.cardSpacing > maxSpacing)
            {
                this.cardSpacing = maxSpacing;
            }
            if (this.cardSpacing < 9)
            {
                this.cardSpacing = 9;
            }
            if (GameCanvas.hasPointer)
            {
                this.cardSpacing = maxSpacing;
            }
            // Centres the hand. Example: width 240, cardWidth 54, 13 cards, spacing 16 gives (240
            // - 246) >> 1 = -3, plus 27 = 24, which is then clamped up to 27.
            this.handX = (GameCanvas.screenWidth - (this.cardSpacing * this.handCards.size() + (this.cardWidth - this.cardSpacing)) >> 1) + this.cardWidth / 2;
            if (this.handX < this.cardWidth / 2)
            {
                this.handX = this.cardWidth / 2;
            }
        }
        int count = this.handCards.size();
        int startX = this.handX;
        for (int i = 0; i < count; i++)
        {
        	Tween temp = (Tween)this.handCards.elementAt(i);
            int offsetY = 0;
            if (temp.flagA)
            {
                // Raised cards sit 8 px higher per screen mode step.
                offsetY = -8 * (GameCanvas.screenMode + 1);
            }
            int targetY = this.handY + offsetY;
            temp.targetX = startX;
            temp.targetY = targetY;
            // Speed is set from the distance before the drag offset is applied, so a dragged
            // card's lowered position does not change its speed.
            temp.speed = GameUtils.distance(temp.curX, temp.curY, temp.targetX, temp.targetY);
            if (i == this.dragIndex && !GameCanvas.hasPointer)
            {
            	temp.targetY += 8 * (GameCanvas.screenMode + 1);
            }
            startX += this.cardSpacing;
            if (immediate)
            {
            	temp.curX = temp.targetX;
            	temp.curY = temp.targetY;
            }
        }
    }

    /**
     * The overlay is drawn before the base screen, so base-class drawing lands on top of the
     * table.
     */
    public final void paint(Graphics g)
    {
        paintOverlay(g);
        super.paint(g);
    }

    /**
     * The local player's avatar is hidden while a round runs, because the hand occupies that spot;
     * labels and a marker 50 px above are always drawn.
     */
    public final void paintPlayers(Graphics g)
    {
        for (int i = 0; i < BaseScreen.slotCount; i++)
        {
            MapActor p = (MapActor) BaseScreen.players.elementAt(i);
            if (p.levelId != -1)
            {
                if (p.levelId != ((Walker)GameMidlet.player).levelId || !BaseScreen.roundActive)
                {
                    p.renderAt(g, p.width, p.height, false);
                }
                p.drawLabels(g, p.width, p.height);
                BaseScreen.paintMarker(g, p.width, p.height - 50, 3, p);
            }
        }
    }

    /**
     * Drawing order sets the layering: players, table cards, balances and timers, the hand, then
     * the tray.
     */
    public final void paintOverlay(Graphics g)
    {
        super.paintOverlay(g);
        paintPlayers(g);
        if (BaseScreen.roundActive || BaseScreen.showingResults)
        {
            paintPendingCards(g);
        }
        if (BaseScreen.roundActive || BaseScreen.showingResults)
        {
            for (int i = 0; i < 4; i++)
            {
                MapActor p = (MapActor) BaseScreen.players.elementAt(i);
                if (p.levelId != -1)
                {
                    int offsetY = 0;
                    int offsetX = 0;
                    // Seat slot 2 holds the local player: its balance is moved up 80 px, and its
                    // timer sits above the hand instead of under the avatar.
                    if (BaseScreen.seatSlots[i] == 2)
                    {
                        offsetY = -80;
                    }
                    if (BaseScreen.seatSlots[i] == 1)
                    {
                        offsetX = -10;
                    }
                    else if (BaseScreen.seatSlots[i] == 3)
                    {
                        offsetX = 10;
                    }
                    if (GameCanvas.screenWidth > 160)
                    {
                        GameCanvas.menuItemS.drawString(g, p.getDisplayHealth() + " " + StringTable.currencySuffix(),
                                BaseScreen.anchors[BaseScreen.seatSlots[i]].row + offsetX,
                                BaseScreen.anchors[BaseScreen.seatSlots[i]].column + 5 + offsetY,
                                BaseScreen.anchors[BaseScreen.seatSlots[i]].layer);
                    }
                    // countdown box next to the player whose turn it is
                    if (p.levelId == currentPlayer && this.centerItem != BaseScreen.endTurnItem)
                    {
                        // Remaining seconds come from negating (now - deadline) / 1000. Example: a
                        // deadline 12,500 ms ahead gives -12, shown as 12.
                        String timer = "";
                        if (BaseScreen.deadline != 0L)
                        {
                            long elapsed = (BaseScreen.now - BaseScreen.deadline) / 1000L;
                            timer = timer + (-elapsed);
                        }
                        int boxX = BaseScreen.anchors[BaseScreen.seatSlots[i]].row;
                        int boxY = BaseScreen.anchors[BaseScreen.seatSlots[i]].column + 13 * MenuScreen.scale;
                        if (BaseScreen.seatSlots[i] == 2)
                        {
                            boxY = this.handY - this.cardHeight / 2 - 20 * MenuScreen.scale;
                        }
                        ScrollPanel.fillBox(boxX - 10 * MenuScreen.scale, boxY, 20 * MenuScreen.scale, MenuScreen.lineHeight, 16776365, g);
                        g.setColor(332544);
                        g.drawRect(boxX - 10 * MenuScreen.scale, boxY, 20 * MenuScreen.scale, MenuScreen.lineHeight);
                        GameCanvas.downMenuItem.drawString(g, timer, boxX, boxY + 1, 2);
                    }
                }
            }
        }
        if (BaseScreen.roundActive)
        {
            paintHand(g);
        }
        if (BaseScreen.roundActive || BaseScreen.showingResults)
        {
            paintTray(g);
        }
        GameCanvas.layout.drawStatusIcons(g);
        GameCanvas.resetGraphics(g);
    }

    /**
     * On small screens every table card uses the flagged paint; otherwise the last card is drawn
     * whole and the others as overlapping fronts.
     */
    private final void paintPendingCards(Graphics g)
    {
        if (this.pendingCards != null && this.pendingCards.size() != 0)
        {
            int count = this.pendingCards.size();
            for (int i = 0; i < count; i++)
            {
                Tween t = (Tween) this.pendingCards.elementAt(i);
                if (GameCanvas.screenWidth < 150)
                {
                    t.paintWithFlag(g, false);
                }
                else if (i == count - 1)
                {
                    t.paintOverlay(g);
                }
                else
                {
                    t.paintFront(g);
                }
            }
            // Painting sets pendingActive again, so update2 keeps stepping table cards for as long
            // as they are drawn.
            if (!this.pendingActive)
            {
                this.pendingActive = true;
            }
        }
    }

    /**
     * A card with flagB set is drawn as a blank code -1 Tween at the same position. The last card,
     * raised cards, the dragged card and its left neighbour are drawn whole; the rest use the back
     * paint while spaced wider than 14 px or still moving, and the front paint once settled.
     */
    private final void paintHand(Graphics g)
    {
        if (BaseScreen.roundActive && this.handCards != null && this.handCards.size() > 0)
        {
            int count = this.handCards.size();
            int shakeX = 0;
            int shakeY = 0;
            for (int i = 0; i < count; i++)
            {
            	Tween h = (Tween) this.handCards.elementAt(i);
            	Tween c;
                c = new Tween((byte)-1, false);
                c.curX = h.curX;
                c.curY = h.curY;
                if (!h.flagB)
                {
                    c = (Tween) this.handCards.elementAt(i);
                }
                if (GameCanvas.screenWidth < 150)
                {
                    c.paintWithFlag(g, false);
                }
                else
                {
                    if ((i != count - 1 && (i != this.dragIndex && !h.flagA) && i != this.dragIndex - 1) && (c == null || !c.flagA))
                    {
                        if ((this.cardSpacing > 14 || c.curX != c.targetX) || c.curY != c.targetY)
                        {
                            c.paintBack(g);
                        }
                        else
                        {
                            c.paintFront(g);
                        }
                    }
                    else
                    {
                        c.paintOverlay(g);
                    }
                }
                if (i == super.selectedIndex)
                {
                    // The cursor bobs 2 px, switching every 5 frames as frameTick % 10 passes 4.
                    shakeY = c.curY - this.cardHeight / 2 - 2 + (GameCanvas.frameTick % 10 > 4 ? 2 : 0);
                    shakeX = c.curX - this.cardWidth / 2 + 5 * MenuScreen.scale;
                }
                // Arrows on the dragged card show in 3 of every 10 frames, only in screen mode 0
                // at scale 1.
                if (GameCanvas.screenMode == 0 && i == this.dragIndex && (GameCanvas.frameTick % 10 > 6 && MenuScreen.scale == 1))
                {
                    Sprites.arrow.drawRow(0, h.curX - 40, h.curY - 30, 0, g);
                    Sprites.arrow.drawRow(0, h.curX - 10, h.curY - 30, 3, g);
                }
            }
            if (GameCanvas.screenMode == 0)
            {
            	MapScreen2.getInstance().background.drawFrame(0, shakeX, shakeY, 0, 33, g);
            }
        }
    }

    /**
     * Tray positions are reset on every paint. Spacing is capped at 12. Example: width 240 with 5
     * cards gives 180 / 5 + 1 = 37, capped to 12, so the first card lands at centerX - 30 + 6.
     */
    private final void paintTray(Graphics g)
    {
        if (this.trayCards != null && this.trayCards.size() != 0)
        {
            int count = this.trayCards.size();
            int spacing = (GameCanvas.screenWidth - 60) / count + 1;
            if (spacing > 12)
            {
                spacing = 12;
            }
            int startX = GameCanvas.centerX - (spacing * count >> 1) + 6;
            int y = (GameCanvas.screenHeight + GameCanvas.fadeOffset) / 2;
            for (int i = 0; i < count; i++)
            {
            	Tween t = (Tween) this.trayCards.elementAt(i);
                t.curX = startX;
                t.curY = y;
                startX += spacing * MenuScreen.scale;
                if (GameCanvas.screenWidth < 150)
                {
                    t.paintWithFlag(g, false);
                }
                else if (i == count - 1)
                {
                    t.paintOverlay(g);
                }
                else
                {
                    t.paintFront(g);
                }
            }
        }
    }

    /**
     * Starts a round. The given vector becomes the hand and is sorted in place. Every card starts
     * face down at the screen centre, and the non-immediate relayout sends them out to their
     * slots. The timer runs turnCount seconds from now.
     */
    public final void startRound(int roundId, byte turnCount, Vector initialCards)
    {
        BaseScreen3.drawTransition();
        computeLayout();
        hideAll();
        BaseScreen.roundActive = true;
        this.forcedChoice = false;
        // Only the player who opens the round can be forced to include card code 0.
        if (this.autoPlay && roundId == ((Walker)GameMidlet.player).levelId)
        {
            for (int i = 0; i < initialCards.size(); i++)
            {
            	Tween pick = (Tween) initialCards.elementAt(i);
                if (pick.code == 0)
                {
                    this.forcedChoice = true;
                    break;
                }
            }
        }
        this.trayCards = null;
        this.pendingCards = new Vector();
        this.pendingKind = -1;
        this.pendingCodes = new byte[0];
        BaseScreen.suspended = false;
        this.handCards = initialCards;
        sortByValue(this.handCards);
        for (int i = 0; i < this.handCards.size(); i++)
        {
        	Tween card = (Tween) this.handCards.elementAt(i);
            card.curX = GameCanvas.centerX;
            card.curY = (GameCanvas.screenHeight + GameCanvas.fadeOffset) / 2;
            card.flagB = true;
        }
        for (int i = 0; i < BaseScreen.slotCount; i++)
        {
        	BaseScreen.players.elementAt(i);
        }
        BaseScreen.turnSeconds = turnCount;
        BaseScreen.deadline = System.currentTimeMillis() + (long)(turnCount * 1000);
        if (roundId == ((Walker)GameMidlet.player).levelId)
        {
            this.rightItem = this.rightButton;
        }
        Walker p = BaseScreen.findActor(roundId);
        BaseScreen.showBubble(p.name + StringTable.turnSuffix, 20, p.levelId);
        this.pendingKind = -1;
        this.pendingCodes = new byte[0];
        super.selectedIndex = 2;
        currentPlayer = roundId;
        refreshView();
        relayoutCards(false);
    }

    /**
     * A playerId of -1 changes only the turn; otherwise the played cards fly from the player's
     * seat to the table centre. The local player's matching cards are removed from the hand
     * afterwards.
     */
    public final void dealCards(int playerId, byte[] codes, int nextPlayer)
    {
        this.forcedChoice = false;
        if (playerId != -1)
        {
            int sourceX = 0;
            int sourceY = 0;
            switch (BaseScreen.seatSlots[BaseScreen.indexOfActor(playerId)])
            {
                case 0:
                    sourceX = GameCanvas.centerX;
                    sourceY = -27;
                    break;
                case 1:
                    sourceX = -10;
                    sourceY = (GameCanvas.screenHeight + GameCanvas.fadeOffset) / 2 - 20;
                    break;
                // For the local seat, the flight starts at a matching hand card. The scan runs
                // from the end, so the lowest-index match wins. This must run before
                // removeMatching below.
                case 2:
                    sourceX = GameCanvas.centerX;
                    sourceY = GameCanvas.screenHeight + GameCanvas.fadeOffset - 20;
                    for (int i = this.handCards.size() - 1; i >= 0; i--)
                    {
                    	Tween hc = (Tween) this.handCards.elementAt(i);
                        for (int j = 0; j < codes.length; j++)
                        {
                            if (hc.code == codes[j])
                            {
                                sourceX = hc.curX;
                                sourceY = hc.curY;
                                break;
                            }
                        }
                    }
                    break;
                case 3:
                    sourceX = GameCanvas.screenWidth + 10;
                    sourceY = (GameCanvas.screenHeight + GameCanvas.fadeOffset) / 2 - 20;
                    break;
            }
            // Jitter of 0 to 19 px across and 0 to 24 px down keeps successive plays from covering
            // each other exactly.
            int centerX = GameCanvas.centerX + GameUtils.random.nextInt(20);
            int centerY = GameCanvas.screenHeight / 2 - 20 * MenuScreen.scale + GameUtils.random.nextInt(25);
            int count = codes.length;
            int spacing = (GameCanvas.screenWidth - 60) / count + 1;
            if (spacing > 12)
            {
                spacing = 12;
            }
            int totalWidth = spacing * count;
            // Targets run left to right from centerX - (totalWidth / 2 + 6). Example: 3 cards at
            // spacing 12 and scale 1 land at offsets -24, -12 and 0.
            int targetX = (totalWidth >> 1) + 6;
            this.pendingActive = true;
            this.pendingCards = new Vector();
            this.pendingCodes = codes;
            for (int i = 0; i < count; i++)
            {
            	Tween p = new Tween(codes[i]);
                p.curX = sourceX + i * this.cardSpacing;
                p.curY = sourceY;
                p.targetX = centerX - targetX;
                p.targetY = centerY;
                targetX -= spacing * MenuScreen.scale;
                this.pendingCards.addElement(p);
            }
            this.pendingKind = ShapeClassifier.classify(this.pendingCodes);
        }
        if (playerId == ((Walker)GameMidlet.player).levelId)
        {
            removeMatching(codes);
            super.selectedIndex = 0;
            relayoutCards(false);
        }
        currentPlayer = nextPlayer;
        if (currentPlayer == ((Walker)GameMidlet.player).levelId)
        {
            if (selectedCards().length == 0)
            {
                this.rightItem = this.rightButton;
            }
            else
            {
                this.rightItem = BaseScreen.playItem;
            }
        }
        else
        {
            this.rightItem = null;
        }
        // A zero turn length falls back to 30 seconds before the deadline is restarted.
        if (BaseScreen.turnSeconds == 0)
        {
            BaseScreen.turnSeconds = 30;
        }
        BaseScreen.deadline = System.currentTimeMillis() + (long)(BaseScreen.turnSeconds * 1000);
    }

    /**
     * With immediate set, a transition plays and the table is cleared, so the next player leads
     * freely; otherwise the table cards stay to be beaten.
     */
    public final void switchTurn(int reference, int nextPlayer, boolean immediate)
    {
        if (immediate)
        {
            BaseScreen3.drawTransition();
        }
        Walker p = BaseScreen.findActor(reference);
        String bubble = StringTable.waitingMessage;
        if (!p.name.equals(""))
        {
            bubble = StringTable.selectLabel;
        }
        BaseScreen.showBubble(bubble, 60, p.levelId);
        currentPlayer = nextPlayer;
        if (immediate)
        {
            this.pendingCards = new Vector();
            this.pendingKind = -1;
            this.pendingCodes = new byte[0];
        }
        if (currentPlayer == ((Walker)GameMidlet.player).levelId)
        {
            if (selectedCards().length == 0)
            {
                this.rightItem = this.rightButton;
            }
            else
            {
                this.rightItem = BaseScreen.playItem;
            }
        }
        else
        {
            this.rightItem = null;
        }
        BaseScreen.deadline = System.currentTimeMillis() + (long)(BaseScreen.turnSeconds * 1000);
    }

    /**
     * Shows the codes sorted in the middle of the table. The hand is emptied whenever the actor is
     * found, its levelId equals reference and a hand exists.
     */
    public final void setTray(int reference, byte[] codes)
    {
        Walker p = BaseScreen.findActor(reference);
        ShapeClassifier.sort(codes);
        this.trayCards = new Vector();
        for (int i = 0; i < codes.length; i++)
        {
            this.trayCards.addElement(new Tween(codes[i]));
        }
        if (p != null && p.levelId == reference && this.handCards != null)
        {
            this.handCards.removeAllElements();
        }
    }

    /**
     * Experience is clamped at 0: totalExp 5 with expDelta -8 gives 0. The local player's health
     * mirror is updated too, and the notice is shown even when no actor is found.
     */
    public static void applyBonus(int reference, byte bonusIndex, int hpDelta, int expDelta)
    {
    	MapActor p = BaseScreen.findActor(reference);
        if (p != null)
        {
            p.visible2 = false;
            int exp = p.totalExp + expDelta;
            if (exp < 0)
            {
                exp = 0;
            }
            p.setExperience(exp);
            p.setDisplayHealth(p.getDisplayHealth() + hpDelta);
            if (p.levelId == ((Walker)GameMidlet.player).levelId)
            {
            	GameMidlet.player.setDisplayHealth(p.getDisplayHealth());
            }
        }
        BaseScreen.showNotice(reference, StringTable.bonusPrefix + (bonusIndex + 1));
    }

    /**
     * While suspended, update2 offers only the end-turn key.
     */
    public static void markPending()
    {
        BaseScreen.suspended = true;
    }

    /**
     * Shows the message over the local player and hands the turn to them.
     */
    public final void announce(String message)
    {
        BaseScreen.showBubble(message, 100, ((Walker)GameMidlet.player).levelId);
        currentPlayer = ((Walker)GameMidlet.player).levelId;
    }

    /**
     * Clearing roundActive stops hand input and drawing; update2 then shows the waiting view
     * unless results are on screen.
     */
    public static void setPaused(boolean pause)
    {
        BaseScreen3.drawTransition();
        BaseScreen.roundActive = false;
    }

    /**
     * Walking backwards keeps the indices of unvisited cards valid when an element is removed.
     */
    private final void removeMatching(byte[] codes)
    {
        Tween m;
        for (int i = this.handCards.size() - 1; i >= 0; i--)
        {
        	m = (Tween) this.handCards.elementAt(i);
            for (int j = 0; j < codes.length; j++)
            {
                if (m.code == codes[j])
                {
                    this.handCards.removeElementAt(i);
                }
            }
        }
    }

    /**
     * Collects raised cards in hand order, then sorts the codes so commitSelection's index
     * comparisons see a consistent order; the result is empty when nothing is raised.
     */
    private final byte[] selectedCards()
    {
        Vector chosen = new Vector();
        int count = this.handCards.size();
        for (int i = 0; i < count; i++)
        {
        	Tween c = (Tween) this.handCards.elementAt(i);
            if (c.flagA)
            {
                chosen.addElement(c);
            }
        }
        byte[] out = new byte[chosen.size()];
        count = out.length;
        for (int i = 0; i < count; i++)
        {
            out[i] = ((Tween) chosen.elementAt(i)).code;
        }
        ShapeClassifier.sort(out);
        return out;
    }
}
