/*
 * Builds a Micro3D v3 Texture from an indexed image. A header read from the matching ".head"
 * resource is followed by the palette, four bytes per entry with the lowest byte first, and then
 * the pixel indices with rows copied bottom-up. The header is kept in curHeaderData so that set
 * can rebuild the texture from a new image without reading it again. set therefore needs a
 * successful init first.
 */
package com.raldania.lq3d_mcv3;

import com.raldania.lq3d.LQBufferedTexture;
import com.raldania.lq3d.LQTexture;
import com.mascotcapsule.micro3d.v3.Texture;

import java.io.DataInputStream;

public class LQTexture_mcv3 extends LQTexture 
{
 	protected Texture texture;

	/**
	 * 從圖檔名產生 Texture.
	 */
	public LQTexture_mcv3(String fileName)
	{
		init(fileName);
	}  
	
	public LQTexture_mcv3(String name, LQBufferedTexture bufferedTex)
	{
		init( name, bufferedTex );
	}

	private void release()
	{
		// Disposes the texture and nulls it, so data() returns null until a new one is built.
		if (texture != null)
		{
			texture.dispose(); // 釋放殘餘 buffer
			texture = null;
		}
	}

	protected void init( String fileName )
	{
		// A null file name leaves texture null and width and height unset.
		if( fileName == null )
			return;
		
		byte[] headerData; 
	        DataInputStream dis = new DataInputStream( this.getClass().getResourceAsStream( fileName ) );
		LQBufferedTexture bufferedTex = new LQBufferedTexture( dis );
		
		try {
			// Closed straight after decoding; a failed close is only printed.
			dis.close();
		}
		catch( Exception e ){
			e.printStackTrace();
		}
		
		// A non-indexed image stops here with texture still null.
		if( !bufferedTex.isIndexed() ) {
			System.out.println( "error: texture file is not indexed bmp." );		
			return;
		}
		
		width = bufferedTex.getWidth();
		height = bufferedTex.getHeight();
		
		// Cut at the last dot, so "tex/a.bmp" gives "tex/a.head".
		String headerFileName = fileName.substring(0, fileName.lastIndexOf('.')) + ".head";
		DataInputStream headerFileStream = new DataInputStream( this.getClass().getResourceAsStream( headerFileName ) );
		
		byte [] bmpData = null;
		
		try {
			// The header resource starts with an int length, followed by that many bytes.
			int len = headerFileStream.readInt();
			headerData = new byte[ len ];
			headerFileStream.readFully( headerData );

			// Header, then four bytes per palette entry, then width times height indices. For
			// example, a 16-entry palette and an 8x8 image with header length h give h+64+64.
			bmpData = new byte[ headerData.length +
								bufferedTex.getPalette().length * 4 +
								bufferedTex.getIndices().length ];

			System.arraycopy( headerData, 0, bmpData, 0, len );
			
			// copy Palette
			byte [] paletteByte = new byte[ bufferedTex.getPalette().length * 4 ];
			for( int i = 0; i < bufferedTex.getPalette().length; i++ ) {
				int color = bufferedTex.getPalette()[i];
				paletteByte[ i * 4 + 0 ] = (byte) ( ( color >> 0 ) & 0xff );
				paletteByte[ i * 4 + 1 ] = (byte) ( ( color >> 8 ) & 0xff );
				paletteByte[ i * 4 + 2 ] = (byte) ( ( color >> 16 ) & 0xff );
				paletteByte[ i * 4 + 3 ] = (byte) ( ( color >> 24 ) & 0xff );
			} // for i
			
			System.arraycopy( paletteByte, 0, bmpData, len, paletteByte.length );
			
			// 由下而上複製索引資料
			for( int i = 0; i < bufferedTex.getHeight(); i++ ) {
				// Output row i takes source row height-1-i, so with height 4, row 0 reads from
				// offset width*3.
				System.arraycopy( bufferedTex.getIndices(), bufferedTex.getWidth() * ( bufferedTex.getHeight() - 1 - i ),
									bmpData, len + paletteByte.length + i * bufferedTex.getWidth(),
									bufferedTex.getWidth() );
			}

			headerFileStream.close();
			curHeaderData = headerData;
		}
		catch( Exception e ){
			e.printStackTrace();
		}

		texture = new Texture(bmpData  , true); 
	}
	protected void init( String name, LQBufferedTexture bufferedTex )
	{
		if( !bufferedTex.isIndexed() ) {
			System.out.println( "error: texture file is not indexed bmp." );		
			return;
		}
		
		width = bufferedTex.getWidth();
		height = bufferedTex.getHeight();
		
		byte [] headerData;
		// Cut at the first dot, unlike the file variant: "a.b.bmp" gives "a.head". A name with no
		// dot throws here, before the try block.
		String headerFileName = name.substring(0, name.indexOf('.')) + ".head";
	        DataInputStream headerFileStream = new DataInputStream( this.getClass().getResourceAsStream( headerFileName ) );
		
		byte [] bmpData = null;
		
		try {
			int len = headerFileStream.readInt();
			headerData = new byte[ len ];
			headerFileStream.readFully( headerData );

			bmpData = new byte[ headerData.length +
								bufferedTex.getPalette().length * 4 +
								bufferedTex.getIndices().length ];

			System.arraycopy( headerData, 0, bmpData, 0, len );
			
 			// copy Palette
			byte [] paletteByte = new byte[ bufferedTex.getPalette().length * 4 ];
			for( int i = 0; i < bufferedTex.getPalette().length; i++ ) {
				int color = bufferedTex.getPalette()[i];
				paletteByte[ i * 4 + 0 ] = (byte) ( ( color >> 0 ) & 0xff );
				paletteByte[ i * 4 + 1 ] = (byte) ( ( color >> 8 ) & 0xff );
				paletteByte[ i * 4 + 2 ] = (byte) ( ( color >> 16 ) & 0xff );
				paletteByte[ i * 4 + 3 ] = (byte) ( ( color >> 24 ) & 0xff );
			} // for i
 			
			System.arraycopy( paletteByte, 0, bmpData, len, paletteByte.length );
			
 			for( int i = 0; i < bufferedTex.getHeight(); i++ ) {
				System.arraycopy( bufferedTex.getIndices(), bufferedTex.getWidth() * ( bufferedTex.getHeight() - 1 - i ),
									bmpData, len + paletteByte.length + i * bufferedTex.getWidth(),
									bufferedTex.getWidth() );
			}
			
			headerFileStream.close();
			// Stored only when the whole header and pixel copy succeeded.
			curHeaderData = headerData;
		}
		catch( Exception e ){
			e.printStackTrace();
		}
		
		texture = new Texture( bmpData, true ); 

	}

