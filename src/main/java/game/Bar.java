/*
 * Draws a vertical scroll bar as an outlined track with a filled thumb, both in the same colour,
 * whose offset follows a step counter changed by up, down and posReSet.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class Bar
{

    private int x;
    private int y;
    private int width;
    private int maxHeight;
    private int minHeight;
    private int posNow;
    private int posMax;

    public Bar(int x, int y, int width, int maxHeight, int posOffset, int posMax)
    {
        this.width = width;
        // With x of zero or less the bar is right-aligned, e.g. width 6 gives x = 228.
        this.x = 234 - width;
        if(x > 0)
            this.x = x;
        this.y = y;
        this.maxHeight = maxHeight;
        posNow = 0;
        this.posMax = posMax;
        if(posMax == 0)
            minHeight = maxHeight;
        else
            minHeight = posOffset * maxHeight / posMax;
        if(minHeight > maxHeight)
            minHeight = maxHeight;
        // The thumb height ends up as four ninths of the track, e.g. maxHeight 90 gives 40.
        minHeight = 4 * maxHeight / 9;
    }

    public void draw(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        int yBarMin;
        if(posMax == 0)
            yBarMin = y;
        else
            yBarMin = y + ((maxHeight - minHeight) * posNow) / (-posMax);
        g.setColor(0xAC6318);
        g.drawRect(x, y, width, maxHeight);
        g.setColor(0xAC6318);
        g.fillRect(x, yBarMin, width, minHeight);
    }

    public void up()
    {
        posNow--;
    }

    public void down()
    {
        posNow++;
    }

    public void posReSet()
    {
        posNow = 0;
    }
}
