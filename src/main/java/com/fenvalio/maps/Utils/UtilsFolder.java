package com.fenvalio.maps.Utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

public class UtilsFolder {

	/**
	 * The app's cache folder, ending in "/".
	 */
	public static String getCachePath( Context context )
	{
		return context.getCacheDir().getAbsolutePath() + "/";
	}
	
	/**
	 * The external storage when it is mounted, else the app's own files folder; no "/" at the end.
	 */
	public static String getSDCardPath( Context context )
	{
		if( isExernalSDCardExist() )
			return getExernalSDCardPath();
		return context.getFilesDir().getAbsolutePath();
	}
	
	public static boolean isExernalSDCardExist()
	{
		return Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() );
	}
	
	/**
	 * The external storage's folder, or null when none is mounted.
	 */
	public static String getExernalSDCardPath()
	{
		if( !isExernalSDCardExist() )
			return null;
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	public static long getExtStorageTotalSize()
	{
		if( !isExernalSDCardExist() )
			return 0;
		StatFs stat = new StatFs( getExernalSDCardPath() );
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}
	
	public static long getExtStorageFreeSize()
	{
		if( !isExernalSDCardExist() )
			return 0;
		StatFs stat = new StatFs( getExernalSDCardPath() );
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
