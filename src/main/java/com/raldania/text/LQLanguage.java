/*
 * Loads string tables from resources: a signed short count, followed by strings read until the
 * stream ends, returned in stream order. loadTxtFile reads modified UTF-8 strings only. load first
 * reads a flag byte that chooses between UTF strings and length-prefixed byte strings. Any
 * exception other than end of stream prints its trace and returns null, including a stream holding
 * more strings than its count.
 */
package com.raldania.text;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public class LQLanguage
{
  public String[] loadTxtFile(String resFileName)
  {
    String[] data = null;
    try
    {
      DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(resFileName));
      int strNum = dis.readShort();
      data = new String[strNum];
      int count = 0;

      while (true)
      {
        try
        {
          data[count++] = dis.readUTF();
        } catch (EOFException eof) {
          dis.close();
          break;
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
    return data;
  }

  public String[] load(String resFileName) {
    String[] data = null;
    try
    {
      DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(resFileName));
      // Any positive flag selects readUTF; zero or a negative value selects readANSIString.
      boolean isUTFString = dis.readByte() > 0;
      int strNum = dis.readShort();
      data = new String[strNum];
      int count = 0;

      while (true)
      {
        try
        {
          if (isUTFString)
            data[count++] = dis.readUTF();
          else {
            data[count++] = readANSIString(dis);
          }
        } catch (EOFException eof) {
          dis.close();
          break;
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
    return data;
  }

  //读取字符串
  // The end of the stream is thrown to the caller, which ends the table there.
  public static String readANSIString(DataInputStream dis) throws IOException
  {
    short strLen = dis.readShort();
    byte[] str = new byte[strLen];
    dis.readFully(str);
    // The bytes are decoded with the platform's default charset.
    return new String( str );
  }
}
