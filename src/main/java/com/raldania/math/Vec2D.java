package com.raldania.math;

/**
 * 2D vector with MathFP components. The world is y-up: the clockwise perpendicular of (x, y) is
 * (y, -x). The in-place operations return nothing and change this vector.
 */
public class Vec2D
{
    public int X;
    public int Y;

    public Vec2D()
    {
    }

    public Vec2D(int x, int y)
    {
        X = x;
        Y = y;
    }

    public Vec2D(Vec2D v)
    {
        X = v.X;
        Y = v.Y;
    }

    public void set(Vec2D v)
    {
        X = v.X;
        Y = v.Y;
    }

    public void set(int x, int y)
    {
        X = x;
        Y = y;
    }

    public void add(Vec2D v)
    {
        X += v.X;
        Y += v.Y;
    }

    public void sub(Vec2D v)
    {
        X -= v.X;
        Y -= v.Y;
    }

    public void mul(int fp)
    {
        X = MathFP.mul(X, fp);
        Y = MathFP.mul(Y, fp);
    }

    public void div(int fp)
    {
        X = MathFP.div(X, fp);
        Y = MathFP.div(Y, fp);
    }

    public void reverse()
    {
        X = -X;
        Y = -Y;
    }

    public void getPerp2D_CW()
    {
        int x = X;
        X = Y;
        Y = -x;
    }

    public void getPerp2D_CCW()
    {
        int x = X;
        X = -Y;
        Y = x;
    }

    /**
     * Re-expresses this vector in the frame of the unit vector u: X becomes the part along u, Y
     * the part across it (to u's left).
     */
    public void rotate2D(Vec2D u)
    {
        int x = MathFP.mul(X, u.X) + MathFP.mul(Y, u.Y);
        Y = MathFP.mul(Y, u.X) - MathFP.mul(X, u.Y);
        X = x;
    }

    /**
     * Turns this vector clockwise by degreesFP (MathFP degrees, fractions kept).
     */
    public void rotate2Dfast(int degreesFP)
    {
        double a = degreesFP * Math.PI / (180.0 * MathFP.ONE);
        double c = Math.cos(a);
        double s = Math.sin(a);
        int x = (int)(X * c + Y * s);
        Y = (int)(Y * c - X * s);
        X = x;
    }

    /**
     * Makes this vector unit length and returns its old length. A zero vector stays zero.
     */
    public int normalize()
    {
        int length = magnitude();
        if (length != 0)
        {
            X = MathFP.div(X, length);
            Y = MathFP.div(Y, length);
        }
        return length;
    }

    public int magnitude()
    {
        return (int)Math.sqrt((double)X * X + (double)Y * Y);
    }

    public boolean isZero()
    {
        return X == 0 && Y == 0;
    }

    public int crossProduct(Vec2D v)
    {
        return MathFP.mul(X, v.Y) - MathFP.mul(Y, v.X);
    }

    public static int dotProduct(Vec2D a, Vec2D b)
    {
        return MathFP.mul(a.X, b.X) + MathFP.mul(a.Y, b.Y);
    }
}
