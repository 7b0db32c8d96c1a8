/*
 * Checks what the MascotCapsule v3 backend hands to Graphics3D.renderPrimitives and keeps in
 * MeshData: batch sizes, per-block colours, normals and vertices, strips unrolled into triangles,
 * projected points and loaded actions. Primitives take an appearance whose texture does nothing,
 * and data casts a primitive's contents to MeshData so packed arrays can be compared directly.
 * Inputs from count and colours follow a fixed pattern, so each packed value shows where it came
 * from.
 */
package com.raldania.lq3d_mcv3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.raldania.lq3d.LQAppearance;
import com.raldania.lq3d.LQBufferedTexture;
import com.raldania.lq3d.LQConfig;
import com.raldania.lq3d.LQTexture;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** What the renderer the game draws through is handed: primitives, their batches and the camera. */
public class Mcv3Test
{
    static LQAppearance appearance()
    {
        // Every texture hook is empty and data returns null, so no image is read.
        return new LQAppearance_mcv3(0, new LQTexture()
        {
            protected void init(String texture)
            {
            }

            protected void init(String texture, LQBufferedTexture src)
            {
            }

            public Object data()
            {
                return null;
            }

            public void set(LQBufferedTexture src)
            {
            }

            public void setBlending(int blendmode)
            {
            }
        }, 0, 0, 0);
    }

    /** n vertices whose coordinates count up from first. */
    static short[] count(int n, int first)
    {
        // Three shorts per vertex, counting up by one: count(2, 7) gives 7 to 12. Values past
        // 32767 would wrap in the short cast.
        short[] v = new short[n * 3];
        for (int i = 0; i < v.length; i++)
            v[i] = (short)(first + i);
        return v;
    }

    static int[] ints(short[] s)
    {
        int[] r = new int[s.length];
        for (int i = 0; i < s.length; i++)
            r[i] = s[i];
        return r;
    }

    static LQPrimitive_mcv3.MeshData data(LQPrimitive_mcv3 p)
    {
        return (LQPrimitive_mcv3.MeshData)p.data();
    }

    @Test
    public void aLargePrimitiveIsDrawnInWholeBatchesWithItsNormals()
    {
        final List<int[]> normals = new ArrayList<int[]>();
        final List<Integer> sizes = new ArrayList<Integer>();
        LQGraphics3D_mcv3 g3d = new LQGraphics3D_mcv3();
        // Each renderPrimitives call only records its primitive count and its normal array.
        g3d.m_g3d = new Graphics3D()
        {
            public void renderPrimitives(Texture texture, int x, int y, FigureLayout layout, Effect3D effect, int command, int numPrimitives, int[] vertices, int[] n, int[] textureCoords, int[] colors)
            {
                sizes.add(numPrimitives);
                normals.add(n);
            }
        };
        g3d.setCamera(new LQCamera_mcv3());
        // 1530 vertices make 510 triangles, drawn as two calls of 255. The second call's normals
        // start 255 triangles × 9 coordinates = 2295 past the first normal, 7, which gives 2302.
        LQPrimitive_mcv3 p = new LQPrimitive_mcv3(0, appearance(), 510 * 3);
        p.addSubPrim(count(510 * 3, 0), count(510 * 3, 7), colours(510, 3), null);
        g3d.render(p, null);
        assertEquals("[255, 255]", sizes.toString());
        assertEquals(7 + 255 * 9, normals.get(1)[0]);
    }

    @Test
    public void stripsOfAFileAreUnrolledIntoTriangles() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeInt(4);
        for (short s : count(4, 0))
            out.writeShort(s);
        out.writeInt(0);
        out.writeInt(1);
        out.writeInt(4);
        out.writeInt(4);
        for (int i = 0; i < 4; i++)
            out.writeInt(i);
        LQPrimitive_mcv3 p = new LQPrimitive_mcv3(0, appearance(), 0);
        p.v2FromFileStream(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), "strip", appearance());
        // Four indices in one strip give 4 - 2 = 2 triangles and 18 vertex coordinates; vertex k
        // becomes the three ints 3k to 3k + 2.
        assertEquals(2, data(p).numTriangles);
        // (0,1,2) and, wound the same way, (2,1,3)
        assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 6, 7, 8, 3, 4, 5, 9, 10, 11 }, data(p).vertices);
    }

    static byte[] colours(int faces, int vertexPerFace)
    {
        // All bytes of a face share one value, 10 more per face. With three vertices per face,
        // byte i gets i / 12 × 10 + 10, so face 0 is 10 (0x0a) and face 1 is 20 (0x14).
        byte[] c = new byte[faces * vertexPerFace * 4];
        for (int i = 0; i < c.length; i++)
            c[i] = (byte)(i / (vertexPerFace * 4) * 10 + 10);
        return c;
    }

    @Test
    public void eachBlockKeepsItsOwnFaceColoursNormalsAndVertices()
    {
        // triangles: a second block's colours and normals go to its own faces and vertices
        LQPrimitive_mcv3 p = new LQPrimitive_mcv3(0, appearance(), 6);
        // The first block has no normals and the second starts at coordinate 9, so the joined
        // vertices must read 0 to 17. Each block's face colour packs three bytes of 10 into
        // 0x0a0a0a.
        p.addSubPrim(count(3, 0), null, colours(1, 3), null);
        p.addSubPrim(count(3, 9), count(3, 100), colours(1, 3), null);
        assertArrayEquals(new int[] { 0x0a0a0a, 0x0a0a0a }, data(p).colors);
        assertArrayEquals(ints(count(6, 0)), data(p).vertices);
        // quads: four vertices a face, the third and fourth swapped with their normals
        p = new LQPrimitive_mcv3(1, appearance(), 8);
        p.addSubPrim(count(8, 0), count(8, 100), colours(2, 4), null);
        assertArrayEquals(new int[] { 0x0a0a0a, 0x141414 }, data(p).colors);
        // Normals were built 100 above their vertices. Index 6, the first coordinate of the third
        // vertex slot, still differs by 100, which shows each normal moved with its vertex.
        assertEquals(data(p).vertices[6] + 100, data(p).normals[6]);
    }

    @Test
    public void aPointInFrontOfTheCameraIsProjectedOntoTheScreen()
    {
        LQCamera_mcv3 camera = new LQCamera_mcv3();
        // The eye sits at z = 10 looking down -z, so the origin lies 10 ahead on the view axis and
        // lands at the screen centre.
        camera.lookAt(new float[] { 0, 0, 10 }, new float[] { 0, 0, -1 }, new float[] { 0, 1, 0 });
        float[] screen = new float[2];
        camera.Pos3D2Pos2D(new float[] { 0, 0, 0 }, screen);
        assertArrayEquals(new float[] { LQConfig.ScreenWidth / 2, LQConfig.ScreenHeight / 2 }, screen, 0);
        camera.Pos3D2Pos2D(new float[] { 1, 0, 0 }, screen);
        // At depth 10, x = 1 is 0.1 of the depth, so it lands 0.1 × ScreenWidth / 2 = ScreenWidth
        // / 20 right of centre, within one pixel.
        assertEquals(LQConfig.ScreenWidth / 2 + LQConfig.ScreenWidth / 20, screen[0], 1);
    }

    @Test
    public void anActionListLoadsTheActionsWhoseFilesArePresent()
    {
        // Passes only if /actions/list.bin and the file of a run action can be reached from the
        // test run.
        LQActionList_mcv3 list = new LQActionList_mcv3("/actions/list.bin");
        assertNotNull(list.getAction("run"));
    }
}
