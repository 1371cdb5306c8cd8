/*
 * Holds one day's weather parsed from a JSON object and formats some of its fields for display.
 * The protocol parser fills the fields through JsonParser, and callers then read the public fields
 * or the getters for weekday, date and image ids. Image ids arrive as one "|"-separated string and
 * are split and parsed again on every getImage call.
 */
package com.fenvalio.engine.weather;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherInfo {
	private static final String KEY_WEATERCODE = "weatherCode";
	private static final String KEY_CITYNAME = "city";
	private static final String KEY_WEATHER = "weather";
	private static final String KEY_TEMP = "temp";
	private static final String KEY_WINDFORCE = "windForce";
	private static final String KEY_WIND = "wind";
	private static final String KEY_SUGGEST = "indexD";
	private static final String KEY_IMG = "img";
	private static final String KEY_DATE = "date";
	private static final String KEY_WEEK = "week";
	public String mWeatherCode = null;
	public String mCityName = null;
	public String mWeather = null;
	public String mTemp = null;
	public String mWindForce = null;
	public String mWind = null;
	public String mSuggest = null;
	private String mImage = null;
	private String mDate = null;
	private String mWeek = null;

	/**
	 * These arrays are index-aligned, so an English weekday at position i maps to the Chinese name
	 * at the same position.
	 */
	private final static String[] mWeeksEng = { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday" };
	private final static String[] mWeeksChinese = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	/**
	 * Reads every key that is present and non-null and leaves missing ones as they were. It
	 * returns false only if a read throws.
	 */
	protected boolean JsonParser(JSONObject obj) {

		boolean isSuccess = false;
		try {
			if (!obj.isNull(KEY_WEATERCODE)) {
				mWeatherCode = obj.getString(KEY_WEATERCODE);
			}
			if (!obj.isNull(KEY_CITYNAME)) {
				mCityName = obj.getString(KEY_CITYNAME);
			}
			if (!obj.isNull(KEY_WEATHER)) {
				mWeather = obj.getString(KEY_WEATHER);
			}
			if (!obj.isNull(KEY_TEMP)) {
				mTemp = obj.getString(KEY_TEMP);
			}
			if (!obj.isNull(KEY_WINDFORCE)) {
				mWindForce = obj.getString(KEY_WINDFORCE);
			}
			if (!obj.isNull(KEY_WIND)) {
				mWind = obj.getString(KEY_WIND);
			}
			if (!obj.isNull(KEY_SUGGEST)) {
				mSuggest = obj.getString(KEY_SUGGEST);
			}
			if (!obj.isNull(KEY_IMG)) {
				mImage = obj.getString(KEY_IMG);
			}
			if (!obj.isNull(KEY_DATE)) {
				mDate = obj.getString(KEY_DATE);
			}
			if (!obj.isNull(KEY_WEEK)) {
				mWeek = obj.getString(KEY_WEEK);
			}

			isSuccess = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return isSuccess;
	}

	/**
	 * Returns null for a missing or empty value. An English weekday, matched ignoring case, is
	 * translated. Any other value is returned unchanged.
	 */
	public String getWeek() {
		if (mWeek == null || mWeek.length() == 0) {
			return null;
		}
		for (int i = 0; i < mWeeksEng.length; i++) {
			if (mWeeksEng[i].equalsIgnoreCase(mWeek)) {
				return mWeeksChinese[i];
			}
		}
		return mWeek;
	}

	public String getDate() {
		// Drops the first five characters and everything from the first space onward, then turns
		// each hyphen into 月 and appends 日. For a value shaped like YYYY-MM-DD hh:mm the result is
		// MM月DD日.
		String date = mDate.substring(5).split(" ")[0];
		return (date.replace("-", "月") + "日");
	}

	private int[] getImageID() {
		int[] id = null;
		if (mImage == null || mImage.length() == 0) {
			return null;
		}

		// The bar must be escaped because split takes a regular expression, where a bare "|" is
		// alternation.
		String[] arrID = mImage.split("\\|");
		if (arrID.length == 0) {
			return null;
		}

		id = new int[arrID.length];
		for (int i = 0; i < arrID.length; i++) {
			// A piece that is not an integer makes parseInt throw NumberFormatException, which is
			// not caught here.
			id[i] = Integer.parseInt(arrID[i]);
		}
		return id;
	}

	/**
	 * Returns -1 when there are no ids or the index is out of range. With an image value of "3|7",
	 * getImage(1) gives 7 and getImage(2) gives -1.
	 */
	public int getImage(int index) {
		int[] id = getImageID();
		int ret = -1;
		if (id != null && index >= 0) {
			if (index < id.length) {
				ret = id[index];
			}
		}
		return ret;
	}
}
