/*
 * Loads an action table through LQLanguage and maps each action name to an LQAction_m3g. The data
 * begins with the total render time and total frame count, followed by triples of name, start
 * frame and end frame. Each action gets a per-frame time derived from the two totals.
 */
package com.raldania.lq3d_m3g;

import com.raldania.lq3d.LQAction;
import com.raldania.lq3d.LQActionList;
import com.raldania.lq3d.LQConfig;
import com.raldania.text.LQLanguage;

import java.util.Hashtable;

public class LQActionList_m3g extends LQActionList {
    public LQActionList_m3g(String fileName) {
        loadActionList(fileName);
    }
    
    public LQAction getAction(String actionName) {
        return (LQAction)m_actTable.get(actionName);
    }
    
    public void loadActionList(String fileName) {
        // Any earlier table is discarded, so reloading replaces every action.
        if (m_actTable != null) {
            m_actTable.clear();
            m_actTable = null;
        }
        m_actTable = new Hashtable();
        LQLanguage lang = new LQLanguage();
        String[] data = lang.load(fileName);
        
        int unitSize = 3;
        // The two header entries are counted too, yet integer division still gives the action
        // count: 2 + 3 * 2 = 8 entries gives 8 / 3 = 2 actions.
        int actionNum = data.length/unitSize;
        //总渲染时间、总帧数
        int totalRenderTime = Integer.parseInt(data[0]);
        int totalFrame = Integer.parseInt(data[1]);
        int offset = 2;
        for (int i=0; i<actionNum; i++) {
            String actName = data[offset+i*unitSize];
            int startFrame = Integer.parseInt( data[offset+i*unitSize+1] );
            int endFrame = Integer.parseInt( data[offset+i*unitSize+2] );
            int frameNum = endFrame-startFrame;
	    //每帧显示时间
            float frameStep = (float)totalRenderTime/totalFrame;
            float maxRenderTime = endFrame * frameStep;
            LQAction_m3g action = new LQAction_m3g(startFrame, (int)maxRenderTime, frameNum, (int)frameStep);
            m_actTable.put(actName, action);
            LQConfig.debug("act loaded -> "+actName+"     frame:"+startFrame+"-"+endFrame);
        }
    }
}
