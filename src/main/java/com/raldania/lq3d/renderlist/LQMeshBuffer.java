/*
 * Reads a mesh from a binary stream into flat arrays of positions, normals, colors, texture
 * coordinates and per-strip indices, optionally transforming positions by a matrix before rounding
 * them to shorts. The constructor reads the stream and then flattens every strip into one
 * triangle-list index array, dropping the strip arrays as it does. getVertex, getTexels and
 * getColor then de-index through that array, giving one entry per index that a triangle primitive
 * can take directly. After release every array is gone and the getters can no longer be used.
 */
package com.raldania.lq3d.renderlist;

import com.raldania.lq3d.LQTransform;
import com.raldania.lq3d.LQVector;
import com.raldania.math.LQMath;

import java.io.DataInputStream;

public class LQMeshBuffer {
    private short[] vertices;         // 顶点坐标 x,y,z  x,y,z  x,y,z ...
    public short[] normals;          // 法向量 x,y,z  x,y,z  x,y,z ...
    private short[] texels;           // 纹理坐标 u,v  u,v  u,v ...
    /**
     * Always four bytes per color, whatever per-color count the stream gives, so getColor can use
     * a fixed stride of four.
     */
    private byte[] colors;       // color rgba  rgba  rgba ...
    /**
     * Holds one index array per triangle strip; unfoldIndexBuffer sets it to null once the strips
     * are flattened.
     */
    private short[][] indices;        // strip1: 01 02 03 strip2:01 02 03 ...
    /**
     * Its length is the sum over strips of (strip length - 2) * 3, three indices for each
     * triangle.
     */
    public short[] indicesBuf;        // 展开的index,可以直接放进primitive 01 02 03
    
