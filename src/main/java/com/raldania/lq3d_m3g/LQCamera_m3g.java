/*
 * Wraps an M3G Camera together with an LQTransform that holds the camera's pose. lookAt turns a
 * position, a look vector and an up vector into an orthonormal row-major matrix in bufMatrix and
 * copies it into a transform; targetAt and the overloads without a transform derive the missing
 * argument and call into it. The getNormal methods read bufMatrix back, so they need a prior
 * lookAt. Pos3D2Pos2D projects through the camera transform and the Camera's projection. The
 * renderer reaches both objects through the CamData holder returned by data().
 */
package com.raldania.lq3d_m3g;

import com.raldania.lq3d.LQCamera;
import com.raldania.lq3d.LQConfig;
import com.raldania.lq3d.LQTransform;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

public class LQCamera_m3g extends LQCamera
{
	/**
	 * The renderer casts data() to this holder and passes the Camera and the transform's M3G
	 * Transform to Graphics3D.setCamera.
	 */
	public static class CamData
	{
		protected Camera m_camera;
		protected LQTransform m_transform;

		public CamData()
		{
			m_camera = new Camera();
			m_transform = new LQTransform_m3g();
		}

	}
	protected CamData m_camData;

	protected int m_width;
	protected int m_height;

	public LQCamera_m3g()
	{	
		m_camData = new CamData();
		m_width = LQConfig.ScreenWidth;
		m_height = LQConfig.ScreenHeight;
		//set default view, look toward -z
		final float[] pos = new float[] {0, 0, 0};
		final float[] look = new float[] {0, 0, -1};
		final float[] up = new float[] {0, 1, 0};
		lookAt(pos, look, up);
	}
	
	//camera matrix, row-major
	protected float[] bufMatrix = new float[4*4];

	
    /**
     * These buffers are overwritten by each lookAt and returned directly by the getters, so
     * callers holding them see later changes.
     */
    float[] bufRight = new float[3];
    float[] bufUp = new float[3];
    float[] bufLook = new float[3];
    
	/**
	 * look and up must be nonzero and not parallel; otherwise a length below is zero, its
	 * reciprocal is infinite and the matrix fills with infinities or NaN. bufMatrix is written
	 * even when trans is not this camera's transform, so the getNormal methods reflect whichever
	 * lookAt call ran last.
	 */
	public void lookAt(LQTransform trans, float[] pos, float[] look, float[] up)
	{	
		up = rotateCamYaxis(up);
		
		//calculate normal        
        float invLen = (float)(1f / Math.sqrt(look[0] * look[0] +
                                                 look[1] * look[1] +
                                                 look[2] * look[2]) );
        
        float normalLookX, normalLookY, normalLookZ;
        normalLookX = look[0] * invLen;
        normalLookY = look[1] * invLen;
        normalLookZ = look[2] * invLen;
        
        invLen = (float)(1f / Math.sqrt(up[0] * up[0] +
                                           up[1] * up[1] +
                                           up[2] * up[2]) );
        
        float normalUpX, normalUpY, normalUpZ;
        normalUpX = up[0] * invLen;
        normalUpY = up[1] * invLen;
        normalUpZ = up[2] * invLen;
        
        float normalSideX, normalSideY, normalSideZ;
        // side = look × up points to the camera's right; for example, look (0,0,-1) and up (0,1,0)
        // give side (1,0,0).
        normalSideX = normalLookY * normalUpZ - normalLookZ * normalUpY;
        normalSideY = normalLookZ * normalUpX - normalLookX * normalUpZ;
        normalSideZ = normalLookX * normalUpY - normalLookY * normalUpX;
		
        // Normalize new side vector
        invLen = (float)(1f / Math.sqrt(normalSideX * normalSideX +
										normalSideY * normalSideY +
										normalSideZ * normalSideZ));
        normalSideX *= invLen;
        normalSideY *= invLen;
        normalSideZ *= invLen;
        
        bufRight[0] = normalSideX;
        bufRight[1] = normalSideY;
        bufRight[2] = normalSideZ;
        
        // bufUp keeps the incoming up after normalizing but before it is made perpendicular to
        // look, so it can differ from getNormalUp.
        bufUp[0] = normalUpX;
        bufUp[1] = normalUpY;
        bufUp[2] = normalUpZ;
        
        // Recalculate new up vector
        normalUpX = normalSideY * normalLookZ - normalSideZ * normalLookY;
        normalUpY = normalSideZ * normalLookX - normalSideX * normalLookZ;
        normalUpZ = normalSideX * normalLookY - normalSideY * normalLookX;
        
	    // Column 0 holds right, column 1 the recomputed up (already unit, being the cross product
	    // of two perpendicular unit vectors), column 2 the negated look because the camera views
	    // down its local -z, and column 3 the position. In the example above, up recomputes to
	    // (0,1,0) and -look is (0,0,1), so with pos at the origin the matrix is the identity.
	    bufMatrix[0] = normalSideX;
	    bufMatrix[4] = normalSideY;
	    bufMatrix[8] = normalSideZ;
        bufMatrix[3] = pos[0];
        
        bufMatrix[1] = normalUpX;
        bufMatrix[5] = normalUpY;
        bufMatrix[9] = normalUpZ;
        bufMatrix[7] = pos[1];
        
        bufMatrix[2] = -normalLookX;
        bufMatrix[6] = -normalLookY;
        bufMatrix[10] = -normalLookZ;
        bufMatrix[11] = pos[2];
        
        bufMatrix[12] = 0f;
        bufMatrix[13] = 0f;
        bufMatrix[14] = 0f;
        bufMatrix[15] = 1f;
        
		((Transform)trans.data()).set(bufMatrix);
	}
	
