/*
 * Builds small meshes, a render list, a billboard group and a texture in memory, then checks what
 * the lq3d readers and drawing code make of them. Byte layouts are written with DataOutputStream
 * and read back through in. Drawing is observed through an LQGraphics3D_mcv3 whose render only
 * records each primitive's appearance.
 */
package com.raldania.lq3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.raldania.lq3d.renderlist.LQMeshBuffer;
import com.raldania.lq3d.renderlist.LQRenderList;
import com.raldania.lq3d.renderlist.LQRenderNode;
import com.raldania.lq3d_mcv3.LQGraphics3D_mcv3;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The batching, billboards and texture and mesh readers that every race's 3D view is built from. */
public class RenderListTest
{
    /**
     * Copies what has been written so far, so bytes written after this call are not seen by the
     * returned reader.
     */
    static DataInputStream in(ByteArrayOutputStream bytes)
    {
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    /** One triangle in the .lq3d layout, with texels and no normals or colours. */
    static LQMeshBuffer triangle() throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0);
        out.writeInt(3);
        out.writeInt(3);
        // Nine floats, 0 to 8, after the two counts of 3: three vertices of three coordinates
        // each.
        for (int i = 0; i < 9; i++)
            out.writeFloat(i);
        out.writeInt(0);
        out.writeInt(0);
        // Three and two, then six shorts: one pair of texel coordinates for each of the three
        // vertices.
        out.writeInt(3);
        out.writeInt(2);
        for (int i = 0; i < 6; i++)
            out.writeShort(i);
        out.writeInt(1);
        out.writeShort(3);
        for (int i = 0; i < 3; i++)
            out.writeShort(i);
        return new LQMeshBuffer(in(bytes), null);
    }

    @Test
    public void everyAppearanceOfARenderListIsDrawn() throws Exception
    {
        LQAppearance[] apps = { LQFactory.LQAppearance(0, (String)null, 0, 0, 0), LQFactory.LQAppearance(0, (String)null, 0, 0, 0) };
        LQRenderNode[] nodes = { new LQRenderNode(triangle(), (byte)0), new LQRenderNode(triangle(), (byte)1) };
        LQRenderList list = new LQRenderList(apps, new int[] { 3, 3 }, nodes);
        list.update();
        final List<LQAppearance> drawn = new ArrayList<LQAppearance>();
        list.draw(new LQGraphics3D_mcv3()
        {
            public void render(LQPrimitive primitive, LQTransform transform)
            {
                drawn.add(primitive.getAppearance());
            }
        }, null);
        // There is one render call per node, and the second call must carry the second appearance.
        assertEquals(2, drawn.size());
        assertEquals(apps[1], drawn.get(1));
    }

    @Test
    public void aBillboardGroupBuildsTheSameQuadsAtOnceAsOneByOne()
    {
        LQBillboardGroup group = new LQBillboardGroup(LQBillboardGroup.Align_CenterPoint, LQFactory.LQAppearance(0, (String)null, 0, 0, 0), 4);
        LQCamera camera = LQFactory.LQCamera();
        float[] point = { 1, 2, 3 };
        // The array form gets one-element arrays where the indexed form gets billboard 0 and the
        // plain values 2 and 3. Their results, tmpV and verts, must match element for element.
        group.update(camera, new float[] { 2 }, new float[] { 3 }, point, null, null, null);
        group.update(0, camera, 2, 3, point, null, null);
        assertArrayEquals(group.tmpV, group.verts);
    }

    @Test
    public void aTextureIsReadWholeFromAStreamThatDeliversABitAtATime()
    {
        byte[] bytes = { 0, 2, 0, 1, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8 };
        InputStream trickle = new ByteArrayInputStream(bytes)
        {
            // Hands out at most one byte per call, so the texture reader has to keep reading until
            // its buffer is full.
            public synchronized int read(byte[] b, int off, int len)
            {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        LQBufferedTexture texture = new LQBufferedTexture(new DataInputStream(trickle));
        // After the six header bytes, the groups 1,2,3,4 and 5,6,7,8 come out as 3,2,1 and 7,6,5:
        // the first three bytes of each group reversed and the fourth dropped.
        assertArrayEquals(new byte[] { 3, 2, 1, 7, 6, 5 }, texture.data());
    }

    @Test
    public void aMeshWithoutVertexColoursIsWhite() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(3);
        for (int i = 0; i < 9; i++)
            out.writeShort(i);
        out.writeInt(1);
        out.writeInt(1);
        for (int i = 0; i < 3; i++)
            out.writeInt(i);
        LQMesh2 mesh = new LQMesh2(in(bytes));
        // Twelve bytes of 255, four for each of the three vertices given by the nine shorts.
        byte[] white = new byte[12];
        java.util.Arrays.fill(white, (byte)255);
        assertArrayEquals(white, mesh.getColors(0));
    }
}
