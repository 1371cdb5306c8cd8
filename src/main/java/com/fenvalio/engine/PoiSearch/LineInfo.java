/*
 * Holds one bus line's name, total station count and uuid; the copy constructor copies each field
 * and accepts a null source, leaving defaults.
 */
package com.fenvalio.engine.PoiSearch;

public class LineInfo  {
	public String		mLineName;													/**< 线路名称*/		
	public int			mStationNum;												/**< 总站数*/
	public String		mUuid;	
	
	public LineInfo(){
		
	}
	public LineInfo(LineInfo busInfo){
		if(busInfo!=null){
			if(busInfo.mLineName!=null){
				mLineName = new String(busInfo.mLineName);
			}
			if(busInfo.mUuid!=null){
				mUuid = new String(busInfo.mUuid);
			}
			mStationNum = busInfo.mStationNum;
		}
	}
}
