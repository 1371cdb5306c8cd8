/*
 * Carries one route option's id, title, summary, duration in seconds, distance in metres and type.
 * It also renders the summary and a distance-and-time line for display.
 */
package com.fenvalio.engine.RouteInfo;

public class RouteSummaryInfo {
	public static final int ROUTE_TYPE_NONE = 0; 
	public static final int ROUTE_TYPE_BUS = 1; 
	public static final int ROUTE_TYPE_DRIVE = 2; 
	public static final int ROUTE_TYPE_WALK = 3; 
	
	private int 	mRouteID;
	private String 	mTitle;
	private String 	mSummary;
	private int 	mSeconds;
	private double 	mDistance;//米
	private int 	mRouteType;
	/**
	 * Starts from the cleared state: id -1, no texts, zero time and distance, and type NONE.
	 */
	public RouteSummaryInfo() {
		this.clear();
	}
	
	public void clear(){
		mRouteID = -1;
		mTitle = null;
		mSummary = null;
		mSeconds = 0;
		mDistance = 0.0;
		mRouteType = ROUTE_TYPE_NONE;
	}
	
	/**
	 * 获取路线ID
	 * @return
	 */
	public int getRouteID() {
		return mRouteID;
	}
	/**
	 * 设置路线ID
	 * @param routeID
	 */
	public void setRouteID(int routeID) {
		this.mRouteID = routeID;
	}
	/**
	 * 获取路线标题
	 * @return
	 */
	public String getTitle() {
		return mTitle;
	}
	/**
	 * 设置路线标题
	 * @param title
	 */
	public void setTitle(String title) {
		this.mTitle = title;
	}
	/**
	 * 获取路线描述（摘要）
	 * @return
	 */
	public String getSummary() {
		return mSummary;
	}
	
	/**
	 * 设置路线摘要
	 * @param rt_name
	 */
	public void setSummary(String rt_name){
		// 设置 summary 中的路线描述，各段之间以箭头连接
		String[] saPart = rt_name.split("\\|");
		// The pipe is escaped because split takes a regex. "A|B|C" becomes "A→B→C", and a single
		// part gets no arrow.
		String strBus = "";
		int iPartCount = saPart.length;
		for(int i=0;i<iPartCount;i++){
			strBus += saPart[i];
			if(i != iPartCount - 1){
				strBus += "\u2192";
			}
		}
		this.mSummary = strBus;
	}
	/**
	 * 获取路线预计时间(秒)
	 * @return
	 */
	public int getSeconds() {
		return mSeconds;
	}
	/**
	 * 设置路线预计时间(秒)
	 * @param seconds
	 */
	public void setSeconds(int seconds) {
		this.mSeconds = seconds;
	}
	/**
	 * 获取路线预计距离(米)
	 * @return
	 */
	public double getDistance() {
		return mDistance;
	}
	/**
	 * 设置路线预计距离(米)
	 * @param distance
	 */
	public void setDistance(double distance) {
		this.mDistance = distance;
	}
	/**
	 * 获取路线类型
	 * @return
	 */
	public int getRouteType() {
		return mRouteType;
	}
	/**
	 * 设置路线类型
	 * @param routeType
	 */
	public void setRouteType(int routeType) {
		this.mRouteType = routeType;
	}
	
	/**
	 * 获取路线描述
	 * @return
	 */
	public String getRouteDescript(){
		return this.mSummary;
	}
	/**
	 * 获取里程时间描述
	 * @return
	 */
	public String getDistanceTimeDescript(){
		String strRes = "预计";
		// Under 1000 m the double prints as is, e.g. 850 gives 850.0米. Otherwise it prints
		// kilometres to one decimal, e.g. 2345 gives 2.3千米.
		if (mDistance < 1000) {
			strRes += mDistance+"米";
		} else {
			strRes += String.format("%1$.1f千米", mDistance/1000.0);
		}
		strRes += " | ";
		
		String strDay = "";
		// Example: 3725 seconds gives 0 days, 1 hour, 2 minutes and 5 seconds, shown as 1小时2分钟.
		int iDay =  mSeconds/(60*60*24);
		int iHour =  mSeconds/(60*60)%24;
		int iMin =  mSeconds/60 %60;
		int iSecond = mSeconds % 60;
		
		if (iDay > 0) {
			strDay += (iDay+"天");
		}
		
		if (iHour > 0) {
			strDay += (iHour+"小时");
		}
		if (iMin > 0) {
			strDay += (iMin+"分钟");
		}
		
		// Seconds appear only when there are no larger units, so 45 gives 45秒 and 0 gives 0秒.
		if (strDay.length() == 0) {
			strDay =  iSecond + "秒";
		}
		strRes += strDay;
		return strRes;
	}
}
