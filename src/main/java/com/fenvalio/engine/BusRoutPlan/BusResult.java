/*
 * Stores the outcome of one bus route query: a result code, a subway flag, the queried path and a
 * list of BusResultType entries, one per line type the service returned. parseBusResult reads the
 * top-level JSON and parses the results array only when the code is BUS_RESULT_DONE. The
 * getBusLine methods then look up routes by line type and index. The list is only appended to, so
 * the owner must clear it between queries.
 */
package com.fenvalio.engine.BusRoutPlan;

import com.fenvalio.engine.ParseJson.ParseJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <strong>功能说明</strong>：公交查询结果<br/>
 */
public class BusResult{
	
	/** 公交路径规划查询成功 */
	public static final int BUS_RESULT_DONE = 				0;      // 正确返回结果
	public static final int BUS_RESULT_NOTFIND_START =  1;      // 找不到起点
	public static final int BUS_RESULT_NOTFIND_END = 		2;	    // 找不到终点
	public static final int BUS_RESULT_NO_ROUTE = 			3;	    // 无法规划该公交路线
	public static final int BUS_RESULT_LESS_200 = 			4;	    // 距离过近，低于200米
	public static final int BUS_RESULT_LESS_500 = 			5;	    // 距离过近，低于500米
	public static final int BUS_RESULT_PARAM_ERROR = 		6;	    // 查询失败，终点输入参数错误
	
	/**
	 * Set from resultCode on every parse that yields a JSON object; the constants above give its
	 * meanings.
	 */
	protected int mResultCode = BUS_RESULT_DONE;				// 检索结果状态
	protected boolean mHasSubway = false;						// 是否含有地铁
	
	/** 以上为搜索结果，下面为数据解析的结果 */
	protected RoutePathBus mRoutePath = new RoutePathBus();	// 公交路径规划终点和起点集合
	protected ArrayList<BusResultType> mBusResult = new ArrayList<BusResultType>();	// 公交路线
	
	/**
	 * 清除搜索结果
	 */
	public void clear() {
		// Only the list is emptied; the code, the subway flag and the path keep their last values.
		mBusResult.clear();		
	}
	
    /**
     * 获得查询的起点终点信息
     * @return 返回RoutePath
     */
    public RoutePathBus getRoutePath() {
    	return mRoutePath;
    }

    /**
     * 当前路线是否有包含地铁站
     * @return 包含地铁站返回true,反之false
     */
    public boolean hasBusWab() {
    	return mHasSubway;
    }

    /**
     * 获取公交路线
     * @return 返回BusResultType list
     */
    public ArrayList<BusResultType> getBusResults() {
    	return mBusResult;
    }

    /**
     * 返回符合条件的路线
     * @param type 获取路线的公交类型
     * @return  返回路线列表
     */
    public ArrayList<LineStruct> getBusLine(int type) {
    	// Returns the live list of the first entry whose type matches, so changes to it change
    	// this result; null when no entry matches.
    	ArrayList<LineStruct> mBusLines = null;
    	for(BusResultType typeResult : mBusResult) {
    		if(typeResult.mLineType == type) {
    			mBusLines = typeResult.mBusLines;
    			break;
    		}
    	}
    	return mBusLines;
    }

    /**
     * 返回指定位置的路线
     * @param type	获取路线的公交类型
     * @param index	返回位置
     * @return 返回路线
     */
    public LineStruct getBusLine(int type, int index) {
    	ArrayList<LineStruct> lines = getBusLine(type);
    	// Null for an unknown type or an index outside 0..size-1, e.g. index 3 on a list of 3
    	// routes.
    	if (lines == null || index < 0 || index >= lines.size()){
    		return null;
    	}
    	return lines.get(index);
    }
    
    protected boolean parseBusResult(RoutePathBus path, String strResult){
    	boolean result = true;
    	
    	// The path is stored before parsing, so it is updated even when the reply is rejected.
    	mRoutePath = path;
    	JSONObject jAllInfo = ParseJson.getjson(strResult);
    	if(jAllInfo == null){
    		// The only branch that returns false; a non-zero result code still returns true, with
    		// no routes added.
    		return false;
    	}
    	
		mResultCode = ParseJson.parseJson2Int(jAllInfo, "resultCode");
		if(mResultCode == BUS_RESULT_DONE){
			mHasSubway = ParseJson.parseJson2Boolean(jAllInfo, "hasSubway");
			JSONArray jBusInfo = ParseJson.getJsonArray(jAllInfo, "results");
			parseBusResultType(jBusInfo);
		}
    	return result;
    }
    
    private boolean parseBusResultType(JSONArray jAllInfo){
    	// Each entry's parseBusResult always returns true, so every element of the array is added.
    	int size = jAllInfo.length();
    	for(int i = 0; i < size; i++){
    		JSONObject jsonItem = ParseJson.getJsonObject(jAllInfo, i);
    		BusResultType item = new BusResultType();
    		if(item.parseBusResult(jsonItem)){
    			mBusResult.add(item);
    		}
    	}
    	return true;
    }
}
