/*
 * Draws a textured quad that each update turns to face the camera. The quad is built once,
 * centered on the origin in the XY plane and sized by the two scales, with a transform holding its
 * position and orientation. update optionally resets the position, then aims the transform through
 * camera.targetAt, using a target on the far side of the billboard from the camera and the
 * camera's Y axis as up, and can swap the texture coordinates; draw renders the quad with that
 * transform.
 */
package com.raldania.lq3d_m3g;

import com.raldania.lq3d.LQAppearance;
import com.raldania.lq3d.LQBillboard;
import com.raldania.lq3d.LQCamera;
import com.raldania.lq3d.LQFactory;
import com.raldania.lq3d.LQGraphics3D;
import com.raldania.lq3d.LQPrimitive;
import com.raldania.lq3d.LQTexture;
import com.raldania.lq3d.LQTransform;

import javax.microedition.m3g.Transform;

public class LQBillboard_m3g extends LQBillboard {
    
    // variables ****************************************************************
    private LQPrimitive bbPrim;
    private LQTransform bbTrans;
    
    // constructor **************************************************************
    public LQBillboard_m3g(float scaleX, float scaleY, 
	    String textureFile, int pixelBlendMode) {
        super(scaleX, scaleY, textureFile, pixelBlendMode);
        
        bbTrans = LQFactory.LQTransform();
        
        LQAppearance primApp = LQFactory.LQAppearance(
                LQAppearance.SHADING_FLAT, textureFile, 
                LQTexture.TEX_BLEND_REPLACE, pixelBlendMode,
                LQAppearance.CULL_BACK);
        
        create(scaleX, scaleY, primApp);
    }
    
    public LQBillboard_m3g(float scaleX, float scaleY, LQAppearance app) {
        super(scaleX, scaleY, app);
        
        bbTrans = LQFactory.LQTransform();
        
        create(scaleX, scaleY, app);
    }
    
    // methods ******************************************************************
    private void create(float scaleX, float scaleY, LQAppearance app) {
        // Halved to give corner offsets: a 10 by 4 billboard has corners at x ±5 and y ±2. The
        // short casts drop fractions, so a scale of 3 gives ±1.
        scaleX /= 2f;
        scaleY /= 2f;
        
        // Corner order is bottom-left, bottom-right, top-left, top-right.
        short[] verts = { (short)(-scaleX), (short)(-scaleY), 0, 
	(short)scaleX, (short)(-scaleY), 0, 
	(short)(-scaleX), (short)scaleY, 0, 
	(short)scaleX, (short)scaleY, 0};
        
        // v is 1 on the bottom corners and 0 on the top ones, so the image's first row lands on
        // the top edge.
        short[] texels = { 0, 1, 
        1, 1, 
        0, 0, 
        1, 0 };
        
        bbPrim = LQFactory.LQPrimitive(verts, null, null, texels, LQPrimitive.PRIMITIVE_QUADS, app);
    }
    
    public void setAppearance(LQAppearance app) {
	bbPrim.setAppearance(app);
    }
    
    public void update(LQCamera camera, float[] newPosition, short[] texels) {
        if (newPosition != null) {
            // Resetting to identity also clears the old orientation, which the targetAt call below
            // sets again.
            bbTrans.identity();
            bbTrans.translateWorld(newPosition[0], newPosition[1], newPosition[2]);
        }
        
        // 以相机位置指向billboard的方向为朝向，相机的y轴为上方向
        float[] matrix = new float[16];
        bbTrans.get(matrix);
        float[] pos = new float[3];
        // M3G returns matrices in row-major order, so elements 3, 7 and 11 are the translation.
        pos[0] = matrix[3];
        pos[1] = matrix[7];
        pos[2] = matrix[11];
        // The camera must be the M3G kind whose data() is a CamData.
        Transform camTrans = (Transform)((LQCamera_m3g.CamData)camera.data()).m_transform.data();
        float[] camMatrix = new float[16];
        camTrans.get(camMatrix);
        float[] target = new float[3];
        // The target mirrors the camera through the billboard: camera at (0,0,10) and billboard at
        // the origin give target (0,0,-10).
        target[0] = pos[0] + (pos[0]-camMatrix[3]);
        target[1] = pos[1] + (pos[1]-camMatrix[7]);
        target[2] = pos[2] + (pos[2]-camMatrix[11]);
        float[] up = new float[3];
        // Elements 1, 5 and 9 are the second column, the camera's Y axis in world space.
        up[0] = camMatrix[1];
        up[1] = camMatrix[5];
        up[2] = camMatrix[9];
        camera.targetAt(bbTrans, pos, target, up);
        
        // update texel
        if (texels != null) {
            // Null texels keep the current texture coordinates.
            bbPrim.fastUpdateTexels(texels);
        }
    }
    
    public void draw(LQGraphics3D g3d) {
	g3d.render(bbPrim, bbTrans);
    }
    
    public LQPrimitive getPrimitive() {
        return bbPrim;
    }
}
