/*
 * Parses one district lookup response, a JSON object, into public fields: names, gbcode values,
 * weather code, data source and a streetview flag. DistrictInfoSearch creates an instance for each
 * response and calls parse once on it; the fields keep their defaults until then.
 */
package com.fenvalio.engine.DistrictInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DistrictInfo {
	private static final String TAG_NAME = "name";
	private static final String TAG_WHOLENAME = "wholeName";
	private static final String TAG_GBCODE = "gbcode";
	private static final String TAG_WEATHERCODE = "weatherCode";
	private static final String TAG_PARENTNAME = "parentName";
	private static final String TAG_PARENTGBCOCE = "parentGbcode";
	private static final String TAG_DATASOURCE = "ds";
	private static final String TAG_STREET = "Streetview";
	
	public String mName = null;
	public String mWholeName = null;
	public String mGbCode = null;
	public String mWeatherCode = null;
	public String mParentName = null;
	public String mParentGbcode = null;
	public String mDataSource = null;
	public int mStreetview = 0;
	
	/**
	 * Returns false on any JSONException, whether from malformed text or from a value that can't
	 * be read as the expected type. Fields set before the failure keep their values, so the caller
	 * throws the whole object away. A key that is missing or JSON null leaves its field unchanged.
	 */
	protected boolean parse(String json)
	{
		try {
			JSONObject all = new JSONObject(json);
			if (!all.isNull(TAG_NAME)) {
				mName = all.getString(TAG_NAME);
			}

			if (!all.isNull(TAG_WHOLENAME)) {
				mWholeName = all.getString(TAG_WHOLENAME);
			}

			if (!all.isNull(TAG_GBCODE)) {
				mGbCode = all.getString(TAG_GBCODE);
			}

			if (!all.isNull(TAG_WEATHERCODE)) {
				mWeatherCode = all.getString(TAG_WEATHERCODE);
			}

			if (!all.isNull(TAG_PARENTNAME)) {
				mParentName = all.getString(TAG_PARENTNAME);
			}

			if (!all.isNull(TAG_PARENTGBCOCE)) {
				mParentGbcode = all.getString(TAG_PARENTGBCOCE);
			}

			if (!all.isNull(TAG_DATASOURCE)) {
				mDataSource = all.getString(TAG_DATASOURCE);
			}

			if (!all.isNull(TAG_STREET)) {
				mStreetview = all.getInt(TAG_STREET);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
}
