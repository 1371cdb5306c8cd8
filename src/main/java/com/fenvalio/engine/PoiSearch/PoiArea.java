/*
 * Reads one area result from a JSON object into a city name, a center position, a map level and
 * two corner points, and exposes them through getters. Keys are read one by one, and an absent or
 * null key leaves that field at its default. parse must run before the getters return anything
 * other than defaults.
 */
package com.fenvalio.engine.PoiSearch;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.maps.GeoPointEx;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiArea {
	protected String		mCityName =  null;										// 城市名称
	protected PosInfo		mPtCenter =  null;										// 中心点坐标
	protected int			mMapLevel =  0 ;										// 地图级别
	protected GeoPoint		mMapBound1 =  null;											// 地图范围                  
	protected GeoPoint		mMapBound2 =  null;
	/**
	//* @brief 	 根据json，初始化POI范围信息类(错误返回false)
	//* @param	oRoot		json数据结构
	*/

	public boolean parse(JSONObject oRoot ) {
		boolean bRet = true;
		
		try {
			if( !oRoot.isNull("name") ) {
				this.mCityName = oRoot.getString( "name");
			}
			if( !oRoot.isNull("level") ) {
				this.mMapLevel = oRoot.getInt( "level");									// 地图级别
			}
			
			if( !oRoot.isNull("lonlat") ) {
				String strPos = oRoot.getString( "lonlat");
				this.mPtCenter = new PosInfo();								// 中心点坐标
				this.mPtCenter.parse( strPos );
			}
			
			// "bound" is a comma-separated list, and its first four numbers become two corners, x
			// then y for each. For example, "1,2,3,4" gives corner one (1,2) and corner two (3,4).
			// A list with fewer than four parts leaves both corners null.
			if( !oRoot.isNull("bound") ) {
				String strPos = oRoot.getString( "bound");
				String strX[] =  strPos.split(",");
				if (strX.length >= 4) {
					double dPoint1X = Double.parseDouble(strX[ 0 ]);
					double dPoint1Y = Double.parseDouble(strX[ 1 ]);
					mMapBound1 = GeoPointEx.Double2GeoPoint(dPoint1X, dPoint1Y);                 
					double dPoint2X = Double.parseDouble(strX[ 2 ]);
					double dPoint2Y = Double.parseDouble(strX[ 3 ]);
					mMapBound2 = GeoPointEx.Double2GeoPoint(dPoint2X, dPoint2Y);	
				}
			}
			
		} catch (JSONException e) {
			// A JSON type error stops parsing at that key and returns false. Fields read before it
			// keep their values.
			e.printStackTrace( );
			bRet = false;
		}
		
		return bRet;
	}

	/**
	//* @brief	返回查询城市名称
	*/
	public String getName( ){
		return this.mCityName;
	}

	/**
	//* @brief  返回查询城市中心点坐标
	*/
	public GeoPoint getPoint( ){
		// Returns null when the JSON had no "lonlat" key.
		return this.mPtCenter == null ? null : this.mPtCenter.getPoint( );
	}

	/**
	//* @brief   返回地图级别
	*/
	public int getMapLevel( ){
		return this.mMapLevel == 0 ? 12 : this.mMapLevel;				// 未指定级别时默认为12级
	}

}
