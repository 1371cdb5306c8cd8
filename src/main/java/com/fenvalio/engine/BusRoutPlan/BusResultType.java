/*
 * Groups the routes the service returned for one line type. parseBusResult reads lineType and
 * walks the lines array, adding a LineStruct for each element that parses. Lines are appended, so
 * a reused instance keeps its earlier routes.
 */
package com.fenvalio.engine.BusRoutPlan;

import com.fenvalio.engine.ParseJson.ParseJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <strong>功能说明</strong>：公交路线类型<br/>
 */
public class BusResultType {
	
	protected int mLineType = 0;		// 公交类型
    protected ArrayList<LineStruct> mBusLines = new ArrayList<LineStruct>();	// 公交路线列表
    
    /**
     * 获取公交的搜索条件类型
     * @return
     */
    public int getLineType() {
        return mLineType;
    }

    /**
     * @param LineType 设置BusResultType公交的搜索条件
     */
    public void setLineType(int LineType) {
        this.mLineType = LineType;
    }
    
    /**
     * 当前公交类型的路线列表
     * @return 返回路线列表
     */
    public ArrayList<LineStruct> getBusLine() {
    	return mBusLines;
    }
    
    protected boolean parseBusResult(JSONObject jAllInfo){  
		mLineType = ParseJson.parseJson2Int(jAllInfo, "lineType");
		JSONArray jBusLines = ParseJson.getJsonArray(jAllInfo, "lines");
		parseBusLines(jBusLines);
		// Always true, so the caller keeps every entry, even one whose lines array is empty.
		return true;
	}
	
	private boolean parseBusLines(JSONArray jAllInfo){
		int size = jAllInfo.length();
		for(int j = 0; j < size; j++){
			LineStruct item = new LineStruct();
			JSONObject jsonItem = ParseJson.getJsonObject(jAllInfo, j);
			// parseLineStruct rejects only a null element, and that element is skipped.
			if(item.parseLineStruct(jsonItem)){
				mBusLines.add(item);
			}
		}
		return true;
	}
}
