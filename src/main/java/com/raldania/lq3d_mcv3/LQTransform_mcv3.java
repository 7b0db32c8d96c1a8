/*
 * Keeps one Mascot Capsule AffineTrans, a 3x4 integer matrix, behind the LQTransform interface.
 * Each step method builds a temporary AffineTrans and multiplies it into trans, on the left
 * through preMul or on the right through AffineTrans.mul. Floats cross over only in set and get,
 * which scale rotation entries by MCv3_ONE and translation entries by MCv3_PosScale; invert and
 * transform work on that float copy. Methods taking another LQTransform cast its data() to
 * AffineTrans, so a ClassCastException follows if it holds anything else.
 */
package com.raldania.lq3d_mcv3;

import com.raldania.lq3d.LQConfig;
import com.raldania.lq3d.LQTransform;
import com.mascotcapsule.micro3d.v3.AffineTrans;

/**
 * LQTransform over a Mascot Capsule AffineTrans: the rotation part has 4096 for 1.0 and the
 * translation is kept in MCv3_PosScale units. "World" methods premultiply, applying the step in
 * the parent frame. The plain methods postmultiply, applying it in the object's local frame.
 */
public class LQTransform_mcv3 implements LQTransform
{
    /**
     * The live matrix, handed out as is by data(), so anything a caller does to that object
     * changes this transform.
     */
    protected AffineTrans trans;

    public LQTransform_mcv3()
    {
        trans = new AffineTrans();
        trans.setIdentity();
    }

    public LQTransform_mcv3(LQTransform copy)
    {
        trans = new AffineTrans();
        // A new AffineTrans is made here, so this object never holds the same instance as copy.
        trans.set((AffineTrans)copy.data());
    }

    public LQTransform_mcv3(AffineTrans copy)
    {
        trans = new AffineTrans();
        trans.set(copy);
    }

    /** Postmultiplies trans by a scale. */
    public static void scale(AffineTrans trans, float x, float y, float z)
    {
        AffineTrans tmp = new AffineTrans();
        tmp.setIdentity();
        // The cast truncates: with 4096 for 1.0, a factor of 0.5 gives 2048 and 0.9999 gives 4095.
        tmp.m00 = (int)(x * LQConfig.MCv3_ONE);
        tmp.m11 = (int)(y * LQConfig.MCv3_ONE);
        tmp.m22 = (int)(z * LQConfig.MCv3_ONE);
        // Multiplying on the right scales along the object's own axes, before the existing matrix
        // acts on a point.
        trans.mul(tmp);
    }

    private static AffineTrans translation(float x, float y, float z)
    {
        AffineTrans tmp = new AffineTrans();
        tmp.setIdentity();
        // Offsets become MCv3_PosScale units and truncate toward zero, so fractions finer than one
        // unit are lost.
        tmp.m03 = (int)(x * LQConfig.MCv3_PosScale);
        tmp.m13 = (int)(y * LQConfig.MCv3_PosScale);
        tmp.m23 = (int)(z * LQConfig.MCv3_PosScale);
        return tmp;
    }

    /** axis 0, 1, 2: X, Y, Z */
    private static AffineTrans rotation(int axis, float deg)
    {
        AffineTrans tmp = new AffineTrans();
        int angle = (int)(deg * LQConfig.MCv3_DegScale);
        if (axis == 0)
            tmp.setRotationX(angle);
        else if (axis == 1)
            tmp.setRotationY(angle);
        else
            tmp.setRotationZ(angle);
        return tmp;
    }

    private void preMul(AffineTrans step)
    {
        // step sits on the left of the product, so it acts after the existing transform, in the
        // parent frame.
        trans.mul(step, trans);
    }

    public void identity()
    {
        trans.setIdentity();
    }

    public void translateWorld(float x, float y, float z)
    {
        preMul(translation(x, y, z));
    }

    public void rotateWorldX(float deg)
    {
        preMul(rotation(0, deg));
    }

    public void rotateWorldY(float deg)
    {
        preMul(rotation(1, deg));
    }

    public void rotateWorldZ(float deg)
    {
        preMul(rotation(2, deg));
    }

    public void rotateX(float deg)
    {
        // Multiplying on the right turns about the object's own X axis, which the current rotation
        // has already moved.
        trans.mul(rotation(0, deg));
    }

    public void rotateY(float deg)
    {
        trans.mul(rotation(1, deg));
    }

    public void rotateZ(float deg)
    {
        trans.mul(rotation(2, deg));
    }

    public void translate(float x, float y, float z)
    {
        // The offset passes through the current rotation and scale, so it moves along the object's
        // local axes.
        trans.mul(translation(x, y, z));
    }

