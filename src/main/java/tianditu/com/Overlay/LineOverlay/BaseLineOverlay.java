/*
 * Base for map overlays that draw measuring and route lines through native OpenGL calls, layered
 * on a marker overlay. Subclasses turn stored positions into a flat screen-pixel array with
 * PosInfoPoint and pick a width from getLineWidth. That width is scaled by the display density
 * captured in the constructor. They then pass the array and one of the color constants to
 * drawLine, drawPolygon or drawDishLine, which only check and unpack the arguments for the native
 * side.
 */
package tianditu.com.Overlay.LineOverlay;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.fenvalio.android.maps.ItemizedOverlay;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.OverlayItem;
import com.fenvalio.android.maps.Projection;
import com.fenvalio.engine.PoiSearch.PosInfo;
import com.fenvalio.maps.AndroidJni;
import com.fenvalio.maps.Texture.UtilTextureBase;

import java.util.ArrayList;

public abstract class BaseLineOverlay extends ItemizedOverlay<OverlayItem>
{
	/**
	 * Each color has four components, passed to the native calls in array order as color[0] to
	 * color[3].
	 */
	protected static final int[] ROUTE_COLOR = new int[]{0, 174, 255, 200};
	protected static final int[] ROUTE_FOCUS_COLOR = new int[]{255, 0, 0, 255};
	protected static final int[] ROUTE_WALK_COLOR = new int[]{120, 5, 3, 255};//公交步行路段颜色
	protected static final int[] ROUTE_DRAG_COLOR = new int[]{0, 255, 0, 255};
	protected static final int[] RANG_POLYGON_COLOR = new int[]{250, 84, 102, 80};
	protected static final int[] RANG_LINE_COLOR = new int[]{250, 84, 102, 250};
	/**
	 * Passed unchanged as the last argument of every dashed-line call.
	 */
	protected static final int[] LINE_DISH_LEN = new int[]{13, 10, 13, 10};

	protected MapView mMapView = null;
	/**
	 * Read from the display metrics in both constructors; getLineWidth multiplies by it so width
	 * follows screen density.
	 */
	protected float mDensity = 1.0f;

	public BaseLineOverlay(MapView mapView, int defaultMarker, UtilTextureBase.BoundType boundCenterBottom)
	{
		super(mapView.getContext(), defaultMarker, boundCenterBottom);
		mMapView = mapView;

		DisplayMetrics metrics = mapView.getContext().getResources().getDisplayMetrics();
		mDensity = metrics.density;
	}

	public BaseLineOverlay(MapView mapView, Drawable defaultMarker, UtilTextureBase.BoundType boundCenterBottom)
	{
		super(mapView.getContext(), defaultMarker, boundCenterBottom);
		mMapView = mapView;

		DisplayMetrics metrics = mapView.getContext().getResources().getDisplayMetrics();
		mDensity = metrics.density;
	}

	public MapView getMapView()
	{
		return mMapView;
	}

	/**
	 * Picks a base width by zoom band: levels 1 to 7 give 3, 8 to 10 give 4, 11 to 13 give 5, 14
	 * to 18 give 6, and any other level keeps 3. The compound multiply truncates back to int, so
	 * zoom 12 at density 1.5 gives 5 * 1.5 = 7.5, returned as 7.
	 */
	public int getLineWidth()
	{
		int iRoadWidth = 3;
		int zoom = mMapView.getZoomLevel();
		switch (zoom)
		{
			case 1:
				iRoadWidth = 3;
				break;
			case 2:
				iRoadWidth = 3;
				break;
			case 3:
				iRoadWidth = 3;
				break;
			case 4:
				iRoadWidth = 3;
			case 5:
				iRoadWidth = 3;
			case 6:
				iRoadWidth = 3;
			case 7:
				iRoadWidth = 3;
				break;
			case 8:
				iRoadWidth = 4;
			case 9:
				iRoadWidth = 4;
			case 10:
				iRoadWidth = 4;
				break;
			case 11:
				iRoadWidth = 5;
			case 12:
				iRoadWidth = 5;
			case 13:
				iRoadWidth = 5;
				break;
			case 14:
				iRoadWidth = 6;
			case 15:
				iRoadWidth = 6;
			case 16:
				iRoadWidth = 6;
				break;
			case 17:
				iRoadWidth = 6;
			case 18:
				iRoadWidth = 6;
				break;
		}
		iRoadWidth *= mDensity;

		return iRoadWidth;
	}

	/**
	 * Returns x,y pixel pairs flattened in list order, so three positions yield six ints; null or
	 * empty input returns null, which the drawing helpers treat as nothing to draw.
	 */
	protected int[] PosInfoPoint(Projection proj, ArrayList<PosInfo> latlons)
	{
		if (latlons == null || latlons.size() == 0)
			return null;

		int[] arrpoint = new int[latlons.size() * 2];

		int index = 0;
		for (PosInfo pos : latlons)
		{
			Point point = proj.toPixels(pos.getPoint(), null);
			arrpoint[index * 2] = point.x;
			arrpoint[index * 2 + 1] = point.y;

			index++;
		}

		return arrpoint;
	}

	/**
	 * Sends float coordinates to the GPS-based native polyline call, while drawLine sends screen
	 * pixels; empty input, zero width or a null color skip the call.
	 */
	protected void drawLinef(float[] pos, int lineWidth, int[] color)
	{
		if (pos == null || pos.length == 0)
			return;
		if (lineWidth == 0)
			return;
		if (color == null)
			return;

		AndroidJni.OpenglPolylineByGps(pos, lineWidth, color[0], color[1], color[2], color[3]);
	}

	protected void drawLine(int[] pos, int lineWidth, int[] color)
	{
		if (pos == null || pos.length == 0)
			return;
		if (lineWidth == 0)
			return;
		if (color == null)
			return;

		AndroidJni.OpenglPolyline(pos, lineWidth, color[0], color[1], color[2], color[3]);
	}

	/**
	 * Packs the two points as a one-segment pixel polyline; unlike the array overload it does not
	 * skip a zero width.
	 */
	protected void drawLine(Point pt1, Point pt2, int lineWidth, int[] color)
	{
		if (pt1 == null || pt2 == null)
			return;
		if (color == null)
			return;

		int[] arrpoint = new int[4];
		arrpoint[0] = pt1.x;
		arrpoint[1] = pt1.y;
		arrpoint[2] = pt2.x;
		arrpoint[3] = pt2.y;

		AndroidJni.OpenglPolyline(
				arrpoint,
				lineWidth,
				color[0],
				color[1],
				color[2],
				color[3]
		);
	}

	protected void drawPolygon(int[] pos, int[] color)
	{
		if (pos == null || pos.length == 0)
			return;

		if (color == null)
			return;

		AndroidJni.OpenglPolygon(pos, color[0], color[1], color[2], color[3]);
	}

	protected void drawDishLine(Point pt1, Point pt2, int lineWidth, int[] color)
	{
		if (pt1 == null || pt2 == null)
			return;

		int[] arrpoint = new int[4];
		arrpoint[0] = pt1.x;
		arrpoint[1] = pt1.y;
		arrpoint[2] = pt2.x;
		arrpoint[3] = pt2.y;

		drawDishLine(arrpoint, lineWidth, color);
	}

	/**
	 * Expects four ints, start x,y then end x,y, as the Point overload builds, and a four-element
	 * color.
	 */
	protected void drawDishLine(int[] endArrpoint, int lineWidth, int[] color)
	{
		AndroidJni.OpenglDishLine(endArrpoint, lineWidth, color[0], color[1], color[2], color[3], LINE_DISH_LEN);
	}
}
