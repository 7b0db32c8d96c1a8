/*
 * Keeps a static scrolling text log and paints it as a filled box at a set position. setSize must
 * run before output or draw, since it creates the line array they use. Each output drops the
 * oldest line.
 */
package com.raldania.util;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LQConsole {
	private static int m_x;
	private static int m_y;
	private static int m_w;
	private static String m_str[];
	private static Font m_font;
	private static int m_maxLineNum;

	public LQConsole() {
	}

	//设置输出窗口的尺寸、行数
	public static void setSize(int x, int y, int w, int maxLineNum) {
		m_x = x;
		m_y = y;
		m_w = w;
		m_maxLineNum = maxLineNum;

		m_str = new String[m_maxLineNum];
		for (int i = 0; i < m_maxLineNum; i++) {
			m_str[i] = "";
		}
		m_font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
	}

	//窗口输出字符串
	public static void output(String str) {
		// Text wider than m_w is added unchanged, not wrapped.
		newLine(str);

	}

	public static void println(String str) {
	}

	private static void newLine(String str) {
		// Shifts every line up one slot so the newest text is always drawn at the bottom row.
		for (int i = 0; i < (m_maxLineNum - 1); i++) {
			m_str[i] = m_str[i + 1];
		}
		m_str[m_maxLineNum - 1] = str;
	}

	public static void update() {
	}

	public static void draw(Graphics g) {
		// The wide clip is not restored afterwards, unlike the font and colour.
		g.setClip(0, 0, 1000, 1000);
		Font oldFont = g.getFont();
		int oldColor = g.getColor();
		g.setFont(m_font);
		g.setColor(0x331133);
		// The box height is one font height per line, e.g. 5 lines at height 14 give 70 pixels.
		g.fillRect(m_x, m_y, m_w, m_maxLineNum * m_font.getHeight());

		g.setColor(0xffffff);
		for (int i = 0; i < m_maxLineNum; i++) {
			g.drawString(m_str[i], m_x, m_y + i * m_font.getHeight(),
					Graphics.LEFT | Graphics.TOP);
		}
		g.setFont(oldFont);
		g.setColor(oldColor);
	}
}
