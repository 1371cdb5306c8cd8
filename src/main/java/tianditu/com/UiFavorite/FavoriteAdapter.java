/*
 * Feeds a list view with saved places (POIStruct), bus lines (LineDetail) and routes
 * (RouteSummaryInfo), each drawn into the same row layout as an icon, a title, an optional second
 * line and a right-hand image. In normal mode that image is a detail button, and a click reports
 * the row position and item to the listener. In edit mode the image becomes a checkbox backed by a
 * parallel list of flags. That list is rebuilt only inside notifyDataSetChanged while edit mode is
 * on, so set the data and mode first, then notify, before reading selections or drawing rows.
 */
package tianditu.com.UiFavorite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvalio.engine.BusUuidSearch.LineDetail;
import com.fenvalio.engine.RouteInfo.RouteSummaryInfo;

import java.util.ArrayList;

import tianditu.com.R;
import tianditu.com.UserData.Favorite.POI.POIStruct;

public class FavoriteAdapter extends BaseAdapter {
	/**
	 * Receives detail-button taps; nPos is the row position and data is the item at that position
	 * when tapped.
	 */
	public interface OnFavoriteAdapterClickListener{
		public void onClickListDetail(int nPos, Object data);
	}
	
	private Context mContext = null;
	/**
	 * Items of other classes still get a row, but with no icon and an empty title.
	 */
	private ArrayList<?> mData = null;
	/**
	 * One checked flag per item; it stays null until notifyDataSetChanged runs in edit mode.
	 */
	private ArrayList<Boolean> mStatus = null;
	private OnFavoriteAdapterClickListener mListener = null;
	private boolean mEditStatus = false;
	/**
	 * Created only when a listener is supplied, so it alone decides whether rows show the detail
	 * button.
	 */
	private View.OnClickListener mClickListener = null;
	 
