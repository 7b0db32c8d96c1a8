/*
 * Abstract render state that pairs one texture with shading, pixel-blend and culling modes chosen
 * from the int constants below. Subclasses supply the platform object through data() and free it
 * in release(). The texture field is the only state kept here, and setTexture and getTexture write
 * and read it.
 */
package com.raldania.lq3d;

public abstract class LQAppearance
{
	protected   LQTexture									texture;
	public static final int SHADING_FLAT				                   =0;
	public static final int SHADING_SMOOTH                                 =1;
	/**
	 * Lies outside the 0 to 5 range used by the other pixel blend modes.
	 */
	public static final int PIXEL_BLEND_NO_CHANGE			           =-1;
	public static final int PIXEL_BLEND_REPLACE				               =0;
	public static final int PIXEL_BLEND_ALPHA					           =1;
	public static final int PIXEL_BLEND_ALPHA_ADD			               =2;
	public static final int PIXEL_BLEND_MODULATE				           =3;
	public static final int PIXEL_BLEND_MODULATEx2			               =4;
	public static final int PIXEL_BLEND_TRANSPARENT			               =5;
	public static final int CULL_BACK                                      =0;
	public static final int CULL_FRONT                                     =1;
	public static final int CULL_NONE                                      =2;

  		abstract public Object 		               data();
	/**
	 * LQBillboardGroup passes these same five arguments, in this order, to LQFactory.LQAppearance,
	 * using SHADING_FLAT, TEX_BLEND_REPLACE and CULL_BACK.
	 */
	abstract protected void init(int shading,String textureFile,int texMode,int pixelBlending,int culling);
			  
  	public 	void 		 		         setTexture(LQTexture texture){this.texture=texture;}
  	public LQTexture                     getTexture(){return texture;}
  	abstract public int 		         getTextureBlending();
  	abstract public void                 setTextureBlending(int textureBlending);
  	abstract public int			         getPixelBlending();
  	abstract public void                 setPixelBlending(int pixelBlending);
  	abstract public void                 setCullingMode(int culling);
  	abstract public void 				 release();
}
