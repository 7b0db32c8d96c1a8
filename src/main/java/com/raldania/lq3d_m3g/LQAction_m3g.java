/*
 * Tracks a play time for one action on a timeline shared with other actions: it begins at
 * startFrame * frameStep and ends at maxRenderTime. update moves the time by frameStep * speed
 * forward or backward, then wraps or clamps at the ends and reports when an end was reached.
 */
package com.raldania.lq3d_m3g;

import com.raldania.lq3d.LQAction;

public class LQAction_m3g extends LQAction {
    
    // variables ****************************************************************
    protected int startFrame;
    protected int startRenderTime;
    
    // constructor **************************************************************
    public LQAction_m3g(int startFrame, int maxRenderTime, int frameNum, int frameStep) {
        this.startFrame = startFrame;
        this.maxRenderTime = maxRenderTime;
        this.frameNum = frameNum;
        this.frameStep = frameStep;
        
        renderTime = startFrame*frameStep;
        startRenderTime = startFrame*frameStep;
    }
    
    // methods ******************************************************************
    public Object data() {
        return null;
    }
    
    public int getRenderTime(int frame) {
	// Time of a frame counted from this action's start; for example startFrame 10, frameStep 20
	// and frame 3 give 260.
	return (frame+startFrame)*frameStep;
    }
    
    public int getRenderTime() {
        return renderTime;
    }
    
    public boolean update(boolean isLoop, boolean isReverse) {
        boolean isEnd = false;
        // The step is truncated to an int, so speed 0.5 with frameStep 20 moves 10, and a small
        // enough speed moves nothing.
        int step = (int)(frameStep*speed);
        
        //正常播放
        if (!isReverse) {
            renderTime += step;
            if (renderTime >= maxRenderTime) {
                if (isLoop) {
                    // Looping jumps back to the start but still reports that the end was reached.
                    renderTime = startRenderTime;
                }else {
                    renderTime = maxRenderTime;
                }
                isEnd = true;
            }
        }//反向播放
        else {
            renderTime -= step;
            if (renderTime <= startRenderTime) {
                if (isLoop) {
                    // Reverse looping wraps to the end time, mirroring the forward case.
                    renderTime = maxRenderTime;
                }else {
                    renderTime = startRenderTime;
                }
                isEnd = true;
            }
        }
        
        return isEnd;
    }
}
