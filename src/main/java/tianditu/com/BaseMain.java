/*
 * Base activity that sets up service URLs with the app cache folder, watches storage media and
 * Wi-Fi, and reports foreground and background changes to a statistics API. Media and Wi-Fi events
 * are passed to every view on BaseStack, from the top of the stack down, through
 * changeSDCardStatus and changeWifiStatus. mStatisticsApi is created in onCreate, so onStart,
 * onStop and onDestroy rely on onCreate having run first. onDestroy unregisters the media receiver
 * and stops the Wi-Fi monitor that onCreate set up.
 */
package tianditu.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import com.fenvalio.android.Device.WIFIMonitor;
import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.engine.Statistics.StatisticsApi;
import com.fenvalio.maps.Utils.UtilsFolder;

import tianditu.com.UiBase.BaseActivity;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UserData.UserSettingsShareData;

public class BaseMain extends BaseActivity {
    private BroadcastReceiver mSDCardReceiver = null;
    private WIFIMonitor mWifiMonitor = null;
    private StatisticsApi mStatisticsApi = null;
    /**
     * Lets the first onStart after onCreate skip reporting, since onCreate has already sent
     * SoftTurn2Foreground(true); every later start sends false.
     */
    private boolean mFirstStart = true;
    
	/** Called when the activity is first created. */
	
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		String strCache = UtilsFolder.getCachePath(this);
		LoadServicesURL.initLoadServices(this, strCache);

		// The monitor must exist before addWifiListener runs, because that method calls it without
		// a null check.
		mWifiMonitor = new WIFIMonitor(this);
		registerReceivers();     
        addWifiListener();       
                
        mStatisticsApi = StatisticsApi.GetInstance();
        mStatisticsApi.Initial(this);
        // true marks the launch report; later returns to the foreground come from onStart with
        // false.
        mStatisticsApi.SoftTurn2Foreground(true);
	}
	
    public void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    }
	
    public void onDestroyActivity() {
    	Log.i(TAG, TAG + " onDestroyActivity");
    	super.onDestroyActivity();
    	// Called after the superclass teardown, so the app shuts down only once the activity has
    	// cleaned up.
    	destroyApp();
    }
    
	public void onStart() {
		Log.i(TAG, TAG + " onStart");
		super.onStart();
		if (mFirstStart) {
			mFirstStart = false;
		} else {
			mStatisticsApi.SoftTurn2Foreground(false);
		}
	}
	
	protected void onResume()
	{
		Log.i(TAG, TAG + " onResume");
		super.onResume();
		// The wake lock is taken only when the screen-on setting is enabled, while onPause always
		// releases it.
		if (UserSettingsShareData.GetScreenOn()) {
			setWakeLockOpen(true);
		}
	}
	
	protected void onPause()
	{
		Log.i(TAG, TAG + " onPause");
		super.onPause();
		setWakeLockOpen(false);
	}
	
	protected void onStop()
	{
		super.onStop();
		mStatisticsApi.SoftTurn2Background(false);
	}
	
	protected void onRestart() 
	{
		super.onRestart();	
	}
	
	public void onDestroy() 
	{
		Log.i(TAG, TAG + " onDestroy");
		// true marks the final report at destroy; onStop sends false for an ordinary move to the
		// background.
		mStatisticsApi.SoftTurn2Background(true);
 		// Unregistering happens before super.onDestroy, so the receiver cannot fire on a destroyed
 		// activity.
 		unregisterReceivers();
 		if (mWifiMonitor != null) {
 			mWifiMonitor.stopMonitor();
 			mWifiMonitor = null;
 		}
 		super.onDestroy();
 	}
	
    private void registerReceivers() 	
    {
    	Log.i(TAG, "onReceive registerReceivers");
                
        // An existing receiver object is reused, but it is registered again on each call.
        if (mSDCardReceiver == null)
        {           
        	mSDCardReceiver = new BroadcastReceiver()
            {
        		 @Override
        		 public void onReceive(Context context, Intent intent) 
        		 {
	                String action = intent.getAction();
	                Log.i(TAG, "onReceive action" + action);
	            	// The four removal actions report the card as gone and scanner-finished
	            	// reports it as present; any other action is ignored.
	            	if (Intent.ACTION_MEDIA_EJECT.equals(action)
	            		|| Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
	            		|| Intent.ACTION_MEDIA_REMOVED.equals(action)
	            		|| Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
	            		changeSDCardStatus(false);
	                }
	            	else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)){	            		
	            		changeSDCardStatus(true);
	                }
        		 }                
            };	            
        }
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);              // File system has been checked and is available.
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);                     // Media has been unmounted.
        filter.addAction(Intent.ACTION_MEDIA_EJECT);                     // Media has been eject.
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);                     // Media has been removed.
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);                     // Bad Media has been removed.
        // Media broadcasts carry a file URI as their data, and an IntentFilter with no data scheme
        // matches only intents without data, so without this line none of these actions would be
        // delivered.
        filter.addDataScheme("file");  
        registerReceiver(mSDCardReceiver, filter);
        
    }
    
    private void unregisterReceivers() 	
    {
    	Log.i(TAG, "onReceive unregisterReceivers");
    	// The null check and reset let a second call do nothing instead of unregistering twice.
    	if (mSDCardReceiver != null) {
    		unregisterReceiver(mSDCardReceiver);
    		mSDCardReceiver = null;
    	}
    }
    
    private void addWifiListener(){
    	mWifiMonitor.addWIFIStateListener(getClass(), new WIFIMonitor.StateChangedListener() {
			
			public boolean onStateChanged(int wifiState) {
				// Only DISABLING and DISABLED report a loss; enabling states are ignored, and a
				// regained connection is reported by onConnectChanged.
				switch (wifiState) {				
				case WifiManager.WIFI_STATE_DISABLING:
				case WifiManager.WIFI_STATE_DISABLED:
					changeWifiStatus(false);
					break;
				}
				return true;
			}

			public boolean onConnectChanged(NetworkInfo.State stat) {
				if (stat == NetworkInfo.State.CONNECTED) {
					changeWifiStatus(true);
				}				
				return true;
			}
		});
    }
    
    public void changeSDCardStatus(boolean bExist) {
		// Walks from the top view (last index) down to index 0 and skips null entries; an empty
		// stack gives i = -1, so the loop does not run.
		for (int i = BaseStack.GetStackSize()-1; i >= 0; i-- ) {
			BaseView baseview = BaseStack.GetStack(i);
			if (baseview != null) {
				baseview.changeSDCardStatus(bExist);
			}			
		}	
	}
    
    public void changeWifiStatus(boolean bConnect) {
		for (int i = BaseStack.GetStackSize()-1; i >= 0; i-- ) {
			BaseView baseview = BaseStack.GetStack(i);
			if (baseview != null) {
				baseview.changeWifiStatus(bConnect);
			}			
		}	
	}
}
