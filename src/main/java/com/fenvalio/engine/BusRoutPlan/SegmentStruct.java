/*
 * Builds one leg of a transit route plan from a JSON object: a type code, a start and end station,
 * and a list of line options. parseSegmentStruct reads the type, turns the "stationStart" and
 * "stationEnd" objects into StationInfo values through parseStation, and hands the "segmentLine"
 * array to parseLines. Each entry of that array becomes a SegmentLineStruct, and getLine exposes
 * the first one.
 */
package com.fenvalio.engine.BusRoutPlan;

import com.fenvalio.engine.BusUuidSearch.StationInfo;
import com.fenvalio.engine.ParseJson.ParseJson;
import com.fenvalio.engine.PoiSearch.PosInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SegmentStruct {
	/**
	 * The segment type read from "segmentType" is compared against these codes; TYPE_NONE is also
	 * the default before parsing.
	 */
	public static final int TYPE_NONE = 0;  	//未知
	public static final int TYPE_WALK = 1;		//步行
	public static final int TYPE_BUS = 2;		//公交
	public static final int TYPE_SUBWAY = 3;	//地铁
	public static final int TYPE_SUBWAY_TRANSFER = 4;	//地铁换乘

	public StationInfo mStart = null; //起点
	public StationInfo mEnd = null;				//终点
	protected int mType = TYPE_NONE;				//交通方式
	/**
	 * Never reassigned, so the null check in getLine cannot fire; parseLines only appends, so
	 * parsing twice accumulates lines.
	 */
	protected ArrayList<SegmentLineStruct> mLines = new ArrayList<SegmentLineStruct>();
	
	public int getType() {
		return mType;
	}
	public void setType(int type) {
		mType = type;
	}
	
	public SegmentLineStruct getLine() {
		// Returns the first line option, or null when no line entry parsed successfully.
		if (mLines == null || mLines.size()==0) return null;
		return mLines.get(0);
	}
	public ArrayList<SegmentLineStruct> getLines() {
		return mLines;
	}

    /**
     * Always returns true; missing station objects leave mStart or mEnd null, and a missing line
     * array leaves mLines unchanged.
     */
    public boolean parseSegmentStruct(JSONObject j){
    	// 类型
        mType = ParseJson.parseJson2Int(j,"segmentType");
        // 起点
        JSONObject jSegmentStrat = ParseJson.getJson(j, "stationStart");
        mStart = parseStation(jSegmentStrat);
        // 终点
        JSONObject jSegmentEnd = ParseJson.getJson(j, "stationEnd");
        mEnd = parseStation(jSegmentEnd);

        // 分段线路
        JSONArray jSegmentLine = ParseJson.getJsonArray(j,"segmentLine");
        parseLines(jSegmentLine);
        return true;
    }

    /**
     * A null object gives null rather than an empty station; "lonlat" is parsed into a fresh
     * PosInfo and "uuid" is read as an int.
     */
    public StationInfo parseStation(JSONObject j){
    	if (j == null)
    		return null;
        StationInfo segmentStation = new StationInfo();
        // latlons
        PosInfo pos = new PosInfo();
        String strLonlat = ParseJson.getJsonString(j, "lonlat");
        pos.parse(strLonlat);
        segmentStation.mLatlons = pos;
        // 公交站点名称
        segmentStation.mStationName = ParseJson.getJsonString(j, "name");
        // 公交站点索引
        segmentStation.mUuid = ParseJson.parseJson2Int(j, "uuid");     
        return segmentStation;
    }
    
    /**
     * Only entries whose parseLine returns true are kept, so list indices can differ from array
     * positions; the return value is ignored by parseSegmentStruct.
     */
    private boolean parseLines(JSONArray j){
		if (j==null)
			return false;
		int nCount = j.length();
		for (int i = 0; i<nCount; i++) {
			SegmentLineStruct busLinePlan = new SegmentLineStruct();
			JSONObject tmpObj = ParseJson.getJsonObject(j, i);
			boolean bRet = busLinePlan.parseLine(tmpObj);
			if (bRet)
				mLines.add(busLinePlan);
		}
    	return true;
    }
}
