/*
 * Stand-in for the phone's Mascot Capsule v3 API, which no registry serves: opens an animation
 * resource as the phone does, without parsing it, so every action has one frame.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;
import java.io.InputStream;

public class ActionTable
{
    public ActionTable(String name) throws IOException
    {
        InputStream in = ActionTable.class.getResourceAsStream(name);
        if (in == null)
            throw new IOException(name);
        in.close();
    }

    public int getNumFrames(int action)
    {
        return 1;
    }
}
