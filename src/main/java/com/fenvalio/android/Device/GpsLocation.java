/*
 * Tracks the device location from both the GPS and network providers and forwards changes to one
 * listener. enableMyLocation registers this object for updates and seeds mLocation from a last
 * known fix. After that, location callbacks and satellite-status callbacks go through setLocation,
 * which stores the fix and fires onGpsLocationChange, while provider status is passed straight to
 * the listener. disableMyLocation unregisters everything and clears the fix. While either
 * AndroidJni check reports true, location, status and satellite callbacks are dropped and the
 * stored fix stays as it was.
 */
package com.fenvalio.android.Device;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.maps.AndroidJni;
import com.fenvalio.maps.GeoPointEx;

public class GpsLocation implements LocationListener, GpsStatus.Listener {
	public interface OnGpsLocationListener{
		public void onGpsLocationEnableChange();
		public void onGpsLocationChange();
		public void onStatusChanged(String provider, int status, Bundle extras);
	};
	
	private OnGpsLocationListener 	mListener 		= null; //位置监听

	private LocationManager			mManager		= null;
    public  boolean					mEnable			= false; //位置服务
    public  Location				mLocation		= null; //位置
    public  float					mAccuracy;
    
    /**
     * One-shot hook that runs on the next accepted location fix and is then cleared, so it must be
     * set again to run again.
     */
    public Runnable					mRunnable		= null;
    
	public GpsLocation(Context context, OnGpsLocationListener listener) {
		super();
		mManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		mListener = listener;
	}

	/**
	 * Notifies the listener even when location is null, as disableMyLocation does, so listeners
	 * must handle a null mLocation.
	 */
	private void setLocation(Location location) {
		this.mLocation = location;
        if (mListener != null) {
        	mListener.onGpsLocationChange();
        }
	}
	
	public boolean enableMyLocation(){
        Location location = null;
        boolean registered = false;
        String provider = LocationManager.GPS_PROVIDER; 
        // Each provider is registered in its own try block, so an exception from the GPS request
        // does not stop the network provider from being registered. Updates are requested every
        // 1000 ms with no minimum distance.
        try {
            mManager.requestLocationUpdates(provider, 1000, 0, this);
            registered = true;
            // The GPS status listener is added only if GPS is switched on at this moment;
            // onProviderEnabled calls back into this method, which can add it later.
            if (isSystemGpsOpen()) {
                mManager.addGpsStatusListener(this);
            }
            // The cached GPS fix is preferred; the network fix is read only when GPS returned
            // none.
            location = mManager.getLastKnownLocation(provider);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        provider = LocationManager.NETWORK_PROVIDER;
        try {
            mManager.requestLocationUpdates(provider, 1000, 0, this);
            registered = true;
            if (location == null) {
                location = mManager.getLastKnownLocation(provider);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        if (location != null) {
    		setLocation(location);
        }
        // Fails only when neither provider accepted the request, and any cached fix found above
        // has already been published by then.
        if (!registered) {
            return false;
        }
		mEnable = true;
        if (mListener != null) {
        	mListener.onGpsLocationEnableChange();
        }
		return true;
	}
	
	public void disableMyLocation(){	
		if (mManager != null) {
			mManager.removeUpdates(this);
			mManager.removeGpsStatusListener(this);
		}
		// setLocation(null) notifies listeners before mEnable changes; onGpsLocationEnableChange
		// follows after.
		setLocation(null);
		mEnable = false;
        if (mListener != null) {
        	mListener.onGpsLocationEnableChange();
        }
	}
	
	public GeoPoint getMyLocation(){
		// Longitude is passed before latitude. Returns null until a fix has been stored.
		return mLocation == null ? null : GeoPointEx.Double2GeoPoint(mLocation.getLongitude(), mLocation.getLatitude());		
	}
	
	public boolean isSystemGpsOpen() {
		return mManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
	}

	// LocationListener
	@Override
	public void onLocationChanged(Location location) {
		if (AndroidJni.NaviOnlineIsRun() || AndroidJni.GPSFollowIsRun()) {
			return;
		}
		if (location == null) {
			return;
		}
    	setLocation(location);
		// Runs after setLocation, so the runnable sees the new mLocation.
		if (mRunnable != null) {
			mRunnable.run();
			mRunnable = null;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
		// When a provider is switched on while tracking is enabled, the whole registration is
		// redone so the new provider, and possibly the GPS status listener, become active. Both
		// branches make the same call.
		if (mEnable && provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
			enableMyLocation();
		}
		else if (mEnable && provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
			enableMyLocation();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (AndroidJni.NaviOnlineIsRun() || AndroidJni.GPSFollowIsRun()) {
			return;
		}

    	if (mListener != null) {
    		mListener.onStatusChanged(provider, status, extras);
    	}
	}

	// GpsStatus.Listener
	@Override
	public void onGpsStatusChanged(int event) {
		if (AndroidJni.NaviOnlineIsRun() || AndroidJni.GPSFollowIsRun()) {
			return;
		}

		// Only satellite status events do anything; started, stopped, first-fix and other events
		// are ignored.
		switch (event) {
			case GpsStatus.GPS_EVENT_STARTED:
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				break;
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:						
				Location location = null;
		        String provider = LocationManager.GPS_PROVIDER; 
		        // Reads the cached fix instead of a value from the event: GPS first, then network,
		        // each only if that provider is enabled. Nothing is published when both return
		        // null.
		        if (mManager.isProviderEnabled(provider)) {
		        	location = mManager.getLastKnownLocation(provider);
		        }
		        if (location == null) {
			        provider = LocationManager.NETWORK_PROVIDER;
			        if (mManager.isProviderEnabled(provider)) {
		       		 	location = mManager.getLastKnownLocation(provider);
			        }
		        } 
		        if (location != null) {
		        	setLocation(location);
		        }
				break;
			default:
				break;
		}
	}
}
