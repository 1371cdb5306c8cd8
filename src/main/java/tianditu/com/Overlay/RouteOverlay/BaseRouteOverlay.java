/*
 * Declares the common base for route overlays: a line overlay with a preview-mode flag that
 * requires each subclass to supply a main summary, a secondary summary and the geographic bound of
 * the route it draws.
 */
package tianditu.com.Overlay.RouteOverlay;

import android.graphics.drawable.Drawable;

import com.fenvalio.android.maps.GeoBound;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.maps.Texture.UtilTextureBase;

import tianditu.com.Overlay.LineOverlay.BaseLineOverlay;

/**
 * 提供路线覆盖物方法
 * 
 */
public abstract class BaseRouteOverlay extends BaseLineOverlay{
	
	/**
	 * 预览模式
	 */
	protected boolean mPreviewFlag = false;

	public BaseRouteOverlay(MapView mapView, int defaultMarker, UtilTextureBase.BoundType boundType) {
		super(mapView, defaultMarker, boundType);
		
	}
	public BaseRouteOverlay(MapView mapView, Drawable defaultMarker, UtilTextureBase.BoundType boundType) {
		super(mapView, defaultMarker, boundType);
	}
	
	abstract public String getSummary();
	abstract public String getSummarySub();
	abstract public GeoBound getGeoBound();
}
