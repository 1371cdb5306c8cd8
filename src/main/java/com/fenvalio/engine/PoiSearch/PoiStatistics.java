/*
 * Holds district-level POI counts from a statistics JSON object: a priority-city list and a list
 * of all admin areas, each a tree of SearchDistrict nodes built recursively from childAdmins.
 * parse fills both lists and, if the response has no keyword, falls back to the caller's keyword.
 * getGroups flattens the trees into one display list in which name-only entries act as group
 * headers.
 */
package com.fenvalio.engine.PoiSearch;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiStatistics {
	String mKeyWord = null;
	ArrayList<SearchDistrict> mPriority; // 优先区域
	ArrayList<SearchDistrict> mAllDistrict; // 全国其它区域

	/**
	 * Inner, non-static class, so each node is tied to a PoiStatistics instance; mChild stays null
	 * for leaf districts.
	 */
	public class SearchDistrict {
		public String mCityName = null;
		public int mCityCode = 0;
		public int mPoiSize = 0;
		public ArrayList<SearchDistrict> mChild = null;
	}

	public boolean parse(JSONObject json, String keyword) {
		try {
			if (!json.isNull("keyword")) {
				mKeyWord = json.getString("keyword");
			}
			if (!json.isNull("priorityCitys")) {
				JSONArray jArray = json.getJSONArray("priorityCitys");
				// parseDistrict catches its own errors and returns null, so a list can be null
				// here while parse still returns true.
				mPriority = parseDistrict(jArray);
			}
			if (!json.isNull("allAdmins")) {
				JSONArray jArray = json.getJSONArray("allAdmins");
				mAllDistrict = parseDistrict(jArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		// The fallback runs only after a successful read; a null caller keyword here raises
		// NullPointerException.
		if ((mKeyWord == null || mKeyWord.length() == 0))
			mKeyWord = new String(keyword);
		return true;
	}

	private ArrayList<SearchDistrict> parseDistrict(JSONArray jArray) {
		try {
			ArrayList<SearchDistrict> list = new ArrayList<SearchDistrict>();
			for (int j = 0; j < jArray.length(); ++j) {
				JSONObject jsonItem = jArray.getJSONObject(j);
				SearchDistrict info = new SearchDistrict();
				if (!jsonItem.isNull("name"))
					info.mCityName = jsonItem.getString("name");
				if (!jsonItem.isNull("adminCode"))
					info.mCityCode = jsonItem.getInt("adminCode");
				if (!jsonItem.isNull("count"))
					info.mPoiSize = jsonItem.getInt("count");
				if (!jsonItem.isNull("childAdmins")) {
					JSONArray jToArray = jsonItem.getJSONArray("childAdmins");
					// The nested call catches its own exceptions, so a bad child array leaves
					// mChild null while this level keeps going.
					info.mChild = parseDistrict(jToArray);
				}
				list.add(info);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 热门(优先区域)和全国的poi统计
	public ArrayList<SearchDistrict> getGroups() {
		// Header entries carry only a name, with code and count left at 0. Without priority
		// cities, for allAdmins [A, B(b1,b2), C] the result is header "B", b1, b2, header "其它", A,
		// C.
		ArrayList<SearchDistrict> groups = new ArrayList<PoiStatistics.SearchDistrict>();
		if (mPriority == null || mPriority.size() == 0) {
			if (mAllDistrict == null || mAllDistrict.size() == 0)
				return groups;
			int total = mAllDistrict.size();
			int left = total;
			// 取第一个有区域的组
			int first = getFirstDistrict(mAllDistrict);
			// Always true for a non-empty list, because getFirstDistrict falls back to 0 rather
			// than -1.
			if (first >= 0 && first < total) {
				SearchDistrict group = mAllDistrict.get(first);
				SearchDistrict info = new SearchDistrict();
				info.mCityName = group.mCityName; // 第一组
				groups.add(info);
				if (group.mChild != null && group.mChild.size() > 0) {
					groups.addAll(group.mChild); // 第一组下属城市列表
				} else {
					// When no district has children, first is 0 and that district follows its own
					// header.
					groups.add(group); // 若无下属，直接使用它
				}
				left--;
			}

			// A single district leaves left at 0, so no "其它" group is added.
			if (left > 0) {
				SearchDistrict info = new SearchDistrict();
				info.mCityName = "其它";
				groups.add(info);
				for (int i = 0; i < total; ++i) {
					if (i == first)
						continue;
					groups.add(mAllDistrict.get(i));
				}
			}
			return groups;
		}

		// With priority cities, the second header is added even when mAllDistrict is empty.
		SearchDistrict info = new SearchDistrict();
		info.mCityName = "热门城市";
		groups.add(info); // 第一组
		groups.addAll(mPriority);

		info = new SearchDistrict();
		info.mCityName = "其它省份";
		groups.add(info); // 第二组

		if (mAllDistrict != null && mAllDistrict.size() != 0) {
			groups.addAll(mAllDistrict);
		}
		return groups;
	}

	private int getFirstDistrict(ArrayList<SearchDistrict> allDistrict) {
		// Returns the index of the first district with children, else 0, or -1 for an empty list.
		int total = mAllDistrict.size();
		int i;
		for (i = 0; i < total; ++i) {
			SearchDistrict group = mAllDistrict.get(i);
			if (group.mChild != null && group.mChild.size() > 0)
				return i;
		}
		return total > 0 ? 0 : -1;
	}

	public String getKeyword() {
		return mKeyWord;
	}
}
