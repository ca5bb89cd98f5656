/*
 * Mutable record of a unit's position, count, speed, health, maximum health, radius and
 * visibility. alive starts false because the constructor leaves it unset.
 */
package unnamed;

public final class UnitStats
{

    public UnitStats(int x, int y, int maxHealth, int radius, int count, 
            int speed, int health, int extra, boolean visible)
    {
        this.x = x;
        this.y = y;
        this.count = count;
        this.speed = speed;
        this.health = health;
        this.maxHealth = maxHealth;
        this.radius = radius;
        this.visible = visible;
    }

    public int x;
    public int y;
    public int count;
    public int speed;
    public int health;
    public int maxHealth;
    public int radius;
    public boolean alive;
    public boolean visible;
}
