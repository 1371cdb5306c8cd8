package com.fenvalio.maps.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

public class UtilsText {

	/**
	 * Reads the whole stream as text: a byte-order mark gives UTF-8 or UTF-16, else UTF-8 when the
	 * bytes are valid UTF-8, else GBK. Returns "" when the stream can't be read.
	 */
	public static String convertCodeAndGetText( InputStream is )
	{
		byte[] data;
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while( (len = is.read(buffer)) > 0 )
				out.write( buffer, 0, len );
			is.close();
			data = out.toByteArray();
		}
		catch( IOException e )
		{
			return "";
		}
		
		if( data.length >= 3 && (data[0] & 0xff) == 0xef && (data[1] & 0xff) == 0xbb && (data[2] & 0xff) == 0xbf )
			return new String( data, 3, data.length - 3, Charset.forName("UTF-8") );
		if( data.length >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe )
			return new String( data, 2, data.length - 2, Charset.forName("UTF-16LE") );
		if( data.length >= 2 && (data[0] & 0xff) == 0xfe && (data[1] & 0xff) == 0xff )
			return new String( data, 2, data.length - 2, Charset.forName("UTF-16BE") );
		try
		{
			return Charset.forName("UTF-8").newDecoder().decode( ByteBuffer.wrap(data) ).toString();
		}
		catch( CharacterCodingException e )
		{
			return new String( data, Charset.forName("GBK") );
		}
	}
}
