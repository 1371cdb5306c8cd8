/*
 * Adapts POI search results for a paged result list built on SearchListAdapter. mResult collects
 * loaded pages and mPageResult holds the latest one; setAllResult starts a new set and
 * addPageResult appends. Each row shows a number, the name with a logo when the POI has a business
 * id, an address-and-phone line, and the distance when mNearBy is set. A detail icon reports the
 * row's index and PoiInfo to the listener.
 */
package tianditu.com.UiPoiSearch.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvalio.engine.PoiSearch.PoiInfo;

import java.util.ArrayList;

import tianditu.com.R;

public class PoiAdapter extends SearchListAdapter{
	public PoiAdapter(Context context , OnSearchListAdapterClickListener listener){
		super(context,listener);
	}
	
		//列表数据
	public ArrayList<PoiInfo> mResult = null;	
		//当前页数据
	public ArrayList<PoiInfo> mPageResult = null;
	
	/*-----------------------------------------分页相关------------------------------------------**/
	@Override
	public ArrayList<?> getAllResult() {
		return mResult;
	}

	@Override
	public ArrayList<?> getPageResult() {
		return mPageResult;
	}
	@Override
	public int getAllCount() {
		return (mResult == null)? 0: mResult.size();
	}
	@Override
	public int getPageResultSize() {
		return (mPageResult != null)? mPageResult.size() : 0;
	}
	public Object getPageResultItem(int index){
		return (mPageResult == null) ? null : mPageResult.get(index);
	}
	@Override
	public boolean setPageResult(ArrayList<?> poiInfo) {
		// Null or empty input returns false and leaves mPageResult as it was, so callers neither
		// append nor count a page.
		if(poiInfo == null || poiInfo.size() == 0)
			return false;
		if(mPageResult == null)
			mPageResult = new ArrayList<PoiInfo>();
		else
			mPageResult.clear();
		
		for(int i= 0;i< poiInfo.size();i++){
			// Each entry is wrapped in a new PoiInfo built from the incoming one rather than
			// storing the caller's entry.
			PoiInfo item = new PoiInfo(((PoiInfo)poiInfo.get(i)));
			mPageResult.add(item);
		}
		return true;
	}
	@Override
	public void setAllResult(ArrayList<?> poiInfo) {
		if(mResult == null)
			mResult = new ArrayList<PoiInfo>();
		// The full list is emptied even when the new page is empty, in which case mPageNum is not
		// reset.
		mResult.clear();
		if(setPageResult(poiInfo)){
			mResult.addAll(mPageResult);
			mPageNum = 0;
		}
	}
	@Override
	public void addPageResult(ArrayList<?> poiInfo) {
		if(setPageResult(poiInfo)){
			// mResult must already exist, so setAllResult has to come before the first append.
			mResult.addAll(mPageResult);
			mPageNum ++;
		}
	}
	@Override
	public void removePageResult() {
		int iStart = getStart();
		int iEnd = iStart+mPageCnt;
		// Example with getStart() at 20, mPageCnt 10 and 25 stored POIs: entries 24 down to 20 are
		// removed, iEnd is clamped from 30 to 19, iStart becomes 10, and entries 10 to 19 form the
		// new page.
		for(int i= mResult.size()-1;i>=iStart;i--){
			mResult.remove(i);
		}
		mPageResult.clear();
		mPageNum --;
		
		iStart= iStart-mPageCnt;
		if(iEnd >= mResult.size())
			iEnd = mResult.size()-1;
		
		for(int i = iStart;i<= iEnd;i++){
			mPageResult.add(mResult.get(i));
		}
		notifyDataSetChanged();

	}
	/*--------------------------------------------------------------------------**/
	
	@Override
	public View updateItemView(Context context, View convertView,final int position) {
		if(convertView == null){
			convertView = View.inflate(context, R.layout.ctrllist_item_poi2, null);
			ImageView btnDetail = (ImageView)convertView.findViewById(R.id.item_image_sub);
			if(btnDetail != null){
				btnDetail.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(mListener != null){
							// The position comes from the tag set on each bind, because a recycled
							// row is rebound to other positions after the listener is attached.
							int position = Integer.parseInt(v.getTag().toString());
							int index = (int) getItemId(position);
							PoiInfo poi = (PoiInfo) getItem(position);
							mListener.onClickSearchListDetail(index, poi);
						}
					}
				});
			}
		}

		//----------------设置显示数据----------------//
		PoiInfo poi = (PoiInfo) getItem(position);
		TextView text = (TextView)convertView.findViewById(R.id.item_id);
		if(text != null){
			int index = position;
			// When hasSuggest() is true, the suggestion count is subtracted so results are
			// numbered from 1 after the suggestions: position 3 with 2 suggestions shows "2".
			if(hasSuggest()){
				index -= getSuggestSize();
			}
			text.setText(String.valueOf(index+1));
		}
		
		text = (TextView)convertView.findViewById(R.id.item_name_stand);
		if(text != null){
			String str = poi.mStrName;
			// A business id of 0 means no logo; passing 0 also clears a logo left on a recycled
			// row.
			int resID = (poi.getBusinessID() == 0)? 0 : R.drawable.dianping_logo_small;
			text.setCompoundDrawablesWithIntrinsicBounds(0, 0, resID, 0);
			text.setText(str);
		}
		
		
		text = (TextView)convertView.findViewById(R.id.item_name_sub);
		if(text != null){
			String desc = "";
			if(poi.mStrAdd != null && poi.mStrAdd.length() != 0)
				desc = poi.mStrAdd;
			// Address and phone are joined by a newline only when both are present; with neither,
			// the line is cleared and hidden.
			if(poi.mStrTel != null && poi.mStrTel.length() != 0){
				if(desc.length() != 0)
					desc += "\n";
				desc += poi.mStrTel;
			}
			if(desc.length() != 0){
				text.setText(desc);
				text.setVisibility(View.VISIBLE);
			}else{
				text.setText(null);
				text.setVisibility(View.GONE);
			}
		}
		
		text = (TextView)convertView.findViewById(R.id.item_distance);
		if(text != null){
			if(mNearBy){
				// The distance is followed by the localized meter unit, so 350 shows as "350" plus
				// that unit; outside nearby mode the field is cleared and hidden so a recycled row
				// shows no stale distance.
				text.setText(poi.mDistance+mContext.getString(R.string.unit_meter));
				text.setVisibility(View.VISIBLE);
			}else{
				text.setText(null);
				text.setVisibility(View.GONE);
			}
		}
		
		ImageView btnDetail = (ImageView)convertView.findViewById(R.id.item_image_sub);
		if(btnDetail != null)
			btnDetail.setTag(Integer.valueOf(position));
		return convertView;
	}
}
