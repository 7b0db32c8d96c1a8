/*
 * Stand-in for the phone's JSR-184 (M3G) API, which no registry serves. Only the unused
 * com.raldania.lq3d_m3g package uses it: it compiles that package and draws nothing.
 */
package javax.microedition.m3g;

public class PolygonMode extends Object3D
{
    public static final int CULL_BACK = 160;
    public static final int CULL_FRONT = 161;
    public static final int CULL_NONE = 162;
    public static final int SHADE_FLAT = 164;
    public static final int SHADE_SMOOTH = 165;

    public void setCulling(int mode)
    {
    }

    public void setShading(int mode)
    {
    }

    public void setPerspectiveCorrectionEnable(boolean enable)
    {
    }
}
