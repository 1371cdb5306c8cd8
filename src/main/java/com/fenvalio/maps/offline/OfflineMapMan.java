/*
 * Facade over three collaborators: the city catalog (OfflineCitys), the download queue
 * (OfflineMapDownloadMan) and the finished maps on disk (OfflineMap). It registers itself as the
 * queue's listener, forwards each download event to an optional OfflineDownLoadListener, and
 * rescans finished maps when a download completes. Update checks compare the version recorded for
 * a downloaded map with the catalog's version for the same city and map type, and update
 * operations delete the local map before queuing a fresh download. Paths and listeners are set by
 * the caller after sharesInstance.
 */
package com.fenvalio.maps.offline;

import android.content.Context;

import com.fenvalio.maps.AndroidJni;
import com.fenvalio.maps.offline.AllCitys.CityItem;
import com.fenvalio.maps.offline.AllCitys.MapItem;
import com.fenvalio.maps.offline.AllCitys.OfflineCitys;
import com.fenvalio.maps.offline.AllCitys.ProvinceItem;
import com.fenvalio.maps.offline.DownLoaded.MapInfo;
import com.fenvalio.maps.offline.DownLoaded.OfflineMap;
import com.fenvalio.maps.offline.Downloading.MapDownloadItem;
import com.fenvalio.maps.offline.Downloading.OfflineMapDownloadMan;

import java.util.ArrayList;
import java.util.List;

public class OfflineMapMan implements OfflineMapDownloadMan.MapDownloadListener
{
	/**
	 * Created on the first sharesInstance call; the static getDownloadingCount reads it and
	 * reports 0 while it is still null.
	 */
	static private OfflineMapMan 		mOfflineMapMan = null;
	
	private OfflineCitys				mAllCitys;				// 所有城市
	private OfflineMapDownloadMan  		mDownLoading;			// 正在下载列表
	private OfflineMap					mDownLoaded;			// 已下载列表
	
	private OfflineNoticeListener		mNoticeListener;			// 状态监听
	private OfflineDownLoadListener		mDownLoadListener;	// 下载器监听器
	
	public OfflineMapMan()
	{
		mAllCitys = null;
		mAllCitys = new OfflineCitys();
		
		mDownLoading = null;
		mDownLoading = new OfflineMapDownloadMan();
		mDownLoaded = new OfflineMap();
		
		// This registration is what routes queue events through this class, so onDownLoadOver can
		// rescan the finished list and events reach mDownLoadListener.
		mDownLoading.setListener( this );              // 下载监听
		
		mNoticeListener = null;
		mDownLoadListener = null;
	}
	
	static public OfflineMapMan sharesInstance()
	{
		if( mOfflineMapMan==null )
		{
			mOfflineMapMan = new OfflineMapMan();
		}
		return mOfflineMapMan;
	}
	
	public void setCachePath(String strPath, Context context)
	{
		// Only the catalog uses this path; it must be set before searchCityList, which builds the
		// XML file name from it.
		mAllCitys.setPath( strPath, context );
	}
	
	public void setMapPath(String strPath)
	{
		// Downloading and downloaded maps share one directory, so both managers get the same path.
		mDownLoading.setMapPath( strPath );
		mDownLoaded.setMapPath( strPath );
	}
	
	public String getMapPath()
	{
		return mDownLoaded.getMapPath();
	}
	
	public void setDinfPath(String strPath)
	{
		mDownLoading.setDinfPath( strPath );
	}
	
	public void setNoticeListener( OfflineNoticeListener listener )
	{
		mNoticeListener = listener;
	}
	
	public void setDownLoadListener( OfflineDownLoadListener downLoadListener )
	{
		mDownLoadListener = downLoadListener;
	}

	@Override
	public void onDownLoadStart( String city, int mapType, int downLoadLen ) 
	{
		if( mDownLoadListener != null )
		{
			mDownLoadListener.onDownLoadStart( city, mapType, downLoadLen );
		}
	}

