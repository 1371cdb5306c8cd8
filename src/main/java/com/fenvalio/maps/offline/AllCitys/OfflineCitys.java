/*
 * Keeps the province and city catalog of offline maps, read from offline3.1.xml under a cache
 * directory. setPath must be called first: it stores the directory and re-exports the bundled XML
 * from assets when the file is missing or the version stamp changed. searchAllCitys parses the
 * file on a worker thread, publishes the result on the handler's thread and then starts a
 * background refresh of the XML from the offline-map service; searchMap and searchCitys query the
 * published list.
 */
package com.fenvalio.maps.offline.AllCitys;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.maps.Utils.UtilsAssetsFile;
import com.fenvalio.maps.Utils.UtilsFile;
import com.fenvalio.maps.Utils.UtilsURLToFile;

import java.io.File;
import java.util.ArrayList;

public class OfflineCitys
{
	/**
	 * File names are appended directly, so this must end with a separator, e.g. "/sdcard/maps/"
	 * gives "/sdcard/maps/offline.ver".
	 */
	private String						mPath = null;
	private ArrayList<ProvinceItem> 	mMapList = null;
	/**
	 * One-shot callback: it is cleared after its first delivery, so the later refresh only reports
	 * when the first load produced nothing.
	 */
	private OnGetMapsResult				mListener = null;
	/**
	 * Created with no Looper argument, so it posts to the thread that constructed this object.
	 */
	private Handler                 	mHandler = new Handler();
	
	/**
     * 拷贝本地默认XML
     */
	public void setPath( String strPath, Context context )
	{
		mPath = strPath;
		
		String  strFile = "";
		String  strVerFile = "";
		String  strVer = "";
		String  strURL = "";
		String  strLastVer = "";
		boolean bRet = false;
		
		// 获取离线地图服务地址
		strURL = LoadServicesURL.getOfflineMapService();
		
		strVerFile = strPath + "offline.ver";
		strLastVer = UtilsFile.readFile( strVerFile );
		// The stamp combines a fixed format tag with the service URL, so changing either forces
		// the bundled XML to be copied over any downloaded one.
		strVer = "Ver3.1--" + strURL;
       	Log.i( "TDT-SDK", "VecMapView offlineVer = " + strVer );
		if( strLastVer == null || strLastVer.equals( strVer )==false )
		{
			Log.i( "TDT-SDK", "VecMapView Last StyleVer = " + strLastVer );
			bRet = true;
			UtilsFile.deleteFile( strVerFile );  // 删除旧版本文件
			UtilsFile.writeToFile( strVerFile, strVer );
		}
		
		strFile = strPath + "offline3.1.xml";  // 本地地址
		
		File file = new File( strFile );
		if( file.exists() == false ||
			bRet == true )
		{
			UtilsFile.createFolder( strPath ); // 创建目录
			UtilsAssetsFile.exportAssetFile( context, "offline3.1.xml", strFile, true );
		}
	}
	
	public interface OnGetMapsResult
	{
		public void onGetResult( ArrayList<ProvinceItem> mapList, int flag );
	}

