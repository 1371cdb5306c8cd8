/*
 * Hashes text to a hexadecimal MD5 string.
 */
package com.fenvalio.maps.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * The MD5 of the text's UTF-8 bytes in 32 lower-case hex digits.
	 */
	public static String getMD5( String strText )
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest( strText.getBytes("UTF-8") );
			StringBuilder sb = new StringBuilder();
			// Each of the 16 digest bytes becomes two digits, and b & 0xff formats a byte of -1 as
			// ff.
			for( byte b : digest )
				sb.append( String.format("%02x", b & 0xff) );
			return sb.toString();
		}
		catch( NoSuchAlgorithmException e )
		{
			// Java platforms must support MD5 and UTF-8, so these exceptions are wrapped as
			// unchecked.
			throw new IllegalStateException( e );
		}
		catch( java.io.UnsupportedEncodingException e )
		{
			throw new IllegalStateException( e );
		}
	}
}
