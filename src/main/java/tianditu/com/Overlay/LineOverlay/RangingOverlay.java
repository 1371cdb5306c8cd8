/*
 * Collects tapped map points for measuring, keeps a running path length in metres and can compute
 * the enclosed area. While mForbid is true, taps go through onTap to addPoint. The back key,
 * removeLastPoint, removeIndexPoint and clearPoints remove points, each updating mDistance and
 * notifying the listener. Edits to mGeoPoints and draw all hold mLock, so a frame never sees a
 * half-changed list, and populate() after each edit keeps the markers in step. mType and
 * mRangingOk decide whether draw shows an open line, a closed line or a filled polygon.
 */
package tianditu.com.Overlay.LineOverlay;

import android.graphics.Point;
import android.view.KeyEvent;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.OverlayItem;
import com.fenvalio.android.maps.Projection;
import com.fenvalio.engine.PoiSearch.PosInfo;
import com.fenvalio.maps.GeoPointEx;
import com.fenvalio.maps.Texture.UtilTextureBase;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import tianditu.com.R;

public class RangingOverlay extends BaseLineOverlay
{
	private ArrayList<PosInfo> mGeoPoints = null;
	/**
	 * Updated by each add and remove, one segment at a time, rather than recomputed from all
	 * points.
	 */
	private float mDistance = 0.0F; // 距离，米
	private OnRangingOverlayListener mListener = null;
	private int mType = 0;
	/**
	 * While true, taps add points; it starts true so a new overlay measures at once.
	 */
	private boolean mForbid = true;
	private boolean mRangingOk = false; // 测距完成标志

	public RangingOverlay(MapView mapView)
	{
		super(mapView, R.drawable.icon_overlay_node_sel, UtilTextureBase.BoundType.BOUND_TYPE_CENTER);
		mGeoPoints = new ArrayList<PosInfo>();
	}

	public void setListener(OnRangingOverlayListener listener)
	{
		mListener = listener;
	}

	public void setProfileCmVisibility(int type)
	{
		mType = type;
	}

	public void setRangingOk(boolean ok)
	{
		mRangingOk = ok;
	}

	public boolean getRangingOk()
	{
		return mRangingOk;
	}

	public void setForbid(boolean forbid)
	{
		mForbid = forbid;
	}

	/**
	 * Returns the live list rather than a copy; editing it directly skips the distance update and
	 * populate().
	 */
	public ArrayList<PosInfo> getGeoPoints()
	{
		return mGeoPoints;
	}

	/**
	 * Converts the tap from screen pixels to a map position and adds only the new segment: with A
	 * and B stored, tapping C adds the length from B to C.
	 */
	public void addPoint(MapView mapView, Point point)
	{
		// 添加node
		GeoPoint geoPoint = mapView.getProjection().fromPixels(point.x, point.y);
		PosInfo pos = new PosInfo(geoPoint);
		synchronized (mLock)
		{
			mGeoPoints.add(pos);
		}
		populate();
		setFocusID(size() - 1);

		// 累加新加点与前一个点的距离
		int size = mGeoPoints.size();
		if (size > 1)
		{
			GeoPoint gp1 = mGeoPoints.get(size - 2).getPoint();
			GeoPoint gp2 = mGeoPoints.get(size - 1).getPoint();
			mDistance += mapView.getProjection().toMeters(gp1, gp2);
		}

		mapView.postInvalidate();
	}

	public void addDistance(MapView mapView, GeoPoint gp1, GeoPoint gp2)
	{
		mDistance += mapView.getProjection().toMeters(gp1, gp2);
	}

	public void removeLastPoint()
	{
		int size = mGeoPoints.size();
		if (size == 0)
			return;

		// 扣减新加和前一个点的距离
		size = mGeoPoints.size();
		// The last segment is subtracted before the point is removed, while both of its ends are
		// still in the list.
		if (size > 1)
		{
			GeoPoint gp1 = mGeoPoints.get(size - 2).getPoint();
			GeoPoint gp2 = mGeoPoints.get(size - 1).getPoint();
			mDistance -= mMapView.getProjection().toMeters(gp1, gp2);
		}

		synchronized (mLock)
		{
			mGeoPoints.remove(size - 1);
		}
		populate();
		setFocusID(size() - 1);

		// With fewer than two points no segment remains, so the total is forced to 0; this also
		// clears any non-positive remainder of the float sums.
		if (mDistance <= 0 || mGeoPoints.size() < 2)
			mDistance = 0;
		if (mListener != null)
		{
			mListener.onRangeOverlayChangePoint(this);
		}
	}

	/**
	 * index must lie within the list; neighbours wrap around, so with four points, removing index
	 * 0 uses points 3 and 1.
	 */
	public void removeIndexPoint(int index)
	{
		int size = mGeoPoints.size();
		if (size == 0)
			return;

		// The closed outline loses the edges into and out of the point and gains the edge joining
		// its two neighbours.
		Projection pro = mMapView.getProjection();
		GeoPoint gp1 = mGeoPoints.get((index + size - 1) % size).getPoint();
		GeoPoint gp2 = mGeoPoints.get(index).getPoint();
		GeoPoint gp3 = mGeoPoints.get((index + 1) % size).getPoint();
		mDistance += pro.toMeters(gp1, gp3) - pro.toMeters(gp1, gp2) - pro.toMeters(gp2, gp3);

		synchronized (mLock)
		{
			mGeoPoints.remove(index);
		}
		populate();
		if (mListener != null)
		{
			mListener.onRangeOverlayChangePoint(this);
		}
	}

