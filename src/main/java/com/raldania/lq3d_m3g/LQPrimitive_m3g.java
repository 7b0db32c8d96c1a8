/*
 * Adapts the engine's primitive to M3G by keeping a VertexBuffer and a TriangleStripArray together
 * in a MeshData object, which data() returns. The constructors call init, which fixes the
 * capacity, the strip layout and the texture scale. addSubPrim then fills the short-valued vertex
 * arrays from m_curVerticesNumber upward. v2FromFileStream instead builds a whole mesh from a
 * binary stream and marks it full. The fastUpdate methods overwrite ranges of the same arrays and
 * bind them to the buffer again, so a mesh can change without being rebuilt.
 */
package com.raldania.lq3d_m3g;

import com.raldania.lq3d.LQAppearance;
import com.raldania.lq3d.LQConfig;
import com.raldania.lq3d.LQPrimitive;
import com.raldania.lq3d.renderlist.LQRenderNode;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public class LQPrimitive_m3g extends LQPrimitive{
    
    public LQPrimitive_m3g(int primitiveType, LQAppearance appearance, int maxVertices)
    {
        init(primitiveType,appearance,maxVertices);
    }
    
    public LQPrimitive_m3g(short[] verts, short[] norms, byte[] colors, 
                      short[] texels, int primitiveType, LQAppearance appearance )
    {
        // Capacity is exactly the vertex count of verts, at three shorts per vertex, so this first
        // sub-primitive fills the mesh.
        init(primitiveType,appearance,verts.length/3);
        addSubPrim(verts,norms,colors,texels);        
    }
    
    //model render node
    public LQPrimitive_m3g(LQRenderNode renderNode,LQAppearance app)
    {
        // Render nodes give no normals, so null is passed and no normal array is created.
        init(PRIMITIVE_TRIANGLES,app,renderNode.getVertex().length/3);
        addSubPrim(renderNode.getVertex(),null,renderNode.getColor(),renderNode.getTexels());
    }
    
    /**
     * The appearance must be non-null, since its data() is read and cast to an M3G Appearance. The
     * stream holds a discarded int, the vertex count with three shorts per vertex, a layout flag,
     * the chosen layout's block, then an optional colour block.
     */
    public void v2FromFileStream(DataInputStream dis, String meshName, LQAppearance appearance) throws Exception {
		if(dis==null){
			throw new IOException();
		}
		
		dis.readInt(); 
		int vertexNum = dis.readInt();
		short verts[]= new short[vertexNum*3];
		for(int i=0;i<vertexNum*3;i++){
			verts[i] = dis.readShort();
		}
		
		for(int i=0;i<vertexNum;i++){
			System.out.println("v"+i+"("+verts[i*3]+", "+verts[i*3+1]+", "+verts[i*3+2]+")");
		}
		
		int indices[]=null;
		int stripLengths[]=null;
		
		// Any positive int selects the strip layout; zero or a negative value selects the per-face
		// layout.
		boolean useStripOptimize = dis.readInt()>0;
		int vertexCount=0;
		short[] vertexBufArray=null;
		short[] textureBufArray=null;
		
		if(!useStripOptimize){

			int faceNum = dis.readInt();
			int vertexPerFace = 3;
			indices = new int[faceNum*vertexPerFace];
			
			for(int i=0;i<faceNum*3;i++){
				indices[i] = dis.readInt();
			}
			

			int textureCoordCount = dis.readInt();
			// Each texture-coordinate entry is one triangle with its own three corners, so no
			// vertex is shared: 4 entries give 12 vertices, 36 position shorts and 24 texel
			// shorts.
			vertexCount = textureCoordCount*3;
			vertexBufArray = new short[textureCoordCount*3*3];
			textureBufArray = new short[textureCoordCount*3*2];
			
			int texImgWidth = 256;
			int texImgHeight = 256;

			for(int i=0; i<textureCoordCount; i++){
				for(int verIndex=0; verIndex<3; verIndex++){
					// Casting a float to short truncates toward zero, so 1.7 is stored as 1.
					vertexBufArray[(i*3+verIndex)*3+0] = (short)dis.readFloat();
					vertexBufArray[(i*3+verIndex)*3+1] = (short)dis.readFloat();
					vertexBufArray[(i*3+verIndex)*3+2] = (short)dis.readFloat();
					
					// UVs are stored as texels of a 256-wide image; with a 256 texture the scale
					// set below maps them back, so u = 0.5 becomes 128 and then 128/256 = 0.5.
					textureBufArray[(i*3+verIndex)*2+0] = (short)(dis.readFloat()*texImgWidth); 
					textureBufArray[(i*3+verIndex)*2+1] = (short)(dis.readFloat()*texImgHeight);
				}
			}

			// Every face is its own strip of three indices.
			stripLengths = new int[faceNum];
			for(int i=0;i<faceNum;i++){
				stripLengths[i] = 3;
			}
			
		}else{
			
			int stripNum = dis.readInt();
			int indiceNum = dis.readInt();
			indices = new int[indiceNum];
			stripLengths = new int[stripNum];
			
			// The strips index the vertex table read above.
			vertexCount = vertexNum;
			vertexBufArray = verts;
			int indexPos = 0;
			// Each strip gives its length, then that many indices, packed one after another into
			// indices; the lengths must sum to no more than indiceNum.
			for(int i=0;i<stripNum;i++){
				stripLengths[i] = dis.readInt();
				for(int k=0;k<stripLengths[i];k++){
					indices[indexPos++] = dis.readInt();
				}
			}

		}
		
		byte[] colors = null;
		boolean renderColor = dis.readInt()>0;
		if(renderColor){

			int count = dis.readInt();
			colors = new byte[count*4];

			int c;
			for(int i=0;i<count;i++){
				// Each int is read as 0xRRGGBB with its top byte ignored and alpha forced to 255,
				// so 0x00FF8000 becomes the bytes 255, 128, 0, 255.
				c = dis.readInt();
				colors[i*4] = (byte)((c>>16)&0xFF);
				colors[i*4+1] = (byte)((c>>8)&0xFF);
				colors[i*4+2] = (byte)((c)&0xFF);
				colors[i*4+3] = (byte)0xFF;
			}

			
		}

		m_primitiveType =PRIMITIVE_TRIANGLES;
		setAppearance(appearance);

		int textureSize=0;

		Appearance app=(Appearance)m_appearance.data();
		if(app!=null){
			Texture2D tex=app.getTexture(0);
			if(tex!=null)
				textureSize=Math.max(tex.getImage().getWidth(),tex.getImage().getHeight());
		}
		
		// One over the largest texture side, so a 256-texel texture gives a scale of 1/256, also
		// when init has already set it.
		if(textureSize>0) m_texScale=1f/textureSize;

		m_maxVertices=vertexCount;
		m_data=new MeshData();
		m_data.vertexBuf=new VertexBuffer();
		// Unlike init, explicit indices are passed, so strips can share vertices.
		m_data.indexBuf=new TriangleStripArray(indices,stripLengths);

		verticesArray=new VertexArray(m_maxVertices,3,2); //for short values
		texelArray=new VertexArray(m_maxVertices,2,2);

		int geomNum=m_maxVertices; 

//		 Vertex position
		verticesArray.set(m_curVerticesNumber,geomNum,vertexBufArray);
		m_data.vertexBuf.setPositions(verticesArray,LQConfig.M3G_ModelingScale,null);



//		 Colors
		if(colors!=null && (colors.length*3==vertexBufArray.length*4)){
			// Colours are bound only at 4 bytes per 3 position shorts, that is one RGBA per
			// vertex: 10 vertices give 30 shorts and 40 bytes, and 40*3 = 120 = 30*4.
			if(colorArray==null) colorArray=new VertexArray(m_maxVertices,4,1); // for byte values
			colorArray.set(m_curVerticesNumber,geomNum, colors); 
			m_data.vertexBuf.setColors(colorArray);
		}

//		 Texture coordinates

		if(textureBufArray!=null && (textureBufArray.length/2)==geomNum){
			// Only the per-face layout fills textureBufArray, so strip meshes get no texture
			// coordinates.
			texelArray.set(m_curVerticesNumber,geomNum,textureBufArray);
			m_data.vertexBuf.setTexCoords(0,texelArray,m_texScale,null);
		}
		
		// The mesh is now full, so any later addSubPrim returns -1.
		m_curVerticesNumber=m_maxVertices;
		
	}

    
    public void fromFile(String filename, String modelName) {
	}


    /**
     * Allocates the arrays that addSubPrim writes into, so it has to run first; appearance must be
     * non-null because its data() is read at once.
     */
    protected void init(int primitiveType, LQAppearance appearance, int maxVertices)
    {
        m_primitiveType=primitiveType;
        setAppearance(appearance);

        int textureSize=0;

        Appearance app=(Appearance)m_appearance.data();
        if(app!=null){
            Texture2D tex=app.getTexture(0);
            if(tex!=null)
                textureSize=Math.max(tex.getImage().getWidth(),tex.getImage().getHeight());
        }
        
        // Divides the current scale instead of assigning it, so from the default of 1 a 128x256
        // texture gives 1/256, mapping texel shorts to 0..1 by the larger side.
        if(textureSize>0) m_texScale/=textureSize;

        m_maxVertices=maxVertices; 
        m_data=new MeshData();
        m_data.vertexBuf=new VertexBuffer();

        int stripLengths[]=null;

        if(m_primitiveType==PRIMITIVE_TRIANGLES){ // triangles
            // Integer division drops any remainder: 10 vertices make 3 strips over vertices 0..8.
            // Other primitive types leave stripLengths null.
            stripLengths=new int[m_maxVertices/3];
            for (int i=0;i < stripLengths.length; i++)
            {
                stripLengths[i]=3;
            }
        }
        else if(m_primitiveType==PRIMITIVE_QUADS){ // quads
            // A 4-vertex strip draws the quad as two triangles sharing an edge, 0-1-2 and 1-2-3,
            // so corners must come in zigzag order, not around the outline.
            stripLengths=new int[m_maxVertices/4];
            for(int i=0; i < stripLengths.length; i++)
            {
                stripLengths[i]=4;
            }
        }

        //index buffer holds only the strip lengths, vertices are sequential -->0,1,2 0,1,2,3
        m_data.indexBuf=new TriangleStripArray(0,stripLengths); 
        verticesArray=new VertexArray(m_maxVertices,3,2); //for short values
        texelArray=new VertexArray(m_maxVertices,2,2);
    }

    /**
     * Appends at m_curVerticesNumber and returns that start index, or -1 when verts is null or the
     * vertices would pass m_maxVertices; with capacity 12 and 9 used, 6 more are rejected.
     * Optional arrays whose length does not fit the vertex count are skipped.
     */
    public int addSubPrim(short[] verts, short[] norms, byte[] colors, short[] texels)
    {
        if (verts==null)
            return -1;

        
        // A remainder of one or two shorts is ignored.
        int verticesNumber=verts.length/3;
        if (m_curVerticesNumber + verticesNumber > m_maxVertices)
            return -1; // no place for new primitive

        // Vertex position
        verticesArray.set(m_curVerticesNumber,verticesNumber,verts);
        // Positions are bound with LQConfig.M3G_ModelingScale as scale and no bias.
        m_data.vertexBuf.setPositions(verticesArray,LQConfig.M3G_ModelingScale,null);

        // Normals
        if (norms!=null)
        {
            // Created on the first normals, sized for the full capacity.
            if (normalArray==null)
                normalArray=new VertexArray(m_maxVertices,3,2); // for short

            if(norms.length==(verticesNumber*3))
            	normalArray.set(m_curVerticesNumber,verticesNumber, norms);
            
            int i;
            
            // && binds tighter than ||. One xyz normal per face is copied to each of its 3 or 4
            // vertices. For example, 2 quads have 8 vertices, and 6 shorts expand to 24.
            if(m_primitiveType == PRIMITIVE_TRIANGLES && (norms.length == verticesNumber) ||
            		m_primitiveType == PRIMITIVE_QUADS && (norms.length/3 == verticesNumber/4)){
            	
            	int vertexPerFace = m_primitiveType == PRIMITIVE_TRIANGLES ? 3 : 4;
            	short perFaceNormal[] = new short[norms.length*vertexPerFace];
            	for(i=0;i<perFaceNormal.length;i+=3){
            		// n is the first short of the face's normal: for triangles each face spans 9
            		// output shorts, so i = 0..8 copy norms[0..2] and i = 9 starts on norms[3].
            		int n = i/(vertexPerFace*3)*3;
            		perFaceNormal[i] = norms[n];perFaceNormal[i+1] = norms[n+1];perFaceNormal[i+2] = norms[n+2];
            	}
            	
            	normalArray.set(m_curVerticesNumber,verticesNumber, perFaceNormal);
            }
           
            // Bound whenever norms is non-null, even if neither length matched.
            m_data.vertexBuf.setNormals(normalArray);
        }

            // Colors
            if (colors!=null && (colors.length*3==verts.length*4))
            {
                if (colorArray==null)
                    colorArray=new VertexArray(m_maxVertices,4,1); // for byte values
                colorArray.set(m_curVerticesNumber,verticesNumber, colors); 
                m_data.vertexBuf.setColors(colorArray);
            }

            // Texture coordinates
            if (texels!=null && (texels.length/2)==verticesNumber)
            {
                texelArray.set(m_curVerticesNumber,verticesNumber, texels);
                m_data.vertexBuf.setTexCoords(0,texelArray,m_texScale,null);
            }
            
            m_curVerticesNumber+=verticesNumber;
        // The start index where this sub-primitive was written.
        return m_curVerticesNumber-verticesNumber;
    }

    /**
     * Returns the capacity, not the number of vertices written so far.
     */
    public int getTotalVertNum() {
        return this.m_maxVertices;
    }

    public void fastUpdateVert(int start, short[] pointsVertex){
    	fastUpdateVert(start, pointsVertex, pointsVertex.length/3);
    }
    
    public void fastUpdateVert(int start, short[] pointsVertex,int vertNum)
    { 
    	// A failed set is printed, and the positions are still bound with whatever the array
    	// holds.
    	try{
    		verticesArray.set(start, vertNum, pointsVertex);
    	}catch (Exception e) {
    		e.printStackTrace();
		}
        m_data.vertexBuf.setPositions(verticesArray,LQConfig.M3G_ModelingScale,null);
    }

    public void fastUpdateTexels(int start, short[] uv){
    	// uv.length is read here, so a null uv throws before the null check below.
    	fastUpdateTexels(start, uv, uv.length/2);
    }
    
    public void fastUpdateTexels(int start, short[] uv,int vertNum) {
		if(uv == null)
			return;
    	texelArray.set(start, vertNum, uv);
        m_data.vertexBuf.setTexCoords(0, texelArray, m_texScale, null);
	}

    public Object data()
    {
        return m_data;
    }
    
    /**
     * Buffers the renderer takes together; indexBuf is the TriangleStripArray built by init or
     * v2FromFileStream.
     */
    public static class MeshData 
    {
        public VertexBuffer vertexBuf;
        public IndexBuffer indexBuf;
    }
    
    protected MeshData m_data;

    /**
     * Multiplies texel shorts when they are bound; starts at 1 and is reduced by the texture's
     * larger side.
     */
    float m_texScale=1;
    
    protected int m_maxVertices;

    /**
     * Next free vertex slot; every slot below it has been written.
     */
    protected int m_curVerticesNumber;
    
    
//  **********  vertex properties ***************
    VertexArray verticesArray,normalArray,colorArray,texelArray;
	public void setAppearance(LQAppearance appearance) {
		m_appearance=appearance; 		
	}
	public void create(short[] verts, short[] norms, byte[] colors,
			short[] texels, int primitiveType, LQAppearance appearance) {
		
	}
	public void fastUpdateVert(short[] pointsVertex) {
		
		// Arrays over capacity are ignored; shorter ones overwrite only the leading vertices.
		if(pointsVertex.length > (m_maxVertices*3)){
			return;
		}
	       
        verticesArray.set(0, pointsVertex.length/3, pointsVertex);
		m_data.vertexBuf.setPositions(verticesArray,LQConfig.M3G_ModelingScale,null);		
	}
	public void fastUpdateTexels(short[] uv) {
		if(uv == null)
			return;
		texelArray.set(0, uv.length/2, uv);
        m_data.vertexBuf.setTexCoords(0,texelArray,m_texScale,null);
	}
	public void fastUpdateColors(byte[] colors) {
		
		if(colors == null)
			return;

		if( colorArray == null)
			colorArray=new VertexArray(m_maxVertices,4,1);

		// A full per-vertex array is bound; a 4-byte array sets one colour for the whole mesh; any
		// other length is ignored.
		if (colors.length == m_maxVertices*4){
			colorArray.set(0, colors.length/4, colors);
			m_data.vertexBuf.setColors(colorArray);	
		}else if (colors.length ==4){
			// Repacks RGBA bytes as ARGB, so {255, 0, 0, 128} gives 0x80FF0000.
			int c = ((colors[3]&0xFF)<<24) | ((colors[0]&0xFF)<<16) | ((colors[1]&0xFF)<<8) | (colors[2]&0xFF);
			m_data.vertexBuf.setDefaultColor(c);
		}
	}
	public void fastUpdateColors(int start, byte[] colors) {
		if(colors == null)
			return;

		if( colorArray == null)
			colorArray=new VertexArray(m_maxVertices,4,1);

		// No length check, so start plus colors.length/4 must fit the capacity.
		colorArray.set(start, colors.length/4, colors);
		m_data.vertexBuf.setColors(colorArray);	
	}
	public void setARGBColor(int color) {	
		// The int is 0xAARRGGBB; M3G uses it only while no colour array is bound.
		m_data.vertexBuf.setDefaultColor(color);
	}

}
