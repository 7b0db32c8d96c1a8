/*
 * Wraps an M3G Appearance, mapping the engine's shading, texture-blending, pixel-blending and
 * culling constants to PolygonMode and CompositingMode settings, and exposes it through data().
 * The file-name constructor first loads a texture, and then both it and the texture constructor go
 * through the same init. The constructor taking an Appearance only stores it and sets none of the
 * recorded modes or texture. The setters change the live M3G objects after construction.
 */
package com.raldania.lq3d_m3g;

import com.raldania.lq3d.LQAppearance;
import com.raldania.lq3d.LQTexture;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;

public class LQAppearance_m3g extends LQAppearance {
    
    // variables ****************************************************************
    protected Appearance app;
    /**
     * Last blend modes requested; the getters return these values rather than reading them back
     * from M3G.
     */
    protected int m_textureBlendingMode;
    protected int m_pixelBlendingMode;
    
    // constructor **************************************************************
    public LQAppearance_m3g(int shadingMode, String texture, 
    int textureBlendingMode, int pixelBlendingMode, int cullingMode) {
        init(shadingMode, texture, textureBlendingMode, pixelBlendingMode, cullingMode);
    }
    
    public LQAppearance_m3g(int shadingMode, LQTexture texture,
    int textureBlendingMode, int pixelBlendingMode, int cullingMode) {
        init(shadingMode, texture, textureBlendingMode, pixelBlendingMode, cullingMode);
    }
    
    public LQAppearance_m3g(Appearance app) {
	this.app = app;
    }
    
    // methods ******************************************************************
    public Object data() {
        return app;
    }
    
    /**
     * A null file name builds an appearance with no texture.
     */
    protected void init(int shadingMode, String fileName, 
    int textureBlendingMode, int pixelBlendingMode, int cullingMode) {
        LQTexture_m3g tex = null;
        if (fileName != null) {
            tex = new LQTexture_m3g(fileName);
        }
        init(shadingMode, tex, textureBlendingMode, pixelBlendingMode, cullingMode);
    }
    
    protected void init(int shadingMode, LQTexture tex, 
    int textureBlendingMode, int pixelBlendingMode, int cullingMode) {
        texture = tex;
        app = new Appearance();
        if (texture != null) {
            // The texture goes into unit 0, and its data() must be an M3G Texture2D for this cast.
            app.setTexture(0, (Texture2D)texture.data());
            // Texture blending is set only when there is a texture, since setTextureBlending
            // passes the mode on to it; otherwise the recorded mode stays 0.
            setTextureBlending(textureBlendingMode);
        }
        
        // Pixel blending is set either way, and creates the CompositingMode on first use.
        setPixelBlending(pixelBlendingMode);
        
        PolygonMode pm = new PolygonMode();
        pm.setPerspectiveCorrectionEnable(true);
        //面剔除
        if (cullingMode == CULL_BACK) {
            pm.setCulling(PolygonMode.CULL_BACK);
        }else if (cullingMode == CULL_FRONT) {
            pm.setCulling(PolygonMode.CULL_FRONT);
        }else if (cullingMode == CULL_NONE){
            pm.setCulling(PolygonMode.CULL_NONE);
        }
        //着色
        if (shadingMode == SHADING_SMOOTH) {
            pm.setShading(PolygonMode.SHADE_SMOOTH);
        }else {
            pm.setShading(PolygonMode.SHADE_FLAT);
        }
        app.setPolygonMode(pm);
    }
    
    public void release() {
        app = null;
    }
    
    public int getTextureBlending() {
        return m_textureBlendingMode;
    }
    public void setTextureBlending(int blendMode) {
        m_textureBlendingMode = blendMode;
        // Requires a texture, so call this only on an appearance built with one.
        texture.setBlending(blendMode);
    }
    
    public int getPixelBlending() {
        return m_pixelBlendingMode;
    }
    public void setPixelBlending(int blendMode) {
        m_pixelBlendingMode = blendMode;
        // An existing CompositingMode is reused, so its other settings are kept.
        CompositingMode cm = app.getCompositingMode();
        if (cm == null) {
            cm = new CompositingMode();
            app.setCompositingMode(cm);
        }
        // An unrecognized mode is still recorded but leaves the blending as it was; alpha and
        // transparent both map to M3G alpha blending.
        switch (blendMode) {
            case PIXEL_BLEND_REPLACE:
                cm.setBlending(CompositingMode.REPLACE);
                break;
            case PIXEL_BLEND_ALPHA:
            case PIXEL_BLEND_TRANSPARENT:
                cm.setBlending(CompositingMode.ALPHA);
                break;
            case PIXEL_BLEND_ALPHA_ADD:
                cm.setBlending(CompositingMode.ALPHA_ADD);
                break;
            case PIXEL_BLEND_MODULATE:
                cm.setBlending(CompositingMode.MODULATE);
                break;
            case PIXEL_BLEND_MODULATEx2:
                cm.setBlending(CompositingMode.MODULATE_X2);
                break;
        }
    }
    
    public void setCullingMode(int cullMode) {
	// Works on the PolygonMode that init attaches; values other than these three are ignored.
	if (cullMode == CULL_BACK) {
	    app.getPolygonMode().setCulling(PolygonMode.CULL_BACK);
	} else if (cullMode == CULL_FRONT) {
	    app.getPolygonMode().setCulling(PolygonMode.CULL_FRONT);
	} else if (cullMode == CULL_NONE){
	    app.getPolygonMode().setCulling(PolygonMode.CULL_NONE);
	}
    }
}
