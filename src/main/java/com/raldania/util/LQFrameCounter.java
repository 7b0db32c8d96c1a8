package com.raldania.util;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Class that can be used to get an indication how fast a game is running on a
 * certain midlet. Simply create this one instance of this class in your gamepanel
 * and call the methods as indicate in the API description of each method. 
 */

public class LQFrameCounter {
    private float averageFps = 0.0f;
    private int fpsDisplay = 0;
    private int framesPerSecond = 0;
    private String labelFps = "FPS/Avg";

    //Check how much time there has passed between frames.
    private long lastTimeCheck = 0L;
    private boolean showLabelFlag = true;
    public int updateEveryFrame = 20;
    private int collectAverages = 100;
    private long currentTime;
    private long frameTimestamp;
    private int num = 0;

    //Before suspending we save the relative time.
    private long savedTime;
    //This array will hold a number of the last calculated FPS values for
    // calculating average
    private int[] savedTimesArray = new int[collectAverages];
    private String averageFpsString;

    /**
     * Averages the first num samples. Zero samples are left out of the sum but still count in the
     * divisor, e.g. {30, 0, 20} with num 3 gives 50 / 3 = 16.66. num must be above zero, and
     * update only calls this then.
     */
    public float calculateAverageFps() {
        //Go through the values and sum them.
        int runTot = 0;

        for (int x = 0; x < num; x++) {
            //Zero entries are skipped
            if (savedTimesArray[x] != 0) {
                runTot = runTot + savedTimesArray[x];
            }
        }

        averageFps = (float) runTot / num;

        averageFpsString = Float.toString(averageFps);
        int pPos = averageFpsString.indexOf(".");
        // Cuts the text after one decimal without rounding, e.g. "16.666666" becomes "16.6".
        averageFpsString = averageFpsString.substring(0, pPos + 2); //+2 for one decimal place

        return averageFps;
    }

    public void drawFps(Graphics g) 
	{
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        g.setFont(font);
		g.setColor(0xffffff);
        // Nothing is drawn until update has measured a nonzero rate.
        if (framesPerSecond == 0) {
            return;
        }
    

        if (showLabelFlag) {
			try
			{
				// The label sits one font height above the value line, and both are right-aligned
				// to the clip size.
				g.drawString(labelFps, (g.getClipWidth() - 1), (g.getClipHeight() - font.getHeight()), Graphics.RIGHT | Graphics.BOTTOM);
			}
			catch(Exception e)
			{
			    System.err.println("drawstring error");
			}
        }

        String message = String.valueOf(framesPerSecond) + "/" + averageFpsString;
        g.drawString(message, (g.getClipWidth() - 1), (g.getClipHeight() - 1),Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Getter method to retrieve the average fps number.
     *
     */
    public float getAverageFps() {
        return averageFps;
    }

    //Called when the game resumes, so that the time spent suspended is not
    // counted as time spent drawing the frame.
    public void restore() {
        // Moves lastTimeCheck so the gap saved by suspend carries over, e.g. suspended 200 ms
        // after a frame gives now - 200 on resume.
        lastTimeCheck = System.currentTimeMillis() - savedTime;
    }

    /**
     * Setter method to set the average fps number.
     *
     */
    public void setAverageFps(float averageFps) {
        this.averageFps = averageFps;
    }

    //Called when gamepanel is suspended, saves the time that has passed
    // between last update and suspending the
    //game.
    public void suspend() {
        // Saves only the time elapsed since the last frame, not the absolute time.
        savedTime = System.currentTimeMillis() - lastTimeCheck;
    }

    /**
     * Method that is called by the gamepanel or possibly a gamethread to indicate
     * one frame has passed.
     *
     */
    public void update() {
        long currTime = System.currentTimeMillis();

        //Calculated the fps, using the last time remembered - the current time.
        // Two frames in the same millisecond count as one millisecond apart.
        framesPerSecond = (int) (1000L / Math.max(1L, currTime - lastTimeCheck));
	    lastTimeCheck = currTime;
		
        // The average covers the samples stored before this frame's sample.
        if (num > 0) {
            averageFps = calculateAverageFps();
        } else {
            averageFps = 0.0f;
        }
		
        // The sample is written at the incremented index, so slot 0 is filled only after num
        // wraps. After a wrap the average restarts over just the slots below num.
        ++num;

        if (num >= collectAverages) {
            num = 0;
        }

       savedTimesArray[num]=framesPerSecond;
        
    }

    public String getAverageFpsString() {
        return averageFpsString;
    }

    public void setAverageFpsString(String averageFpsString) {
        this.averageFpsString = averageFpsString;
    }

    public void setShowLabelFlag(boolean showLabelFlag) {
        this.showLabelFlag = showLabelFlag;
    }

    public boolean isShowLabelFlag() {
        return showLabelFlag;
    }
}