	public FavoriteAdapter(Context context, OnFavoriteAdapterClickListener listener){
		mContext = context;
		mListener = listener;
		
		if (mListener != null) {
			mClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// The position comes back from the tag that getView stores on the image,
						// e.g. tag 3 gives the item at index 3.
						int nPos = Integer.parseInt(v.getTag().toString());
						Object data = getItem(nPos);							
						mListener.onClickListDetail(nPos, data);
					}
				}
			};
		}
	}

	public void setData(ArrayList<?> data){
		mData = data;
		// Only stores the mode again; the flag list is not resized here, so notifyDataSetChanged
		// must follow.
		setEditStatus(mEditStatus);
	}

	public ArrayList<?> getData(){
		return mData;
	}
	
	public void setEditStatus(boolean status){
		mEditStatus = status;
	}
	
	public boolean getEditStatus(){
		return mEditStatus;
	}
	
	public int getSelectCount(){
		// Outside edit mode no row counts as selected, even if flags remain from an earlier edit
		// session.
		if (mEditStatus) {
			int count = 0;
			int size = mStatus.size();
			for (int i = 0; i < size; i++) {
				boolean status = mStatus.get(i);
				if (status) {
					count++;
				}
			}				
			return count;
		}
		
		return 0;
	}
	
	public boolean getSelectStatus(int index){
		Boolean status = mStatus.get(index);
		
		return status;
	}
	
	public int getSelectedSize() {
		int size = 0;
		int count = mStatus.size();
		for (int i = 0; i < count; i++) {
			if (mStatus.get(i)) {
				size++;
			}
		}
		return size;
	}
	
	/**
	 * Flips the flag and swaps the icon on the given row view in place, without notifying; v must
	 * contain item_image_sub.
	 */
	public void changeStatus(int index, View v){
		
		Boolean status = mStatus.get(index);
		ImageView image = (ImageView)v.findViewById(R.id.item_image_sub);
		if (status) {
			mStatus.set(index, false);			
			image.setImageResource(R.drawable.icon_check_off);
		}else{
			mStatus.set(index, true);
			image.setImageResource(R.drawable.icon_check_on);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Each notify in edit mode resets every selection, e.g. 4 items become four false flags.
		if (mEditStatus) {
			if (mStatus != null) {
				mStatus.clear();
			}else{
				mStatus = new ArrayList<Boolean>();
			}
			
			if(mData != null){
				Boolean flag = false;
				int size = mData.size();
				for (int i = 0; i < size; i++) {
					mStatus.add(flag);
				}
			}
		}
		
		super.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		if (mData != null) {
			return mData.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		long id = position;
		// Uses the item's own identifier for the three known classes, and the position for null or
		// other items.
		Object data = getItem(position);
		if (data == null) {
		}
		else if(data.getClass().equals(POIStruct.class)) {
			POIStruct info = (POIStruct) data;
			id = info.mID;
		}
		else if(data.getClass().equals(LineDetail.class)){
			com.fenvalio.engine.BusUuidSearch.LineDetail info = (com.fenvalio.engine.BusUuidSearch.LineDetail)data;
			id = info.getLindUuid();
		}
		else if(data.getClass().equals(RouteSummaryInfo.class)){
			RouteSummaryInfo info = (RouteSummaryInfo)data;
			id = info.getRouteID();
		}
		return id;
	}

	@Override
	public int getCount() {
		if (mData != null) {
			return mData.size();
		}
		return 0;
	}
	
	private void getView(int position, View convertView){
		Object data = getItem(position);
		if (data != null) {
			int iResID = 0;
			int businessResID = 0;
			String strTitle = "";
			String strTitleSub = "";
			
			if (data.getClass().equals(POIStruct.class)) {
				POIStruct info = (POIStruct) data;
				iResID = R.drawable.icon_overlay_favorite;				
				strTitle = info.mStrName;
				
				if (info.getBusinessID() != 0) {
					businessResID =  R.drawable.dianping_logo_small;
				}
				
				// The second line joins address and phone with a newline, or shows whichever one
				// exists alone.
				if (info.mStrAdd != null && info.mStrAdd.length() != 0) {
					strTitleSub = info.mStrAdd;					
				}
				
				if (info.mStrTel != null && info.mStrTel.length() != 0) {
					if (strTitleSub.length() != 0) {
						strTitleSub += "\n";
					}
					strTitleSub += info.mStrTel;
				}
				
			}
			else if(data.getClass().equals(LineDetail.class)){
				com.fenvalio.engine.BusUuidSearch.LineDetail info = (com.fenvalio.engine.BusUuidSearch.LineDetail)data;								
				iResID = R.drawable.route_entry_bus_selector;
				strTitle = info.mLineName;
			}
			else if(data.getClass().equals(RouteSummaryInfo.class)){
				RouteSummaryInfo info = (RouteSummaryInfo)data;				
				// Route type 2 gets the car icon; any other type gets the bus icon.
				if (info.getRouteType() == 2) {
					iResID = R.drawable.route_entry_car_selector;	
				}
				else {
					iResID = R.drawable.route_entry_bus_selector;					
				}
				strTitle = info.getTitle();
				strTitleSub = info.getDistanceTimeDescript();
			}
			
			ImageView image = (ImageView)convertView.findViewById(R.id.item_image);
			if (iResID > 0) {
				image.setImageResource(iResID);
			}else{
				image.setImageDrawable(null);
			}	
			
			TextView textView;
			textView = (TextView)convertView.findViewById(R.id.item_name_stand);
			textView.setText(strTitle);
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, businessResID, 0);
			
			textView = (TextView)convertView.findViewById(R.id.item_name_sub);
			// Clearing and hiding the line when it is empty keeps a recycled row from showing an
			// earlier item's text.
			if (strTitleSub.length() != 0) {
				textView.setText(strTitleSub);
				textView.setVisibility(View.VISIBLE);
			}
			else{
				textView.setText(null);
				textView.setVisibility(View.GONE);			
			}
			
			image = (ImageView)convertView.findViewById(R.id.item_image_sub);
			image.setTag(position);
			if (mEditStatus) {
				Boolean status = mStatus.get(position);
				// The checkbox takes no taps itself; toggling goes through changeStatus.
				image.setClickable(false);
				if (status) {
					image.setImageResource(R.drawable.icon_check_on);
				}else{
					image.setImageResource(R.drawable.icon_check_off);
				}
			}
			else{
				if (mClickListener != null) {
					image.setImageResource(R.drawable.icon_list_detail_selector_xml);
					image.setClickable(true);
					image.setOnClickListener(mClickListener);
				}
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;	
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.ctrllist_item_poi, null);
			// The image is hidden (8 is View.GONE) only when a row is inflated; the listener is
			// fixed at construction, so recycled rows are already hidden.
			if (mClickListener == null) {
				ImageView image = (ImageView)view.findViewById(R.id.item_image_sub);
				image.setVisibility(8);
			}
		}	
		else{
			view = convertView;
		}
		
		getView(position, view);		
		
		return view;
	}	

	@Override
	public int getItemViewType(int position) {
		int nType = 0;
		Object data = getItem(position);
		if (data == null) {
			
		}
		else if(data.getClass().equals(POIStruct.class)) {
			nType = 0;
		}
		else if(data.getClass().equals(LineDetail.class)){
			nType = 1;
		}
		else if(data.getClass().equals(RouteSummaryInfo.class)){
			nType = 2;
		}
		return nType;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}
}
