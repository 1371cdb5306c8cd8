package com.fenvalio.android.maps;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.fenvalio.android.Device.DeviceSensor;
import com.fenvalio.android.Device.GpsLocation;
import com.fenvalio.maps.AndroidJni;
import com.fenvalio.maps.Navi.LabelPath;
import com.fenvalio.maps.Texture.UtilTextureBase;
import com.fenvalio.maps.Texture.UtilTextureDrawable;

import javax.microedition.khronos.opengles.GL10;

/**
 * @ingroup AndroidJsonAPI
 * @brief My Location
 */
public class MyLocationOverlay extends Overlay implements
		GpsLocation.OnGpsLocationListener, DeviceSensor.OnDeviceSensorListener {

	
	/** @brief MapView */
	protected MapView mMapView = null;
	/** @brief MapNavLabel */
	protected LabelPath mLabelPath = null;

	/**
	 * Plain location icon, drawn when the compass is off; released in onRemoved.
	 */
	private UtilTextureDrawable mLocation = null;

	private GpsLocation mGpsLocation = null;

	private DeviceSensor mDeviceSensor = null;

	/**
	 * Last point and accuracy acted on by onGpsLocationChange, used to skip fixes that change
	 * neither.
	 */
	public GeoPoint mLocationPre = null;
	public float mAccuracyPre = 0;

	/**
	 * Time in milliseconds of the last sensor-driven redraw; 0 lets the first sensor event redraw
	 * at once.
	 */
	public long mPrevSensorTime = 0;
	
	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 构造函数
	 * @param[in] context	Android Context
	 * @param[in] mapView	MapView控件
	 */
	public MyLocationOverlay(Context context, MapView mapView) {
		mMapView = mapView;
		// The navigation label path is read first by getMyLocation and supplies the compass
		// textures.
		mLabelPath = mMapView.getTileView().getMapNavi().getLabelPath();
		init(context);
	}

	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 初始化函数
	 * @param[in] context	Android Context
	 */
	private void init(Context context) {
		mLocation = new UtilTextureDrawable(context, "icon_my.png",
				UtilTextureDrawable.BoundType.BOUND_TYPE_CENTER);

		mGpsLocation = new GpsLocation(context, this);

		mDeviceSensor = new DeviceSensor(context,SensorManager.SENSOR_DELAY_NORMAL, this);
	}
	
	/**
	 * @ingroup AndroidJsonAPI
	 * @brief hitTest
	 * @return boolean 
	 */
	private boolean hitTest() {
		// True only when a location is known and the icon's bound overlaps the view rectangle, so
		// work for an off-screen marker is skipped.
		boolean ret = false;
		GeoPoint point = getMyLocation();
		if (point != null) {
			Point pixelPoint = mMapView.getProjection().toPixels(point, null);
			UtilTextureDrawable bmp = getTexture();
			Rect r = bmp.getBound(pixelPoint);
			Rect dr = new Rect(0, 0, mMapView.getWidth(), mMapView.getHeight());
			ret = dr.intersect(r);
		}
		return ret;
	}

	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 移除事件，释放纹理
	 */
	@Override
	public void onRemoved() {
		// The texture is released before the base class handles removal.
		mLocation.Release();
		super.onRemoved();
	}

	@Override
	public void onGpsLocationChange() {

		// Without a location, or with an off-screen marker while not following, this returns here,
		// so the map is not moved and the previous point and accuracy stay as they were.
		if (getMyLocation() == null || (!hitTest() && !mMapView.getMapNavigation().getLockFlag())) {
			return;
		}
		Location location = mGpsLocation.mLocation;
		GeoPoint currenPointX = getMyLocation();

		// Accuracy counts as 0 when the fix has none.
		float currenAccuracZ = 0;
		if (location.hasAccuracy())
			currenAccuracZ = location.getAccuracy();

		// The controller gets the point on every on-screen fix, even one that is unchanged.
		mMapView.getController().setLocationPoint(currenPointX);
		//位置或精度有变化
		if ( ( (currenPointX != null || mLocationPre != null) && !(currenPointX != null && currenPointX.equals(mLocationPre) && currenAccuracZ == mAccuracyPre) ) ) 
		{
			// Reached unless both points are null, or the point equals the previous one with the
			// same accuracy.
			Log.i("gps", "MyLocationOverlay onGpsLocationChange = " + location);
			MapNavigation nav = mMapView.getMapNavigation();
			if (nav.getLockFlag()) {
				if (!nav.isNaving()) {
					// The car-up setting is captured before it is cleared, so the runnable can
					// restore it once the animation ends.
					final boolean bCarup = nav.GetCarUp();
					
					Runnable runnableX = new Runnable() {
				            @Override
				            public void run() {
				            	nav.setLockFlag(true);
								nav.SetCarUp(bCarup);
				            }
				        }; 
					// Follow and car-up stay off while animating and are turned back on by
					// runnableX.
					nav.setLockFlag(false);
					nav.SetCarUp(false);
					mMapView.getController().animateTo(currenPointX,runnableX);
				}
			} else {
				// The marker's visibility is checked again before redrawing. If it is off screen,
				// the previous point is not updated.
				if (!hitTest()) {
					return;
				}
				mMapView.invalidate();
			}
			mLocationPre = currenPointX;
			mAccuracyPre = currenAccuracZ;
		}
	}

	@Override
	public void onGpsLocationEnableChange() {
		if (!mMapView.getMapNavigation().isNaving()) {
			mMapView.invalidate();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		switch (status) {
		case LocationProvider.OUT_OF_SERVICE: {

		}
		case LocationProvider.TEMPORARILY_UNAVAILABLE: {

		}
		case LocationProvider.AVAILABLE: {

		}
		}
	}

	@Override
	public void onDeviceSensorChanged() {
		if (!mMapView.getMapNavigation().isNaving()) {
			if(!hitTest()) return;
			boolean bUpdate = false;
			// In follow mode with car-up, a redraw is needed only when the heading differs from
			// the map rotation by more than 2 degrees.
			if(mMapView.getMapNavigation().getLockFlag() && mMapView.getMapNavigation().GetCarUp())
			{
				if(Math.abs(mDeviceSensor.getValue() - mMapView.getMapRotation() ) > 2.0)
					bUpdate = true;
			}else
				bUpdate = true;
			
			if(bUpdate)
			{
				long nCurSensorTime =  System.currentTimeMillis();			
				// Redraws are throttled to one per second. With events at 0, 400 and 1200 ms after
				// a redraw, only the one at 1200 ms redraws.
				if(nCurSensorTime - mPrevSensorTime > 1000)
				{
					mPrevSensorTime = nCurSensorTime;
					mMapView.invalidate();
				}
			}
		}
	}
	

	protected boolean dispatchTap() {
		return false;
	}

	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 画图函数
	 * @param[in] gl		GL10
	 * @param[in] mapView	MapView控件
	 * @param[in] shadow	shadow 
	 * @param[in] when		when
	 * @return boolean 
	 */		
	@Override
	public boolean draw(GL10 gl,MapView mapView, boolean shadow, long when) {
		// Nothing is drawn in the shadow pass.
		if (shadow) {
			return false;
		}

		// Nothing is drawn until location is enabled and a fix exists.
		if (!mGpsLocation.mEnable || mGpsLocation.mLocation == null) {
			return false;
		}

		GeoPoint geoPoint = getMyLocation();
		Point pixelsPoint = mapView.getProjection().toPixels(geoPoint, null);

		Location location = mGpsLocation.mLocation;
		if (location.hasAccuracy()) {
			// The latest accuracy is stored here, so getAccuracy and getTitle show what was last
			// drawn.
			mGpsLocation.mAccuracy = location.getAccuracy();
			// The accuracy in metres becomes a circle radius in pixels around the marker.
			float radius = mapView.getProjection().metersToEquatorPixels(mGpsLocation.mAccuracy);
			AndroidJni.OpenglFillRound(pixelsPoint.x, pixelsPoint.y, (int)radius, 0, 360, 137, 170, 213,77);
		}

		if (mDeviceSensor.isEnabled()) {
			float fSensor = mDeviceSensor.getValue();
			// The device heading plus the map rotation gives the on-screen angle of the compass
			// texture.
			fSensor += mapView.getMapRotation();
			UtilTextureBase sensor = mLabelPath.getTexture(mapView.getMapNavigation().GetCarUp());
			sensor.DrawTexture(gl,pixelsPoint, fSensor);
			
		}else{
			mLocation.DrawTexture(gl,pixelsPoint, 0);
		}
		return true;
	}

	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 开启定向
	 * @return boolean 
	 */	
	public boolean enableCompass() {
		boolean bRet = false;
		bRet = mDeviceSensor.enableSensor();
		if (bRet) {
			// The map is redrawn only when the sensor was actually enabled.
			mMapView.invalidate();
		}
		return bRet;
	}

	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 取消定向
	 */	
	public void disableCompass() {
		mDeviceSensor.disableSensor();
	}

	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 是否开启定向
	 * @return boolean 
	 */	
	public boolean isCompassEnabled() {
		return mDeviceSensor.isEnabled();
	}

	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 获取定向
	 * @return float 
	 */	
	public float getOrientation() {
		return mDeviceSensor.getValue();
	}

	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 获取Gps状态
	 * @return boolean 
	 */	
	protected boolean isSystemGpsOpen() {
		return mGpsLocation.isSystemGpsOpen();
	}

	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 开启定位
	 * @return boolean 
	 */	
	public boolean enableMyLocation() {
		return mGpsLocation.enableMyLocation();
	}

	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 取消定位
	 */		
	public void disableMyLocation() {
		mGpsLocation.disableMyLocation();
	}

	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 是否开启定位
	 * @return boolean 
	 */		
	public boolean isMyLocationEnabled() {
		return mGpsLocation.mEnable;
	}

	public void setGpsFollow(boolean isFollow)
	{
		mMapView.getMapNavigation().setLockFlag(isFollow);
	}
	
	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 上次定位信息
	 * @return Location 
	 */		
	public Location getLastFix() {
		return mGpsLocation.mLocation;
	}

	
	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 定位点
	 * @return GeoPoint 
	 */		
	public GeoPoint getMyLocation() {
		// The navigation path's GPS point takes precedence. The raw GPS location is used only when
		// it is null.
		GeoPoint geoPoint = mLabelPath.getGpsPoint();
		if (geoPoint == null) {
			geoPoint = mGpsLocation.getMyLocation();
		}
		return geoPoint;
	}

	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 定位精度
	 * @return float 
	 */		
	public float getAccuracy() {
		return mGpsLocation.mAccuracy;
	}
	
	protected boolean isTap(Point screenPx, MapView mapView) {
		boolean ret = false;
		if (getMyLocation() != null) {

			// The hit area is always the plain icon's bound, even while the compass texture is
			// drawn.
			Point point = mapView.getProjection().toPixels(getMyLocation(),null);
			if (mLocation != null) {
				if (mLocation.isTap(point, screenPx)) {
					ret = true;
				}
			}
		} 
		return ret;
	}

	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 单击事件
	 * @return boolean 
	 */		
	@Override
	public boolean onTap(Point screenPx, MapView mapView) {
		boolean ret = false;

		if (isTap(screenPx, mapView)) {
			GeoPoint point = getMyLocation();
			mapView.getController().animateTo(point);
			// A tap on the marker centres the map on it and turns following on.
			mapView.getMapNavigation().setLockFlag(true);
			setGpsFollow(true);
			
			ret = true;
		}
		return ret;
	}

	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 长按事件
	 * @return boolean 
	 */		
	@Override
	public boolean onLongPress(Point screenPx, MapView mapView) {
		return false;
	}

	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 触屏事件
	 * @return boolean 
	 */		
	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}

	
	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 第一次定位
	 * @return boolean 
	 */		
	public boolean runOnFirstFix(Runnable runnable) {
		boolean ret = false;
		// The runnable runs now if a fix exists. Otherwise it is stored and replaces any runnable
		// stored before. With a fix but a null runnable, the stored one is cleared and false is
		// returned.
		if (mGpsLocation.mLocation != null && runnable != null) {
			runnable.run();
			ret = true;
		} else {
			mGpsLocation.mRunnable = runnable;
		}
		return ret;
	}

	
	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 黏住函数
	 * @param[in] x			x坐标
	 * @param[in] y			y坐标
	 * @param[in] point		屏幕点
	 * @param[in] mapView	MapView控件
	 * @return boolean 
	 */		
	public boolean onSnapToItem(int x, int y, Point point, MapView mapView) {
		return false;
	}

	
	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 获取标题
	 * @return String
	 */		
	@Override
	public String getTitle() {
		// The accuracy is truncated and shown only above 1 metre: 35.7 gives "(精确到35米)", and 0 or
		// 1 gives the plain title.
		int iAcc = (int) getAccuracy();
		String strTitle = "我的位置";
		if (iAcc > 1) {
			strTitle += "(精确到" + iAcc + "米)";
		}
		return strTitle;
	}

	
	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 获取副标题
	 * @return String
	 */	
	@Override
	public String getSubTitle() {
		return null;
	}

	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 获取参考点
	 * @return GeoPoint
	 */			
	@Override
	public GeoPoint getGeoPoint() {
		return getMyLocation();
	}

	@Override
	public UtilTextureDrawable getTexture() {
		 UtilTextureDrawable tx;
		if (mDeviceSensor.isEnabled()) {
			// With the compass on, the label path texture must be a UtilTextureDrawable, or this
			// cast throws ClassCastException.
			UtilTextureBase ltx = mLabelPath.getTexture(mMapView.getMapNavigation().GetCarUp());
			tx = (UtilTextureDrawable) ltx;
		} else {
			tx = mLocation;
		}
		return tx;
	}
}
