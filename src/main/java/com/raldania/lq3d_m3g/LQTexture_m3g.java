/*
 * Wraps an M3G Texture2D built over an Image2D, creating each Image2D once per name and sharing it
 * through a static table. One constructor loads a resource by name and the other takes pixels
 * already decoded into an LQBufferedTexture; both fill width and height. set later overwrites the
 * shared pixels in place, and setBlending fixes the blend function, wrapping and filtering.
 */
package com.raldania.lq3d_m3g;

import com.raldania.lq3d.LQBufferedTexture;
import com.raldania.lq3d.LQTexture;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;

//wrapper for native texture
public class LQTexture_m3g extends LQTexture{
    
    public LQTexture_m3g(String filename){
        init(filename);
    }
    
    public LQTexture_m3g(String name, LQBufferedTexture bufferedTex){
    	init(name, bufferedTex);
    }
    
    protected void init(String filename){

		// A null name leaves texture unset, so data() returns null.
		if(filename==null) return;
		
		// The image cache is static and keyed by name, so textures loaded under the same name
		// share one Image2D and its size.
		image2D = (Image2D)image2DTable.get(filename);
		
		if(image2D == null){
			// Class.getResourceAsStream resolves a name without a leading slash relative to this
			// class's package.
			DataInputStream dis=new DataInputStream(this.getClass().getResourceAsStream(filename));
				LQBufferedTexture bufferedTex=new LQBufferedTexture(dis);
				width=bufferedTex.getWidth();
				height=bufferedTex.getHeight();
		
				try{		
					// RGBA is used when the source has alpha, otherwise RGB, so the pixel data
					// must have 4 or 3 bytes per pixel to match.
					if(bufferedTex.hasAlpha())
						image2D=new Image2D(Image2D.RGBA,width,height);
					else
						image2D=new Image2D(Image2D.RGB,width,height);
					
					image2D.set(0,0,width,height,bufferedTex.data());
					// Cached once its pixels are set, so a failed load is not reused.
					image2DTable.put(filename,image2D);
		
					dis.close(); 
				}catch(Exception e){
					
					try{
						dis.close();
					}catch(IOException ioe){
						ioe.printStackTrace();
					}
					
					System.out.println("Failed to create texture. Error: "+e);
					e.printStackTrace();
				}
		}
		else{
			width=image2D.getWidth();
			height=image2D.getHeight();
		}
		
		// Each instance gets its own Texture2D, so blending set on one does not reach others
		// sharing the image.
		texture=new Texture2D(image2D);
		
	}
    
    protected void init(String name, LQBufferedTexture bufferedTex) {
    	
    	// On a cache hit, bufferedTex gives only the size.
    	image2D = (Image2D)image2DTable.get(name);
		width=bufferedTex.getWidth();
		height=bufferedTex.getHeight();
    	
    	if(image2D == null){
	
			try{
				if(bufferedTex.hasAlpha())
					image2D=new Image2D(Image2D.RGBA,width,height);
				else
					image2D=new Image2D(Image2D.RGB,width,height);
				
				image2D.set(0,0,width,height,bufferedTex.data());
	
				image2DTable.put(name,image2D);
	
			}catch(Exception e){
				   System.out.println("Failed to create texture. Error: "+e);
	               e.printStackTrace();
			}
    	}
		
		texture=new Texture2D(image2D);
		
	}
    
    public Object data()
    {
        return texture;
    }
    
    /**
     * An unknown mode leaves blending unchanged; wrapping and filtering are set on every call.
     */
    public void setBlending(int blendMode)
    {
            switch (blendMode)
            {
            case TEX_BLEND_REPLACE:
                    texture.setBlending(Texture2D.FUNC_REPLACE);
                    break;
            case TEX_BLEND_BLEND:
                    texture.setBlending(Texture2D.FUNC_BLEND);
                    break;
            case TEX_BLEND_ADD:
                    texture.setBlending(Texture2D.FUNC_ADD);
                    break;
            case TEX_BLEND_MODULATE:
                    texture.setBlending(Texture2D.FUNC_MODULATE);
                    break;
            }
            
            texture.setWrapping(Texture2D.WRAP_CLAMP,Texture2D.WRAP_CLAMP);
            texture.setFiltering(Texture2D.FILTER_BASE_LEVEL,Texture2D.FILTER_NEAREST);
    }
    
    public void set( LQBufferedTexture buf ) {
	    try{
	    	// Writes into the cached Image2D, so every texture made under the same name shows the
	    	// new pixels. The size-only constructor gave a mutable image, which set needs.
	    	image2D.set(0,0,this.width,this.height,buf.data());
	    }catch(Exception e){
	    	
	    }		
	}
    Texture2D texture;
    Image2D image2D;
    protected static Hashtable image2DTable = new Hashtable();
}
