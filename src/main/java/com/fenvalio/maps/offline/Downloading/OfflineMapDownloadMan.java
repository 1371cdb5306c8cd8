package com.fenvalio.maps.offline.Downloading;

import android.os.Handler;
import android.os.Looper;

import com.fenvalio.android.Device.NetworkManager;
import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.maps.Utils.UtilsFile;
import com.fenvalio.maps.Utils.UtilsFolder;
import com.fenvalio.maps.offline.AllCitys.MapItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

/**
 * The downloading list. One map loads at a time, the others wait their turn; a paused map keeps
 * its bytes and continues from them with an HTTP Range request. The list, the statuses and the
 * listener calls belong to the main thread. The listener's last argument is 0, or an error: -9
 * too many downloads, -10 storage full, -11 no Wi-Fi, -3 no connection or a refused request,
 * -4 the download failed, -6 a time-out.
 */
public class OfflineMapDownloadMan
{
	/**
	 * The most maps waiting or loading at one time.
	 */
	public static final int MAX_DOWNLOAD_SIZE = 3;
	
	public interface MapDownloadListener
	{
		public void onDownLoadStart( String city, int mapType, int downLoadLen );
		public void onDownLoadStop( String city, int mapType, int downLoadLen );
		public void onDownLoadData( String city, int mapType, int downLoadLen );
		public void onDownLoadOver( String city, int mapType, int downLoadLen );
	}
	
	private static final String INFO_FILE_EXT = ".dinf";
	private static final String DATA_FILE_EXT = ".dat";
	
	private String							mMapPath = null;
	private String							mDinfPath = null;
	private ArrayList<MapDownloadItem>		mMapList = new ArrayList<MapDownloadItem>();
	private MapDownloadListener				mListener = null;
	private MapLoader						mLoader = null;		// the map loading now
	private final Handler					mHandler = new Handler( Looper.getMainLooper() );
	
	public void setListener( MapDownloadListener listener )
	{
		mListener = listener;
	}
	
	/**
	 * The folder the finished maps go to.
	 */
	public void setMapPath( String strPath )
	{
		mMapPath = strPath;
	}
	
	/**
	 * The folder of the unfinished downloads.
	 */
	public void setDinfPath( String strPath )
	{
		mDinfPath = strPath;
	}
	
	/**
	 * Rereads the download folder: the maps already in the list keep their place and status, the
	 * ones found on disk are added paused, the ones gone from it are dropped. Returns the count.
	 */
	public int searchMapFiles()
	{
		ArrayList<String> infoFiles = new ArrayList<String>();
		File[] files = null;
		if( mDinfPath != null && mDinfPath.length() != 0 )
		{
			files = new File( mDinfPath ).listFiles();
		}
		if( files != null )
		{
			Arrays.sort( files );
			for( File file : files )
			{
				if( file.getName().endsWith( INFO_FILE_EXT ) )
				{
					infoFiles.add( file.getPath() );
				}
			}
		}
		
		ArrayList<MapDownloadItem> list = new ArrayList<MapDownloadItem>();
		for( MapDownloadItem item : mMapList )
		{
			if( infoFiles.remove( item.mInfoFile ) )
			{
				list.add( item );
			}
			else
			{
				pause( item );
			}
		}
		for( String strFile : infoFiles )
		{
			MapDownloadItem item = readInfo( new File( strFile ) );
			if( item != null )
			{
				list.add( item );
			}
		}
		
		mMapList.clear();
		mMapList.addAll( list );
		return mMapList.size();
	}
	
	public ArrayList<MapDownloadItem> getMapList()
	{
		return mMapList;
	}
	
	public MapDownloadItem searchMap( String city, int mapType )
	{
		for( MapDownloadItem item : mMapList )
		{
			if( item.mCityName.equals( city ) && item.mMapType == mapType )
			{
				return item;
			}
		}
		return null;
	}
	
