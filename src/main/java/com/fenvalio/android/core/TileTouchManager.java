/*
 * Turns raw touches on the map view into pan, pinch zoom, rotation, tap, long press and double
 * tap. onTouch passes each event to four gesture detectors. Their listeners add up a pan offset,
 * set a live zoom factor or rotate the map, and record in mDraging which operations ran. The pan
 * is previewed on every move, then committed together with a rounded zoom level when the finger
 * lifts. Taps and long presses go to the TileOverlays given through setTileOverlays, which must be
 * set before they arrive. mScrollEnable lets move, rotate and scale act only after a scroll, a
 * fling or a second finger.
 */
package com.fenvalio.android.core;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.fenvalio.android.GestureDetector.MoveGestureDetector;
import com.fenvalio.android.GestureDetector.RotateGestureDetector;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.maps.GLView.GLProject;
import com.fenvalio.maps.Map.Controller;
import com.fenvalio.maps.Navi.MapNavi;

public class TileTouchManager {
	/**
	 * Bit flags ORed into mDraging, one bit per operation; move plus zoom gives 3.
	 */
	public static final int MAP_OPERATER_NONE = 0;
	public static final int MAP_OPERATER_MOVE = 1;
	public static final int MAP_OPERATER_ZOOM = 2;
	public static final int Map_OPERATER_ROTATE = 4;

	private MapView mMapView;
	private TileView mTileView;
	private Controller mController = null;
	private GLProject mGlProject = null;

	private GestureDetector mTapDetector = null;
	private MoveGestureDetector mMoveDetector = null;
	private ScaleGestureDetector mScaleDetector = null;
	private RotateGestureDetector mRotateDetector = null;
	private boolean mScrollEnable = false;
	public boolean mDoubleEnable = true;

	/**
	 * Pan in screen pixels gathered since the last ACTION_DOWN.
	 */
	private float mOffsetX = 0;
	private float mOffsetY = 0;
	/**
	 * Live pinch factor, where 1 means no pending zoom; it goes back to 1 when the finger lifts.
	 */
	public float mScale = 1.0f;
	private TileOverlays mTileOverlays;

	/**
	 * Only ACTION_UP resets this, so bits pile up over one whole gesture.
	 */
	public int mDraging = MAP_OPERATER_NONE;

	public TileTouchManager(Context context, MapView mapView,
			TileView tileView, Controller controller, GLProject glProject) {
		mMapView = mapView;
		mTileView = tileView;
		mController = controller;
		mGlProject = glProject;
		mTapDetector = new GestureDetector(context, new TapListener());
		mTapDetector.setIsLongpressEnabled(true);
		mMoveDetector = new MoveGestureDetector(context, new MoveListener());
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		mRotateDetector = new RotateGestureDetector(context,
				new RotateListener());
	}

	public void setTileOverlays(TileOverlays overlays) {
		mTileOverlays = overlays;
	}

	public void setDoubleTapEnable(boolean isEnable) {
		mDoubleEnable = isEnable;
	}

	public boolean getDoubleEnable() {
		return mDoubleEnable;
	}

	public boolean isZooming() {
		return (mDraging & MAP_OPERATER_ZOOM) != 0;
	}

	public String getAction(MotionEvent event) {
		String str = "";
		return str;
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			mScrollEnable = true;
			break;
		}
		if(event.getPointerCount() > 1) {
			mScrollEnable = true;
		}
		// The detectors run before the offset is projected, so the pan delta from this very event
		// is included.
		mTapDetector.onTouchEvent(event);
		mScaleDetector.onTouchEvent(event);
		mRotateDetector.onTouchEvent(event);
		mMoveDetector.onTouchEvent(event);

		int[] s = new int[2];
		int[] d = new int[2];

		float midscreenx = mMapView.getWidth() / 2;
		float midscreeny = mMapView.getHeight() / 2;

		// Projects the screen centre, and the centre moved by the pan, into GL screen space; their
		// difference is the pan in GL units. An offset of (30, -10) compares the projection of
		// (cx+30, cy-10) with that of (cx, cy).
		mGlProject.Screen2GLScreen((int) midscreenx, (int) midscreeny, s);
		mGlProject.Screen2GLScreen((int) (mOffsetX + midscreenx),
				(int) (mOffsetY + midscreeny), d);

		float iX = d[0] - s[0];
		float iY = d[1] - s[1];