	public void searchAllCitys( OnGetMapsResult listener )
	{
		mListener = listener;
		
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				ArrayList<ProvinceItem> arrList = loadXMLFile( mPath );
				
				mHandler.post( new Runnable() {
					@Override
					public void run()
					{
						// If parsing failed the listener stays set, letting the reload after a
						// download deliver the list instead.
						if ( mListener != null && arrList != null )
						{
							// 城市列表
							mMapList = arrList;
							mListener.onGetResult( arrList, 0 );
							mListener = null;
						}
						
						// 延迟下载
						String strFile = mPath + "offline3.1.xml"; // 本地地址
						// Runs on the handler's thread; updateXMLFile returns early unless
						// UtilsURLToFile reports the file needs updating.
						updateXMLFile( strFile );
					}
				});
			}
		};
		thread.start();
	}
	
	public ArrayList<ProvinceItem> getMapList()
	{
		return mMapList;
	}
	
	/**
	 * Returns the item of the requested type for the first city whose name matches exactly; the
	 * search stops there even when that city has no item for the type.
	 */
	public MapItem searchMap( String cityName, int mapType )
	{
		MapItem mapItem = null;
		
		if (mMapList == null || mMapList.size() == 0)
		{
			return mapItem;
		}
		
		for (ProvinceItem provinceItem : mMapList)
		{
			if (provinceItem.mCityList == null)
			{
				continue;
			}
			
			for (CityItem cityItem : provinceItem.mCityList)
			{
				if (cityItem.mCityName.equals( cityName ) == true)
				{
					return cityItem.getItem( mapType );
				}
			}
		}
		
		return mapItem;
	}
	
	/**
	 * Collects cities whose name contains strKey, keeping the first city seen for each name;
	 * returns null when no catalog is loaded and an empty list when nothing matches.
	 */
	public ArrayList<CityItem> searchCitys( String strKey )
	{
		if ( mMapList == null || mMapList.size() == 0 )
		{
			return null;
		}
		
		ArrayList<CityItem> searchList = new ArrayList<CityItem>();

		for ( ProvinceItem provinceItem : mMapList )
		{
			if ( provinceItem.mCityList == null )
			{
				continue;
			}
			
			for ( CityItem cityItem : provinceItem.mCityList )
			{
				if ( cityItem.mCityName.contains( strKey ) == true )
				{
					if ( isCityItemExist( searchList, cityItem.mCityName ) == false )
					{
						searchList.add( cityItem );
					}
				}
			}
		}
		
		if ( searchList.size() > 0 )
		{
			return searchList;
		}
		
		return searchList;
	}
	
	private boolean isCityItemExist( ArrayList<CityItem> cityList, String strCityName )
	{
		for ( int i = 0; i < cityList.size(); i++ )
		{
			if ( cityList.get( i ).mCityName.equals( strCityName ) == true )
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * An empty parse result is treated like a failed one, so callers see null in both cases.
	 */
	private ArrayList<ProvinceItem> loadXMLFile( String strPath )
	{
		String strFile = strPath + "offline3.1.xml";
		OfflineCitysParser parser = new OfflineCitysParser();
		
		ArrayList<ProvinceItem> ret = parser.parserXML( strFile );
		// 验证城市列表
		if ( ret == null )
		{
			return null;
		}
		else if ( ret.size() <= 0 )
		{
			return null;
		}
		return ret;
	}
	
	private void updateXMLFile( String strFile )
	{
		boolean bRet = false;
		bRet = UtilsURLToFile.isNeedsUpdateFile( strFile, 30 );
		if ( bRet == false )
		{
			return;
		}
		
		UtilsURLToFile down = new UtilsURLToFile();
		
		UtilsURLToFile.DownLoadToFileinterface callback = new UtilsURLToFile.DownLoadToFileinterface() {
			@Override
			public void DownLoadOver( int iCode, String strText )
			{
				// 加载城市列表
				Thread thread;
				// The download result code is not inspected: the file is re-parsed either way and,
				// if the listener is still set, the new list replaces mMapList even when it is
				// null.
				thread = new Thread()
				{
					@Override
					public void run()
					{
						final ArrayList<ProvinceItem> arrList = loadXMLFile( mPath );
						mHandler.post( new Runnable() {
							@Override
							public void run()
							{
								if ( mListener != null )
								{
									// 更新城市列表
									mMapList = arrList;
									mListener.onGetResult( arrList, 0 );
									mListener = null;
								}
							}
						});
					}
				};
				thread.start();
			}
		};
		
		// start down load thread
		String strURL = LoadServicesURL.getOfflineMapService();
		down.StartDownLoadThread( strURL, strFile, callback );
	}
}
