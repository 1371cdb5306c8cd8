/*
 * Drag-point marker that draws a delete icon beside itself and counts taps on that icon as taps on
 * the marker.
 */
package tianditu.com.Overlay.RouteOverlay;

import android.content.Context;
import android.graphics.Point;

import com.fenvalio.maps.Texture.UtilTextureBase;
import com.fenvalio.maps.Texture.UtilTextureDrawable;

import javax.microedition.khronos.opengles.GL10;

import tianditu.com.R;

public class UtilTextureDrag extends UtilTextureDrawable {
	protected UtilTextureDrawable mTextureDel;

	public UtilTextureDrag(Context context) {
		super(context, R.drawable.icon_overlay_drag, UtilTextureBase.BoundType.BOUND_TYPE_CENTER);
		mTextureDel = new UtilTextureDrawable(context, R.drawable.icon_overlay_delete_xml, UtilTextureBase.BoundType.BOUND_TYPE_BOTTOM_CENTER);
		// The delete icon is offset by half of this marker's width and height from the anchor
		// point.
		mTextureDel.setOffset(getWidth() / 2, -getHeight() / 2);
	}

	@Override
	public void Release() {
		super.Release();
		mTextureDel.Release();
	}
	
	@Override
	public void DrawTexture(GL10 gl, Point screenPoint, float angle) {
		if (screenPoint != null) {
			super.DrawTexture(gl, screenPoint, angle);
			// The delete icon is drawn with angle 0, so it stays upright whatever angle the marker
			// uses.
			mTextureDel.DrawTexture(gl, screenPoint, 0);
		}
	}
	
	@Override
	public boolean isTap(Point markerPoint, Point tapPoint) {
		// The delete icon is tested first, so a tap on it counts even when it falls outside the
		// marker's own area.
		if (isClickDelete(markerPoint, tapPoint)) {
			return true;
		}
		
		return super.isTap(markerPoint, tapPoint);
	}
	
	public boolean isClickDelete(Point markerPoint, Point tapPoint) {
		return mTextureDel.isTap(markerPoint, tapPoint);
	}
}
