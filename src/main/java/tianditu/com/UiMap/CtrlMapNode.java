/*
 * Lets the user choose a map point for one stop of a route: the start, the end or a numbered via
 * point. showSelectOnMap places a single AddressOverlay marker at the centre of the map and titles
 * the top bar for the stop being chosen. Taps on address or favourite overlays show that POI in
 * the bottom panel. The OK button reports the marker's POI with the stop's path ID to
 * CtrlMapNodeListener, and back reports null for the same ID. setOverlayListener has to be called
 * before the first showSelectOnMap, because the update listener is attached only when the marker
 * is created.
 */
package tianditu.com.UiMap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.engine.PoiSearch.PoiInfo;
import com.fenvalio.maps.Overlay.AddressOverlay;
import com.fenvalio.maps.Overlay.OnOverlayUpdateListener;
import com.fenvalio.maps.Texture.UtilTextureBase;

import java.util.Locale;

import tianditu.com.Overlay.ItemsOverlay.FavoritesOverlay;
import tianditu.com.R;

public class CtrlMapNode extends CtrlMapBase implements View.OnClickListener {

    public interface CtrlMapNodeListener {
        public void onCtrlMapNodeSelect(PoiInfo poiInfo, int pathID);
    }

    /**
     * Created by the first showSelectOnMap and reused until onRemove clears it; hasOverlay and
     * onCancel key off it.
     */
    protected AddressOverlay mTapOverlay = null;
    /**
     * Handed to the marker only when it is created, so a later setOverlayListener call does not
     * reach an existing marker.
     */
    private OnOverlayUpdateListener mUpdateListener;

    private CtrlMapNodeListener mListener;
    /**
     * Index of the route stop being chosen; it goes back to the listener with both a selection and
     * a cancel.
     */
    private int mPathID;

    public boolean onCreateView(View v) {
        super.onCreateView(v);

        View panel = v.findViewById(R.id.layout_panel);
        mPanel = new CtrlBottomPanel(panel, m_Context);

        mPanel.setPanelOnClickListener(this);

        // The panel stays hidden until updateBottomPanel gets a POI.
        setPanelVisibility(View.GONE);

        return true;
    }

    public void setOverlayListener(OnOverlayUpdateListener listener) {
        mUpdateListener = listener;
    }

    public void setMapNodeListener(CtrlMapNodeListener listener) {
        mListener = listener;
    }

    public boolean hasOverlay() {
        return (mTapOverlay != null);
    }

    public Overlay getOverlay() {
        return mTapOverlay;
    }

    public void onRemove() {
        if (mTapOverlay == null) {
            return;
        }

        if (mTapOverlay != null) {
            mMapView.removeOverlay(mTapOverlay);
            mTapOverlay = null;
        }
    }

    @Override
    public boolean onCancel() {
        // Acts only while the marker exists. A null POI tells the listener the choice for mPathID
        // was abandoned, and the false result lets other handlers take the back action when no
        // selection is running.
        boolean res = false;
        if (mTapOverlay != null) {
            onRemove();
            if (mListener != null) {
                mListener.onCtrlMapNodeSelect(null, mPathID);
            }
            res = true;
        }

        return res;
    }

    // 以下是覆写父类的方法
    @Override
    public boolean onTouchOverlayUp(MapView mapView, Point pt, Overlay overlay) {
        boolean result = false;
        // A tap on an address overlay shows that overlay's own POI, while a tap on a favourite
        // copies its POI into the marker so that OK reports the favourite.
        if (overlay instanceof AddressOverlay) {
            AddressOverlay ovlay = (AddressOverlay) overlay;
            PoiInfo poiInfo = ovlay.getPOI();
            updateBottomPanel(poiInfo);

            result = true;
        } else if (overlay instanceof FavoritesOverlay) {
            FavoritesOverlay ovlay = (FavoritesOverlay) overlay;
            mTapOverlay.setPOI(ovlay.getPOI());
            updateBottomPanel(ovlay.getPOI());

            result = true;
        }


        return result;
    }

    public void updateBottomPanel(PoiInfo poiInfo) {
        // A null POI hides the panel instead of showing empty text.
        if (poiInfo == null) {
            setPanelVisibility(View.GONE);
        } else {
            setPanelVisibility(View.VISIBLE);
            mPanel.setTitle(poiInfo.mStrName);
            mPanel.setSubtitle(poiInfo.mStrAdd);
        }
    }

    /**
     * Sets the top title and wires back and OK to this object's onClick. The right button is made
     * visible and relabelled OK here, and address is not shown.
     */
    public void setTopInfo(String title, String address) {
        TextView textView = (TextView) m_View.findViewById(R.id.text_title);
        textView.setText(title);

        Button btnTitle = (Button) m_View.findViewById(R.id.btn_left);
        btnTitle.setOnClickListener(this);

        btnTitle = (Button) m_View.findViewById(R.id.btn_right);
        btnTitle.setText(R.string.ok);
        btnTitle.setVisibility(View.VISIBLE);
        btnTitle.setOnClickListener(this);
    }

    public void showSelectOnMap(MapView mapView, int pathID, int pathCount) {
        Context context = mapView.getContext();
        if (mTapOverlay == null) {
            Resources resource = context.getResources();
            int offsetY = resource.getDimensionPixelSize(R.dimen.overlay_offsety);
            mTapOverlay = new AddressOverlay(mapView, context.getString(R.string.route_choose_poi));
            mTapOverlay.setTexture(context, R.drawable.icon_overlay_nearby_center, UtilTextureBase.BoundType.BOUND_TYPE_BOTTOM_CENTER);
            mTapOverlay.setOffset(0, offsetY);

            mTapOverlay.setListener(mUpdateListener);

            mapView.addOverlay(mTapOverlay);
        }

        mPathID = pathID;
        String title = null;
        String name = null;
        // With pathCount 4, pathID 0 gets the start label, 3 gets the end label and 2 gets the via
        // label followed by "2". When pathCount is 1, pathID 0 matches the first branch and is
        // labelled as the start.
        if (pathID == 0) {
            name = context.getString(R.string.route_choose_start);
        } else if (pathID == pathCount - 1) {
            name = context.getString(R.string.route_choose_end);
        } else {
            name = String.format(Locale.getDefault(), "%s%d", context.getString(R.string.route_choose_mid), pathID);
        }
        setTopInfo(name, title);

        // Every call moves the marker to the pixel centre of the map; a 1080 by 1920 view gives
        // (540, 960), which is then converted to a GeoPoint.
        int x = mapView.getWidth();
        int y = mapView.getHeight();

        x = x / 2;
        y = y / 2;

        GeoPoint geoPoint = mapView.getProjection().fromPixels(x, y);
        mTapOverlay.setGeoPoint(geoPoint);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                onCancel();
                break;
            case R.id.btn_right:
                // Reports the marker's current POI, which overlay updates or a favourite tap may
                // have changed. The marker is removed even when no listener is set.
                if (mListener != null && mTapOverlay != null) {
                    PoiInfo poiInfo = mTapOverlay.getPOI();
                    mListener.onCtrlMapNodeSelect(poiInfo, mPathID);
                }

                onRemove();
                break;
            default:
                super.onClick(v);
                break;
        }
    }


}
