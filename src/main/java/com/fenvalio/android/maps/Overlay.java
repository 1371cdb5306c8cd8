package com.fenvalio.android.maps;

import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fenvalio.maps.Texture.UtilTextureBase;

import javax.microedition.khronos.opengles.GL10;

/**
 * @ingroup AndroidJsonAPI
 * @brief 图层的基类，所有图层都应该重载成员函数
 */
public abstract class Overlay {
	/**
	 * Shadow skew and vertical scale are available to subclasses that draw a shadow pass.
	 */
	protected static final float SHADOW_X_SKEW = -0.9f;
	protected static final float SHADOW_Y_SCALE = 0.5f;
	
	//visible flag
	private boolean mVisibleFlag = true;
	
	/** @brief 黏住接口*/
	public interface Snappable {
		/**
		 * @ingroup AndroidJsonAPI
		 * @brief 黏住函数
		 * @param x	x坐标
		 * @param y	y坐标
		 * @param snappedPoint	屏幕点
		 * @param mapView	mapView
		 * @return boolean 
		 */
		public boolean onSnapToItem(final int x, final int y, final Point snappedPoint, final MapView mapView);
	}

	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 绘制函数
	 * @param gl	 GL10
	 * @param mapView	mapView
	 * @param shadow	是否为阴影
	 * @param when	when
	 * @return boolean
	 */
	public boolean draw(GL10 gl,final MapView mapView, final boolean shadow,long when) {
		// By default this forwards to the three-argument draw and returns false. A subclass may
		// override either one, and MyLocationOverlay returns true after drawing.
		draw(gl,mapView, shadow);
		return false;
	}
	
	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 绘制函数
	 * @param gl	 GL10
	 * @param mapView	mapView
	 * @param shadow	是否为阴影
	 */
	public void draw(GL10 gl,final MapView mapView, final boolean shadow) {
	}
	

	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 按键函数
	 * @param keyCode	KeyEvent的键码
	 * @param event		KeyEvent
	 * @param mapView	mapView
	 * @return boolean 
	 */
	public boolean onKeyDown(final int keyCode, final KeyEvent event, final MapView mapView) {
		// The input handlers below return false by default, which leaves the event to other
		// handlers.
		return false;
	}

	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 按键释放函数
	 * @param keyCode	KeyEvent的键码
	 * @param event		KeyEvent
	 * @param mapView	mapView
	 * @return boolean 
	 */
	public boolean onKeyUp(final int keyCode, final KeyEvent event, final MapView mapView) {
		return false;
	}
	
	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 轻击函数：如果点到阴影区域，则返回true
	 * @param screenPx 轻击点
	 * @param mapView	mapView
	 * @return boolean 
	 */
	public boolean onTap(final Point screenPx, final MapView mapView) {
		return false;
	}

	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 长按函数：如果点到阴影区域，则返回true
	 * @param screenPx 轻击点
	 * @param mapView	mapView
	 * @return boolean 
	 */
	public boolean onLongPress(final Point screenPx, final MapView mapView) {
		return false;
	}

	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 触屏函数
	 * @param event	 MotionEvent
	 * @param mapView	mapView
	 * @return boolean 
	 */
	public boolean onTouchEvent(final MotionEvent event, final MapView mapView) {
		return false;
	}

	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 轨迹球函数
	 * @param event	 MotionEvent
	 * @param mapView	mapView
	 * @return boolean 
	 */
	public boolean onTrackballEvent(final MotionEvent event, final MapView mapView) {
		return false;
	}

	/**
	 * @ingroup AndroidJsonAPI
	 * @brief 移除时调用
	 */
	public void onRemoved() {
	}

	/**
	 * @ingroup AndroidJsonAPI
	 * @brief onPrepareShow
	 */
	public void onPrepareShow() {
	}
	
	/**
	 * @ingroup AndroidJsonAPI
	 * @brief get Title
	 * @return String
	 */
	public String getTitle(){
		return null;
	}
	
	/**
	 * @ingroup AndroidJsonAPI
	 * @brief get Sub Title
	 * @return String
	 */
	public String getSubTitle(){
		return null;
	}
	
	/**
	 * @ingroup AndroidJsonAPI
	 * @brief get GeoPoint
	 * @return GeoPoint
	 */
	public GeoPoint getGeoPoint(){
		return null;
	}
	
	/**
	 * @ingroup AndroidJsonAPI
	 * @brief get Texture
	 * @return Texture
	 */	
	public UtilTextureBase getTexture(){
		// Returns null by default. Subclasses such as MyLocationOverlay return the texture used
		// for hit bounds.
		return null;
	}
	
	/**
	 * @ingroup AndroidJsonAPI
	 * @brief get Visible
	 * @return boolean
	 */
	public boolean isVisible(){
		// Overlays start visible.
		return mVisibleFlag;
	}
	
	/**
	 * @ingroup AndroidJsonAPI
	 * @brief set Visible
	 * @return void
	 */	
	public void setVisible(boolean b){
		mVisibleFlag = b;
	}
}
