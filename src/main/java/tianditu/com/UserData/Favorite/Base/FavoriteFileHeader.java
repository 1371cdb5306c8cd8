/*
 * Writes and reads the header at the start of a favorites file: four ASCII tag bytes followed by
 * big-endian ints for the version, record count and maximum ID. read checks the tag first and then
 * leaves the file pointer at mHeaderSize, so record parsing can start right after the header. When
 * the stored version differs from the expected one, read treats the header as the shorter layout
 * that has no count field.
 */
package tianditu.com.UserData.Favorite.Base;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FavoriteFileHeader 
{
	/**
	 * The tag plus three ints: 4 * 4 = 16 bytes.
	 */
	private static final int  SIZEOF_HEADER			= 4 * 4;
	
	protected String		  MAP_HEAD				= "TDTC";
	
	public int 				  mVersion				= 0;
	public int				  mCount                = 0;
	public int                mMaxID                = 0;
	public int                mHeaderSize              = 0;
	
	public FavoriteFileHeader( int iVersion )
	{
		mHeaderSize = SIZEOF_HEADER;
		mVersion = iVersion;
		mCount	 = 0;
		mMaxID   = 0;
	}
	
	public boolean write( RandomAccessFile file ) throws IOException
	{
		boolean bResult = false;
		if( file == null )
			return bResult;

		// The header is always written at offset 0. mHeaderSize itself is not stored in the file.
		file.seek( 0 );
		byte[] bMapHead = MAP_HEAD.getBytes();
		file.write( bMapHead );
		file.writeInt( mVersion );
		file.writeInt( mCount );
		file.writeInt( mMaxID );
		bResult							= true;
		return bResult;		
	}

	public boolean read( RandomAccessFile file, int iCurFavoriteVersion ) throws IOException
	{
		boolean bResult = false;
		if( file == null )
			return bResult;
		
		byte[] hBuffer							= MAP_HEAD.getBytes();
		file.seek( 0 );
		ByteBufferParser parser					= new ByteBufferParser();
		// Always loads 16 bytes, even for the 12-byte layout; the unused bytes stay in the parser.
		parser.readFileBuffer( file, SIZEOF_HEADER );
		byte byteBuf[] = parser.readByte(4);
		
		for(int i = 0; i < hBuffer.length; i++)
		{
			// A tag mismatch returns false before any field has been changed.
			if(hBuffer[i] != byteBuf[i])
				return bResult;
		}
		mVersion = parser.readInt();
		
		if(mVersion == iCurFavoriteVersion)
		{
			
			mHeaderSize = SIZEOF_HEADER;
			mCount					= parser.readInt();
			mMaxID					= parser.readInt();
		}
		else
		{
			// In this layout the third int is the maximum ID, so the header is 12 bytes long and
			// the count is reset to 0.
			mHeaderSize = SIZEOF_HEADER;
			mHeaderSize -= SizeDefined.SIZEOF_INT;
			mCount = 0;
			
			mMaxID	= parser.readInt();
		}
		Log.i("tianditu", "mCount = " + mCount);
		Log.i("tianditu", "mMaxID = " + mMaxID);
		// Puts the file pointer on the first record, 16 or 12 bytes into the file.
		file.seek( mHeaderSize );
		return true;					
	}
}
