/*
 * Fetches a weather forecast for one weather code and reports it through OnGetWeatherListener.
 * startSearch stores the code and hands off to the base protocol, which this object registered
 * itself with as listener. onProtocolBegin posts the request and parses the reply into
 * mWeatherList. onProtocolEnd reports that shared field: the list on success, or -1 when it is
 * still null.
 */
package com.fenvalio.engine.weather;

import com.fenvalio.android.core.BaseProtocol;
import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.android.core.OnBaseProtocolListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherProtocol extends BaseProtocol implements OnBaseProtocolListener {

	private String mWeatherCode = "";
	private ArrayList<WeatherInfo> mWeatherList = null;
	private OnGetWeatherListener mListener = null;

	public WeatherProtocol(OnGetWeatherListener listener) {
		super.setListener(this);
		mListener = listener;

	}

	/**
	 * A null or empty code is rejected without starting a request.
	 */
	public boolean startSearch(String weatherCode) {

		if (weatherCode == null || weatherCode.length() == 0) {
			return false;
		}
		mWeatherCode = weatherCode;

		return super.startSearch();
	}

	@Override
	public void onProtocolBegin() {

		// The field is cleared first so that a failed request reports an error instead of a list
		// from an earlier search.
		mWeatherList = null;
		String postStr = null;

		JSONObject objSearch = new JSONObject();
		try {
			objSearch.put("weatherCode", mWeatherCode);
			objSearch.put("days", 4);
			postStr = objSearch.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("postStr", postStr));
		params.add(new BasicNameValuePair("type", "weather"));

		String strURL = LoadServicesURL.getSearchService();

		// The JSON body travels as a form field named postStr alongside a type field. A null
		// buffer leaves mWeatherList null.
		ByteArrayBuffer buf = getByteArrayBuffer(super.postRequest(strURL, params));
		if (buf != null) {
			String str = new String(buf.toByteArray());
			mWeatherList = parse(str);
		}
	}

	@Override
	public void onProtocolEnd() {
		// An empty reply array gives an empty list, not null, so it is reported as success with no
		// entries.
		if (mWeatherList == null) {
			mListener.onGetWeather(-1);
		} else {
			mListener.onGetWeather(mWeatherCode, mWeatherList);
		}
	}

	/**
	 * Items that fail JsonParser are dropped. A non-object element makes the cast throw, and the
	 * general catch then returns null for the whole reply.
	 */
	private ArrayList<WeatherInfo> parse(String json) {
		try {
			JSONArray jArray = new JSONArray(json);

			ArrayList<WeatherInfo> weathers = new ArrayList<WeatherInfo>();

			for (int i = 0; i < jArray.length(); i++) {
				WeatherInfo weather = new WeatherInfo();
				JSONObject jObjItem = (JSONObject) jArray.get(i);
				if (weather.JsonParser(jObjItem)) {
					weathers.add(weather);
				}
			}
			return weathers;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
