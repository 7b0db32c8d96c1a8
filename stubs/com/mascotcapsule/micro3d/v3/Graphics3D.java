/*
 * Stand-in for the phone's Mascot Capsule v3 API, which no registry serves: binds to the 2D
 * target as the phone does; its draws draw nothing.
 */
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D
{
    public Graphics3D()
    {
    }

    public void bind(Graphics g)
    {
    }

    public void release(Graphics g)
    {
    }

    public void flush()
    {
    }

    public void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect)
    {
    }

    public void renderPrimitives(Texture texture, int x, int y, FigureLayout layout, Effect3D effect, int command, int numPrimitives, int[] vertices, int[] normals, int[] textureCoords, int[] colors)
    {
    }
}
