/*
 * Wraps one Android sensor type, caches the latest reading, and tells a listener when the
 * whole-number part of that reading changes. enableSensor registers the object with the
 * SensorManager and disableSensor unregisters it, so readings reach onSensorChanged only between
 * those calls. getValue then returns the cached reading.
 */
package com.fenvalio.android.Device;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class DeviceSensor implements SensorEventListener{
    private Context 			mContext			= null;
    
    private int 				mSensorType 		= 0;
    private Sensor				mSensor				= null;
    private boolean				mEnable 			= false;
	private float				mValue				= 0;
	private OnDeviceSensorListener mListener		= null;

	public interface OnDeviceSensorListener{
		public void onDeviceSensorChanged();
	};
	
	public DeviceSensor(Context context, int sensorType, OnDeviceSensorListener listener) {
		super();
		this.mContext = context;
		this.mSensorType = sensorType;
		this.mListener = listener;
	}
	
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    	// Ignores events from any other sensor type that reaches this listener.
    	if (event.sensor.getType() == mSensorType) {
    		float fBearing = event.values[0];
    		// For orientation readings, adds 90 degrees for each display rotation step, so a
    		// bearing of 10 with rotation 1 becomes 100. The cast below needs the context to be an
    		// Activity.
    		if (mSensorType == Sensor.TYPE_ORIENTATION) {
        		Activity act = (Activity)mContext;
        		int rotation = act.getWindowManager().getDefaultDisplay().getOrientation();		
        		fBearing += 90 * rotation;
    		}
    		//传感器值不会精确到小数点，数据变化对比也可变成整数
    		if ((int)fBearing != (int)mValue) {
    			// Example: a stored 10.9 and a new 11.1 truncate to 10 and 11, so the value is
    			// replaced. A stored 10.2 and a new 10.8 both truncate to 10, so the old value is
    			// kept.
    			mValue = fBearing;
            	if (mEnable && mListener != null) {
            		mListener.onDeviceSensorChanged();
            	}
    		}
    	}        	
    }
    
    public boolean enableSensor() {
    	boolean bResult = true;
    	// Registers only on the first call or after disableSensor has cleared mSensor; later calls
    	// just set the enable flag. Returns false when the device has no default sensor of this
    	// type, and leaves mSensor null so a later call tries again.
    	if (mSensor == null) {
    		SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            mSensor = sensorManager.getDefaultSensor(mSensorType);
            if (mSensor != null) {
            	sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
            	mEnable = true;
            }
            else {
            	bResult = false;
            }
    	}
    	else {
    		mEnable = true;
    	}
    	return bResult;
    }
    
    public void disableSensor() {
        mEnable = false;
        if (mSensor != null) {
            SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(this, mSensor);
            // Clearing mSensor makes the next enableSensor look up and register the sensor again.
            mSensor = null;
        }
    }
    
    public boolean isEnabled() {
    	// True only while the sensor is both registered and enabled.
    	return (mEnable && mSensor != null);
    }
    
    public float getValue(){
    	return mValue;
    }
}
