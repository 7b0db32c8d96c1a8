/*
 * Stand-in for the phone's JSR-184 (M3G) API, which no registry serves. Only the unused
 * com.raldania.lq3d_m3g package uses it: it compiles that package and draws nothing.
 */
package javax.microedition.m3g;

public class Texture2D extends Object3D
{
    public static final int FILTER_BASE_LEVEL = 208;
    public static final int FILTER_NEAREST = 210;
    public static final int FUNC_ADD = 224;
    public static final int FUNC_BLEND = 225;
    public static final int FUNC_MODULATE = 227;
    public static final int FUNC_REPLACE = 228;
    public static final int WRAP_CLAMP = 240;
    private Image2D image;

    public Texture2D(Image2D image)
    {
        this.image = image;
    }

    public Image2D getImage()
    {
        return image;
    }

    public void setBlending(int func)
    {
    }

    public void setWrapping(int wrapS, int wrapT)
    {
    }

    public void setFiltering(int levelFilter, int imageFilter)
    {
    }
}
