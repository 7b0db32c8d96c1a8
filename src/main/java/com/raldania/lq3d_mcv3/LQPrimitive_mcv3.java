/*
 * Builds and edits one flat vertex buffer of triangles or quads. init sizes the arrays and sets
 * face-type command bits. addSubPrim appends blocks of vertices, normals, colors and texels until
 * m_maxVertices is reached. The fastUpdate methods overwrite ranges in place. Quads have their
 * third and fourth corners swapped on each write. v2FromFileStream reads a raw file of triangle
 * strips and unrolls them into a triangle list. getCommand merges the stored command bits, the
 * texture state and the appearance's render command.
 */
package com.raldania.lq3d_mcv3;

import com.raldania.lq3d.LQAppearance;
import com.raldania.lq3d.LQPrimitive;
import com.raldania.lq3d.renderlist.LQRenderNode;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Primitive 表示一個"不可以再改變"的單一頂點陣列, 可存放三角形或四邊形.
 */
public class LQPrimitive_mcv3 extends LQPrimitive
{
    /**
     * Vertices and normals hold three ints per vertex and texels two. Colors hold one packed RGB
     * int per face, or a single white placeholder. command collects flag bits, and numTriangles
     * counts faces of either kind.
     */
    public static class MeshData
    {
        public int[]		vertices;
        public int[]		normals;
        public int[]		colors;
        public int[]		texels;
	private int command;

 	public int numTriangles; 	
    }


    /**
     * 每個基本面的頂點數.
     */
    int vertexPerFace = 3;

    /**
     * Capacity fixed by init or by the v2 loader; every per-vertex array is sized from it.
     */
    protected int m_maxVertices;
    protected int m_curVerticesNumber; 	// 目前所包含的頂點數.
    /**
     * Reflects only the latest addSubPrim or v2 load, and getCommand reads it.
     */
    private boolean noTexture = false;
 	protected MeshData	meshData;
 

    /**
     * Starts empty with zero vertices stored; blocks are then appended with addSubPrim.
     */
    public LQPrimitive_mcv3(int primitiveType, LQAppearance appearance, int maxVertices)
    {
	init(primitiveType, appearance, maxVertices);
    }

    public LQPrimitive_mcv3(short[] vertices, short[] normals, byte[] colors,
			short[] texels, int primitiveType,
			LQAppearance appearance)
    {
		// Capacity is exactly one block, e.g. 12 shorts give 4 vertices, so this block fills the
		// buffer.
		init(primitiveType, appearance, vertices.length / 3);
		addSubPrim(vertices, normals, colors, texels);
    }


    public LQPrimitive_mcv3(LQRenderNode renderNode, LQAppearance app)
    {
		init(PRIMITIVE_TRIANGLES, app, renderNode.getVertex().length / 3);
		// No normals are passed, so addSubPrim points the normal array at the vertex array.
		addSubPrim(renderNode.getVertex(), null, renderNode.getColor(), renderNode.getTexels());
    }

    /**
     * Construction routine for v2 raw file. A v2 file can hold only one
     * object.
     */
    public LQPrimitive_mcv3(String fileName, String name, LQAppearance appearance)
    {
        // Any failure while reading is printed and swallowed, which can leave meshData null or
        // partly filled.
        DataInputStream dis = new DataInputStream( getClass().getResourceAsStream( fileName ) ); 
        try {
		v2FromFileStream(dis, name, appearance);
		dis.close();
        }
        catch( Exception e ) {
		e.printStackTrace();
        }
    }

