/*
 * Stand-in for the phone's JSR-184 (M3G) API, which no registry serves. Only the unused
 * com.raldania.lq3d_m3g package uses it: it compiles that package and draws nothing.
 */
package javax.microedition.m3g;

public class Light extends Node
{
    public static final int AMBIENT = 128;

    public void setMode(int mode)
    {
    }

    public void setIntensity(float intensity)
    {
    }
}
