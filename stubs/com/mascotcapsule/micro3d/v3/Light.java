/*
 * Stand-in for the phone's Mascot Capsule v3 API, which no registry serves: a directional and an
 * ambient light; the stand-in's draws draw nothing, so it keeps neither.
 */
package com.mascotcapsule.micro3d.v3;

public class Light
{
    public Light(Vector3D direction, int dirIntensity, int ambIntensity)
    {
    }
}