    /**
     * Stream layout: a skipped int, the vertex count and its xyz shorts, then the face count and
     * three ints per face. After that come the strip count, the total index count and, for each
     * strip, its length followed by its indices.
     */
    public void v2FromFileStream(DataInputStream dis, String meshName, LQAppearance appearance )
    throws Exception
    {
	if( dis == null )
		throw new IOException();

	int	numVert, numFaces, numFaceIndices, numStrips;

	dis.readInt();

	numVert = dis.readInt();
	short [] vertices = new short [ numVert * 3 ];
	for( int i = 0; i < numVert * 3; i++ ) {
		vertices[i] = dis.readShort();
	}

	numFaces = dis.readInt();
		int [] faces = new int [ numFaces * 3 ];
		for( int i = 0; i < numFaces * 3; i++ ) {
			faces[i] = dis.readInt();
		}
	// 用 Triangle list 存取.

	numStrips = dis.readInt();
	numFaceIndices = dis.readInt();

	// The strip lengths must add up to no more than numFaceIndices, or the copy overruns this
	// array.
	int [] verticesIndices = new int [ numFaceIndices ];
	int [] triangleStrips = new int [ numStrips ];
	int curOffset = 0;
	for( int i = 0; i < numStrips; i++ ) {
		triangleStrips[i] = dis.readInt();
		for( int j = 0; j < triangleStrips[i]; j++ ) {
			verticesIndices[curOffset++] = dis.readInt();
		}
	} // strips

	// Each strip of n indices gives n - 2 triangles; e.g. 2 strips holding 10 indices give 6.
	numFaces = numFaceIndices - (numStrips * 2);

	// Four bytes per corner, all set to -1 (0xff). Each face average is then 255, so every face
	// color becomes 0xffffff.
	byte [] colors = new byte [ numFaces * 3 * 4 ];

	for( int i = 0; i < colors.length; i++ ) {
		colors[i] = -1;
	}
	// Must exist before setAppearance, which ORs into meshData.command.
	meshData = new MeshData();
	m_primitiveType = PRIMITIVE_TRIANGLES;
		
	setAppearance( appearance );
	// The same triangle flag init sets for PRIMITIVE_TRIANGLES.
	meshData.command |= 0x3000000;

	vertexPerFace = 3;
	m_maxVertices = numFaces * vertexPerFace;
	meshData.numTriangles = numFaces;

	// The strips are unrolled into a triangle list. Odd triangles swap their first two corners to
	// keep the winding, so strip 0,1,2,3 gives (0,1,2),(2,1,3).
	meshData.vertices = new int[m_maxVertices*3];
	int vertIndex = 0;
	curOffset = 0;
	for( int i = 0; i < numStrips; i++ ) {
		for( int j = 0; j < triangleStrips[i] - 2; j++ ) {
			for( int k = 0; k < 3; k++ ) {
				int index = verticesIndices[ curOffset + j + ( j % 2 == 1 && k < 2 ? 1 - k : k ) ];
				meshData.vertices[vertIndex++] = vertices[ index * 3     ];
				meshData.vertices[vertIndex++] = vertices[ index * 3 + 1 ];
				meshData.vertices[vertIndex++] = vertices[ index * 3 + 2 ];
			}
		}
		curOffset += triangleStrips[i];
	}

	if (colors != null)
	{
	    // colors is never null here, so fastUpdateColors always runs. It allocates numTriangles
	    // entries because meshData.colors is still null.
	    this.fastUpdateColors(colors);
	} //colors

	// The file carries no normals, so the normal array shares the vertex array.
	meshData.normals = meshData.vertices;
	if (colors==null)
	{
		meshData.colors = new int[]{0xffffff};
 	}

	noTexture = true;
	// Texels are zeroed, two ints per vertex.
	meshData.texels =  new int[m_maxVertices * 2];
	
	// The buffer is now full, so addSubPrim returns -1 for any non-empty block.
	m_curVerticesNumber = m_maxVertices;
    }

	public Object data()
	{
	    return meshData;
	}

	/**
	 * 初始設定.
	 */
    protected void init(int primitiveType, LQAppearance appearance, int maxVertices)
    {
		// meshData is created first because setAppearance ORs into its command.
		meshData = new MeshData();

		m_primitiveType = primitiveType;
		setAppearance(appearance);
		// For any other type no face flag is set and vertexPerFace keeps its current value.
		if (primitiveType == PRIMITIVE_TRIANGLES)
		{
			meshData.command |= 0x3000000;
			vertexPerFace = 3;
		}
		else if (primitiveType == PRIMITIVE_QUADS)
		{
			meshData.command |= 0x4000000;
			vertexPerFace = 4;
		}

		m_maxVertices = maxVertices;
		// Counts faces of either kind, e.g. 12 quad vertices give 3.
		meshData.numTriangles = m_maxVertices / vertexPerFace;
		meshData.vertices = new int[m_maxVertices*3];
		meshData.normals = new int[m_maxVertices*3];
    }


