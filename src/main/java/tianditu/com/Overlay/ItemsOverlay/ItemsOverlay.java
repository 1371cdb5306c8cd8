/*
 * Map overlay that shows a list of POIs as markers and finds which markers overlap a tapped one.
 * setItems replaces the list and calls populate, which makes the base class build items through
 * size and createItem, so item i is built from element i of mPoiItems. A tap runs onSnapToItems,
 * which refills mTapItems and mTapIndexItems; callers read them through getTapItems and
 * getTapIndexItems, and they stay as they are until the next tap.
 */
package tianditu.com.Overlay.ItemsOverlay;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.fenvalio.android.maps.ItemizedOverlay;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.android.maps.OverlayItem;
import com.fenvalio.android.maps.Projection;
import com.fenvalio.engine.PoiSearch.PoiInfo;
import com.fenvalio.maps.Texture.UtilTextureBase;

import java.util.ArrayList;

public class ItemsOverlay extends ItemizedOverlay<OverlayItem> implements Overlay.Snappable {
	protected ArrayList<PoiInfo> mPoiItems = null;
	private ArrayList<PoiInfo> mTapItems = null;//点击范围内的所有pois
	private ArrayList<Integer> mTapIndexItems = null;//点击范围内的所有pois的索引
	
	public ItemsOverlay(Context context, Drawable defaultMarker, UtilTextureBase.BoundType boundType) {
		super(context, defaultMarker, boundType);
		mPoiItems = new ArrayList<PoiInfo>();
		mTapItems = new ArrayList<PoiInfo>();
		mTapIndexItems = new ArrayList<Integer>();
	}

	public void setItems(ArrayList<PoiInfo> arrPOI) {
		mPoiItems.clear();
		mPoiItems.addAll(arrPOI);
		// populate must follow the list change so items are rebuilt, and focus is dropped because
		// the old focus index may now point at a different POI.
		populate();
		setFocus(null);
	}

	public int indexOf(PoiInfo data) {
		if (data != null) {
			int len = this.size();
			for (int i = 0; i < len; i++) {
				// Compares with PoiInfo.equals and returns the first match; -1 when data is null
				// or not in the list.
				if (mPoiItems.get(i).equals(data))
					return i;
			}
		}
		return -1;
	}

	public void clearItems() {
		// Focus is dropped before the list empties, so getPOI cannot index into the cleared list.
		this.setFocus(null);
		mPoiItems.clear();
		this.populate();
	}

	@Override
	public int size() {
		return mPoiItems.size();
	}

	@Override
	protected OverlayItem createItem(int i) {
		PoiInfo poi = mPoiItems.get(i);
		OverlayItem item = new OverlayItem(poi.getPoint(), poi.mStrName,
				poi.mStrAdd, super.mDrawable);
		return item;
	}

	@Override
	protected boolean onTapItems(int index, MapView mapview) {
		this.onSnapToItems(index, mapview);
		int cnt = mTapItems.size();
		// True when the tap collected at least one item; nothing is collected when the tapped item
		// or its texture is null.
		return cnt >= 1;
	}
	
	public ArrayList<PoiInfo> getPageItems(int nPageIndex, int pagesize) {
		int nCount = this.size();
		ArrayList<PoiInfo> arr = new ArrayList<PoiInfo>();
		// Example: 23 items and pagesize 10 give indices 20 to 22 for page 2; a page past the end
		// gives an empty list.
		int nEnd = Math.min(nCount, (nPageIndex + 1) * pagesize);
		for (int i=nPageIndex * pagesize; i<nEnd; i++) {
			arr.add(mPoiItems.get(i));
		}
		return arr;
	}
	
	private void onSnapToItems(int index, MapView mapview) {
		mTapItems.clear();
		mTapIndexItems.clear();
		
		OverlayItem item = getItem(index);
		if (item == null) return;
		UtilTextureBase drawable = item.getTexture();
		if (drawable == null) return;

		Projection pro = mapview.getProjection();
		Point ptNew = pro.toPixels(item.getPoint(), null);
		// The tapped marker uses the rectangle from getDeflatBound, while the other markers use
		// getBound; a neighbour is collected when its rectangle intersects the tapped one's.
		Rect rcSelect = drawable.getDeflatBound(ptNew);
		// The tapped POI goes in first, so index 0 of both lists is always the tapped item.
		mTapItems.add(mPoiItems.get(index));
		mTapIndexItems.add(index);
		int cnt = this.size();
		for (int i = 0; i < cnt; i++) {
			if (i == index)
				continue;
			item = getItem(i);
			drawable = item.getTexture();
			if (drawable == null) continue;
			ptNew = pro.toPixels(item.getPoint(), null);
			Rect rc = drawable.getBound(ptNew);
			if (Rect.intersects(rcSelect, rc)) {
				mTapItems.add(mPoiItems.get(i));
				mTapIndexItems.add(i);
			}
		}
		
	}
	
	public ArrayList<PoiInfo> getTapItems() {
		return mTapItems;
	}
	
	public ArrayList<Integer> getTapIndexItems() {
		return mTapIndexItems;
	}

	public PoiInfo getPOI() { 
		int idx = getFocusID();
		// Null when nothing has focus, otherwise the POI behind the focused item.
		PoiInfo poi = (idx != -1) ? mPoiItems.get(idx) : null;
		return poi;
	}
}
