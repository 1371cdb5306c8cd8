package com.fenvalio.android.Device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.HashMap;

/**
 * Hands the Wi-Fi broadcasts to the listeners, one listener a class.
 */
public class WIFIMonitor {

	public interface StateChangedListener
	{
		boolean onStateChanged( int wifiState );
		boolean onConnectChanged( NetworkInfo.State stat );
	}
	
	private Context mContext;
	private final HashMap<Class<?>, StateChangedListener> mListeners = new HashMap<Class<?>, StateChangedListener>();
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive( Context context, Intent intent )
		{
			if( WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()) )
			{
				int state = intent.getIntExtra( WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN );
				for( StateChangedListener listener : mListeners.values() )
					listener.onStateChanged( state );
			}
			else
			{
				NetworkInfo info = intent.getParcelableExtra( WifiManager.EXTRA_NETWORK_INFO );
				if( info == null )
					return;
				for( StateChangedListener listener : mListeners.values() )
					listener.onConnectChanged( info.getState() );
			}
		}
	};
	
	public WIFIMonitor( Context context )
	{
		mContext = context;
		IntentFilter filter = new IntentFilter( WifiManager.WIFI_STATE_CHANGED_ACTION );
		filter.addAction( WifiManager.NETWORK_STATE_CHANGED_ACTION );
		mContext.registerReceiver( mReceiver, filter );
	}
	
	public void addWIFIStateListener( Class<?> key, StateChangedListener listener )
	{
		mListeners.put( key, listener );
	}
	
	public void stopMonitor()
	{
		mListeners.clear();
		mContext.unregisterReceiver( mReceiver );
	}
}
