/*
 * Stand-in for the phone's JSR-184 (M3G) API, which no registry serves. Only the unused
 * com.raldania.lq3d_m3g package uses it: it compiles that package and draws nothing.
 */
package javax.microedition.m3g;

public class VertexBuffer extends Object3D
{
    public void setPositions(VertexArray positions, float scale, float[] bias)
    {
    }

    public void setNormals(VertexArray normals)
    {
    }

    public void setColors(VertexArray colors)
    {
    }

    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias)
    {
    }

    public void setDefaultColor(int argb)
    {
    }
}
