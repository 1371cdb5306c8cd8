package com.fenvalio.android.Device;

import android.content.Context;

public class NetworkManager {

	protected static Context mContext = null;
	
	public static void setContext( Context context )
	{
		mContext = context;
	}
}
