/*
 * Stand-in for the phone's Mascot Capsule v3 API, which no registry serves: the light, shading
 * and texture a draw uses; the stand-in's draws draw nothing, so it keeps none of them.
 */
package com.mascotcapsule.micro3d.v3;

public class Effect3D
{
    public Effect3D(Light light, int shading, boolean semiTransparent, Texture texture)
    {
    }
}