    public void scale(float x, float y, float z)
    {
        scale(trans, x, y, z);
    }

    public void invert()
    {
        float[] m = new float[16];
        get(m);
        // Determinant of the 3x3 part; get always fills the last row with 0 0 0 1, so this is the
        // whole matrix's determinant. A zero scale makes it 0, and the divisions below then give
        // infinite or NaN floats.
        float det = m[0] * (m[5] * m[10] - m[6] * m[9]) - m[1] * (m[4] * m[10] - m[6] * m[8]) + m[2] * (m[4] * m[9] - m[5] * m[8]);
        float[] r = new float[16];
        r[0] = (m[5] * m[10] - m[6] * m[9]) / det;
        r[1] = (m[2] * m[9] - m[1] * m[10]) / det;
        r[2] = (m[1] * m[6] - m[2] * m[5]) / det;
        r[4] = (m[6] * m[8] - m[4] * m[10]) / det;
        r[5] = (m[0] * m[10] - m[2] * m[8]) / det;
        r[6] = (m[2] * m[4] - m[0] * m[6]) / det;
        r[8] = (m[4] * m[9] - m[5] * m[8]) / det;
        r[9] = (m[1] * m[8] - m[0] * m[9]) / det;
        r[10] = (m[0] * m[5] - m[1] * m[4]) / det;
        // The new translation is minus the inverted 3x3 applied to the old one: a pure translation
        // by (5, 0, 0) inverts to (-5, 0, 0).
        for (int i = 0; i < 3; i++)
            r[i * 4 + 3] = -(r[i * 4] * m[3] + r[i * 4 + 1] * m[7] + r[i * 4 + 2] * m[11]);
        // set ignores the last row; r[12..14] keep the 0 they had when the array was created.
        r[15] = 1;
        set(r);
    }

    public void mul(LQTransform other)
    {
        // other goes on the right, so it acts first, in this object's local frame.
        trans.mul((AffineTrans)other.data());
    }

    public void mul(LQTransform left, LQTransform right)
    {
        trans.mul((AffineTrans)left.data(), (AffineTrans)right.data());
    }

    /** Multiplies each group of 4 floats (x, y, z, w) in place. */
    public void transform(float[] values)
    {
        float[] m = new float[16];
        get(m);
        // Stops at the last complete group of four; up to three trailing floats stay untouched.
        for (int i = 0; i + 3 < values.length; i += 4)
        {
            float x = values[i], y = values[i + 1], z = values[i + 2], w = values[i + 3];
            values[i] = m[0] * x + m[1] * y + m[2] * z + m[3] * w;
            values[i + 1] = m[4] * x + m[5] * y + m[6] * z + m[7] * w;
            // w keeps its value and scales the translation column: w = 0 turns a direction without
            // offsetting it, w = 1 moves a point.
            values[i + 2] = m[8] * x + m[9] * y + m[10] * z + m[11] * w;
        }
    }

    /** 16 floats, row-major, 1.0 = 1; the last row is taken as 0 0 0 1. */
    public void set(float[] m)
    {
        final float one = LQConfig.MCv3_ONE;
        final float pos = LQConfig.MCv3_PosScale;
        // Values truncate toward zero after scaling, and m[12..15] are never read.
        trans.m00 = (int)(m[0] * one);
        trans.m01 = (int)(m[1] * one);
        trans.m02 = (int)(m[2] * one);
        trans.m03 = (int)(m[3] * pos);
        trans.m10 = (int)(m[4] * one);
        trans.m11 = (int)(m[5] * one);
        trans.m12 = (int)(m[6] * one);
        trans.m13 = (int)(m[7] * pos);
        trans.m20 = (int)(m[8] * one);
        trans.m21 = (int)(m[9] * one);
        trans.m22 = (int)(m[10] * one);
        trans.m23 = (int)(m[11] * pos);
    }

    public void set(LQTransform source)
    {
        trans.set((AffineTrans)source.data());
    }

    public void get(float[] m)
    {
        final float one = LQConfig.MCv3_ONE;
        final float pos = LQConfig.MCv3_PosScale;
        m[0] = trans.m00 / one;
        m[1] = trans.m01 / one;
        m[2] = trans.m02 / one;
        m[3] = trans.m03 / pos;
        m[4] = trans.m10 / one;
        m[5] = trans.m11 / one;
        m[6] = trans.m12 / one;
        m[7] = trans.m13 / pos;
        m[8] = trans.m20 / one;
        m[9] = trans.m21 / one;
        m[10] = trans.m22 / one;
        m[11] = trans.m23 / pos;
        m[12] = 0;
        m[13] = 0;
        m[14] = 0;
        m[15] = 1;
    }

    public Object data()
    {
        return trans;
    }
}