	/**
	 * The maps waiting or loading.
	 */
	public int getDownloadingCount()
	{
		int count = 0;
		for( MapDownloadItem item : mMapList )
		{
			if( item.mStatus == MapDownloadItem.DownLoadStatus.STATUS_WAIT ||
				item.mStatus == MapDownloadItem.DownLoadStatus.STATUS_LOADING )
			{
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Puts a city's map in the list and starts it, or continues it when it is in the list
	 * already. Returns 0, or the error also given to onDownLoadStart.
	 */
	public int startDownLoad( String city, MapItem mapItem )
	{
		if( mapItem == null )
		{
			return -1;
		}
		
		MapDownloadItem item = searchMap( city, mapItem.mMapType );
		if( item != null )
		{
			return startDownLoad( item );
		}
		
		int error = checkStart( mapItem.mFileSize );
		if( error == 0 )
		{
			item = new MapDownloadItem();
			item.mCityName = city;
			item.mMapType = mapItem.mMapType;
			item.mFileSize = mapItem.mFileSize;
			item.mURL = getMapURL( mapItem.mURL );
			item.mInfoFile = new File( mDinfPath, city + "_" + mapItem.mMapType + INFO_FILE_EXT ).getPath();
			item.mDataFile = new File( mDinfPath, city + "_" + mapItem.mMapType + DATA_FILE_EXT ).getPath();
			UtilsFile.deleteFile( item.mDataFile );
			if( writeInfo( item ) == false )
			{
				error = -4;
			}
		}
		if( error != 0 )
		{
			if( mListener != null )
			{
				mListener.onDownLoadStart( city, mapItem.mMapType, error );
			}
			return error;
		}
		
		mMapList.add( item );
		item.mStatus = MapDownloadItem.DownLoadStatus.STATUS_WAIT;
		if( mListener != null )
		{
			mListener.onDownLoadStart( item.mCityName, item.mMapType, 0 );
		}
		runNext();
		return 0;
	}
	
	/**
	 * Starts a map of the list again, from the bytes it has.
	 */
	public int startDownLoad( MapDownloadItem item )
	{
		if( item == null || mMapList.contains( item ) == false )
		{
			return -1;
		}
		if( item.mStatus == MapDownloadItem.DownLoadStatus.STATUS_WAIT ||
			item.mStatus == MapDownloadItem.DownLoadStatus.STATUS_LOADING )
		{
			return 0;
		}
		
		int error = checkStart( item.mFileSize - item.mDownedSize );
		if( error != 0 )
		{
			if( mListener != null )
			{
				mListener.onDownLoadStart( item.mCityName, item.mMapType, error );
			}
			return error;
		}
		
		item.mStatus = MapDownloadItem.DownLoadStatus.STATUS_WAIT;
		if( mListener != null )
		{
			mListener.onDownLoadStart( item.mCityName, item.mMapType, 0 );
		}
		runNext();
		return 0;
	}
	
	/**
	 * Pauses a waiting or loading map; -1 when it is neither.
	 */
	public int stopDownLoad( MapDownloadItem item )
	{
		if( item == null ||
			(item.mStatus != MapDownloadItem.DownLoadStatus.STATUS_WAIT &&
			 item.mStatus != MapDownloadItem.DownLoadStatus.STATUS_LOADING) )
		{
			return -1;
		}
		
		pause( item );
		if( mListener != null )
		{
			mListener.onDownLoadStop( item.mCityName, item.mMapType, 0 );
		}
		runNext();
		return 0;
	}
	
	/**
	 * Pauses every waiting or loading map and returns how many.
	 */
	public int stopAll()
	{
		int count = 0;
		for( MapDownloadItem item : new ArrayList<MapDownloadItem>( mMapList ) )
		{
			if( item.mStatus == MapDownloadItem.DownLoadStatus.STATUS_WAIT ||
				item.mStatus == MapDownloadItem.DownLoadStatus.STATUS_LOADING )
			{
				pause( item );
				count++;
				if( mListener != null )
				{
					mListener.onDownLoadStop( item.mCityName, item.mMapType, 0 );
				}
			}
		}
		return count;
	}
	
	/**
	 * Ends the download thread, leaving every map paused, without telling the listener.
	 */
	public void StopAllDownThread()
	{
		for( MapDownloadItem item : mMapList )
		{
			if( item.mStatus == MapDownloadItem.DownLoadStatus.STATUS_WAIT ||
				item.mStatus == MapDownloadItem.DownLoadStatus.STATUS_LOADING )
			{
				pause( item );
			}
		}
	}
	
	/**
	 * Stops the map and deletes it with its bytes.
	 */
	public boolean deleteMap( MapDownloadItem item )
	{
		if( item == null || mMapList.remove( item ) == false )
		{
			return false;
		}
		
		pause( item );
		item.mStatus = MapDownloadItem.DownLoadStatus.STATUS_NONE;
		UtilsFile.deleteFile( item.mInfoFile );
		UtilsFile.deleteFile( item.mDataFile );
		runNext();
		return true;
	}
	
	private int checkStart( long needSize )
	{
		if( getDownloadingCount() >= MAX_DOWNLOAD_SIZE )
		{
			return -9;
		}
		if( NetworkManager.isWifiConnected() == false )
		{
			return -11;
		}
		if( UtilsFolder.getExtStorageFreeSize() < needSize )
		{
			return -10;
		}
		return 0;
	}
	
	/**
	 * The list names a map file relative to the list's own address, or absolutely.
	 */
	private String getMapURL( String strURL )
	{
		try
		{
			return new URL( new URL( LoadServicesURL.getOfflineMapService() ), strURL ).toString();
		}
		catch( MalformedURLException e )
		{
			return strURL;
		}
	}
	
	private void pause( MapDownloadItem item )
	{
		if( mLoader != null && mLoader.mItem == item )
		{
			mLoader.cancel();
			mLoader = null;
		}
		item.mStatus = MapDownloadItem.DownLoadStatus.STATUS_PAUSE;
		item.mDownedSize = new File( item.mDataFile ).length();
	}
	
	private void runNext()
	{
		if( mLoader != null )
		{
			return;
		}
		for( MapDownloadItem item : mMapList )
		{
			if( item.mStatus == MapDownloadItem.DownLoadStatus.STATUS_WAIT )
			{
				item.mStatus = MapDownloadItem.DownLoadStatus.STATUS_LOADING;
				mLoader = new MapLoader( item );
				mLoader.start();
				return;
			}
		}
	}
	
	/**
	 * On the main thread when a loader ends by itself: a whole map moves to the map folder and
	 * leaves the list, a failed one is paused with what it has.
	 */
	private void onLoaderEnd( MapLoader loader, int error )
	{
		if( mLoader != loader )
		{
			return;
		}
		mLoader = null;
		
		MapDownloadItem item = loader.mItem;
		if( error == 0 )
		{
			File map = new File( mMapPath + item.mCityName + "_" + item.mMapType + ".map" );
			map.delete();
			if( new File( item.mDataFile ).renameTo( map ) )
			{
				UtilsFile.deleteFile( item.mInfoFile );
				mMapList.remove( item );
				item.mStatus = MapDownloadItem.DownLoadStatus.STATUS_DONE;
				if( mListener != null )
				{
					mListener.onDownLoadOver( item.mCityName, item.mMapType, 0 );
				}
			}
			else
			{
				error = -4;
			}
		}
		if( error != 0 )
		{
			pause( item );
			if( mListener != null )
			{
				mListener.onDownLoadStop( item.mCityName, item.mMapType, error );
			}
		}
		runNext();
	}
	
	private boolean writeInfo( MapDownloadItem item )
	{
		Properties info = new Properties();
		info.setProperty( "city", item.mCityName );
		info.setProperty( "type", String.valueOf( item.mMapType ) );
		info.setProperty( "size", String.valueOf( item.mFileSize ) );
		info.setProperty( "url", item.mURL );
		Writer out = null;
		try
		{
			out = new OutputStreamWriter( new FileOutputStream( item.mInfoFile ), "UTF-8" );
			info.store( out, null );
			out.close();
			return true;
		}
		catch( IOException e )
		{
			if( out != null )
			{
				try
				{
					out.close();
				}
				catch( IOException e2 )
				{
				}
			}
			return false;
		}
	}
	
	private MapDownloadItem readInfo( File file )
	{
		Properties info = new Properties();
		try
		{
			Reader in = new InputStreamReader( new FileInputStream( file ), "UTF-8" );
			info.load( in );
			in.close();
			
			MapDownloadItem item = new MapDownloadItem();
			item.mCityName = info.getProperty( "city" );
			item.mMapType = Integer.parseInt( info.getProperty( "type" ) );
			item.mFileSize = Long.parseLong( info.getProperty( "size" ) );
			item.mURL = info.getProperty( "url" );
			item.mInfoFile = file.getPath();
			item.mDataFile = item.mInfoFile.substring( 0, item.mInfoFile.length() - INFO_FILE_EXT.length() ) + DATA_FILE_EXT;
			item.mDownedSize = new File( item.mDataFile ).length();
			item.mStatus = MapDownloadItem.DownLoadStatus.STATUS_PAUSE;
			return item.mCityName == null || item.mURL == null ? null : item;
		}
		catch( IOException e )
		{
			return null;
		}
		catch( NumberFormatException e )
		{
			return null;
		}
	}
	
	/**
	 * Loads one map into its data file on its own thread. After cancel() it writes nothing more
	 * and reports nothing.
	 */
	private class MapLoader extends Thread
	{
		final MapDownloadItem						mItem;
		private volatile boolean					mCancel = false;
		private volatile HttpURLConnection			mConnection = null;
		private int									mPercent = -1;
		
		MapLoader( MapDownloadItem item )
		{
			mItem = item;
		}
		
		void cancel()
		{
			synchronized( mItem )
			{
				mCancel = true;
			}
			HttpURLConnection connection = mConnection;
			if( connection != null )
			{
				connection.disconnect();
			}
		}
		
		@Override
		public void run()
		{
			final int error = load();
			if( mCancel )
			{
				return;
			}
			mHandler.post( new Runnable() {
				@Override
				public void run()
				{
					onLoaderEnd( MapLoader.this, error );
				}
			});
		}
		
		private int load()
		{
			long offset = new File( mItem.mDataFile ).length();
			if( offset > 0 && offset == mItem.mFileSize )
			{
				return 0;
			}
			
			HttpURLConnection connection = null;
			OutputStream out = null;
			try
			{
				connection = (HttpURLConnection)new URL( mItem.mURL ).openConnection();
				mConnection = connection;
				if( mCancel )
				{
					return 0;
				}
				connection.setConnectTimeout( 10000 );
				connection.setReadTimeout( 20000 );
				if( offset > 0 )
				{
					connection.setRequestProperty( "Range", "bytes=" + offset + "-" );
				}
				int status = connection.getResponseCode();
				if( status == HttpURLConnection.HTTP_OK )
				{
					offset = 0;		// the server sends the whole file
				}
				else if( status != HttpURLConnection.HTTP_PARTIAL )
				{
					return -3;
				}
				long length = connection.getContentLengthLong();
				InputStream in = connection.getInputStream();
				synchronized( mItem )
				{
					if( mCancel )
					{
						return 0;
					}
					out = new FileOutputStream( mItem.mDataFile, offset > 0 );
				}
				
				long done = offset;
				byte[] buffer = new byte[8192];
				int len;
				while( (len = in.read( buffer )) > 0 )
				{
					synchronized( mItem )
					{
						if( mCancel )
						{
							return 0;
						}
						out.write( buffer, 0, len );
					}
					done += len;
					mItem.mDownedSize = done;
					postData( done );
				}
				in.close();
				
				// A link that broke off leaves fewer bytes than the answer announced.
				if( length >= 0 && done != offset + length )
				{
					return -4;
				}
				return 0;
			}
			catch( SocketTimeoutException e )
			{
				return -6;
			}
			catch( ConnectException e )
			{
				return -3;
			}
			catch( IOException e )
			{
				return -4;
			}
			finally
			{
				if( out != null )
				{
					try
					{
						out.close();
					}
					catch( IOException e )
					{
					}
				}
				if( connection != null )
				{
					connection.disconnect();
				}
			}
		}
		
		/**
		 * Tells the listener each time the whole percent grows.
		 */
		private void postData( long done )
		{
			int percent = mItem.mFileSize > 0 ? (int)(done * 100 / mItem.mFileSize) : 0;
			if( percent == mPercent )
			{
				return;
			}
			mPercent = percent;
			mHandler.post( new Runnable() {
				@Override
				public void run()
				{
					if( mLoader == MapLoader.this && mListener != null )
					{
						mListener.onDownLoadData( mItem.mCityName, mItem.mMapType, 0 );
					}
				}
			});
		}
	}
}
