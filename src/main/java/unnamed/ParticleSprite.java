/*
 * Drawable that paints a box whose position and size come from a Projectile's fields. update grows
 * width by dx and height by a rising age step until height reaches frameCount, then zeroes dx and
 * age.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ParticleSprite extends Drawable
{

    public ParticleSprite(TownScreen screen, Projectile projectile)
    {
        this.projectile = projectile;
    }

    public final void paint(Graphics g)
    {
        ScrollPanel.fillBox(((Widget) (projectile)).width * MenuScreen.scale, ((Widget) (projectile)).height * MenuScreen.scale, projectile.phase, projectile.layer, 0x5a5b06, g);
    }

    public final void update()
    {
        // Height grows by the current age, which then rises, so ages 0, 1 and 2 add 0, 1 and 2.
        if(((Widget) (projectile)).height < projectile.frameCount)
        {
            ((Widget) (projectile)).width += projectile.dx;
            ((Widget) (projectile)).height += projectile.age;
            projectile.age++;
        } else
        {
            projectile.dx = 0;
            projectile.age = 0;
        }
    }

    private final Projectile projectile;
}
