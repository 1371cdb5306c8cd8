/*
 * Looks up a bus line or bus station by uuid through the search service and reports the result to
 * a listener. startSearch clears earlier results, then the base protocol calls back into
 * onProtocolBegin and onProtocolEnd through the listener registered in the constructor.
 * onProtocolBegin posts the uuid and sorts the reply by its keys: a "station" array means a line
 * (code 103, parsed into LineDetail), and "linedata" means a station (code 102, parsed into
 * PoiInfo). onProtocolEnd uses that code to choose which listener method receives the result.
 */
package com.fenvalio.engine.BusUuidSearch;

import com.fenvalio.android.core.BaseProtocol;
import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.android.core.OnBaseProtocolListener;
import com.fenvalio.engine.PoiSearch.LineInfo;
import com.fenvalio.engine.PoiSearch.PoiInfo;
import com.fenvalio.engine.PoiSearch.PosInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *根据POI的uuid求取公交站详细信息或者公交线路详细信息
 */
public class BusUuidSearch extends BaseProtocol implements OnBaseProtocolListener {
	/**
	 * May be null; onProtocolEnd then reports nothing.
	 */
	private OnGetBusUuidListener mListener;
	private int mUuid = 0;
	/**
	 * 0 means no usable result; 102 is a bus station and 103 is a bus line.
	 */
	private int mSearchType = 0;
	private LineDetail mLineDetail = null;
	private PoiInfo mBusStation = null;
	
	public BusUuidSearch(OnGetBusUuidListener l) {
		super.setListener(this);
		mListener = l;
	}
	
	public boolean startSearch(int uuid) {
		// Resetting here keeps a reused instance from reporting the previous search's type or
		// result when this one fails.
		mUuid = uuid;
		mSearchType = 0;
		mLineDetail = null;
		mBusStation = null;
		return super.startSearch();		
	}

	@Override
	public void onProtocolBegin() {
		JSONObject objSearch = new JSONObject();
		try {
			// The uuid is sent as a string inside the JSON body, which travels as the form field
			// "postStr" with type "busline".
			objSearch.put("uuid",String.valueOf(mUuid));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		String postStr = objSearch.toString();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("postStr", postStr));
		params.add(new BasicNameValuePair("type", "busline"));
		
		String strUrl = LoadServicesURL.getSearchService();
		byte[] buf = super.postRequest(strUrl, params);
		ByteArrayBuffer bab = getByteArrayBuffer(buf);
		if (bab != null) {
			String str = new String(bab.toByteArray());
			try {
				JSONObject jAllInfo = new JSONObject(str);	
				// "station" is tested first, so a reply that has both keys is treated as a line.
				if (!jAllInfo.isNull("station")) {//公交线路
					mSearchType = 103;
					mLineDetail = new LineDetail();
					boolean bRet = mLineDetail.parse(jAllInfo);
					// The full reply text is kept only when the line parsed, so getLineJson stays
					// null after a failed parse.
					if (bRet)
						mLineDetail.setFullJson(str);
				} else if (!jAllInfo.isNull("linedata")){//公交站点
					mSearchType = 102;
					parseBusStaion(jAllInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onProtocolEnd() {
		if (mListener == null)	return;
		
		// mSearchType is still 0 when there was no reply body, the JSON failed to parse, or
		// neither key was present, and those cases go to onGetBusUuidError.
		switch (mSearchType) {
		case 102:
			mListener.onGetBusStation(mUuid, mBusStation, mError);
			break;
		case 103:
			mListener.onGetBusLine(mUuid, mLineDetail, mError);
			break;
		default:
			mListener.onGetBusUuidError(mUuid, mError);
			break;
		}
		
	}
	
	/**
	 * 解析公交站点json数据
	 * @return
	 */
	public boolean parseBusStaion(JSONObject j){
		// Fields missing from the JSON keep their defaults. On a JSONException the method returns
		// false, but mBusStation stays partly filled and is still delivered as a station result.
		try {
			mBusStation = new PoiInfo();
			mBusStation.mPoiType = 102;
			//公交站点名称
			if (!j.isNull("name"))
				mBusStation.mStrName = j.getString("name");
			//latlons
			if (!j.isNull("lonlat")) {
				String strLonlat = j.getString("lonlat");
				PosInfo pos = new PosInfo();
				pos.parse(strLonlat);
				// The "lonlat" string is parsed by PosInfo; longitude goes to mDx and latitude to
				// mDy.
				mBusStation.mDx = pos.mLon;
				mBusStation.mDy = pos.mLat;
			}
			//bus station uuid
			if (!j.isNull("uuid"))
				mBusStation.mStationUuid = j.getString("uuid");
			//bus line
			if (!j.isNull("linedata")) {
				JSONArray jBusLine = j.getJSONArray("linedata");
				mBusStation.mBusLine = new ArrayList<LineInfo>();
				// Each "linedata" entry adds one LineInfo even if both its name and uuid are
				// absent.
				for (int i=0;i<jBusLine.length();i++){
					JSONObject lineObj = jBusLine.getJSONObject(i);
					LineInfo lineInfo = new LineInfo();
					if(!lineObj.isNull("name"))
						lineInfo.mLineName = lineObj.getString("name");
					if(!lineObj.isNull("uuid"))
						lineInfo.mUuid = lineObj.getString("uuid");
					mBusStation.mBusLine.add(lineInfo);
				}
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 公交搜索回调接口
	 */
	public interface OnGetBusUuidListener {
		/**
		 * 意外事件
		 * @param nUuid
		 * @param nError
		 */
		 public void onGetBusUuidError(int nUuid, int nError);
		 /**
		  * 获得公交站点结果
		  * @param nUuid
		  * @param stationinfo
		  * @param nError
		  */
		 public void onGetBusStation(int nUuid, PoiInfo stationinfo, int nError);
		 /**
		  * 获得公交线路结果
		  * @param nUuid
		  * @param lineDetail
		  * @param nError
		  */
		 public void onGetBusLine(int nUuid, LineDetail lineDetail, int nError);
	}
}
