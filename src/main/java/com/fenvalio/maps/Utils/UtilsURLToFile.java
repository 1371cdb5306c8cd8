package com.fenvalio.maps.Utils;

import com.fenvalio.android.core.BaseProtocol;
import com.fenvalio.android.core.OnBaseProtocolListener;

import java.io.File;
import java.io.InputStream;

/**
 * Downloads a URL into a file on a worker thread; the file is replaced only by a whole download.
 */
public class UtilsURLToFile extends BaseProtocol implements OnBaseProtocolListener {

	public interface DownLoadToFileinterface
	{
		/**
		 * iErrcode is 0 on success, else the negative error; on the main looper.
		 */
		void DownLoadOver( int iErrcode, String strFile );
	}
	
	private String mURL;
	private String mFile;
	private DownLoadToFileinterface mCallback;
	
	public boolean StartDownLoadThread( String strURL, String strFile, DownLoadToFileinterface callback )
	{
		mURL = strURL;
		mFile = strFile;
		mCallback = callback;
		setListener( this );
		return startSearch();
	}
	
	/**
	 * True when the file is missing or older than iDays days.
	 */
	public static boolean isNeedsUpdateFile( String strFile, int iDays )
	{
		File file = new File( strFile );
		if( !file.exists() )
			return true;
		return System.currentTimeMillis() - file.lastModified() > iDays * 24L * 3600 * 1000;
	}
	
	@Override
	public void onProtocolBegin()
	{
		InputStream is = getRequest( mURL );
		if( is == null )
			return;
		String strTemp = mFile + ".tmp";
		if( !UtilsFile.writeToFile(strTemp, is) || !new File(strTemp).renameTo(new File(mFile)) )
		{
			UtilsFile.deleteFile( strTemp );
			mError = -4;
		}
	}
	
	@Override
	public void onProtocolEnd()
	{
		if( mCallback != null )
			mCallback.DownLoadOver( mError, mFile );
	}
}
