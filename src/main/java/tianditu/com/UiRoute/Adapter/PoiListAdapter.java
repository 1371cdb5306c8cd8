/*
 * Shows a list of POIs as numbered rows with the name and an address and phone line. An optional
 * background selector is applied only when a row is first inflated, so setSelectorID must be
 * called before the list creates its rows.
 */
package tianditu.com.UiRoute.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvalio.engine.PoiSearch.PoiInfo;

import java.util.ArrayList;

import tianditu.com.R;

public class PoiListAdapter extends BaseAdapter {
	private ArrayList<PoiInfo> mPOIs = null;
	private Context mContext;

	/**
	 * A value of 0 means no selector background is applied.
	 */
	private int mResSelectorID = 0;
	
	public PoiListAdapter(Context context, ArrayList<PoiInfo> list) {
		super();
		mContext = context;
		mPOIs = list;
		
		mResSelectorID = 0;
	}
	public void setSelectorID(int id) {
		mResSelectorID = id;
	}

	@Override
	public int getCount() {
		return mPOIs == null ? 0 : mPOIs.size();
	}

	@Override
	public Object getItem(int position) {
		return mPOIs == null ? null : mPOIs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The selector and the hidden detail image are set only at inflation; recycled rows keep
		// them.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.ctrllist_item_poi, null);
			if( mResSelectorID != 0 )
				convertView.setBackgroundResource(mResSelectorID);
			ImageView poi_detail = (ImageView)convertView.findViewById(R.id.item_image_sub);			
			if( poi_detail != null )
				poi_detail.setVisibility(View.GONE);
		}
		PoiInfo poi = (PoiInfo) getItem(position);

		TextView idView = (TextView) convertView.findViewById(R.id.item_id);
		if (idView != null)
				idView.setText(String.valueOf(position + 1));
		
		TextView nameView = (TextView) convertView.findViewById(R.id.item_name_stand);
		if (nameView != null)
				nameView.setText(poi.mStrName);
		
		TextView subView = (TextView) convertView.findViewById(R.id.item_name_sub);
		if (subView != null) {
			// The sub text is the address, then a newline, then the phone, with empty parts
			// skipped. Address only gives the address, both give "address\nphone", and neither
			// clears and hides the view.
			String str = "";
			if( poi.mStrAdd != null && poi.mStrAdd.length() != 0 )
				str = poi.mStrAdd;
			if( poi.mStrTel != null && poi.mStrTel.length() != 0 ){
				if( str.length() != 0 )
					str += "\n";
				str += poi.mStrTel;
			}

			if( str.length() != 0 ){
				subView.setText(str);
				subView.setVisibility(View.VISIBLE);
			}else{
				subView.setText(null);
				subView.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
}