	public Object data()
	{
		return texture; 
	}
	/**
	 * Header from the last successful init; set relies on it.
	 */
	byte[] curHeaderData;
	public void set( LQBufferedTexture bufferedTex )
	{ 
		// The old texture is disposed first. If curHeaderData is null, the next line throws and
		// leaves no texture.
		release();
		// The cached header is reused unchanged, and width and height are not updated from the new
		// image.
		byte[] headerData = curHeaderData;

		byte [] bmpData = new byte[ headerData.length +
								bufferedTex.getPalette().length * 4 +
								bufferedTex.getIndices().length ];

		System.arraycopy( headerData, 0, bmpData, 0, headerData.length );

		// copy Palette
		byte [] paletteByte = new byte[ bufferedTex.getPalette().length * 4 ];
		for( int i = 0; i < bufferedTex.getPalette().length; i++ ) {
			int color = bufferedTex.getPalette()[i];
			paletteByte[ i * 4 + 0 ] = (byte) ( ( color >> 0 ) & 0xff );
			paletteByte[ i * 4 + 1 ] = (byte) ( ( color >> 8 ) & 0xff );
			paletteByte[ i * 4 + 2 ] = (byte) ( ( color >> 16 ) & 0xff );
			paletteByte[ i * 4 + 3 ] = (byte) ( ( color >> 24 ) & 0xff );
		} // for i

		System.arraycopy( paletteByte, 0, bmpData, headerData.length, paletteByte.length );

		for( int i = 0; i < bufferedTex.getHeight(); i++ ) {
			System.arraycopy( bufferedTex.getIndices(), bufferedTex.getWidth() * ( bufferedTex.getHeight() - 1 - i ),
								bmpData, headerData.length + paletteByte.length + i * bufferedTex.getWidth(),
								bufferedTex.getWidth() );
		}

		texture = new Texture( bmpData, true );
	}

	public void setBlending( int blending ) {}
}
