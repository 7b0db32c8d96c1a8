/*
 * Loads the actions named in a list file and hands them out by name for the MascotCapsule v3
 * backend. LQLanguage reads the list as a flat string array of name and frame-count pairs. Each
 * name, plus LQConfig.MCv3_ActFilePostfix, names an ActionTable file in the list's own directory.
 * That table's frame count and the listed frame count build an LQAction_mcv3, which is stored
 * under the name in m_actTable, where getAction looks it up.
 */
package com.raldania.lq3d_mcv3;

import com.raldania.lq3d.LQAction;
import com.raldania.lq3d.LQActionList;
import com.raldania.lq3d.LQConfig;
import com.raldania.text.LQLanguage;
import com.mascotcapsule.micro3d.v3.ActionTable;

import java.io.IOException;
import java.util.Hashtable;

public class LQActionList_mcv3 extends LQActionList
{
    public LQActionList_mcv3(String fileName)
    {
        loadActionList(fileName);
    }

    public LQAction getAction(String actionName)
    {
        // Hashtable.get gives null for a name that was never loaded or whose file failed to read.
        return (LQAction)m_actTable.get(actionName);
    }

    public void loadActionList(String fileName)
    {
        // A reload replaces the earlier table instead of merging into it.
        if(m_actTable != null)
        {
            m_actTable.clear();
            m_actTable = null;
        }
        m_actTable = new Hashtable();
        // Keeps the list's directory, including the final '/'; for example, "/res/act.lst" gives
        // "/res/", and a name with no '/' gives "".
        String path = fileName.substring(0, fileName.lastIndexOf('/') + 1);
        LQLanguage lang = new LQLanguage();
        String data[] = lang.load(fileName);
        // entries are pairs: action name, frame count
        int unitSize = 2;
        // Integer division drops an unpaired last entry; for example, 5 strings give 2 actions.
        int actionNum = data.length / unitSize;
        for(int i = 0; i < actionNum; i++)
        {
            ActionTable table;
            try
            {
                table = new ActionTable(path + data[i * unitSize] + LQConfig.MCv3_ActFilePostfix);
            }
            catch(IOException ex)
            {
                // An action whose file can't be read is left out; the others still load.
                ex.printStackTrace();
                continue;
            }
            int maxRenderTime = table.getNumFrames(0);
            // A non-numeric count throws NumberFormatException, and a count of 0 makes the
            // division below throw; neither is caught, so loading stops there.
            int frameNum = Integer.parseInt(data[i * unitSize + 1]);
            int frameStep = maxRenderTime / frameNum;
            LQAction_mcv3 action = new LQAction_mcv3(table, maxRenderTime, frameNum, frameStep);
            // A repeated name replaces the action stored before it.
            m_actTable.put(data[i * unitSize], action);
            LQConfig.debug("act loaded -> " + data[i * unitSize] + "     frame num:" + frameNum);
        }
    }
}
