package com.fenvalio.maps.offline.Downloading;

import com.fenvalio.maps.offline.MapType;

/**
 * A map in the downloading list. Its info file (".dinf") and the bytes received so far (".dat")
 * are kept in the download folder until the map is whole.
 */
public class MapDownloadItem
{
	public enum DownLoadStatus
	{
		STATUS_NONE,
		STATUS_WAIT,
		STATUS_LOADING,
		STATUS_PAUSE,
		STATUS_DONE
	}
	
	public String			mCityName = null;
	public int				mMapType = 0;
	String					mURL = null;				// absolute address of the map file
	public long				mFileSize = 0;
	public volatile long	mDownedSize = 0;
	
	String					mInfoFile = null;
	String					mDataFile = null;
	volatile DownLoadStatus	mStatus = DownLoadStatus.STATUS_NONE;
	
	public DownLoadStatus getStatus()
	{
		return mStatus;
	}
	
	public String getMapType()
	{
		return MapType.getMapType( mMapType );
	}
}