    /**
     * Returns the first vertex index of the appended block, or -1 if vertices is null or the block
     * would exceed capacity. For example, with capacity 12 and 8 stored, adding 6 gives -1. Data
     * is copied from vertex m_curVerticesNumber on.
     */
    public int addSubPrim(short[] vertices, short[] normals,
			  byte[] colors, short[] texels)
    {
		if (vertices == null) return -1;

		int verticesNumber = vertices.length / 3;

		if (m_curVerticesNumber + verticesNumber > m_maxVertices) return -1;

		int vertIndex = m_curVerticesNumber * 3;

		for (int i=0; i<vertices.length; i++)
		    meshData.vertices[i+vertIndex] = vertices[i];

		if (normals != null)
		{
			// Without earlier normals the array may still be the vertex array, so it gets its own.
			if (meshData.normals == null || meshData.normals == meshData.vertices) // 既然有normal了, meshData.normals一定會用到,所以一開始就要有空間!
			{
				meshData.normals = new int[m_maxVertices*3];
			}
			for( int i=0 ; i< normals.length ; i++)
			{
	    	meshData.normals[i+vertIndex] = normals[i];
			} // for normals
		} //normals

		if (colors != null)
		{
		    // Colors go to faces starting at the current vertex, turned into a face index inside
		    // fastUpdateColors.
		    this.fastUpdateColors(m_curVerticesNumber, colors);
		} //colors

		if (texels != null)
		{
		    this.fastUpdateTexels(m_curVerticesNumber, texels);
		}

		// Only the quads added by this call are reordered, with their per-vertex normals; e.g. 8
		// vertices already stored and 4 new start at quad 2.
		if (m_primitiveType != PRIMITIVE_TRIANGLES)
		{
			if (m_primitiveType == PRIMITIVE_QUADS)
			{ //convert to mc format
				convertQuadVertex(meshData.vertices, m_curVerticesNumber/4, verticesNumber/4);
				if (normals != null && normals.length == vertices.length)
					convertQuadVertex(meshData.normals, m_curVerticesNumber/4, verticesNumber/4);
			}
		} //一般

		// Normals as long as the vertices set 0x300. One normal per face sets 0x200: for
		// triangles, 6 vertices with 6 shorts; for quads, 8 vertices with 6 shorts.
		if (normals != null)
		{
			if (normals.length == vertices.length)
			{
				meshData.command |= 0x300;
			}
			else if (
					(m_primitiveType == PRIMITIVE_TRIANGLES && normals.length==verticesNumber) ||
					(m_primitiveType == PRIMITIVE_QUADS && normals.length/3==verticesNumber/4)
				)
			{
				meshData.command |= 0x200;
			}
		}
		else
		    meshData.normals = meshData.vertices;

		
		// A block without colors resets colors to one white entry, even when earlier blocks had
		// colors.
		if (colors==null)
		{
			meshData.colors = new int[]{0xffffff};
	}


		if (texels != null)
		{
			noTexture = false;
		}
		else
		{
	 		 noTexture = true;
	 		// A block without texels replaces the texel array with zeros, so texels from earlier
	 		// blocks are lost.
	 		meshData.texels = new int[m_maxVertices * 2];
		}


		m_curVerticesNumber += verticesNumber;
		return m_curVerticesNumber - verticesNumber;
    }


    public void create(short[] vertices, short[] normals, byte[] colors, short[] texels, int primitiveType, LQAppearance appearance)
    {
    }


    /**
     * 快速改變 position.
     * <p>
     * @param vertices 頂點陣列.
     */
    public void fastUpdateVert(short[] vertices)
    {

		// A whole-buffer update only, applied only when the lengths match exactly; anything else
		// is ignored.
		if(meshData.vertices.length != vertices.length) return;

		for(int i=0 ; i< vertices.length ; i++)
			meshData.vertices[i] = vertices[i];

		// Quads are detected from the command bits here, not from m_primitiveType: the triangle
		// flag must be clear and the quad flag set.
		if ((meshData.command & 0x3000000)==0 && (meshData.command & 0x4000000)!=0)
		{
			convertQuadVertex(meshData.vertices, 0, m_curVerticesNumber/4);
		}
    }

	   public int getTotalVertNum()
		{
				// Returns the capacity, not the number of vertices stored so far.
				return m_maxVertices;
		}


