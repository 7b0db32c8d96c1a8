/*
 * Abstract camera-facing billboard that is refreshed per camera in update and drawn through its
 * primitive.
 */
package com.raldania.lq3d;

public abstract class LQBillboard
{
	/**
	 * Both constructors have empty bodies and store nothing.
	 */
	public    LQBillboard(float w,float h,String textureFile,int pixelBlending){}
	public    LQBillboard(float w,float h,LQAppearance app){}
	abstract public LQPrimitive    getPrimitive();
	abstract public void    setAppearance(LQAppearance app);
	abstract public void 	update(LQCamera cam, float[] viewCenterPosition,short[] texCoord);
	abstract public void     draw(LQGraphics3D g3d);	
}
