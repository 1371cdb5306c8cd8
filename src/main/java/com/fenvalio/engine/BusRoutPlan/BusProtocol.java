/*
 * Runs a bus route query through the base protocol. startBusRoute wraps the start and end points
 * and a line type in a RoutePathBus and empties the shared BusResult. onProtocolBegin posts that
 * path as JSON of type busline and parses the reply into the same BusResult. onProtocolEnd passes
 * this object, the result, its result code and the error value to the listener. The BusResult
 * instance lives as long as the protocol, so the listener receives the same object on every
 * search.
 */
package com.fenvalio.engine.BusRoutPlan;

import com.fenvalio.android.core.BaseProtocol;
import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.android.core.OnBaseProtocolListener;
import com.fenvalio.engine.RouteInfo.RoutePath;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;

/**
 * <strong>功能说明</strong>：公交路线规划查询<br/>
 */
public class BusProtocol extends BaseProtocol implements OnBaseProtocolListener {
	
	private OnGetBusRouteResultListener mResultListener;		// 返回结果接口		
	private RoutePathBus mPath;									// 公交路径规划终点和起点集合
	private BusResult mResult;									// 公交返回结果
	
	/**
	 * 构造函数
	 * @param listener
	 */
	public BusProtocol(OnGetBusRouteResultListener listener) {
        super();
        TIME_OUT_CONNECTION = 20000;
    	TIME_OUT_LONG = 20000;
        mPath = new RoutePathBus();
        mResult = new BusResult();
        setListener(this);
        mResultListener = listener;
    }
    
    /**
     * 启动公交路线规划查询
     * @param rp	重要点集（起点,终点）
     * @param type	公交需要满足的条件
     * @return
     */
    public boolean startBusRoute(RoutePath rp, int type) {
    	mPath = new RoutePathBus(rp, type);
    	// Only the route list is emptied; the result code and subway flag keep their old values
    	// until the next reply is parsed.
    	mResult.clear();
    	return super.startSearch();
    }    

    
    /**
     * 停止公交路线规划查询
     */
    @Override
	public void cancelSearch() {
		// Cancelling also drops any routes parsed so far.
		super.cancelSearch();
		mResult.clear();
	}

	@Override
	public void onProtocolBegin() {
		String strJson = mPath.packageJson();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("postStr", strJson));
        params.add(new BasicNameValuePair("type","busline"));
        ByteArrayBuffer buf = getByteArrayBuffer(super.postRequest(LoadServicesURL.getSearchService(), params));
        if(buf == null){
        	return;
        }
        String str = new String(buf.toByteArray());
        if(!mResult.parseBusResult(mPath, str)) {
        	// -5 marks an unusable reply; BusResult.parseBusResult returns false only when
        	// ParseJson.getjson yields no object.
        	mError = -5;
        }
    }

	@Override
	public void onProtocolEnd() {
		// With no listener the result is simply not delivered.
		if(mResultListener != null) {
			mResultListener.onGetBusRouteResult(this, mResult, mResult.mResultCode, mError);
		}
	}
	
	/**
	 * 返回接口，用于获取查询到的结果
	 */
    public interface OnGetBusRouteResultListener {
        public void onGetBusRouteResult(BusProtocol busSearch, BusResult res, int status, int error);
    }
}
