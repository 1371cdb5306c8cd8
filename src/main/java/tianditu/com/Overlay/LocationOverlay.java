/*
 * Current-position overlay that sets the look of a locate button and looks up an address for the
 * position. A GPS update that moves the position by 1000 or more on either E6 axis cancels any
 * running lookup, clears the address and, if the listener allows, notifies it and starts a reverse
 * geocode. A result is kept only when it matches the position current at that moment, and the
 * listener is then told again. setGpsFollow and updateBtnStatus choose the button state: an
 * animated spinner while following without a fix, otherwise a located or unlocated icon.
 */
package tianditu.com.Overlay;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationProvider;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.MyLocationOverlay;
import com.fenvalio.engine.AddressComponent.AddressGeocode;
import com.fenvalio.engine.AddressComponent.Geocode;
import com.fenvalio.engine.PoiSearch.PoiInfo;
import com.fenvalio.maps.GeoPointEx;
import com.fenvalio.maps.Overlay.OnOverlayUpdateListener;

import tianditu.com.R;

public class LocationOverlay extends MyLocationOverlay{
	private Button mBtnLocation = null;
	private ImageView mBtnSpinner = null;
	private AddressGeocode mAddressGeocode;
	private String mAddress = null;
	private int mnLocateCnd = 0;
	private OnOverlayUpdateListener mListener;
	private GeoPoint mLocationOld = null;
	private Context mContext;
	
	public LocationOverlay(MapView mapView, OnOverlayUpdateListener listener) {
		super(mapView.getContext(), mapView);
		mContext = mapView.getContext();
		mListener = listener;
	}
	
	@Override
	public void onRemoved() {
		if (mAddressGeocode != null) mAddressGeocode.cancelSearch();
		mAddressGeocode = null;
		super.onRemoved();
	}
	
	public void setLocationButton(Button btnLocation, ImageView spinner) {
		mBtnLocation = btnLocation;
		mBtnSpinner = spinner;
		// The spinner starts hidden; an animation attached to it is what isSearchingStatus takes
		// as the searching flag.
		mBtnSpinner.setVisibility(View.INVISIBLE);
	}
	
	public boolean isSearchingStatus() {
		// Searching is marked only by an animation on the spinner, not by a separate field.
		return mBtnSpinner != null && mBtnSpinner.getAnimation() != null;
	}
	
	private void setSearchingStatus() {
		if (!isSearchingStatus()) {
			if (mBtnLocation != null) mBtnLocation.setBackgroundResource(R.drawable.btn_locate_search);
			if (mBtnSpinner != null) {
				mBtnSpinner.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(mBtnLocation.getContext(), R.anim.locateanim);
				mBtnSpinner.startAnimation(anim);
			}
		}
	}
	
	private void setFollowsStatus(boolean bFollow) {
		if (mBtnSpinner != null) {
			mBtnSpinner.setVisibility(View.INVISIBLE);
			// Clearing the animation also ends the searching state seen by isSearchingStatus.
			if (isSearchingStatus()) mBtnSpinner.clearAnimation();
		}

		if (mBtnLocation != null) {
			// In car-up mode with a position, the icon depends on whether the map is tilted;
			// otherwise following with a position shows the located icon, and every other case
			// shows the unlocated one.
			if (mMapView.getMapNavigation().GetCarUp() && bFollow && getMyLocation() != null) {
				if (mMapView.getLookDownAngle() == 0)
					mBtnLocation.setBackgroundResource(R.drawable.btn_located_2d);
				else 
					mBtnLocation.setBackgroundResource(R.drawable.btn_located_3d);
			}
			else 
			if (bFollow && getMyLocation() != null)
				mBtnLocation.setBackgroundResource(R.drawable.btn_located);
			else 
				mBtnLocation.setBackgroundResource(R.drawable.btn_locate_un);
		}
	}
	
	@Override
	public boolean isSystemGpsOpen() {
		return super.isSystemGpsOpen();
	}
	
	@Override
	public void setGpsFollow(boolean isFollow) {
		// Restarts the out-of-service count used by onStatusChanged.
		mnLocateCnd = 0;
		updateBtnStatus(isFollow);
	}
	
