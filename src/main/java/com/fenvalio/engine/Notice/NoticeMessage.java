/*
 * Holds one notice entry read from a JSON object by praseNotice, which returns false only when
 * given null. The PosInfo is created in the constructor so that praseNotice can write gps_x into
 * mLon and gps_y into mLat.
 */
package com.fenvalio.engine.Notice;

import com.fenvalio.engine.ParseJson.ParseJson;
import com.fenvalio.engine.PoiSearch.PosInfo;

import org.json.JSONObject;

public class NoticeMessage {
	public int mID = 0;
	public String mAuthor = null;
	public String mURL = null;
	public String mTitle = null;	
	public String mCreateTime = null;
	public PosInfo mPosInfo = null;
	
	public NoticeMessage()
	{
		mPosInfo = new PosInfo();
	}
	
	public boolean praseNotice(JSONObject jObj)
	{
		if(jObj == null)
		{
			return false;
		}
		
		mID = ParseJson.parseJson2Int(jObj, "id");
		mAuthor = ParseJson.getJsonString(jObj, "author");
		mTitle = ParseJson.getJsonString(jObj, "title");
		mURL = ParseJson.getJsonString(jObj, "url");
		mCreateTime = ParseJson.getJsonString(jObj, "date");
		mPosInfo.mLon = ParseJson.parseJson2Double(jObj, "gps_x");
		mPosInfo.mLat = ParseJson.parseJson2Double(jObj, "gps_y");
		
		return true;
	}
}
