/*
 * Simulates and draws a field of falling particles across the map around the camera. Depending on
 * the mode, each particle is a small rectangle, a sprite frame, a shared animation or a sprite
 * row. The constructor fills a Vector of Projectile objects whose x and y sit in width and height
 * as tenths of a pixel. update moves them each tick, and paint translates the graphics by the
 * camera offset and draws the ones in view. A static gust level, shared by every instance, pushes
 * particles sideways in one static drift direction. A particle that falls past its floor is
 * respawned while the effect is not visible and removed while it is; once the list is empty the
 * effect unregisters itself.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ParticleEffect
  extends Drawable
{
  /**
   * Sprite sheet for mode 1, loaded on first use and kept for every later instance.
   */
  private static SpriteSheet sharedSprites;
  /**
   * Sprite sheet for mode 3; it is reloaded every time a mode 3 effect is built.
   */
  private static SpriteSheet sharedSpritesAlt;
  private byte mode = 0;
  private int count = 0;
  /**
   * Seconds of the mode 2 fade already handled, compared against wall-clock seconds since
   * startTime.
   */
  public int elapsedSeconds;
  private int startTime;
  /**
   * Sideways push per tick in tenths of a pixel, multiplied by drift; 5 is the resting level that
   * a gust rises from and decays back to.
   */
  private static int burstLevel = 5;
  private static int burstCooldown;
  /**
   * Direction of the push, -1 or 1, picked once when the class loads, so every effect is pushed
   * the same way.
   */
  private static int drift = GameUtils.randomPick(1, -1);
  private Vector particles = new Vector();
  
  public final void unregister()
  {
    super.unregister();
  }
  
  public ParticleEffect(int type, int amount)
  {
    this.mode = ((byte)type);
    // Gives 10 particles per unit of amount, or 5 when the menu scale is 1; modes 0, 1 and 3
    // replace this value below, and only mode 2 keeps it.
    this.count = (amount * 10);
    if (MenuScreen.scale == 1) {
      this.count = (amount * 5);
    }
    this.startTime = ((int)(System.currentTimeMillis() / 1000L));
    switch (type)
    {
    case 0: 
      // Count follows screen area: a 240 by 320 screen gives 76800 / 1000 + 50 = 126 particles.
      this.count = (GameCanvas.screenWidth * GameCanvas.screenHeight / 1000 + 50);
      break;
    case 2: 
      break;
    case 1: 
      this.count = 30;
      // The null check means the sheet is loaded only once; the packed resource set is opened just
      // for the load and disposed right after it.
      if (sharedSprites == null)
      {
        PackedResources.load(StringTable.particlePack);
        sharedSprites = SpriteSheet.load(SoundPlayer.decodeText(">eueh", (11 * 9 + (3 + 3)) / (11 + 11)), 16 * MenuScreen.scale, 10 * MenuScreen.scale);
        PackedResources.dispose();
      }
      break;
    case 3: 
      this.count = (GameCanvas.screenWidth * GameCanvas.screenHeight / 1000);
      PackedResources.load(StringTable.particlePack);
      sharedSpritesAlt = SpriteSheet.load(NumericKeypad.toString("\u007fu,/+", ((5 << 2) + (2 + 2)) / (5 + 5)), 5 * MenuScreen.scale, 5 * MenuScreen.scale);
      PackedResources.dispose();
    }
    for (int i = 0; i < this.count; i++)
    {
      // y starts anywhere from two screen heights above the camera top down to the camera top, in
      // tenths, so particles fall into view over time.
      Projectile particle = new Projectile(0, (Camera.getInstance().offsetY - (GameCanvas.screenHeight << 1) + GameUtils.randomInt(GameCanvas.screenHeight << 1)) * 10);
      // x spans the whole map width plus half a screen on each side, in tenths.
      particle.width = ((-GameCanvas.screenWidth / 2 + GameUtils.randomInt(GameMap.columns * GameMap.tileSize + GameCanvas.screenWidth)) * 10);
      // Modes 2 and 3 use layers 0 to 2 and the others use 0 to 3; the layer drives speed, size,
      // floor and parallax.
      if ((type == 3) || (this.mode == 2)) {
        particle.layer = GameUtils.randomInt(3);
      } else {
        particle.layer = GameUtils.randomInt(4);
      }
      // frameCount is 16, 20 or 24, and frame starts at a random point so particles do not animate
      // in step.
      particle.frameCount = (16 + (GameUtils.randomInt(3) << 2));
      particle.dx = GameUtils.randomPick(-1, 1);
      particle.frame = GameUtils.randomInt(particle.frameCount);
      particle.kind = ((byte)GameUtils.randomInt(20));
      this.particles.addElement(particle);
    }
    // Sort by layer so that nearer particles are drawn last
    if (type == 2) {
      // Exchange sort: any later particle with a lower layer is swapped into slot j, which leaves
      // the list in rising layer order.
      for (int j = 0; j < this.particles.size() - 1; j++)
      {
        Projectile first = (Projectile)this.particles.elementAt(j);
        for (int k = j + 1; k < this.particles.size(); k++)
        {
          Projectile other = (Projectile)this.particles.elementAt(k);
          if (first.layer > other.layer)
          {
            this.particles.setElementAt(first, k);
            this.particles.setElementAt(other, j);
            first = other;
          }
        }
      }
    }
  }
  
  public final void paint(Graphics graphics)
  {
    GameCanvas.resetGraphics(graphics);
    // After this translate, particle coordinates are drawn as world positions.
    graphics.translate(-Camera.getInstance().offsetX, -Camera.getInstance().offsetY);
    switch (this.mode)
    {
    case 0: 
      graphics.setColor(14540253);
      for (int i = 0; i < this.count; i++)
      {
        Projectile particle = (Projectile)this.particles.elementAt(i);
        // Parallax shift taken from camera x: layer 0 moves by a third of offsetX, layer 1 by a
        // sixth, layer 2 not at all and layer 3 by minus a sixth. With offsetX 120, layer 0 is
        // shifted by 40.
        int parallax = Camera.getInstance().offsetX * ((2 - particle.layer) * 20) / 120;
        graphics.fillRect(particle.width / 10 + parallax, particle.height / 10, 1, particle.layer + 1);
      }
      break;
    case 1: 
      for (int i = 0; i < this.count; i++)
      {
        Projectile particle = (Projectile)this.particles.elementAt(i);
        // A particle is drawn only when its scaled x is inside the view and its scaled y is below
        // the view top; there is no bottom test here.
        if ((particle.width * MenuScreen.scale / 10 > Camera.getInstance().offsetX) && (particle.width * MenuScreen.scale / 10 < Camera.getInstance().offsetX + GameCanvas.screenWidth) && (particle.height * MenuScreen.scale / 10 > Camera.getInstance().offsetY)) {
          // frame / (frameCount / 4) maps the cycle to sprite frames 0 to 3; with frameCount 20,
          // frame 13 gives 13 / 5 = 2.
          sharedSprites.drawFrame(particle.frame / (particle.frameCount / 4), particle.width * MenuScreen.scale / 10, particle.height * MenuScreen.scale / 10, 0, 3, graphics);
        }
      }
      break;
    case 2: 
      // Mode 2 draws the animation whose id is held in the inherited layer field; -1 means no
      // animation is set.
      if (this.layer == -1) {
        return;
      }
      Sprite animation = RecordCache.findJEntry(this.layer);
      for (int i = 0; i < this.count; i++)
      {
        Projectile particle = (Projectile)this.particles.elementAt(i);
        // animFrame advances for every particle, but it is wrapped back to 0 only for particles
        // drawn in view while an animation is present.
        particle.animFrame += 1;
        if ((particle.width * MenuScreen.scale / 10 > Camera.getInstance().offsetX) && (particle.width * MenuScreen.scale / 10 < Camera.getInstance().offsetX + GameCanvas.screenWidth) && (particle.height * MenuScreen.scale / 10 > Camera.getInstance().offsetY) && (particle.height * MenuScreen.scale / 10 < Camera.getInstance().offsetY + GameCanvas.clipHeight))
        {
          if (animation != null)
          {
            if (particle.animFrame >= animation.frameIndices.length) {
              particle.animFrame = 0;
            }
            animation.drawFrame(graphics, particle.width / 10, particle.height / 10, particle.animFrame);
          }
          // kind is a counter from 0 to 19 that steps only for particles in view.
          particle.kind = ((byte)(particle.kind + 1));
          if (particle.kind >= 20) {
            particle.kind = 0;
          }
        }
      }
      break;
    case 3: 
      for (int i = 0; i < this.count; i++)
      {
        Projectile particle = (Projectile)this.particles.elementAt(i);
        if ((particle.width * MenuScreen.scale / 10 > Camera.getInstance().offsetX) && (particle.width * MenuScreen.scale / 10 < Camera.getInstance().offsetX + GameCanvas.screenWidth) && (particle.height * MenuScreen.scale / 10 > Camera.getInstance().offsetY)) {
          // Mode 3 picks sheet row 2 - layer, so layer 0 uses row 2 and layer 2 uses row 0.
          sharedSpritesAlt.drawRow(2 - particle.layer, particle.width * MenuScreen.scale / 10, particle.height * MenuScreen.scale / 10, 0, graphics);
        }
      }
    }
  }
  
  public final void update()
  {
    // roll stays 1 except on ticks where frameTick % 6 is 3, where it ranges from 0 to 14; so a
    // gust can start only on such a tick, with odds of 1 in 15.
    int roll = 1;
    if (GameCanvas.frameTick % 6 == 3) {
      roll = GameUtils.randomInt(15);
    }
    // Occasionally start a gust that slowly dies down again
    if ((roll == 0) && (burstLevel == 5))
    {
      // A new gust starts only from the resting level: the level jumps to 5 to 24 and holds for 50
      // to 149 updates.
      burstLevel = (5 + GameUtils.randomInt(20));
      burstCooldown = (50 + GameUtils.randomInt(100));
    }
    if (burstCooldown > 0) {
      burstCooldown -= 1;
    }
    // Once the hold ends, the level drops by 1 on every fourth tick until it is back at 5.
    if ((burstCooldown == 0) && (burstLevel > 5) && (GameCanvas.frameTick % 4 == 2)) {
      burstLevel -= 1;
    }
    int j;
    int parallax;
    switch (this.mode)
    {
    case 0: 
      for (j = 0; j < this.count; j++)
      {
        Projectile particle = (Projectile)this.particles.elementAt(j);
        // Fall speed in tenths per tick: layer 0 gets 15 + 9 = 24 and layer 3 gets 60 + 0 = 60, so
        // higher layers fall faster.
        particle.height += (particle.layer + 1) * 15 + (3 - particle.layer) * 3;
        particle.age += 1;
        // Because + binds tighter than <<, x drifts by 4, 8, 12 or 16 tenths per tick for layers 0
        // to 3.
        particle.width += (particle.layer + 1 << 2);
        // The floor is higher for lower layers: layer 0 is recycled 200 pixels above the screen
        // bottom and layer 3 is recycled 50 pixels above it.
        if (particle.height / 10 > Camera.getInstance().offsetY + GameCanvas.screenHeight - (4 - particle.layer) * 50) {
          recycleParticle(particle);
        }
        parallax = Camera.getInstance().offsetX * ((2 - particle.layer) * 20) / 120;
        // Wrapping by screenWidth + 20 pixels keeps each particle, counting its parallax shift, in
        // a band from 10 pixels left of the view to 10 pixels right of it.
        if (particle.width / 10 + parallax < Camera.getInstance().offsetX - 10) {
          particle.width += (GameCanvas.screenWidth + 20) * 10;
        }
        if (particle.width / 10 + parallax > Camera.getInstance().offsetX + GameCanvas.screenWidth + 10) {
          particle.width -= (GameCanvas.screenWidth + 20) * 10;
        }
      }
      break;
    case 1: 
      for (j = 0; j < this.count; j++)
      {
        Projectile particle = (Projectile)this.particles.elementAt(j);
        particle.height += 10;
        // The horizontal move adds the particle's own step of plus or minus 1 pixel to the shared
        // gust push.
        particle.width += particle.dx * 10 + burstLevel * drift;
        particle.frame += 1;
        if (particle.frame >= particle.frameCount) {
          particle.frame = 0;
        }
        // The floor is the map bottom, raised by 80, 60, 40 or 20 pixels for layers 0 to 3.
        if (particle.height / 10 > GameMap.rows * GameMap.tileSize - (4 - particle.layer) * 20) {
          recycleParticle(particle);
        }
      }
      break;
    case 2: 
      // Thin out five particles for every second that passes
      if (System.currentTimeMillis() / 1000L - this.startTime > this.elapsedSeconds)
      {
        // Only one second of fade is handled per update, even if more seconds have passed.
        this.elapsedSeconds += 1;
        for (j = 0; j < 5; j++)
        {
          // Removing from index 0 drops the lowest layers first, because the list was sorted by
          // layer at construction.
          this.particles.removeElementAt(0);
          // If the list empties partway through the batch, the effect unregisters and does no more
          // work this tick.
          this.count = this.particles.size();
          if (this.count == 0)
          {
            super.unregister();
            return;
          }
        }
      }
      for (j = 0; j < this.count; j++)
      {
        Projectile particle = (Projectile)this.particles.elementAt(j);
        // Mode 2 particles fall 10, 15 or 20 tenths per tick by layer; mode 3 particles below fall
        // 12, 15 or 18.
        particle.height += (particle.layer + 2) * 5;
        particle.width += (particle.layer + 1 << 1) + burstLevel * drift;
        if (particle.height / 10 > GameMap.rows * GameMap.tileSize - (4 - particle.layer) * 20) {
          recycleParticle(particle);
        }
      }
      break;
    case 3: 
      for (j = 0; j < this.count; j++)
      {
        Projectile particle = (Projectile)this.particles.elementAt(j);
        particle.height += (particle.layer + 4) * 3;
        particle.width += (particle.layer + 1 << 1) + burstLevel * drift;
        if (particle.height / 10 > GameMap.rows * GameMap.tileSize - (4 - particle.layer) * 20) {
          recycleParticle(particle);
        }
      }
    }
  }
  
  /**
   * Handles a particle that has passed its floor. While the effect is not visible, the particle is
   * moved back to a random spot so the count stays fixed. While it is visible, the particle is
   * removed, the count shrinks, and the effect unregisters when none remain.
   */
  private void recycleParticle(Projectile particle)
  {
    if (!this.visible)
    {
      // The respawn y runs from centerY above the camera top down to two screen heights below that
      // point, in tenths.
      particle.height = ((Camera.getInstance().offsetY - GameCanvas.centerY + GameUtils.randomInt(GameCanvas.screenHeight << 1)) * 10);
      particle.width = ((-GameCanvas.screenWidth / 2 + GameUtils.randomInt(GameMap.columns * GameMap.tileSize + GameCanvas.screenWidth)) * 10);
    }
    else
    {
      this.particles.removeElement(particle);
      // count must track the list size, because the loops in update and paint run up to count.
      this.count = this.particles.size();
      if (this.particles.size() == 0) {
        super.unregister();
      }
    }
  }
}
