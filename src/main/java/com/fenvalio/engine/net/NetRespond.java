package com.fenvalio.engine.net;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 网络请求状态接口
 */
public interface NetRespond
{	
	/**请求成功*/
	static final int REQUEST_SUCC = 0;
	static final int REQUEST_CONTINUE = 1;
	/**请求结果为空*/
	static final int REQUEST_NOT_FOUND = 404;
	/**网络异常*/
	static final int REQUEST_NET_ERR = -1;
	/**其他异常*/
	static final int REQUEST_OTHER_ERR = -2;
	
	/** 获得网络请求返回数据
	 * @param iErrCode 网络请求状态码 <br>
	 * @param pData 返回数据 <br>
	 */
	public void onGetRespondData(int iErrCode , ByteArrayBuffer pData);
}
