/*
 * Holds a reverse-geocode reply as public fields and fills them from its JSON text. parse walks
 * status, then result, then result.addressComponent, copying each key only when it is present and
 * not null, so absent keys leave the field at its initial null or 0. It reports success only when
 * all three levels exist. Fields read before a failure or a JSONException stay set, which is why
 * the caller discards the object unless parse returns true.
 */
package com.fenvalio.engine.AddressComponent;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.maps.GeoPointEx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <strong>功能说明</strong>：根据AddressGeocode的结果进行封装<br/>
 */
public class Geocode {

	public  int mStatus = 0;				// 状态码							
	public  String mFullName = null;		// 标准地址		
	
	//addressComponent: 标准地址结构对象
	public  String mPoiName = null;			// POI名字	
	public  int mPoiDistance = 0;			// POI距离
	public  String mPoiPosition = null;		// POI方位
	public  String mRoad = null;			// 驶出路段
	public  int mRoadDistance = 0;			// 驶出路段距离
	public  String mAddress = null;			// 门牌号
	public  int mAddDistance = 0;			// 门牌号距离
	public  String mAddPosition = null;		// 在门牌号的方位
	public  String mCity = null;			// 城市
	/**
	 * Built from the lon and lat keys inside addressComponent, not from the point that was sent in
	 * the request.
	 */
	public  GeoPoint mGeoPoint = null;		// 正向地理编码坐标
	
	/************************************************************************/
	/*                       JSON字段名                                      */
	/************************************************************************/
	private static final String	TAG_STATUS = "status";
	private static final String	TAG_RESULT = "result";
	private static final String	TAG_FORMATTED_ADDRESS = "formatted_address";
	private static final String	TAG_ADDRESSCOMPONENT = "addressComponent";
	private static final String TAG_POI = "poi";
	private static final String TAG_POI_DISTANCE = "poi_distance";
	private static final String TAG_POI_POSITION = "poi_position";
	private static final String	TAG_ROAD = "road";
	private static final String	TAG_ROAD_DISTANCE = "road_distance";
	private static final String	TAG_ADDRESS = "address";
	private static final String TAG_ADDRESS_DISTANCE = "address_distance";
	private static final String TAG_ADDRESS_POSITION = "address_position";
	private static final String	TAG_CITY = "city";
	private static final String TAG_LON = "lon";
	private static final String TAG_LAT = "lat";
	
	protected boolean parse(String strJson){
		boolean rc = false;
		try {
			JSONObject jAllInfo = new JSONObject(strJson);
			if(!jAllInfo.isNull(TAG_STATUS)){
				// Status is stored as soon as it is found, even if result or addressComponent
				// later turns out to be missing and parse returns false.
				mStatus = jAllInfo.getInt(TAG_STATUS);
				
				JSONObject resObj = null;
				if(!jAllInfo.isNull(TAG_RESULT)){
					resObj = jAllInfo.getJSONObject(TAG_RESULT);
				}
				
				if(resObj != null){
					// formatted_address sits directly under result, beside addressComponent rather
					// than inside it.
					if(!resObj.isNull(TAG_FORMATTED_ADDRESS)){
						mFullName = resObj.getString(TAG_FORMATTED_ADDRESS);
					}
					
					JSONObject compObj = null;
					if(!resObj.isNull(TAG_ADDRESSCOMPONENT)){
						compObj = resObj.getJSONObject(TAG_ADDRESSCOMPONENT);
					}
					
					if(compObj != null){
						if(!compObj.isNull(TAG_POI)){
							mPoiName = compObj.getString(TAG_POI);
						}
						if(!compObj.isNull(TAG_POI_DISTANCE)){
							mPoiDistance = compObj.getInt(TAG_POI_DISTANCE);
						}
						if(!compObj.isNull(TAG_POI_POSITION)){
							mPoiPosition = compObj.getString(TAG_POI_POSITION);
						}
						if(!compObj.isNull(TAG_ROAD)){
							mRoad = compObj.getString(TAG_ROAD);
						}
						if(!compObj.isNull(TAG_ROAD_DISTANCE)){
							mRoadDistance = compObj.getInt(TAG_ROAD_DISTANCE);
						}
						if(!compObj.isNull(TAG_ADDRESS)){
							mAddress = compObj.getString(TAG_ADDRESS);
						}
						if(!compObj.isNull(TAG_ADDRESS_DISTANCE)){
							mAddDistance = compObj.getInt(TAG_ADDRESS_DISTANCE);
						}
						if(!compObj.isNull(TAG_ADDRESS_POSITION)){
							mAddPosition = compObj.getString(TAG_ADDRESS_POSITION);
						}
						if(!compObj.isNull(TAG_CITY)){
							mCity = compObj.getString(TAG_CITY);
						}
						
						// Missing coordinates default to 0, so a reply without lon or lat still
						// yields a point at (0, 0) and still counts as success.
						double dLon = 0, dLat = 0;
						if(!compObj.isNull(TAG_LON)){
							dLon = compObj.getDouble(TAG_LON);
						}
						if(!compObj.isNull(TAG_LAT)){
							dLat = compObj.getDouble(TAG_LAT);
						}
						mGeoPoint = GeoPointEx.Double2GeoPoint(dLon, dLat);
						// Success needs status, result and addressComponent together; a reply with
						// a status but no result returns false.
						rc = true;
					}
				}
			}
		} catch (JSONException e) { 
			e.printStackTrace(); 
		}
		
		return rc;
	}
}
