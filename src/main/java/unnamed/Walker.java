/*
 * Base map actor with a position, a velocity per axis and a queue of speech bubbles. The position
 * lives in the Widget width and height fields, and setPosition copies it into startX and startY.
 * moveBy and tryGrab read map tiles to set the velocity for the next step. Bubbles show one at a
 * time: enqueue appends and shows the head if none is up, and update keeps it above the actor and
 * moves to the next once it finishes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Walker extends Widget {
	public int levelId;
	public String name = "";
	public int slot;
	public byte moveSpeed = 7;
	public byte direction;
	public short facing;
	public int startX;
	public int startY;
	public int velX = 0;
	public int velY = 0;
	public int moveStep = 4;
	public static byte idleMode = 0;
	public static byte defaultQueueSize = 2;
	public boolean active;
	public boolean visible;
	public short tickCount;
	public Bubble bubble;
	public Vector queue;
	public boolean climbing;
	public int jumpOffset;
	public byte jumpVelocity;
	public int frame;
	public boolean locked;
	public static byte leftDirection = Walker.defaultQueueSize;
	public static byte altFrame = Walker.defaultQueueSize;
	public byte motion;

	public Walker() {
		this.direction = Walker.defaultQueueSize;
		this.active = false;
		this.visible = false;
		this.tickCount = 0;
		this.queue = new Vector();
	}

	public void paint(Graphics g) {
		// Bubbles are hidden while the main menu is the current screen.
		if (this.bubble == null || GameCanvas.currentScreen == MainMenu.getInstance()) {
			return;
		}

		this.bubble.paint(g);
	}

	public final void setPosition(int x, int y) {
		this.startX = x;
		super.width = x;
		this.startY = y;
		super.height = y;
	}

	public void update() {
		if (this.bubble == null) {
			return;
		}

		// The bubble sits 12 units above y minus flags.
		this.bubble.setPosition(super.width, super.height - super.flags - 12);
		if (this.bubble.update()) {
			this.bubble = null;
			this.showNext();
		}

	}

	private void showNext() {
		if (this.bubble == null && this.queue.size() > 0) {
			this.bubble = (Bubble) this.queue.elementAt(0);
			this.queue.removeElementAt(0);
		}

	}

	public boolean moveBy(int dx, int dy) {
		// Returns true when no step is taken and false when a velocity was set. States -1 and 14
		// stop at once, and states 2, 4 and 10 are kept and also stop. Any other state becomes
		// state 1.
		if (this.state == -1 || this.state == 14) {
			this.velX = 0;
			this.velY = 0;
			return true;
		} else {
			if (this.state != 10) {
				if (this.state != 2 && this.state != 4) {
					this.state = 0;
				}
			}

			if (this.state != 0 && this.state != 1) {
				this.velX = 0;
				this.velY = 0;
				return true;
			} else {
				this.state = 1;
				int x = super.width;
				int y = super.height;
				// With alignment 2, the walkability test starts from the start position instead of
				// the current one.
				if (super.alignment == 2) {
					x = this.startX;
					y = this.startY;
				}

				if (GameMap.isWalkable(x + dx, y + dy)) {
					// Only an axis with a non-zero delta gets a new velocity of plus or minus
					// moveStep; the other axis keeps its previous velocity.
					if (dx != 0) {
						if (dx > 0) {
							this.velX = this.moveStep;
						} else {
							this.velX = -this.moveStep;
						}
					}

					if (dy != 0) {
						if (dy > 0) {
							this.velY = this.moveStep;
						} else {
							this.velY = -this.moveStep;
						}
					}

					return false;
				} else {
					this.velX = 0;
					this.velY = 0;
					return true;
				}
			}
		}
	}

	public final boolean tryGrab(int dx, int dy) {
		// Only states 0 and 1 try a grab, and a destination tile of type 90 refuses at once.
		if (this.state != 0 && this.state != 1) {
			return false;
		} else {
			int here;
			if ((here = GameMap.getTileType(super.width + dx, super.height + dy)) == 90) {
				return false;
			} else {
				int x = super.width;
				if (super.alignment == 0) {
					// With alignment 0, the probe x moves 7 toward dx: x 100 with dx 4 probes
					// columns 107 and 111.
					x += dx < 0 ? -7 : 7;
				}

				byte targetTile = 80;
				int ahead;
				// A horizontal step looks for type-80 tiles 24 above and then 24 below, and a
				// vertical step 24 left and then 24 right; both the tile beside and the one ahead
				// must match. On a match, the velocity turns toward that side, the start
				// coordinate across the step is stored and the position is sent.
				if (dx != 0) {
					ahead = GameMap.getTileType(x + dx, super.height - 24);
					here = GameMap.getTileType(x, super.height - 24);
					if (ahead == targetTile && here == targetTile) {
						this.velY = -this.moveStep;
						this.startX = x;
						WorldScreen.getInstance().sendCurrentPosition();
						return true;
					}

					ahead = GameMap.getTileType(x + dx, super.height + 24);
					here = GameMap.getTileType(x, super.height + 24);
					if (ahead == targetTile && here == targetTile) {
						this.velY = this.moveStep;
						this.startX = x;
						WorldScreen.getInstance().sendCurrentPosition();
						return true;
					}
				} else if (dy != 0) {
					ahead = GameMap.getTileType(x - 24, super.height + dy);
					here = GameMap.getTileType(x - 24, super.height);
					if (ahead == targetTile && here == targetTile) {
						this.velX = -this.moveStep;
						this.startY = super.height;
						WorldScreen.getInstance().sendCurrentPosition();
						return true;
					}

					ahead = GameMap.getTileType(x + 24, super.height + dy);
					here = GameMap.getTileType(x + 24, super.height);
					if (ahead == targetTile && here == targetTile) {
						this.velX = this.moveStep;
						this.startY = super.height;
						WorldScreen.getInstance().sendCurrentPosition();
						return true;
					}
				}

				return false;
			}
		}
	}

	public final void say(int type, String message, byte style) {
		this.enqueue(type, message, style);
	}

	public final void enqueue(int type, String message, byte style) {
		this.queue.addElement(new Bubble(type, message, style));
		this.showNext();
	}
}
