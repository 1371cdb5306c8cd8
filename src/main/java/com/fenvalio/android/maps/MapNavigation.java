package com.fenvalio.android.maps;

import com.fenvalio.engine.RoutePlan.RoadStruct;
import com.fenvalio.engine.RoutePlan.RouteResult;
import com.fenvalio.engine.RoutePlan.RouteStruct;
import com.fenvalio.maps.AndroidJni;
import com.fenvalio.maps.GeoPointEx;
import com.fenvalio.maps.Navi.MapNavi;

import java.util.ArrayList;

/**
 * 导航操作
 */
public class MapNavigation {
	/**
	 * 导航监听器
	 */
	public interface OnMapNavigationListener {
		/**
		 * 停止导航退出导航状态时触发
		 * 
		 * @param bStopByUser
		 *            是否由用户停止
		 */		
		public abstract void onStopNavi(boolean bStopByUser);
		public abstract void onStartNavi();
		public abstract void onNotifyGuidInfo(AndroidJni.NvGuideInfo guideInfo);
		public abstract void onDynamicRoutePlanning();
	}
	/** 地图 */
	private MapView mMapView;
	/** 图解导航的地图的 */
	private MapNavi mMapNavi;

	/**
	 * The zoom level applied each time navigation starts successfully.
	 */
	private final int NAVI_DEFAULT_SCALE = 17;

	/**
	 * 构造方法
	 * 
	 * @param mapView
	 */
	public MapNavigation(MapView mapView) {
		this.mMapView = mapView;
		mMapNavi = mapView.getTileView().getMapNavi();
	}

	/**
	 * 设置导航监听器
	 * @param listener
	 */
	public void setMapNavigationListener(OnMapNavigationListener listener) {
		mMapNavi.setListener(listener);
	}

	/**
	 * OnMapLockChangeListener.
	 * 当地图锁定图标更改时会被调用。
	 */
	public interface OnMapLockChangeListener {
		/**
		 * 当地图锁定图标更改时会被调用。
		 *  
		 * @param lock 锁定图标切换后的状态。
		 * @param byUser  由用户导致。
		 * @param byNavi 由导航导致。
		 */
		abstract void onLockChange(boolean lock,boolean byUser,boolean byNavi);
	}

	/**
	 * 设置锁定图标更改时的监听器。
	 * @param l
	 */
	public void setMapLockChangeListener(OnMapLockChangeListener l){
		mMapNavi.setLockListener(l);
	}
	/**
	 * 是否有GPS定位
	 * @return  有GPS点则返回true，否则返回false
	 */
	public boolean hasGPS(){
		AndroidJni.NvGPSPoint gpsPoint = new AndroidJni.NvGPSPoint();
		// The point is only scratch space; only the returned flag is used.
		return AndroidJni.GetGPSPoint(gpsPoint);
	}
	/**
	 * 获取GPS点
	 * @return  GPS点,没有GPS点时返回null
	 */
	public GeoPoint getGPSPoint() {
		AndroidJni.NvGPSPoint gpsPoint = new AndroidJni.NvGPSPoint();
		return AndroidJni.GetGPSPoint(gpsPoint) ? GeoPointEx.Float2GeoPoint(gpsPoint.m_dX, gpsPoint.m_dY) : null;
	}
	
	/**
	 * 获取当前导航路线的范围
	 * 
	 * @return 路线范围，获取失败时返回null
	 */
	public GeoBound getRouteBound() {
		AndroidJni.NvRect engineBound = new AndroidJni.NvRect();
		if(!AndroidJni.GetPathBound(engineBound))
			return null;
		
		// Degrees are converted to 1E-6 degrees, and the cast truncates. For example, left 116.30
		// and right 116.50 give about 200000, and the centre is 116.40.
		int lngspan = (int)((engineBound.m_dRight - engineBound.m_dLeft)*1e6);
		int latspan = (int)((engineBound.m_dTop-engineBound.m_dButtom)*1e6 );
		GeoPoint geoPoin = GeoPointEx.Float2GeoPoint((engineBound.m_dRight + engineBound.m_dLeft) / 2.0F, (engineBound.m_dTop + engineBound.m_dButtom) / 2.0F);
		// GeoBound takes the latitude span before the longitude span.
		return new GeoBound(geoPoin,latspan,lngspan);
		
	}

