/*
 * Turns the JSON text of a search response into fields on a PoiSearch object. unPackageJson first
 * stores count and resultType, then the prompt list for all types except suggestions (4). It stops
 * if count is zero; otherwise it sends the matching payload (pois, statistics, lineData, area or
 * suggests) to its parser. Bus lines (type 5) are filtered to poiType 103 by unPackageLine, and
 * addBusLinesPrompt then adds a prompt entry of type 100 that shares the admins of prompt type 4.
 */
package com.fenvalio.engine.PoiSearch;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiSearchParse {
	/*
	 * {count=23, resultType=1, prompt=, pois=[]} {count=120, resultType=2,
	 * statistics=} {resultType=3, area=}
	 */
	protected static boolean unPackageJson(PoiSearch poiSearch, String strSearch) {
		// Stays false for empty input, a zero count or a JSONException, and becomes true only once
		// the switch has finished.
		boolean result = false;
		if (strSearch == null || strSearch.length() == 0)
			return result;

		SearchPOIParams params = poiSearch.getParams();
		try {
			JSONObject jAllInfo = new JSONObject(strSearch);
			// Absent keys leave whatever value poiSearch already held, so results from an earlier
			// parse can remain.
			if (!jAllInfo.isNull("count")) {
				// Count arrives as a string; a non-numeric value raises NumberFormatException,
				// which is not caught here and so reaches the caller.
				poiSearch.mAllCount = Integer.parseInt(jAllInfo
						.getString("count"));
			}
			if (!jAllInfo.isNull("resultType")) { // 结果类型
				poiSearch.mResultType = jAllInfo.getInt("resultType");
			}
			// The prompt is stored before the zero-count check, so it survives even when no
			// results follow.
			if (4 != poiSearch.mResultType) {
				if (!jAllInfo.isNull("prompt")) { // 提示类型
					JSONArray jArray = jAllInfo.getJSONArray("prompt");
					poiSearch.mPoiPrompt = new PoiPrompt();
					poiSearch.mPoiPrompt.parse(jArray);
				}
			}
			// With a zero count, only count, resultType and prompt are kept and the method returns
			// false.
			if (poiSearch.mAllCount == 0) {
				return result;
			}
			// Unknown result types fall to default, so the method returns true with no payload
			// set.
			switch (poiSearch.mResultType) {
			case 1:
				if (!jAllInfo.isNull("pois")) { // 具体poi数据
					JSONArray jArr = jAllInfo.getJSONArray("pois");
					poiSearch.mResult = PoiInfo.parsePois(jArr);
				}
				break;
			case 2:
				if (!jAllInfo.isNull("statistics")) { // 行政区聚合数据
					JSONObject jArr = jAllInfo.getJSONObject("statistics");
					poiSearch.mPOIStatistics = new PoiStatistics();
					poiSearch.mPOIStatistics.parse(jArr, params.getKeyword());
				}
				break;
			case 5:
				if (!jAllInfo.isNull("lineData")) {
					poiSearch.mBusInfos = new ArrayList<LineInfo>();
					JSONArray jArr = jAllInfo.getJSONArray("lineData");
					unPackageLine(jArr, poiSearch.mBusInfos);
					// Needs mPoiPrompt from the prompt step above; without a prompt no type-100
					// entry is added.
					addBusLinesPrompt(poiSearch);
				}
				break;
			case 3: // 行政区域边界返回
				if (!jAllInfo.isNull("area")) {
					JSONObject jObj = jAllInfo.getJSONObject("area");
					poiSearch.mPoiArea = new PoiArea();
					poiSearch.mPoiArea.parse(jObj);
				}
				break;
			case 4: // 搜索建议
				if (!jAllInfo.isNull("suggests")) {
					JSONArray jArray = jAllInfo.getJSONArray("suggests");
					poiSearch.mPoiSuggest = new PoiSuggest();
					poiSearch.mPoiSuggest.parse(jArray);
				}
				break;
			default:
				break;
			}
			result = true;
		} catch (JSONException e) {
			// Fields assigned before the failing key stay set on poiSearch while the method
			// returns false.
			e.printStackTrace();
		}
		return result;
	}

	// 公交类型为提示类，此处添加一个类型为100的提示类
	private static void addBusLinesPrompt(PoiSearch poiSearch) {
		// Nothing is added unless a prompt exists and it has a type-4 entry to copy admins from.
		if (poiSearch.mPoiPrompt == null) {
			return;
		}
		PoiPrompt.PromptType oldType = poiSearch.mPoiPrompt
				.getPromptType(4);
		if (oldType == null) {
			return;
		}
		PoiPrompt.PromptType type = new PoiPrompt.PromptType();
		type.mKeyWord = poiSearch.getParams().mKeyWord;
		type.mPromptType = 100; // 公交线路的类型
		// The new entry shares the same mAdmins object as the type-4 entry rather than a copy.
		type.mAdmins = oldType.mAdmins;
		poiSearch.mPoiPrompt.mPromptTypes.add(type);
	}

	/**
	 * Keeps only entries whose poiType is 103. An entry that raises a JSONException is logged and
	 * skipped, and the remaining entries are still read.
	 */
	private static void unPackageLine(JSONArray jArr, ArrayList<LineInfo> buses) {
		int num = jArr.length();
		for (int i = 0; i < num; ++i) {
			try {
				JSONObject jObj = jArr.getJSONObject(i);
				// A missing poiType throws here, so that entry is dropped by the catch below.
				int gotType = jObj.getInt("poiType");
				if (gotType != 103) { // 非公交线路
					continue;
				}
				LineInfo info = new LineInfo();
				if (!jObj.isNull("name"))
					info.mLineName = jObj.getString("name");
				if (!jObj.isNull("uuid"))
					info.mUuid = jObj.getString("uuid");
				if (!jObj.isNull("stationNum"))
					info.mStationNum = jObj.getInt("stationNum");
				// An entry is added only after all its optional fields were read, so a failure
				// partway through drops the whole entry.
				buses.add(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
