/*
 * Shows a delete marker at each position given to the constructor and reports the index of a
 * tapped marker to the listener, so the caller can remove that point. Each change to the item list
 * is followed by populate(), which has the base overlay rebuild its items through size() and
 * createItem().
 */
package tianditu.com.Overlay.LineOverlay;

import android.graphics.Point;

import com.fenvalio.android.maps.ItemizedOverlay;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.OverlayItem;
import com.fenvalio.engine.PoiSearch.PosInfo;
import com.fenvalio.maps.Texture.UtilTextureBase;

import java.util.ArrayList;
import java.util.List;

import tianditu.com.R;

/**
 * @brief 测距删除图层
 */
public class RangingDeleteOverlay extends ItemizedOverlay<OverlayItem>
{

	private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
	private OnRangingDeleteOverlayListener mListener = null;

	public RangingDeleteOverlay(MapView mapView, ArrayList<PosInfo> geoPoints)
	{
		super(mapView.getContext(), R.drawable.icon_overlay_del, UtilTextureBase.BoundType.BOUND_TYPE_LEFTTOP);

		for (int i = 0; i < geoPoints.size(); i++)
		{
			// Every item shares the marker drawable the base loaded from the delete icon resource.
			GeoList.add(new OverlayItem(geoPoints.get(i).getPoint(), null, null, mDrawable));
		}

		populate();
	}

	public void setListener(OnRangingDeleteOverlayListener listener)
	{
		mListener = listener;
	}

	@Override
	protected OverlayItem createItem(int i)
	{
		return GeoList.get(i);
	}

	@Override
	public int size()
	{
		return GeoList.size();
	}

	@Override
	public boolean onTap(Point p, MapView mapView)
	{
		return super.onTap(p, mapView);
	}

	public void clearPoints()
	{
		GeoList.clear();
		populate();
		// With the list empty this sets the focus to -1.
		setFocusID(size() - 1);
	}

	public void removeIndexPoint(int index)
	{
		GeoList.remove(index);
		populate();
		setFocusID(GeoList.size() - 1);
	}

	/**
	 * An index of -1 means no marker was hit; otherwise the listener must already be set, since it
	 * is called with no null check.
	 */
	@Override
	protected boolean onTapItems(int index, MapView mapView)
	{
		if (index == -1)
			return false;
		mListener.onRangeDeletePoint(index);
		return true;
	}

	public interface OnRangingDeleteOverlayListener
	{

		public void onRangeDeletePoint(int index);
	}
}
