/*
 * Measures a polyline length or a polygon area on the map. A RangingOverlay collects the user's
 * points and calls onRangeOverlayChangePoint after each change, which refreshes the readout and
 * the enabled state of undo, clear and confirm. The visibility of the two profile buttons holds
 * the mode: when mBtnProfileCj is visible the readout is a distance, and when mBtnProfileCm is
 * visible it is an area. Confirming an area marks the overlay ranging-ok and adds a
 * RangingDeleteOverlay over the same points. Its onRangeDeletePoint callback removes a point from
 * both overlays at the same index. showRangingOverlay must run before any button is used, since
 * onClick reads mOverlay and mMapView without null checks.
 */
package tianditu.com.UiMap;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.engine.PoiSearch.PosInfo;

import java.util.List;
import java.util.Locale;

import tianditu.com.Overlay.LineOverlay.RangingDeleteOverlay;
import tianditu.com.Overlay.LineOverlay.RangingOverlay;
import tianditu.com.R;

public class CtrlMapRanging extends CtrlMapBase implements
        View.OnClickListener,
        RangingOverlay.OnRangingOverlayListener,
        RangingDeleteOverlay.OnRangingDeleteOverlayListener {


    public interface CtrlMapRangingListener {
        void onCtrlMapRangingExit();
    }

    private CtrlMapRangingListener mListener;


    /**
     * Readout for the current distance or area; its hint changes with the mode.
     */
    private TextView mTextDistance = null;

    private ImageButton mBtnPre = null;

    private ImageButton mBtnClear = null;
    private ImageButton mBtnOk = null;

    private Button mBtnExit = null;
    private ImageButton mBtnProfileCm;
    private ImageButton mBtnProfileCj;

    /**
     * Created once by showRangingOverlay and set to null by onRemove; hasOverlay and onCancel key
     * off it.
     */
    private RangingOverlay mOverlay = null;
    /**
     * Exists only while a confirmed area is shown in area mode, and holds one delete handle per
     * point.
     */
    private RangingDeleteOverlay mDeleteOverlay = null;

    public boolean onCreateView(View v) {
        super.onCreateView(v);
        mTextDistance = (TextView) v.findViewById(R.id.ranging_value_show);
        mBtnProfileCm = (ImageButton) v.findViewById(R.id.but_profile_cm);
        mBtnProfileCm.setOnClickListener(this);

        mBtnProfileCj = (ImageButton) v.findViewById(R.id.but_profile_cj);
        mBtnProfileCj.setOnClickListener(this);

        mBtnPre = (ImageButton) v.findViewById(R.id.ranging_revocation);
        mBtnPre.setOnClickListener(this);

        mBtnClear = (ImageButton) v.findViewById(R.id.ranging_clear);
        mBtnClear.setOnClickListener(this);

        mBtnOk = (ImageButton) v.findViewById(R.id.ranging_confirm);
        mBtnOk.setOnClickListener(this);

        mBtnExit = (Button) v.findViewById(R.id.ranging_exit);
        mBtnExit.setOnClickListener(this);


        return true;
    }

    public void setRangingListener(CtrlMapRangingListener listener) {
        mListener = listener;
    }

    public boolean hasOverlay() {
        return (mOverlay != null);
    }

    public Overlay getOverlay() {
        return mOverlay;
    }

    public void onRemove() {
        // The delete overlay is removed only inside this branch, so it is left alone when the main
        // overlay is already gone.
        if (mOverlay != null) {
            MapView mapView = mOverlay.getMapView();
            mapView.removeOverlay(mOverlay);

            if (mDeleteOverlay != null) {
                mapView.removeOverlay(mDeleteOverlay);
                mDeleteOverlay.clearPoints();
                mDeleteOverlay = null;
            }
            mOverlay = null;
        }
    }

    @Override
    public boolean onCancel() {
        // Returns false when no ranging is running, so the cancel can fall through to other
        // handlers.
        boolean result = false;
        if (mOverlay != null) {
            onRemove();
            if (mListener != null) {
                mListener.onCtrlMapRangingExit();
            }
            result = true;
        }

        return result;
    }

    /**
     * Clears the readout and disables undo, clear and confirm before showing the overlay. The
     * overlay learns the current mode only when it is created, and it is added only if
     * getOverlayIndex shows it is not already on the map.
     */
    public void showRangingOverlay(MapView mapView) {
        mMapView = mapView;

        mTextDistance.setText(null);


        mBtnClear.setEnabled(false);
        mBtnPre.setEnabled(false);
        mBtnOk.setEnabled(false);

        if (mOverlay == null) {
            mOverlay = new RangingOverlay(mMapView);
            mOverlay.setListener(this);


            mOverlay.setProfileCmVisibility(mBtnProfileCm.getVisibility());

        }
        int index = mMapView.getOverlayIndex(mOverlay);
        if (index == -1) {
            mMapView.addOverlay(mOverlay);
        }
        mMapView.postInvalidate();
    }

    @Override
    public void onRangeOverlayChangePoint(RangingOverlay ovly) {
        // size is the number of points on the ranging overlay.
        int size = ovly.size();
        if (mBtnProfileCj.getVisibility() == View.VISIBLE) {
            String value = getDistanceValue();
            mTextDistance.setText(value);
        } else if (mBtnProfileCm.getVisibility() == View.VISIBLE) {
            // An area needs at least 3 points, so confirm is enabled only when size is above 2.
            if (size > 2) {
                mBtnOk.setEnabled(true);
            } else {
                mBtnOk.setEnabled(false);
            }

            SpannableString value = getAreaValue();
            mTextDistance.setText(value);
        }

        // Undo and clear are enabled whenever at least one point exists, in either mode.
        if (size > 0) {
            mBtnPre.setEnabled(true);
            mBtnClear.setEnabled(true);
        } else {
            mBtnPre.setEnabled(false);
            mBtnClear.setEnabled(false);
        }

        mMapView.postInvalidate();
    }

    /**
     * Returns "" with no points. Below 1000 the distance is shown in whole metres, so 850.4 gives
     * "850 m", and otherwise in kilometres with two decimals, so 2345 gives "2.35 km". The default
     * locale sets the decimal separator.
     */
    private String getDistanceValue() {

        String value = "";
        int size = mOverlay.size();

        if (size > 0) {
            float distance = mOverlay.getDistance();
            if (distance < 1000) {
                value = String.format(Locale.getDefault(), "%.0f m", distance);
            } else {
                value = String.format(Locale.getDefault(), "%.2f km", distance / 1000);
            }
        }

        return value;
    }

    /**
     * Returns "" with no points. Below 1,000,000 the area is shown in square metres, so 52340.5
     * gives "52340.50 m2", and otherwise in square kilometres, so 2,500,000 gives "2.5 km2".
     */
    private SpannableString getAreaValue() {

        String value = "";
        int size = mOverlay.size();

        if (size > 0) {
            double area = mOverlay.countArea();
            if (area < 1000000) {
                value = String.format(Locale.getDefault(), "%.2f m2", area);
            } else {
                value = String.format(Locale.getDefault(), "%.1f km2", area / 1000000);
            }
        }
        // An empty string gets no spans, because the range length - 1 would be negative.
        int length = value.length();

        SpannableString spanString = new SpannableString(value);
        if (length > 0) {
            //设置平方的图标
            SuperscriptSpan superscriptSpan = new SuperscriptSpan();
            // The final "2" of the unit is raised and shrunk to 0.6 size so it reads as a squared
            // unit.
            spanString.setSpan(superscriptSpan, length - 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.6f);
            spanString.setSpan(sizeSpan, length - 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//规定起始位置
        }

        return spanString;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ranging_revocation:
                // Undo and clear both set forbid to true, while confirm sets it to false.
                mOverlay.removeLastPoint();
                mOverlay.setForbid(true);
                break;
            case R.id.ranging_clear:
                // Clearing also drops the delete handles and resets the ranging-ok flag, so
                // confirm works again once new points are added.
                mOverlay.clearPoints();
                if (mDeleteOverlay != null) {
                    mMapView.removeOverlay(mDeleteOverlay);
                    mDeleteOverlay.clearPoints();
                    mDeleteOverlay = null;
                }

                mOverlay.setForbid(true);
                mOverlay.setRangingOk(false);

                break;

            case R.id.ranging_confirm:
                // Confirm is enabled only with more than 2 points, so the first and last points
                // read below always exist.
                mOverlay.setProfileCmVisibility(mBtnProfileCm.getVisibility());
                mOverlay.setForbid(false);
                mOverlay.setRangingOk(true);
                mBtnOk.setEnabled(false);
                mBtnPre.setEnabled(false);

                SpannableString value = getAreaValue();
                mTextDistance.setText(value);

                List<Overlay> overlayList = mMapView.getOverlays();

                // The delete overlay is appended straight to the map's overlay list and shares the
                // main overlay's point list.
                mDeleteOverlay = new RangingDeleteOverlay(mMapView, mOverlay.getGeoPoints());
                mDeleteOverlay.setListener(this);
                overlayList.add(mDeleteOverlay);

                PosInfo pos = mOverlay.getGeoPoints().get(0);
                GeoPoint gp1 = pos.getPoint();

                pos = mOverlay.getGeoPoints().get(mOverlay.getGeoPoints().size() - 1);
                GeoPoint gp2 = pos.getPoint();

                // A distance from the last point back to the first closes the shape.
                mOverlay.addDistance(mMapView, gp1, gp2);

                mMapView.postInvalidate();
                break;

            // Switches to distance mode. Delete handles belong only to a confirmed area, so they
            // are removed, forbid follows the ranging-ok flag, and confirm stays disabled in this
            // mode.
            case R.id.but_profile_cm:
                mTextDistance.setHint(R.string.range_hit_length);

                mBtnProfileCm.setVisibility(View.GONE);
                mBtnProfileCj.setVisibility(View.VISIBLE);

                if (mDeleteOverlay != null) {
                    mMapView.removeOverlay(mDeleteOverlay);
                    mDeleteOverlay.clearPoints();
                    mDeleteOverlay = null;
                }

                if (mOverlay.getRangingOk()) {
                    mOverlay.setForbid(false);
                } else {
                    mOverlay.setForbid(true);
                }

                String value1 = getDistanceValue();
                mTextDistance.setText(value1);

                mBtnOk.setEnabled(false);

                mOverlay.setProfileCmVisibility(mBtnProfileCm.getVisibility());

                mMapView.postInvalidate();
                break;
            case R.id.but_profile_cj:
                // Switches to area mode. If an area was confirmed earlier, its delete handles are
                // rebuilt from the current points, and confirm is enabled only for more than 2
                // points that are not yet confirmed.
                mTextDistance.setHint(R.string.range_hit_area);

                mBtnProfileCm.setVisibility(View.VISIBLE);
                mBtnProfileCj.setVisibility(View.GONE);

                if (mOverlay.getRangingOk()) {
                    List<Overlay> overlayList2 = mMapView.getOverlays();

                    mDeleteOverlay = new RangingDeleteOverlay(mMapView, mOverlay.getGeoPoints());
                    mDeleteOverlay.setListener(this);

                    overlayList2.add(mDeleteOverlay);
                }


                SpannableString value2 = getAreaValue();
                mTextDistance.setText(value2);

                if (mOverlay.size() > 2 && mOverlay.getRangingOk() == false) {

                    mBtnOk.setEnabled(true);
                } else {
                    mBtnOk.setEnabled(false);
                }

                mOverlay.setProfileCmVisibility(mBtnProfileCm.getVisibility());

                mMapView.postInvalidate();
                break;
            case R.id.ranging_exit:
                // Confirm is disabled after exit so a new session starts with it off.
                onCancel();
                mBtnOk.setEnabled(false);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onRangeDeletePoint(int index) {
        mOverlay.removeIndexPoint(index);
        mDeleteOverlay.removeIndexPoint(index);
        mBtnPre.setEnabled(false);
        int size = mOverlay.size();
        if (size == 0) {
            mOverlay.setForbid(true);
            mOverlay.setRangingOk(false);
        } else {
            mOverlay.setForbid(false);
            mOverlay.setRangingOk(true);
        }
        mMapView.postInvalidate();

    }
}
