/*
 * Holds one city entry read from a JSON object: its name, weather code and gbcode strings.
 */
package com.fenvalio.engine.weather;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherCity {

	private static final String TAG_CITYNAME = "cityname";
	private static final String TAG_WEATHERCODE = "weathercode";
	private static final String TAG_GBCODE = "gbcode";

	public String mGbCode = null;
	public String mCityName = null;
	public String mWeatherCode = null;

	/**
	 * Copies each of the three keys that is present and non-null and leaves absent keys at their
	 * current value. It returns true whenever obj is non-null and no read throws, even if every
	 * key was missing.
	 */
	public boolean parseCity(JSONObject obj) {

		boolean isSuccess = false;
		if (obj != null) {
			try {
				if (!obj.isNull(TAG_CITYNAME)) {
					mCityName = obj.getString(TAG_CITYNAME);
				}
				if (!obj.isNull(TAG_WEATHERCODE)) {
					mWeatherCode = obj.getString(TAG_WEATHERCODE);
				}
				if (!obj.isNull(TAG_GBCODE)) {
					mGbCode = obj.getString(TAG_GBCODE);
				}
				isSuccess = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return isSuccess;
	}

}
