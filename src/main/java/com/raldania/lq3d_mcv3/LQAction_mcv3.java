/*
 * Wraps one ActionTable and moves a play position, renderTime, through it. On each update the
 * position steps by frameStep scaled by speed, and it wraps or clamps at 0 and maxRenderTime.
 */
package com.raldania.lq3d_mcv3;

import com.raldania.lq3d.LQAction;
import com.mascotcapsule.micro3d.v3.ActionTable;

public class LQAction_mcv3 extends LQAction
{
    public LQAction_mcv3(ActionTable act, int maxRenderTime, int frameNum, int frameStep)
    {
        actionTable = act;
        this.maxRenderTime = maxRenderTime;
        this.frameNum = frameNum;
        this.frameStep = frameStep;
    }

    public Object data()
    {
        return actionTable;
    }

    public int getRenderTime(int frame)
    {
        // Converts a frame index to a time; for example, frame 3 with frameStep 12 gives 36.
        return frame * frameStep;
    }

    public int getRenderTime()
    {
        return renderTime;
    }

    public boolean update(boolean isLoop, boolean isReverse)
    {
        // The cast truncates; for example, frameStep 12 at speed 0.5 steps 6, and a speed small
        // enough to give 0 never moves.
        int step = (int)(frameStep * speed);
        if(isReverse)
        {
            renderTime -= step;
            // The return value is true only on the update that reaches an end. Looping in reverse
            // jumps to maxRenderTime, and looping forward jumps to 0.
            if(renderTime <= 0)
            {
                if(isLoop)
                    renderTime = maxRenderTime;
                else
                    renderTime = 0;
                return true;
            }
        } else
        {
            renderTime += step;
            if(renderTime >= maxRenderTime)
            {
                if(isLoop)
                    renderTime = 0;
                else
                    renderTime = maxRenderTime;
                return true;
            }
        }
        return false;
    }

    private ActionTable actionTable;
}
