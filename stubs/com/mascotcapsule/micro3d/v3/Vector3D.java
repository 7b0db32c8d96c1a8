/*
 * Stand-in for the phone's Mascot Capsule v3 API, which no registry serves: a 3D vector in
 * fixed point.
 */
package com.mascotcapsule.micro3d.v3;

public class Vector3D
{
    public int x;
    public int y;
    public int z;

    public Vector3D()
    {
    }

    public Vector3D(int x, int y, int z)
    {
        set(x, y, z);
    }

    public void set(int x, int y, int z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
