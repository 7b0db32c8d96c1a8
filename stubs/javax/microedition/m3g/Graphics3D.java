/*
 * Stand-in for the phone's JSR-184 (M3G) API, which no registry serves. Only the unused
 * com.raldania.lq3d_m3g package uses it: it compiles that package and draws nothing.
 */
package javax.microedition.m3g;

public class Graphics3D
{
    private static Graphics3D instance;

    public static Graphics3D getInstance()
    {
        if (instance == null)
            instance = new Graphics3D();
        return instance;
    }

    public int addLight(Light light, Transform transform)
    {
        return 0;
    }

    public void bindTarget(Object target, boolean depthBuffer, int hints)
    {
    }

    public void releaseTarget()
    {
    }

    public void clear(Background background)
    {
    }

    public void setCamera(Camera camera, Transform transform)
    {
    }

    public void render(Node node, Transform transform)
    {
    }

    public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform)
    {
    }
}
