/*
 * Parses a JSON array of suggestion objects into PoiSuggestItem entries holding name, address and
 * the city code taken from gbCode. Items whose own parse fails are dropped. If reading an array
 * element fails, parse returns false and keeps the items read up to that point.
 */
package com.fenvalio.engine.PoiSearch;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiSuggest {
	public class PoiSuggestItem {
		public String mAddress;
		public String mName;
		public int mCityCode;

		protected boolean parse(JSONObject json) {
			try {
				if (!json.isNull("name")) {
					mName = json.getString("name");
				}
				if (!json.isNull("address")) {
					mAddress = json.getString("address");
				}
				if (!json.isNull("gbCode")) {
					mCityCode = json.getInt("gbCode");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}

	ArrayList<PoiSuggestItem> mSuggests = null;

	public boolean parse(JSONArray jArray) {
		try {
			// Each call replaces the list, so suggestions from an earlier parse are discarded.
			mSuggests = new ArrayList<PoiSuggest.PoiSuggestItem>();
			for (int i = 0; i < jArray.length(); ++i) {
				PoiSuggestItem info = new PoiSuggestItem();
				JSONObject jsonItem = jArray.getJSONObject(i);
				// Only items whose three optional fields all read without a JSONException are
				// kept.
				if (info.parse(jsonItem))
					mSuggests.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public ArrayList<PoiSuggestItem> getSuggest() {
		return mSuggests;
	}
}