    /**
     * 改變局部的頂點陣列.
     * @param vertexIndex 頂點陣列的偏移.(以點計算)
     * @param vertices		要改變的頂點陣列.
     */
   public void fastUpdateVert(int vertexIndex, short[] vertices)
    {
		fastUpdateVert(vertexIndex, vertices, vertices.length / 3);
    }


    /**
	 * 改變局部的頂點陣列.
     * @param vertexIndex 頂點陣列的偏移.(以點計算)
     * @param vertices		要改變的頂點陣列.
     * @param vertexNum	要複製的數量.
     */
    public void fastUpdateVert(int vertexIndex, short[] vertices, int vertexNum)
    {
		// 不檢查傳入的數字是否夠,效率優先!
		// 值得注意的是vertexNum是點的數目, 所以len = vertexNum * 3
		int len = vertexNum*3;
		// vertexIndex counts vertices. For quads, vertexIndex>>2 picks the quad to reorder, so
		// updates should start on a multiple of 4. For example, index 8 with 4 vertices reorders
		// quad 2 only.
		int start = vertexIndex*3;
		for(int i=0 ; i< len ; i++){
			meshData.vertices[start+i] = vertices[i]; 
		} // for vert
		if (m_primitiveType != PRIMITIVE_TRIANGLES)
		{
			if (m_primitiveType == PRIMITIVE_QUADS)
			{ //convert to mc format
				convertQuadVertex(meshData.vertices, vertexIndex>>2, vertexNum>>2);
			}
		} //一般
    }


    public void fastUpdateTexels(short[] texels)
    {
		// Copies from texel 0 but reorders all m_curVerticesNumber/4 quads, so texels should cover
		// every stored vertex.
		for(int i=0 ; i< texels.length ; i++)
		{
			meshData.texels[i] = texels[i];
		}
	
		if (m_primitiveType != PRIMITIVE_TRIANGLES)
		{
			if (m_primitiveType == PRIMITIVE_QUADS)
			{ //convert to mc format
				convertQuadTexel(meshData.texels, 0, m_curVerticesNumber>>2);
			}
		} //一般	
    }


    public void fastUpdateTexels(int vertexIndex, short[] texels)
    {
		// Two shorts per vertex, so the vertex count is half the length.
		fastUpdateTexels(vertexIndex, texels, texels.length>>1);
    }


    public void fastUpdateTexels(int vertexIndex, short[] texels, int vertNum)
    {
		// Allocated here on first use when no block has supplied texels yet.
		if( meshData.texels == null )
			meshData.texels = new int[ m_maxVertices * 2 ];

        int start = vertexIndex * 2;
		int len = vertNum*2;
		for(int i=0 ; i<len ; i++){
			// Writes two ints per vertex starting at vertexIndex*2, with no bounds check.
			meshData.texels[start+i] = texels[i];
		} // for vert
	
		if (m_primitiveType != PRIMITIVE_TRIANGLES)
		{
			if (m_primitiveType == PRIMITIVE_QUADS)
			{ //convert to mc format
				convertQuadTexel(meshData.texels, vertexIndex>>2, vertNum>>2);
			}
		} //一般

    }


    public void fastUpdateColors(int vertexIndex, byte[] colors)
    {
			// The single white placeholder is replaced by one entry per face, even when colors
			// turns out to be null.
			if( meshData.colors == null || meshData.colors.length == 1 )
				meshData.colors = new int [ meshData.numTriangles ];

			if (colors==null) return;

			// vertexIndex becomes a face index. Each face averages the RGB of its first three
			// vertices, spaced 4 bytes apart, skipping alpha; e.g. reds 30, 60 and 90 give 60.
			vertexIndex /= vertexPerFace;
			// For quads only three of the four corners enter the average.
			int faceNum = colors.length /4 / vertexPerFace;

			for(int i=0; i< faceNum; ++i)
			{
				int c = i * vertexPerFace * 4;
				int r = ((colors[c]&0xff) +
					 (colors[c+4]&0xff) +
					 (colors[c+8]&0xff)) / 3;
				int g = ((colors[c+1]&0xff) +
					 (colors[c+5]&0xff) + (colors[c+9]&0xff)) / 3;
				int b = (((colors[c+2]&0xff) +
					  (colors[c+6]&0xff) + (colors[c+10]&0xff)) / 3);
				meshData.colors[i+vertexIndex] = (r<<16) + (g<<8) + b;
			}

    }


