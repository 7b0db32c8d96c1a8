/*
 * Holds four option-enable flags that the constructor sets true; draw does nothing and update
 * always returns false.
 */
package com.raldania.ui;

import javax.microedition.lcdui.Graphics;

public class LQGameOptions {
	
	protected boolean enableSoundConfig;
	protected boolean enableVibrateConfig;
	protected boolean enableKeyConfig;
	protected boolean enableDifficultyConfig;

	public LQGameOptions(){
		enableSoundConfig = true;
		enableVibrateConfig = true;
		enableKeyConfig = true;
		enableDifficultyConfig = true;
	}
	
	public void draw(Graphics g){
		
	}
	
	public boolean update(){
		
		return false;
	}
}
