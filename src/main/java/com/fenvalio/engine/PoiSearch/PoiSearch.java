/*
 * Runs one search request and reports its result to a listener. startSearch stores the parameters,
 * resets paging and clears old results. checkQuery then rejects an empty keyword or a zero page
 * count by calling the listener with error -8. The constructor registers this object as its own
 * protocol listener. onProtocolBegin posts the parameters as JSON to the search service and passes
 * the reply to PoiSearchParse along with this object. onProtocolEnd calls the one listener method
 * that matches mResultType. continueSearch repeats the request from another start index with the
 * stored parameters.
 */
package com.fenvalio.engine.PoiSearch;

import com.fenvalio.android.core.BaseProtocol;
import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.android.core.OnBaseProtocolListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;

public class PoiSearch extends BaseProtocol implements OnBaseProtocolListener 
{

	/**
	 * mResultType is matched against these codes in onProtocolEnd, and any other value, including
	 * 0, takes the default branch.
	 */
	public final static int SRT_POISEARCH =1;													// 搜索类型为POI搜索
	public final static int SRT_STATISTICS = 2;
	public final static int SRT_AREA = 3;
	public final static int SRT_SUGGEST = 4;
	public final static int SRT_BUSLINE = 5;
	public static  final int RESULT_TYPE_BUS = 102;
	private OnGetPoiResultListener	mPoiSearchListener =  null;
	private SearchPOIParams		mParams =  null;
	protected int								mAllCount =  0;
	protected String								mRetKeyWord =  null;										// 返回的关键字
	protected int									mResultType =  0;											// 结果类型 1：POIsearch 2：Statistics
	protected ArrayList<PoiInfo	>	mResult =  null;
	protected ArrayList<LineInfo>  mBusInfos = null;
	protected PoiStatistics		mPOIStatistics =  null;
	protected PoiArea					mPoiArea =  null;
	protected PoiPrompt						mPoiPrompt =  null;
	protected PoiSuggest				mPoiSuggest =  null;
	public PoiSearch(OnGetPoiResultListener searchListener) {
		// Both timeouts are set before any request is made.
		TIME_OUT_CONNECTION = 20000;
		TIME_OUT_LONG=20000;
		setListener(this);
		mPoiSearchListener = searchListener;
	}

	public SearchPOIParams getParams() {
		return mParams;
	}

	/**
	//* @brief	设置检索参数
	//* @param searchParams 检索参数
	*/

	public  void setParams(SearchPOIParams  searchParams){
		mParams = searchParams;
	}

	/**
	//* @brief	根据参数开始搜索
	//* @param	searchParams  检索参数
	//* @param	pageCnt	每页显示数
	*/

	public boolean startSearch( SearchPOIParams searchParams, int pageCnt ){
		mParams = searchParams;
		// Each new search starts from index 0 with the given page size. The passed parameter
		// object itself is changed, and it is then kept for continueSearch.
		mParams.mStartNum = 0;
		mParams.mPageCnt = pageCnt;

		mRetKeyWord = null;
		// Clearing the type and results stops a previous reply from being reported again when this
		// request fills nothing.
		mResultType = 0;
		mBusInfos = null;
		mPoiArea = null;
		mPoiPrompt = null;
		mPoiSuggest = null;
		mResult = null;
		mPOIStatistics = null;

		if( !checkQuery(mParams)) {
			return false;
		}
		return startSearch( );
	}

	/**
	//* @brief	向后搜索接口
	//* @param	iStart  起始序号
	*/

	public boolean continueSearch( int iStart ){
		// Only the error and the start index are reset. The keyword, page size and query type come
		// from the parameters stored earlier, so mParams must already be set.
		mError = 0;
		mParams.mStartNum = iStart;

		mRetKeyWord = null;
		mBusInfos = null;
		mPoiArea = null;
		mPoiPrompt = null;
		mPoiSuggest = null;
		mResult = null;
		mPOIStatistics = null;

		if( !checkQuery(mParams)) {
			return false;
		}
		return startSearch( );
	}

	private boolean checkQuery(SearchPOIParams pParams ) {

		// On rejection, query type 4 is reported as a suggest result and any other type as an
		// empty POI result, the same split as onProtocolEnd's default branch.
		if(  pParams.mKeyWord == null || pParams.mKeyWord.length() == 0  ||mParams.mPageCnt==0) {
			mError = -8;
			if(mParams.mQuerytype==4 ){
				mPoiSearchListener.OnGetPoiResultSuggest( this, null, mError );
			}
			else{
				mPoiSearchListener.OnGetPoiResultPois( this,0, null, null , mError);
			}

			return false;

		}
		return true;
	}
	/**
	//* @brief	取消当前搜索请求
	*/
	@Override
	public  void cancelSearch( ){
		super.cancelSearch();
	}

	@Override
	public void onProtocolBegin() {		
		SearchPOIParams params=mParams;
		String strJson = params.packageJson();		
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair( "type","query")); 
		param.add(new BasicNameValuePair( "postStr",strJson));		
		// A null reply skips parsing, so the result fields stay as cleared and onProtocolEnd
		// reports through mResultType's current branch.
		ByteArrayBuffer requestData = getByteArrayBuffer(super.postRequest(LoadServicesURL.getSearchService() , param));		
		if (requestData != null) {
			// Decodes the bytes with the platform's default charset.
			String str = new String(requestData.toByteArray());			
			PoiSearchParse.unPackageJson(this, str);
		}		
	}

	@Override
	public void onProtocolEnd() {
		switch(mResultType){
			case SRT_AREA:
				mPoiSearchListener.OnGetPoiResultArea(this, mPoiArea, mError);
				break;
			case SRT_POISEARCH:
				mPoiSearchListener.OnGetPoiResultPois( this,mAllCount, mResult, mPoiPrompt , mError);
				break;
			case SRT_STATISTICS:
				mPoiSearchListener.OnGetPoiResultCitys( this,mAllCount,mPOIStatistics, mError);
				break;
			case SRT_SUGGEST:
				mPoiSearchListener.OnGetPoiResultSuggest(this, mPoiSuggest, mError);
				break;
			case SRT_BUSLINE:
				mPoiSearchListener.OnGetPoiResultBusLines( this,mAllCount, mBusInfos, mPoiPrompt,mError);
				break;
			// With no recognized result type, query type 4 gets a null suggest, and other queries
			// get a zero count and a null list together with any parsed prompt.
			default:
				if(mParams.mQuerytype==4 ){
					mPoiSearchListener.OnGetPoiResultSuggest( this, null, mError );
				}
				else{
					mPoiSearchListener.OnGetPoiResultPois( this,0, null, mPoiPrompt , mError );
				}				
				break;
		}		
	}
}
