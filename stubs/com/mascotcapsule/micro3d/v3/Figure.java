/*
 * Stand-in for the phone's Mascot Capsule v3 API, which no registry serves: opens a model
 * resource as the phone does, without parsing it.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;
import java.io.InputStream;

public class Figure
{
    public Figure(String name) throws IOException
    {
        InputStream in = Figure.class.getResourceAsStream(name);
        if (in == null)
            throw new IOException(name);
        in.close();
    }

    public void dispose()
    {
    }

    public void setTexture(Texture texture)
    {
    }

    public void setPosture(ActionTable action, int actionNo, int frame)
    {
    }
}
