/*
 * Draws the route's start, pass and end markers and the car icon over the map with OpenGL textures
 * loaded from assets. The constructor loads seven textures, sets their anchor offsets by screen
 * density and sets route colors in the engine. DrawNaviPoint reads route points and the car
 * position from the engine, maps them to screen pixels and draws them. release frees the textures.
 */
package com.fenvalio.maps.Navi;

import android.content.Context;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.maps.AndroidJni;
import com.fenvalio.maps.AndroidJni.NvGPSPoint;
import com.fenvalio.maps.DeviceInfo;
import com.fenvalio.maps.GeoPointEx;
import com.fenvalio.maps.Texture.UtilTextureBase;
import com.fenvalio.maps.Texture.UtilTextureBase.BoundType;
import com.fenvalio.maps.Texture.UtilTextureDrawable;

import javax.microedition.khronos.opengles.GL10;

public class LabelPath {
	private UtilTextureBase    m_bmpStartPt = null;
	private UtilTextureBase    m_bmpEndPt = null;
	private UtilTextureBase    m_bmpPassPt = null;	
	
	private UtilTextureBase mCar = null;
	private UtilTextureBase mCarUp = null;
	private UtilTextureBase mCar3D = null;
	private UtilTextureBase mCar3DUp = null;
	
	public LabelPath(Context context) {
		float fdensity = DeviceInfo.getResDensity(context);
		
		// Vertical marker offset by density: 3.0 or more gives 11, 1.5 up to 3.0 gives 8, and
		// anything lower gives 3.
		int offy = 3;
		if (fdensity >= 3.0) {
			offy = 11;
		}else if (fdensity >= 2.0) {
			offy = 8;
		}else if (fdensity >= 1.5) {
			offy = 8;
		}
		
		m_bmpStartPt = new UtilTextureDrawable(context, "icon_overlay_start.png",
				BoundType.BOUND_TYPE_BOTTOM_CENTER);
		m_bmpStartPt.setOffset(0, offy);
		
		m_bmpEndPt = new UtilTextureDrawable(context, "icon_overlay_end.png",
				BoundType.BOUND_TYPE_BOTTOM_CENTER);
		m_bmpEndPt.setOffset(0, offy);

		m_bmpPassPt = new UtilTextureDrawable(context, "icon_overlay_mid.png",
				BoundType.BOUND_TYPE_BOTTOM_CENTER);
		m_bmpPassPt.setOffset(0, offy);

		//设置当前位置图片
		mCar = new UtilTextureDrawable(context, "mylocation.png", BoundType.BOUND_TYPE_CENTER);
		mCarUp = new UtilTextureDrawable(context, "mylocation_up.png", BoundType.BOUND_TYPE_BOTTOM_CENTER);
		// The up-variant's offset is half the height of the centered icon, not half of its own
		// height.
		mCarUp.setOffset(0, mCar.getHeight()/2);

		mCar3D = new UtilTextureDrawable(context, "mylocation3D.png", BoundType.BOUND_TYPE_CENTER);
		mCar3DUp = new UtilTextureDrawable(context, "mylocation3D_up.png", BoundType.BOUND_TYPE_BOTTOM_CENTER);
		mCar3DUp.setOffset(0, mCar3D.getHeight()/2);
		
		// Overrides the density-based offset set above, so pass points always use 3.
		m_bmpPassPt.setOffset(0, 3);
		
		AndroidJni.SetColorOfPassRoute(8, 248, 248, 255);
		AndroidJni.SetColorOfNoPassRoute(8, 144, 200, 255);
		AndroidJni.SetFlagOfDrawPassRoute(true);
	}
	
	public void setCarLockTexture(UtilTextureBase texture) {
		
	}
	
	public void setCarUnLockTexture(UtilTextureBase texture) {
		
	}
	
	/**
	 * Frees all seven textures; nothing in this class loads them again.
	 */
	public void release() {
		m_bmpStartPt.Release();
		m_bmpEndPt.Release();
		m_bmpPassPt.Release();
		
		mCar.Release();
		mCarUp.Release();
		mCar3D.Release();
		mCar3DUp.Release();
	}
    