	public void clearPoints()
	{
		synchronized (mLock)
		{
			mGeoPoints.clear();
		}
		populate();
		setFocusID(size() - 1);
		mDistance = 0;
		if (mListener != null)
		{
			mListener.onRangeOverlayChangePoint(this);
		}
	}

	public float getDistance()
	{
		return mDistance;
	}

	@Override
	public void draw(GL10 gl, MapView mapView, boolean shadow)
	{
		if (shadow)
			return;

		synchronized (mLock)
		{
			if (mGeoPoints == null || mGeoPoints.size() == 0)
				return;

			Projection pro = mapView.getProjection();

			int iLineWidth = getLineWidth();
			// Type 8 draws an open polyline and adds the closing segment from the last point to
			// the first only once measuring is marked complete.
			if (mType == 8)
			{
				int[] arrpoint = PosInfoPoint(pro, mGeoPoints);
				if (mRangingOk)
				{
					int[] endArrpoint = new int[4];
					endArrpoint[0] = arrpoint[arrpoint.length - 2];
					endArrpoint[1] = arrpoint[arrpoint.length - 1];
					endArrpoint[2] = arrpoint[0];
					endArrpoint[3] = arrpoint[1];
					drawLine(endArrpoint, iLineWidth, RANG_LINE_COLOR);
				}

				drawLine(arrpoint, iLineWidth, RANG_LINE_COLOR);

			}
			else if (mGeoPoints.size() >= 3)
			{
				int[] arrpoint = PosInfoPoint(pro, mGeoPoints);

				int[] endArrpoint = new int[4];
				endArrpoint[0] = arrpoint[arrpoint.length - 2];
				endArrpoint[1] = arrpoint[arrpoint.length - 1];
				endArrpoint[2] = arrpoint[0];
				endArrpoint[3] = arrpoint[1];

				drawPolygon(arrpoint, RANG_POLYGON_COLOR);
				if (mRangingOk)
				{
					drawLine(arrpoint, iLineWidth, RANG_LINE_COLOR);
					drawLine(endArrpoint, iLineWidth, RANG_LINE_COLOR);
				}
				else
				{
					drawLine(arrpoint, iLineWidth, RANG_LINE_COLOR);
					drawDishLine(endArrpoint, iLineWidth, RANG_LINE_COLOR);
				}
			}

			else
			{
				// One or two points draw only a plain polyline.
				int[] arrpoint = PosInfoPoint(pro, mGeoPoints);
				drawLine(arrpoint, iLineWidth, RANG_LINE_COLOR);
			}
		}

		super.draw(gl, mapView, shadow);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView)
	{
		boolean ret = true;
		switch (keyCode)
		{
			// Back removes one point per press and is consumed; with no points left it returns
			// false so other handlers can act on it.
			case KeyEvent.KEYCODE_BACK:
			{
				int count = size();
				if (count > 0)
				{
					removeLastPoint();
				}
				else
				{
					ret = false;
				}
			}
			break;
			default:
				ret = false;
				break;
		}

		return ret;
	}

	@Override
	public int size()
	{
		return mGeoPoints.size();
	}

	@Override
	protected OverlayItem createItem(int i)
	{
		PosInfo poi = mGeoPoints.get(i);
		OverlayItem item = new OverlayItem(poi.getPoint(), null, null, mDrawable);
		return item;
	}

	/**
	 * Returns false only when adding is off and measuring is complete, leaving the tap unconsumed;
	 * otherwise the tap is consumed, either adding a point or just redrawing.
	 */
	@Override
	public boolean onTap(Point p, MapView mapView)
	{
		boolean ret = true;
		if (mForbid)
		{
			addPoint(mapView, p);
			if (mListener != null)
			{
				mListener.onRangeOverlayChangePoint(this);
			}
		}
		else
		{
			if (mRangingOk)
				ret = false;
			else
				mapView.postInvalidate();
		}
		return ret;
	}

	@Override
	public boolean onLongPress(Point p, MapView mapView)
	{
		return true;
	}

	/**
	 * Three points are needed to enclose an area; the projection computes it from the converted
	 * positions, and fewer points give 0.
	 */
	public double countArea()
	{
		if (mGeoPoints.size() >= 3)
		{
			ArrayList<GeoPoint> list = new ArrayList<GeoPoint>();
			for (int i = 0; i < mGeoPoints.size(); i++)
			{
				list.add(GeoPointEx.PosInfo2GeoPoint(mGeoPoints.get(i)));
			}
			return mMapView.getProjection().getArea(list);
		}
		return 0;
	}

	/**
	 * A tap on an existing marker is never handled as an item tap.
	 */
	@Override
	protected boolean onTapItems(int index, MapView mapView)
	{
		return false;
	}

	public interface OnRangingOverlayListener
	{
		public void onRangeOverlayChangePoint(RangingOverlay overlay);
	}
}
