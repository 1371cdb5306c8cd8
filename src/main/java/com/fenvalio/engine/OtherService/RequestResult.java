/*
 * Result codes that Feedback passes to its listener: 0 on success and -1 when the upload fails.
 */
package com.fenvalio.engine.OtherService;

public interface RequestResult {
	public static final int REQUEST_SUCC = 0;
	public static final int REQUEST_NET_ERR = -1;
	public static final int REQUEST_OTHER_ERR = -2;
	
	public void onUpdateInfoNoticeResult(int result);
}
