/*
 * Each frame, picks which ground segments near the player's bike are rendered and pushes them to
 * the render list. The window covers seven segments. It reaches further back when the camera
 * reports the wrong direction and further ahead otherwise, and culling on the ground and tree
 * appearances is switched to match. Indices wrap around the ends of the ground array so the track
 * loops. The window is published in static fields that TreeClipper reads, so this update must run
 * before TreeClipper's in the same frame.
 */
package game;

import com.raldania.lq3d.LQAppearance;
import com.raldania.lq3d.renderlist.LQObjClipper;
import com.raldania.lq3d.renderlist.LQRenderList;
import com.raldania.lq3d.renderlist.LQRenderNode;
import com.raldania.math.LQMath;

public class RaceMapClipper implements LQObjClipper{
    
    private GameMain game;
    
    private Res res=Res.instance();
    
    public RaceMapClipper(GameMain game) {
        this.game=game;
    }
    
    /**
     * An inclusive window of ground indices. It can run below 0 or past the last index before
     * wrapping.
     */
    public static int GroundStartIndex=0;
    public static int GroundEndIndex=0;
    
    public void update(LQRenderList renderList,LQRenderNode[] nodeList){
        int groundID=game.getLevel().getPlayerBike().getGroundID();
        // Facing backwards, the window covers groundID-5 to groundID+1, and back-face culling is
        // turned off so the far sides of the geometry still draw.
        if(game.getCamera().isDirWrong()){
            GroundStartIndex=groundID-6+1;
            GroundEndIndex=groundID+1;
            
            res.groundApp[0].setCullingMode(LQAppearance.CULL_NONE);
            
            // Tree culling is only switched when not in the reduced-memory mode.
            if(!Res.isSBmemory()){
                for(int i=0;i<res.treeApp.length;++i){
                    res.treeApp[i].setCullingMode(LQAppearance.CULL_NONE);
                }
            }
        }else{
            // Facing forwards, the window covers groundID-1 to groundID+5, and back faces are
            // culled again.
            GroundStartIndex=groundID-1;
            GroundEndIndex=groundID-1+6;
            
            res.groundApp[0].setCullingMode(LQAppearance.CULL_BACK);
            
            if(!Res.isSBmemory()){
                for(int i=0;i<res.treeApp.length;++i){
                    res.treeApp[i].setCullingMode(LQAppearance.CULL_BACK);
                }
            }
        }
        
        // Wraps each index once. Example: with 40 grounds, facing forwards and groundID 38, the
        // window 37..43 maps 40..43 to 0..3. A single add or subtract suffices only while groundID
        // is within the array and the window is shorter than it.
        for(int i=GroundStartIndex;i<=GroundEndIndex;++i){
            LevelMap.Ground[] grounds=GameMain.levelMap.getGrounds();
            int id=i;
            if(i<0){
                id=i+grounds.length;
            }
            if(i>grounds.length-1){
                id=i-grounds.length;
            }
            // The node is moved to its ground's coordinates before being queued.
            nodeList[id].translate(grounds[id].x,grounds[id].y,grounds[id].z);
            renderList.pushBackRenderList(nodeList[id]);
        }
    }
    
    private void update2(LQRenderList renderList,LQRenderNode[] nodeList){
        int groundID=game.getLevel().getPlayerBike().getGroundID();
        // A twelve-segment window, groundID-6 to groundID+5, which matches the size of `isIn`.
        GroundStartIndex=groundID-6;
        GroundEndIndex=groundID-1+6;
        
        float[][] triangle=game.getCamera().clippingData.triangleCCW;
        float[][] points=game.getCamera().clippingData.points;
        
        float[] tmp=new float[2];
        boolean[] isIn=new boolean[12];
        
        int totalCount=0;
        for(int i=GroundStartIndex;i<=GroundEndIndex;++i){
            isIn[totalCount]=false;
            LevelMap.Ground[] grounds=GameMain.levelMap.getGrounds();
            int id=i;
            if(i<0){
                id=i+grounds.length;
            }
            if(i>grounds.length-1){
                id=i-grounds.length;
            }
            int j;
            // A ground centre is inside the camera triangle when no counter-clockwise edge has it
            // on its positive side. The first edge giving a positive cross product ends the test
            // for that ground.
            for(j=0;j<triangle.length;++j){
                tmp[0]=grounds[id].x-points[j][0];
                tmp[1]=grounds[id].y-points[j][1];
                float side=LQMath.crossProduct2D(triangle[j],tmp);
                if(side>0){
                    break;
                }
            }
            if(j==triangle.length){
                isIn[totalCount]=true;
            }
            ++totalCount;
        }
        
        int wrong=0;
        int right=0;
        for(int i=0;i<isIn.length;++i){
            if(isIn[i]){
                ++wrong;
            }else{
                ++right;
            }
        }
        // Counts inside versus outside over all twelve flags.
        boolean isWrong=wrong>right;
        System.out.println("wrong:"+!isWrong);
        
        int addedCount=0;
        for(int i=GroundStartIndex;i<=GroundEndIndex;++i){
            // At most six inside segments are queued, taken in window order.
            if(addedCount>=6){
                break;
            }
            LevelMap.Ground[] grounds=GameMain.levelMap.getGrounds();
            int id=i;
            if(i<0){
                id=i+grounds.length;
            }
            if(i>grounds.length-1){
                id=i-grounds.length;
            }
            
            // The offset from GroundStartIndex turns the unwrapped index into a position in
            // `isIn`.
            if(isIn[i-GroundStartIndex]){
                ++addedCount;
                nodeList[id].translate(grounds[id].x,grounds[id].y,grounds[id].z);
                renderList.pushBackRenderList(nodeList[id]);
            }
        }
        
        System.out.println("addedCount: "+addedCount);
    }
}
