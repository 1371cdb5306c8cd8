/*
 * Parses one group of the city table from a JSON string: a "key" index, a declared "count" and a
 * "citys" array. Each array element becomes a WeatherCity.
 */
package com.fenvalio.engine.weather;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherCode {
	private static final String TAG_KEY = "key";
	private static final String TAG_COUNT = "count";
	private static final String TAG_CITYS = "citys";

	public String mIndex = null;
	public int mCount = 0;
	public ArrayList<WeatherCity> mCitys = null;

	/**
	 * Succeeds only when at least one city parsed. An empty string, a count of zero or less, or a
	 * missing or empty "citys" array fails before any city is read.
	 */
	public boolean parseGroup(String strJson) {

		boolean isSuccess = false;

		if (strJson == null || strJson.length() == 0) {
			return isSuccess;
		}

		try {
			JSONObject obj = new JSONObject(strJson);
			if (!obj.isNull(TAG_KEY)) {
				mIndex = obj.getString(TAG_KEY);
			}
			if (!obj.isNull(TAG_COUNT)) {
				mCount = obj.getInt(TAG_COUNT);
			}
			if (mCount <= 0) {
				return isSuccess;
			}

			JSONArray jArray = null;
			if (!obj.isNull(TAG_CITYS)) {
				jArray = obj.getJSONArray(TAG_CITYS);
			}
			if (jArray == null || jArray.length() == 0) {
				return isSuccess;
			}

			mCitys = new ArrayList<WeatherCity>();
			for (int i = 0; i < jArray.length(); i++) {
				WeatherCity city = new WeatherCity();
				// Each element is cast straight to JSONObject. A city whose parseCity returns
				// false is left out, and the others are still kept.
				JSONObject jObjItem = (JSONObject) jArray.get(i);
				if (city.parseCity(jObjItem)) {
					mCitys.add(city);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (mCitys != null && mCitys.size() != 0) {
			isSuccess = true;
		}

		return isSuccess;
	}

}
