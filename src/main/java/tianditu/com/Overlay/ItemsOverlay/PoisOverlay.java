/*
 * Search-result overlay that draws a full marker for a window of POIs and a small marker for all
 * others. setItems stores the window start and length before calling the base setItems, because
 * the populate it triggers calls createItem, which picks the texture from that window. drawItem
 * draws each on-screen item's texture and, for the first ten positions of the window, a white bold
 * number from 1 to 10 on top. onRemoved releases the mini and number textures.
 */
package tianditu.com.Overlay.ItemsOverlay;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.OverlayItem;
import com.fenvalio.android.maps.Projection;
import com.fenvalio.engine.PoiSearch.PoiInfo;
import com.fenvalio.maps.Texture.UtilTextureBase;
import com.fenvalio.maps.Texture.UtilTextureDrawable;
import com.fenvalio.maps.Texture.UtilTextureString;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import tianditu.com.R;

public class PoisOverlay extends ItemsOverlay {
	protected UtilTextureDrawable  mMiniDrawable = null;
	protected UtilTextureString[]  mNumMarker = null;
	protected int 				   mNumBegin = 0;
	protected int				   mNumSize = 10;

	public PoisOverlay(Context context, Drawable marker, UtilTextureBase.BoundType boundType) {
		super(context, marker, boundType);
		
		
		UtilTextureBase.BoundType boundtype = UtilTextureBase.BoundType.BOUND_TYPE_BOTTOM_CENTER;
		int ypad = context.getResources().getDimensionPixelSize(R.dimen.overlay_offsety);
		mMiniDrawable  = new UtilTextureDrawable(context, R.drawable.icon_overlay_poimini_xml, boundtype);
		
		// 生产数字图片
		Typeface face = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		int[] color = { 0xFFFFFFFF };
		int[] bkcolor = null;
		// Only ten number textures exist, so positions past the tenth in the window get a full
		// marker with no number.
		mNumMarker = new UtilTextureString[10];
		final int cnt = mNumMarker.length;
		int size = context.getResources().getDimensionPixelSize(R.dimen.overlay_id);
		int w = marker.getMinimumWidth();
		int h = marker.getMinimumHeight();	
		for (int i=0; i<cnt; i++) {
			mNumMarker[i] = new UtilTextureString(face, size, color, bkcolor, super.mDrawable.getWidth(), 1, boundtype);
			mNumMarker[i].setTitle(String.format("%d", i+1));
			// Places the number inside the marker: height minus padding minus width, plus half the
			// width left over by the text; with height 40, padding 2, width 30 and text height 14
			// this gives 8 + 8 = 16, so the text moves up 16 pixels.
			int y = h-ypad - w + (w-mNumMarker[i].getHeight())/2;
			mNumMarker[i].setOffset(0, -y);
		}
	}
	
	@Override
	public void onRemoved() {
		mMiniDrawable.Release();
		
		if (mNumMarker != null) {
			int cnt = mNumMarker.length;
			for (int i=0; i<cnt; i++) {
				mNumMarker[i].Release();
			}
			// Nulled so a repeat call skips the number release loop.
			mNumMarker = null;
		}
		super.onRemoved();
	}
	
	public void setItems(ArrayList<PoiInfo> arrPOI, int begin, int size) {
		mNumBegin = begin;
		// Set before super.setItems, whose populate builds the items from these values.
		mNumSize = size;
		super.setItems(arrPOI);
	}

	@Override
	protected OverlayItem createItem(int index) {
		PoiInfo poi = mPoiItems.get(index);
		UtilTextureBase drawable = super.mDrawable;
		// Example: begin 10 and size 10 give full markers to indices 10 to 19 and mini markers
		// elsewhere.
		if (!(index >= mNumBegin && index < mNumBegin+mNumSize))
			drawable = mMiniDrawable;
		
		OverlayItem item = new OverlayItem(poi.getPoint(), poi.mStrName, poi.mStrAdd, drawable);
		return item;
	}
	
	@Override
	public void clearItems() {
		mNumBegin = 0;
		mNumSize = 0;
		super.clearItems();
	}
	
	@Override
	protected void drawItem(GL10 gl, MapView mapview, int index, boolean shadow, int items) {
		OverlayItem item = getItem(index);
		// The shadow pass draws nothing.
		if (item == null || shadow) return;
		UtilTextureBase drawable = item.getTexture();
		if (drawable == null) return;

		Projection pro = mapview.getProjection();
		Point pt = pro.toPixels(item.getPoint(), null);
		// 如果项目不在屏幕内,就不渲染
		if (pt.x >= 0 && pt.x <= mapview.getWidth() && pt.y >= 0 && pt.y <= mapview.getHeight()) {
			drawable.setState(items);
			drawable.DrawTexture(gl, pt, 0);
			// id is the position within the window; the length check keeps windows larger than ten
			// inside mNumMarker.
			int id = index - mNumBegin;
			if (id >= 0 && id < mNumSize && id < mNumMarker.length) {
				mNumMarker[id].DrawTexture(gl, pt, 0);
			}
		}
	}
}
