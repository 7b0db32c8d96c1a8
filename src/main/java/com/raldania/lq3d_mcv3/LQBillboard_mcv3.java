/*
 * Draws a textured quad that turns to face the camera. create builds a four-corner quad primitive
 * whose local corners lie half the given scale from the centre. On each call, update reads the
 * camera's right and up vectors, writes four corners around the given position into verts, and
 * pushes them into the primitive, with optional new texels. draw renders whatever the last update
 * wrote, so update has to run first for the quad to face the camera.
 */
package com.raldania.lq3d_mcv3;

import com.raldania.lq3d.LQAppearance;
import com.raldania.lq3d.LQBillboard;
import com.raldania.lq3d.LQCamera;
import com.raldania.lq3d.LQFactory;
import com.raldania.lq3d.LQGraphics3D;
import com.raldania.lq3d.LQPrimitive;
import com.raldania.lq3d.LQTexture;
import com.raldania.lq3d.LQTransform;

public class LQBillboard_mcv3 extends LQBillboard
{
    public LQBillboard_mcv3(float scaleX, float scaleY, String textureFile, int pixelBlendMode)
    {
        super(scaleX, scaleY, textureFile, pixelBlendMode);
        bbTrans = LQFactory.LQTransform();
        camUp = new float[3];
        camRight = new float[3];
        // Four corners of three shorts each, reused on every update instead of being reallocated.
        verts = new short[12];
        LQAppearance primApp = LQFactory.LQAppearance(LQAppearance.SHADING_SMOOTH, textureFile, LQTexture.TEX_BLEND_REPLACE, pixelBlendMode, LQAppearance.CULL_BACK);
        create(scaleX, scaleY, primApp);
    }

    public LQBillboard_mcv3(float scaleX, float scaleY, LQAppearance app)
    {
        super(scaleX, scaleY, app);
        bbTrans = LQFactory.LQTransform();
        camUp = new float[3];
        camRight = new float[3];
        verts = new short[12];
        create(scaleX, scaleY, app);
    }

    private void create(float scaleX, float scaleY, LQAppearance app)
    {
        // Halving turns a full width into an offset from the centre; for example, scaleX 8 puts
        // corners at -4 and 4.
        scaleX /= 2.0F;
        scaleY /= 2.0F;
        m_scaleX = scaleX;
        m_scaleY = scaleY;
        // Corner order is (-x,-y), (x,-y), (-x,y), (x,y), which is the same order as the a, b, c,
        // d corners that update writes.
        short corners[] = 
        {
            (short)(-scaleX), (short)(-scaleY), 0, (short)scaleX, (short)(-scaleY), 0, (short)(-scaleX), (short)scaleY, 0, (short)scaleX, 
            (short)scaleY, 0
        };
        // Each corner gets one (u,v) pair, with v at 1 on the lower corners and 0 on the upper
        // ones, so the top of the image lands on the top edge.
        short texels[] = 
        {
            0, 1, 1, 1, 0, 0, 1, 0
        };
        bbPrim = LQFactory.LQPrimitive(corners, null, null, texels, LQPrimitive.PRIMITIVE_QUADS, app);
    }

    // rebuilds the quad corners so the billboard faces the camera
    public void update(LQCamera camera, float newPosition[], short texels[])
    {
        camera.getNormalUp(camUp);
        camera.getNormalRight(camRight);
        // World positions are scaled by 10, the same factor the camera applies to its own
        // position.
        float x = newPosition[0] * 10F;
        float y = newPosition[1] * 10F;
        float z = newPosition[2] * 10F;
        // Each corner is the centre plus or minus twice the half-scales along right and up. For
        // example, centre (0,0,0), right (1,0,0), up (0,1,0) and m_scaleX = m_scaleY = 4 give a =
        // (-8,-8,0) and d = (8,8,0).
        float ax = x - (camRight[0] * m_scaleX + camUp[0] * m_scaleY) * 2.0F;
        float ay = y - (camRight[1] * m_scaleX + camUp[1] * m_scaleY) * 2.0F;
        float az = z - (camRight[2] * m_scaleX + camUp[2] * m_scaleY) * 2.0F;
        float bx = x + (camRight[0] * m_scaleX - camUp[0] * m_scaleY) * 2.0F;
        float by = y + (camRight[1] * m_scaleX - camUp[1] * m_scaleY) * 2.0F;
        float bz = z + (camRight[2] * m_scaleX - camUp[2] * m_scaleY) * 2.0F;
        float cx = x - (camRight[0] * m_scaleX - camUp[0] * m_scaleY) * 2.0F;
        float cy = y - (camRight[1] * m_scaleX - camUp[1] * m_scaleY) * 2.0F;
        float cz = z - (camRight[2] * m_scaleX - camUp[2] * m_scaleY) * 2.0F;
        float dx = x + (camRight[0] * m_scaleX + camUp[0] * m_scaleY) * 2.0F;
        float dy = y + (camRight[1] * m_scaleX + camUp[1] * m_scaleY) * 2.0F;
        float dz = z + (camRight[2] * m_scaleX + camUp[2] * m_scaleY) * 2.0F;
        // The short casts truncate, and any value outside -32768 to 32767 wraps around.
        verts[0] = (short)ax;
        verts[1] = (short)ay;
        verts[2] = (short)az;
        verts[3] = (short)bx;
        verts[4] = (short)by;
        verts[5] = (short)bz;
        verts[6] = (short)cx;
        verts[7] = (short)cy;
        verts[8] = (short)cz;
        verts[9] = (short)dx;
        verts[10] = (short)dy;
        verts[11] = (short)dz;
        bbPrim.fastUpdateVert(verts);
        // A null texels array keeps the texture coordinates from before.
        if(texels != null)
            bbPrim.fastUpdateTexels(texels);
    }

    public void draw(LQGraphics3D g3d)
    {
        // bbTrans is only assigned in the constructors, so the quad's placement comes from the
        // corner positions that update writes.
        g3d.render(bbPrim, bbTrans);
    }

    public void setAppearance(LQAppearance app)
    {
    }

    public LQPrimitive getPrimitive()
    {
        return bbPrim;
    }

    private LQPrimitive bbPrim;
    private LQTransform bbTrans;
    /**
     * Scratch buffers that update fills from the camera each call.
     */
    float camUp[];
    float camRight[];
    short verts[];
    float m_scaleX;
    float m_scaleY;
}
