/*
 * Hosts the OpenGL vector map and draws each frame under the shared lock from getLock(). A frame
 * goes through these steps in order: in car-up mode it rotates the map to the current heading and
 * moves the center downward; during navigation it sets the route width from the scale; then it
 * draws the map and the overlays, and it can read back the pixels. Key, trackball and touch input
 * go to TileOverlays first, and a touch that no overlay takes goes to TileTouchManager. Engine
 * callbacks and saved bitmaps reach the optional OnTileViewListener. Storage and network state
 * changes are passed on to the offline map manager.
 */
package com.fenvalio.android.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.MyLocationOverlay;
import com.fenvalio.maps.AndroidJni;
import com.fenvalio.maps.DeviceInfo;
import com.fenvalio.maps.GLView.MapRender;
import com.fenvalio.maps.Navi.MapNavi;
import com.fenvalio.maps.Texture.UtilTextureBase;
import com.fenvalio.maps.Texture.UtilTextureString;
import com.fenvalio.maps.Utils.UtilsFolder;
import com.fenvalio.maps.VecMapView;
import com.fenvalio.maps.offline.OfflineMapMan;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class TileView extends VecMapView implements MapRender.MapRenderListener, View.OnTouchListener {
	
	private TileTouchManager mTouchManager;
	private TileOverlays mTileOverlays = null;
	/**
	 * Set by SetSaveBmp and cleared by the next onDrawMap, so each request captures the pixels of
	 * one frame.
	 */
	private boolean mbSaveBmp = false ;
	/**
	 * Private, and set only in onDrawMap and never cleared, so its delayed handler message is
	 * posted on the first drawn frame only.
	 */
	private boolean mDrawMap = false;
	
	private int		 mTestCountDraw = 0;
	
	private OnTileViewListener mListener = null;
	
	public TileView(Context context, MapView view, OnTileViewListener listener){
		super(context);
		mListener = listener;
		onInit(context, view);
	}
	
	public TileView(Context context){
		super(context);
		mListener = null;
		onInit(context, null);
	}

	private void onInit(Context context, MapView view) {
		setOnTouchListener(this);
		setFocusable(true);
        setClickable(true);
        setLongClickable(true);
        
        // The overlays are created before the touch manager so they can be handed to it, and both
        // get the same inherited mController, so gestures and overlays act on one map state.
        mTileOverlays = new TileOverlays(context, view, mController);
        mTouchManager = new TileTouchManager(context, view, this, mController, mGLProject);
        mTouchManager.setTileOverlays(mTileOverlays);
        
        InitMapView(0, 0);
        // The render listener is attached only after InitMapView, so onDrawMap and onResize calls
        // can reach a fully built view.
        mMapRender.setListener(this);
	}
	
	public TileOverlays getTileOverlays(){
		return mTileOverlays;
	}
	
	public void setDoubleTapEnable(boolean isEnable){
		this.mTouchManager.setDoubleTapEnable(isEnable);
	}	
	
	public boolean getDoubleEnable(){
		return mTouchManager.getDoubleEnable();
	}	
	
	@Override
	public void onDrawMap(GL10 gl)
	{
		synchronized(getLock()){
			long Time1 = System.currentTimeMillis();	
			MapNavi mapNavi = getMapNavi();
			// In car-up mode a navigating view uses the matched route point's direction, and
			// otherwise uses the location overlay's orientation.
			if (mapNavi.getCarUp()){
				float newRoate = mController.GetMapRotate();
				if (mapNavi.isNaving()){
					AndroidJni.NvGPSPoint point = new AndroidJni.NvGPSPoint();
					// A negative direction, or a failed match, counts as no heading, so the
					// current rotation is kept.
					if (mapNavi.GetMatchPoint(point) && point.m_dDirection >= 0)
					{
						newRoate = point.m_dDirection;
					}
				}
				else{
					MyLocationOverlay locationOverlay = mTileOverlays.getMyLocationOverlay();
					newRoate = locationOverlay.getOrientation();
				}	
				float nRotatePrev = mController.GetMapRotate();
				// SetMapRotate is called only when the angle actually changes.
				if (nRotatePrev != newRoate) {
					mController.SetMapRotate(newRoate, false);
				}

				// Shift the map center down so the car sits in the lower part of the visible area
				Rect rcView = mTileOverlays.getVisibilityBound();
				// Example: a visible bound from 0 to 800 gives 400 + 200 = 600, and with a view
				// height of 800, yOffset = 200, so the offset passed is (0, -200).
				int centerY = (rcView.top + rcView.bottom) / 2 + rcView.height()/4;
				int yOffset = centerY - this.getHeight() / 2;
				AndroidJni.SetMapCenterOffset(0, -yOffset);
			} else {
				// Leaving car-up mode resets the offset to zero, which restores the normal center.
				AndroidJni.SetMapCenterOffset(0, 0);
			}
			
			if (mapNavi.isNaving()){
				// The route line is made thicker as the map scale number rises; see getLineWidth.
				int width = getLineWidth(mController.getMapScale());
				mapNavi.setRouteWidth(width);
			}
			
			DrawMap(gl);
			
			Time1 = System.currentTimeMillis();
			onDrawOverLay(gl);
			if(mbSaveBmp)
			{
				// The flag is cleared before the pixels are read, so a slow capture still runs
				// only once per request.
				mbSaveBmp = false ;
				Bitmap bmp = mMapRender.SavePixels(0, 0, getWidth(), getHeight(), gl);
				if (mListener != null){
					mListener.onSaveMapBmp(bmp);
				}
			}
			
			if(!mDrawMap){
				mDrawMap = true;
				Message msg = m_Handler.obtainMessage();
				msg.what = 108;
				m_Handler.sendMessageDelayed(msg, 100);
			}
		}
	}

	private void onDrawOverLay(GL10 gl) {
		boolean bDraw = true;
		// While a zoom gesture is active, the overlays are skipped unless they ask to be drawn
		// during zooming.
		if (mTouchManager.isZooming() && !mTileOverlays.getDrawWhenZooming())
			bDraw = false;
		
		if (bDraw){			
			mTileOverlays.draw(gl);
		
			// The handler is told only when the overlays were actually drawn.
			Message msg = m_Handler.obtainMessage();
			msg.what = 104;
			m_Handler.sendMessage(msg);
		}
	}
	
	@SuppressWarnings("unused")
	private void onDrawLog(GL10 gl, ArrayList<String> arrLog, Rect rcView) {
		if (arrLog == null)
			return;
		if (rcView == null)
			return;
		
		float fDensity = DeviceInfo.getResDensity(getContext());
		Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
		int iFontSize = (int) (16 * fDensity);
		int[] color = {Color.RED};
		int[] bkcolor = {0xDCFFFFFF};
		UtilTextureString log = new UtilTextureString(font, iFontSize, color, bkcolor, getWidth(), 1, UtilTextureBase.BoundType.BOUND_TYPE_LEFTCENTER);
		
		int height = iFontSize * arrLog.size();
		// Centers the block of lines vertically; for example, 3 lines at density 2 gives 32 px per
		// line and 96 px in all, so in a 400 px rect the first line sits at top + 152.
		Point pt = new Point(rcView.left, rcView.top + (rcView.height() - height) / 2);
		
		for (int i = 0; i < arrLog.size(); ++i) {
			log.setTitle(arrLog.get(i));
			log.DrawTexture(gl, pt, 0);
			pt.y += iFontSize;
		}
		
		// Frees the string texture made for this call.
		log.Release();
	}

	public interface OnTileViewListener {
		public void onTileViewUpdate();
		
		public void onTileViewFirstDraw();
		
		public void onTileViewScaleChange();
		
		public void onSaveMapBmp(Bitmap bmp);
	}

	@Override
	public void onResize(int iWidth, int iHeight) {
		mGLProject.OnSizeChanged(iWidth, iHeight);
		mController.ResizeGLScene(iWidth, iHeight);
	}
	
	public void changeSDCardStatus(boolean bExist) {
		// Downloads are paused before the storage path changes, and both branches set the path the
		// same way and differ only in the state passed to OfflineMapMan.
		OfflineMapMan.sharesInstance().pauseAllDownLoadMap();
		Message msg = m_Handler.obtainMessage();
		if (bExist) {
			String sdPath = UtilsFolder.getExernalSDCardPath();
			mMapData.setSDCardPath(sdPath);
			OfflineMapMan.sharesInstance().changeSdCardState(true);
		} else {
			String sdPath = UtilsFolder.getExernalSDCardPath();
			mMapData.setSDCardPath(sdPath);
			OfflineMapMan.sharesInstance().changeSdCardState(false);
		}
		// The message is sent without setting what, so its what is 0.
		m_Handler.sendMessage(msg);
	}
	
	public void changeWifiStatus(boolean bConnected)
	{
		OfflineMapMan.sharesInstance().changeWifiState(bConnected);
	}
	
	@Override
	public void UpdateLayout() {
		if (mListener != null)
			mListener.onTileViewUpdate();
	}
	
	@Override
	public void UpDateMapStatus(int itype)
	{
		if( mListener != null )
			mListener.onTileViewScaleChange();
	}
	
	@Override
	public void firstDrawMap() {
		if (mListener != null)
			mListener.onTileViewFirstDraw();
	}
	
	@Override
	/*
	 * 控制键盘
	 */
	public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
		return mTileOverlays.onKeyDown(keyCode, keyevent);
	}
	
	@Override
	/*
	 * 控制键盘
	 */
	public boolean onKeyUp(int keyCode, KeyEvent keyevent) {
		return mTileOverlays.onKeyUp(keyCode, keyevent);
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if(mTileOverlays.onTrackballEvent(event)){
			return true;
		}
		
		return super.onTrackballEvent(event);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Overlays get the first chance at a touch; otherwise the touch manager handles gestures,
		// and the event is always reported as consumed.
		if (mTileOverlays.onTouchEvent(event))
			return true;
		mTouchManager.onTouch(v, event);

		return true;
	}
	
	public void SetSaveBmp(){
		mbSaveBmp = true ;
	}
	
	/**
	 * Maps the scale number to a base width, adds 1, and scales by density; for example, scale 12
	 * gives 5 + 1 = 6, or 12 px at density 2, and a scale outside 1 to 18 keeps 3, giving 4.
	 */
	private int getLineWidth(int scale) {
		int iRoadWidth = 3;
		switch (scale) {
		case 1:
		case 2:
		case 3:
			iRoadWidth = 3;
			break;
		case 4:
		case 5:
		case 6:
		case 7:
			iRoadWidth = 3;
			break;
		case 8:
		case 9:
		case 10:
			iRoadWidth = 4;
			break;
		case 11:
		case 12:
		case 13:
			iRoadWidth = 5;
			break;
		case 14:
		case 15:
		case 16:
			iRoadWidth = 6;
			break;
		case 17:
		case 18:
			iRoadWidth = 6;
			break;
		default:
			break;
		}
		iRoadWidth += 1;
		
		float fDensity = DeviceInfo.getResDensity(this.getContext());
		return (int) (iRoadWidth * fDensity);
	}
}
