/*
 * Wraps native map-engine calls for scale, center, offset, rotation, tilt, label visibility and
 * animation, so view code drives the map through one object. Animated moves and zooms hide labels
 * before calling into the engine. animateTo also stores a Message or Runnable, and animateCallBack
 * fires it when the engine reports a move animation. scrollBy turns a screen-pixel drag into a
 * GL-screen offset, checks it with TestMapOffset and then applies it.
 */
package com.fenvalio.maps.Map;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Message;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.maps.AndroidJni;
import com.fenvalio.maps.GLView.GLProject;
import com.fenvalio.maps.GeoPointEx;

public class Controller {
	/**
	 * Animation type codes are tested as bits in animateCallBack, so a type of 3 (zoom and move)
	 * also counts as a move.
	 */
	private static int EMapAnimateType_NONE = 0;
	private static int EMapAnimateType_ZOOM = 1;
	private static int EMapAnimateType_MOVE = 2;

	/**
	 * Set by animateTo and consumed by animateCallBack; a pending Message takes precedence over
	 * the Runnable.
	 */
	private Message mMessage = null;
	private Runnable mRunnable = null;

	public int setMapViewBound(float dLeft, float dTop, float dRight,
			float dBottom, Rect rcView) {
		int ret = AndroidJni.SetMapViewBound(dLeft, dTop, dRight, dBottom,
				rcView.left, rcView.top, rcView.right, rcView.bottom);
		return ret;
	}

	/**
	 * The native result is not read; this returns true in every case.
	 */
	public boolean setMapScale(int iScale, boolean animate) {
		AndroidJni.SetMapScale(iScale, animate);
		return true;
	}

	public int getMapScale() {
		return AndroidJni.GetMapScale();
	}

	public int GetMapMaxScale() {
		return AndroidJni.GetMapMaxScale();
	}

	public int GetMapMinScale() {
		return AndroidJni.GetMapMinScale();
	}

	public int MoveAndZoomTo(PointF point, int iScale, int bAnimate) {
		if (bAnimate != 0) {
			SetShowLable(false);
		}
		return AndroidJni.MapMoveAndZoomTo(point.x, point.y, iScale, bAnimate);
	}

	private int MoveTo(PointF point, int bAnimate) {
		if (bAnimate != 0) {
			SetShowLable(false);
		}

		return AndroidJni.MapMoveTo(point.x, point.y, bAnimate);
	}

	public boolean ZoomInAnimate(int iX, int iY, int bAnimate) {
		if (bAnimate != 0) {
			SetShowLable(false);
		}

		// When the engine returns 0 or less, no zoom is reported, so labels hidden for the
		// animation are shown again here.
		boolean ret = ((AndroidJni.MapZoomIn(iX, iY, bAnimate)) > 0);
		if (!ret) {
			if (bAnimate != 0) {
				SetShowLable(true);
			}
		}

		return ret;
	}

	public boolean ZoomOutAnimate(int iX, int iY, int bAnimate) {
		if (bAnimate != 0) {
			SetShowLable(false);
		}
		boolean ret = ((AndroidJni.MapZoomOut(iX, iY, bAnimate)) > 0);
		if (!ret) {
			if (bAnimate != 0) {
				SetShowLable(true);
			}
		}
		return ret;
	}

	public int StopAnimate(int bToFinish) {
		return AndroidJni.MapStopAnimate(bToFinish);
	}

	public int SetZoomScale(int iX, int iY, float fScale) {
		return AndroidJni.SetZoomScale(iX, iY, fScale);
	}

	public boolean setMapCenter(float x, float y, boolean bAnimate) {
		AndroidJni.SetMapCenter(x, y, bAnimate);
		return true;
	}

	/**
	 * Converts the GeoPoint to the engine's float map coordinates with GeoPointEx, then makes the
	 * same native call as the float overload.
	 */
	public void setMapCenter(GeoPoint point, boolean bAnimate) {
		float x = GeoPointEx.getfX(point);
		float y = GeoPointEx.getfY(point);
		AndroidJni.SetMapCenter(x, y, bAnimate);
	}

