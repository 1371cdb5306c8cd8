/*
 * Favorites markers reuse ItemsOverlay unchanged; the subclass only passes the context, default
 * marker and bound type to it.
 */
package tianditu.com.Overlay.ItemsOverlay;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fenvalio.maps.Texture.UtilTextureBase;

public class FavoritesOverlay extends ItemsOverlay {
	public FavoritesOverlay(Context context, Drawable defaultMarker, UtilTextureBase.BoundType boundType) {
		super(context, defaultMarker, boundType);
	}
}