	public void updateBtnStatus(boolean isFollow) {
		if (isFollow) {
			// Following with no last fix yet shows the searching spinner instead of the located
			// icon.
			Location loc = getLastFix();
			if (loc != null) {
				setFollowsStatus(true);
			}
			else {
				setSearchingStatus();
			}
		}
		else {
			setFollowsStatus(false);
		}
	}
	
	@Override
	public boolean onTap(Point screenPoint, MapView mapView) {
		boolean bTap = false;
		if (super.onTap(screenPoint, mapView)) {
			bTap = true;
			
			// 查询当前位置的地址
			if ((mAddress == null || mAddress.length() == 0) &&
				mListener != null) {
				startSearchGeocode(getMyLocation());
			}
		}
		return bTap;
	}
	
	public PoiInfo getPOI() {
		GeoPoint pt = getMyLocation();
		PoiInfo poi = null;
		if (pt == null) return poi;
		
		poi = new PoiInfo();
		poi.mStrName = mContext.getString(R.string.MyLocation);
		poi.mStrAdd = mAddress;
		poi.mDx = GeoPointEx.getdX(pt);
		poi.mDy = GeoPointEx.getdY(pt);
		return poi;
	}
	
	@Override
	public String getSubTitle() {
		return mAddress;
	}
	
	@Override
	public void onGpsLocationChange() {
		super.onGpsLocationChange();
		GeoPoint pt = getMyLocation();
		if (pt == null) return;
		
		if (mLocationOld != null) {
			int dy = pt.getLatitudeE6() - mLocationOld.getLatitudeE6();
			int dx = pt.getLongitudeE6() - mLocationOld.getLongitudeE6();
			// A move under 1000 on both axes (0.001 degree in E6 units) is ignored, so small
			// jitter does not restart the lookup.
			if (Math.abs(dx) < 1000 && Math.abs(dy) < 1000) return;
		}
		
		// Stored as the reference point for the next distance check.
		mLocationOld = new GeoPoint(pt.getLatitudeE6(), pt.getLongitudeE6());
		
		// 查询当前位置的地址
		if (mAddressGeocode != null) mAddressGeocode.cancelSearch();
		// Cleared so getSubTitle and getPOI do not report the previous place while the new lookup
		// runs.
		mAddress = null;
		if (mListener != null && mListener.onOverlayUpdateable(this)) {
			mListener.onOverlayUpdate(this);
			startSearchGeocode(pt);
		}
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		super.onStatusChanged(provider, status, extras);
		switch (status) {
		case LocationProvider.OUT_OF_SERVICE:
			// Counts OUT_OF_SERVICE reports; when the count has reached 15 and a position is
			// known, a failure toast is shown, the button is set to unlocated and the count
			// resets, ending at 1 after the increment below.
			if (mnLocateCnd >= 15 && getMyLocation() != null) {
				mnLocateCnd = 0;
				Toast.makeText(mContext, R.string.map_locate_failed, Toast.LENGTH_LONG).show();
				setFollowsStatus(false);
			}
			mnLocateCnd++;
			break;
		default:
			break;
		}
	}
	
	private void startSearchGeocode(GeoPoint location) {
		if (location == null) return;
		if (mAddressGeocode == null) {
			AddressGeocode.OnGetGeocodeListener onGetGeocodeListener = new AddressGeocode.OnGetGeocodeListener() {
				@Override
				public void onGetGeocode(GeoPoint location, Geocode geocode) {
					GeoPoint gp = getMyLocation();
					// A reply for a position other than the current one is dropped, so a late
					// result cannot set a stale address.
					if (geocode != null && location.equals(gp)) {
						mAddress = geocode.mFullName;
						if (mListener != null) {
							mListener.onOverlayUpdate(LocationOverlay.this);
						}
					} 
				}
			};
			mAddressGeocode = new AddressGeocode(onGetGeocodeListener);
		}
		else mAddressGeocode.cancelSearch();
		mAddressGeocode.startSearch(location);
	}
}