   public void DrawNaviPoint(GL10 gl, MapNavi mapNavi) {
	   AndroidJni.NvGPSPoint nvpt = new AndroidJni.NvGPSPoint();
	   float[] mappos = new float[2];
	   int[] screenpos = new int[2];
	   // Navigation, follow and lock states are read once, before any drawing, and they decide
	   // below where the car is drawn.
	   boolean naviRun = AndroidJni.NaviOnlineIsRun();
	   boolean GPSFollow = AndroidJni.GPSFollowIsRun();
	   boolean bMapLockFlag = AndroidJni.GetMapLockFlag();
	   // mappos and screenpos are reused for every point: each engine map coordinate is converted
	   // to screen pixels just before its texture is drawn.
	   if (AndroidJni.GetRouteStartPoint(nvpt)){
		   mappos[0] = nvpt.m_dX;
		   mappos[1] = nvpt.m_dY;
		   AndroidJni.MapToScreen(mappos, screenpos);
		   m_bmpStartPt.DrawTexture(gl, screenpos[0], screenpos[1], 0);
	   }
		
	   int nPassCount = AndroidJni.GetRoutePassPointCount();
	   for (int i = 0; i < nPassCount; i++) {
		   if (AndroidJni.GetRoutePassPoint(i, nvpt)){
			   mappos[0] = nvpt.m_dX;
			   mappos[1] = nvpt.m_dY;
			   AndroidJni.MapToScreen(mappos, screenpos);
			   m_bmpPassPt.DrawTexture(gl, screenpos[0], screenpos[1], 0);
		   }
	   }
		
	   if (AndroidJni.GetRouteEndPoint(nvpt)){
		   mappos[0] = nvpt.m_dX;
		   mappos[1] = nvpt.m_dY;
		   AndroidJni.MapToScreen(mappos, screenpos);
		   m_bmpEndPt.DrawTexture(gl, screenpos[0], screenpos[1], 0);
	   }
	   
	   AndroidJni.NvGPSPoint nvCarPt = new AndroidJni.NvGPSPoint();
		boolean match = AndroidJni.GetMatchPoint(nvCarPt);
		
		float rotate = 0;
		if (!mapNavi.getCarUp()) {
			// In heading-up mode the icon is not rotated. Otherwise it turns by the map rotation
			// minus the car's heading; for example, a heading of 90 with a map rotation of 30
			// gives -60.
			rotate = -nvCarPt.m_dDirection + AndroidJni.GetMapRotate();
		}
		UtilTextureBase texture = getTexture(mapNavi.getCarUp());
		// When the map is locked during navigation or GPS following, the car is drawn at the map
		// center. Otherwise it is drawn at the matched point, and not at all when matching fails.
		if (bMapLockFlag && (naviRun || GPSFollow)) {
			AndroidJni.GetMapCenter(mappos);
			AndroidJni.MapToScreen(mappos, screenpos);
			texture.DrawTexture(gl, screenpos[0], screenpos[1], rotate);
		}//地图锁定
	    else if (match) {
			mappos[0] = nvCarPt.m_dX;
			mappos[1] = nvCarPt.m_dY;
			AndroidJni.MapToScreen(mappos, screenpos);
			texture.DrawTexture(gl, screenpos[0], screenpos[1], rotate);
		}//地图未锁定
   }
   
   public UtilTextureBase getTexture(boolean carup) {
	   float lookdown = AndroidJni.GetMapLookDownAngle(); 
	   // Any nonzero look-down angle selects the 3D icons.
	   if (lookdown != 0) {
		   return carup ? mCar3DUp : mCar3D;
	   }
	   //未向下倾斜
	   return carup ? mCarUp : mCar;
   }
   
   public void setRouteWidth(int width) {
		// Passed and unpassed route segments share one width.
		AndroidJni.SetPenWidthOfPassRoute (width);
		AndroidJni.SetPenWidthOfNoPassRoute (width);
	}
   
   public GeoPoint getGpsPoint() {
		GeoPoint gpsPt = null;
		NvGPSPoint nvCarPt = new AndroidJni.NvGPSPoint();
		// Returns null when the engine has no matched point.
		boolean match = AndroidJni.GetMatchPoint(nvCarPt);
		if(match){
			gpsPt = GeoPointEx.Float2GeoPoint(nvCarPt.m_dX, nvCarPt.m_dY);
		}
		return gpsPt;
	}
}