	@Override
	public void onDownLoadStop( String city, int mapType, int downLoadLen ) 
	{
		if( mDownLoadListener != null )
		{
			mDownLoadListener.onDownLoadStop( city, mapType, downLoadLen );
		}
	}
	
	@Override
	public void onDownLoadData( String city, int mapType, int downLoadLen ) 
	{
		// 重载进行下载进度通知
		if( mDownLoadListener != null )
		{
			mDownLoadListener.onDownLoadData( city, mapType, downLoadLen );
		}
	}
	
	@Override
	public void onDownLoadOver( String city, int mapType, int downLoadLen ) 
	{
		// 更新已下载列表
		searchDownLoadedList();
		
		// 重载进行下载结束通知
		if( mDownLoadListener != null )
		{
			mDownLoadListener.onDownLoadOver( city, mapType, downLoadLen );
		}
	}
	
	public void changeSdCardState( boolean isSdcardAvailible )
	{
		// Both lists are rebuilt from disk because the storage holding them may have appeared or
		// gone away; the native map is then told to reload.
		searchDownLoadingList();
		searchDownLoadedList();
		
        AndroidJni.RefreshOfflineMap();
		
		// 重载进行Sd卡状态通知
		if( mNoticeListener != null )
		{
        	// Codes follow the table on OfflineNoticeListener: 4 when storage is available, 3 when
        	// it is not.
        	if( isSdcardAvailible )
        	{
        		mNoticeListener.onOfflineNotice( 4 ); // SdCard is OK
        	}
        	else
        	{
        		mNoticeListener.onOfflineNotice( 3 ); // SdCard is no SdCard
        	}
		}
	}
	
	public void changeWifiState(boolean isWifiConnected)
	{
		// 重载进行网络状态通知
		if( mNoticeListener != null )
		{
        	// 2 for Wi-Fi connected, 1 for disconnected; unlike the storage case, no list is
        	// rescanned.
        	if( isWifiConnected )
        	{
        		mNoticeListener.onOfflineNotice( 2 ); // Wifi is OK
        	}
        	else
        	{
        		mNoticeListener.onOfflineNotice( 1 ); // Wifi is no Wifi
        	}
		}
	}
	
	/**
	 * 搜索所有城市地图
	 */
	public void searchCityList( OfflineCitys.OnGetMapsResult listener )
	{
		mAllCitys.searchAllCitys( listener );
	}
	
	public ArrayList<ProvinceItem> getCityList()
	{
		return mAllCitys.getMapList();
	}
	
	public List<CityItem> searchCitysKey( String key )
	{
		return mAllCitys.searchCitys( key );
	}
	
