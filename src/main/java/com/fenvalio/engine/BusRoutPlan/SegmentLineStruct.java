/*
 * Holds one line option within a route segment, read from JSON by parseLine, and derives a
 * readable direction from the raw direction text.
 */
package com.fenvalio.engine.BusRoutPlan;

import com.fenvalio.engine.ParseJson.ParseJson;
import com.fenvalio.engine.PoiSearch.PosInfo;
import com.fenvalio.engine.PoiSearch.PosInfos;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * <strong>功能说明</strong>：公交线路详情<br/>
 */
public class SegmentLineStruct {
	public int mUuid = 0;							// 线路id
	public String mLineName = null;					// 线路名
	public int mStationCount = 0;					// 乘坐的站数
	/**
	 * In minutes: LineStruct adds it to mTransferTime and multiplies the total by 60 to get
	 * seconds.
	 */
	public int mTime = 0;							// 总用时
	public int mTransferTime = 0;					// 换乘用时
	/**
	 * LineStruct prints this as meters in the walking description and sums it into the route
	 * distance.
	 */
	public double mDistance = 0.0;					// 路程
	public String mDirection = null;				// 公交的方向
	
	private PosInfos mLinePos = new PosInfos();		// 线路坐标
	/**
	 * Always returns true; missing keys take whatever defaults ParseJson returns.
	 */
	public boolean parseLine(JSONObject jAllInfo){
		mStationCount = ParseJson.parseJson2Int(jAllInfo, "segmentStationCount");
		mTime = ParseJson.parseJson2Int(jAllInfo, "segmentTime");
		mTransferTime = ParseJson.parseJson2Int(jAllInfo, "segmentTransferTime");
		mDistance = ParseJson.parseJson2Double(jAllInfo, "segmentDistance");
		mDirection = ParseJson.getJsonString(jAllInfo, "direction");
		String linePoint = ParseJson.getJsonString(jAllInfo, "linePoint");
		// The raw linePoint string is handed to PosInfos, whose bound LineStruct.getBound merges.
		mLinePos.setValue(linePoint);
		mLineName = ParseJson.getJsonString(jAllInfo, "lineName");
		mUuid = ParseJson.parseJson2Int(jAllInfo, "byuuid");
		return true;
	}
	
	/**
	 * 判断公交是否有方向
	 * @return 若查询有驾乘驶向信息则返回true，没有返回false
	 */
	public boolean hasDirector() {
		return mDirection != null && mDirection.length() != 0;
	}

	/**
	 * 如果有驾乘驶向，获取驾乘驶向信息
	 * @return 
	 */
	public String getDirector() {
		String director = null;
		if(mDirection != null && mDirection.length() != 0) {
			// Takes the text between the first "(" and the last ")", so "X(North Gate)" gives
			// "North Gate"; a string lacking either bracket, or with ")" before "(", is returned
			// whole, and null or empty text gives null.
			int iBegin = mDirection.indexOf("(");
			int iEnd = mDirection.lastIndexOf(")");
			if(iBegin == -1 || iEnd == -1 || iEnd <= iBegin) { // 判断括号位置是否合法
				director = mDirection;
			} else {
				director = mDirection.substring(iBegin + 1, iEnd);
			}
		}
		return director;
	}
	
	public PosInfos getLatLons(){
		return mLinePos;
	}

	public void setLatLons(ArrayList<PosInfo> mLineDatas) {
		mLinePos.setValue(mLineDatas);
	}
}
