/*
 * Holds the details of one bus line parsed from JSON: names, times, prices, flags, stations and
 * route points. parse fills the scalar fields at once but keeps the station array and the point
 * string raw. ParseStations and parsePoints convert them on first access and then null the raw
 * field, so the conversion runs once. Every station getter calls ParseStations first.
 */
package com.fenvalio.engine.BusUuidSearch;

import com.fenvalio.android.maps.GeoBound;
import com.fenvalio.engine.PoiSearch.PosInfos;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述一条公交线的详细信息
 */
public class LineDetail {
	public String mLineName; 			//公交线路名
	private String mUuid; 					//uuid
	/**
	 * Defaults stay in place when the JSON lacks the matching key.
	 */
	public int mLineType = 1;		//公交线路类型
	public int mLength = 0; 			//公交线路长度
	public String mCompany;			//公司名称
	public String mStartTime;			//开始时间
	public String mEndTime; 			//结束时间
	public int mTotalTime = 0; 	//总时间
	public int mInterval = 0; 		//间隔时间
	public int mTicketCal = 0; 		//票价计算
	public int mTotalPrice = 0; 	//总价
	public int mStartPrice = 0; 	//起步价
	public int mIncreasedPrice = 0; 	//加价
	public int mIncreasedStep = 0; //加价步数
	public int mIsmonTicket = 0; 	//是否有月票
	public int mIsBidirectional = 0; //是否双向
	public int mIsManual = 0; 		//是否人工售票
	public int mStationNum = 0; 	//站点数目
	/**
	 * Created in the constructor and never set to null, so station lookups only need to check the
	 * index.
	 */
	private ArrayList<StationInfo> mStations = null; //公交站点
	/**
	 * Raw station array; non-null means the stations have not been converted yet.
	 */
	private JSONArray mjsonArrayStations = null;
	private PosInfos mPoints = null; //公交线路的点
	/**
	 * Raw point string waiting for parsePoints; it is set to null once converted.
	 */
	public String mstrPoints = null;
	private String mFullJson;

	public LineDetail() {
		mStations = new ArrayList<StationInfo>();
	}
	
	/**
	 * 获取公交线路uuid
	 * @return
	 */
	public int getLindUuid() {
		// An absent or empty uuid gives 0; otherwise the string is parsed as an int.
		if (mUuid == null || mUuid.length() == 0)
			return 0;
		return Integer.parseInt(mUuid);
	}
	
	/**
	 * 获取公交线路名
	 * @return
	 */
	public String getLineName() {
		String strName = null;
		if (mLineName == null || mLineName.length() == 0) 
			return strName;
		// Cuts the name at the first "(", so "K5(North-South)" gives "K5"; a name without a
		// bracket is returned whole.
		int iBegin = mLineName.indexOf("(");
		if (iBegin == -1) {
			strName = mLineName;
		} else {
			strName = mLineName.substring(0, iBegin);
		}
		return strName;
	}
	
	/**
	 * 获取公交线路走向名 起点-终点
	 * @return
	 */
	public String getLinePath() {
		StationInfo startStat = getLineStartStation();
		StationInfo endStat = getLineEndStation();
		if(startStat != null && endStat != null){
			// Gives "start→end" from the first and last stations; with one station both ends are
			// that station, and with none the result is null.
			return String.format(Locale.getDefault(), "%s→%s", startStat.mStationName, endStat.mStationName);
		} else{
			return null;
		}
	}

	/**
	 * 获取站点数目
	 * @return
	 */
	public int getStationCount() {
		ParseStations();
		return (mStations == null) ? 0 : mStations.size();
	}

	/**
	 * 解析公交站点
	 */
	private void ParseStations() {
		if (mjsonArrayStations == null) {
			return;
		}
		// Entries that are not objects are skipped, and stations whose parse fails are dropped, so
		// indices count only stations that were kept.
		for (int i = 0; i < mjsonArrayStations.length(); i++) {
			JSONObject j;
			try {
				j = mjsonArrayStations.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
				continue;
			}
			StationInfo stationInfo = new StationInfo();
			if (stationInfo.parseStation(j)) {
				mStations.add(stationInfo);
			}
		}
		// Clearing the raw array stops later calls from appending the same stations again.
		mjsonArrayStations = null;
	}
	
