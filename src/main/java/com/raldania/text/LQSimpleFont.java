/*
 * Replaces the bitmap atlas with a platform Font while keeping LQFont's drawing calls. Text is
 * wrapped by getStrings, and every line is drawn in textColor. When edgeColor is not negative,
 * each line is first drawn as four copies offset one pixel diagonally in edgeColor to form an
 * outline. getLineData returns an array whose length is the wrapped line count and whose rows are
 * null, which is enough for the inherited getLineNums.
 */
package com.raldania.text;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LQSimpleFont extends LQFont
{
  protected Font m_font;
  protected int m_textColor;
  protected int m_edgeColor;

  /**
   * A negative edgeColor turns the outline off.
   */
  public LQSimpleFont(Font font, int textColor, int edgeColor)
  {
    m_font = font;
    m_textColor = textColor;
    m_edgeColor = edgeColor;
  }

  public short[][] drawString(Graphics g, String data, int x, int y, int width, int height, int anchor)
  {
    drawFastString(g, data, null, x, y, width, height, anchor);
    return null;
  }

  public int drawString(Graphics g, String text, int x, int y, int anchor)
  {
    // Returns the platform font's width of the whole text, whatever the anchor.
    int textWidth = m_font.stringWidth(text);
    if (m_edgeColor >= 0)
    {
      g.setColor(m_edgeColor);
      g.drawString(text, x + 1, y - 1, anchor);
      g.drawString(text, x - 1, y + 1, anchor);
      g.drawString(text, x - 1, y - 1, anchor);
      g.drawString(text, x + 1, y + 1, anchor);
    }
    g.setColor(m_textColor);
    g.drawString(text, x, y, anchor);

    return textWidth;
  }

  /**
   * Draws all wrapped lines at fontHeight intervals with no extra spacing; h is used only for
   * vertical centering.
   */
  public short[][] drawFastString(Graphics g, String data, short[][] mLineData, int x, int y, int w, int h, int anchor)
  {
    int fontHeight = m_font.getHeight();
    String[] strings = getStrings(data, w, m_font);
    int textHeight = strings.length * fontHeight;
    // As in the method below, these lines are then placed by their top edges.
    if ((anchor & Graphics.BOTTOM) != 0)
    {
      y -= textHeight;
      anchor = anchor & ~Graphics.BOTTOM | Graphics.TOP;
    }
    else if ((anchor & Graphics.VCENTER) != 0)
    {
      // This is (h - textHeight) >> 1; for h 60 and three 16-pixel lines, y moves down 6.
      y += h - textHeight >> 1;
      anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
    }

    if ((anchor & Graphics.RIGHT) != 0)
    {
      x += w;
    }
    else if ((anchor & Graphics.HCENTER) != 0)
    {
      x += w / 2;
    }

    for (int i = 0; i < strings.length; i++)
    {
      int tmpY = y + fontHeight * i;
      if (m_edgeColor >= 0)
      {
        g.setColor(m_edgeColor);
        g.drawString(strings[i], x + 1, tmpY - 1, anchor);
        g.drawString(strings[i], x - 1, tmpY + 1, anchor);
        g.drawString(strings[i], x - 1, tmpY - 1, anchor);
        g.drawString(strings[i], x + 1, tmpY + 1, anchor);
      }
      g.setColor(m_textColor);
      g.drawString(strings[i], x, tmpY, anchor);
    }

    return null;
  }

  /**
   * Draws at most the smaller of h / fontHeight and linesToDraw lines, starting at firstLine and
   * stopping early after the last line. For example, h 50, font height 16 and linesToDraw 5 give 3
   * lines, with line firstLine placed at y.
   */
  public short[][] drawFastString(Graphics g, String data, int x, int y, int w, int h, int anchor, int firstLine, int linesToDraw)
  {
    int fontHeight = m_font.getHeight();
    String[] strings = getStrings(data, w, m_font);
    int maxLines = h / fontHeight;
    if (maxLines > linesToDraw)
    {
      maxLines = linesToDraw;
    }

    int textHeight = maxLines * fontHeight;

    if ((anchor & Graphics.RIGHT) != 0)
    {
      x += w;
    }
    else if ((anchor & Graphics.HCENTER) != 0)
    {
      x += w / 2;
    }
    if ((anchor & Graphics.BOTTOM) != 0)
    {
      y -= textHeight;
      // The vertical bit is cleared and TOP is set, so each line is placed by its top edge.
      anchor &= ~Graphics.BOTTOM;
    }
    else if ((anchor & Graphics.VCENTER) != 0)
    {
      y += h - textHeight >> 1;
      anchor &= ~Graphics.VCENTER;
    }
    anchor |= Graphics.TOP;
    for (int i = firstLine; (i < firstLine + maxLines) && (i < strings.length); i++)
    {
      int tmpY = y + (i - firstLine) * fontHeight;

      if (m_edgeColor >= 0)
      {
        g.setColor(m_edgeColor);
        g.drawString(strings[i], x + 1, tmpY - 1, anchor);
        g.drawString(strings[i], x - 1, tmpY + 1, anchor);
        g.drawString(strings[i], x - 1, tmpY - 1, anchor);
        g.drawString(strings[i], x + 1, tmpY + 1, anchor);
      }
      g.setColor(m_textColor);
      g.drawString(strings[i], x, tmpY, anchor);
    }

    return null;
  }

  public short[][] getLineData(String text, int width)
  {
    String[] strings = getStrings(text, width, m_font);
    return new short[strings.length][];
  }

  public int getFontHeight()
  {
    return m_font.getHeight();
  }

  /**
   * Lines are packed at the font height with no extra gap.
   */
  public int getLineSpacing()
  {
    return 0;
  }

  /**
   * Splits s into lines, using substringWidth on the growing line. Once the width reaches
   * drawWidth, the line ends after the current character if it is a space or period, else after
   * the last space or period in the line, else before the current character with a hyphen added. A
   * newline always ends a line and becomes a space; the last character closes the final line
   * without being measured, and empty input gives an empty array.
   */
  protected static String[] getStrings(String s, int drawWidth, Font fnt)
  {
    int beginID = 0;
    int endID = 0;
    int sl = s.length();
    int lineWidth = 0;
    int spaceID = 0;

    Vector vS = new Vector();
    for (int i = 0; i < sl; i++)
    {
      boolean bLineEnd = false;
      boolean bLink = false;
      char ch = s.charAt(i);
      if (i == sl - 1)
      {
        endID = i + 1;
        bLineEnd = true;
      }
      else
      {
        if ((ch == ' ') || (ch == '.'))
        {
          spaceID = i;
        }

        // With 8-pixel characters and drawWidth 30, "AB CD" reaches 32 at 'C', so the line ends
        // after the space at index 2, giving "AB " and then "CD".
        lineWidth = fnt.substringWidth(s, beginID, i - beginID + 1);
        if (lineWidth >= drawWidth)
        {
          if ((ch == ' ') || (ch == '.'))
          {
            endID = i + 1;
          }
          else if (spaceID <= beginID)
          {
            endID = i;
            bLink = true;
          }
          else
          {
            endID = spaceID + 1;
          }
          bLineEnd = true;
        }

        // Checked after the width test, so a newline overrides a width break at the same
        // character.
        if (ch == '\n')
        {
          endID = i + 1;
          bLineEnd = true;
        }
      }
      if (bLineEnd)
      {
        String tstr = s.substring(beginID, endID);
        tstr = tstr.replace('\n', ' ');
        if (bLink) {
          tstr = tstr + "-";
        }
        vS.addElement(tstr);
        beginID = endID;
      }
    }

    String[] strs = new String[vS.size()];
    vS.copyInto(strs);

    return strs;
  }
}
