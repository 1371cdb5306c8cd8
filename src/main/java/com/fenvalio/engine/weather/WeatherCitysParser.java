/*
 * Loads the city-to-weather-code table and searches it. initLoadFile makes sure the JSON file
 * exists in the given folder, copying it from assets if needed, then parses it into WeatherCode
 * groups and caches them in mAllCode. searchItems reads that cache, so initLoadFile must have run
 * first. updateWeatherCode replaces the file on disk from a service URL, and the cache only sees
 * the new file on a later initLoadFile.
 */
package com.fenvalio.engine.weather;

import android.content.Context;

import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.maps.Utils.UtilsAssetsFile;
import com.fenvalio.maps.Utils.UtilsFile;
import com.fenvalio.maps.Utils.UtilsURLToFile;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherCitysParser {

	private static final String WEATHER_FILE_NAME = "weathercode.json";

	private ArrayList<WeatherCode> mAllCode;

	public ArrayList<WeatherCode> getAll() {
		return mAllCode;
	}

	/**
	 * strFolder is joined to the file name with no separator added, so it must already end with
	 * one. The returned list is also stored in mAllCode and is null when parsing fails.
	 */
	public ArrayList<WeatherCode> initLoadFile(Context context, String strFolder) {
		/* check if weather json exists in the folder */
		String strWeatherJson = strFolder + WEATHER_FILE_NAME;
		File f = new File(strWeatherJson);
		if (!f.exists()) { // not exists
			// copy file from assets
			UtilsFile.createFolder(strFolder);
			UtilsAssetsFile.exportAssetFile(context, WEATHER_FILE_NAME, strWeatherJson, true);
		}

		// load weather json from file
		String weathersJson = UtilsFile.readFile(strWeatherJson);
		// parse weathers json
		mAllCode = parseJson(weathersJson);
		return mAllCode;
	}

	/**
	 * Returns null for an empty string, unparsable JSON, a missing or non-positive "count", a
	 * missing "groups" array, or when no group parses. It never returns an empty list.
	 */
	private ArrayList<WeatherCode> parseJson(String strJson) {
		ArrayList<WeatherCode> weatherCitys = null;
		if (strJson != null && !strJson.equals("")) {
			weatherCitys = new ArrayList<WeatherCode>();
			JSONObject obj = null;

			try {
				obj = new JSONObject(strJson);
			} catch (JSONException e1) {
				e1.printStackTrace();
				return null;
			}

			JSONArray jarr = null;
			int count = 0;
			try {
				count = obj.getInt("count");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (count <= 0) {
				weatherCitys = null;
				return weatherCitys;
			}

			try {
				jarr = obj.getJSONArray("groups");
			} catch (JSONException e1) {
				e1.printStackTrace();
				return null;
			}

			// The loop runs to the declared "count". An entry that can't be read leaves str null,
			// which parseGroup rejects, so that group is simply skipped.
			for (int i = 0; i < count; i++) {
				String str = null;
				try {
					str = jarr.get(i).toString();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				WeatherCode group = new WeatherCode();
				boolean isSuccess = group.parseGroup(str);
				if (isSuccess) {
					weatherCitys.add(group);
				}
			}
			if (weatherCitys.size() == 0) {
				weatherCitys = null;
			}
		}
		return weatherCitys;
	}

	public void updateWeatherCode(String strFolder) {
		String strWeatherJson = strFolder + WEATHER_FILE_NAME;
		// The file is checked against the same path that initLoadFile reads, so a download
		// overwrites the cached table.
		boolean isNeedsUpdate = UtilsURLToFile.isNeedsUpdateFile(strWeatherJson, 1);

		if (isNeedsUpdate) {
			UtilsURLToFile down = new UtilsURLToFile();
			// The callback does nothing, so a finished download does not refresh mAllCode.
			UtilsURLToFile.DownLoadToFileinterface callback = new UtilsURLToFile.DownLoadToFileinterface() {
				@Override
				public void DownLoadOver(int result, String strSavePath) {
				}
			};

			String strURL = LoadServicesURL.getWeathercityService();
			down.StartDownLoadThread(strURL, strWeatherJson, callback);
		}
	}

	/**
	 * Matches the key as a case-sensitive substring of each city name across all groups. Names are
	 * deduplicated ignoring case, so the first match wins: if groups hold "Ab" and then "AB",
	 * searching "A" returns only "Ab".
	 */
	public ArrayList<WeatherCity> searchItems(String key) {
		ArrayList<WeatherCity> retItems = new ArrayList<WeatherCity>();
		for (WeatherCode code : mAllCode) {
			for (WeatherCity city : code.mCitys) {
				if (city.mCityName.contains(key)) {
					// check if exists in retItems
					if (!isContainsItem(retItems, city))
						retItems.add(city);
				}
			}
		}
		return retItems;
	}

	/**
	 * Linear scan that compares names ignoring case. A null or empty list always yields false.
	 */
	protected boolean isContainsItem(ArrayList<WeatherCity> listItems, WeatherCity item) {
		boolean isContains = false;
		if (listItems != null && listItems.size() != 0) {
			for (WeatherCity city : listItems) {
				if (city.mCityName.equalsIgnoreCase(item.mCityName)) {
					isContains = true;
					break;
				}
			}
		}
		return isContains;
	}
}
