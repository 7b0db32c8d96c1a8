/*
 * Stand-in for the phone's JSR-184 (M3G) API, which no registry serves. Only the unused
 * com.raldania.lq3d_m3g package uses it: it compiles that package and draws nothing.
 */
package javax.microedition.m3g;

public class Transform
{
    public Transform()
    {
    }

    public Transform(Transform transform)
    {
    }

    public void set(Transform transform)
    {
    }

    public void set(float[] matrix)
    {
    }

    public void get(float[] matrix)
    {
    }

    public void setIdentity()
    {
    }

    public void invert()
    {
    }

    public void postMultiply(Transform transform)
    {
    }

    public void postTranslate(float tx, float ty, float tz)
    {
    }

    public void postRotate(float angle, float ax, float ay, float az)
    {
    }

    public void postScale(float sx, float sy, float sz)
    {
    }

    public void transform(float[] vectors)
    {
    }
}
