/*
 * Callback through which a render list lets outside code choose which nodes it draws.
 */
package com.raldania.lq3d.renderlist;

public interface LQObjClipper {
    //该方法在LQRenderList.update中被调用，clipper的工作是从nodeBuf中筛选出要render的节点并加入renderlist
    public void update(LQRenderList renderlist,LQRenderNode[] nodeBuf);
    
}
