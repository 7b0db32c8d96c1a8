/*
 * Stand-in for the phone's Mascot Capsule v3 API, which no registry serves: holds the BMP bytes
 * of a texture.
 */
package com.mascotcapsule.micro3d.v3;

public class Texture
{
    private byte[] data;

    public Texture(byte[] data, boolean isForModel)
    {
        this.data = data;
    }

    public void dispose()
    {
        data = null;
    }
}