	// 查找名称包含在关键字中的城市
	public CityItem searchDistrictKey( String key )
	{
		// Matching runs the other way from searchCitysKey: the key must contain the city name,
		// e.g. key "NorthCity East District" returns city "NorthCity"; the first such city in
		// catalog order wins.
		ArrayList<ProvinceItem> list = getCityList();
		if( list == null || list.size() == 0 )
		{
			return null;
		}
		
		for( ProvinceItem province:list )
		{
			if( province.mCityList == null )
			{
				continue;
			}
			
			for( CityItem city:province.mCityList )
			{
				if( key.contains( city.mCityName ) )
				{
					return city;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * 搜索正在下载地图
	 */
	public int searchDownLoadingList()
	{
		return mDownLoading.searchMapFiles();
	}
	
	public ArrayList<MapDownloadItem> getDownLoadingList()
	{
		return mDownLoading.getMapList();
	}
	
	/**
	 * 搜索已下载地图
	 */
	public int searchDownLoadedList()
	{
		return mDownLoaded.searchMapFiles();
	}
	
	public ArrayList<MapInfo> getDownLoadedList()
	{
		return mDownLoaded.getMapList();
	}
	
	/**
	 * 地图是否需要更新
	 */
	public boolean isUpdateStatus( MapInfo npInfo )
	{
		// A map needs updating when it has no version, or when the catalog has its city and type
		// with a larger version, e.g. local "3" against catalog "5" gives true; maps absent from
		// the catalog, or a catalog not yet loaded, give false.
		if( mAllCitys == null || npInfo == null )
		{
			return false;
		}
		
		// 无版本信息时视为需要更新
		if( npInfo.mMapVersion == null )
		{
			return true;
		}
		
		MapItem mapItem = mAllCitys.searchMap( npInfo.mCityName, npInfo.mMapType );
		if( mapItem == null )
		{
			return false;
		}
		
		// Versions are compared as integers, so "10" counts as newer than "9".
		if( Integer.parseInt( npInfo.mMapVersion ) < Integer.parseInt( mapItem.mMapVersion ) )
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * 获得需要更新的地图数量
	 */
	public int getUpdateSize()
	{
		if( mAllCitys == null )
		{
			return 0;
		}
		
		int cnt = 0;
		
		// Each downloaded map is checked with isUpdateStatus, so the count depends on the catalog
		// loaded through searchCityList.
		List<MapInfo> dledList = mDownLoaded.getMapList();
		for( MapInfo item:dledList )
		{
			if( isUpdateStatus( item ) )
			{
				cnt = cnt + 1;
			}
		}
		
		return cnt;
	}
	
	/**
	 * 判断地图是否在下载列表
	 */
	public MapDownloadItem.DownLoadStatus getMapLoadingStatus( String city, MapItem mapItem )
	{
		MapDownloadItem mapDownLoaded = null;
		
		// Only the download queue is consulted; a map absent from it reports STATUS_NONE whether
		// or not it exists on disk.
		mapDownLoaded = mDownLoading.searchMap( city, mapItem.mMapType );
		if( mapDownLoaded != null )
		{
			return mapDownLoaded.getStatus(); // 下载列表
		}
		
		return MapDownloadItem.DownLoadStatus.STATUS_NONE; // 未下载状态
	}
	
	/**
	 * 搜索已下载地图列表
	 */
	public int getMapLoadedStatus( String city, MapItem mapItem )
	{
		MapInfo mapInfo = null;
		
		// Returns 1 when not downloaded, 2 when downloaded and current, 3 when downloaded but the
		// catalog has a newer version.
		mapInfo = mDownLoaded.getMapInfo( city, mapItem.mMapType );
		if( mapInfo != null )
		{
			if( isUpdateStatus( mapInfo ) == true )
			{
				return 3; // 已下载, 地图需更新状态
			}
			return 2; // 已下载
		}
		
		return 1; // 未下载状态
	}
	
	/**
	 * 删除已下载地图
	 */
	public boolean deleteMap( MapInfo mapInfo )
	{
		boolean flag;
		
		flag = mDownLoaded.deleteMapInfo( mapInfo );
		// The delete event is sent with length 0 whether or not the removal succeeded.
		if( mDownLoadListener != null )
		{
			mDownLoadListener.onDownLoadDelete( mapInfo.mCityName, mapInfo.mMapType, 0 );
		}
		
		return flag;
	}
	
	/**
	 * 删除正在下载地图
	 */
	public boolean deleteMap( MapDownloadItem mapDownLoading )
	{
		boolean flag;
		
		flag = mDownLoading.deleteMap( mapDownLoading );
		if( mDownLoadListener != null )
		{
			mDownLoadListener.onDownLoadDelete( mapDownLoading.mCityName, mapDownLoading.mMapType, 0 );
		}
		
		return flag;
	}
	
	/**
	 * 更新已下载的地图
	 */
	public boolean updateMap( MapInfo mapInfo )
	{
		boolean flag = false;
		// The catalog is checked before anything is deleted, so a map missing from it is left in
		// place and false is returned.
		MapItem mapItem = mAllCitys.searchMap( mapInfo.mCityName, mapInfo.mMapType );
		if( mapItem == null )
			return false;
		
		deleteMap( mapInfo );
		
		// A return of 0 from startDownLoad counts as success; any other value gives false.
		if( mDownLoading.startDownLoad( mapInfo.mCityName, mapItem ) == 0 )
			flag = true;
		return flag;
	}
	
	/**
	 * 更新指定城市的地图
	 */
	public boolean updateMap( String city, MapItem mapItem )
	{
		boolean flag = false;
		MapInfo mapInfo = null;
		
		// Any existing copy for this city and type is removed first, then a download is queued
		// even when none existed.
		mapInfo = mDownLoaded.getMapInfo( city, mapItem.mMapType );
		if( mapInfo != null )
			deleteMap( mapInfo );
		
		if( mDownLoading.startDownLoad( city, mapItem ) == 0 )
			flag = true;

		return flag;
	}

	/**
	 * 更新所有地图
	 */
	public void updateAllMap()
	{
		ArrayList<MapInfo> mapInfoList = mDownLoaded.getMapList();
		if( mapInfoList == null || mapInfoList.size() == 0)
		{
			return;
		}
		
		for( int i = 0; i < mapInfoList.size(); i++ )
		{
			MapInfo info = mapInfoList.get( i );
			if( isUpdateStatus( info ) == true )
			{
				deleteMap( info );
				// Steps back one index so that, once the deleted entry leaves this list, the entry
				// shifted into slot i is not skipped.
				i--;
			}
			else
			{
				continue;
			}
			
			// isUpdateStatus returned true either because the map had no version or because the
			// catalog holds a newer one; the catalog item is fetched again to queue it.
			MapItem mapItem = mAllCitys.searchMap( info.mCityName, info.mMapType );
			mDownLoading.startDownLoad( info.mCityName, mapItem );
		}
	}
	
	/**
	 * 开始下载地图
	 */
	public boolean downLoadMap( String city, MapItem mapItem )
	{
		boolean flag = false;
		
		if( mDownLoading.startDownLoad( city, mapItem ) == 0 )
			flag = true;
		return flag;
	}
	
	/**
	 * 暂停下载地图
	 */
	public boolean pauseDownLoadMap( MapDownloadItem mapDown )
	{
		boolean flag = false;
        
		if( mDownLoading.stopDownLoad( mapDown ) == 0 )
			flag = true;
		return flag;
	}
	
	/**
	 * 暂停所有下载地图
	 */
	public boolean pauseAllDownLoadMap( )
	{
		// True when at least one download was stopped.
		int count = mDownLoading.stopAll();
		
		if( count > 0 )
			return true;
		else
			return false;
	}
	
	/**
	 * 重新下载地图
	 */
	public boolean restoreDownLoadMap( MapDownloadItem mapDown )
	{
		boolean flag = false;
        
		if( mDownLoading.startDownLoad( mapDown ) == 0 )
			flag = true;
		return flag;
	}
	
	public void stopAllThread()
	{
		mDownLoading.StopAllDownThread();
	}
	
	public static int getDownloadingCount()
	{
		// Static so callers can ask without creating the manager.
		if( mOfflineMapMan == null )
			return 0;
		else
		    return mOfflineMapMan.mDownLoading.getDownloadingCount();
	}
	
	public static int getMaxDownLoadingCount()
	{
		return OfflineMapDownloadMan.MAX_DOWNLOAD_SIZE;
	}
	
	// 网络连接/sd卡状态通知
	// 1 wifi断开, 2 wifi连接
	// 3 断开sd, 4 连接sd
	public interface OfflineNoticeListener
	{
		public void onOfflineNotice( int noticeType );
	}
	
	// 地图下载状态通知
	public interface OfflineDownLoadListener
	{
		public void onDownLoadStart( String city, int mapType, int downLoadLen );
		public void onDownLoadStop( String city, int mapType, int downLoadLen );
		public void onDownLoadData( String city, int mapType, int downLoadLen );
		public void onDownLoadOver( String city, int mapType, int downLoadLen );
		public void onDownLoadDelete( String city, int mapType, int downLoadLen );
	}
}
