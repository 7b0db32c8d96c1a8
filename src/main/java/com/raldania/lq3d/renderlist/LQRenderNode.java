/*
 * Pairs a mesh buffer with an appearance ID and a translation, hands de-indexed vertex, texel and
 * color arrays to a render list, and serves as that list's link cell. Until createDataBuffer is
 * called, each getter rebuilds its array from the mesh buffer on every call using the current
 * translation. Afterwards the translated arrays are cached, the mesh buffer is released, and later
 * translate calls no longer move the vertices.
 */
package com.raldania.lq3d.renderlist;

// 一个渲染节点最多包含32767顶点(索引格式为short)
public class LQRenderNode {
    // 渲染节点的顶点内存缓冲区
    // *注意在主渲染循环中直接读取该buf可能会为空
    private boolean bufferEnabled = false;
    private LQMeshBuffer meshBuffer;
    
    /**
     * Index into the render list's per-appearance primitives.
     */
    private byte appearanceID;
    
    // 渲染节点自己管理自己的顶点内存缓冲区
    private short [] verticesBuf;
    private short [] texelsBuf;
    private byte [] colorsBuf;
    
    // 渲染节点的位置偏移,translate
    private int transX;
    private int transY;
    private int transZ;
    
    public LQRenderNode prevNode;   
    public LQRenderNode nextNode;   
    
    public LQRenderNode(LQMeshBuffer meshBuf,byte appID){
        meshBuffer = meshBuf;
        appearanceID = appID;
    }
    
    /**
     * Order matters: the translation is set first and the getters run while bufferEnabled is still
     * false, so they read the mesh buffer; the flag is set last, once the caches are filled.
     */
    public void createDataBuffer(int x,int y,int z) {
        // 先translate顶点再缓存数据，之后不用每执行一次getVertex就重新计算
        translate(x,y,z);
        this.verticesBuf = getVertex();
        this.texelsBuf = getTexels();
        this.colorsBuf = getColor();
        meshBuffer.release();//释放原始网格数据
        meshBuffer = null;
        bufferEnabled = true;
    }
    
    public void translate(int x,int y,int z) {
        this.transX = x;
        this.transY = y;
        this.transZ = z;
    }
    
    public int getAppearanceID(){
        return appearanceID;
    }
    
    // ***LIST获取BUFFER的时候，可能会为空
    public short[] getVertex() {
        if(bufferEnabled) {
            return verticesBuf;
        }else {
            return meshBuffer.getVertex(transX, transY, transZ);
        }
    }
    
    public short[] getTexels() {
        if(bufferEnabled) {
            return texelsBuf;
        }else {
            return meshBuffer.getTexels();
        }
    }
    
    public byte[] getColor() {
        if(bufferEnabled) {
            return colorsBuf;
        }else {
            return meshBuffer.getColor();
        }
    }
    
    /**
     * Replaces the cached texels, which getTexels returns only after createDataBuffer has run.
     */
    public void updateTexels(short[] texels) {
        texelsBuf = texels;
    }
}
