/*
 * Keeps a static table of named service addresses. initLoadServices fills it with built-in
 * defaults, then lays values from a JSON file in the given folder over them, copying that file out
 * of the assets if it is missing. The getters look entries up by key and return null before
 * initialisation. After a successful load, the JSON file may be refreshed from the address stored
 * under the jsonURL key, for use by a later load.
 */
package com.fenvalio.android.core;

import android.content.Context;
import android.util.Log;

import com.fenvalio.android.Device.NetworkManager;
import com.fenvalio.maps.Utils.UtilsAssetsFile;
import com.fenvalio.maps.Utils.UtilsFile;
import com.fenvalio.maps.Utils.UtilsURLToFile;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadServicesURL {
	private static final String TAG = "LoadServicesURL";
	private static final String JSON_KEY_URL = "jsonURL";
	private static final String JSON_KEY_VECTOR = "vecMapService";
	private static final String JSON_KEY_TILE = "tileService";
	private static final String JSON_KEY_NOTICE = "noticeService";
	private static final String JSON_KEY_LAYER = "layerService";
	private static final String JSON_KEY_OFFLINEMAP = "offlinemapService";
	private static final String JSON_KEY_CATEGORY = "categoryService";
	private static final String JSON_KEY_UPDATE = "updateService";
	private static final String JSON_KEY_FEEDBACK = "feedbackService";
	private static final String JSON_KEY_SEARCH = "searchService";
	private static final String JSON_KEY_DRIVING = "drivingService";
	private static final String JSON_KEY_UPLOAD = "uploadService";
	private static final String JSON_KEY_WEATHERCITY = "weathercityService";
	private static final String JSON_KEY_DIANPING = "dianpingService";

	/**
	 * Rebuilt on each initLoadServices call, so earlier overrides are thrown away. Each key is
	 * added only once.
	 */
	private static ArrayList<URLItem> mURLs = null;

	public static boolean initLoadServices(Context context, String strFolder) {
		NetworkManager.setContext(context);
		// Defaults are added first, so any key missing from the JSON keeps its built-in address.
		mURLs = new ArrayList<URLItem>();	
		mURLs.add(new URLItem(JSON_KEY_URL, "https://download.fenvalio.com/download/mobile/mobile_url_v31"));//服务地址配置文件
		mURLs.add(new URLItem(JSON_KEY_VECTOR, "http://mobsv3.fenvalio.com"));//矢量服务
		mURLs.add(new URLItem(JSON_KEY_NOTICE, "http://mobile.fenvalio.com/mobileversionandmessage/sendm.action"));//公告服务
		mURLs.add(new URLItem(JSON_KEY_LAYER, "http://download.fenvalio.com/download/mobile/layers201.xml"));//图层服务
		mURLs.add(new URLItem(JSON_KEY_OFFLINEMAP, "http://download.fenvalio.com/download/mobile/download_v31.xml"));//下载地图服务
		mURLs.add(new URLItem(JSON_KEY_TILE, "http://t6.tianditu.cn/DataServer?")); //图片服务地址
		mURLs.add(new URLItem(JSON_KEY_CATEGORY, "http://download.fenvalio.com/download/mobile/category.xml"));//获取分类信息服务
		mURLs.add(new URLItem(JSON_KEY_UPDATE, "http://mobile.fenvalio.com/mobileversionandmessage/mobilev.action?"));//检测更新服务
		mURLs.add(new URLItem(JSON_KEY_FEEDBACK, "http://mobile.fenvalio.com/mobileservice/bases.action"));//意见反馈服务
		mURLs.add(new URLItem(JSON_KEY_SEARCH, "http://www.fenvalio.com/query.shtml"));//搜索服务
		mURLs.add(new URLItem(JSON_KEY_DRIVING, "http://routetest.fenvalio.com/androidRoute/route.do?"));//导航线路规划服务
		mURLs.add(new URLItem(JSON_KEY_UPLOAD, "http://mobile.fenvalio.com/mobileservice/bases.action"));//上报服务
		mURLs.add(new URLItem(JSON_KEY_WEATHERCITY, "http://www.tianditu.cn/mobile_url/weathercode"));//天气城市编码信息服务
		// Starts as null, so getDianPingService returns null unless the JSON supplies this key.
		mURLs.add(new URLItem(JSON_KEY_DIANPING, null));//商户点评服务，地址只由配置文件给出

		// strFolder is joined with no separator, so it must already end with one.
		String strFile = strFolder + "mobileServicesURL3.1.json";
		File jsonFile = new File(strFile);
		if (!jsonFile.exists()) {
			Log.i(TAG, "LoadServicesURL exportAssetFile" + strFile);
			// On a first run, or once the file is gone, creates the folder and copies the bundled
			// JSON into it.
			UtilsFile.createFolder(strFolder);
			UtilsAssetsFile.exportAssetFile(context, "mobileServicesURL3.1.json", strFile, true);
		}

		String json = UtilsFile.readFile(strFile);
		// An empty or unreadable file and unparsable JSON both take the cleanup path and return
		// false. The defaults set above stay in mURLs, so the getters still return them.
		if(json == null || json.trim().length() == 0) {
			Log.i(TAG, "LoadServicesURL readFile failed" + strFile);
			UtilsFile.deleteFiles(strFolder);
		}
		else if (jsonParser(json) == false) {
			Log.i(TAG, "LoadServicesURL jsonParser failed" + strFile);
			UtilsFile.deleteFiles(strFolder);
		}
		else {
			// Reached only after a good parse; the refresh starts once the values are in place, so
			// it does not change the addresses used in this run.
			updateServicesURL(strFile);
			return true;
		}
		return false;
	}

	private static boolean jsonParser(String json) {
		boolean bResult = false;
		if (mURLs != null) {
			try{
				JSONObject jObject = new JSONObject(json);
				for(URLItem item : mURLs) {
					// Keys that are missing or JSON null keep their default, and any other value
					// replaces it as a string. JSON keys with no matching entry are ignored.
					// Returns true whenever the text parses as an object, even if no key matched.
					if (!jObject.isNull(item.mTag)) {
						item.mURL = jObject.getString(item.mTag);
						Log.i("tianditu", "set Service URL tag = " + item.mTag + " URL = " + item.mURL);
					}
				}
				bResult = true;
			}
			catch(JSONException e){
				e.printStackTrace();
			}
		}
		return bResult;
	}

	/**
	 * Linear scan that returns the address of the first entry with an equal tag. Returns null if
	 * the table is uninitialised, the tag is unknown, or its address is null.
	 */
	private static String getValue(String strTag) {
		String strURL = null;
		if (mURLs != null) {
			for(URLItem item : mURLs) {
				if (item.mTag.equals(strTag)) {
					strURL = item.mURL;
					break;
				}
			}
		}
		return strURL;
	}
	
	public static String getVectorService()	{
		return getValue(JSON_KEY_VECTOR);
	}

	public static String getTileService() {
		return getValue(JSON_KEY_TILE);
	}

	public static String getNoticeService()	{
		return getValue(JSON_KEY_NOTICE);
	}

	public static String getLayerService() {
		return getValue(JSON_KEY_LAYER);
	}

	public static String getOfflineMapService() {
		return getValue(JSON_KEY_OFFLINEMAP);
	}

	public static String getCategoryService() {
		return getValue(JSON_KEY_CATEGORY);
	}

	public static String getUpdateService() {
		return getValue(JSON_KEY_UPDATE);
	}

	public static String getFeedbackService() {
		return getValue(JSON_KEY_FEEDBACK);
	}

	public static String getSearchService() {
		return getValue(JSON_KEY_SEARCH);
	}

	public static String getDrivingService() {
		return getValue(JSON_KEY_DRIVING);
	}

	public static String getUploadService() {
		return getValue(JSON_KEY_UPLOAD);
	}

	public static String getWeathercityService(){
		return getValue(JSON_KEY_WEATHERCITY);
	}

	public static String getDianPingService(){
		return getValue(JSON_KEY_DIANPING);
	}

	/**
	 * The JSON can override this key as well, which changes where the refresh below downloads
	 * from.
	 */
	public static String getJsonURL() {
		return getValue(JSON_KEY_URL);
	}
	
	private static void updateServicesURL(String strFile) {
		// Refreshes only when UtilsURLToFile.isNeedsUpdateFile approves. The download targets the
		// same file, and nothing here parses it again.
		if (UtilsURLToFile.isNeedsUpdateFile(strFile, 1)) {
			UtilsURLToFile down = new UtilsURLToFile();
			String strURL = LoadServicesURL.getJsonURL();
			down.StartDownLoadThread(strURL, strFile, null);
		}
	}

	/**
	 * Mutable key and address pair; jsonParser overwrites mURL in place.
	 */
	static public class URLItem {
		public URLItem(String strTag, String strURL) {
			this.mTag = strTag;
			this.mURL = strURL;
		}
		public String mTag;
		public String mURL;
	}
}
