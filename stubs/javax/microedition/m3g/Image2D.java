/*
 * Stand-in for the phone's JSR-184 (M3G) API, which no registry serves. Only the unused
 * com.raldania.lq3d_m3g package uses it: it compiles that package and draws nothing.
 */
package javax.microedition.m3g;

public class Image2D extends Object3D
{
    public static final int RGB = 99;
    public static final int RGBA = 100;
    private int width, height;

    public Image2D(int format, int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public void set(int x, int y, int width, int height, byte[] image)
    {
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }
}
