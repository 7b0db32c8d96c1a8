/*
 * Stand-in for the phone's JSR-184 (M3G) API, which no registry serves. Only the unused
 * com.raldania.lq3d_m3g package uses it: it compiles that package and draws nothing.
 */
package javax.microedition.m3g;

public class VertexArray extends Object3D
{
    public VertexArray(int numVertices, int numComponents, int componentSize)
    {
    }

    public void set(int firstVertex, int numVertices, short[] values)
    {
    }

    public void set(int firstVertex, int numVertices, byte[] values)
    {
    }
}
