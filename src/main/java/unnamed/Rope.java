/*
 * Simulates and draws a segmented rope hanging from a map actor. attachTo places two anchors on
 * parts of the actor's sprite and starts a countdown that flips the actor between states 2 and 13.
 * When the countdown ends, finishSwing stacks the segments on the second anchor and sets timer,
 * which switches on the physics in update. update pulls segments toward their neighbours until
 * none is stretched, then moves the free end and runs the pull and hang steps. It also mirrors
 * segments into screenSegments by the actor's facing, and render draws only those mirrored points.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

public final class Rope {
	/**
	 * Tension is the distance allowed between neighbouring segments before they are pulled
	 * together; pulling lowers it step by step to 4, and hanging sets it to 2.
	 */
	private static int defaultTension = 10;
	private int direction = 1;
	public byte segmentCount = 9;
	public MapActor target;
	public GridCell[] segments;
	public GridCell[] screenSegments;
	private GridCell[] anchors;
	private int timer = 0;
	public int tension = defaultTension;
	/**
	 * This is added to the free end's column each physics frame and then incremented. The end
	 * therefore first moves toward smaller columns, then turns and speeds up the other way.
	 */
	private int fallSpeed = -8;
	/**
	 * 0 while any link is still stretched, and 1 once a relaxation pass moves nothing; only
	 * reset() sets it back to 0.
	 */
	public int state = 0;
	/**
	 * -1 when idle; attachTo starts it at 0, and update counts it up until finishSwing runs.
	 */
	public int countdown = -1;
	private int blinkLimit = 25;
	public int itemId = -1;
	private int moveWait;
	public boolean pulling = false;
	public boolean hanging = false;
	public boolean reset = false;
	private boolean done = false;
	private GridCell[] sparks;
	private GridCell hook;
	private GridCell aim;
	private GridCell hand;
	/**
	 * Indexed by GameMap.themeIndex for the spark colour, so that index must be 0 or 1.
	 */
	public static int[] colors = new int[] { 12577266, 10341591 };
	private int swingCount = 0;
	private int swingTimer = 0;
	private int animFrame = 0;
	
	public Rope() {
		// The segment count is fixed here, and every segment array is sized from it, so it must
		// not change afterwards.
		segmentCount = (byte) (7 + GameUtils.randomInt(4));
		this.sparks = new GridCell[2];
		for (int i = 0; i < 2; i++) {
			// Row -10 makes update place the spark at the rope end on its first frame; layers 0
			// and 15 start the two sparks out of step.
			this.sparks[i] = new GridCell(-10, 0, i * 15);
		}
		this.anchors = new GridCell[2];
		this.anchors[0] = new GridCell();
		this.anchors[1] = new GridCell();
		this.segments = new GridCell[segmentCount];
		this.screenSegments = new GridCell[segmentCount];
		for (int i = 0; i < segmentCount; i++) {
			this.segments[i] = new GridCell();
			this.screenSegments[i] = new GridCell();
		}
		// Layer -1 on the hook tells update to seed hook, aim and hand at the rope end the next
		// time the rope settles.
		this.hook = new GridCell(0, 0, -1);
		this.aim = new GridCell(0, 0, -1);
		this.hand = new GridCell();
	}

	public final void reset() {
		this.timer = 0;
		this.state = 0;
		this.fallSpeed = -(10 + GameUtils.randomInt(4));
		this.countdown = -1;
		this.pulling = false;
		this.hanging = false;
		this.done = false;
	}

	public final void attachTo(MapActor actor) {
		this.target = actor;
		if (actor.direction == 0) {
			this.direction = 1;
		} else {
			this.direction = -1;
		}

		this.reset();
		this.countdown = 0;
		this.itemId = 0;
		SpriteBase sprite;
		// If the found sprite's posX is zero or more, it is used as the id of the sprite to take
		// instead.
		if ((sprite = RecordCache.findByType(actor.items, 70)).posX >= 0) {
			sprite = RecordCache.getSprite(sprite.posX);
		}

		SpriteLayer anim = (SpriteLayer) sprite;
		SpriteFrame2 firstFrame = RecordCache.frameTable[anim.spriteIds[3]];
		SpriteFrame2 secondFrame = RecordCache.frameTable[anim.spriteIds[14]];
		// Walker.setPosition stores x and y in the Widget width and height fields, so these are
		// the actor's coordinates.
		int baseX = ((Widget) actor).width;
		int baseY = ((Widget) actor).height + actor.yOffset;
		// the two anchor points sit on animation parts 3 and 14
		this.anchors[0].row = baseX + anim.offsetX[3] * MenuScreen.scale + firstFrame.width * MenuScreen.scale;
		// With scale 2, each anchor column is 5 less than the scaled part offset gives; with scale
		// 1 the correction is 0.
		this.anchors[0].column = baseY + anim.offsetY[3] * MenuScreen.scale - 5 * (
				MenuScreen.scale - 1);
		this.anchors[1].row = baseX + anim.offsetX[14] * MenuScreen.scale + secondFrame.width * MenuScreen.scale;
		this.anchors[1].column = baseY + anim.offsetY[14] * MenuScreen.scale - 5 * (
				MenuScreen.scale - 1);
		this.hook.layer = -1;
		// Only a rope on the player's level switches the world scene.
		if (((Walker) actor).levelId == ((Walker) GameMidlet.player).levelId) {
			WorldScreen.getInstance();
			WorldScreen.switchScene((byte) 13);
		}

	}

	public final void finishSwing() {
		// A non-zero timer switches on the relaxation in update; until then the segments stay
		// where they are.
		this.timer++;
		this.tension = defaultTension;

		for (int i = 0; i < this.segmentCount; i++) {
			this.segments[i].row = this.anchors[1].row;
			this.segments[i].column = this.anchors[1].column;
		}

	}

	public final void swingTo(int anchorIndex) {
		// Snaps the first segment to the chosen anchor and sets the actor's matching state: 13 for
		// anchor 1, 2 for anchor 0.
		this.segments[0].row = this.anchors[anchorIndex].row;
		this.segments[0].column = this.anchors[anchorIndex].column;
		if (anchorIndex == 1) {
			((Walker) this.target).state = 13;
			return;
		}
		((Walker) this.target).state = 2;

	}

	public final void update() {
		if (this.target == null) {
			return;
		}

		this.animFrame++;
		// animFrame cycles 0 to 5; render divides it by 3 to pick cursor frame 0 or 1.
		if (this.animFrame >= 6) {
			this.animFrame = 0;
		}

		if (this.timer != 0) {
			if (this.state == 1) {
				// Once settled, the inner segments sink 6 columns each frame and the relaxation
				// pulls them back, which keeps the rope sagging; the first segment and the last
				// two are left out.
				for (int i = 1; i < this.segmentCount - 2; i++) {
					this.segments[i].column += 6;
				}

				// Swing steps after a finished hang that has an item: step 1 shifts rows by -6,
				// steps 5 to 7 by +6, and after step 14 a random swingTimer counts down before the
				// count restarts.
				if (this.done && this.itemId > 0) {
					this.swingCount++;
					if (this.swingCount < 2) {
						for (int i = 1; i < this.segmentCount; i++) {
							this.segments[i].row -= 6;
						}
					} else if (this.swingCount > 4 && this.swingCount < 8) {
						for (int i = 1; i < this.segmentCount; i++) {
							this.segments[i].row += 6;
						}
					} else if (this.swingCount > 14) {
						this.swingTimer--;
						if (this.swingTimer < 0) {
							this.swingCount = 0;
							this.swingTimer = GameUtils.randomInt(20);
						}
					}
				} else {
					this.swingTimer = GameUtils.randomInt(20);
				}

				if (this.tension == defaultTension) {
					// Settling lowers the default tension from 10 to 7 once; a tension already
					// changed by pulling is kept.
					this.tension = 7;
				}
			}

			int stretched = 0;
			int last = this.segmentCount - 1;
			int stateFactor = 1;
			if (this.hanging) {
				stateFactor = 0;
			}

			// pull every segment back towards the one before it
			for (int i = 1; i < this.segmentCount - this.state * stateFactor; i++) {
				int dist = GameUtils.distance(this.segments[i].row, this.segments[i].column,
						this.segments[i - 1].row, this.segments[i - 1].column);
				// There is one unit of slack: with tension 10, a distance of 11 is left alone,
				// while 15 moves the segment 5 units toward its neighbour. The cos and sin
				// products are shifted right by 10, as fixed-point values with 10 fractional bits.
				if (dist > this.tension + 1) {
					stretched = 1;
					int excess = dist - this.tension;
					int angle = GameUtils.atan2Degrees(this.segments[i - 1].row - this.segments[i].row,
							-(this.segments[i - 1].column - this.segments[i].column));
					int dx = excess * GameUtils.cos(GameUtils.normalizeAngle(angle)) >> 10;
					int dy = -(excess * GameUtils.sin(GameUtils.normalizeAngle(angle))) >> 10;
					this.segments[i].row += dx;
					this.segments[i].column += dy;
				}
			}

			// The free end keeps flying at 10 rows plus fallSpeed columns per frame until its
			// column reaches 5 past the actor's y plus yOffset.
			if (this.segments[last].column < ((Widget) this.target).height + this.target.yOffset + 5) {
				this.segments[last].row += 10;
				this.segments[last].column += this.fallSpeed;
				this.fallSpeed++;
			}

			// pull every segment back towards the one after it
			if (!this.hanging) {
				for (int i = last - 1; i > 0; i--) {
					int dist = GameUtils.distance(this.segments[i].row, this.segments[i].column,
							this.segments[i + 1].row, this.segments[i + 1].column);
					if (dist > this.tension + 1) {
						stretched = 1;
						int angle = GameUtils.atan2Degrees(this.segments[i + 1].row - this.segments[i].row,
								-(this.segments[i + 1].column - this.segments[i].column));
						int dx = (dist - this.tension) * GameUtils.cos(GameUtils.normalizeAngle(angle))
								>> 10;
						int dy = -((dist - this.tension) * GameUtils.sin(GameUtils.normalizeAngle(angle))) >> 10;
						this.segments[i].row += dx;
						this.segments[i].column += dy;
					}
				}
			}

			if (stretched == 0) {
				this.state = 1;
			}
		}

		if (this.countdown != -1) {
			this.countdown++;
			// Every fourth frame the actor flips between states 2 and 13; the countdown ends only
			// on a flip out of state 2 after more than 16 frames.
			if (GameCanvas.frameTick % 4 == 2) {
				if (((Walker) this.target).state == 2) {
					((Walker) this.target).state = 13;
					if (this.countdown > 16) {
						this.finishSwing();
						this.countdown = -1;
					}
				} else {
					((Walker) this.target).state = 2;
				}
			}
		}

		if (this.pulling) {
			// Pulling lowers tension by one every sixth frame, down to 4; from 10 that takes 36
			// frames.
			if (this.tension > 4 && GameCanvas.frameTick % 6 == 3) {
				this.tension--;
			}

			// Actors other than the player swap anchors in step with their state.
			if (!this.hanging && GameCanvas.frameTick % 6 == 3 && this.target != GameMidlet.player) {
				if (((Walker) this.target).state == 2) {
					this.swingTo(1);
				} else {
					this.swingTo(0);
				}
			}

			if (this.hanging && this.tension <= 4) {
				this.tension = 2;
				int misaligned = 0;
				if (!this.done) {
					// The hang completes only when every neighbouring pair of segments differs by
					// at most one row, so the rope lies in a vertical line. done is then set once
					// and the hook leaves layer -1.
					for (int i = 0; i < this.segmentCount - 1; i++) {
						GridCell cell = this.segments[i];
						int nextRow = this.segments[i + 1].row;
						if (!(GameUtils.abs(nextRow - cell.row) <= 1)) {
							misaligned++;
						}
					}
				}

				if (misaligned == 0 && !this.done) {
					this.hook.layer = -2;
					this.done = true;
				}
			}
		}

		if (this.reset) {
			boolean ready;
			// A pending reset waits until the actor is in state 2 or 13 before attaching again.
			if (((Walker) this.target).state != 2 && ((Walker) this.target).state != 13) {
				ready = false;
			} else {
				ready = true;
			}

			if (ready) {
				this.attachTo(this.target);
				this.reset = false;
			}
		}

		if (this.state != 0) {
			for (int i = 0; i < 2; i++) {
				// A spark grows 1 per frame, or 2 while pulling, and wraps to layer 0 after 25, or
				// 35 while pulling. At layer 0 it jumps back to the second-last screen segment.
				if (this.sparks[i].layer == 0 || this.sparks[i].row == -10) {
					this.sparks[i].row = this.screenSegments[this.segmentCount - 2].row;
					this.sparks[i].column = this.screenSegments[this.segmentCount - 2].column;
				}

				if (this.pulling) {
					this.sparks[i].layer += 2;
				} else {
					this.sparks[i].layer++;
				}

				if (this.sparks[i].layer > this.blinkLimit + (this.pulling ? 10 : 0)) {
					this.sparks[i].layer = 0;
				}
			}
		}

		if (!this.hanging) {
			if (this.state == 1) {
				if (this.hook.layer == -1) {
					this.hook.row = this.segments[this.segmentCount - 1].row;
					this.aim.row = this.segments[this.segmentCount - 1].row;
					this.hand.row = this.segments[this.segmentCount - 1].row;
					this.hook.column = this.segments[this.segmentCount - 1].column;
					this.aim.column = this.segments[this.segmentCount - 1].column;
					this.hand.column = this.segments[this.segmentCount - 1].column;
					this.hook.layer = 0;
					this.moveWait = -1;
				}

				int deltaRow = this.hand.row - this.aim.row;
				int deltaColumn = this.hand.column - this.aim.column;
				if (this.moveWait > 0) {
					this.moveWait--;
				}

				// move the rope end one step towards the aim point every other frame
				if (this.moveWait <= 0 || this.pulling) {
					if (GameCanvas.frameTick % 2 == 1) {
						if (GameUtils.abs(deltaRow) > 0) {
							if (deltaRow > 0) {
								this.hand.row--;
							} else {
								this.hand.row++;
							}

							this.segments[this.segmentCount - 1].row = this.hand.row;
						}

						if (GameUtils.abs(deltaColumn) > 0) {
							if (deltaColumn > 0) {
								this.hand.column--;
							} else {
								this.hand.column++;
							}

							this.segments[this.segmentCount - 1].column = this.hand.column;
						}
					}
				}

				// The deltas are measured before the step, so arrival is seen one frame late. A
				// new aim near the hook is then picked after a wait of at least 50 frames.
				if (GameUtils.abs(deltaRow) <= 0 && GameUtils.abs(deltaColumn) <= 0) {
					this.moveWait = 50 + GameUtils.randomInt(100);
					this.aim.row = this.hook.row + 10 - GameUtils.randomInt(20);
					this.aim.column = this.hook.column + GameUtils.randomInt(6);
				}
			}
		}

		if (this.target.direction == 0) {
			this.direction = 1;
		} else {
			this.direction = -1;
		}

		// mirror the segments around the target depending on its facing
		for (int i = 0; i < this.segmentCount; i++) {
			// offset is the segment's distance from the actor's x; a direction of -1 reflects it
			// to the other side.
			int offset = this.segments[i].row - ((Widget) this.target).width;
			// The second-last segment, where the image is drawn, keeps its screen row unless it is
			// more than one off the mirrored value.
			if (i != this.segmentCount - 2 || GameUtils.abs(
					this.screenSegments[i].row - (((Widget) this.target).width + this.direction * offset)) > 1) {
				this.screenSegments[i].row = ((Widget) this.target).width * MenuScreen.scale
						+ this.direction * offset;
			}

			this.screenSegments[i].column = this.segments[i].column;
		}

	}

	public final void render(Graphics g) {
		// Nothing is drawn while a reset is pending or the attach countdown is running.
		if (!this.reset && this.countdown == -1) {
			if (MenuScreen.scale > 1) {
				// This translation is undone at the end of the block, so the two must stay paired.
				g.translate(0, ((Widget) this.target).height);
			}

			// Sparks show only after settling, never while hanging, and only when the first spark
			// lies inside the camera's horizontal span.
			if (this.state != 0 && !this.hanging && this.sparks[0].row > 0 && (
					this.sparks[0].row > Camera.getInstance().offsetX
							&& this.sparks[0].row < Camera.getInstance().offsetX + GameCanvas.screenWidth)) {
				g.setColor(colors[GameMap.themeIndex]);

				for (int i = 0; i < 2; i++) {
					g.drawRoundRect(this.sparks[i].row - this.sparks[i].layer / 2,
							this.sparks[i].column - this.sparks[i].layer / 4,
							this.sparks[i].layer, this.sparks[i].layer / 2,
							this.sparks[i].layer, this.sparks[i].layer);
				}
			}

			g.setColor(8685448);
			if (this.screenSegments[0].row > Camera.getInstance().offsetX
					&& this.screenSegments[0].row < Camera.getInstance().offsetX + GameCanvas.screenWidth
					|| this.screenSegments[this.segmentCount - 1].row > Camera.getInstance().offsetX
					&& this.screenSegments[this.segmentCount - 1].row < Camera.getInstance().offsetX + GameCanvas.screenWidth) {
				// In state 1 the last link is skipped, and each link is drawn only while its
				// second point's column is below the actor's y plus yOffset plus 20.
				for (int i = 0; i < this.segmentCount - 1 - this.state; i++) {
					if (this.screenSegments[i + 1].column
							< ((Widget) this.target).height + this.target.yOffset + 20) {
						g.drawLine(this.screenSegments[i].row, this.screenSegments[i].column,
								this.screenSegments[i + 1].row, this.screenSegments[i + 1].column);
					}
				}

				if (this.state == 0 && this.screenSegments[this.segmentCount - 1].column
						< ((Widget) this.target).height + this.target.yOffset + 10) {
					ScrollPanel.fillBox(this.screenSegments[this.segmentCount - 1].row,
							this.screenSegments[this.segmentCount - 1].column, 2, 2, 0, g);
				}

				// Anchor 3 is HCENTER | VCENTER in MIDP Graphics, which centres the image on the
				// second-last segment.
				g.drawImage(CombatScreen.getInstance().background, this.screenSegments[this.segmentCount - 2].row,
						this.screenSegments[this.segmentCount - 2].column, 3);
				if (this.hanging && this.itemId > 0) {
					CombatScreen.getInstance().cursor.drawFrame(0 + this.animFrame / 3,
							this.screenSegments[this.segmentCount - 2].row + 2,
							this.screenSegments[this.segmentCount - 2].column + 4, 0, 24, g);
					SpriteBase sprite;
					// frameTick % 10 is 6 to 9 on four frames in ten, so the item sprite blinks 55
					// scaled units above the actor.
					if (GameCanvas.frameTick % 10 > 5
							&& (sprite = (DefaultSprite) RecordCache.getSprite((short) this.itemId)) != null) {
						sprite.draw(g, ((Widget) this.target).width * MenuScreen.scale,
								((Widget) this.target).height - 55 * MenuScreen.scale, 3);
					}
				}
			}

			if (MenuScreen.scale > 1) {
				g.translate(0, -((Widget) this.target).height);
			}
		}
	}
}
