/*
 * Shows one row per RoadStruct in the list passed to the constructor; the list is stored by
 * reference and read on every call. getView inflates route_result_navi_item only when no view is
 * offered for reuse. It caches the row's three child views in a GroupView stored as the row's tag,
 * and onRoadView then fills them from the road at that position. Item ids are simply the
 * positions.
 */
package tianditu.com.UiRoute.Adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvalio.engine.RoutePlan.RoadStruct;

import java.util.ArrayList;

import tianditu.com.R;

public class RouteNaviSimpleAdapter extends BaseAdapter {	      
    private Context mContext;
	private LayoutInflater layoutInflater;
	private ArrayList<RoadStruct> mRoadStructList;

	public RouteNaviSimpleAdapter(Context context, ArrayList<RoadStruct> roadStructList) {
	    mContext = context;	
	    layoutInflater = LayoutInflater.from(context);
		mRoadStructList = roadStructList;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}	

	/**
	 * View holder kept as the row's tag, so recycled rows skip the findViewById lookups.
	 */
	public final class GroupView {
		ImageView itemImage;				
		TextView textNameStand;	
		TextView textNameSub;
	}
	
	/**
	 * Renders one road like RouteItem.onRoadView, with an unnumbered guide. It sets the turn icon
	 * first, then colours the current street, signage and next street. The next street is coloured
	 * only when it starts after the previous highlight ends. A toll note follows and is hidden
	 * when empty. getItem throws for a position outside the list.
	 */
	public void onRoadView(int groupPosition, TextView tvStand, 
			TextView tvSub, ImageView image) {
		RoadStruct road = (RoadStruct)getItem(groupPosition);
		
		RouteItem.setTrunImage(road.mTurnTipType, image);
		
		String stand = road.mGuide;
		
		final int lightningColor = mContext.getResources()
				.getColor(R.color.tx_list_hightlight);
		int curTextHead = -1, front = -1, last = 0;
		SpannableStringBuilder style = new SpannableStringBuilder(stand);
		
		if( road.mCurStreet!=null && road.mCurStreet.length()!=0 ) {
			curTextHead = stand.indexOf(road.mCurStreet);
			if (curTextHead != -1) {
				front = curTextHead + road.mCurStreet.length();
				style.setSpan(new ForegroundColorSpan(lightningColor),
						curTextHead,  front,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		if( road.mSignage!=null && road.mSignage.length()!=0 ) {
			curTextHead = stand.indexOf(road.mSignage);
			if (curTextHead != -1) {
				front = curTextHead + road.mSignage.length();
				style.setSpan(new ForegroundColorSpan(lightningColor),
						curTextHead,  front,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		if( road.mNextStreet!=null && road.mNextStreet.length()!=0 ) {
			curTextHead = stand.lastIndexOf(road.mNextStreet);
			if (curTextHead != -1 && curTextHead>front ) {
				last = curTextHead + road.mNextStreet.length();
				style.setSpan(new ForegroundColorSpan(lightningColor),
						curTextHead,  last,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}		
		
		tvStand.setText(style, TextView.BufferType.SPANNABLE);		
		
		String sub = "";
		
		// toll status 1: toll road, 2: partly toll road
		if(road.mTollStatus == 1) {
			sub += mContext.getString(R.string.route_list_toll_charge);
		} else if (road.mTollStatus == 2) {
			sub += mContext.getString(R.string.route_list_toll_part_charge);
		}
		
		if( sub==null || sub.length()==0 ) {
			tvSub.setVisibility(View.GONE);
		} else {
			tvSub.setVisibility(View.VISIBLE);
		}
		tvSub.setText(sub);
	}

	@Override
	public int getCount() {
		return mRoadStructList.size();
	}
	

	@Override
	public Object getItem(int position) {
		return mRoadStructList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		GroupView groupview;
		if( null==convertView ) {
			groupview = new GroupView();
			// Inflated without a parent, so the inflater does not apply the layout parameters of
			// the XML root.
			convertView = layoutInflater.inflate(R.layout.route_result_navi_item, null);
					
			groupview.itemImage = (ImageView) convertView.findViewById(R.id.item_image);
			groupview.textNameStand = (TextView) convertView.findViewById(R.id.item_name_stand);
			groupview.textNameSub = (TextView) convertView.findViewById(R.id.item_name_sub);
			convertView.setTag(groupview);
		} else {
			// A recycled row carries the GroupView set when it was inflated above, so this cast
			// relies on views coming from this adapter.
			groupview = (GroupView) convertView.getTag();
		}
			
		onRoadView(position, groupview.textNameStand, groupview.textNameSub, groupview.itemImage);

		return convertView;
	}


	
	

}