		// iX and iY were computed from the old offset but are not used in this branch.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mScrollEnable = false;
			mController.SetShowLable(false);
			mOffsetX = 0;
			mOffsetY = 0;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			boolean bScale = false;
			mScrollEnable = false;
			mDraging = MAP_OPERATER_NONE;
			synchronized (mTileView.getLock()) {
				mController.SetShowLable(true);
				// if current action was zoom
				// ,we should make the map showing a certain Level, always need
				// reset scale
				int iScale = mController.getMapScale();

				// Rounds the pinch to whole levels with divisor 1.5. A factor of 2.0 gives +1 and
				// 1.4 gives 0. A factor of 0.5 gives (int)(-1/0.75) = -1, and 0.9 gives
				// (int)(-0.74) = 0.
				if (mScale != 1.0) {
					int iScaleOff = 0;
					float iscalconst = 1.5f;
					if (mScale > 1) {
						iScaleOff = (int) (mScale / iscalconst);
					} else if (mScale < 1) {
						iScaleOff = (int) (-1 / (mScale * iscalconst));
					}
					// The live zoom is cleared back to 1 before the new level is set.
					mScale = 1;
					mController.SetZoomScale((int) midscreenx,
							(int) midscreeny, mScale);
					if (iScaleOff != 0) {
						iScale = iScale + iScaleOff;
						int maxScale = mController.GetMapMaxScale();
						int minScale = mController.GetMapMinScale();
						if (iScale > maxScale)
							iScale = maxScale;
						if (iScale < minScale)
							iScale = minScale;
						mController.setMapScale(iScale, false);
						bScale = true;
					}
				}
				// A null result from TestMapOffset resets the offset to zero rather than applying
				// it.
				PointF newoffset = mController.TestMapOffset(iX, iY);
				if (newoffset != null) {
					mController.moveMapOffset(newoffset.x, newoffset.y, false);
				} else {
					mController.SetMapOffset(0, 0, false);
				}
			}
			mMapView.invalidate();
			// The zoom control is refreshed only when the level actually changed.
			if (bScale) {
				mMapView.updateZoomControl();
			}
		} else {
			// Moves that are neither down nor up preview the offset with true; a null result keeps
			// the previous offset.
			PointF newoffset = mController.TestMapOffset(iX, iY);
			if (newoffset != null) {
				mController.SetMapOffset(newoffset.x, newoffset.y, true);
			}
		}
		return true;
	}

	private class MoveListener extends
			MoveGestureDetector.SimpleOnMoveGestureListener {
		/**
		 * Any pan turns off car-up and clears the navigation lock flag.
		 */
		@Override
		public boolean onMove(MoveGestureDetector detector) {
			boolean ret = false;
			if (mScrollEnable) {
				mDraging |= MAP_OPERATER_MOVE;
				PointF d = detector.getFocusDelta();
				mOffsetX += d.x;
				mOffsetY += d.y;

				MapNavi mapnavi = mTileView.getMapNavi();
				mapnavi.setCarUp(false);
				if (mapnavi.getLockFlag()) {
					mapnavi.setLockFlag(false, true);
				}
				ret = true;
			}
			return ret;
		}
	}

	private class RotateListener extends
			RotateGestureDetector.SimpleOnRotateGestureListener {
		@Override
		public boolean onRotate(RotateGestureDetector detector) {
			if (!mScrollEnable) {
				return false;
			}
			mDraging |= Map_OPERATER_ROTATE;
			float d = detector.getRotationDegreesDelta();
			// Adds the detector's delta in degrees to the current map rotation.
			float rot = mController.GetMapRotate() + d;
			mController.SetMapRotate(rot, true);
			return true;
		}
	}

	public class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The factor is capped so the zoom cannot pass the level limits. At level 16 with a
			// maximum of 18 it is capped at 4, and at the maximum it is capped at 1. Always
			// returning false makes ScaleGestureDetector keep measuring from the start of the
			// gesture, so the factor is cumulative and is assigned rather than multiplied.
			if (mScrollEnable) {
				mDraging |= MAP_OPERATER_ZOOM;
				float scale = detector.getScaleFactor();
				int iScale = mController.getMapScale();
				if (scale > 1.0) {
					int iMaxScale = mController.GetMapMaxScale();
					float maxFactor = (float) Math.pow(2, iMaxScale - iScale);
					if (scale > maxFactor) {
						scale = maxFactor;
					}
				} else if (scale < 1.0) {
					int iMinScale = mController.GetMapMinScale();
					float minFactor = (float) Math.pow(0.5, iScale - iMinScale);
					if (scale < minFactor) {
						scale = minFactor;
					}
				}
				float midscreenx = mMapView.getWidth() / 2;
				float midscreeny = mMapView.getHeight() / 2;
				// 记下放大的比例，不要去改变层级，等手指弹起的时候再去变更层级
				mScale = scale;
				mController.SetZoomScale((int) midscreenx, (int) midscreeny,
						mScale);
				return false;
			}
			return false;
		}
	}

	public class TapListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			// Throws if setTileOverlays was never called.
			return mTileOverlays.onSingleTapUp(event);
		}

		// 长按事件
		@Override
		public void onLongPress(MotionEvent event) {
			mTileOverlays.onLongPress(event);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// When double tap is enabled, the map zooms in at the tap point.
			if (!mDoubleEnable) {
				return false;
			}

			int iX = (int) e.getX();
			int iY = (int) e.getY();
			mMapView.getController().zoomInFixing(iX, iY);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Scroll and fling only arm mScrollEnable; the actual movement comes from
			// MoveListener.
			mScrollEnable = true;
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			mScrollEnable = true;
			return false;
		}
	}
}
