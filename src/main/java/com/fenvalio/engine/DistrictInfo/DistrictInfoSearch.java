/*
 * Looks up district information for a map point by posting a JSON query to the search service,
 * then hands the parsed DistrictInfo to a listener. startSearch stores the params and starts the
 * inherited search. onProtocolBegin builds and sends the request and parses the reply into
 * mDistrictInfo. onProtocolEnd reports either that object or error -1. mParams is state shared
 * between these calls, so it must be set before the search starts.
 */
package com.fenvalio.engine.DistrictInfo;

import com.fenvalio.android.core.BaseProtocol;
import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.android.core.OnBaseProtocolListener;
import com.fenvalio.maps.GeoPointEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class DistrictInfoSearch extends BaseProtocol implements OnBaseProtocolListener {
	public interface OnGetDistrictInfoListener
	{
		public void onGetDistrictInfo(DistrictInfo districtInfo);
		
		public void onGetDistrictInfo(int errorCode);
	}
	
	private DistrictInfoParams mParams = null;
	private DistrictInfo mDistrictInfo = null;
	private OnGetDistrictInfoListener mListener = null;
	
	public DistrictInfoSearch(OnGetDistrictInfoListener listener)
	{
			
		super.setListener(this);	
		mListener = listener;
	}
	
	/**
	 * params must be non-null and have a point, because onProtocolBegin reads mParams.mPoint
	 * without checking it.
	 */
	public boolean startSearch(DistrictInfoParams params)
	{
		mParams = params;
		return super.startSearch();
	}

	@Override
	public void onProtocolBegin() {
		JSONObject objSearch = new JSONObject();
		String strValue,postStr;
		// Cleared first so that a failed request reports -1 rather than an earlier result.
		mDistrictInfo = null;
		try
		{
			strValue = GeoPointEx.toDoubleString(mParams.mPoint);
			objSearch.put("lonlat", strValue);
			objSearch.put("level", mParams.mLevel);
			if(mParams.mMapBound != null)
			{
				// Order is left, top, right, bottom, each printed with %f in Locale.US.
				strValue = String.format(Locale.US,"%f,%f,%f,%f", mParams.mMapBound.left, mParams.mMapBound.top, mParams.mMapBound.right, mParams.mMapBound.bottom);
				// For a bound of left 116.25, top 40.5, right 116.5 and bottom 40.25, this gives
				// 116.250000,40.500000,116.500000,40.250000.
				objSearch.put("bound", strValue);
			}
			objSearch.put("zoom", mParams.mMapLevel);
			
			postStr = objSearch.toString();
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			return;
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("postStr", postStr));
		params.add(new BasicNameValuePair("type", "changeCity"));
		
		ByteArrayBuffer bb = getByteArrayBuffer(super.postRequest(LoadServicesURL.getSearchService(), params));
		if(bb != null)
		{
			String response = new String(bb.toByteArray());
			mDistrictInfo = new DistrictInfo();
			if(!mDistrictInfo.parse(response))
			{
				mDistrictInfo = null;
			}
		}
	}

	@Override
	public void onProtocolEnd() {
		if(mDistrictInfo != null)
		{
			// mListener is called with no null check, so the constructor needs a non-null
			// listener.
			mListener.onGetDistrictInfo(mDistrictInfo);
		}
		else
		{
			mListener.onGetDistrictInfo(-1);
		}
	}

}
