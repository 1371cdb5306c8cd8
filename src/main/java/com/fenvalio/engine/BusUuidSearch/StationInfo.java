package com.fenvalio.engine.BusUuidSearch;

import com.fenvalio.engine.PoiSearch.PosInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公交站点类
 */
public class StationInfo {
	/**
	 * Updates a bus station from a JSON object with "uuid", "name" and "lonlat" keys, which map to
	 * these three fields.
	 */
	public String mStationName = null;  //公交站点名称
	public int  mUuid = 0; 				//公交站点索引
	public PosInfo mLatlons = null;		//公交站点经纬度
	
	private static final String TAG_STATION_NAME = "name",
								TAG_UUID = "uuid",
								TAG_LONLAT = "lonlat";
	
	public StationInfo() {
		// The position is created up front so parseStation can parse "lonlat" into it.
		mLatlons = new PosInfo();
	}

	public StationInfo(double lng, double lat, String name) {
		mLatlons = new PosInfo(lng, lat);
		mStationName = name;
	}
	
	/**
	 * 解析JSON格式的公交线上的站点
	 * @param j
	 * @return
	 */
	public boolean parseStation(JSONObject j) {
		boolean bRet = false;
		try {
			if (!j.isNull(TAG_UUID)) {
				try {
					// A non-numeric uuid is logged and the previous value kept, without failing
					// the parse.
					mUuid = Integer.valueOf(j.getString(TAG_UUID));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			if (!j.isNull(TAG_STATION_NAME))
				mStationName = j.getString(TAG_STATION_NAME);
			if (!j.isNull(TAG_LONLAT)) {
				String strLonlat = j.getString(TAG_LONLAT);
				mLatlons.parse(strLonlat);
			}
			
			// Returns true unless a JSONException occurs; absent keys just leave their fields as
			// they were.
			bRet = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bRet;
	}
}
