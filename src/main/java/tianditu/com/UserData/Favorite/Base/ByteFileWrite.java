/*
 * Extends RandomAccessFile with writers for the formats that ByteBufferParser reads back:
 * fixed-width strings padded with spaces, strings with a length prefix, and doubles stored
 * little-endian. Strings are written with writeChars, which uses two big-endian bytes per
 * character. The inherited writeInt writes the length prefix big-endian.
 */
package tianditu.com.UserData.Favorite.Base;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ByteFileWrite extends RandomAccessFile
{
	public ByteFileWrite( File file, String mode ) 
			throws FileNotFoundException 
	{
		super(file, mode);
	}
	
	public ByteFileWrite( String fileName, String mode ) 
			throws FileNotFoundException 
	{
		super(fileName, mode);
	}
	
	// little-endian byte order
	protected static byte[] LongTobytearr( long l )
	{
	    byte[] byteNum = new byte[8];
	    // Byte 0 holds the lowest 8 bits. Example: 0x0102 becomes 02 01 followed by six zero
	    // bytes.
	    byteNum[0] = (byte) (0xff & l);
	    byteNum[1] = (byte) ((0xff00 & l) >> 8);
	    byteNum[2] = (byte) ((l&0xff0000) >> 16);
	    byteNum[3] = (byte) ((l&0xff000000) >> 24);
	    byteNum[4] = (byte) ((l&0xff00000000L) >> 32);
	    byteNum[5] = (byte) ((l&0xff0000000000L) >> 40);
	    byteNum[6] = (byte) ((l&0xff000000000000L) >> 48);
	    byteNum[7] = (byte) ((l&0xff00000000000000L) >> 56);
	    return byteNum;
	}
	
	// writes the string padded to a fixed width of iLen chars
	public void writeString( String szValue, int iLen ) throws IOException 
	{
		// Example: iLen 4 and "ab" give "  ab", written as 8 bytes. Longer values are first cut to
		// their first iLen characters so the field keeps its width. A null value writes iLen
		// spaces.
		String szFmt = "%" + iLen + "s";
	
		if( szValue != null )
		{			
			if( szValue.length() > iLen )
				szValue = szValue.substring( 0, iLen );

			szValue = String.format( szFmt, szValue );
			writeChars( szValue );
		}
		else
		{
			szValue = String.format( szFmt, "" );
			writeChars( szValue );
		}
	}
	
	public void writeUnicodeString( String szValue ) throws IOException 
	{
		// The prefix counts characters, not bytes; readUnicodeString doubles it to find the byte
		// length.
		int iLen = szValue.toCharArray().length;
		writeInt( iLen );
		writeChars( szValue );
	}
	
	public void writeDoubleValue( double value ) throws IOException
	{
		long vl = Double.doubleToLongBits(value);
		byte byteArray[] = LongTobytearr(vl);
		write(byteArray);
	}
}
