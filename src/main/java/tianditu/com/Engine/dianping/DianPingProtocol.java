/*
 * Runs one of three remote queries (business details, reviews or deal details) over the inherited
 * request cycle and passes the parsed result to a GetDianPingInfoResult listener. Each start
 * method records the request type and ids in fields and clears that type's previous result. Then
 * onProtocolBegin builds the URL, fetches and parses the response into the matching field, and
 * onProtocolEnd reports it. Both phases read the same fields, so these fields must not change
 * between a start call and its callback.
 */
package tianditu.com.Engine.dianping;

import com.fenvalio.android.core.BaseProtocol;
import com.fenvalio.android.core.OnBaseProtocolListener;

import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class DianPingProtocol extends BaseProtocol implements OnBaseProtocolListener 
{

	public static final int DIANPING_INFO = 0;			
	public static final int DIANPING_COMMENT = 1;
	public static final int DIANPING_DEAL = 2;
	
	public int mRequestType = -1;
	public GetDianPingInfoResult mListener = null;
	
	public int mBusinessID = -1;
	public String mDealIds = null;
	
	//返回结果
	DianPingStruct mBusinessInfo = null;
	ArrayList<DianPingDealInfo> mDealInfo = null;
	ArrayList<DianPingComment> mComments = null;
	 
	public DianPingProtocol(GetDianPingInfoResult listener)
	{
		this.setListener(this);
		mListener = listener;
	}
	
	public boolean startSearchBusinessInfo(int businessID)
	{
		boolean ret = false;
		// A business id of zero or less is rejected without starting a request.
		if(businessID>0)
		{
			mRequestType = DIANPING_INFO;
			mBusinessID = businessID;
			mBusinessInfo = null;
			ret = super.startSearch();
		}
		
		return ret;
	}
	
	public boolean startSearchCommentInfo(int businessID)
	{
		boolean ret = false;
		if(businessID<=0)
			ret = false;
		else
		{
			mRequestType = DIANPING_COMMENT;
			mBusinessID = businessID;
			mComments = null;
			ret = super.startSearch();
		}
		return ret;
	}
	
	public boolean startSearchDealInfo(int businessID, String dealIds)
	{
		boolean ret = false;
		
		// A deal lookup is keyed by the comma-separated id string. businessID is only passed back
		// to the listener.
		if(dealIds!=null && dealIds.length()!=0)
		{
			mRequestType = DIANPING_DEAL;
			mBusinessID = businessID;
			mDealIds = dealIds;
			mDealInfo = null;
			ret = super.startSearch();
		}
		
		return ret;
	}
	
	//异步请求
	@Override
	public void onProtocolBegin()
	{
		String url = "";
		// Any request type other than info or deal falls through to the reviews URL.
		if(mRequestType == DIANPING_INFO)
			url = DianPingURL.getBusinessInfoUrl(mBusinessID);
		else if(mRequestType == DIANPING_DEAL)
			url = DianPingURL.getDealsInfoUrl(mDealIds);
		else
			url = DianPingURL.getCommnetsInfoUrl(mBusinessID);

		ByteArrayBuffer buf = getByteArrayBuffer(super.getRequest(url));
		
		// If the fetch fails, the result keeps the null set by the start method, so the listener
		// receives null.
		if(buf!=null)
		{
			String strResult = new String(buf.toByteArray());
			
			if(mRequestType == DIANPING_INFO)
			{
				mBusinessInfo = new DianPingStruct();
				if( mBusinessInfo.parseBusiness(strResult)==false)
					mBusinessInfo = null;
			}
			else if(mRequestType == DIANPING_DEAL)
				mDealInfo = DianPingStruct.parseDealInfo(strResult);
			else
				mComments = DianPingStruct.parseComment(strResult);

		}
	}
	//同步请求完成
	@Override
	public void onProtocolEnd() 
	{	
		if(mRequestType == DIANPING_INFO)
		{
			// The OK code is passed even when the result is null, so callers tell a failure apart
			// only by the null result.
			mListener.onGetBusinessInfo(mBusinessID, mBusinessInfo, GetDianPingInfoResult.COMMITVENDOR_INFO_OK);
		}
		else if(mRequestType == DIANPING_DEAL)
		{
			mListener.onGetDealsInfo(mBusinessID, mDealInfo, GetDianPingInfoResult.COMMITVENDOR_INFO_OK);
		}
		else
		{
			mListener.onGetCommentsInfo(mBusinessID, mComments, GetDianPingInfoResult.COMMITVENDOR_INFO_OK);
		}
	}
	

}
