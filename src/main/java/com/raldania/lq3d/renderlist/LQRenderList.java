/*
 * Gathers render nodes into a doubly linked list on each update and packs their de-indexed
 * geometry into one triangle primitive per appearance, then draws each primitive that received
 * vertices. update must run before draw, because draw reads the list head and the per-appearance
 * vertex counts that update fills in. A clipper, when set, decides which nodes join the list;
 * without one every node joins in array order. The links live in the nodes' own prevNode and
 * nextNode fields.
 */
package com.raldania.lq3d.renderlist;

import com.raldania.lq3d.LQAppearance;
import com.raldania.lq3d.LQFactory;
import com.raldania.lq3d.LQGraphics3D;
import com.raldania.lq3d.LQPrimitive;
import com.raldania.lq3d.LQTransform;

public class LQRenderList {
    private int appearanceNum;
    private LQObjClipper clipper;
    private LQAppearance[] appearanceList;
    private LQPrimitive[] primitives;
    /**
     * Vertices written so far into each appearance's primitive during the current update, which is
     * also where the next node's data goes.
     */
    private int[] primitiveVertIndex;
    private LQRenderNode meshListFrontNode;
    private LQRenderNode meshListBackNode;
    
    // 原始的节点列表
    protected LQRenderNode[] nodes;
    
    public LQRenderList(LQAppearance[] appearanceList,int[] buffSizeOfEachAppearance,
            LQRenderNode[] nodes){
        this.appearanceList = appearanceList;
        this.nodes = nodes;
        this.appearanceNum = appearanceList.length;
        this.primitives = new LQPrimitive[appearanceNum];
        primitiveVertIndex = new int[appearanceNum];
        //每个appearance对应一个primitive
        for (int i = 0; i < appearanceNum; i++) {
            // Each primitive is sized from buffSizeOfEachAppearance at the same index, so that
            // array must be at least as long as appearanceList.
            primitives[i] = LQFactory.LQPrimitive(LQPrimitive.PRIMITIVE_TRIANGLES, appearanceList[i],buffSizeOfEachAppearance[i]);
        }
    }
    
    public void setClipper(LQObjClipper clipper) {
        this.clipper = clipper;
    }
    
    public void setNodeList(LQRenderNode[] nodes) {
        this.nodes = nodes;
    }
    
    public void pushBackRenderList(LQRenderNode node) {
        if (meshListBackNode == null) {
            meshListBackNode = node;
            meshListFrontNode = node;
        }else {
            meshListBackNode.nextNode = node;
            node.prevNode = meshListBackNode;
            node.nextNode = null;
            meshListBackNode = node;
        }
    }
    
    public void pushFrontRenderList(LQRenderNode node) {
        if (meshListFrontNode == null) {
            meshListBackNode = node;
            meshListFrontNode = node;
        }else {
            meshListFrontNode.prevNode = node;
            node.nextNode = meshListFrontNode;
            node.prevNode = null;
            meshListFrontNode = node;
        }
    }
    
    private void clearRenderList() {
        meshListFrontNode = null;
        meshListBackNode = null;
    }
    
    public void update() {
        // Only the head and tail are dropped here; the nodes' forward links are cut during the
        // walk below.
        clearRenderList();
        if (clipper != null) {
            clipper.update(this,nodes);
        }else {
            for (int i = 0; i < nodes.length; i++) {
                pushBackRenderList(nodes[i]);
            }
        }
        
        //reset index
        for (int i = 0; i < primitiveVertIndex.length; i++) {
            primitiveVertIndex[i] = 0;
        }
        
        LQRenderNode pNode = meshListFrontNode;
        LQRenderNode oldNode = null;
        short[] vertices = null;
        int appID = 0;
        while (pNode != null) {
            vertices = pNode.getVertex();
            appID = pNode.getAppearanceID();
            
            // The node's appearance ID selects the primitive, and its data goes at that
            // primitive's current vertex offset; texels and colors may be null when the mesh has
            // none.
            primitives[appID].fastUpdateVert(primitiveVertIndex[appID],vertices);
            primitives[appID].fastUpdateTexels(primitiveVertIndex[appID],pNode.getTexels());
            primitives[appID].fastUpdateColors(primitiveVertIndex[appID],pNode.getColor());
            // Advances by vertices, not shorts: a node returning 36 shorts moves the offset by 12.
            primitiveVertIndex[appID] += vertices.length/3;
            oldNode = pNode;
            pNode = pNode.nextNode;
            // Cutting nextNode stops a node from dragging its old successor along when it is
            // pushed again next update.
            oldNode.nextNode = null;//去掉节点之间的联系
        }
        
        // 将剩余顶点清零，避免残留上一帧的顶点数据
        for (int i = 0; i < primitives.length; i++) {
            // Worked example: a primitive holding 300 vertices with 120 written this update gets
            // 180 zeroed vertices (540 shorts), so triangles from an earlier update collapse to a
            // point.
            int vertNum = primitives[i].getTotalVertNum()-primitiveVertIndex[i];
            short[] resetV = new short[vertNum*3];
            primitives[i].fastUpdateVert(primitiveVertIndex[i],resetV);
        }
    }
    
    public void draw(LQGraphics3D g3d,LQTransform trans){
        // An empty list draws nothing, even if primitives still hold data.
        if (meshListFrontNode == null) {
            return ;
        }
        
        for (int i = 0; i < primitives.length; i++) {
                // Primitives that got no vertices this update are skipped, and each rendered one
                // is flushed on its own.
                if(primitiveVertIndex[i]>0){
                    g3d.render(primitives[i],trans);
                    g3d.flush();
                }
        }
    }
}
