/*
 * Moving piece that eases its current position toward a target and is drawn by the canvas layout
 * in several styles. The code splits into a column (code mod 4) and a row (code divided by 4), and
 * half is 1 for columns 2 and 3. Each draw method hands this tween to a GameCanvas.layout routine.
 * step advances the motion by one tick and reports progress.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Tween
{
    public byte code;
    public boolean flagA;
    public int half;
    public int row;
    public byte state;
    public int curX;
    public int targetX;
    public int[] table;
    public int speed;
    public int column;
    public int targetY;
    public boolean flagB;
    public int curY;


    public Tween(byte code)
    {
        super();

        this.code = code;
        this.state = 0;
        // Code 6 gives column 2, row 1 and half 1.
        this.column = this.code % 4;
        this.row = this.code / 4;
        // Thirteen slots where slot i holds i, with slot 0 left at 0.
        int[] values = new int[13];
        this.half = this.column < 2 ? 0 : 1;
        values[1] = 1;
        values[2] = 2;
        values[3] = 3;
        values[4] = 4;
        values[5] = 5;
        values[6] = 6;
        values[7] = 7;
        values[8] = 8;
        values[9] = 9;
        values[10] = 10;
        values[11] = 11;
        values[12] = 12;
        this.table = values;
    }


    public Tween(byte code, boolean shifted)
    {
        this(code);

        if(shifted)
        {
            // Same order, rotated so that 11 and 12 come first
            int[] values = new int[13];
            values[0] = 11;
            values[1] = 12;
            // Slot 2 keeps the default 0.
            values[3] = 1;
            values[4] = 2;
            values[5] = 3;
            values[6] = 4;
            values[7] = 5;
            values[8] = 6;
            values[9] = 7;
            values[10] = 8;
            values[11] = 9;
            values[12] = 10;
            this.table = values;
        }
    }


    public final void paintFront(Graphics graphics)
    {
        GameCanvas.layout.drawTweenFront(graphics, this);
    }


    public final void paintBack(Graphics graphics)
    {
        GameCanvas.layout.drawTweenBack(graphics, this);
    }


    public final void paintOverlay(Graphics graphics)
    {
        GameCanvas.layout.drawTweenOverlay(graphics, this);
    }


    public final void paintWithFlag(Graphics graphics, boolean flag)
    {
        GameCanvas.layout.drawTweenWithFlag(graphics, this, flag);
    }


    public final void draw(Graphics graphics)
    {
        paintOverlay(graphics);
    }


    public final void drawStacked(Graphics graphics)
    {
        paintFront(graphics);
    }


    public final void drawHalf(Graphics graphics)
    {
        paintBack(graphics);
    }


    public final void drawSmall(Graphics graphics, boolean sideways)
    {
        paintWithFlag(graphics, sideways);
    }


    /**
     * Returns -1 when already at the target, 1 or 2 while easing, and 0 on the tick that snaps to
     * the target.
     */
    public final int step()
    {
        if(this.curX == this.targetX && this.curY == this.targetY)
        {
            return -1;
        }

        // While either half-gap is above 1, each axis moves half of its remaining gap, rounded
        // toward zero. From x 0 to 20 it goes 10, 15, 17; then half of 3 is 1, so the next call
        // snaps.
        if(Math.abs((this.targetX - this.curX) / 2) > 1 || Math.abs((this.targetY - this.curY) / 2) > 1)
        {
            if(this.curX != this.targetX)
            {
                this.curX += (this.targetX - this.curX) / 2;
            }

            if(this.curY != this.targetY)
            {
                this.curY += (this.targetY - this.curY) / 2;
            }

            // Returns 2 once the distance left is within a fifth of speed, otherwise 1.
            if(GameUtils.distance(this.curX, this.curY, this.targetX, this.targetY) <= this.speed / 5)
            {
                return 2;
            }

            return 1;
        }

        // Small gaps close in one jump, because halving a gap of 1 gives 0 and would never arrive.
        this.curX = this.targetX;
        this.curY = this.targetY;

        return 0;
    }
}
