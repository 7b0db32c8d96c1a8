/*
 * Stand-in for the phone's JSR-184 (M3G) API, which no registry serves. Only the unused
 * com.raldania.lq3d_m3g package uses it: it compiles that package and draws nothing.
 */
package javax.microedition.m3g;

public class Camera extends Node
{
    public void setPerspective(float fovy, float aspectRatio, float near, float far)
    {
    }

    public int getProjection(Transform transform)
    {
        transform.setIdentity();
        return 0;
    }
}