	/**
	 * 导航
	 * 
	 * @param routeResult
	 *            路线对象
	 * @return 是否成功开始导航
	 */
	public boolean startNavi(RouteResult routeResult) {
		// The redraw and zoom happen only if the engine accepted the route.
		if (mMapNavi.startNavi(routeResult)) {
			mMapView.postInvalidate();
			mMapView.getController().setZoom(NAVI_DEFAULT_SCALE);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 停止导航
	 */
	public void stopNavi() {
		mMapNavi.stopNavi();
	}

	/**
	 * 导航状态，是否处于导航状态
	 * 
	 * @return true 目前是导航状态 false 目前不是导航状态
	 */
	public boolean isNaving() {
		return mMapNavi.isNaving();
	}

	/**
	 * 设置是否需要车头朝上显示
	 * 
	 * @param bCarUp
	 *            true 车头朝上
	 */
	public void SetCarUp(boolean bCarUp) {
		mMapNavi.setCarUp(bCarUp);
	}

	/**
	 * 获取是否需要车头朝上显示
	 * 
	 * @return true 车头朝上
	 */
	public boolean GetCarUp() {
		return mMapNavi.getCarUp();
	}

	/**
	 * 设置是否需要实时跟踪
	 * 
	 * @param flag 是否跟踪
	 */
	public void setLockFlag(boolean flag) {
		mMapNavi.setLockFlag(flag, false);
	}

	/**
	 * 获取是否需要实时跟踪
	 * 
	 * @return 是否跟踪
	 */
	public boolean getLockFlag() {
		return mMapNavi.getLockFlag();
	}
	
	/**
	 * 没有GPS定位点时，是否需要去设置GPS定位设置
	 * 
	 * @return true 点击确定， false 点击取消
	 */
	public boolean getGPSSetttingFlag() {
		return mMapNavi.getGPSSetttingFlag();
	}

	/**
	 * 生成动态避开路的路线
	 * @return 路线对象
	 */
	public RouteResult generateRoute() {
		return mMapNavi.generateRoute();
	}	
	/**
	 * 从当前位置起尚未经过的路段
	 * @return 路段Struct列表
	 */
	public ArrayList<RoadStruct> generateNoPassRoute() {
		
		// This depends on generateRoute() returning a route whose list matches the one the engine
		// is navigating.
		ArrayList<RouteStruct> _routeStruts = generateRoute().mRouteList;
		ArrayList<RoadStruct> _roadStructListSum = new ArrayList<RoadStruct>();
		int countRoadIndex = 0;
		// iCur is a road index counted across the roads of all route parts in sequence.
		final int iCur = AndroidJni.GetCurRouteIndex();

		for (int i = 0; i < _routeStruts.size(); i++) {
			RouteStruct _tempRouteStruct = _routeStruts.get(i);	
			ArrayList<RoadStruct> _tempRoadStructList = _tempRouteStruct.getRoadStructList();
			// countRoadIndex is the running total of roads up to and including this part. A part
			// is considered only once that total passes iCur.
			countRoadIndex+=_tempRoadStructList.size();
			if( iCur < countRoadIndex )
			{
				// iCur counted from this part's first road; later parts are taken whole.
				int j = Math.max(0, iCur - (countRoadIndex - _tempRoadStructList.size()));
				for (; j < _tempRoadStructList.size(); j++) {
					_roadStructListSum.add(_tempRoadStructList.get(j));
				}
				
			}
		}

		return _roadStructListSum;
	}
}
