/*
 * Reads a binary mesh from a DataInputStream in a fixed order: three flag ints, positions, then
 * texture coordinates and vertex colours if their flags are set, then the triangle lists.
 * Positions, texels and colours are kept as shared pools, and each triangle list holds per-corner
 * indices into those pools. getVertices, getTexels and getColors take a list index (materialID)
 * and expand that list into flat, unindexed per-corner arrays, so the three results line up corner
 * by corner. The whole stream is read by the constructor, and the getters return new arrays on
 * each call.
 */
package com.raldania.lq3d;

import java.io.DataInputStream;

public class LQMesh2 {

    private boolean hasMapping;
    private boolean hasVC;
    private boolean hasN;

    private short[] vertices;
    private int vertexNum;

    private short[] texels = null;
    private int texVertNum;

    private byte[] colors = null;
    private int colVertNum;

    private int triangleListNum;

    private int[][] triPosIndices = null;
    private int[][] triTexIndices = null;
    private int[][] triColIndices = null;

    private static boolean enableBuffer = false;

    /**
     * Read errors are printed and swallowed, so the object is still returned; fields the read
     * never reached keep their defaults, for example null index arrays.
     */
    public LQMesh2(DataInputStream dis) {
        try {
            this.v2FromStream(dis);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void v2FromStream(DataInputStream dis) throws Exception {
        // Each flag is stored as an int, and any positive value counts as true.
        hasMapping = dis.readInt() > 0;
        hasVC = dis.readInt() > 0;
        hasN = dis.readInt() > 0;

        /** source data **/
        vertexNum = dis.readInt();
        // Three shorts per vertex (x, y, z), so vertex k occupies entries 3k to 3k+2.
        vertices = new short[vertexNum * 3];
        for (int i = 0; i < vertexNum * 3; i++) {
            vertices[i] = dis.readShort();
        }

        if (hasMapping) {
            texVertNum = dis.readInt();
            texels = new short[texVertNum * 2];
            // Coordinates arrive as floats and are scaled to a fixed 256x256 texel space, with the
            // cast truncating toward zero. For example, 0.5 becomes 128 and 0.999 (255.744)
            // becomes 255.
            int texImgWidth = 256;
            int texImgHeight = 256;
            for (int i = 0; i < texVertNum; i++) {
                texels[i * 2] = (short) (dis.readFloat() * texImgWidth);
                texels[i * 2 + 1] = (short) (dis.readFloat() * texImgHeight);
            }
        }
        if (hasVC) {
            colVertNum = dis.readInt();
            colors = new byte[colVertNum * 4];

            for (int i = 0; i < colVertNum; i++) {
                // Only the low 24 bits are used, as R, G and B. The top byte is ignored and alpha
                // is forced to 255. For example, 0x00FF8000 gives R=255, G=128, B=0, A=255 (stored
                // as the signed bytes -1, -128, 0, -1).
                int c = dis.readInt();

                colors[i * 4 + 0] = (byte) ((c >> 16) & 255);// RGBA
                colors[i * 4 + 1] = (byte) ((c >> 8) & 255);
                colors[i * 4 + 2] = (byte) (c & 255);
                colors[i * 4 + 3] = (byte) 255;
            }
        }
        if (hasN) {
        }

        // One index array per triangle list. The list position is the materialID that the getters
        // take.
        triangleListNum = dis.readInt();
        triPosIndices = new int[triangleListNum][];
        triTexIndices = new int[triangleListNum][];
        triColIndices = new int[triangleListNum][];
        for (int triListIndex = 0; triListIndex < triangleListNum;
                triListIndex++) {

            int triNum = dis.readInt();
            // A list with zero or fewer triangles keeps null arrays, so getVertices and getTexels
            // return null for it.
            if (triNum > 0) {
                triPosIndices[triListIndex] = new int[triNum * 3];
                if (hasVC) {
                    triColIndices[triListIndex] = new int[triNum * 3];
                }
                if (hasMapping) {
                    triTexIndices[triListIndex] = new int[triNum * 3];
                }

                // Indices are interleaved per triangle: three position indices, then three colour
                // indices if hasVC, then three texel indices if hasMapping. The reader has to
                // follow that order exactly, or every later int is misread.
                for (int faceIndex = 0; faceIndex < triNum; faceIndex++) {
                    //indices field
                    for (int i = 0; i < 3; i++) {
                        triPosIndices[triListIndex][faceIndex * 3 + i] =
                                dis.readInt();
                    }
                    // colour field
                    if (hasVC) {
                        for (int i = 0; i < 3; i++) {
                            triColIndices[triListIndex][faceIndex * 3 + i] =
                                    dis.readInt();
                        }
                    }
                    // Mapping field
                    if (hasMapping) {
                        for (int i = 0; i < 3; i++) {
                            triTexIndices[triListIndex][faceIndex * 3 + i] =
                                    dis.readInt();
                        }
                    }

                }
            }


        }
    }

    /**
     * Expands one list into three shorts per corner by looking up each position index. For
     * example, index 2 copies vertices[6], vertices[7] and vertices[8]. A list of 4 triangles has
     * 12 corners and gives 36 shorts.
     */
    public short[] getVertices(int materialID) {
        if (triPosIndices[materialID] == null) {
            return null;
        }
        int vertNum = triPosIndices[materialID].length;
        short[] ver = new short[vertNum * 3];
        for (int i = 0; i < vertNum; i++) {
            int vertIndex = triPosIndices[materialID][i];
            ver[i * 3] = vertices[vertIndex *
                    3];
            ver[i * 3 + 1] = vertices[vertIndex * 3 + 1];
            ver[i * 3 + 2] = vertices[vertIndex * 3 + 2];
        }
        return ver;
    }

    /**
     * Two shorts per corner, looked up through the list's texel indices; null for an empty list or
     * a mesh without mapping.
     */
    public short[] getTexels(int materialID) {
        if (triTexIndices[materialID] == null) {
            return null;
        }
        // The count is of corners, not triangles, and texel index k reads texels[2k] and
        // texels[2k+1].
        int texelNum = triTexIndices[materialID].length;
        short[] tex = new short[texelNum * 2];
        for (int i = 0; i < texelNum; i++) {
            int vertIndex = triTexIndices[materialID][i];
            tex[i * 2] = texels[vertIndex *
                    2];
            tex[i * 2 + 1] = texels[vertIndex *
                    2 + 1];
        }
        return tex;
    }

    /**
     * Four bytes (RGBA) per corner, looked up through the list's colour indices; white when the
     * mesh has no vertex colours.
     */
    public byte[] getColors(int materialID) {
        // The corner count comes from the position indices, so the colour array is the same
        // length, in corners, as the getVertices output for the same list.
        int colNum = triPosIndices[materialID].length;
        byte[] color = new byte[colNum * 4];
        // colors is null exactly when the stream had no vertex colours.
        if (colors != null) {
            for (int i = 0; i < colNum; i++) {
                int vertIndex = triColIndices[materialID][i];
                color[i * 4] = colors[vertIndex *
                        4];
                color[i * 4 + 1] = colors[vertIndex *
                        4 + 1];
                color[i * 4 + 2] = colors[vertIndex *
                        4 + 2];
                color[i * 4 + 3] = colors[vertIndex *
                        4 + 3];
            }
        } else {
            for (int i = 0; i < colNum; i++) {
                color[i * 4] = color[i * 4 + 1] = color[i * 4 + 2] = color[i * 4 +
                        3] = (byte) 255;
            }
        }
        return color;
    }

}
