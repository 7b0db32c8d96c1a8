/*
 * Builds the camera on a MascotCapsule FigureLayout made from m_camTrans's AffineTrans. lookAt and
 * targetAt normalise the look and up vectors and derive an orthonormal right, up and look basis.
 * They keep that basis in bufRight, bufUp and bufLook for billboards and other readers, then set
 * the given transform through AffineTrans.lookAt. Positions go to the library multiplied by 10 and
 * unit directions multiplied by 4096. setPerspective sets the layout's projection. Pos3D2Pos2D
 * projects a point to screen pixels using the layout's current transform.
 */
package com.raldania.lq3d_mcv3;

import com.raldania.lq3d.LQCamera;
import com.raldania.lq3d.LQConfig;
import com.raldania.lq3d.LQFactory;
import com.raldania.lq3d.LQTransform;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Vector3D;

public class LQCamera_mcv3 extends LQCamera
{
    public LQCamera_mcv3()
    {
        bufPosVec = new Vector3D();
        bufUpVec = new Vector3D();
        bufLookVec = new Vector3D();
        bufRight = new float[3];
        bufUp = new float[3];
        bufLook = new float[3];
        m_camTrans = new LQTransform_mcv3();
        // The projection centre is the middle of the screen area that LQConfig defines.
        m_camera = new FigureLayout((AffineTrans)m_camTrans.data(), 0, 0, LQConfig.ScreenX + LQConfig.ScreenWidth / 2, LQConfig.ScreenY + LQConfig.ScreenHeight / 2);
        float[] pos = new float[]{0, 0, 0};
        float[] look = new float[]{0, 0, -1};
        float[] up = new float[]{0, 1, 0};
        lookAt(pos, look, up);
    }

    public Object data()
    {
        return m_camera;
    }

    public LQTransform getTransform()
    {
        return m_camTrans;
    }

    public void lookAt(float pos[], float look[], float up[])
    {
        lookAt(m_camTrans, pos, look, up);
    }

    public void lookAt(LQTransform trans, float pos[], float look[], float up[])
    {
        // The up vector first goes through the inherited rotateCamYaxis, and everything below uses
        // its result.
        up = rotateCamYaxis(up);
        // A zero-length look gives an infinite invLen and NaN components.
        float invLen = (float)(1.0D / Math.sqrt(look[0] * look[0] + look[1] * look[1] + look[2] * look[2]));
        float normalLookX = look[0] * invLen;
        float normalLookY = look[1] * invLen;
        float normalLookZ = look[2] * invLen;
        invLen = (float)(1.0D / Math.sqrt(up[0] * up[0] + up[1] * up[1] + up[2] * up[2]));
        float normalUpX = up[0] * invLen;
        float normalUpY = up[1] * invLen;
        float normalUpZ = up[2] * invLen;
        // side is look cross up; for example, look (0,0,-1) and up (0,1,0) give (1,0,0). If look
        // and up are parallel, side is zero and normalising it gives NaN.
        float sideX = normalLookY * normalUpZ - normalLookZ * normalUpY;
        float sideY = normalLookZ * normalUpX - normalLookX * normalUpZ;
        float sideZ = normalLookX * normalUpY - normalLookY * normalUpX;
        invLen = 1.0F / (float)Math.sqrt(sideX * sideX + sideY * sideY + sideZ * sideZ);
        sideX *= invLen;
        sideY *= invLen;
        sideZ *= invLen;
        bufRight[0] = sideX;
        bufRight[1] = sideY;
        bufRight[2] = sideZ;
        // up is rebuilt as side cross look, so it ends up perpendicular to both even when the
        // given up was not. Continuing the example, this gives (0,1,0).
        normalUpX = sideY * normalLookZ - sideZ * normalLookY;
        normalUpY = sideZ * normalLookX - sideX * normalLookZ;
        normalUpZ = sideX * normalLookY - sideY * normalLookX;
        bufUp[0] = normalUpX;
        bufUp[1] = normalUpY;
        bufUp[2] = normalUpZ;
        bufLook[0] = normalLookX;
        bufLook[1] = normalLookY;
        bufLook[2] = normalLookZ;
        // The casts truncate; for example, pos x 1.25 becomes 12, and look x 1.0 becomes 4096.
        bufPosVec.set((int)(pos[0] * 10F), (int)(pos[1] * 10F), (int)(pos[2] * 10F));
        bufLookVec.set((int)(normalLookX * 4096F), (int)(normalLookY * 4096F), (int)(normalLookZ * 4096F));
        bufUpVec.set((int)(normalUpX * 4096F), (int)(normalUpY * 4096F), (int)(normalUpZ * 4096F));
        ((AffineTrans)trans.data()).lookAt(bufPosVec, bufLookVec, bufUpVec);
    }

