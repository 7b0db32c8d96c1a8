/*
 * Renders text with a bitmap font read from a binary stream. The font holds a table of rectangles
 * in one atlas image, plus a sorted list of characters that each map to one or more of those
 * rectangles. getLineData wraps a string into rows of {first index, last index, pixel width}. The
 * drawString and drawFastString overloads turn those rows, or a single line, into per-character
 * drawChar calls that clip the atlas to each glyph. setArea stores a rectangle that drawSymbol
 * checks on every glyph, so it stays in force for all later drawing until changed.
 */
package com.raldania.text;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LQFont
{
  /**
   * Added to a top-anchored y to reach the reference line that glyph offsets are subtracted from,
   * and part of the row step together with lineSpacing.
   */
  protected int fontHeight;
  /**
   * Signed and added after every character, so a negative value draws characters closer together.
   */
  protected int charSpacing;
  protected int lineSpacing;
  protected int spaceSize;
  protected int numSymbols;
  protected int numLetters;
  /**
   * One row per atlas rectangle: [0] and [1] are its position in the image, [2] and [3] its width
   * and height, and [4] and [5] are signed offsets subtracted from the pen position before
   * drawing.
   */
  protected short[][] symbols;
  /**
   * Must be in ascending order, since lookups go through binarySearchOnChars; the found index
   * selects the matching row of letterSymbols.
   */
  protected char[] letterChars;
  /**
   * Indices into symbols for each letter, several when a letter is drawn from stacked pieces; each
   * is read back with & 0xff.
   */
  protected byte[][] letterSymbols;
  protected Image image;
  /**
   * Set together with the m_area fields by setArea; when true, drawSymbol skips glyphs outside the
   * rectangle and trims partly covered ones vertically.
   */
  protected boolean m_isEnableArea;
  protected int m_areaX;
  protected int m_areaY;
  protected int m_areaW;
  protected int m_areaH;

  /**
   * Leaves every field at its default; LQSimpleFont reaches it through its implicit super call and
   * never uses the atlas.
   */
  protected LQFont()
  {
  }

  /**
   * Reads the layout in a fixed order, and each count is one unsigned byte, so there are at most
   * 255 symbols and 255 letters. Any exception is printed and swallowed, which leaves the fields
   * read so far set and the rest at their defaults.
   */
  public LQFont(DataInputStream dis)
  {
    try
    {
      // The leading byte is read and discarded.
      dis.readByte();

      this.numSymbols = dis.readUnsignedByte();
      this.symbols = new short[this.numSymbols][6];

      for (int j = 0; j < this.numSymbols; j++)
      {
        this.symbols[j][0] = (short)dis.readUnsignedByte();
        this.symbols[j][1] = (short)dis.readUnsignedByte();
        this.symbols[j][2] = (short)dis.readUnsignedByte();
        this.symbols[j][3] = (short)dis.readUnsignedByte();
        this.symbols[j][4] = (short)dis.readByte();
        this.symbols[j][5] = (short)dis.readByte();
      }

      this.fontHeight = dis.readUnsignedByte();
      // Read signed, unlike the neighbouring fields.
      this.charSpacing = dis.readByte();
      this.lineSpacing = dis.readUnsignedByte();
      this.spaceSize = dis.readUnsignedByte();

      this.numLetters = dis.readUnsignedByte();

      this.letterChars = new char[this.numLetters];
      this.letterSymbols = new byte[this.numLetters][];

      for (int j = 0; j < this.numLetters; j++)
      {
        // Two bytes read as one big-endian UTF-16 unit, as DataInputStream.readChar does.
        this.letterChars[j] = dis.readChar();
        int numSymbolsLetter = dis.readUnsignedByte();
        this.letterSymbols[j] = new byte[numSymbolsLetter];

        for (int k = 0; k < numSymbolsLetter; k++) {
          this.letterSymbols[j][k] = (byte)dis.readUnsignedByte();
        }
      }
      // Every byte left in the stream is decoded as the atlas image, read to its end.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int bytesRead;
      while ((bytesRead = dis.read(buffer)) > 0)
        baos.write(buffer, 0, bytesRead);
      buffer = baos.toByteArray();
      this.image = Image.createImage(buffer, 0, buffer.length);
      baos.close();

      // The stream is closed here on success, so the caller cannot read further from it.
      dis.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void setArea(boolean isEnableArea, int x, int y, int w, int h)
  {
    m_isEnableArea = isEnableArea;
    m_areaX = x;
    m_areaY = y;
    m_areaW = w;
    m_areaH = h;
  }

  /**
   * Runs the full wrap of getLineData only to count rows, so it costs a whole layout pass.
   */
  public int getLineNums(String data, int width) {
    return getLineData(data, width).length;
  }

  /**
   * Scans the characters once, keeping a running pixel width processWidth to which every character
   * and space adds its width plus charSpacing. A word end, meaning a space after a letter, records
   * a break candidate in lineEnd and lineWidth. A row is emitted when the width reaches width, at
   * a newline, or at the last character. A row with no letters stays {0, 0, 0}, which the draw
   * loops skip.
   */
  public short[][] getLineData(String data, int width)
  {
    char[] text = data.toCharArray();

    Vector lines = new Vector();
    int lineStart = 0;
    int lineEnd = 0;
    int lineWidth = 0;
    boolean noData = true;

    int nextWordStart = 0;
    int processWidth = 0;

    // 'C' after a letter, 'S' after a space, 'N' after a newline or at the end, '0' before
    // anything.
    char lastCharType = '0';
    for (int x = 0; x < text.length; x++)
    {
      char actualCharacter = text[x];

      switch (actualCharacter)
      {
      case '\n':
        lastCharType = 'N';
        lineEnd = x - 1;
        lineWidth = processWidth - getCharSpacing();
        break;
      case ' ':
        if (lastCharType == 'C')
        {
          lineEnd = x - 1;
          lineWidth = processWidth - getCharSpacing();
        }
        lastCharType = 'S';
        processWidth += getSpaceSize() + getCharSpacing();
        break;
      default:
        if (noData)
        {
          lineStart = x;
          noData = false;
        }
        if (lastCharType == 'S')
          nextWordStart = x;
        else if (lastCharType == 'N') {
          nextWordStart = x;
        }
        lastCharType = 'C';
        processWidth += getCharacterWidth(actualCharacter) + getCharSpacing();
      }

      if (x == text.length - 1)
      {
        lineEnd = x;
        lineWidth = processWidth - getCharSpacing();
        lastCharType = 'N';
      }

      // Example with widths 5, charSpacing 1, spaceSize 3, width 20 and "AB CD": after "AB " the
      // candidate is {0, 1, 11} and processWidth is 16. 'C' raises it to 22, so {0, 1, 11} is
      // emitted, then one space's 4 and then 11 + 1 are taken off, leaving 6 for "C". "D" closes
      // {3, 4, 11} at the end.
      if ((processWidth >= width) || (lastCharType == 'N')) {
        short[] lineData = new short[3];

        if (!noData)
        {
          lineData[0] = (short)lineStart;
          lineData[1] = (short)lineEnd;
          lineData[2] = (short)lineWidth;
        }

        lines.addElement(lineData);

        // If no word has started past the line end, the next line begins empty. Otherwise it
        // starts at the pending word, and the spaces before it are not carried over.
        if (nextWordStart <= lineEnd) {
          noData = true;
        } else {
          lineStart = nextWordStart;
          processWidth -= (nextWordStart - lineEnd - 1) * (getSpaceSize() + getCharSpacing());
        }

        // Removes the emitted row and its trailing spacing, so processWidth keeps only what
        // follows that row.
        processWidth -= lineWidth + getCharSpacing();
      }
    }
    short[][] result = new short[lines.size()][];

    Enumeration e = lines.elements();
    for (int i = 0; i < result.length; i++) {
      result[i] = ((short[])e.nextElement());
    }
    return result;
  }

  /**
   * Measures a character by the width of its first symbol only. A space without its own glyph
   * falls back to spaceSize, and any other unknown character prints a message and measures 0.
   */
  protected int getCharacterWidth(char character)
  {
    short[] charSymbol = getSymbolByCharacter(character, 0);

    if (charSymbol == null) {
      if (character == ' ')
        return getSpaceSize();
      System.out.println("Character " + character + " not found");

      return 0;
    }

    return charSymbol[2];
  }

  private short[] getSymbolByCharacter(char character, int numSymbol)
  {
    int charIndex = binarySearchOnChars(character, 0, this.letterChars.length - 1);

    if (charIndex == -1)
    {
      return null;
    }

    // Symbol indices are stored as bytes and read unsigned, so 128 to 255 stay positive.
    return this.symbols[this.letterSymbols[charIndex][numSymbol] & 0xff];
  }

  /**
   * Recursive binary search over the sorted letterChars between left and right inclusive,
   * returning the index or -1; the depth is about log2 of the letter count, at most 8 for 255
   * letters.
   */
  private int binarySearchOnChars(char character, int left, int right) {
    if (right < left) {
      return -1;
    }

    int mid = (left + right) / 2;

    if (this.letterChars[mid] == character) {
      return mid;
    }
    if (character < this.letterChars[mid])
    {
      return binarySearchOnChars(character, left, mid - 1);
    }

    return binarySearchOnChars(character, mid + 1, right);
  }

  /**
   * Draws every symbol of a letter at the same pen position and returns the widest of them as the
   * advance. A space is tested before the lookup, so it draws nothing and returns spaceSize;
   * unknown characters draw nothing and return 0.
   */
  protected int drawChar(Graphics graphics, char character, int x, int y)
  {
    if (character == ' ')
    {
      return getSpaceSize();
    }

    int charIndex = binarySearchOnChars(character, 0, this.letterChars.length - 1);
    if (charIndex == -1)
    {
      return 0;
    }

    byte[] charSymbols = this.letterSymbols[charIndex];
    int result = drawSymbol(graphics, this.symbols[charSymbols[0] & 0xff], x, y);
    for (int i = 1; i < charSymbols.length; i++)
    {
      result = Math.max(result, drawSymbol(graphics, this.symbols[charSymbols[i] & 0xff], x, y));
    }

    return result;
  }

  /**
   * Sums character widths with charSpacing between characters but not after the last; for example,
   * three 5-pixel letters with spacing 1 give 17.
   */
  public int getLineWidth(char[] text)
  {
    int totalWidth = 0;

    if (text.length < 1) {
      return 0;
    }

    totalWidth += getCharacterWidth(text[0]);

    for (int i = 1; i < text.length; i++) {
      totalWidth = totalWidth + getCharacterWidth(text[i]) + getCharSpacing();
    }

    return totalWidth;
  }

  /**
   * Returns the glyph width whether or not anything is drawn, so the caller's pen keeps advancing
   * through text that lies outside the area.
   */
  private int drawSymbol(Graphics g, short[] symbol, int x, int y) {
    x -= symbol[4];
    y -= symbol[5];

    int y1 = y;
    int h = symbol[3];
    int w = symbol[2];

    // Glyphs wholly left of, right of, above or below the area are skipped; a partly covered glyph
    // is trimmed only vertically.
    if (m_isEnableArea)
    {
      if (x + symbol[2] < m_areaX)
      {
        return symbol[2];
      }

      if (x > m_areaX + m_areaW)
      {
        return symbol[2];
      }

      if (y + symbol[3] < m_areaY)
      {
        return symbol[2];
      }

      if (y > m_areaY + m_areaH)
      {
        return symbol[2];
      }

      // For example, y = 5, areaY = 8 and height 10 give a clip starting at 8 with height 7.
      if (y < m_areaY) {
        y1 = m_areaY;
        h -= (m_areaY - y);
      } else if (m_areaY + m_areaH < y + h) {
        y1 = y;
        // For example, areaY = 0, areaH = 20, y = 15 and height 10 leave a clip height of 5.
        h -= y + h - (m_areaY + m_areaH);
      }
    }

    // Replaces the Graphics clip and leaves it set to this glyph's rectangle after return.
    g.setClip(x, y1, w, h);
    // The atlas is shifted so that the glyph rectangle lands at x, y1.
    g.drawImage(this.image, x - symbol[0], y - symbol[1], Graphics.TOP | Graphics.LEFT);

    return symbol[2];
  }

  /**
   * Upper-cases the text, then draws it as one unwrapped line.
   */
  public int drawString(Graphics g, String text, int x, int y, int anchor, boolean isBig) {
    text = text.toUpperCase();
    return drawString(g, text, x, y, anchor);
  }

  /**
   * Draws one line without wrapping and returns a width. y is moved from the anchor to the
   * reference line: down by the font height for TOP or no vertical bit, down by half of it for
   * VCENTER, and up by lineSpacing for BOTTOM.
   */
  public int drawString(Graphics g, String text, int x, int y, int anchor)
  {
    char[] data = text.toCharArray();
    if ((anchor & Graphics.BOTTOM) != 0)
    {
      y -= getLineSpacing();
    }
    else if ((anchor & Graphics.VCENTER) != 0) {
      y += getFontHeight() / 2;
    }
    else
    {
      y += getFontHeight();
    }

    int textWidth = 0;
    if ((anchor & Graphics.RIGHT) != 0)
    {
      textWidth = getLineWidth(data);
      x -= textWidth;
    } else if ((anchor & Graphics.HCENTER) != 0) {
      textWidth = getLineWidth(data);
      x -= textWidth / 2;
    }

    // Left-anchored text still has textWidth 0 here and is measured while drawing, so the result
    // includes a trailing charSpacing. Right or centered text returns the getLineWidth value; if
    // that value is 0, this first loop runs instead.
    if (textWidth == 0)
    {
      for (int i = 0; i < data.length; i++) {
        textWidth = textWidth + drawChar(g, data[i], x + textWidth, y) + getCharSpacing();
      }
    }
    else
    {
      for (int i = 0; i < data.length; i++) {
        x = x + drawChar(g, data[i], x, y) + getCharSpacing();
      }
    }

    return textWidth;
  }

  public short[][] drawString(Graphics g, String data, int x, int y, int width, int height, int anchor, boolean isBig) {
    data = data.toUpperCase();
    return drawString(g, data, x, y, width, height, anchor);
  }

  /**
   * Wraps and draws in one call, then returns the rows, which the eight-argument drawFastString
   * accepts in place of wrapping again.
   */
  public short[][] drawString(Graphics g, String data, int x, int y, int width, int height, int anchor)
  {
    short[][] mLineData = getLineData(data, width);
    drawFastString(g, data, mLineData, x, y, width, height, anchor);

    return mLineData;
  }

  public short[][] drawFastString(Graphics g, String data, short[][] mLineData, int x, int y, int width, int height, int anchor) {
    // At least one row is drawn even when height is below one row, and never more rows than exist.
    // For fontHeight 10, lineSpacing 2 and height 35, 2 rows fit, giving textHeight 24.
    int maxLines = height / (getFontHeight() + getLineSpacing());
    if (maxLines < 1) {
      maxLines = 1;
    }
    if (mLineData.length < maxLines) {
      maxLines = mLineData.length;
    }
    int textHeight = maxLines == 1 ? maxLines * getFontHeight() : maxLines * (getLineSpacing() + getFontHeight());
    if ((anchor & Graphics.BOTTOM) != 0)
    {
      y -= textHeight;
    }
    else if ((anchor & Graphics.VCENTER) != 0) {
      // The shift binds after the subtraction, giving (height - textHeight) / 2; with the numbers
      // above, (35 - 24) >> 1 moves y down 5 plus the font height.
      y = y + getFontHeight() + (height - textHeight >> 1);
    }
    else
    {
      y += getFontHeight();
    }

    // x becomes the right edge or the center of the box; each row is then shifted left by its own
    // width, or by half of it.
    if ((anchor & Graphics.RIGHT) != 0)
    {
      x += width;
    }
    else if ((anchor & Graphics.HCENTER) != 0) {
      x += width / 2;
    }

    for (int i = 0; i < maxLines; i++) {
      // Rows of zero width, such as empty lines, are skipped but still take their vertical step.
      if (mLineData[i][2] != 0) {
        drawFastString(g, data.toCharArray(), x, y, anchor, mLineData[i]);
      }
      y = y + getLineSpacing() + getFontHeight();
    }
    return mLineData;
  }

  /**
   * Counts the whole rows of fontHeight plus lineSpacing that fit in height.
   */
  public int getMaxNumLines(short[][] mLineData, int height) {
    return height / (getFontHeight() + this.lineSpacing);
  }

  /**
   * Wraps the text, then draws up to linesToDraw rows from row firstLine, limited to the number of
   * rows that fit in height.
   */
  public short[][] drawFastString(Graphics g, String data, int x, int y, int width, int height, int anchor, int firstLine, int linesToDraw) {
    short[][] mLineData = getLineData(data, width);

    int maxLines = height / (getFontHeight() + getLineSpacing());

    if (linesToDraw < maxLines) {
      maxLines = linesToDraw;
    }

    int textHeight = maxLines == 1 ? maxLines * getFontHeight() : maxLines * (getLineSpacing() + getFontHeight());
    if ((anchor & Graphics.BOTTOM) != 0)
    {
      y -= textHeight;
    }
    else if ((anchor & Graphics.VCENTER) != 0) {
      y += height - textHeight >> 1;
    }
    else
    {
      y += getFontHeight();
    }

    // For a TOP anchor the font height was added above; for BOTTOM or VCENTER the protected
    // overload adds it, because their TOP bit is clear.
    drawFastString(g, data, mLineData, x, y, width, anchor, firstLine, maxLines);
    return mLineData;
  }

  /**
   * Draws rows firstLine through firstLine + linesToDraw - 1, clamped at the end to the row count,
   * each one step of lineSpacing plus fontHeight below the last.
   */
  protected void drawFastString(Graphics g, String data, short[][] mLineData, int x, int y, int width, int anchor, int firstLine, int linesToDraw) {
    int maxLines = firstLine + linesToDraw;
    if (maxLines > mLineData.length) {
      maxLines = mLineData.length;
    }
    if ((anchor & Graphics.TOP) == 0) {
      y += getFontHeight();
    }
    if ((anchor & Graphics.RIGHT) != 0)
    {
      x += width;
    }
    else if ((anchor & Graphics.HCENTER) != 0) {
      x += width / 2;
    }
    for (int i = firstLine; i < maxLines; i++) {
      if (mLineData[i][2] != 0) {
        drawFastString(g, data.toCharArray(), x, y, anchor, mLineData[i]);
      }
      y = y + getLineSpacing() + getFontHeight();
    }
  }

  /**
   * Draws characters lineData[0] through lineData[1] inclusive of the whole text, which is why the
   * full string is passed. x is the anchor point and moves left by the row width for RIGHT, or by
   * half of it for HCENTER.
   */
  private void drawFastString(Graphics g, char[] text, int x, int y, int anchor, short[] lineData)
  {
    if ((anchor & Graphics.RIGHT) != 0)
    {
      x -= lineData[2];
    }
    else if ((anchor & Graphics.HCENTER) != 0) {
      x -= lineData[2] / 2;
    }

    for (int i = lineData[0]; i < lineData[1] + 1; i++)
      x = x + drawChar(g, text[i], x, y) + getCharSpacing();
  }

  public int getFontHeight()
  {
    return this.fontHeight;
  }

  public int getLineSpacing()
  {
    return this.lineSpacing;
  }

  protected int getCharSpacing()
  {
    return this.charSpacing;
  }

  protected int getSpaceSize() {
    return this.spaceSize;
  }
}
