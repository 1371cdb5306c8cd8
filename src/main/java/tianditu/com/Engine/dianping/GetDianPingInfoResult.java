/*
 * Callback contract through which the protocol class delivers business, deal and review results
 * with a status code. The result argument is null when fetching or parsing failed.
 */
package tianditu.com.Engine.dianping;

import java.util.ArrayList;

public interface GetDianPingInfoResult
{
	public static final int 	COMMITVENDOR_INFO_OK = 0;
	public static final int		COMMITVENDOR_INFO_ERROR = -1;

	public void onGetBusinessInfo(int poiID, DianPingStruct dianping, int errorCode);
	public void onGetDealsInfo(int poiID,ArrayList<DianPingDealInfo> dealInfo,int errorCode);
	public void onGetCommentsInfo(int poiID,ArrayList<DianPingComment> comments,int errorCode);

}
