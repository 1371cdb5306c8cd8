/*
 * Shows a compass info screen with latitude, longitude, air pressure and altitude. It listens to a
 * GPS source and to the pressure sensor. Both callbacks write into the parallel mTags/mValues
 * arrays and then call onUpdateInfo, which copies the arrays into the rows of the info layout.
 * Listening starts in onCreateView and stops in OnDestroy.
 */
package tianditu.com.settings;

import android.hardware.Sensor;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvalio.android.Device.DeviceSensor;
import com.fenvalio.android.Device.GpsLocation;
import com.fenvalio.maps.GeoPointEx;

import java.util.Locale;

import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;

public class MyCompass extends BaseView 
	implements  View.OnClickListener,
				GpsLocation.OnGpsLocationListener,
				DeviceSensor.OnDeviceSensorListener
{
	// GPS定位
	private GpsLocation mGpsLocation = null;
	// 气压计
	private DeviceSensor mSensorPress = null;
	
	// 气压等布局
	private ViewGroup mViewTips = null;
	
	// 信息
	String[] mTags  = null;
	/**
	 * Slots by index: 0 is latitude, 1 is longitude, 2 is pressure and 3 is altitude. The values
	 * start as "-" until data arrives.
	 */
	String[] mValues= null;

	public MyCompass() {
		super();
		
		m_iLayoutID = R.layout.settings_mycompass;
	}
	
	@Override
	public boolean onCreateView(View view) {
		super.onCreateView(view);

        // 标题
        TextView text = (TextView)m_View.findViewById(R.id.text_title);
        text.setText(R.string.main_menu_compass);
		// 后退
		Button btn = (Button) m_View.findViewById(R.id.btn_left);
		btn.setText(R.string.back);
		btn.setOnClickListener(this);
		// 右键隐藏
		btn  =(Button) m_View.findViewById(R.id.btn_right);
		btn.setVisibility(View.INVISIBLE);
		
		mViewTips     = (ViewGroup) m_View.findViewById(R.id.layout_info);
		
		mTags  = new String[4];
		mValues= new String[4];
		mTags[0] = m_Context.getString(R.string.compass_north);
		mValues[0] = "-";
		mTags[1] = m_Context.getString(R.string.compass_east);
		mValues[1] = "-";
		mTags[2] = m_Context.getString(R.string.compass_press);
		mValues[2] = "-";
		mTags[3] = m_Context.getString(R.string.compass_altitude);
		mValues[3] = "-";
		

		// Both sources are enabled before the first draw. Any location the GPS object already
		// holds is shown at once instead of waiting for a callback.
		mGpsLocation = new GpsLocation(m_Context, this);
		mGpsLocation.enableMyLocation();
		mSensorPress = new DeviceSensor(m_Context, Sensor.TYPE_PRESSURE, this);
		mSensorPress.enableSensor();
		if (mGpsLocation.mLocation != null) {
			setLocation(mGpsLocation.mLocation);
		}
		onUpdateInfo();
		
		return true;
	}
	
	
	/** 点击事件 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		/* 后退 */
		case R.id.btn_left:
			{
				BaseView view = BaseStack.RemoveLastView();
				BaseStack.SetContentView(view);
			}
			break;
		}
	}
	
	
	@Override
	public void OnDestroy() {
		super.OnDestroy();
		
		// Assumes onCreateView ran, because both fields are null until then.
		mGpsLocation.disableMyLocation();
		mSensorPress.disableSensor();
	}

    /** 更新坐标\气压\海拔 */
	private void onUpdateInfo() {
		// Row i reads mTags[i] and mValues[i], so the layout must hold no more than four rows.
		int size = mViewTips.getChildCount();
		for (int i = 0; i < size; i++) {
			View v = mViewTips.getChildAt(i);
			
			TextView text = (TextView) v.findViewById(R.id.text_tag);
			text.setText(mTags[i]);

			TextView tableValue = (TextView) v.findViewById(R.id.text_value);
			tableValue.setText(mValues[i]);
		}
	}

	
	/* 设置位置信息 */
	private void setLocation(Location location) {
		// With no location, only slots 0, 1 and 3 are reset; the last pressure reading in slot 2
		// is kept.
		if (location == null) {
			mTags[0]   = m_Context.getString(R.string.compass_north);
			mValues[0] = "-";
			mTags[1]   = m_Context.getString(R.string.compass_east);
			mValues[1] = "-";
			mTags[3]   = m_Context.getString(R.string.compass_altitude);
			mValues[3] = "-";
			
		} else {
			// 经度
			double x   = location.getLongitude();
			// Values are formatted from the absolute coordinate, and the sign picks the tag. For
			// example, latitude -33.9 gets the south tag and the formatted value of 33.9.
			String lon = GeoPointEx.toSexagesimalString(Math.abs(x));
			// 纬度
			double y   = location.getLatitude();
			String lat = GeoPointEx.toSexagesimalString(Math.abs(y));
			
			if (y >= 0) {
				mTags[0] = m_Context.getString(R.string.compass_north);
			} else {
				mTags[0] = m_Context.getString(R.string.compass_south);
			}
			mValues[0] = lat;
			if (x >= 0) {
				mTags[1] = m_Context.getString(R.string.compass_east);
			} else {
				mTags[1] = m_Context.getString(R.string.compass_west);
			}
			mValues[1] = lon;
			
			mTags[3] = m_Context.getString(R.string.compass_altitude);
			if (location.hasAltitude()) {
				// The altitude is rounded to whole metres, so 123.6 gives "124m". The default
				// locale decides the number format.
				mValues[3] = String.format(Locale.getDefault(), "%.0fm", location.getAltitude());
			} else {
				mValues[3] = "-";
			}
		}
	}

	@Override
	public void onGpsLocationChange() {
		Log.i("gps", "MyCompass onGpsLocationChange = " + mGpsLocation.mLocation);
		
		setLocation(mGpsLocation.mLocation);
		onUpdateInfo();
	}


	@Override
	public void onGpsLocationEnableChange() {
		setLocation(mGpsLocation.mLocation);
		onUpdateInfo();
	}


	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		setLocation(mGpsLocation.mLocation);
		onUpdateInfo();
	}


	@Override
	public void onDeviceSensorChanged() {
		float fValue = mSensorPress.getValue();
		// One decimal is kept, so 1013.24 gives "1013.2hPa". Only slot 2 changes before the rows
		// are redrawn.
		String value = String.format(Locale.getDefault(), "%.1fhPa", fValue);
		mTags[2] = m_Context.getString(R.string.compass_press);
		mValues[2] = value;
		onUpdateInfo();
	}
}