	/**
	 * 获得指定下标的站点信息
	 * @param index
	 * @return
	 */
	public StationInfo getLineStation(int index) {
		ParseStations();
		// Out-of-range indices return null instead of throwing.
		if (mStations == null || index < 0 || index >= mStations.size())
			return null;
		return mStations.get(index);
	}
	
	/**
	 * 获取起点站
	 * @return
	 */
	public StationInfo getLineStartStation() {
		ParseStations();
		return getLineStation(0);		
	}
	
	/**
	 * 获取终点站
	 * @return
	 */
	public StationInfo getLineEndStation() {
		ParseStations();
		// With no stations the index is -1, which getLineStation turns into null.
		return getLineStation(getStationCount() - 1);
	}
	
	/**
	 * 解析公交线路上的点
	 */
	private void parsePoints() {
		// Builds the point list once from the raw string and then drops the string; without it,
		// mPoints stays null.
		if (mstrPoints != null) {
			mPoints = new PosInfos();
			mPoints.setValue(mstrPoints);
			mstrPoints = null;
		}
	}
	
	/**
	 * 获取公交线路的矩形区域
	 * @return
	 */
	public GeoBound getBound() {
		if (mPoints == null) {
			parsePoints();
		}
		// Null when the line had no "linepoint" value.
		return (mPoints == null) ? null : mPoints.getBound();	
	}
	
	/**
	 * 获取公交线路的点列表
	 * @return
	 */
	public PosInfos getPoints() {
		if (mPoints != null) {
			return mPoints;
		} else {
			parsePoints();
			return mPoints;
		}
	}
	
	public String getLineJson() {
		return mFullJson;
	}
	
	/**
	 * Called only after a successful parse.
	 */
	protected void setFullJson(String strJson) {
		mFullJson = new String(strJson);
	}
	
	/**
	 * 解析JSON格式的公交线信息
	 * @param strJson
	 * @return
	 */
	public boolean parse(String strJson) {
		// A null or empty string returns false without touching any field.
		boolean bRet = false;
		if (strJson == null || strJson.length() <= 0)
			return bRet;
		try {
			JSONObject j = new JSONObject(strJson);
			bRet = parse(j);
			if (bRet)
				setFullJson(strJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bRet;
	}
	
	/**
	 * 解析JSON格式的公交线信息
	 * @param j
	 * @return
	 */
	public boolean parse(JSONObject j) {
		boolean bRet = false;
		try {
			// Each key is optional. A value that getInt cannot convert throws JSONException, so
			// the method returns false with the earlier fields already set. A second parse
			// replaces the raw station array, and its stations are appended to those already
			// converted.
			if (!j.isNull("byuuid")) {
				mUuid = j.getString("byuuid");
			}
			if (!j.isNull("linename"))
				mLineName = j.getString("linename");
			if (!j.isNull("linetype"))
				mLineType = j.getInt("linetype");
			if (!j.isNull("length"))
				mLength = j.getInt("length");
			
			if (!j.isNull("company"))
				mCompany = j.getString("company");
			if (!j.isNull("starttime"))
				mStartTime = j.getString("starttime");
			if (!j.isNull("endtime"))
				mEndTime = j.getString("endtime");
			if (!j.isNull("totaltime"))
				mTotalTime = j.getInt("totaltime");
			if (!j.isNull("interval"))
				mInterval = j.getInt("interval");
			
			if (!j.isNull("ticketcal"))
				mTicketCal = j.getInt("ticketcal");
			if (!j.isNull("totalprice"))
				mTotalPrice = j.getInt("totalprice");
			if (!j.isNull("startprice"))
				mStartPrice = j.getInt("startprice");
			if (!j.isNull("increasedprice"))
				mIncreasedPrice = j.getInt("increasedprice");
			if (!j.isNull("increasedstep"))
				mIncreasedStep = j.getInt("increasedstep");
			if (!j.isNull("ismonticket"))
				mIsmonTicket = j.getInt("ismonticket");
			
			if (!j.isNull("isbidirectional"))
				mIsBidirectional = j.getInt("isbidirectional");
			if (!j.isNull("ismanual"))
				mIsManual = j.getInt("ismanual");
			if (!j.isNull("stationnum"))
				mStationNum = j.getInt("stationnum");
			if (!j.isNull("station"))
				mjsonArrayStations = j.getJSONArray("station");
			if (!j.isNull("linepoint"))
			{
				mstrPoints = j.getString("linepoint");
			}
			
			bRet = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bRet;
	}
}
