/*
 * Holds the shading and blending settings for a mesh or primitive on MascotCapsule v3. init builds
 * an Effect3D with a fixed light and stores the texture and the two blend modes. Either
 * constructor path reaches the LQTexture form of init. The renderer reads getEffect3D for every
 * draw. For primitives, makeRenderCommand turns the pixel blend mode into command bits.
 */
package com.raldania.lq3d_mcv3;

import com.raldania.lq3d.LQAppearance;
import com.raldania.lq3d.LQTexture;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Vector3D;

public class LQAppearance_mcv3 extends LQAppearance
{
    public LQAppearance_mcv3(int shadingMode, String texFile, int textureBlendMode, int pixelBlendMode, int cullingMode)
    {
        // init overwrites both fields right after, with the values passed in.
        m_textureBlendMode = 0;
        m_pixelBlendMode = 0;
        init(shadingMode, texFile, textureBlendMode, pixelBlendMode, cullingMode);
    }

    public LQAppearance_mcv3(int shadingMode, LQTexture texture, int textureBlendMode, int pixelBlendMode, int cullingMode)
    {
        m_textureBlendMode = 0;
        m_pixelBlendMode = 0;
        init(shadingMode, texture, textureBlendMode, pixelBlendMode, cullingMode);
    }

    protected void init(int shadingMode, LQTexture tex, int textureBlendMode, int pixelBlendMode, int cullingMode)
    {
        texture = tex;
        // Direction and intensities use the library's fixed point, where 4096 stands for 1.0: full
        // directional light and half-strength ambient.
        Vector3D dir = new Vector3D(-4096, -4096, 6144);
        Light light = new Light(dir, 4096, 2048);
        // Smooth shading selects Effect3D shading 0; every other value selects 1.
        if(shadingMode == SHADING_SMOOTH)
            m_effect3D = new Effect3D(light, 0, true, null);
        else
            m_effect3D = new Effect3D(light, 1, true, null);
        m_textureBlendMode = textureBlendMode;
        m_pixelBlendMode = pixelBlendMode;
    }

    protected void init(int shadingMode, String texFile, int textureBlendMode, int pixelBlendMode, int cullingMode)
    {
        // With a null file name the texture field stays as it was and is passed on unchanged.
        if(texFile != null)
            texture = new LQTexture_mcv3(texFile);
        init(shadingMode, texture, textureBlendMode, pixelBlendMode, cullingMode);
    }

    public Object data()
    {
        // Callers that need the effect cast to this class and use getEffect3D, since data carries
        // nothing.
        return null;
    }

    public Effect3D getEffect3D()
    {
        return m_effect3D;
    }

    public void release()
    {
        // After release, getEffect3D returns null until init builds a new effect.
        m_effect3D = null;
    }

    public int getTextureBlending()
    {
        return m_textureBlendMode;
    }

    public void setTextureBlending(int blendMode)
    {
        m_textureBlendMode = blendMode;
    }

    public void setPixelBlending(int blendMode)
    {
        m_pixelBlendMode = blendMode;
    }

    public int getPixelBlending()
    {
        return m_pixelBlendMode;
    }

    public void setCullingMode(int cullMode)
    {
    }

    // maps the pixel blend mode to the render command bits
    public int makeRenderCommand()
    {
        // The result holds only the blend bits. Any unlisted mode gets the same 0x10 as
        // PIXEL_BLEND_ALPHA, and both modulate modes share 0x60.
        int command = 0;
        switch(m_pixelBlendMode)
        {
        default:
            command |= 0x10;
            break;

        case PIXEL_BLEND_ALPHA:
            command |= 0x10;
            break;

        case PIXEL_BLEND_ALPHA_ADD:
            command |= 0x40;
            break;

        case PIXEL_BLEND_MODULATE:
        case PIXEL_BLEND_MODULATEx2:
            command |= 0x60;
            break;

        case PIXEL_BLEND_TRANSPARENT:
            command |= 0x28;
            break;
        }
        return command;
    }

    /**
     * Passed as the effect argument to every Graphics3D renderFigure and renderPrimitives call.
     */
    protected Effect3D m_effect3D;
    protected int m_textureBlendMode;
    protected int m_pixelBlendMode;
}
