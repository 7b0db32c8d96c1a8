/*
 * Lays out text in a fixed box through LQFont and shows it page by page or, when m_isSmoothScroll
 * is set, as one clipped text shifted up by m_scrollPosY pixels. The constructor fixes the page
 * layout once; scrollDown and scrollUp change the page or the offset, and draw renders the current
 * state.
 */
package com.raldania.ui;

import com.raldania.text.LQFont;

import javax.microedition.lcdui.Graphics;

public class LQDialog {
	protected LQFont m_font;
	protected short[][] m_lineData;
	protected String m_txt;
	protected int m_width;
	protected int m_height;
	//分页数,每页行数
	protected int m_pageNum;
	protected int m_currentPage;
	protected int m_lineNumPerPage;
	
	//平滑滚动的Y
	protected int m_scrollPosY;
	//滚动速度
	protected int m_scrollSpeedY;
	
	public LQDialog(String txt,int width,int height,LQFont font){
		m_scrollSpeedY = 1;
		m_isSmoothScroll = false;
		m_font = font;
		m_txt = txt;
		m_width = width;
		m_height = height;
		
		m_lineData = m_font.getLineData(m_txt,m_width);
		
		// Height must hold at least one line or the division below throws. For example, height
		// 100, font height 12 and spacing 4 give 6 lines per page, and 13 lines give 2 full pages
		// plus 1 for the remainder, 3 in all.
		m_lineNumPerPage = m_height / (m_font.getFontHeight()+m_font.getLineSpacing());
		m_pageNum = m_lineData.length / m_lineNumPerPage;
		if(m_lineData.length%m_lineNumPerPage!=0){
			++m_pageNum;
		}
	}
	
	public void draw(Graphics g,int x,int y,int anchor){
		if(m_isSmoothScroll){
			g.setClip(x,y,m_width,m_height);
			m_font.drawString(g,m_txt,x,y - m_scrollPosY,m_width,65535,anchor);
		}
		else{
			// Paged mode draws m_lineNumPerPage lines starting at line
			// m_currentPage*m_lineNumPerPage.
			m_font.drawFastString(g,m_txt,x,y,m_width,m_height,anchor,m_currentPage*m_lineNumPerPage,m_lineNumPerPage);
		}
	}
	
	public void setScrollSpeedY(int scrollSpeedY){
		this.m_scrollSpeedY = scrollSpeedY;
	}
	
	//是否到底了
	public boolean scrollDown(){
		// Smooth mode never reports an end, and m_scrollPosY is not bounded here.
		if(this.m_isSmoothScroll){
			m_scrollPosY += m_scrollSpeedY;
			return false;
		}
		else{
			if(m_currentPage < m_pageNum - 1){
				m_currentPage++;
				return false;
			}
			else{
				return true;
			}
		}
	}
	
	//是否到顶了
	public boolean scrollUp(){
		if(this.m_isSmoothScroll){
			m_scrollPosY -= m_scrollSpeedY;
			return false;
		}
		else{
			if(m_currentPage > 0){
				m_currentPage--;
				return false;
			}
			else{
				return true;
			}
		}
	}
	
	//是否滚动对话框
	boolean m_isSmoothScroll;
}
