/*
 * Keeps the map's overlay list and draws it on each GL frame, together with a logo, a compass and
 * a scale bar. add, remove and removeAll do not touch the list; they queue OverlayRecords under a
 * lock object the caller supplies. step() applies the queue at the start of draw, so list changes
 * take effect on the drawing pass. Key, trackball, tap, long-press and touch events walk the list
 * from last to first. Each skips hidden overlays, and skips the MyLocationOverlay while
 * navigating. Tap, long press and touch then fall back to the compass. The listener hears about
 * adds, removes and taps, and may supply the bound that places the compass and scale bar.
 */
package com.fenvalio.android.core;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.MyLocationOverlay;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.maps.DeviceInfo;
import com.fenvalio.maps.Map.Controller;
import com.fenvalio.maps.Overlay.CompassOverlay;
import com.fenvalio.maps.Overlay.TextureOverlay;
import com.fenvalio.maps.Texture.UtilTextureBase;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class TileOverlays {
	/**
	 * Margin before density scaling; at density 2.0 it becomes an inset of 10 pixels.
	 */
	private final int MARGIN = 5;
	private List<Overlay> mList = null;
	/**
	 * Pending add and remove requests, in call order; step() drains it on every draw.
	 */
	private List<OverlayRecord> mStepList = null;

	private MapView mMapView;
	private TextureOverlay mLogo = null;
	private static final int LOGO_NONE = 0;
	private CompassOverlay mCompass = null;
	private ScaleOverlay mScaleOverlay = null;
	private MapView.OnOverlayListener mListener = null;
	private boolean mDrawWhenZooming = false;
	/**
	 * Holds 0 to 4, and only setLogoPos writes it; 0 stops the logo from being drawn.
	 */
	private int mLogoPos = LOGO_NONE;
	private float mDensity = 1.0f;

	enum TYPE {
		add, remove,
	}

	/**
	 * One queued change; mIndex is read only for adds, where -1 or any index out of range means
	 * append.
	 */
	public class OverlayRecord {
		Overlay mOverlay;
		TYPE mType;
		int mIndex;
	}

	public TileOverlays(Context context, MapView mapView, Controller controller) {
		mMapView = mapView;
		mDensity = DeviceInfo.getResDensity(context);

		mList = new ArrayList<Overlay>();
		mStepList = new ArrayList<OverlayRecord>();

		mLogo = new TextureOverlay();
		mLogo.setTapEnable(false);
		mLogo.setTexture(context, "logo.png", UtilTextureBase.BoundType.BOUND_TYPE_CENTER);
		mCompass = new CompassOverlay(context, controller);
		mScaleOverlay = new ScaleOverlay(UtilTextureBase.BoundType.BOUND_TYPE_LEFTBOTTOM);
	}

	public void setListener(MapView.OnOverlayListener listener) {
		mListener = listener;
	}

	public void setDrawWhenZooming(boolean bDraw) {
		mDrawWhenZooming = bDraw;
	}

	public boolean getDrawWhenZooming() {
		return mDrawWhenZooming;
	}

	/**
	 * Searches only the applied list, so an overlay added since the last draw is not found yet.
	 */
	public MyLocationOverlay getMyLocationOverlay() {
		for (Overlay item : mList) {
			if (item instanceof MyLocationOverlay) {
				return (MyLocationOverlay) item;
			}
		}
		return null;
	}

	/**
	 * Sets the logo position: 0 none, 1 top left, 2 bottom left, 3 top right,
	 * 4 bottom right; any other value falls back to top left.
	 */
	public void setLogoPos(int pos) {
		if (pos == LOGO_NONE || pos == 1
				|| pos == 3
				|| pos == 2
				|| pos == 4) {
			mLogoPos = pos;
		} else {
			mLogoPos = 1;
		}
	}

	/**
	 * Returns the overlay list.
	 */
	public final List<Overlay> getList() {
		// Returns the live list itself, so changes made through it skip the queue and the
		// listener.
		return mList;
	}

	/**
	 * Applies the queued add and remove requests to the overlay list.
	 */
	private void step(){
		// Records apply in queue order against the list as it stands. An add followed by a remove
		// of the same overlay in one frame therefore inserts it and then removes it again.
		List<Overlay> listOverlays=getList();
		if (mStepList.size() == 0) {
			return;
		}
		for (int i = 0; i < mStepList.size(); ++i) {
			
			OverlayRecord item = mStepList.get(i);

			if (item.mType == TYPE.add) {
				// An index from 0 to size inclusive inserts at that spot. With a list of 3, index
				// 3 goes at the end, and index 7 or -1 falls to the plain append.
				if (item.mIndex >= 0 && item.mIndex <= listOverlays.size()) {
					listOverlays.add(item.mIndex, item.mOverlay);
				} else {
					listOverlays.add(item.mOverlay);
				}
			} else {
				// The position is looked up now, after earlier records in this batch were applied.
				// onRemoved is called even when the overlay is not in the list.
				int index = getIndex(item.mOverlay);
				item.mOverlay.onRemoved();

				if (index >= 0 && index < listOverlays.size()) {
					listOverlays.remove(index);
				}
			}

		}
		mStepList.clear();
	}

	/**
	 * Queues an overlay to be added at the given index.
	 */
	public final boolean add(Object o, Overlay overlay, int index) {
		if (overlay == null) {
			return false;
		}
		// The duplicate check sees only applied overlays, not ones still waiting in the queue.
		if (getIndex(overlay) != -1) {
			return false;
		}

		// The record is queued while holding the caller's lock object; the listener is called
		// after the lock is released.
		synchronized (o) {
			OverlayRecord item = new OverlayRecord();
			item.mOverlay = overlay;
			item.mType = TYPE.add;
			item.mIndex = index;
			mStepList.add(item);
		}
		if (mListener != null) {
			mListener.onAddOverlay(overlay);
		}
		return true;
	}

	/**
	 * Queues an overlay to be appended.
	 */
	public final boolean add(Object o, Overlay overlay) {
		if (overlay == null) {
			return false;
		}
		if (getIndex(overlay) != -1) {
			return false;
		}

		synchronized (o) {
			OverlayRecord item = new OverlayRecord();
			item.mOverlay = overlay;
			item.mType = TYPE.add;
			item.mIndex = -1;
			mStepList.add(item);
		}
		if (mListener != null) {
			mListener.onAddOverlay(overlay);
		}
		return true;
	}

	/**
	 * Queues an overlay to be removed.
	 */
	public final boolean remove(Object o, Overlay overlay) {
		if (overlay == null) {
			return false;
		}
		// There is no membership check here, so an overlay that is not in the list still gets
		// onRemoved when step runs.
		synchronized (o) {
			OverlayRecord item = new OverlayRecord();
			item.mOverlay = overlay;
			item.mType = TYPE.remove;
			mStepList.add(item);
		}
		if (mListener != null) {
			mListener.onRemoveOverlay(overlay);
		}
		return true;
	}

	/**
	 * Queues all overlays to be removed.
	 */
	public final boolean removeAll(Object o) {
		// Queues one remove for each overlay applied right now, without calling the listener.
		// Overlays still waiting to be added are not included. Returns whether anything was
		// queued.
		int size = 0;
		synchronized (o) {
			List<Overlay> listOverlay = getList();
			for (int i = 0; i < listOverlay.size(); i++) {
				OverlayRecord item = new OverlayRecord();
				item.mOverlay = listOverlay.get(i);
				item.mType = TYPE.remove;
				mStepList.add(item);
			}
			size = listOverlay.size();
			return size > 0;
		}
	}

	/**
	 * Returns the position of the overlay in the list, or -1.
	 */
	public final int getIndex(Overlay overlay) {
		if (overlay == null) {
			return -1;
		}
		List<Overlay> list = getList();
		if (list.size() == 0) {
			return -1;
		}

		for (int i = 0; i < list.size(); ++i) {
			Overlay item = list.get(i);
			if (item.equals(overlay)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * step runs first so this frame reflects queued changes. Drawing order is scale bar, logo,
	 * compass, location overlay, then the other overlays in list order, so later items paint over
	 * earlier ones. Only the scale bar skips the pass with true.
	 */
	protected void draw(GL10 gl) {
		step();
		updateOverlayPos();
		mScaleOverlay.draw(gl, mMapView, false);
		if (mLogoPos != LOGO_NONE) {
			mLogo.draw(gl, mMapView, true);
			mLogo.draw(gl, mMapView, false);
		}
		mCompass.draw(gl, mMapView, true);
		mCompass.draw(gl, mMapView, false);

		// the location overlay is hidden while navigating
		boolean bIsNaving = (mMapView.getMapNavigation().isNaving());
		if (!bIsNaving) {
			for (Overlay item : mList) {
				if (item instanceof MyLocationOverlay && item.isVisible()) {
					// Converts nanoseconds to milliseconds: 5,000,000,000 ns × 1000 / 10^9 = 5000.
					long currentTime = System.nanoTime() * 1000L / 1000000000L;
					item.draw(gl, mMapView, true, currentTime);
					item.draw(gl, mMapView, false, currentTime);
				}
			}
		}

		// The location overlay was already drawn above, so it sits under every other overlay and
		// is not drawn at all during navigation.
		for (Overlay item : mList) {
			if (item instanceof MyLocationOverlay) {
				continue;
			}

			if (item.isVisible()) {
				item.draw(gl, mMapView, true);
				item.draw(gl, mMapView, false);
			}
		}
	}

	/**
	 * Updates the positions of the logo, compass and scale.
	 */
	private void updateOverlayPos() {
		// The logo always uses the view inset by the margin, while the compass and scale bar use
		// getVisibilityBound, which the listener can override. For a 1080×1920 view at density 3,
		// the offset is 15 and the rect is (15, 15, 1065, 1905).
		int offset = (int) (MARGIN * mDensity);
		Rect rect = new Rect(offset, offset, mMapView.getWidth() - offset,
				mMapView.getHeight() - offset);
		setLogoPoint(rect);

		rect = getVisibilityBound();

		mCompass.setRotatePoint(rect);

		mScaleOverlay.updateScale(rect);
	}

	/**
	 * Places the logo in the chosen corner of the rect.
	 */
	private void setLogoPoint(Rect rect) {
		// Centres the logo half its texture size inside the chosen corner. A 100×40 texture at top
		// left of a rect starting at (15, 15) gets centre (65, 35). Position 0 hits the default
		// case and leaves the centre unchanged.
		int iWidth = mLogo.getTexture().getWidth();
		int iHeight = mLogo.getTexture().getHeight();

		switch (mLogoPos) {
		// top left
		case 1:
			mLogo.setCenterPoint(rect.left + iWidth / 2, rect.top + iHeight / 2);
			break;
		// top right
		case 3:
			mLogo.setCenterPoint(rect.right - iWidth / 2, rect.top + iHeight
					/ 2);
			break;
		// bottom left
		case 2:
			mLogo.setCenterPoint(rect.left + iWidth / 2, rect.bottom - iHeight
					/ 2);
			break;
		// bottom right
		case 4:
			mLogo.setCenterPoint(rect.right - iWidth / 2, rect.bottom
					- iHeight / 2);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the visible area for overlays.
	 */
	public Rect getVisibilityBound() {
		// A non-null bound from the listener wins; otherwise the bound is the view inset by the
		// margin.
		Rect bound = null;
		if (mListener != null) {
			bound = mListener.onOverlayVisibilityBound();
		}
		if (bound == null) {
			int offset = (int) (MARGIN * mDensity);
			bound = new Rect(offset, offset, mMapView.getWidth() - offset,
					mMapView.getHeight() - offset);
		}
		return bound;
	}

	/**
	 * The topmost visible overlay handles the key first, and the first one that returns true ends
	 * the search.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int size = mList.size();
		for (int i = (size - 1); i >= 0; --i) {
			Overlay item = mList.get(i);
			if (!item.isVisible()) {
				continue;
			}
			boolean bIsNaving = mMapView.getMapNavigation().isNaving();
			if (item instanceof MyLocationOverlay && bIsNaving) {
				continue;
			}
			if (item.onKeyDown(keyCode, event, mMapView)) {
				return true;
			}
		}
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int size = mList.size();
		for (int i = (size - 1); i >= 0; --i) {
			Overlay item = mList.get(i);
			if (!item.isVisible()) {
				continue;
			}
			boolean bIsNaving = mMapView.getMapNavigation().isNaving();
			if (item instanceof MyLocationOverlay && bIsNaving) {
				continue;
			}
			if (item.onKeyUp(keyCode, event, mMapView)) {
				return true;
			}
		}
		return false;
	}

	public boolean onTrackballEvent(MotionEvent event) {
		int size = mList.size();
		for (int i = (size - 1); i >= 0; --i) {
			Overlay item = mList.get(i);
			if (!item.isVisible()) {
				continue;
			}
			boolean bIsNaving = mMapView.getMapNavigation().isNaving();
			if (item instanceof MyLocationOverlay && bIsNaving) {
				continue;
			}
			if (item.onTrackballEvent(event, mMapView)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Touch coordinates are truncated to int pixels. The listener gets the overlay that took the
	 * tap, or null when no overlay and not the compass took it. A tap taken by the compass reaches
	 * no listener.
	 */
	public boolean onSingleTapUp(MotionEvent event) {
		if (mList == null) {
			return false;
		}
		if (mList.size() == 0) {
			return false;
		}
		// topmost overlay gets the tap first
		Point point = new Point((int) event.getX(), (int) event.getY());
		int num = mList.size();
		for (int i = (num - 1); i >= 0; --i) {
			Overlay item = mList.get(i);
			if (!item.isVisible()) {
				continue;
			}
			boolean bIsNaving = mMapView.getMapNavigation().isNaving();
			if (item instanceof MyLocationOverlay && bIsNaving) {
				continue;
			}

			if (item.onTap(point, mMapView)) {
				if (mListener != null) {
					mListener.onTouchOverlayUp(point, item);
				}
				return true;
			}
		}

		if (mCompass.onTap(point, mMapView)) {
			return true;
		}
		if (mListener != null) {
			mListener.onTouchOverlayUp(point, null);
		}
		return false;
	}

	/**
	 * Works like onSingleTapUp, but an empty list returns true without trying the compass or the
	 * listener.
	 */
	public boolean onLongPress(MotionEvent event) {
		if (mList == null) {
			return true;
		}
		if (mList.size() == 0) {
			return true;
		}
		Point point = new Point((int) event.getX(), (int) event.getY());
		int num = mList.size();
		for (int i = (num - 1); i >= 0; --i) {
			Overlay item = mList.get(i);
			if (!item.isVisible()) {
				continue;
			}
			boolean bIsNaving = mMapView.getMapNavigation().isNaving();
			if (item instanceof MyLocationOverlay && bIsNaving) {
				continue;
			}

			if (item.onLongPress(point, mMapView)) {
				if (mListener != null) {
					mListener.onTouchOverlayLongPress(point, item);
				}
				return true;
			}
		}
		if (mCompass.onLongPress(point, mMapView)) {
			return true;
		}
		if (mListener != null) {
			mListener.onTouchOverlayLongPress(point, null);
		}
		return false;
	}

	/**
	 * No listener call here; the compass is tried only after every overlay declines.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int num = mList.size();
		for (int i = (num - 1); i >= 0; --i) {
			Overlay item = mList.get(i);
			if (!item.isVisible()) {
				continue;
			}
			boolean bIsNaving = mMapView.getMapNavigation().isNaving();
			if (item instanceof MyLocationOverlay && bIsNaving) {
				continue;
			}

			if (item.onTouchEvent(event, mMapView)) {
				return true;
			}
		}
		if (mCompass.onTouchEvent(event, mMapView)) {
			return true;
		}
		return false;
	}
}
