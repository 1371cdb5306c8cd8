package com.fenvalio.maps.offline.DownLoaded;

import android.graphics.PointF;

import com.fenvalio.maps.offline.MapType;

/**
 * A downloaded map, read from its file's header. mMapCenter has x longitude, y latitude.
 */
public class MapInfo
{
	public String	mCityName = null;
	public int		mMapType = 0;
	public String	mMapVersion = null;
	public long		mFileSize = 0;
	public int		mMapLevel = 0;
	public PointF	mMapCenter = null;
	String			mFilePath = null;
	
	public String getMapType()
	{
		return MapType.getMapType( mMapType );
	}
}
