/*
 * Draws meshes and primitives through a MascotCapsule Graphics3D bound to an LCDUI Graphics. A
 * frame runs bindTarget, render calls, flush and releaseTarget. Each render reads m_camera's
 * FigureLayout, so setCamera must come first. It saves that layout's transform and installs the
 * view times the object transform scaled by 10. It then draws with the appearance's Effect3D and
 * puts the saved view back.
 */
package com.raldania.lq3d_mcv3;

import com.raldania.lq3d.LQCamera;
import com.raldania.lq3d.LQConfig;
import com.raldania.lq3d.LQGraphics3D;
import com.raldania.lq3d.LQMesh;
import com.raldania.lq3d.LQPrimitive;
import com.raldania.lq3d.LQTransform;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import javax.microedition.lcdui.Graphics;

public class LQGraphics3D_mcv3 extends LQGraphics3D
{
    public LQGraphics3D_mcv3()
    {
        m_g3d = new Graphics3D();
        m_transBuffer = new AffineTrans();
    }

    public void bindTarget(Object target)
    {
        m_g = (Graphics)target;
        m_g.setClip(0, 0, LQConfig.ScreenWidth, 500);
        m_g3d.bind(m_g);
        // renderedVertNum counts vertices drawn since the last bind; only the primitive render
        // adds to it.
        renderedVertNum = 0;
    }

    public void clear()
    {
    }

    public void flush()
    {
        m_g3d.flush();
    }

    public void releaseTarget()
    {
        // Releases the same Graphics that bindTarget bound.
        m_g3d.release(m_g);
    }

    public void render(LQMesh mesh, LQTransform transform)
    {
        FigureLayout camLayout = (FigureLayout)m_camera.data();
        AffineTrans camTrans = camLayout.getAffineTrans();
        // The view read just above is set back after drawing, so the next render starts from the
        // plain camera view.
        fixCamera(transform, camTrans, camLayout);
        m_g3d.renderFigure((Figure)mesh.data(), 0, 0, camLayout, ((LQAppearance_mcv3)mesh.getAppearance()).getEffect3D());
        camLayout.setAffineTrans(camTrans);
    }

    // combines the view with the object transform (scaled by 10) into the layout
    void fixCamera(LQTransform transform, AffineTrans view, FigureLayout camLayout)
    {
        // A null transform leaves tmp as identity, so only the 10× scale is applied.
        AffineTrans tmp = new AffineTrans();
        tmp.setIdentity();
        if(transform != null)
            tmp.mul((AffineTrans)transform.data());
        LQTransform_mcv3.scale(tmp, 10F, 10F, 10F);
        // m_transBuffer becomes view times tmp, so object coordinates pass through tmp first and
        // the view second. The same buffer is reused on every call.
        m_transBuffer.mul(view, tmp);
        camLayout.setAffineTrans(m_transBuffer);
    }

    public void render(LQPrimitive primitive, LQTransform transform)
    {
        FigureLayout camLayout = (FigureLayout)m_camera.data();
        AffineTrans camTrans = camLayout.getAffineTrans();
        LQPrimitive_mcv3.MeshData arr = (LQPrimitive_mcv3.MeshData)primitive.data();
        fixCamera(transform, camTrans, camLayout);
        int command = ((LQPrimitive_mcv3)primitive).getCommand();
        // For example, 600 triangles draw as 255, 255 and 90. The last pass takes the remainder
        // even though i still advances by 255.
        if(arr.numTriangles > 255)
        {
            // render in batches of at most 255 triangles
            int verStart = 0;
            int texStart = 0;
            int colStart = 0;
            int i = 0;
            while(i < arr.numTriangles) 
            {
                int numPrims = 255;
                if(i + numPrims > arr.numTriangles)
                    numPrims = arr.numTriangles - i;
                // Each triangle takes 9 vertex ints (three corners of x, y, z), 6 texel ints and 1
                // color.
                int verLen = numPrims * 3 * 3;
                int texLen = numPrims * 3 * 2;
                int colLen = numPrims;
                // Each batch is copied into new arrays starting at index 0, because
                // renderPrimitives takes whole arrays with no start offset.
                int v[] = new int[verLen];
                int n[] = new int[verLen];
                for(int j = 0; j < v.length; j++)
                {
                    v[j] = arr.vertices[verStart + j];
                    // Normals are read at the same offsets as vertices, one normal per vertex.
                    n[j] = arr.normals[verStart + j];
                }

                int t[] = new int[texLen];
                for(int j = 0; j < t.length; j++)
                    t[j] = arr.texels[texStart + j];

                int c[] = new int[colLen];
                for(int j = 0; j < c.length; j++)
                    c[j] = arr.colors[colStart + j];

                m_g3d.renderPrimitives((Texture)primitive.getAppearance().getTexture().data(), 0, 0, camLayout, ((LQAppearance_mcv3)primitive.getAppearance()).getEffect3D(), command, numPrims, v, n, t, c);
                verStart += verLen;
                texStart += texLen;
                colStart += colLen;
                i += 255;
            }
        } else
        {
            m_g3d.renderPrimitives((Texture)primitive.getAppearance().getTexture().data(), 0, 0, camLayout, ((LQAppearance_mcv3)primitive.getAppearance()).getEffect3D(), command, arr.numTriangles, arr.vertices, arr.normals, arr.texels, arr.colors);
        }
        camLayout.setAffineTrans(camTrans);
        renderedVertNum += primitive.getTotalVertNum();
    }

    public void render(LQMesh mesh, int pixelBlendingMode, LQTransform transform)
    {
        // Appearances can be shared, so the previous pixel blend mode is set back after the draw.
        int oldPixelBlendingMode = mesh.getAppearance().getPixelBlending();
        mesh.getAppearance().setPixelBlending(pixelBlendingMode);
        render(mesh, transform);
        mesh.getAppearance().setPixelBlending(oldPixelBlendingMode);
    }

    public void render(LQPrimitive primitive, int pixelBlendingMode, LQTransform transform)
    {
        // Same temporary override as the mesh form; it reaches the command that the primitive
        // render reads through getCommand.
        int oldPixelBlendingMode = primitive.getAppearance().getPixelBlending();
        primitive.getAppearance().setPixelBlending(pixelBlendingMode);
        render(primitive, transform);
        primitive.getAppearance().setPixelBlending(oldPixelBlendingMode);
    }

    public void setCamera(LQCamera camera)
    {
        m_camera = camera;
    }

    public LQCamera getCamera()
    {
        return m_camera;
    }

    public Object data()
    {
        return m_g3d;
    }

    protected Graphics3D m_g3d;
    protected Graphics m_g;
    protected LQCamera m_camera;
    /**
     * Holds the combined view and object transform handed to the layout during a render.
     */
    protected AffineTrans m_transBuffer;
}
