/*
 * Moves, scrolls and zooms a MapView through the engine Controller and GLProject taken from its
 * TileView. Most movement calls first go through checkMove, which turns off the navigation car-up
 * heading and lock flags. The point-taking checkMove skips this when the target equals the stored
 * location point. Geographic points are converted with GeoPointEx before they are passed to the
 * controller. Zoom and bound setters compare the zoom level before and after the change and
 * refresh the zoom controls only when it changed.
 */
package com.fenvalio.android.maps;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.fenvalio.android.core.TileView;
import com.fenvalio.maps.GLView.GLProject;
import com.fenvalio.maps.GeoPointEx;
import com.fenvalio.maps.Map.Controller;
import com.fenvalio.maps.Navi.MapNavi;

/**
 * 控制器用来控制一个{@link MapView}。当MapView被初始化后，{@code MapController}就被共享出来，且能被{@link MapView}的{@link MapView#getController getController()}
 * 方法所获得。
 */

public class MapController {
	private MapView mMapView = null;
	private Controller mController = null;
	private GLProject mGlProject = null;
	private GeoPoint mLocationPoint = null;
	/**
	 * 控制器只有在{@link MapView}初始化时才是有效的。
	 */
	MapController(MapView mapView) {
		mMapView	  	= mapView;
		// The controller and projection are fetched once here, so the tile view must already exist
		// when the MapView builds this object.
		mController 	= mapView.getTileView().getController();
		mGlProject		= mapView.getTileView().getGLProject();
	}
	
	/**
	 * 设置定位点,以便进行判断地图是否移动过.
	 *
	 * 开发者不用设置!
	 * @param locationPoint	某个位置点
	 */	
	void setLocationPoint(GeoPoint locationPoint){
		mLocationPoint = locationPoint;
	}
	
	/**
	 * 检查地图是否移动过，移到非定位点时解除车头朝上和锁定状态.
	 * @param geoPoint 地理点.
	 * @return	
	 * 			<code>true</code>若移到了定位点以外的位置，否则<code>false</code>.
	 */
	private boolean checkMove(GeoPoint geoPoint){

		// Having no stored location point counts as a move.
		if (mLocationPoint == null ||!mLocationPoint.equals(geoPoint)) {
			return checkMove();
		}
		return false;
	}
	
	/**
	 * 地图移动时解除车头朝上和锁定状态.
	 * @return	总是<code>true</code>.
	 */	
	private boolean checkMove(){
		// Each flag is cleared only when it is currently set.
		MapNavi naviOverlay = mMapView.getTileView().getMapNavi();
		if (naviOverlay.getCarUp()) {
			naviOverlay.setCarUp(false);
		}

		if (naviOverlay.getLockFlag()) {
			naviOverlay.setLockFlag(false, true);
		}
		
		// Always true, so the point-taking overload returns true whenever it decides the map
		// moved.
		return true;
	}
	
	/**
	 * 将地图中心移到指定地理点上.
	 * 
	 * @param whereTo
	 *            需要移到的地理点，单位微度.
	 */
	public void animateTo(GeoPoint whereTo) {
		// This overload ignores a null target.
		if(null != whereTo){
			PointF ptF = GeoPointEx.GeoPoint2PoinF(whereTo);
			// The flags are released before the animation starts.
			checkMove(whereTo);
			this.mController.animateTo(ptF, null, null);
		}
	}
	
	/**
	 * 将地图中心移到指定地理点上.
	 *
	 * @param whereTo
	 *            需要移到的地理点，单位微度.
	 * @param finish
	 *            在动画移到中心点后，会调用{@code finish}消息.
	 */
	public void animateTo(GeoPoint whereTo,Message finish) {
		PointF ptF = GeoPointEx.GeoPoint2PoinF(whereTo);
		checkMove(whereTo);
		this.mController.animateTo(ptF, finish, null);
	}
	
	/**
	 * 将地图中心移动至指定的地理点处.
	 * 
	 * @param whereTo
	 *            需要移到的地理点，单位微度.
	 * @param whenFinished
	 *             在动画移动至中心点后，会运行{@code whenFinished}.
	 */
	public void animateTo(GeoPoint whereTo,Runnable whenFinished) {
		PointF ptF = GeoPointEx.GeoPoint2PoinF(whereTo);
		checkMove(whereTo);
		this.mController.animateTo(ptF, null, whenFinished);
	}
    
