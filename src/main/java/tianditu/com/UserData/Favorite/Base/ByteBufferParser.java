/*
 * Loads a span of a RandomAccessFile into memory and decodes it in order through one shared read
 * cursor, mBufIndex. readFileBuffer must be called first, because it allocates the buffer and
 * resets the cursor. Each later read moves the cursor past the bytes it consumed. Ints and
 * two-byte characters are decoded big-endian and doubles little-endian, which are the byte orders
 * ByteFileWrite writes. A read that would run past the end of the buffer returns null, 0 or an
 * empty string and leaves the cursor where it was.
 */
package tianditu.com.UserData.Favorite.Base;

import java.io.IOException;
import java.io.RandomAccessFile;

public class ByteBufferParser
{
	byte[]				mBuffer		        = null;
	int					mBufIndex	= 0;
	
	/**
	 * Replaces any earlier buffer. RandomAccessFile.read fills from the file's current position
	 * and may return fewer than filelen bytes, in which case the rest of the buffer stays zero.
	 */
	public void readFileBuffer( RandomAccessFile file, int filelen ) throws IOException
	{
		mBufIndex									= 0;
		mBuffer = new byte[filelen];
		file.read( mBuffer );	
	}
	public byte[] readByte(int bytelen)
	{
		// Returns null with the cursor unchanged when fewer than bytelen bytes remain.
		if(mBufIndex + bytelen > mBuffer.length)
			return null;
		
		byte[] resultBuffer = new byte[bytelen];
		for(int i = 0; i < bytelen; i++)
		 resultBuffer[i] = mBuffer[mBufIndex++];
		 
		return resultBuffer;
	}
	public int readInt()
	{
		int result = 0;
		if(mBufIndex + 4 <= mBuffer.length)
		{
			byte[] tempBuffer = new byte[4];
			tempBuffer[0] = mBuffer[mBufIndex++];
			tempBuffer[1] = mBuffer[mBufIndex++];
			tempBuffer[2] = mBuffer[mBufIndex++];
			tempBuffer[3] = mBuffer[mBufIndex++];
			// Example: the bytes 00 00 01 02 give 258.
			result = ArrayToInt(tempBuffer);
		}
		return result;
	}
	public double readDouble()
	{
		if(mBufIndex + 8 <= mBuffer.length)
		{
			byte[] tempBuffer = new byte[8];
			for(int i = 0; i < 8; i++)
				tempBuffer[i] = mBuffer[mBufIndex++];
			long longv = byteArrToLong(tempBuffer);
            return Double.longBitsToDouble(longv);
		}
		return 0;
	}
	
	/**
	 * Reads exactly strlen two-byte characters. trim removes the leading spaces that
	 * ByteFileWrite.writeString adds to pad a value to its fixed width.
	 */
	public String readString(int strlen)
	{
		if( strlen == 0 )
			return "";
		
		if(mBufIndex + strlen * 2 <= mBuffer.length)
		{
			byte[] tempBuffer = new byte[2];
			char[] charArray = new char[strlen];
			for(int i = 0; i < strlen; i++)
			 {
				tempBuffer[0] = mBuffer[mBufIndex++];
				tempBuffer[1] = mBuffer[mBufIndex++];
				charArray[i] = (char)ByteToShort(tempBuffer);
			 }
			return String.copyValueOf( charArray ).trim();
		}
		return "";
	}
	
	public String readUnicodeString()
	{
		byte[] tempBuffer = new byte[2];
		// The prefix is the character count written by writeUnicodeString, so the string takes
		// twice that many bytes. If the prefix itself cannot be read, readInt returns 0 and the
		// result is "".
		int strlen = readInt();
		
		if( strlen == 0 )
			return "";
		
		if(mBufIndex + strlen * 2 <= mBuffer.length)
		{
			char[] charArray = new char[strlen];
			for(int i = 0; i < strlen; i++)
			 {
				tempBuffer[0] = mBuffer[mBufIndex++];
				tempBuffer[1] = mBuffer[mBufIndex++];
				charArray[i] = (char)ByteToShort(tempBuffer);
			 }
			return String.copyValueOf( charArray ).trim();
		}
		return "";
	}
	
	
	/**
	 * Moves the cursor by datasize without checking it. A cursor past the end makes every later
	 * read fall back to its empty result.
	 */
	public void skipSize( int datasize )
	{
		mBufIndex = mBufIndex + datasize;
	}
	
	// big-endian 4 bytes to int
	private int ArrayToInt( byte[] bytevalue )
	{
		short[] sValue = new short[4];
		for(int i = 0; i < 4; i++)
			sValue[i] = (bytevalue[i] >= 0) ? (short)(bytevalue[i]) : (short)(bytevalue[i] + 256); 
		int iValue = sValue[3] + (sValue[2] << 8) + (sValue[1]<<16) + (sValue[0] << 24);
		return iValue;
	}
	
	private short ByteToShort( byte[] bytevalue )
	{
		short[] sValue = new short[2];
		sValue[0] = (bytevalue[0] >= 0) ? (short)bytevalue[0] : (short)(bytevalue[0] + 256); 
		sValue[1] = (bytevalue[1] >= 0) ? (short)bytevalue[1] : (short)(bytevalue[1] + 256);
		// Example: the bytes 0x00 0x41 give 65, the character 'A'.
		short iResult = (short)((sValue[0] << 8) + sValue[1]);
		return iResult;
	}
	
	// little-endian 8 bytes to long
	private static long byteArrToLong(byte[] bytes){
        // bytes[0] is the least significant byte. Masking with 0xff keeps sign extension out of
        // the higher bits.
        long l0 = ((long)bytes[7] & 0xff) << 56;
        long l1 = ((long)bytes[6] & 0xff) << 48;
        long l2 = ((long)bytes[5] & 0xff) << 40;
        long l3 = ((long)bytes[4] & 0xff) << 32;
        long l4 = ((long)bytes[3] & 0xff) << 24;
        long l5 = ((long)bytes[2] & 0xff) << 16;
        long l6 = ((long)bytes[1] & 0xff) << 8;
        long l7 = ((long)bytes[0] & 0xff);
        return (l0 + l1 + l2 + l3 + l4 + l5 + l6 + l7);
}
}
