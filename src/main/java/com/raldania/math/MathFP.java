/*
 * Integer fixed point helpers with 12 fraction bits; mul, div and sqrt widen to long so
 * intermediate values keep their range. Sine comes from a 91-entry table of whole degrees filled
 * once by the static block; lookupSin folds every angle onto it and lookupArcsin searches it.
 */
package com.raldania.math;

/**
 * Fixed point arithmetic with 12 fraction bits: ONE (4096) is 1.0.
 */
public class MathFP
{
    public static final int ONE = 1 << 12;
    public static final int PI = 12868;

    /** sin of 0..90 whole degrees */
    private static final int[] SIN = new int[91];
    static
    {
        for (int i = 0; i <= 90; i++)
            SIN[i] = (int)(Math.sin(i * Math.PI / 180) * ONE + 0.5);
    }

    public static int toFP(int i)
    {
        return i << 12;
    }

    public static int toFP(float f)
    {
        return (int)(f * ONE);
    }

    /** Parses a decimal such as "-6.667". */
    public static int toFP(String s)
    {
        boolean negative = s.startsWith("-");
        if (negative)
            s = s.substring(1);
        int dot = s.indexOf('.');
        int fp = toFP(Integer.parseInt(dot < 0 ? s : s.substring(0, dot)));
        if (dot >= 0)
        {
            long frac = 0, div = 1;
            // Only the first eight fraction digits count.
            for (int i = dot + 1; i < s.length() && div < 100000000L; i++)
            {
                frac = frac * 10 + (s.charAt(i) - '0');
                div *= 10;
            }
            // The fraction is rounded to nearest: for "-6.667", (667 * 4096 + 500) / 1000 = 2732,
            // added to 6 << 12 = 24576, gives 27308, returned as -27308.
            fp += (int)((frac * ONE + div / 2) / div);
        }
        return negative ? -fp : fp;
    }

    public static int toInt(int fp)
    {
        // The arithmetic shift floors, so toInt of -1, just under zero, is -1 and not 0.
        return fp >> 12;
    }

    public static int mul(int a, int b)
    {
        return (int)(((long)a * b) >> 12);
    }

    public static int div(int a, int b)
    {
        return (int)(((long)a << 12) / b);
    }

    public static int sqrt(int fp)
    {
        if (fp <= 0)
            return 0;
        // Twelve more fraction bits make the integer root land in fixed point: fp = 4 << 12 gives
        // n = 2^26 and r = 8192, which is 2.0.
        long n = (long)fp << 12;
        long r = (long)Math.sqrt(n);
        while (r * r > n)
            r--;
        while ((r + 1) * (r + 1) <= n)
            r++;
        return (int)r;
    }

    /** sin of whole degrees, any sign */
    public static int lookupSin(int degrees)
    {
        // Java's % keeps the sign, so -30 stays -30, is corrected to 330, and reads -SIN[30].
        degrees %= 360;
        if (degrees < 0)
            degrees += 360;
        if (degrees <= 90)
            return SIN[degrees];
        if (degrees <= 180)
            return SIN[180 - degrees];
        if (degrees <= 270)
            return -SIN[degrees - 180];
        return -SIN[360 - degrees];
    }

    public static int lookupCos(int degrees)
    {
        return lookupSin(degrees + 90);
    }

    /** arcsin of 0..ONE in whole degrees 0..90 */
    public static int lookupArcsin(int fp)
    {
        int degrees = 0;
        while (degrees < 90 && SIN[degrees + 1] <= fp)
            degrees++;
        // Picks the nearer of the two neighbouring degrees; values above ONE give 90 and negatives
        // give 0.
        if (degrees < 90 && fp - SIN[degrees] > SIN[degrees + 1] - fp)
            degrees++;
        return degrees;
    }

    /** arctangent of a fixed point ratio, in fixed point radians */
    public static int atan(int fp)
    {
        return (int)(LQMath.atan((double)fp / ONE) * ONE);
    }
}
