/*
 * Runs turn-by-turn navigation over the native engine. A RouteResult is unzipped, its start, end
 * and pass points and its route data are loaded into the engine, and navigation then starts with
 * car-up mode and map lock on. The class also rebuilds a RouteResult from the engine's route XML,
 * tracks the lock flag and notifies the navigation and lock listeners. The NaviComponent is held
 * in a static field, so every instance shares the one created by the latest initNaviCom.
 */
package com.fenvalio.maps.Navi;

import android.content.Context;

import com.fenvalio.android.maps.MapNavigation;
import com.fenvalio.android.maps.MapNavigation.OnMapLockChangeListener;
import com.fenvalio.android.maps.MapNavigation.OnMapNavigationListener;
import com.fenvalio.engine.RouteInfo.RouteNode;
import com.fenvalio.engine.RouteInfo.RouteSummaryInfo;
import com.fenvalio.engine.RoutePlan.RoutePathDrive;
import com.fenvalio.engine.RoutePlan.RouteResult;
import com.fenvalio.engine.RoutePlan.RouteResultParser;
import com.fenvalio.maps.AndroidJni;
import com.fenvalio.maps.AndroidJni.NvGPSPoint;
import com.fenvalio.maps.NaviComponent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class MapNavi {
	private static NaviComponent m_NaviCom = null;
	MapNavigation.OnMapNavigationListener mListener;
	MapNavigation.OnMapLockChangeListener mLockListener;
	
	private boolean mCarUp = false;
	
	private LabelPath mLabelPath = null;
	
	
	public void initNaviCom(Context context) {
		m_NaviCom = new NaviComponent(context);
	}
	
	public void unInitNaviCom() {
		m_NaviCom.onDestroy();
		m_NaviCom = null;
	}
	
	public NaviComponent getNaviCom() {
		return m_NaviCom;
	}
	
	public void setListener(OnMapNavigationListener listener) {
		mListener = listener;
	}
	
	public void setLockListener(OnMapLockChangeListener listener) {
		mLockListener = listener;
	}
	
	public OnMapNavigationListener getListener() {
		return mListener;
	}
	
	public void setLabelPath(LabelPath labelPath) {
		mLabelPath = labelPath;
	}
	
	public LabelPath getLabelPath() {
		return mLabelPath;
	}
	
	public static void setPath(RoutePathDrive path) {
		
		NvGPSPoint nvRoutePt = new NvGPSPoint();
		nvRoutePt.m_dX = (float) path.getStart().getX();
		nvRoutePt.m_dY = (float) path.getStart().getY();
		AndroidJni.SetRouteStartPoint(nvRoutePt);
		
		nvRoutePt = new NvGPSPoint();
		nvRoutePt.m_dX = (float) path.getEnd().getX();
		nvRoutePt.m_dY = (float) path.getEnd().getY();
		AndroidJni.SetRouteEndPoint(nvRoutePt);
		
		// Pass points are cleared even when the new path has none, so an earlier route's points
		// are not kept.
		AndroidJni.DelRoutePassPoints();
		
		List<RouteNode> mids = path.getMidPoints();
		if (mids == null || mids.size() <= 0) {
			return;
		}
		
		nvRoutePt = new NvGPSPoint();
		// Each mid point goes to the engine at its list index, with its coordinates narrowed to
		// float.
		for (int i = 0; i < mids.size(); i++) {
			nvRoutePt.m_dX = (float) mids.get(i).getX();
			nvRoutePt.m_dY = (float) mids.get(i).getY();
			AndroidJni.SetRoutePassPoint(i, nvRoutePt);
		}
	}
	
	public static boolean setRouteInfo(byte[] data) {
		// Only a return of exactly 1 counts as success.
		return AndroidJni.SetRouteData(data) == 1;
	}
	
	public static InputStream generateXML(){
		InputStream in = null;
		try {
			String strXML = AndroidJni.CreateRouteInfoXML();
			in = new ByteArrayInputStream(strXML.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return in;
	}
	
	public RouteResult generateRoute() {
		InputStream in = generateXML();
		if (in == null) {
			return null;
		}
		
		RouteResultParser parser = new RouteResultParser();
		RouteResult route = new RouteResult();
		RouteSummaryInfo info = route.getSummary();
		try {
			// Parse errors are printed and the route object is still returned, so callers get
			// whatever was filled in before the failure.
			parser.ParseXml(route, info, in);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return route;
	}
	
	public boolean setRoute(RouteResult route) {
		UtilDataZip dataZip = new UtilDataZip();
		byte[] data = route.getRouteData();
		byte[] outData = dataZip.unZip(data);
		// Missing or empty unzipped data fails before the engine is touched.
		if (outData == null || outData.length == 0) {
			return false;
		}
		
		// The path's points are set before the route data, so if the data is rejected those points
		// stay in the engine.
		setPath(route.getRoutePath());
		if (!setRouteInfo(outData)) {
			return false;
		}
		
		return true;
	}
	
	public boolean startNavi(RouteResult route) {
		if (!setRoute(route)) {
			return false;
		}
		
		// The engine returns 0 on a successful start. Only then are car-up mode and a
		// user-originated lock turned on and onStartNavi called.
		if (AndroidJni.NaviOnlineStart(1) == 0) {
			setCarUp(true);
			setLockFlag(true, true);
			if (mListener != null) {
				mListener.onStartNavi();
			}
			
			return true;
		}else{
			return false;
		}
	}
	
	public void stopNavi() {
		// onStopNavi(false) fires only when the engine reports that navigation was ended.
		if (AndroidJni.NaviOnlineEnd()) {
			if (mListener != null) {
				mListener.onStopNavi(false);
			}
		}
	}
	
	public boolean isNaving() {
		return AndroidJni.NaviOnlineIsRun();
	}
	
	public void setLockFlag(boolean lock, boolean fromUser) {
		boolean old = AndroidJni.GetMapLockFlag();
		// The engine flag is written only when it changes, but the lock listener hears every call
		// with the old and new values.
		if (old != lock) {
			AndroidJni.SetMapLockFlag(lock);
		}
		
		if (mLockListener != null) {
			mLockListener.onLockChange(old, lock, fromUser);
		}
	}
	
	public boolean getLockFlag() {
		return AndroidJni.GetMapLockFlag();
	}
	
	public boolean getCarUp() {
		return mCarUp;
	}
	
	public void setCarUp(boolean bCarUp) {
		mCarUp = bCarUp;
	}
	
	public boolean GetMatchPoint(NvGPSPoint nvGPSPoint) {
		return AndroidJni.GetMatchPoint(nvGPSPoint);
	}
	
	public boolean getGPSSetttingFlag() {
		// Returns false before initNaviCom and after unInitNaviCom, when there is no shared
		// component.
		if (m_NaviCom == null) {
			return false;
		}
		
		return m_NaviCom.getGPSSetFlag();
	}
	
	public void setRouteWidth(int scale) {
		// Requires setLabelPath to have been called first; the value is passed on as the pen
		// width.
		mLabelPath.setRouteWidth(scale);
	}
}