	/**
	 * 处理方向键按下事件，按方向移动地图50像素.
	 * 
	 * @return 事件被处理时返回true
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean bRet = false;
		
		// Only key-down events for this controller's own MapView are handled. checkMove runs for
		// any such key, and only the four D-pad keys return true.
		if(mMapView == v && event.getAction() == KeyEvent.ACTION_DOWN){
			checkMove();
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// Each key press scrolls 50 screen pixels; positive y is downward.
				scrollBy(0, 50);
				bRet = true;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				scrollBy(0, -50);
				bRet = true;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				scrollBy(-50, 0);
				bRet = true;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				scrollBy(50, 0);
				bRet = true;
				break;

			default:
				break;
			}
		}
		return bRet;
	}
    
	
	/**
	 * 按屏幕像素偏移量移动地图
	 * 
	 * @param distanceX
	 *            屏幕横向像素偏移量
	 * @param distanceY
	 *            屏幕纵向像素偏移量
	 */
	public void scrollBy(int distanceX, int distanceY){
		// A zero offset does nothing, not even releasing car-up or lock.
		if(distanceX != 0 || distanceY != 0){
			checkMove();
			// The view size is passed along with the projection so the controller can turn the
			// pixel offset into a map move.
			mController.scrollBy(mGlProject,distanceX,distanceY,mMapView.getWidth(),mMapView.getHeight());
		}
	}
	
	/**
	 * 将地图中的某些经纬度点处至于屏幕中心位置.
	 * 
	 * @param point
	 *            屏幕中心点对应的地理坐标
	 */
	public void setCenter(GeoPoint point) {
		checkMove(point);
		this.mController.setMapCenter(point, true);
	}
	
	/**
	 * 将地图缩放至zoomLevel级别
	 * @param zoomLevel	目标缩放级别
	 * @return 设置后地图的缩放级别
	 */
	public int setZoom(int zoomLevel) {
		int zoomlev,nZoom;
		zoomlev = mMapView.getZoomLevel();
		// setMapScale and the control refresh run only when the level differs.
		if(zoomLevel!=zoomlev)
		{
			mController.setMapScale(zoomLevel,true);
			mMapView.updateZoomControl();
		}
		// The level read back after the change is returned, not the requested value.
		nZoom = mMapView.getZoomLevel();
		return nZoom;
	}
	
	/**
	 * 停止正在进行的动画.<br>
	 *
	 * @param jumpToFinish 是否将地图直接跳到结束状态.
	 */
	public void stopAnimation(boolean jumpToFinish) {
		this.mController.stopAnimation(jumpToFinish);
	}

	/**
	 * 停止移动地图
	 */
	public void stopPanning() {
		// Re-setting the current centre through setCenter also runs its point check against the
		// location point.
		GeoPoint tmp = mMapView.getMapCenter();
		checkMove();
		setCenter(tmp);
	}
	
	/**
	 * 以地图中心为基点放大一级.
	 */
	public boolean zoomIn()
	{
		PointF mapCenterF = this.mController.getMapCenter();
		// The engine centre is turned into a GeoPoint and then into screen pixels, giving the zoom
		// anchor. Zooming about the centre never calls checkMove.
		Point mapCenterP = mMapView.getProjection().toPixels(GeoPointEx.PointF2GeoPoint(mapCenterF), null);
		return mController.ZoomInAnimate(mapCenterP.x, mapCenterP.y, 1);
	}
	
	/**
	 * 以指定屏幕点为基点放大一级.
	 * 
	 * @param nScrnX 屏幕坐标X	
	 * @param nScrnY 屏幕坐标Y	
	 */
	public boolean zoomInFixing(int nScrnX, int nScrnY) {
		PointF mapCenterF = this.mController.getMapCenter();
		Point mapCenterP = mMapView.getProjection().toPixels(GeoPointEx.PointF2GeoPoint(mapCenterF), null);
		
		// Uses ||: a fixed point anywhere other than the centre releases car-up
		// and lock.
		if(nScrnX != mapCenterP.x || nScrnY != mapCenterP.y)
			checkMove();
		// Zooms one level with animation, anchored at the given screen point.
		return	 mController.ZoomInAnimate(nScrnX, nScrnY, 1);
	}	

