/*
 * Shows the details of one point of interest inside a parent view and acts on its buttons. The
 * constructor binds the text views and registers itself as click listener for the route,
 * nearby-search, phone and feedback buttons. update() stores the POI and fills in name, address,
 * distance and up to two phone numbers. onClick() then uses that stored POI to plan a route, open
 * a nearby search, dial a number or open the feedback screen, so update() must run before any
 * button is used.
 */
package tianditu.com.UiPoiDetail.SubLayout;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.engine.PoiSearch.PoiInfo;
import com.fenvalio.maps.GeoPointEx;

import java.util.Locale;

import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiMap.UiMap;
import tianditu.com.UiPoiSearch.SearchPoi;
import tianditu.com.settings.UiFeedback;

public class PoiDetailPOi implements View.OnClickListener {
	private Context mContext = null;
	private PoiInfo mPoi = null;
	private TextView mTextName;
	private TextView mTextAddress;
	private TextView mTextDistance;
	private LinearLayout mLayoutCall = null;
	private TextView mBtnCall = null;
	private TextView mBtnCall2 = null;

	/**
	 * Every button id looked up here must exist in the parent layout, since each result is
	 * dereferenced at once to set the listener.
	 */
	public PoiDetailPOi(View parent) {
		int btnID;
		mContext = parent.getContext();

		mTextName = (TextView) parent.findViewById(R.id.item_name_stand);
		mTextAddress = (TextView) parent.findViewById(R.id.item_name_sub);
		mTextDistance = (TextView) parent.findViewById(R.id.item_distance);
		
		btnID = R.id.btn_around;
		parent.findViewById(btnID).setOnClickListener(this);
		btnID = R.id.btn_setstart;
		parent.findViewById(btnID).setOnClickListener(this);
		btnID = R.id.btn_setend;
		parent.findViewById(btnID).setOnClickListener(this);

		mLayoutCall = (LinearLayout) parent.findViewById(R.id.layout_phone);
		btnID = R.id.btn_phone1;
		mBtnCall = (TextView) parent.findViewById(btnID);
		mBtnCall.setOnClickListener(this);
		btnID = R.id.btn_phone2;
		mBtnCall2 = (TextView) parent.findViewById(btnID);
		mBtnCall2.setOnClickListener(this);

		btnID = R.id.btn_feedback;
		View btnFeedback = (TextView) parent.findViewById(btnID);
		btnFeedback.setOnClickListener(this);

	}

	/**
	 * Both route cases build the user's own position as a POI named by the MyLocation string; if
	 * no position is known that side of the route is null.
	 */
	@Override
	public void onClick(View v) {
		UiFeedback feedback;
		GeoPoint pos;
		PoiInfo item;
		switch (v.getId()) {
		// Uses the shown POI as start and the user's position as end. The detail view is popped
		// first so the map view can be found and given the route.
		case R.id.btn_setstart:
			pos = UiMap.getMyPosition();
			item = null;
			if (pos != null) {
				item = new PoiInfo();
				item.mStrName = mContext.getString(R.string.MyLocation);
				item.mDx = GeoPointEx.getdX(pos);
				item.mDy = GeoPointEx.getdY(pos);
			}
			BaseStack.RemoveLastView();
			UiMap map = (UiMap) BaseStack.IsExistBaseView(R.layout.map);
			map.onSetRoutePath(mPoi, item);
			break;

		// Same as setting the start, but with the roles swapped: the user's position is the start
		// and the POI is the end.
		case R.id.btn_setend:
			pos = UiMap.getMyPosition();
			item = null;
			if (pos != null) {
				item = new PoiInfo();
				item.mStrName = mContext.getString(R.string.MyLocation);
				item.mDx = GeoPointEx.getdX(pos);
				item.mDy = GeoPointEx.getdY(pos);
			}
			BaseStack.RemoveLastView();
			map = (UiMap) BaseStack.IsExistBaseView(R.layout.map);
			map.onSetRoutePath(item, mPoi);
			break;
		// Unwinds the stack back to the map view, then pushes a new search view set up to look
		// around the stored POI.
		case R.id.btn_around:
			BaseStack.RemoveToView(R.layout.map);
			SearchPoi poi = (SearchPoi) BaseStack.CreateView(SearchPoi.class,
					R.layout.search_poi);
			poi.SetPoiNearby(mPoi);
			BaseStack.AddView(poi);
			BaseStack.SetContentView(poi);
			break;
		// Dials whatever text the button shows, which updatePhone() set to the first phone number;
		// ACTION_DIAL only opens the dialer, it does not place the call.
		case R.id.btn_phone1: {
			String str = mBtnCall.getText().toString();
			Uri uri = Uri.parse("tel:" + str);
			Intent it = new Intent(Intent.ACTION_DIAL, uri);
			mContext.startActivity(it);
		}
			break;
		case R.id.btn_phone2: {
			String str = mBtnCall2.getText().toString();
			Uri uri = Uri.parse("tel:" + str);
			Intent it = new Intent(Intent.ACTION_DIAL, uri);
			mContext.startActivity(it);
		}
			break;
		// The feedback view is prefilled with the POI name, so mPoi must already be set by
		// update().
		case R.id.btn_feedback:
			feedback = (UiFeedback) BaseStack.CreateView(UiFeedback.class,
					R.layout.settings_feedback);
			if (feedback != null) {
				feedback.SetContont(mPoi.mStrName);
				BaseStack.AddView(feedback);
				BaseStack.SetContentView(feedback);
			}
			break;
		}
	}

	/**
	 * The ID argument is not read here. Address and distance views are hidden rather than left
	 * blank when they have nothing to show.
	 */
	public void update(PoiInfo poi, int ID) {
		mPoi = poi;
		
		String str = poi.mStrName;
		
		mTextName.setText(str);
		if (poi.mStrAdd != null && poi.mStrAdd.length() != 0) {
			mTextAddress.setText(poi.mStrAdd);
			mTextAddress.setVisibility(View.VISIBLE);
		} else {
			mTextAddress.setText(null);
			mTextAddress.setVisibility(View.GONE);
		}

		// Only a positive distance is shown, formatted as whole metres, for example 350 becomes
		// "350m"; zero or a negative value hides the view.
		if (poi.mDistance > 0) {
			str = String.format(Locale.getDefault(), "%dm", poi.mDistance);
			mTextDistance.setText(str);
			mTextDistance.setVisibility(View.VISIBLE);
		} else {
			mTextDistance.setText(null);
			mTextDistance.setVisibility(View.GONE);
		}

		// update phone number
		String[] phones = poi.getPhones();
		updatePhone(phones);
	}

	/**
	 * Shows at most two numbers: with three phones only the first two get buttons. A null or empty
	 * array hides the whole phone row.
	 */
	private void updatePhone(String[] phones) {
		if (phones != null && phones.length > 0) {
			mLayoutCall.setVisibility(View.VISIBLE);
			if (phones.length > 0) {
				mBtnCall.setVisibility(View.VISIBLE);
				mBtnCall.setText(phones[0]);
			} else {
				mBtnCall.setVisibility(View.GONE);
			}

			if (phones.length > 1) {
				mBtnCall2.setText(phones[1]);
				mBtnCall2.setVisibility(View.VISIBLE);
			} else {
				mBtnCall2.setVisibility(View.GONE);
			}
		} else {
			mLayoutCall.setVisibility(View.GONE);
		}

	}
}
