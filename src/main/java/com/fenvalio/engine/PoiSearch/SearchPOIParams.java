/*
 * Collects the parameters of a POI search (query type, keyword, admin code, around-center and
 * radius, visible map bounds, zoom level, user location and paging) and serializes them in
 * packageJson as the JSON request body. Each setSearch method sets the type and its related
 * fields, then calls setBoundAndScale to capture the map's viewport, zoom and MyLocationOverlay
 * position. packageJson reads mUserPoint without a null check, so a setter or setBoundAndScale
 * with a non-null MapView must run before it. The copy constructor has the same need for mMapLevel
 * and mUserPoint.
 */
package com.fenvalio.engine.PoiSearch;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.MyLocationOverlay;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.maps.GeoPointEx;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchPOIParams {
	// 查询类型
	public final static int ST_SEARCH_KEYWORD = 1; // 关键字查询
	public final static int ST_SEARCH_VISION = 2; // 视野内查询
	public final static int ST_SEARCH_AROUND = 3; // 周边查询
	public final static int ST_SEARCH_SUGGEST = 4; // 搜索建议
	public final static int ST_SEARCH_POIONLY = 7; // 单纯查询poi点，没有别的地图类型数据
	/**
	 * Assigned once in the static block below; used as the page size in GetViewNumber.
	 */
	public final static int SP_SEARCHMAXCONTER; // 每页显示的条数
	private final static String QUERY_TERMINAL_ANDROID = "11100";

	static {
		SP_SEARCHMAXCONTER = 10;
	}

	/**
	 * Position within a 10-item page: 23 gives 3, and a negative pageNum gives a negative
	 * remainder.
	 */
	public static int GetViewNumber(int pageNum) {
		return (pageNum % SP_SEARCHMAXCONTER);
	}

	/**
	 * Values match the ST_SEARCH constants above and are sent as "queryType".
	 */
	protected int mQuerytype = 1; // 1：关键字查询2：视野内查询3：周边查询4:搜索建议7:单纯查询poi点，没有别的地图类型数据
	protected String mKeyWord = "";
	protected int mAdminCode = 0;
	protected PoiInfo mGeoCenter = null; // 周边查询
	protected int mDistance = 0; // 周边查询
	protected String mMapbound = "";
	protected GeoPoint mUserPoint = null;
	protected int mStartNum = 0;
	/**
	 * Sent as "count" in the request; unrelated to SP_SEARCHMAXCONTER.
	 */
	protected int mPageCnt = 300;
	protected String mMapLevel;

	public SearchPOIParams() {

	}

	public SearchPOIParams(SearchPOIParams params) {
		if (params != null) {
			this.mQuerytype = params.mQuerytype;
			// Throws NullPointerException if the source keyword was set to null.
			this.mKeyWord = new String(params.mKeyWord);
			this.mAdminCode = params.mAdminCode;
			if (params.mGeoCenter != null)
				this.mGeoCenter = new PoiInfo(params.mGeoCenter);
			this.mDistance = params.mDistance;
			this.mMapbound = new String(params.mMapbound);
			// The source must have had setBoundAndScale run with a MapView, or the null mMapLevel
			// and mUserPoint throw here.
			this.mMapLevel = new String(params.mMapLevel);
			this.mUserPoint = new GeoPoint(params.mUserPoint.getLatitudeE6(),
					params.mUserPoint.getLongitudeE6());
			this.mStartNum = params.mStartNum;
			this.mPageCnt = params.mPageCnt;
		}
	}

	public int getPageCnt() {
		return mPageCnt;
	}

	public String getKeyword() {
		return mKeyWord;
	}

	/**
	 * Returns the center only for around queries, even if mGeoCenter is set for other types.
	 */
	public PoiInfo getNearBy() {
		if (mQuerytype == ST_SEARCH_AROUND)
			return mGeoCenter;
		return null;
	}

	public void setSearchPoi(String keyWord, int gbcode, MapView mapView) {
		mQuerytype = ST_SEARCH_KEYWORD;
		mKeyWord = keyWord;
		mAdminCode = gbcode;
		mGeoCenter = null;
		mDistance = 0;
		setBoundAndScale(mapView);
	}

	public void setSearchVision(String keyWord, MapView mapView) {
		mQuerytype = ST_SEARCH_VISION;
		mKeyWord = keyWord;
		mAdminCode = 0;
		mGeoCenter = null;
		mDistance = 0;
		setBoundAndScale(mapView);
	}

	public void setSearchAround(String keyWord, GeoPoint geoCenter, int distance, MapView mapView) {
		mQuerytype = ST_SEARCH_AROUND;
		mKeyWord = keyWord;
		mAdminCode = 0;
		mDistance = distance;
		// Converts the GeoPoint to degrees in a new PoiInfo; the other overload stores the
		// caller's PoiInfo itself.
		mGeoCenter = new PoiInfo();
		mGeoCenter.mDx = GeoPointEx.getdX(geoCenter);
		mGeoCenter.mDy = GeoPointEx.getdY(geoCenter);
		setBoundAndScale(mapView);
	}

	public void setSearchAround(String keyWord, PoiInfo geoCenter, int distance, MapView mapView) {
		mQuerytype = ST_SEARCH_AROUND;
		mKeyWord = keyWord;
		mAdminCode = 0;
		mDistance = distance;
		// Stores the caller's object, so later changes to it alter this request.
		mGeoCenter = geoCenter;
		setBoundAndScale(mapView);
	}

	public void setSearchSuggest(String keyWord, MapView mapView) {
		mQuerytype = ST_SEARCH_SUGGEST;
		mKeyWord = keyWord;
		mAdminCode = 0;
		mGeoCenter = null;
		mDistance = 0;
		setBoundAndScale(mapView);
	}
	
	public void setSearchPoiOnly(String keyWord, int gbcode, MapView mapView) {
		mQuerytype = ST_SEARCH_POIONLY;
		mKeyWord = keyWord;
		mAdminCode = gbcode;
		mGeoCenter = null;
		mDistance = 0;
		setBoundAndScale(mapView);
	}

	private GeoPoint getLocatePoint(MapView mapView) {
		// Returns (0,0) for a null map, a map without MyLocationOverlay, or an overlay without a
		// fix; only the first such overlay is used.
		GeoPoint point = new GeoPoint(0, 0);
		if (mapView == null)
			return point;
		List<Overlay> list = mapView.getOverlays();
		for (int i = 0; i < list.size(); ++i) {
			Overlay layer = list.get(i);
			if (layer instanceof MyLocationOverlay) {
				point = ((MyLocationOverlay) layer).getMyLocation();
				if (point == null)
					point = new GeoPoint(0, 0);
				return point;
			}
		}
		return point;
	}

	public void setBoundAndScale(MapView mapView) {
		// A null map leaves the previous bounds, level and user point unchanged.
		if (mapView != null) {
			// Top-left and bottom-right screen corners give a bound string "left,top,right,bottom"
			// in degrees, such as "116.3,40.0,116.5,39.8".
			GeoPoint pt1 = mapView.getProjection().fromPixels(0, 0);
			GeoPoint pt2 = mapView.getProjection().fromPixels(mapView.getWidth(), mapView.getHeight());
			double Xleft = (double) pt1.getLongitudeE6() / 1e6;
			double Ytop = (double) pt1.getLatitudeE6() / 1e6;
			double Xright = (double) pt2.getLongitudeE6() / 1e6;
			double Ybottom = (double) pt2.getLatitudeE6() / 1e6;
			mMapbound = new StringBuilder(String.valueOf(Xleft)).append(",").append(Ytop).append(",")
					.append(Xright).append(",").append(Ybottom).toString();
			mMapLevel = String.valueOf(mapView.getZoomLevel());
			mUserPoint = getLocatePoint(mapView);
		}
	}

	protected String packageJson() {
		JSONObject objSearch = new JSONObject();
		try {
			objSearch.put("keyWord", mKeyWord);
			objSearch.put("mapBound", mMapbound);

			// All numeric values are sent as strings.
			objSearch.put("queryType", String.valueOf(mQuerytype));

			// If no MapView was ever given, mMapLevel is null and this sends the text "null".
			objSearch.put("level", String.valueOf(mMapLevel));

			objSearch.put("start", String.valueOf(mStartNum));

			objSearch.put("count", String.valueOf(mPageCnt));

			// Requires mGeoCenter, which both setSearchAround methods set unless passed a null
			// PoiInfo.
			if (mQuerytype == ST_SEARCH_AROUND) {
				objSearch.put("queryRadius", String.valueOf(mDistance));
				// %f gives six decimals, e.g. "116.400000,39.900000". The decimal separator is
				// always a dot.
				String setRange = String.format(Locale.US, "%f,%f", mGeoCenter.mDx, mGeoCenter.mDy);
				objSearch.put("pointLonlat", setRange);
			}

			// 0 means no admin code, and the key is then omitted.
			if (mAdminCode != 0) {// 有设置行政区才有
				objSearch.put("specifyAdminCode", String.valueOf(mAdminCode));
			}

			GeoPoint pt = mUserPoint;
			String plocation;
			// E6 to degrees, longitude first: longitude 116400000 and latitude 39900000 give
			// "116.4,39.9".
			plocation = new StringBuilder(String.valueOf(pt.getLongitudeE6() / 1e6)).append(",")
					.toString();
			plocation = new StringBuilder(String.valueOf(plocation)).append(pt.getLatitudeE6() / 1e6)
					.toString();
			objSearch.put("positionLonlat", plocation);

			objSearch.put("queryTerminal", QUERY_TERMINAL_ANDROID);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return objSearch.toString();
	}
}
