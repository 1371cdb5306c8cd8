/*
 * Extends RoutePath with the line type that selects the bus planning preference, and serializes
 * the start, the end and that type into the JSON body the bus protocol posts.
 */
package com.fenvalio.engine.BusRoutPlan;

import com.fenvalio.engine.RouteInfo.RoutePath;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <strong>功能说明</strong>：公交路线规划查询类的重要点集<br/>
 */
public class RoutePathBus extends RoutePath {

	/** 公交路线规划关键值 */
	public static final int BUS_TYPE_NONE = 	0;	// 未知
    /**
     * The preference values are the distinct bits 1, 2, 4 and 8, with 0 meaning none.
     */
    public static final int BUS_TYPE_FASTEST = 	1;	//最省时间
    public static final int BUS_TYPE_LESSCHANGE = 	BUS_TYPE_FASTEST<<1;	//最少换乘
    public static final int BUS_TYPE_LESSWALK =			BUS_TYPE_FASTEST<<2;	//最少步行
    public static final int BUS_TYPE_NOTSUBWAY = BUS_TYPE_FASTEST<<3;			//不搭地铁
    
    protected int mLineType;		// 规划条件
    
    /**
     * 构造函数
     */
    public RoutePathBus(){
    	mLineType = BUS_TYPE_NONE;
    }
    
    /**
     * 构造函数
     * @param rp	RoutePath类的对象
     * @param lineType	公交路线规划的查询条件
     */
	public RoutePathBus(RoutePath rp, int lineType) {
		// Start and end come from rp through the RoutePath copy constructor.
		super(rp);
		mLineType = lineType;
	}
    
    /**
     * 设置公交路线规划的查询条件
     * @param type	公交路线规划的查询条件
     */
	public void setLinetype(int type) {
    	mLineType = type;
    }
    
    /**
     * 获取公交路线规划的查询条件
     * @return 返回公交路线规划的查询条件
     */
    public int getLineType() {
    	return mLineType;
    }
        
    protected String packageJson() {
    	JSONObject objSearch = new JSONObject();
        try {
        	// Locale.US keeps a dot as the decimal separator on any device; %f prints six
        	// decimals, so x 116.4 and y 39.9 become "116.400000,39.900000|".
        	String start = String.format(Locale.US, "%f,%f|", mStart.getX(), mStart.getY());
        	String end = String.format(Locale.US, "%f,%f|", mEnd.getX(), mEnd.getY());
        	objSearch.put("startposition", start);
        	objSearch.put("endposition", end);
        	// The type is sent as a string, not a number.
        	objSearch.put("linetype", String.valueOf(mLineType));
		} catch (JSONException e) {
			// On failure the keys added so far are still returned in the JSON text.
			e.printStackTrace();
		}
		return objSearch.toString();
    }
}