    public void targetAt(float pos[], float target[], float up[])
    {
        targetAt(m_camTrans, pos, target, up);
    }

    public void targetAt(LQTransform trans, float pos[], float target[], float up[])
    {
        // If target equals pos, look is zero and lookAt produces NaN.
        float look[] = new float[3];
        look[0] = target[0] - pos[0];
        look[1] = target[1] - pos[1];
        look[2] = target[2] - pos[2];
        lookAt(trans, pos, look, up);
    }

    /**
     * Returns the live array, so the caller sees later lookAt results, and a caller's writes
     * change the cached basis.
     */
    public float[] getBufRight()
    {
        return bufRight;
    }

    public float[] getBufUp()
    {
        return bufUp;
    }

    public void setPerspective(float zNear, float zFar, float deg, int width, int height)
    {
        // Only zFar gets the 10× scale. zNear is truncated and raised to at least 1, and zf is
        // kept between zn+1 and 32760. For example, zNear 0.5 and zFar 5000 give 1 and 32760.
        zFar *= 10F;
        int zn = (int)zNear;
        zn = Math.max(1, zn);
        int zf = (int)zFar;
        zf = Math.max(zn + 1, Math.min(zf, 32760));
        // MCv3_DegScale is 4096 / 360, so 90 degrees gives 1024.
        int d = (int)(deg * LQConfig.MCv3_DegScale);
        m_camera.setCenter(LQConfig.ScreenX + LQConfig.ScreenWidth / 2, LQConfig.ScreenY + LQConfig.ScreenHeight / 2);
        m_camera.setPerspective(zn, zf, width, height);
        m_camera.setPerspective(zn, zf, d);
    }

    /**
     * Copies into the caller's array, which must hold at least three floats, so later lookAt calls
     * leave it unchanged.
     */
    public void getNormalUp(float up[])
    {
        up[0] = getBufUp()[0];
        up[1] = getBufUp()[1];
        up[2] = getBufUp()[2];
    }

    public void getNormalRight(float right[])
    {
        right[0] = getBufRight()[0];
        right[1] = getBufRight()[1];
        right[2] = getBufRight()[2];
    }

    public void getNormalLook(float look[])
    {
        look[0] = bufLook[0];
        look[1] = bufLook[1];
        look[2] = bufLook[2];
    }

    public void Pos3D2Pos2D(float pos3D[], float pos2D[])
    {
        // w is 1 so that translations apply.
        float pos[] = {
            pos3D[0], pos3D[1], pos3D[2], 1.0F
        };
        // The point goes through m_objTransform and then the camera's view transform (lookAt builds
        // it world to camera) into camera space, where the view looks down -Z; a point on the
        // camera plane gives dist 0.
        m_objTransform.transform(pos);
        // Wraps the layout's current AffineTrans as a new LQTransform_mcv3 on every call.
        LQTransform_mcv3 transProjection = new LQTransform_mcv3(m_camera.getAffineTrans());
        transProjection.transform(pos);
        float dist = -pos[2];
        // For example, ScreenWidth 240 and camera-space (10,0,-20) give dist 20, preProjX 60 and
        // screen x 180. Y is subtracted because screen rows grow downward.
        float preProjX = (pos[0] * LQConfig.ScreenWidth) / (2.0F * dist);
        float preProjY = (pos[1] * LQConfig.ScreenHeight) / (2.0F * dist);
        pos2D[0] = (int)(LQConfig.ScreenWidth / 2 + preProjX);
        pos2D[1] = (int)(LQConfig.ScreenHeight / 2 - preProjY);
    }

    FigureLayout m_camera;
    LQTransform m_camTrans;
    Vector3D bufPosVec;
    Vector3D bufUpVec;
    Vector3D bufLookVec;
    float bufRight[];
    float bufUp[];
    float bufLook[];
    /**
     * Applied to every point in Pos3D2Pos2D before the view transform.
     */
    LQTransform m_objTransform = LQFactory.LQTransform();

}
