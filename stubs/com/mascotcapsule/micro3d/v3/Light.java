/*
 * Stand-in for the phone's Mascot Capsule v3 API, which no registry serves: a directional and an
 * ambient light.
 */
package com.mascotcapsule.micro3d.v3;

public class Light
{
    public Vector3D direction;
    public int dirIntensity;
    public int ambIntensity;

    public Light(Vector3D direction, int dirIntensity, int ambIntensity)
    {
        this.direction = direction;
        this.dirIntensity = dirIntensity;
        this.ambIntensity = ambIntensity;
    }
}
