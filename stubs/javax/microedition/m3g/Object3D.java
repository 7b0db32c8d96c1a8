/*
 * Stand-in for the phone's JSR-184 (M3G) API, which no registry serves. Only the unused
 * com.raldania.lq3d_m3g package uses it: it compiles that package and draws nothing.
 */
package javax.microedition.m3g;

public class Object3D
{
    public Object3D duplicate()
    {
        return this;
    }

    public int animate(int time)
    {
        return 0;
    }

    public Object3D find(int userID)
    {
        return null;
    }
}
