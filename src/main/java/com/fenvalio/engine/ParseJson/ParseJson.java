package com.fenvalio.engine.ParseJson;

import com.fenvalio.engine.PoiSearch.PosInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * SDK中使用到的Json解析工具，对json类静态方法的包装。 包括常用的解析操作（boolean int double表、坐标表），
 * 应对json默认参数为null 防止json解析为null时的截取。
 * 
 */
public class ParseJson {
	/**
	 * Returns null for null, empty or malformed text, so callers test one value instead of
	 * catching JSONException.
	 */
	static public JSONObject getjson(String strJsonObj) {
		if (strJsonObj == null || strJsonObj.length() == 0) {
			return null;
		}
		JSONObject jsonRet = null;
		try {
			jsonRet = new JSONObject(strJsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jsonRet;
	}

	/**
	 * 安全解析Json的字符串值
	 * 
	 * @param jObject
	 *            Json对象
	 * @param strKey
	 *            字符串的键值
	 * @return Json的字符串值，错误返回null
	 */
	static public String getJsonString(JSONObject jObject, String strKey) {
		// jObject must not be null. isNull is true for a missing key and for an explicit JSON
		// null, so both return null without an exception.
		if (jObject.isNull(strKey)) {
			return null;
		}
		String strRet = null;
		try {
			strRet = jObject.getString(strKey);
		} catch (JSONException e) {
			e.printStackTrace();

			strRet = null;
		}
		return strRet;
	}

	/**
	 * 安全解析Json对象
	 * 
	 * @param jObject
	 *            Json对象
	 * @param strKey
	 *            Json对象的键值
	 * @return Json对象,错误返回null
	 */
	static public JSONObject getJson(JSONObject jObject, String strKey) {
		if (jObject.isNull(strKey)) {
			return null;
		}
		JSONObject jsonRet = null;
		try {
			jsonRet = jObject.getJSONObject(strKey);
		} catch (JSONException e) {
			e.printStackTrace();

			jsonRet = null;
		}
		return jsonRet;
	}

	/**
	 * 安全解析Json数组
	 * 
	 * @param jObject
	 *            Json对象
	 * @param strKey
	 *            Json数组的键值
	 * @return Json数组，错误返回null
	 */
	static public JSONArray getJsonArray(JSONObject jObject, String strKey) {
		if (jObject.isNull(strKey)) {
			return null;
		}
		JSONArray jsonRet = null;
		try {
			jsonRet = jObject.getJSONArray(strKey);
		} catch (JSONException e) {
			e.printStackTrace();

			jsonRet = null;
		}
		return jsonRet;
	}

	/**
	 * 安全解析Json对象
	 * 
	 * @param jArrayObject
	 *            Json数组
	 * @param n
	 *            Json对象的下标
	 * @return Json对象，错误返回null
	 */
	static public JSONObject getJsonObject(JSONArray jArrayObject, int n) {
		// A null array gives null. An element that is not an object is reported as JSONException
		// and also gives null.
		JSONObject jsonRet = null;
		try {
			jsonRet = jArrayObject == null ? null : jArrayObject
					.getJSONObject(n);
		} catch (JSONException e) {
			e.printStackTrace();

			jsonRet = null;
		}
		return jsonRet;
	}

	/**
	 * 安全解析Json的布尔值
	 * 
	 * @param jObject
	 *            Json对象
	 * @param strKey
	 *            布尔值的键值
	 * @return 布尔值，默认为FALSE
	 */
	static public boolean parseJson2Boolean(JSONObject jObject, String strKey) {
		// Missing, null and empty values all give false. Only text equal to "true", ignoring case,
		// gives true.
		boolean bRet = false;
		String strJson = getJsonString(jObject, strKey);
		if (strJson == null || strJson.length() == 0) {
			return bRet;
		}

		try {
			bRet = Boolean.valueOf(strJson);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * 安全解析Json的整形值
	 * 
	 * @param jObject
	 *            Json对象
	 * @param strKey
	 *            整形值的键值
	 * @return 整形值，默认为0
	 */
	static public int parseJson2Int(JSONObject jObject, String strKey) {
		// Missing, null or empty gives 0. Text that is not a plain decimal integer, e.g. "3.5" or
		// "12a", is logged and also gives 0.
		int nRet = 0;
		String strJson = getJsonString(jObject, strKey);
		if (strJson == null || strJson.length() == 0) {
			return nRet;
		}
		try {
			nRet = Integer.valueOf(strJson);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return nRet;
	}

	/**
	 * 安全解析Json的双精浮点型
	 * 
	 * @param jObject
	 *            Json对象
	 * @param strKey
	 *            双精浮点型的键值
	 * @return 双精浮点型，默认为0.0
	 */
	static public double parseJson2Double(JSONObject jObject, String strKey) {
		// Same defaults as parseJson2Int: 0.0 for missing, empty or unparsable text.
		double dRet = 0;
		String strJson = getJsonString(jObject, strKey);
		if (strJson == null || strJson.length() == 0) {
			return dRet;
		}

		try {
			dRet = Double.valueOf(strJson);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return dRet;
	}

	/**
	 * 安全解析Json的TDT坐标串
	 * 
	 * @param jObject
	 *            Json对象
	 * @param strKey
	 *            TDT坐标串的键值
	 * @return TDT坐标串，失败返回null
	 */
	static public PosInfo parseJson2PosInfo(JSONObject jObject, String strKey) {
		// Only a non-empty value creates a PosInfo, so callers must handle null.
		String strJson = getJsonString(jObject, strKey);
		PosInfo posRet = null;
		if (strJson == null || strJson.length() == 0) {
			return posRet;
		}
		posRet = new PosInfo();
		posRet.parse(strJson);
		return posRet;
	}

}
