package com.fenvalio.android.Device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkManager {

	protected static Context mContext = null;
	
	public static void setContext( Context context )
	{
		mContext = context;
	}
	
	/**
	 * False also before a context is set.
	 */
	public static boolean isWifiConnected()
	{
		if( mContext == null )
			return false;
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo info = manager == null ? null : manager.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
		return info != null && info.isConnected();
	}
}
