package com.fenvalio.engine.PoiSearch;

import java.util.ArrayList;

/**
 * PoiSearch calls one of these per finished request, chosen by the result type. An empty keyword
 * or a zero page count reports error -8 through the Suggest or Pois callback, and no request is
 * sent.
 */
public interface OnGetPoiResultListener {				
	/**
	//* @brief	范围检索回调接口
	//* @param	handlePoi	检索句柄
	//* @param	poiArea		POI查询范围
	//* @param	iRet	返回错误码
	*/
	void OnGetPoiResultArea(PoiSearch handlePoi,PoiArea poiArea,int iRet);
	/**
	//* @brief	符合条件的公交线路回调接口
	//* @param	handlePoi	检索句柄
	//* @param	iAllCount		返回结果数
	//* @param	lBusLines		公交线路数据
	//* @param	pPrompt		返回智能提示信息
	//* @param	iRet			返回错误码
	*/
	void OnGetPoiResultBusLines(PoiSearch handlePoi,int iAllCount,ArrayList<LineInfo> lBusLines,PoiPrompt pPrompt,int iRet);
	/**
	//* @brief	符合条件的城市回调接口
	//* @param	handlePoi	检索句柄
	//* @param	iAllCount		返回结果数
	//* @param	lStatistc		查询结果返回
	//* @param	iRet	返回错误
	*/
	void OnGetPoiResultCitys(PoiSearch handlePoi ,int iAllCount,PoiStatistics lStatistc,int iRet);
	/**
	//* @brief	符合条件的POI列表回调接口
	//* @param	handlePoi	检索句柄
	//* @param	iAllCount		返回结果数
	//* @param	lPois		查询结果返回
	//* @param	pPrompt		返回智能提示信息
	//* @param	iRet	返回错误码
	*/
	void OnGetPoiResultPois(PoiSearch handlePoi,int iAllCount, ArrayList<PoiInfo> lPois,PoiPrompt pPrompt,int iRet);
	/**
	//* @brief	建议词回调接口
	//* @param	handlePoi	检索句柄
	//* @param	poiSuggest		查询结果返回
	//* @param	iRet	返回错误码
	*/
	void OnGetPoiResultSuggest(PoiSearch handlePoi,PoiSuggest poiSuggest,int iRet);
}
