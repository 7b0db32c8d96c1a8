/*
 * Stand-in for the phone's Mascot Capsule v3 API, which no registry serves: opens a model
 * resource as the phone does, without parsing it.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;
import java.io.InputStream;

public class Figure
{
    private Texture texture;
    private ActionTable action;
    private int frame;

    public Figure(String name) throws IOException
    {
        InputStream in = Figure.class.getResourceAsStream(name);
        if (in == null)
            throw new IOException(name);
        in.close();
    }

    public void dispose()
    {
        texture = null;
    }

    public void setTexture(Texture texture)
    {
        this.texture = texture;
    }

    public void setPosture(ActionTable action, int actionNo, int frame)
    {
        this.action = action;
        this.frame = frame;
    }
}
