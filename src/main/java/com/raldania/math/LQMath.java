package com.raldania.math;

/**
 * Float helpers that CLDC's Math lacks.
 */
public class LQMath
{
    public static int round(float f)
    {
        return (int)Math.floor(f + 0.5F);
    }

    /** arctangent in radians */
    public static double atan(double x)
    {
        if (x < 0)
            return -atan(-x);
        if (x > 1)
            return Math.PI / 2 - atan(1 / x);
        // atan(x) = 2 atan(x / (1 + sqrt(1 + x^2))) brings x under 0.42, where the series is quick
        double y = x / (1 + Math.sqrt(1 + x * x));
        double y2 = y * y, term = y, sum = 0;
        for (int n = 1; n < 40; n += 2)
        {
            sum += term / n;
            term *= -y2;
        }
        return 2 * sum;
    }

    /** arccosine in radians, of -1..1 */
    public static double acos(double x)
    {
        if (x >= 1)
            return 0;
        if (x <= -1)
            return Math.PI;
        return Math.PI / 2 - atan(x / Math.sqrt(1 - x * x));
    }

    public static void getPerp2D_CW(float[] v)
    {
        float x = v[0];
        v[0] = v[1];
        v[1] = -x;
    }

    public static void getPerp2D_CCW(float[] v)
    {
        float x = v[0];
        v[0] = -v[1];
        v[1] = x;
    }

    public static float crossProduct2D(float[] a, float[] b)
    {
        return a[0] * b[1] - a[1] * b[0];
    }
}
