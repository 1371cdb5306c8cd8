package com.fenvalio.maps.offline.DownLoaded;

import android.graphics.PointF;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The downloaded maps: the ".map" files of the map folder. A map file starts with a header line,
 * "TDTMAP", city, type, version, longitude, latitude and level separated by tabs (an empty
 * version means none), followed by the engine's data.
 */
public class OfflineMap
{
	private static final String MAP_FILE_EXT = ".map";
	private static final String MAP_FILE_MAGIC = "TDTMAP";
	
	private String				mMapPath = null;
	private ArrayList<MapInfo>	mMapList = new ArrayList<MapInfo>();
	
	public void setMapPath( String strPath )
	{
		mMapPath = strPath;
	}
	
	public String getMapPath()
	{
		return mMapPath;
	}
	
	/**
	 * Rereads the folder into the list getMapList returns (the same list object every time) and
	 * returns the number of maps.
	 */
	public int searchMapFiles()
	{
		mMapList.clear();
		if( mMapPath == null || mMapPath.length() == 0 )
		{
			return 0;
		}
		
		File[] files = new File( mMapPath ).listFiles();
		if( files == null )
		{
			return 0;
		}
		Arrays.sort( files );
		
		for( File file : files )
		{
			if( file.isFile() && file.getName().endsWith( MAP_FILE_EXT ) )
			{
				MapInfo info = readMapInfo( file );
				if( info != null )
				{
					mMapList.add( info );
				}
			}
		}
		return mMapList.size();
	}
	
	public ArrayList<MapInfo> getMapList()
	{
		return mMapList;
	}
	
	public MapInfo getMapInfo( String city, int mapType )
	{
		for( MapInfo info : mMapList )
		{
			if( info.mCityName.equals( city ) && info.mMapType == mapType )
			{
				return info;
			}
		}
		return null;
	}
	
	/**
	 * Deletes the map's file and takes the entry out of the list getMapList returns.
	 */
	public boolean deleteMapInfo( MapInfo mapInfo )
	{
		if( mapInfo == null || mMapList.remove( mapInfo ) == false )
		{
			return false;
		}
		File file = new File( mapInfo.mFilePath );
		return file.delete() || file.exists() == false;
	}
	
	private MapInfo readMapInfo( File file )
	{
		byte[] head = new byte[512];
		int len = 0;
		try
		{
			try( InputStream in = new FileInputStream( file ) )
			{
				int n;
				while( len < head.length && (n = in.read( head, len, head.length - len )) > 0 )
				{
					len += n;
				}
			}
		}
		catch( IOException e )
		{
			return null;
		}
		
		int end = 0;
		while( end < len && head[end] != '\n' )
		{
			end++;
		}
		String[] fields = new String( head, 0, end, StandardCharsets.UTF_8 ).split( "\t", -1 );
		if( fields.length < 7 || fields[0].equals( MAP_FILE_MAGIC ) == false )
		{
			return null;
		}
		
		try
		{
			MapInfo info = new MapInfo();
			info.mCityName = fields[1];
			info.mMapType = Integer.parseInt( fields[2] );
			info.mMapVersion = fields[3].length() == 0 ? null : fields[3];
			info.mMapCenter = new PointF( Float.parseFloat( fields[4] ), Float.parseFloat( fields[5] ) );
			info.mMapLevel = Integer.parseInt( fields[6] );
			info.mFileSize = file.length();
			info.mFilePath = file.getPath();
			return info;
		}
		catch( NumberFormatException e )
		{
			return null;
		}
	}
}