    public LQMeshBuffer(DataInputStream dis,LQTransform rotateMatrix) {
        try {
            // A read failure is printed and not rethrown, and the constructor goes on to the
            // unfold.
            fromStream(dis,rotateMatrix);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        unfoldIndexBuffer();
    }
    
    public void release() {
        vertices = null;
        normals = null;
        texels = null;
        colors = null;
        indices = null;
        indicesBuf = null;
    }
    
    //展开index，整合所有strip的index到一个单一数组
    public void unfoldIndexBuffer() {
        int vertNum = 0;
        // 计算需要多少顶点
        for (int i = 0; i < indices.length; i++) {
            //每个strip有length-2个三角形，每个三角形3个顶点
            vertNum += (indices[i].length-2)*3;
        }
        System.out.println("vertNum:"+vertNum);
        
        //整合所有strip的index
        indicesBuf = new short[vertNum];
        int count = 0;
        boolean flip = false;
        for (int stripIndex = 0; stripIndex < indices.length; stripIndex++) {
            //每个strip重新开始计算翻转
            flip = false;
            // Worked example: strip a b c d e runs i = 0, 1, 2 and yields triangles (a,b,c),
            // (c,b,d), (c,d,e); swapping the first two indices on every second triangle keeps them
            // all wound the same way. A strip needs at least three indices to give any triangle.
            for (int i = 0; i < indices[stripIndex].length-2; i++) {
                if (flip) {
                    //交换前两个索引以保持绕序一致
                    indicesBuf[count++] = indices[stripIndex][i+1];
                    indicesBuf[count++] = indices[stripIndex][i+0];
                    indicesBuf[count++] = indices[stripIndex][i+2];
                } else {
                    //保持原顺序
                    indicesBuf[count++] = indices[stripIndex][i+0];
                    indicesBuf[count++] = indices[stripIndex][i+1];
                    indicesBuf[count++] = indices[stripIndex][i+2];
                }
                //flip每个三角形
                flip = !flip;
            }
        }
        
        // The strip arrays are dropped here, so this must run once and only after fromStream; a
        // second call would find no strips.
        indices = null;
    }
    
    /**
     * Stream layout, in order: one skipped byte; then for positions, normals, colors and texels a
     * count, followed only when the count is positive by a per-item width and the items; then a
     * strip count and, per strip, a short length and that many short indices.
     */
    public void fromStream(DataInputStream dis,LQTransform rotateMatrix) throws Exception {
        //提供矩阵以后，会预先对所有顶点向量进行转换，优点是画的时候不用再去重新计算
        dis.readByte(); 
        int vertNum = dis.readInt(); 
        if(vertNum>0){
            // Width per vertex; three floats are read for each vertex whatever its value, and
            // getVertex reads with a stride of three, so the layout matches only when it is 3.
            int xyz = dis.readInt();
            vertices = new short[vertNum*xyz];
            for (int vertIndex = 0; vertIndex < vertNum; vertIndex++) {
                LQVector point = new LQVector();
                point.setX(dis.readFloat());
                point.setY(dis.readFloat());
                point.setZ(dis.readFloat());
                
                if(rotateMatrix!=null) {
                    // 对源顶点进行转换
                    point.mul(rotateMatrix);
                }
                
                // Positions are kept as shorts after rounding, so fractional parts are lost and
                // values must fit the short range.
                vertices[vertIndex*xyz+0] = (short)LQMath.round(point.getX());
                vertices[vertIndex*xyz+1] = (short)LQMath.round(point.getY());
                vertices[vertIndex*xyz+2] = (short)LQMath.round(point.getZ());
            }
        }
        
        
        // Normals are copied as stored and are not transformed by rotateMatrix.
        int normNum = dis.readInt(); 
        if(normNum>0){
            int xyz = dis.readInt();
            normals = new short[normNum*xyz];
            for(int normIndex=0;normIndex<normNum;normIndex++){
                normals[normIndex*xyz+0] = dis.readShort();
                normals[normIndex*xyz+1] = dis.readShort();
                normals[normIndex*xyz+2] = dis.readShort();
            }
        }
        
        int colNum = dis.readInt(); 
        if(colNum>0){
            // Bytes per color in the stream; for example colNum 2 with rgb 3 fills slots 0-2 and
            // 4-6 and sets slots 3 and 7 to 0xFF.
            int rgb=dis.readInt();
            colors = new byte[colNum*4];
            for(int colIndex=0;colIndex<colNum;colIndex++){
                for(int i=0;i<rgb;i++){
                    colors[colIndex*4+i] = dis.readByte();
                }
                // 没有alpha补齐255
                if(rgb<4){
                    colors[colIndex*4+3] = (byte)0xFF;
                }
            }
        }
        
        int texNum = dis.readInt(); 
        if(texNum>0){
            // Width per texel; two shorts are read for each texel, and getTexels reads with a
            // stride of two.
            int uv = dis.readInt();
            texels = new short[texNum*uv];
            for(int texelIndex=0;texelIndex<texNum;texelIndex++){
                texels[texelIndex*uv+0] = dis.readShort();
                texels[texelIndex*uv+1] = dis.readShort();
            }
        }
        
        
        int stripNum = dis.readInt();
        indices = new short[stripNum][];
        for (int stripIndex = 0; stripIndex < stripNum; stripIndex++) {
            // The length is a short, so one strip holds at most 32767 indices.
            short stripLen = dis.readShort();
            indices[stripIndex] = new short[stripLen];
            for (int stripLenIndex = 0; stripLenIndex < stripLen; stripLenIndex++) {
                indices[stripIndex][stripLenIndex] = dis.readShort();
            }
        }
        
    }
    
    //用indices get vertices实现索引的包装
    public short[] getVertex(int transX,int transY,int transZ) {
        // Output holds one position per entry in indicesBuf, so shared vertices are duplicated;
        // for example index 5 copies vertices[15..17], and with transX 10 an x of 100 becomes 110.
        // Sums outside the short range wrap when cast.
        int vertNum = indicesBuf.length;
        short[] vert = new short[vertNum*3];
        int start = 0;
        for(int i=0;i<vertNum;i++){
            start = indicesBuf[i]*3;
            vert[i*3+0] = (short)(vertices[start+0]+transX);
            vert[i*3+1] = (short)(vertices[start+1]+transY);
            vert[i*3+2] = (short)(vertices[start+2]+transZ);
        }
        return vert;
    }
    
    //用indices get texels实现索引的包装
    public short[] getTexels() {
        // Returns null when the stream held no texels; otherwise two shorts per index, in the same
        // order as getVertex.
        if(texels==null) {
            return null;
        }else {
            int vertNum = indicesBuf.length;
            short[] texel = new short[vertNum*2];
            int start = 0;
            for(int i=0;i<vertNum;i++){
                start = indicesBuf[i]*2;
                texel[i*2+0] = texels[start+0];
                texel[i*2+1] = texels[start+1];
            }
            return texel;
        }
    }
    
    //用indices get colors实现索引的包装
    public byte[] getColor() {
        // Returns null when the stream held no colors; otherwise four bytes per index, in the same
        // order as getVertex.
        if(colors==null) {
            return null;
        }else {
            int vertNum = indicesBuf.length;
            byte[] col = new byte[vertNum*4];
            int start = 0;
            for(int i=0;i<vertNum;i++){
                start = indicesBuf[i]*4;
                col[i*4+0] = colors[start+0];
                col[i*4+1] = colors[start+1];
                col[i*4+2] = colors[start+2];
                col[i*4+3] = colors[start+3];
            }
            return col;
        }
    }
    
    
}
