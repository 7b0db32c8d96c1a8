/*
 * Stand-in for the phone's Mascot Capsule v3 API, which no registry serves: the view transform,
 * screen centre and projection a draw uses.
 */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout
{
    private AffineTrans trans;
    private int scaleX, scaleY, centerX, centerY;
    private int near, far, angle, width, height;

    public FigureLayout(AffineTrans trans, int scaleX, int scaleY, int centerX, int centerY)
    {
        this.trans = trans;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        setCenter(centerX, centerY);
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
        centerX = x;
        centerY = y;
    }

    public void setPerspective(int near, int far, int angle)
    {
        this.near = near;
        this.far = far;
        this.angle = angle;
    }

    public void setPerspective(int near, int far, int width, int height)
    {
        this.near = near;
        this.far = far;
        this.width = width;
        this.height = height;
    }
}
