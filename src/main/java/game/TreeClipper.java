/*
 * Queues every tree in the ground groups that RaceMapClipper last chose, wrapping indices around
 * the tree array. It reads RaceMapClipper's static window, so RaceMapClipper.update must run first
 * each frame. It also assumes one tree group per ground segment.
 */
package game;

import com.raldania.lq3d.renderlist.LQObjClipper;
import com.raldania.lq3d.renderlist.LQRenderList;
import com.raldania.lq3d.renderlist.LQRenderNode;

public class TreeClipper implements LQObjClipper{
    
    private GameMain game;
    
    public TreeClipper(GameMain game) {
        this.game=game;
    }
    
    public void update(LQRenderList renderList,LQRenderNode[] nodeList){        
        LevelMap.Tree[][] trees=GameMain.levelMap.getTrees();
        
        
        for(int groupIndex=RaceMapClipper.GroundStartIndex;groupIndex<=RaceMapClipper.GroundEndIndex;++groupIndex){      
            
            int id=groupIndex;
            // Wraps against the number of tree groups. The single wrap holds only if that number
            // equals the ground count used for the window.
            if(groupIndex<0){
                id=groupIndex+trees.length;
            }
            if(groupIndex>trees.length-1){
                id=groupIndex-trees.length;
            }
            
            int treeNum=trees[id].length;
            for(int i=0;i<treeNum;++i){
                
                // When the level's weather is rain, trees with appearance ID 3 are skipped
                // entirely.
                if(trees[id][i].renderNode.getAppearanceID()==3&&game.getLevelCustom().weather==Level.LevelCustom.WeatherRain){
                    continue;
                }
                trees[id][i].renderNode.translate(trees[id][i].x, trees[id][i].y,trees[id][i].z);
                renderList.pushBackRenderList(trees[id][i].renderNode);
            }
        }
    }
}
