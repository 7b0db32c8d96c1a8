/*
 * Abstract camera that places itself from eye, look or target and up vectors, sets a perspective,
 * writes its unit up, right and look axes into caller arrays, and projects 3D points to 2D. Its
 * one concrete helper remaps a vector for the screen rotation set in LQConfig.
 */
package com.raldania.lq3d;

public abstract class LQCamera
{
		abstract public 	void				lookAt			 (	float[] eye,float[] look,float[] up );
		abstract public     void				lookAt			 (  LQTransform xform,float[] eye,float[] look,float[] up );
		abstract public     void			    targetAt		 (	float[] eye,float[] target,float[] up );
		abstract public     void			    targetAt		 (  LQTransform xform,float[] eye,float[] target,float[] up );
  		abstract public LQTransform 	 		    getTransform ();

		abstract public 	void				    setPerspective( float fovy,float aspectRatio,float nearClip,int farClip,int pReverse );
        
		abstract public   Object                    data();
        /**
         * Writes into out; LQBillboardGroup passes three-element arrays here.
         */
        abstract public   void                      getNormalUp(float[]out);
        abstract public   void                      getNormalRight(float[] out);
        abstract public   void                      getNormalLook(float[] out); 
        /**
         * Returns a new array and leaves the input unchanged. For (1,2,3), ScreenRotateY90 gives
         * (-3,2,1), ScreenRotateY180 gives (-1,-2,3) and ScreenRotateY270 gives (2,-1,3), while
         * ScreenRotateNone or any other value returns an unchanged copy.
         */
        protected  static float[] rotateCamYaxis(float[] vector)
    	{
        	float[] result =new float[3];
        	result[0]=vector[0];
        	result[1]=vector[1];
        	result[2]=vector[2];
    		switch(LQConfig.ScreenRotation)
    		{
    			case LQConfig.ScreenRotateY90:
               		 result[0]=-vector[2];      		         
               		 result[2]= vector[0];
    			break;
    			case LQConfig.ScreenRotateY180: 
               		 result[0]=-vector[0];
               		 result[1]=-vector[1]; 
    			break;     	
    			case LQConfig.ScreenRotateY270: 
               		 result[0]= vector[1];      		         
               		 result[1]=-vector[0];
        		break;
    		}
    		
    		return result;
    	}    
         		
abstract public     void      Pos3D2Pos2D(float[] in3DPos,float[] out2DPos);
		
}