	public void lookAt(final float[] pos, final float[] look, final float[] up)
	{
		lookAt(m_camData.m_transform, pos, look, up);
	}
	
	public void targetAt(LQTransform trans, final float[] pos, final float[] target, final float[] up)
	{
		// A target equal to pos gives a zero look vector, which lookAt cannot normalize.
		float[] look = new float[3];
		for(int i = 0; i < 3; i ++)
		{
			look[i] = target[i] - pos[i];
		}
		lookAt(trans, pos, look, up);
	}
	
	public void targetAt(final float[] pos, final float[] target, final float[] up)
	{
		targetAt(m_camData.m_transform, pos, target, up);
	}
	
	public float[] getBufRight() 
	{
		return bufRight;
	}

	public float[] getBufUp() 
	{
		return bufUp;
	}

	public LQTransform getTransform()
	{
		return m_camData.m_transform;
	}

	public void setPerspective(float zNear, float zFar, float deg, int width, int height)
	{
		m_width = width;
		m_height = height;
		// deg is the vertical field of view in degrees. The aspect ratio is width/height in float,
		// for example 240×320 gives 0.75.
		m_camData.m_camera.setPerspective(deg, (float)width / height, zNear, zFar);
	}
	
	//should cast return value to CamData
	public Object data()
	{
		return m_camData;
	}
	
	public void getNormalUp(float up[])
	{
		// This reads column 1 of the last matrix built by lookAt; the division only corrects
		// rounding, since a unit vector was stored.
		up[0] = bufMatrix[1];
        up[1] = bufMatrix[5];
        up[2] = bufMatrix[9];
        
        float len = (float)Math.sqrt(up[0] * up[0] + up[1] * up[1] + up[2] * up[2]);
        
        up[0] /= len;
        up[1] /= len;
        up[2] /= len;
	}
	
	public void getNormalRight(float right[])
	{
		right[0] = bufMatrix[0];
        right[1] = bufMatrix[4];
        right[2] = bufMatrix[8];
        
        float len = (float)Math.sqrt(right[0] * right[0] + right[1] * right[1] + right[2] * right[2]);
        
        right[0] /= len;
        right[1] /= len;
        right[2] /= len;
	}
	
	public void getNormalLook(float look[])
	{
        // No renormalization is done here, because column 2 is the negated unit look vector.
        look[0] = -bufMatrix[2];
        look[1] = -bufMatrix[6];
        look[2] = -bufMatrix[10];
	}

	//pos3D: xyz, pos2D: xy
	Transform m_objTransform = new Transform();
	/**
	 * The point goes to world space via m_objTransform, to camera space through the inverted
	 * camera transform, then through the projection. z is the distance in front of the camera and
	 * equals the clip-space w of an M3G perspective projection, so pos[0]/z is normalized x in
	 * -1..1. For example, a normalized x of 0.5 on a 240-wide screen gives 120 + 60 = 180. y is
	 * subtracted because screen rows grow downward, and z ≤ 0 gives meaningless results.
	 */
	public void Pos3D2Pos2D(float[] pos3D, float[] pos2D)
	{
		float[] pos = new float[]{pos3D[0], pos3D[1], pos3D[2], 1f};
		m_objTransform.transform(pos);
		Transform invTrans = new Transform((Transform)m_camData.m_transform.data());
		invTrans.invert();
		invTrans.transform(pos);
		
		float z = -pos[2];
		Transform transProjection = new Transform();
		
		Camera camera = m_camData.m_camera;
		camera.getProjection(transProjection);
		transProjection.transform(pos);
		float x = (pos[0] * LQConfig.ScreenWidth) / (2.0f * z);
		float y = (pos[1] * LQConfig.ScreenHeight) / (2.0f * z);
		pos2D[0] = (int)(LQConfig.ScreenWidth / 2 + x);
		pos2D[1] = (int)(LQConfig.ScreenHeight / 2 - y);
	}
}
