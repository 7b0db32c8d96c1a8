/*
 * Reads a texture from a binary stream into width, height and pixel bytes, expanding palette
 * images and attaching an alpha channel when the stream has one. The stream holds width, height,
 * an alpha flag with an alpha palette and per-pixel alpha indices, then an indexed flag followed
 * by either a color palette and per-pixel indices or four bytes per pixel. data ends up as RGB
 * with three bytes per pixel, or RGBA with four when alpha is present. The palette and indices are
 * kept only for indexed images.
 */
package com.raldania.lq3d;

import com.raldania.util.LQConsole;

import java.io.DataInputStream;

public class LQBufferedTexture
{
	protected int   width;
	protected int   height;
	protected int[] palette;
	protected byte[] data;
	protected byte[] indices;
	protected byte[] alphaIndices;
	
	public LQBufferedTexture( DataInputStream dis) { init( dis);}
	public boolean     isIndexed() { return palette!=null; }
	protected void init( DataInputStream dis)
	{
		// Any exception while reading is caught and logged, which leaves the arrays not yet read
		// as null.
		try
		{
			width =dis.readShort();
			height=dis.readShort();
			// Any positive flag byte counts as true; zero or a negative value means no alpha
			// section follows.
			boolean hasAlphaChannel= dis.readByte()>0;
			byte[]alphaChannelPalette=null;
			if( hasAlphaChannel)
			{
				int alphaNum=dis.readShort();
				alphaChannelPalette= new byte[alphaNum];
				for(int i=0;i<alphaNum;i++)            
					alphaChannelPalette[i] =dis.readByte();
				alphaIndices=new byte[width*height] ;
				for(int i=0;i<alphaIndices.length;i++)
				{
					int index=dis.readUnsignedByte();// must be unsigned
					// Kept as a signed byte and masked with 0xff on use, so 200 is stored as -56,
					// and -56 & 0xff gives 200.
					alphaIndices[i] =(byte)index;								
				}
			}
			boolean isIndexedImage=dis.readByte()>0;
			if( isIndexedImage)
			{
				int paletteNum =dis.readShort();          							
				palette=new int[paletteNum];
				for(int i=0;i<paletteNum;i++)            
					palette[i] =dis.readInt();
				indices=new byte[width*height]; 
				if( alphaIndices!=null)
				{ 
					data= new byte[width*height*4];
					for(int i=0;i<width*height;i++)
					{
						int index=dis.readUnsignedByte();
						indices[i] =(byte)index;
						// Bits 16 to 23, 8 to 15 and 0 to 7 of the palette entry become the three
						// color bytes, so 0x00112233 gives 0x11, 0x22, 0x33.
						data[i*4+0]=(byte)(palette[index]>>16);
						data[i*4+1]=(byte)((palette[index]>>8)&0xff);
						data[i*4+2]=(byte)((palette[index]>>0)&0xff);
						// Alpha comes from the separate alpha palette through this pixel's alpha
						// index, not from the color palette entry.
						data[i*4+3]=alphaChannelPalette[alphaIndices[i]&0xff];
					}
				}
				else{
					data= new byte[width*height*3];
					for(int i=0;i<width*height;i++)
					{
						int index=dis.readUnsignedByte();
						indices[i] =(byte)index;
						data[i*3+0]=(byte)(palette[index]>>16);
						data[i*3+1]=(byte)((palette[index]>>8)&0xff);
						data[i*3+2]=(byte)((palette[index]>>0)&0xff);
					}
				}
			}
			else
			{
				if( alphaIndices!=null)
				{
					int datalen=width*height*4;
					data=new byte[datalen];           							
					dis.readFully(data, 0, datalen);
					// swap first and third byte of each pixel, then fill in alpha
					for(int i=0;i<data.length;i+=4){
  					   byte tmp=data[i+0];	 data[i+0]=data[i+2];  data[i+2]=tmp;
  					   data[i+3]=alphaChannelPalette[alphaIndices[i/4]&0xff];
						}
				}
				else{
					int pixelNum     = width*height;		
					byte[] rawData =new byte[pixelNum*4];
					dis.readFully(rawData, 0, rawData.length);
					data=new byte[pixelNum*3]; // RGB
					for(int i=0;i<pixelNum;i++){
						// Keeps bytes 2, 1 and 0 of each four-byte pixel and drops byte 3, so raw
						// 10, 20, 30, 40 becomes 30, 20, 10.
						data[i*3+0]=rawData[i*4+2];
						data[i*3+1]=rawData[i*4+1];
						data[i*3+2]=rawData[i*4+0];
					} 
				}
			}
		}catch(Exception ex){ LQConsole.println("Failed to create texture. Error: "+ex); ex.printStackTrace(); }
	}
  	/**
  	 * True only when the stream's alpha flag was set, just as isIndexed is true only when a
  	 * palette was read.
  	 */
  	public boolean   hasAlpha(){         return alphaIndices!=null;}
 	public int         getWidth(){         return width;} 
 	public int        getHeight(){         return height;} 
  	public byte[]         data(){          return data;}          
  	public int[]   getPalette(){           return palette;}
  	public byte[]   getIndices(){          return indices;}
  	/**
  	 * Replaces the palette only; data keeps the colors that were expanded at load time.
  	 */
  	public void    updatePalette(int[] pal){             palette=pal; }
  	public static  int unsignedByteToInt(byte signed)  { return signed & 0xff; }
}
