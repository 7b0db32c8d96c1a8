/*
 * Stand-in for the phone's Mascot Capsule v3 API, which no registry serves: the light, shading
 * and texture a draw uses.
 */
package com.mascotcapsule.micro3d.v3;

public class Effect3D
{
    public Light light;
    public int shading;
    public boolean semiTransparent;
    public Texture texture;

    public Effect3D(Light light, int shading, boolean semiTransparent, Texture texture)
    {
        this.light = light;
        this.shading = shading;
        this.semiTransparent = semiTransparent;
        this.texture = texture;
    }
}
