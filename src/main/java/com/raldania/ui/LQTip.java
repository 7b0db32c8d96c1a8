/*
 * Draws a tip text wrapped to a fixed width through LQFont, computing its line data once in the
 * constructor and drawing with a fixed height of 10000.
 */
package com.raldania.ui;

import com.raldania.text.LQFont;

import javax.microedition.lcdui.Graphics;

//任务的Tips信息
public class LQTip {
	
	protected LQFont m_font;
	protected short[][] m_lineData;
	protected String m_txt;
	protected int m_width;
	
	public LQTip(String txt,int width,LQFont font){
		m_font = font;
		m_txt = txt;
		m_width = width;
		m_lineData = m_font.getLineData(m_txt,m_width);
	}
	
	public void draw(Graphics g,int x,int y,int anchor){
		m_font.drawString(g,m_txt,x,y,m_width,10000,anchor);
	}
}
