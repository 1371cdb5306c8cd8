/*
 * Base for map screens that carry map controls. onCreateView binds the zoom, layer and locate
 * buttons to this class, and onClick forwards each press to a single listener. Subclasses supply
 * the overlay, cancel and removal behavior. setMapView must come before updateZoomBtn, setMapBound
 * or onVisibilityBoundChange, and a bound stored by setMapBoundDelay is applied once on the next
 * visibility change.
 */
package tianditu.com.UiMap;

import android.graphics.Point;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenvalio.android.maps.GeoBound;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.Overlay;

import tianditu.com.R;
import tianditu.com.UiBase.BaseView;

public abstract class CtrlMapBase extends BaseView implements View.OnClickListener{
	protected MapView mMapView = null;
	protected CtrlBottomPanel mPanel = null;
	private OnMapControlsClickListener mClickListener = null;
	protected Button mBtnZoomIn = null;
	protected Button mBtnZoomOut = null;
	protected Button mBtnMapLayer = null;	
	protected Button mBtnLocation = null;
	protected ImageView mLocationSpinner = null;	
	protected ImageView mImageLogo = null;
	protected GeoBound mGeoBound = null;
	
	public interface OnMapControlsClickListener{
		public void onZoomIn();
		public void onZoomOut();
		public void onClickMapLayer();
		public void onClickLocation();
	};
	
	@Override
	public boolean onCreateView(View view) {
		super.onCreateView(view);
		
		mBtnZoomIn = (Button) view.findViewById(R.id.Button_zoomin);
		mBtnZoomIn.setOnClickListener(this);
		mBtnZoomOut = (Button) view.findViewById(R.id.Button_zoomout);
		mBtnZoomOut.setOnClickListener(this);
		mBtnMapLayer = (Button) view.findViewById(R.id.main_menu_btn_layer);
		mBtnMapLayer.setOnClickListener(this);
		mBtnLocation = (Button) view.findViewById(R.id.Button_locate);
		mBtnLocation.setOnClickListener(this);	
		mLocationSpinner = (ImageView) view.findViewById(R.id.Button_locate_spinner);			
	    mLocationSpinner.setVisibility(View.INVISIBLE);
	    mImageLogo = (ImageView)view.findViewById(R.id.image_logo);
	    
		return true;
	}

	public void setMapView(MapView mapView) {
		mMapView = mapView;
	}
	
	public void setClickListener(OnMapControlsClickListener listener){
		mClickListener = listener;
	}
	
	@Override
	public void onClick(View v) {
		// Presses do nothing when no listener is set; the buttons never change the map themselves.
		switch(v.getId()){
		case R.id.main_menu_btn_layer:
				if (mClickListener != null) {
					mClickListener.onClickMapLayer();
				}
				break;
		case R.id.Button_zoomin:
				if (mClickListener != null) {
					mClickListener.onZoomIn();
				}
				break;
		case R.id.Button_zoomout:
				if (mClickListener != null) {
					mClickListener.onZoomOut();
				}	
				break;
		case R.id.Button_locate:
				if (mClickListener != null) {
					mClickListener.onClickLocation();
				}
				break;
		default:
			break;
		}
	}
	
	public abstract boolean hasOverlay();
	public abstract Overlay getOverlay();
	public abstract boolean onCancel();
	public abstract void onRemove();
	
	public void updateZoomBtn(){
		boolean bEnableIn = true;
		boolean bEnableOut = true;
		
		// At or above the max level zoom-in is disabled, and at or below the min level zoom-out
		// is; e.g. at the max level only zoom-out stays enabled.
		if (mMapView.getZoomLevel() >= mMapView.getMaxZoomLevel()) {
			bEnableIn = false;
		}
		
		if (mMapView.getZoomLevel() <= mMapView.getMinZoomLevel()) {
			bEnableOut = false;
		}
		
		// setEnabled is called only when the state differs.
		if (mBtnZoomIn.isEnabled() != bEnableIn) {
			mBtnZoomIn.setEnabled(bEnableIn);
		}
		
		if (mBtnZoomOut.isEnabled() != bEnableOut) {
			mBtnZoomOut.setEnabled(bEnableOut);
		}
	}
	
	public boolean getVisibility(){
		// Counts as visible while the view is attached to a parent.
		return (m_View.getParent() != null);
	}
	
	public boolean onTouchOverlayUp(MapView mapview, Point touch, Overlay overlay){
		return false;
	}
	
	//添加延迟
	protected void setMapBoundDelay(GeoBound bound){
		mGeoBound = bound;
	}
	public void setMapBound(GeoBound bound){
		// Car-up mode, rotation and tilt are reset first, so the bound is fitted on a flat,
		// unrotated map; the resets happen even when the bound is null or invalid.
		mMapView.getMapNavigation().SetCarUp(false);
		mMapView.setMapRotation(0);
		mMapView.setLookDownAngle(0);
		if (bound != null && bound.isValid()) {
			mMapView.getController().setMapBound(bound);
		}
	}

	public void onVisibilityBoundChange(){
		if(mGeoBound != null){
			setMapBound(mGeoBound);
			// Cleared after use, so a later visibility change does not refit the map.
			mGeoBound = null;
		}
		mMapView.invalidate();
	}
	
	public void setPanelVisibility(int visibility){
		if(mPanel != null){
			mPanel.setVisibility(visibility);
		}
		
		// The logo is hidden while the panel is visible and shown otherwise, including when mPanel
		// is null.
		if(visibility==View.VISIBLE){
			mImageLogo.setVisibility(View.INVISIBLE);
		}else{
			mImageLogo.setVisibility(View.VISIBLE);
		}
	}
}
