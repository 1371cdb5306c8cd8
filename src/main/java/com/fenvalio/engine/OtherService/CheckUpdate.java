/*
 * Asks the update service whether a newer app version exists and stores the answer in one VerInfo
 * that is reused for every check. checkUpdate builds the request URL and starts the inherited
 * search. onProtocolBegin posts to that URL and parses the reply. onProtocolEnd reports only
 * mError, so the listener reads the details through GetVerInfo afterwards.
 */
package com.fenvalio.engine.OtherService;

import android.util.Log;

import com.fenvalio.android.core.BaseProtocol;
import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.android.core.OnBaseProtocolListener;

import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class CheckUpdate extends BaseProtocol implements OnBaseProtocolListener {		
	private OnCheckUpdateResult mListener = null;
	private VerInfo mVerInfo = null;
	private String mURL;
	private String mSoftVersion;
	public CheckUpdate(OnCheckUpdateResult requestResult)
	{
		TIME_OUT_CONNECTION = 20000;
		TIME_OUT_LONG = 20000;
		mVerInfo = new VerInfo();
		super.setListener(this);
		mListener = requestResult;
	}
	
	public boolean checkUpdate(String phoneSystem,String sdkVersion,String softVersion)
	{
		mSoftVersion = softVersion;
		// The query is appended directly after the base service URL, with no separator added. mv
		// gets softVersion and osver gets sdkVersion, the reverse of the argument order.
		mURL = String.format("%sms=%s&mv=%s&osver=%s", LoadServicesURL.getUpdateService(), phoneSystem, softVersion, sdkVersion);

		Log.i("update", "CheckVerUpdate system = " + phoneSystem);
		Log.i("update", "CheckVerUpdate sdkVersion = " + sdkVersion);
		Log.i("update", "CheckVerUpdate softVersion = " + softVersion);
		Log.i("update", "CheckVerUpdate url = " + mURL);
		return super.startSearch();
	}

	@Override
	public void onProtocolBegin() {
		InputStream inputStream = super.postRequest(mURL);
		if(inputStream != null)
		{
			ByteArrayBuffer bb = getByteArrayBuffer(inputStream);
			String response = new String(bb.toByteArray());
			Log.i("update", "parserVerInfo str = " + response);
			// The parse result is not passed on; callers see the outcome only through mVerInfo and
			// mError.
			parserVerInfo(response);
		}
	}
	
	@Override
	public void onProtocolEnd() {
		if(mListener != null){
			mListener.onCheckVerUpdateResult(mError);
		}
	}
	
	public interface OnCheckUpdateResult
	{
		public void onCheckVerUpdateResult(int error);
	}
	
	public VerInfo GetVerInfo(){
		return this.mVerInfo;
	}
	
	private boolean parserVerInfo(String jsonstr) {
		boolean bRst = true;
		if(jsonstr != null && jsonstr.length() != 0) {
			try {
				JSONObject jAll = new JSONObject(jsonstr);
				// A null or missing jsonMobileVersion means there is no update: iID becomes 0 and
				// strVerNum becomes the caller's own version.
				if (jAll.isNull("jsonMobileVersion")) {
					mVerInfo.iID = 0;
					mVerInfo.strVerNum = mSoftVersion;
				} else {
					JSONObject j = jAll.getJSONObject("jsonMobileVersion");
					// Only keys that are present overwrite fields, so any other values from an
					// earlier response stay in the same VerInfo.
					if(j.has("id")) {
						mVerInfo.iID = j.getInt("id");
					}
					if(j.has("soft_down_url")) {
						mVerInfo.strLink = j.getString("soft_down_url");
					}
					if(j.has("date")) {
						mVerInfo.strReleaseTime = j.getString("date");
					}
					if(j.has("mobileSystem")) {
						mVerInfo.strSystem = j.getString("mobileSystem");
					}
					if(j.has("imprint")) {
						mVerInfo.strVerInfo = j.getString("imprint");
					}
					if(j.has("version")) { 
						String strTmp = j.getString("version"); 
						// Cuts at the first ".apk", so "3.1.apk" becomes "3.1".
						if (strTmp.endsWith(".apk")) { 
							strTmp = strTmp.substring(0, strTmp.indexOf(".apk"));
						}
						mVerInfo.strVerNum = strTmp; 
					}
				}
			} catch (Exception e) {
				bRst = false;
				e.printStackTrace();
			}
		} else {
			bRst = false;
		}
		return bRst;
	}
	
	public class VerInfo {
		public int iID = 0;
		public String strSystem = null;
		public String strVerNum = null;
		public String strLink = null;
		public String strVerInfo = null;
		public String strReleaseTime = null;
	}
}
