/*
 * Stand-in for the phone's Mascot Capsule v3 API, which no registry serves: a 3 x 4 affine matrix
 * with 4096 as 1.0 in its rotation part and whole units in its translation column.
 */
package com.mascotcapsule.micro3d.v3;

public class AffineTrans
{
    public int m00, m01, m02, m03;
    public int m10, m11, m12, m13;
    public int m20, m21, m22, m23;

    public AffineTrans()
    {
    }

    public void setIdentity()
    {
        m01 = m02 = m03 = m10 = m12 = m13 = m20 = m21 = m23 = 0;
        m00 = m11 = m22 = 4096;
    }

    public void set(AffineTrans a)
    {
        m00 = a.m00; m01 = a.m01; m02 = a.m02; m03 = a.m03;
        m10 = a.m10; m11 = a.m11; m12 = a.m12; m13 = a.m13;
        m20 = a.m20; m21 = a.m21; m22 = a.m22; m23 = a.m23;
    }

    /** this = this * a */
    public void mul(AffineTrans a)
    {
        mul(this, a);
    }

    /** this = a * b */
    public void mul(AffineTrans a, AffineTrans b)
    {
        int r00 = dot(a.m00, b.m00, a.m01, b.m10, a.m02, b.m20);
        int r01 = dot(a.m00, b.m01, a.m01, b.m11, a.m02, b.m21);
        int r02 = dot(a.m00, b.m02, a.m01, b.m12, a.m02, b.m22);
        int r03 = dot(a.m00, b.m03, a.m01, b.m13, a.m02, b.m23) + a.m03;
        int r10 = dot(a.m10, b.m00, a.m11, b.m10, a.m12, b.m20);
        int r11 = dot(a.m10, b.m01, a.m11, b.m11, a.m12, b.m21);
        int r12 = dot(a.m10, b.m02, a.m11, b.m12, a.m12, b.m22);
        int r13 = dot(a.m10, b.m03, a.m11, b.m13, a.m12, b.m23) + a.m13;
        int r20 = dot(a.m20, b.m00, a.m21, b.m10, a.m22, b.m20);
        int r21 = dot(a.m20, b.m01, a.m21, b.m11, a.m22, b.m21);
        int r22 = dot(a.m20, b.m02, a.m21, b.m12, a.m22, b.m22);
        int r23 = dot(a.m20, b.m03, a.m21, b.m13, a.m22, b.m23) + a.m23;
        m00 = r00; m01 = r01; m02 = r02; m03 = r03;
        m10 = r10; m11 = r11; m12 = r12; m13 = r13;
        m20 = r20; m21 = r21; m22 = r22; m23 = r23;
    }

    private static int dot(int a0, int b0, int a1, int b1, int a2, int b2)
    {
        return (int)(((long)a0 * b0 + (long)a1 * b1 + (long)a2 * b2) >> 12);
    }

    /** angle: 4096 is a full turn */
    public void setRotationX(int angle)
    {
        int c = cos(angle), s = sin(angle);
        m00 = 4096; m01 = 0; m02 = 0;
        m10 = 0; m11 = c; m12 = -s;
        m20 = 0; m21 = s; m22 = c;
    }

    public void setRotationY(int angle)
    {
        int c = cos(angle), s = sin(angle);
        m00 = c; m01 = 0; m02 = s;
        m10 = 0; m11 = 4096; m12 = 0;
        m20 = -s; m21 = 0; m22 = c;
    }

    public void setRotationZ(int angle)
    {
        int c = cos(angle), s = sin(angle);
        m00 = c; m01 = -s; m02 = 0;
        m10 = s; m11 = c; m12 = 0;
        m20 = 0; m21 = 0; m22 = 4096;
    }

    private static int sin(int angle)
    {
        return (int)Math.round(Math.sin(angle * Math.PI / 2048) * 4096);
    }

    private static int cos(int angle)
    {
        return (int)Math.round(Math.cos(angle * Math.PI / 2048) * 4096);
    }

    /**
     * Makes the view transform of a camera at position looking along look (4096 = 1.0) with the
     * given up: its rows are the right, up and backward axes, so the camera looks down -Z.
     */
    public void lookAt(Vector3D position, Vector3D look, Vector3D up)
    {
        double lx = look.x, ly = look.y, lz = look.z;
        double ll = Math.sqrt(lx * lx + ly * ly + lz * lz);
        lx /= ll; ly /= ll; lz /= ll;
        double sx = ly * up.z - lz * up.y, sy = lz * up.x - lx * up.z, sz = lx * up.y - ly * up.x;
        double sl = Math.sqrt(sx * sx + sy * sy + sz * sz);
        sx /= sl; sy /= sl; sz /= sl;
        double ux = sy * lz - sz * ly, uy = sz * lx - sx * lz, uz = sx * ly - sy * lx;
        m00 = (int)(sx * 4096); m01 = (int)(sy * 4096); m02 = (int)(sz * 4096);
        m10 = (int)(ux * 4096); m11 = (int)(uy * 4096); m12 = (int)(uz * 4096);
        m20 = (int)(-lx * 4096); m21 = (int)(-ly * 4096); m22 = (int)(-lz * 4096);
        m03 = -dot(m00, position.x, m01, position.y, m02, position.z);
        m13 = -dot(m10, position.x, m11, position.y, m12, position.z);
        m23 = -dot(m20, position.x, m21, position.y, m22, position.z);
    }
}
