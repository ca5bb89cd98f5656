/*
 * Moves a unit that follows a MapActor around the map, wandering near it, and draws its sprite and
 * an optional health bar. Each time the actor moves far enough, a point is added to a queue of
 * waypoints. update either waits in an idle or turning pose, or starts a leg toward the next
 * target through initTarget and then computePath, or advances along the current leg with showNext,
 * which calls resetMovement on arrival. The unit's position lives in width and height, and the
 * target's x and y live in row and column. state indexes frameSequences, where 1 is moving and the
 * other states are waiting poses, and frameIndex steps through the 12 entries.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

public final class PatrolEnemy
  extends MovingUnit
{
  /**
   * The followed actor; its position, facing, health percent, lock flag and pet sprite id all
   * drive this unit.
   */
  public MapActor target2;
  /**
   * GridCell points queued by update when the actor moves, and consumed front first by initTarget.
   */
  private Vector waypoints;
  /**
   * Last queued point, including its side offset; the next waypoint is queued once the actor is
   * more than 40 from this point.
   */
  private int lastTargetX;
  private int lastTargetY;
  /**
   * Read from the pet sprite's flags4; it sets the animation rate, the odds of the turning pose
   * and both leg speeds.
   */
  private int speedLevel;
  private int speed;
  private int stepRange;
  /**
   * Vertical offset added to the sprite; it swings between -4 and 4 while bobbing is on.
   */
  private int bobOffset;
  private int bobDirection;
  /**
   * Set once by paint for sprites whose frame ends more than 10 above the anchor; it turns on
   * bobbing, forces pose 2 while waiting and selects frameImages[0].
   */
  private boolean facingLeft;
  /**
   * Two images drawn centred under the sprite: index 0 when facingLeft is set and index 1
   * otherwise.
   */
  public static Image[] frameImages = new Image[2];
  // Per state, the sprite frame shown at each of the 12 animation steps
  private static final byte[][] frameSequences;
  
  public PatrolEnemy(MapActor pointTarget)
  {
    this.waypoints = new Vector();
    this.stepRange = 4;
    this.target2 = pointTarget;
    this.target = new GridCell();
    // The start spot is random, within 40 units left or right and 20 up or down of the actor; both
    // the unit and the leg start are placed there.
    this.target.row = (this.target2.width - 40 + GameUtils.randomInt(80));
    this.target.column = (this.target2.height - 20 + GameUtils.randomInt(40));
    this.startX = (this.width = this.target.row);
    this.startY = (this.height = this.target.column);
    this.speedLevel = ((SpriteLayer)RecordCache.getSprite(this.target2.petId)).flags4;
  }
  
  public final void initTarget()
  {
    // Queued waypoints take priority over wandering.
    if (this.waypoints.size() > 0)
    {
      GridCell next = (GridCell)this.waypoints.elementAt(0);
      this.target.row = next.row;
      this.target.column = next.column;
      this.waypoints.removeElementAt(0);
    }
    else
    {
      int offset = GameUtils.randomInt(20) - 10;
      // Only wander while staying close to the player
      if (GameUtils.abs(this.target.row + offset - ((Widget)GameMidlet.player).width) >= 35) {
        offset = 0;
      }
      this.target.row += offset;
      // The wander target keeps the unit's current y, so wandering moves only horizontally.
      this.target.column = this.height;
    }
    // Bounds are clamped against columns * 24 and rows * 24; each branch returns, so only the
    // first out-of-range bound is fixed per call.
    if (this.target.row < 0)
    {
      this.target.row = 5;
      return;
    }
    if (this.target.row > GameMap.columns * 24)
    {
      this.target.row = (GameMap.columns * 24 - 5);
      return;
    }
    if (this.target.column < 0)
    {
      this.target.column = 5;
      return;
    }
    if (this.target.column > GameMap.rows * 24 - 24)
    {
      this.target.column = (GameMap.rows * 24 - 30);
    }
  }
  
  public final void chooseTarget()
  {
    initTarget();
  }
  
  public final void update()
  {
    // A speedLevel of 0, 1 or 2 steps the animation every third tick, every second tick or every
    // tick.
    if (GameCanvas.frameTick % (3 - this.speedLevel) == 0) {
      this.frameIndex += 1;
    }
    int frame = GameCanvas.frameTick;
    if ((0 == 0) && (this.state == 1) && (this.height == this.startY) && (this.facingLeft))
    {
      // Bobbing happens only while moving, level with the leg start and with facingLeft set: the
      // offset climbs to 4, turns, falls to -4 and turns again.
      if (this.bobDirection == 1)
      {
        this.bobOffset += 1;
        if (this.bobOffset > 3) {
          this.bobDirection = -1;
        }
      }
      else
      {
        this.bobOffset -= 1;
        if (this.bobOffset < -3) {
          this.bobDirection = 1;
        }
      }
    }
    // Wraps at 12, the length of each frame sequence.
    if (this.frameIndex >= 12) {
      this.frameIndex = 0;
    }
    PatrolEnemy enemy = this;
    // Queue a new waypoint whenever the followed actor has moved far enough
    if ((enemy.lastTargetX != enemy.target2.width) || (enemy.lastTargetY != enemy.target2.height))
    {
      int distance = GameUtils.distance(enemy.lastTargetX, enemy.lastTargetY, enemy.target2.width, enemy.target2.height);
      // Distance is measured from the last queued point, so an actor walking steadily leaves a
      // trail of points about 40 apart.
      if (distance > 40)
      {
        // The side offset is 10 to 29 to one side, or to the other side when the actor's facing is
        // 0; it is kept only when the tile at that spot is type 80.
        int offset = 10 + GameUtils.randomInt(20);
        if (enemy.target2.facing == 0) {
          offset = -(10 + GameUtils.randomInt(20));
        }
        if (GameMap.getTileType(enemy.target2.width + offset, enemy.target2.height) != 80) {
          offset = 0;
        }
        enemy.waypoints.addElement(new GridCell(enemy.target2.width + offset, enemy.target2.height));
        enemy.lastTargetX = (enemy.target2.width + offset);
        enemy.lastTargetY = enemy.target2.height;
      }
    }
    if (this.state != 1) {
      if (this.waitTicks > 0)
      {
        // The pose is re-rolled only at the start of each 12-step cycle. A roll of 2, out of 0 to
        // 2 + 2 * speedLevel, turns to a random facing; any other roll idles in pose 0.
        if (this.frameIndex == 0)
        {
          this.state = ((byte)GameUtils.randomInt(3 + (this.speedLevel << 1)));
          if (this.state != 2) {
            this.state = 0;
          } else {
            this.facing = ((byte)GameUtils.randomPick(0, Walker.defaultQueueSize));
          }
          if (this.facingLeft) {
            this.state = 2;
          }
        }
        this.waitTicks -= 1;
        // Falling more than 35 behind cuts the wait short, and the next leg then uses speed 4.
        if (GameUtils.distance(this.width, this.height, this.target2.width, this.target2.height) > 35)
        {
          super.resetMovement();
          this.waitTicks = 0;
          this.speed = 4;
        }
      }
      else
      {
        enemy = this;
        initTarget();
        // Faces Walker.defaultQueueSize, the value paint mirrors for, when the target is at or
        // left of the current x, and faces 0 otherwise.
        this.facing = ((byte)(this.target.row <= this.width ? Walker.defaultQueueSize : 0));
        // initTarget must run first so that computePath sees the new target.
        computePath();
        this.state = 1;
      }
    }
    else {
      showNext();
    }
  }
  
  /**
   * Runs when a leg ends and starts a wait of 50 to 149 updates. If waypoints are queued, the next
   * leg starts at once instead, at the faster speed 2 + speedLevel.
   */
  public final void resetMovement()
  {
    super.resetMovement();
    this.waitTicks = (50 + GameUtils.randomInt(100));
    if (this.waypoints.size() > 0)
    {
      PatrolEnemy enemy = this;
      initTarget();
      this.facing = ((byte)(this.target.row <= this.width ? Walker.defaultQueueSize : 0));
      computePath();
      this.state = 1;
      this.waitTicks = 0;
      // travelSteps restarts at 1 so that showNext measures the new leg from its start.
      this.travelSteps = 1;
      this.speed = (2 + this.speedLevel);
      return;
    }
    // Wander legs use a random speed from 1 to speedLevel.
    this.speed = (1 + GameUtils.randomInt(this.speedLevel));
  }
  
  public final void paint(Graphics graphics)
  {
    // Culls with a 15-unit margin on each side of the view; vertical position is not tested.
    if ((this.width + 15) * Widget.defaultScale < Camera.getInstance().offsetX) {
      return;
    }
    if ((this.width - 15) * Widget.defaultScale > Camera.getInstance().offsetX + GameCanvas.screenWidth) {
      return;
    }
    if (this.target2.locked) {
      return;
    }
    if ((GameCanvas.screenMode > 0) && (GameCanvas.currentScreen == MainMenu.getInstance())) {
      return;
    }
    SpriteLayer spriteDef = (SpriteLayer)RecordCache.getSprite(this.target2.petId);
    if (spriteDef.kind == -1) {
      return;
    }
    // Sprite kinds of 2000 and above take whole images from the NPC entries; lower kinds cut a
    // region from a shared record image through frameTable.
    if (spriteDef.kind >= 2000)
    {
      ImageFrame imageFrame = RecordCache.getNpcEntry(spriteDef.spriteIds[frameSequences[this.state][this.frameIndex]]);
      if (imageFrame.state == -1) {
        return;
      }
      if ((!this.facingLeft) && (spriteDef.offsetY[0] + imageFrame.height < -10) && (imageFrame.height > 0))
      {
        this.facingLeft = true;
        this.bobDirection = 1;
      }
      // Both draws use the frame for the current state and step, and its offsetX is mirrored when
      // facing equals Walker.defaultQueueSize. With both scales at 1, offsetX -4 and width 16, the
      // frame normally spans x-4 to x+12; mirrored, it starts at x - 4 - (-8 + 16) = x-12 and
      // spans x-12 to x+4.
      graphics.drawImage(frameImages[this.facingLeft ? 0 : 1], this.width * Widget.defaultScale, (this.height - 1) * Widget.defaultScale, 3);
      graphics.drawRegion(imageFrame.image, 0, 0, imageFrame.width, imageFrame.height, this.facing, this.width * Widget.defaultScale + spriteDef.offsetX[frameSequences[this.state][this.frameIndex]] * Widget.defaultScale - (this.facing == Walker.defaultQueueSize ? (spriteDef.offsetX[frameSequences[this.state][this.frameIndex]] * MenuScreen.scale << 1) + imageFrame.width * MenuScreen.scale : 0), (this.height + this.bobOffset) * Widget.defaultScale + spriteDef.offsetY[frameSequences[this.state][this.frameIndex]] * Widget.defaultScale, 0);
      return;
    }
    SpriteFrame2 spriteFrame = RecordCache.frameTable[spriteDef.spriteIds[frameSequences[this.state][this.frameIndex]]];
    if ((!this.facingLeft) && (spriteDef.offsetY[0] + spriteFrame.height < -10) && (spriteFrame.height > 0))
    {
      this.facingLeft = true;
      this.bobDirection = 1;
    }
    graphics.drawImage(frameImages[this.facingLeft ? 0 : 1], this.width * Widget.defaultScale, (this.height - 1) * Widget.defaultScale, 3);
    graphics.drawRegion(RecordCache.getRecord(spriteFrame.imageIndex).image, spriteFrame.srcX * Widget.defaultScale, spriteFrame.srcY * Widget.defaultScale, spriteFrame.width * Widget.defaultScale, spriteFrame.height * Widget.defaultScale, this.facing, this.width * Widget.defaultScale + spriteDef.offsetX[frameSequences[this.state][this.frameIndex]] * Widget.defaultScale - (this.facing == Walker.defaultQueueSize ? (spriteDef.offsetX[frameSequences[this.state][this.frameIndex]] * MenuScreen.scale << 1) + spriteFrame.width * MenuScreen.scale : 0), (this.height + this.bobOffset) * Widget.defaultScale + spriteDef.offsetY[frameSequences[this.state][this.frameIndex]] * Widget.defaultScale, 0);
  }
  
  /**
   * Draws at the given screen point rather than the world position: a bar 20 wide and 3 tall sits
   * 10 above the sprite's y offset, with the sprite drawn below it as in paint.
   */
  public final void paintHealthBar(Graphics graphics, int x, int y, int percent)
  {
    SpriteLayer spriteDef = (SpriteLayer)RecordCache.getSprite(this.target2.petId);
    if (spriteDef.kind == -1) {
      return;
    }
    int barY = y + spriteDef.offsetY[frameSequences[this.state][this.frameIndex]];
    ScrollPanel.fillBox(x - 10, barY - 10, 20, 3, 11381824, graphics);
    graphics.setColor(11072024);
    graphics.drawRect(x - 10, barY - 10, 20, 3);
    // The fill width is percent * 20 / 100, so 50 gives 10 and 100 gives 20.
    ScrollPanel.fillBox(x - 9, barY - 9, percent * 20 / 100, 2, 16644608, graphics);
    if (spriteDef.kind >= 2000)
    {
      ImageFrame imageFrame = RecordCache.getNpcEntry(spriteDef.spriteIds[frameSequences[this.state][this.frameIndex]]);
      if (imageFrame.state == -1) {
        return;
      }
      graphics.drawImage(frameImages[this.facingLeft ? 0 : 1], x, y - 1, 3);
      graphics.drawRegion(imageFrame.image, 0, 0, imageFrame.width, imageFrame.height, this.facing, x + spriteDef.offsetX[frameSequences[this.state][this.frameIndex]] * Widget.defaultScale - (this.facing == Walker.defaultQueueSize ? (spriteDef.offsetX[frameSequences[this.state][this.frameIndex]] * MenuScreen.scale << 1) + imageFrame.width * MenuScreen.scale : 0), barY + this.bobOffset, 0);
      return;
    }
    SpriteFrame2 spriteFrame = RecordCache.frameTable[spriteDef.spriteIds[frameSequences[this.state][this.frameIndex]]];
    graphics.drawImage(frameImages[this.facingLeft ? 0 : 1], x, y - 1, 3);
    graphics.drawRegion(RecordCache.getRecord(spriteFrame.imageIndex).image, spriteFrame.srcX * Widget.defaultScale, spriteFrame.srcY * Widget.defaultScale, spriteFrame.width * Widget.defaultScale, spriteFrame.height * Widget.defaultScale, this.facing, x + spriteDef.offsetX[frameSequences[this.state][this.frameIndex]] * Widget.defaultScale - (this.facing == Walker.defaultQueueSize ? (spriteDef.offsetX[frameSequences[this.state][this.frameIndex]] * MenuScreen.scale << 1) + spriteFrame.width * MenuScreen.scale : 0), barY + this.bobOffset, 0);
  }
  
  /**
   * A healthier actor means faster movement: step is speed scaled by the actor's health percent,
   * at full speed from 70 upward, and never less than 1. Speed 4 at 50 percent gives a step of 2.
   */
  public final void showNext()
  {
    int step = this.speed * this.target2.healthPercent / 100;
    if (this.target2.healthPercent >= 70) {
      step = this.speed;
    }
    if (step <= 0) {
      step = 1;
    }
    // The position is recomputed from the leg start on each call as travelSteps steps along
    // heading, with the trig product shifted down by 10 bits, so rounding does not build up from
    // step to step.
    int dx = step * (this.travelSteps * GameUtils.cos(GameUtils.normalizeAngle(this.heading)) >> 10);
    // y is negated so that a positive sine moves the unit up the screen.
    int dy = -step * (this.travelSteps * GameUtils.sin(GameUtils.normalizeAngle(this.heading))) >> 10;
    this.width = (this.startX + dx);
    this.height = (this.startY + dy);
    int travelled = GameUtils.distance(this.startX, this.startY, this.width, this.height);
    this.travelSteps += 1;
    // The leg ends once the straight-line distance from the start exceeds targetDist.
    if (travelled > this.targetDist) {
      resetMovement();
    }
  }
  
  static
  {
    // Pose 0 shows frame 3 throughout; pose 1 alternates frames 0 and 1, and pose 2 alternates
    // frames 2 and 3, three steps each.
    byte[][] sequences = new byte[3][];
    sequences[0] = new byte[] { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 };
    byte[] alternating = new byte[12];alternating[3] = 1;alternating[4] = 1;alternating[5] = 1;alternating[9] = 1;alternating[10] = 1;alternating[11] = 1;sequences[1] = alternating;
    sequences[2] = new byte[] { 2, 2, 2, 3, 3, 3, 2, 2, 2, 3, 3, 3 };
    frameSequences = sequences;
  }
}
