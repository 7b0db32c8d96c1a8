/*
 * Global static settings: the screen rectangle and rotation that other classes read, plus fixed
 * scale factors and file name suffixes for model loading.
 */
package com.raldania.lq3d;

public class LQConfig 
{
	// screen position 
	 public  static int ScreenX      = 0;
	 public  static int ScreenY      = 0;
	 public  static int ScreenWidth  = 100;
	 public  static int ScreenHeight = 100;
	 public  static final byte   ScreenRotateNone  =-1;  
	 public  static final byte   ScreenRotateY90   = 0;
	 public  static final byte   ScreenRotateY180  = 1;
	 public  static final byte   ScreenRotateY270  = 2;	 	
	 /**
	  * Sets all four screen fields at once, with no validation.
	  */
	 public  static void setScreen(int x,int y,int w,int h)
	 {
		 ScreenX      = x;
		 ScreenY      = y;
		 ScreenWidth  = w;
		 ScreenHeight = h;
	 }
	  /**
	   * LQCamera.rotateCamYaxis reads this; the default ScreenRotateNone leaves vectors unchanged
	   * there.
	   */
	  public  static  byte   ScreenRotation        = ScreenRotateNone;
	  public  static  void   rotateScreen(byte dir) {ScreenRotation=dir;} 
	
	 public  static final int MCv3_ONE             = 4096;
	 public  static final int SCALE_SIZE           = 10;
	 public  static final int MCv3_PosScale        = SCALE_SIZE;

	 public  static final float MCv3_DegScale      = 11.377778f;
	 public  static final String MCv3_ActFilePostfix = ".act";

	 public  static float M3G_LIGHT_INTENSITY      = 2.0f;
	 public  static final String M3G_MeshIdFilePostfix=".xml"; 
	 public  static final String M3G_MeshTexFileName = "texture";
	 /**
	  * Both follow from SCALE_SIZE: the inverse is 10 and the scale is 1/10 = 0.1.
	  */
	 public  static final float M3G_ModelingScaleInv=SCALE_SIZE;
	 public  static final float M3G_ModelingScale   =1f/SCALE_SIZE;

	 /**
	  * Returns null when the property is not set, as System.getProperty does.
	  */
	 public  static String   getM3GVersion(){return System.getProperty( "microedition.m3g.version");}
	 public  static boolean  M3G_EnableDepthBuffer = true;
	 
	 public  static void      debug( java.lang.String info) 
	 {
	 }    
}