	public PointF getMapCenter() {
		// The engine fills p[0] with x and p[1] with y.
		float p[] = new float[2];
		AndroidJni.GetMapCenter(p);

		return new PointF(p[0], p[1]);
	}

	public PointF TestMapOffset(float x, float y) {
		// The array is passed in and out: the engine may rewrite the requested offset, and a zero
		// return means the move is refused, which gives null.
		float[] arrPoint = new float[] { x, y };
		boolean result = AndroidJni.TestMapOffset(arrPoint) != 0;
		return result ? new PointF(arrPoint[0], arrPoint[1]) : null;
	}

	public int SetMapOffset(float deltaX, float deltaY, boolean bAnimate) {
		return AndroidJni.SetMapOffset(deltaX, deltaY, bAnimate);
	}

	public int moveMapOffset(float deltaX, float deltaY, boolean bAnimate) {
		return AndroidJni.MoveMapOffset(deltaX, deltaY, bAnimate);
	}

	public void SetMapRotate(float fangle, boolean bAnimate) {
		AndroidJni.SetMapRotate(fangle, bAnimate);
	}

	public float GetMapRotate() {
		return AndroidJni.GetMapRotate();
	}

	public void SetMapLookDownAngle(float fangle, boolean bAnimate) {
		AndroidJni.SetMapLookDownAngle(fangle, bAnimate);
	}

	public float GetMapLookDownAngle() {
		float angle = AndroidJni.GetMapLookDownAngle();
		return angle;
	}

	public void SetShowLable(boolean bshow) {
		AndroidJni.SetShowLable(bshow);
	}

	public boolean GetShowLable() {
		return AndroidJni.GetShowLable();
	}

	public void ResizeGLScene(int iWidth, int iHeight) {
		AndroidJni.OnSizeChange(iWidth, iHeight, null, true);
		AndroidJni.ResizeGLScene(iWidth, iHeight);
	}

	public void animateCallBack(int type) {
		if (type == EMapAnimateType_NONE) {
			return;
		}

		// If a pending Message has a null target, nothing is sent, the Message stays stored and
		// the Runnable is not run.
		if ((EMapAnimateType_MOVE & type) != 0) {
			if (mMessage != null) {
				if (mMessage.getTarget() != null) {
					mMessage.getTarget().sendMessage(mMessage);
					mMessage = null;
					mRunnable = null;
				}
			} else if (mRunnable != null) {
				mRunnable.run();
			}
		}
	}

	/**
	 * The move starts before the new Message and Runnable are stored. A Message is delivered once.
	 * A Runnable stays stored, so every later move callback runs it again until the next animateTo
	 * replaces it.
	 */
	public void animateTo(PointF point, Message message, Runnable runnable) {
		MoveTo(point, 1);
		mMessage = message;
		mRunnable = runnable;
	}

	public void stopAnimation(boolean jumpToFinish) {
		if (jumpToFinish) {
			StopAnimate(1);
		} else {
			StopAnimate(0);
		}
	}

	public void scrollBy(GLProject glProject, int iDeltaX, int iDeltaY,
			int widthPixels, int heightPixels) {
		if (iDeltaX != 0 || iDeltaY != 0) {
			// The screen center and the center shifted by the drag are both converted to GL-screen
			// coordinates, and their difference is the offset. For a 1080x1920 view and a drag of
			// (10, -20), the points are (540, 960) and (550, 940) before conversion.
			int[] nCenter = new int[2];
			int[] nDest = new int[2];
			glProject.Screen2GLScreen(widthPixels / 2, heightPixels / 2,
					nCenter);
			glProject.Screen2GLScreen(widthPixels / 2 + iDeltaX, heightPixels
					/ 2 + iDeltaY, nDest);

			float iX = (float) (nDest[0] - nCenter[0]);
			float iY = (float) (nDest[1] - nCenter[1]);

			PointF new_offset = TestMapOffset(iX, iY);
			if (new_offset != null) {
				moveMapOffset(new_offset.x, new_offset.y, true);
			} else {
				moveMapOffset(0, 0, true);
			}
		}
	}
}