    public void fastUpdateColors(byte[] colors)
    {
		fastUpdateColors(0, colors);

    }

    /**
     * 設置顏色混合. 不是 blending. blending 是用 public void setBlending(int mode)
     * @param color 混合的顏色.
     */	
    public void setARGBColor(int color)
    {}


    private int[] convert_mcv3(float[] vec)
    {
        if (vec == null) return null;

        int v[] = new int[vec.length];
        for(int i=0; i< vec.length; ++i)
            v[i] = (int)vec[i] * 0x1000;
        return v;
    }



    /**
     * Twelve ints per quad. Quad 1, for example, covers 12 to 23 and swaps 18 to 20 with 21 to 23.
     * A second swap undoes the first, so each stored quad must be converted exactly once.
     */
    private void convertQuadVertex(int[] v, int startQuadIndex, int quadNum)
    {
		// 交換每個四邊形的第三與第四個頂點
		int i, tmpX, tmpY, tmpZ;
		for(i=startQuadIndex ; i< startQuadIndex+quadNum ; ++i)
		{
			int tmpIdx = i*12;
			tmpX = v[tmpIdx + 6];
			tmpY = v[tmpIdx + 7];
			tmpZ = v[tmpIdx + 8];
			v[tmpIdx + 6] = v[tmpIdx + 9];
			v[tmpIdx + 7] = v[tmpIdx + 10];
			v[tmpIdx + 8] = v[tmpIdx + 11];
			v[tmpIdx + 9] = tmpX;
			v[tmpIdx + 10] = tmpY;
			v[tmpIdx + 11] = tmpZ;
		}

    }


    /**
     * Eight ints per quad; quad 1, for example, swaps 12 and 13 with 14 and 15.
     */
    private void convertQuadTexel(int[] tex, int startQuadIndex, int quadNum)
    {
		// 交換每個四邊形的第三與第四個貼圖座標
		int tmpX, tmpY, i;
		for(i=startQuadIndex ; i< startQuadIndex+quadNum ; ++i)
		{
			int tmpIdx = i<<3;
			tmpX = tex[tmpIdx + 4];
			tmpY = tex[tmpIdx + 5];
			tex[tmpIdx + 4] = tex[tmpIdx + 6];
			tex[tmpIdx + 5] = tex[tmpIdx + 7];
			tex[tmpIdx + 6] = tmpX;
			tex[tmpIdx + 7] = tmpY;
		}

    }
    private int[] convert_colors(byte[] colors, int numTriangles)
    {
		if (colors == null)
		    return null;

		int []c = new int[numTriangles];
		for(int i=0 ; i<numTriangles ; ++i)
		{
	    	int r = (((colors[i*9]>>16)&0xff)+
	    		 ((colors[i*9+3]>>16)&0xff)+
	    		 ((colors[i*9+6]>>16)&0xff)) / 3;
	    	int g = (((colors[i*9+1]>>8)&0xff)+
	    		 ((colors[i*9+4]>>8)&0xff)+
	    		 ((colors[i*9+7]>>8)&0xff)) / 3;
	    	int b = ((colors[i*9+2]&0xff)+
	    		  (colors[i*9+5]&0xff)+
	    		  (colors[i*9+8]&0xff)) / 3;
	    	c[i] = (r<<16) + (g<<8) + b;
		}
	
		return c;
    }


    /**
     * 設置外觀.
     * @param appearance 要使用的外觀.
     */

    public void setAppearance(LQAppearance appearance)
    {
	        // OR only, so bits from an earlier appearance stay set. The appearance must be an
	        // LQAppearance_mcv3.
	        m_appearance = appearance;
		meshData.command |=
			((LQAppearance_mcv3)m_appearance).makeRenderCommand();
    }


    public int getCommand()
    {

		// The texture bits follow the latest block, so the other kind is cleared first.
		meshData.command &= ~0x003800;
		if (!noTexture)
			meshData.command |= 0x003000;
		else
 			meshData.command |= 0x000800;

	// Also changes meshData.command as a side effect, and merges in the appearance's current
	// render command again.
	return meshData.command | ((LQAppearance_mcv3)m_appearance).makeRenderCommand();
    }

}
