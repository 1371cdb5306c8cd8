/*
 * Keeps the app's version data in one shared instance. initVersion replaces the default version
 * name with the installed package's versionName, getVerInfo and getVerion fill fixed format
 * templates with it, and getProductDescript returns a fixed multi-line about text. Call
 * initVersion first; until then the strings use the default name "4.0".
 */
package tianditu.com;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenvalio.android.core.LoadServicesURL;

import java.util.Locale;

public class Version
{
	private String mVersionName = "4.0";
	private final int mBuildID   = 23969;
	private final static String mProduct      = "天地图手机地图（安卓）";
	private final static String mProductHD    = "天地图手机地图HD（安卓）";
	private final static String mVerInfo      = "%sV%s版";   //%s=mProduct
	private final static String mVersion      = "tianditu-android2.2_%s_b%d"; //%s=mVersionName,%d=mBuildID
	private final static String mPhoneSystem = "android";
	
	private static Version sVersion = null;
	/**
	 * Created on the first call and shared after that.
	 */
	public static Version getInstance()
	{
		if(sVersion == null)
		{
			sVersion = new Version();
		}
		return sVersion;
	}
	
	public void initVersion(Context context)
	{
		try
		{
			PackageManager manager = context.getPackageManager();
			// If the package lookup fails, the stack trace is printed and the default version name
			// stays.
			PackageInfo info = manager.getPackageInfo(
					context.getPackageName(), 0x4000);
			mVersionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	public String getVerInfo()
	{
		// The template has two %s placeholders, filled by the product name and the version name;
		// String.format ignores the build id passed after them.
		String szVerInfo = String.format(Locale.getDefault(), mVerInfo, mProduct, mVersionName, mBuildID);
		return szVerInfo;
	}
	
	public String getVerion()
	{
		// With the default values this gives "tianditu-android2.2_4.0_b23969".
		String szVersion = String.format(Locale.getDefault(), mVersion, mVersionName, mBuildID);
		return szVersion;
	}
	
	public String getPhoneSystem()
	{
		return mPhoneSystem;
	}
	
	public String getProductDescript()
	{
		String szRet = "";
		szRet += "监　　制：国家测绘地理信息局";
		szRet += "\n网站运营：国家基础地理信息中心";
		szRet += "\n审图号：GS(2015)2583";
		szRet += "\n服务电话：+86-010-00000000";
		boolean bNeedService = false;
		if(bNeedService)
		{
			szRet += "\n\nServiceURL";
			szRet += "\nVector = "+LoadServicesURL.getVectorService();
			szRet += "\nTile = "+LoadServicesURL.getTileService();
			szRet += "\nNotice = "+LoadServicesURL.getNoticeService();
			szRet += "\nLayer = "+LoadServicesURL.getLayerService();
			szRet += "\nOfflineMap = "+LoadServicesURL.getOfflineMapService();
			szRet += "\nCategory = "+LoadServicesURL.getCategoryService();
			szRet += "\nUpdate = "+LoadServicesURL.getUpdateService();
			szRet += "\nFeedback = "+LoadServicesURL.getFeedbackService();
			szRet += "\nSearch = "+LoadServicesURL.getSearchService();
			szRet += "\nDriving = "+LoadServicesURL.getDrivingService();
			szRet += "\nUpload = "+LoadServicesURL.getUploadService();
			szRet += "\nWeathercity = "+LoadServicesURL.getWeathercityService();
			szRet += "\nJsonURL = "+LoadServicesURL.getJsonURL();
		}
		return szRet;
	}
}
