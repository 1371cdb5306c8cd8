/*
 * Sets up the folders the map engine uses and copies bundled assets into them when the object is
 * built. The constructor sets the app and cache paths first, then the external card paths. Both
 * are handed to OfflineMapMan before it searches for downloaded data. Style files and the layer
 * XML are then exported into the app and map-cache folders, and sound files into a Sound folder.
 */
package com.fenvalio.maps.Map;

import android.content.Context;
import android.util.Log;

import com.fenvalio.maps.DeviceInfo;
import com.fenvalio.maps.Utils.UtilsAssetsFile;
import com.fenvalio.maps.Utils.UtilsFile;
import com.fenvalio.maps.Utils.UtilsFolder;
import com.fenvalio.maps.offline.OfflineMapMan;

public class MapData {
	private static final String MAPLAYER_XML_FILE = "maplayer.xml";
	
	public String mCachePath;
	public String mMapCachePath;
	public String mAppPath;
	public String mStaticMapPath;
	
	public MapData(Context context) {
		float fDensity = DeviceInfo.getResDensity(context);
		
		String appPath = UtilsFolder.getSDCardPath(context);
		String cachePath = UtilsFolder.getCachePath(context);
		
		// Must run before ExatraStyleToSd and the sound export, which build their targets from
		// mAppPath and mMapCachePath.
		setMapPath(context, appPath, cachePath);
		
		String sdcardPath = UtilsFolder.getExernalSDCardPath();
		setSDCardPath(sdcardPath);
		
		OfflineMapMan.sharesInstance().searchDownLoadedList();
		
		ExatraStyleToSd(context, fDensity);
		
		//播报声音读取包
		String strSoundSrc = "Sound";
		String strSoundDest = mAppPath + "Sound/";
		UtilsFile.createFolder(strSoundDest);
		UtilsAssetsFile.exportAssetFolder(context, strSoundSrc, strSoundDest, false);//不覆盖
	}
	
	private void setMapPath(Context context, final String appPath, final String cachePath) {
		mAppPath = appPath + "/tianditu/TdtMap/";
		UtilsFile.createFolder(mAppPath);
		Log.i("TDT-SDK", "VecMapView InitMapEngine mAppPath = " + mAppPath);
		
		mMapCachePath = mAppPath + "Map/";
		UtilsFile.createFolder(mMapCachePath);
		Log.i("TDT-SDK", "VecMapView InitMapEngine mMapCachePath = " + mMapCachePath);
		
		mCachePath = cachePath;
		UtilsFile.createFolder(mCachePath);
		Log.i("TDT-SDK", "VecMapView InitMapEngine mCachePath = " + mCachePath);
		
		OfflineMapMan.sharesInstance().setCachePath(mCachePath, context);
	}
	
	public void setSDCardPath(final String sdcardPath) {
		String dinfPath;
		if (sdcardPath != null) {
			mStaticMapPath = sdcardPath + "/tianditu/staticMap/";
			UtilsFile.createFolder(mStaticMapPath);
			Log.i("TDT-SDK", "VecMapView InitMapEngine mStaticMapPath = " + mStaticMapPath);
			
			dinfPath = sdcardPath + "/tianditu/download/";
			UtilsFile.createFolder(dinfPath);
			Log.i("TDT-SDK", "VecMapView InitMapEngine dinfPath = " + dinfPath);
		} else {
			// Without an external card, both paths become empty strings, and those are still
			// handed to OfflineMapMan.
			mStaticMapPath = "";
			dinfPath = "";
		}
		
		OfflineMapMan.sharesInstance().setMapPath(mStaticMapPath);
		OfflineMapMan.sharesInstance().setDinfPath(dinfPath);
	}
	
	public boolean setMapCachePath(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		
		UtilsFile.createFolder(path);
		mMapCachePath = new String(path);
		// A trailing slash or backslash is added only when missing: "/data/cache" becomes
		// "/data/cache/", while "/data/cache/" is kept. The folder is created from the path as
		// given, before the slash is added.
		if (!path.endsWith("/") && !path.endsWith("\\")) {
			mMapCachePath += "/";
		}
		return true;
	}
	
	public String getMapCachePath() {
		return mMapCachePath;
	}
	
	private void ExatraStyleToSd(Context context, float fDensity) {
		String strpath;
		String strVer;
		
		String strSrc = "Stylel";
		// Density picks the asset folder: 3.0 or more gives Stylehh, 2.0 up to 3.0 gives Styleh,
		// 1.5 up to 2.0 gives Stylem, and anything lower gives Stylel. A density of 2.75 therefore
		// yields the version mark "Ver3.1-Styleh".
		if (fDensity >= 3.0) {
			strSrc = "Stylehh";
		} else if (fDensity >= 2.0) {
			strSrc = "Styleh";
		} else if (fDensity >= 1.5) {
			strSrc = "Stylem";
		}

		boolean bCover = false;

		strpath = mAppPath + "MapStyle/";

		String strVerFile = strpath + "style.ver";

		String strLastVer = UtilsFile.readFile(strVerFile);
		strVer = "Ver3.1-" + strSrc;
		Log.i("TDT-SDK", "VecMapView StyleVer = " + strVer);
		// When the stored mark is missing or differs, deleteFiles runs on the style folder and
		// both exports below overwrite; otherwise existing files are kept. The new mark is written
		// after deleteFiles, so that call cannot remove it.
		if ( strLastVer == null || !strLastVer.equals(strVer)) {
			Log.i("TDT-SDK", "VecMapView Last StyleVer = " + strLastVer);
			
			bCover = true;
			UtilsFile.deleteFiles(strpath);
			UtilsFile.writeToFile(strVerFile, strVer);
		}
		
		UtilsAssetsFile.exportAssetFolder(context, strSrc, strpath, bCover);
		UtilsAssetsFile.exportAssetFile(context, MAPLAYER_XML_FILE, mMapCachePath + MAPLAYER_XML_FILE, bCover);
	}
}
