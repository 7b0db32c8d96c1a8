/*
 * Stand-in for the phone's JSR-184 (M3G) API, which no registry serves. Only the unused
 * com.raldania.lq3d_m3g package uses it: it compiles that package and draws nothing.
 */
package javax.microedition.m3g;

public class Appearance extends Object3D
{
    private Texture2D texture;
    private PolygonMode polygonMode;
    private CompositingMode compositingMode;

    public void setTexture(int index, Texture2D texture)
    {
        this.texture = texture;
    }

    public Texture2D getTexture(int index)
    {
        return texture;
    }

    public void setPolygonMode(PolygonMode polygonMode)
    {
        this.polygonMode = polygonMode;
    }

    public PolygonMode getPolygonMode()
    {
        return polygonMode;
    }

    public void setCompositingMode(CompositingMode compositingMode)
    {
        this.compositingMode = compositingMode;
    }

    public CompositingMode getCompositingMode()
    {
        return compositingMode;
    }
}
