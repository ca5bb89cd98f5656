/*
 * Holds one entity's position, with x in width and y in height, plus many public fields that other
 * code reads and writes; ParticleEffect uses it as a particle. update and paint forward to sprite,
 * which must be set before either of them is called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Projectile
  extends Widget
{
  public Drawable sprite;
  public int age;
  public int dx;
  public int phase;
  public int layer;
  public int frame = 0;
  public int frameCount;
  public int animFrame;
  public byte kind = 0;
  public short spawnFrame;
  public boolean visible;
  public boolean dead;
  public short spawnY;
  public short spawnX;
  public short spawnWidth;
  public int vx;
  public int vy;
  public int tag;
  public byte amount;
  public byte turnDir;
  public boolean matched;
  public short targetX;
  public short targetY;
  
  public Projectile() {}
  
  public Projectile(int x, int y)
  {
    this.width = x;
    this.height = y;
  }
  
  /**
   * Records the start point and frame, truncating x and y to short, and makes the start point the
   * initial target.
   */
  public Projectile(int x, int y, int frame)
  {
    this.width = x;
    this.height = y;
    this.spawnX = ((short)x);
    this.spawnY = ((short)y);
    this.spawnFrame = ((short)frame);
    this.frame = frame;
    this.targetX = this.spawnX;
    this.targetY = this.spawnY;
  }
  
  public final void update()
  {
    this.sprite.update();
  }
  
  public final void paint(Graphics graphics)
  {
    this.sprite.paint(graphics);
  }
}
