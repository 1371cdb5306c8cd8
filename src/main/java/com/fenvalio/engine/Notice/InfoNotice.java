/*
 * Fetches the notice list from the notice service with a GET request and passes it, with an error
 * code, to a NoticeListener. startUpdateInfo stores the phone system and app version, then starts
 * the inherited search. onProtocolBegin builds the query URL, fetches the reply and parses it into
 * mNoticeInfos. onProtocolEnd reports the list together with mError.
 */
package com.fenvalio.engine.Notice;

import android.os.Build;

import com.fenvalio.android.core.BaseProtocol;
import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.android.core.OnBaseProtocolListener;
import com.fenvalio.engine.ParseJson.ParseJson;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class InfoNotice extends BaseProtocol implements OnBaseProtocolListener {
	private NoticeListener mNoticeListener = null;
	public ArrayList<NoticeMessage> mNoticeInfos = null;
	private String mPhoneSystem;
	private String mVersion;
	
	public InfoNotice(NoticeListener listener)
	{
		TIME_OUT_CONNECTION = 20000;
		TIME_OUT_LONG = 20000;
	
		super.setListener(this);	
        mNoticeListener = listener;
	}
	
	public boolean startUpdateInfo(String phoneSystem,String version)
	{
		mPhoneSystem = phoneSystem;
		mVersion = version;
		return super.startSearch();
	}
	
	public void cancelSearch()
    {
		super.cancelSearch();
		mNoticeInfos = null;
    }
	
	public void onProtocolBegin() 
	{
		String strURL = LoadServicesURL.getNoticeService();
		
		// The one-argument URLEncoder.encode uses the platform default charset; Build.VERSION.SDK
		// is the API level as a string.
		String strMS = URLEncoder.encode(mPhoneSystem);
		String strOSVer = URLEncoder.encode(Build.VERSION.SDK);
		String strMV = URLEncoder.encode(mVersion);
		strURL = strURL + "?ms=" + strMS + "&mv=" + strMV + "&osver=" + strOSVer;
		
		ByteArrayBuffer bb = getByteArrayBuffer(super.getRequest(strURL));
		if(bb != null)
		{
			String response = new String(bb.toByteArray());
			// A fresh list is made for each response. If the reply isn't a JSON object, the list
			// stays empty and mError becomes -5.
			mNoticeInfos = new ArrayList<NoticeMessage>();
			if(!parseNotices(response))
			{
				mError = -5;
			}
		}
	}

	public void onProtocolEnd() 
	{
		if(mNoticeListener != null)
		{
			mNoticeListener.onNotice(mNoticeInfos, mError);
		}
	}
	
	public boolean parseNotices(String json)
	{
		JSONObject jsonObject = ParseJson.getjson(json);
		if (jsonObject != null)
		{
			JSONArray jarray = null;
			
			jarray = ParseJson.getJsonArray(jsonObject, "adver");
			
			int iD = jarray.length();
			NoticeMessage tmpNotice = null;
			// An entry is kept only when praseNotice accepts it, so a null element is skipped
			// while parsing still returns true.
			for (int i = 0;i < iD; ++i) 
			{
				jsonObject = ParseJson.getJsonObject(jarray, i);
				tmpNotice = new NoticeMessage();
				if(tmpNotice.praseNotice(jsonObject))
				{
					mNoticeInfos.add(tmpNotice);
				}
			}	
			
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public interface NoticeListener {
		public void onNotice(ArrayList<NoticeMessage> notices,int errorCode);
	}
}
