/*
 * Stand-in for the phone's Mascot Capsule v3 API, which no registry serves: a texture made from
 * BMP bytes; the stand-in's draws draw nothing, so it keeps none.
 */
package com.mascotcapsule.micro3d.v3;

public class Texture
{
    public Texture(byte[] data, boolean isForModel)
    {
    }

    public void dispose()
    {
    }
}
