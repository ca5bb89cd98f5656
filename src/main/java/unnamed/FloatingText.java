/*
 * Short-lived on-screen text that can carry an image or a tile. It is built either as a signed
 * amount with an icon or as a plain label with a font choice. After an initial delay, update moves
 * it a little each call and removes it from GameCanvas.drawables once its age passes 40. paint
 * picks the scale and font from the current screen, then draws the text and at most one of the
 * image, a map tile or a cached tile.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FloatingText
{

    /**
     * Amount form: positive amounts get a plus sign, negative ones keep their minus, and zero
     * shows no text. For example, 5 becomes "+5" and -3 becomes "-3".
     */
    public FloatingText(int x, int y, int amount, int speed, Image icon, int wait, int sprite, int icon2)
    {
        text = "";
        isLabel = false;
        fontType = -1;
        spriteId = -1;
        iconId = -1;
        delay = wait;
        velocity = (byte)speed;
        screenX = x;
        screenY = y;
        if(amount > 0)
            text = "+";
        text = (new StringBuffer(String.valueOf(text))).append(amount).toString();
        if(amount == 0)
            text = "";
        image = icon;
        isLabel = false;
        fontType = -1;
        spriteId = (short)sprite;
        iconId = (short)icon2;
    }

    /**
     * Label form: the text is shown as given, and fontType 0 selects the left menu font while any
     * other value selects the right one.
     */
    public FloatingText(int x, int y, String label, int speed, int font, int wait)
    {
        text = "";
        isLabel = false;
        fontType = -1;
        spriteId = -1;
        iconId = -1;
        delay = wait;
        velocity = (byte)speed;
        screenX = x;
        screenY = y;
        text = label;
        age = 0;
        isLabel = true;
        fontType = (byte)font;
        spriteId = -1;
        iconId = -1;
    }

    public final void update()
    {
        if(delay > 0)
        {
            delay--;
            return;
        }
        // On ages 1 and 2, screenY drops by twice the velocity; after that it grows by the
        // velocity each call. With velocity 2, the changes are -4, -4, then +2 per call.
        age++;
        // Past age 40 the image is dropped and the object leaves the drawables list, but this call
        // still applies the move below.
        if(age > 40)
        {
            image = null;
            GameCanvas.drawables.removeElement(this);
        }
        if(age < 3)
        {
            screenY += -2 * velocity;
            return;
        } else
        {
            screenY += velocity;
            return;
        }
    }

    public final void paint(Graphics g)
    {
        if(GameCanvas.currentScreen == BattleScreen.instance)
            GameCanvas.resetGraphics(g);
        // Nothing is drawn while the start delay is still counting down.
        if(delay > 0)
            return;
        int scale = MenuScreen.scale;
        // Coordinates are multiplied by the menu scale, except in battle or results views, where
        // the scale is forced to 1.
        if(GameCanvas.currentScreen == BaseScreen.current && (BaseScreen.inBattle || BaseScreen.resultsShown) || GameCanvas.currentScreen == BattleScreen.instance)
            scale = 1;
        TextRenderer font = GameCanvas.fireMenuItem;
        if(isLabel)
            if(fontType == 0)
                font = GameCanvas.leftMenuItem;
            else
                font = GameCanvas.rightMenuItem;
        font.drawString(g, text, screenX * scale, screenY * scale, 2);
        // Without an image, a sprite tile takes precedence over an icon tile, drawn 5 units above
        // the text. An image is drawn only in the amount form.
        if(image == null)
        {
            if(spriteId != -1)
                MapStore.drawTile(g, spriteId, screenX * scale, (screenY - 5) * scale, 33);
            else
            if(iconId != -1)
                RecordCache.drawTile(g, iconId, screenX * scale, (screenY - 5) * scale, 33);
        } else
        if(!isLabel)
            g.drawImage(image, screenX * scale, screenY * scale, 33);
    }

    private String text;
    private int screenX;
    private int screenY;
    private byte velocity;
    private int age;
    private int delay;
    private Image image;
    private boolean isLabel;
    private byte fontType;
    private short spriteId;
    private short iconId;
}