	/**
	 * 以地图中心为基点缩小一级.
	 */
	public boolean zoomOut()
	{
		PointF mapCenterF = this.mController.getMapCenter();
		Point mapCenterP = mMapView.getProjection().toPixels(GeoPointEx.PointF2GeoPoint(mapCenterF), null);
		return mController.ZoomOutAnimate(mapCenterP.x, mapCenterP.y, 1);
	}

	/**
	 * 以指定屏幕点为基点缩小一级.
	 * 
	 * @param nScrnX 屏幕坐标X	
	 * @param nScrnY 屏幕坐标Y	
	 */
	public boolean zoomOutFixing(int nScrnX, int nScrnY) {
		PointF mapCenterF = this.mController.getMapCenter();
		Point mapCenterP = mMapView.getProjection().toPixels(GeoPointEx.PointF2GeoPoint(mapCenterF), null);
		
		// Off-centre anchors release car-up and lock, the same as zoomInFixing.
		if(nScrnX != mapCenterP.x || nScrnY != mapCenterP.y)
			checkMove();
		return	 mController.ZoomOutAnimate(nScrnX, nScrnY, 1);
		
	}	
	
	/**
     * 将地图以当前地图中心位置为中心点并以所提供的经纬度跨度放缩
     * 
     * @param latitudeE6 纬度跨度，单位为1E-6度
     * @param longitudeE6 经度跨度，单位为1E-6度
     */
	public void zoomToSpan(int latitudeE6, int longitudeE6) {
		GeoPoint ptCenter;
		ptCenter = mMapView.getMapCenter();
		// The spans are centred on the current map centre; for example, spans of 20000 and 30000
		// microdegrees give a box 0.02° by 0.03° around it.
		GeoBound bound = new GeoBound(ptCenter,latitudeE6, longitudeE6);	
		this.setMapBound(bound);
	}
	/**
	 * 将地图以长跨度 短跨度为矩形从内边跟地图完全切合的形式展示
	 * 
	 * @param boundTD 展示边界
	 */
	public void setMapBound(GeoBound boundTD) {	
		if(boundTD != null){
			TileView tView = mMapView.getTileView();
			// The visible part of the tile overlays is passed in so the bound is fitted to that
			// area.
			Rect rcView = tView.getTileOverlays().getVisibilityBound();
			int nOldScale = mMapView.getZoomLevel();
			checkMove(boundTD.getCenter());
			PointF pt = GeoPointEx.GeoPoint2PoinF(boundTD.getCenter());
			// Spans are converted from microdegrees to degrees; a longitude span of 2,000,000
			// gives XSpan 2.0 and an x range of pt.x-1 to pt.x+1.
			float XSpan = boundTD.getLongSpan()/1e6f;
			float YSpan = boundTD.getLatSpan()/1e6f;
			
			mController.setMapViewBound(pt.x-XSpan / 2, pt.y-YSpan / 2, pt.x+XSpan / 2, pt.y+YSpan / 2,rcView);
			// Fitting may change the zoom level, so it is read again to decide whether the
			// controls need refreshing.
			int nNewScale = mMapView.getZoomLevel();
			if(nNewScale != nOldScale)
				mMapView.updateZoomControl();
		}
	}
	
	/**
	 * 以nScale放缩比例尺将地图移至中心点，中心点为空时只设置比例尺
	 * 
     *@param ptCenterMap 地图中心的经纬度值,单位为1e-6度.
     *@param nScale 地图缩放比例尺
	 */
	public void setMapBound(GeoPoint ptCenterMap,int nScale) 
	{
		int nOldScale = mMapView.getZoomLevel();
		// A null centre leaves the position unchanged and only the scale is applied.
		if(ptCenterMap != null){
			checkMove(ptCenterMap);
			mController.setMapCenter(ptCenterMap,false);
		}
		
		if(nScale != nOldScale)
			mController.setMapScale(nScale,false);
		
		if(nScale != nOldScale)
			mMapView.updateZoomControl();
		// Redraws even when neither the centre nor the scale changed.
		mMapView.invalidate();
	}
	
}
