/*
 * Stand-in for the phone's Mascot Capsule v3 API, which no registry serves: the view transform,
 * screen centre and projection a draw uses; it keeps the transform the game reads back.
 */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout
{
    private AffineTrans trans;

    public FigureLayout(AffineTrans trans, int scaleX, int scaleY, int centerX, int centerY)
    {
        this.trans = trans;
    }

    public AffineTrans getAffineTrans()
    {
        return trans;
    }

    public void setAffineTrans(AffineTrans trans)
    {
        this.trans = trans;
    }

    public void setCenter(int x, int y)
    {
    }

    public void setPerspective(int near, int far, int angle)
    {
    }

    public void setPerspective(int near, int far, int width, int height)
    {
    }
}
