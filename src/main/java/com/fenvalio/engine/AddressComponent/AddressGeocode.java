/*
 * Turns a coordinate into a structured address. startSearch stores the point and clears the
 * previous result. The base protocol, given this object as its listener, then calls
 * onProtocolBegin, which posts the point as a JSON body of type geocode to the search service and
 * parses the reply into a Geocode, and onProtocolEnd, which hands the point and the result to the
 * caller's listener. The point and the result are shared through mPoint and mGeocode. A null
 * Geocode reaches the listener whenever the body cannot be built, no response buffer arrives, or
 * the reply fails to parse.
 */
package com.fenvalio.engine.AddressComponent;

import com.fenvalio.android.core.BaseProtocol;
import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.android.core.OnBaseProtocolListener;
import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.maps.GeoPointEx;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <strong>功能说明</strong>：地址结构化服务，用坐标位置获取地址信息<br/>
 */
public class AddressGeocode extends BaseProtocol implements OnBaseProtocolListener {
	
	private static final String mAppKey = "YOUR_APP_KEY";									// appkey
    private GeoPoint mPoint = null;															// 请求时传入的坐标
    private Geocode mGeocode = null;														// 返回的Geocode
    private OnGetGeocodeListener mListener = null;											// 返回接口 
    
    /**
     * 获取地址信息接口，用坐标位置获取地址信息
     * @param listener
     */
    public AddressGeocode(OnGetGeocodeListener listener)
    {
    	super();

    	// Registers this object for the begin and end callbacks; the timeouts are assigned after
    	// super() so they replace whatever the base constructor set.
    	setListener(this);
    	TIME_OUT_CONNECTION = 20000;
    	TIME_OUT_LONG = 20000;

    	mListener = listener;
    }
    
    /**
     * 通过坐标位置获取地址信息
     * @param gp	请求坐标
     * @return		当前请求是否正确传入参数并启动
     */
    public boolean startSearch(GeoPoint gp){
    	mPoint = gp;
    	// Cleared here so a failed request reports null rather than the previous search's address.
    	mGeocode = null;
    	return super.startSearch();
    }

    @Override
    public void onProtocolBegin() {
    	
        JSONObject objSearch = new JSONObject();
        String postStr = null;
        try {
    		objSearch.put("lon", GeoPointEx.getdX(mPoint));
    		objSearch.put("lat", GeoPointEx.getdY(mPoint));
    		objSearch.put("appkey", mAppKey);
    		objSearch.put("ver", 1);
    		postStr = objSearch.toString();
        } catch (JSONException e) { 
            e.printStackTrace(); 
            return;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("postStr", postStr));
        params.add(new BasicNameValuePair("type","geocode"));

        // A null buffer means no usable response, so mGeocode stays null.
        ByteArrayBuffer buf = getByteArrayBuffer(super.postRequest(LoadServicesURL.getSearchService(), params));
        if(buf == null){
        	return;
        }
        
        String str = new String(buf.toByteArray());
        Geocode geoCode = new Geocode();
        // A fresh Geocode is parsed for each reply and kept only when parse reports success, so
        // partial data from a failed parse never reaches the listener.
        if(geoCode.parse(str)){
        	mGeocode = geoCode;
        }
    }

    


	@Override
	public void onProtocolEnd() {
		mListener.onGetGeocode(mPoint, mGeocode);
	}
	
	/**
	 * 返回接口，用于获取查询到的地址信息
	 */
    public interface OnGetGeocodeListener{
    	public void onGetGeocode(GeoPoint gp, Geocode geoCode);
    }
}
