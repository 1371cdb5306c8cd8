/*
 * Adapts bus-line search results (LineInfo) for a paged result list built on SearchListAdapter.
 * mResult collects every loaded page and mPageResult holds only the latest page. setAllResult
 * starts a new result set and must run before addPageResult, which appends the next page.
 * updateItemView binds one row showing a numbered line name, a formatted station count and a
 * detail icon. Clicking the icon reports the row's index and LineInfo to the listener.
 */
package tianditu.com.UiPoiSearch.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvalio.engine.PoiSearch.LineInfo;

import java.util.ArrayList;
import java.util.Locale;

import tianditu.com.R;

public class BusLineAdapter extends SearchListAdapter{
	public BusLineAdapter(Context context , OnSearchListAdapterClickListener listener){
		super(context,listener);
	}

	
		//列表数据
	public ArrayList<LineInfo> mResult = null;	
		//当前页数据
	public ArrayList<LineInfo> mPageResult = null;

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
		return (mPageResult == null)? null : mPageResult.get(index);
	}
	@Override
	public boolean setPageResult(ArrayList<?> poiInfo) {
		// Null or empty input returns false and leaves the previous page untouched, so callers
		// neither append it nor count a page.
		if(poiInfo == null || poiInfo.size() == 0)
			return false;
		if(mPageResult == null)
			mPageResult = new ArrayList<LineInfo>();
		else
			mPageResult.clear();
		for(int i= 0;i< poiInfo.size();i++){
			// Each entry is wrapped in a new LineInfo built from the incoming one, so the page
			// list does not hold the caller's list entries.
			LineInfo item = new LineInfo(((LineInfo)poiInfo.get(i)));
			mPageResult.add(item);
		}
		return true;
	}
	@Override
	public void setAllResult(ArrayList<?> poiInfo) {
		if(mResult == null)
			mResult = new ArrayList<LineInfo>();
		// The full list is emptied even when the new page turns out empty; in that case
		// mPageResult keeps its old contents and mPageNum is not reset.
		mResult.clear();
		if(setPageResult(poiInfo)){
			mResult.addAll(mPageResult);
			mPageNum = 0;
		}
	}
	@Override
	public void addPageResult(ArrayList<?> poiInfo) {
		if(setPageResult(poiInfo)){
			// mResult must already exist here, so setAllResult has to be called before the first
			// append.
			mResult.addAll(mPageResult);
			mPageNum ++;
		}
	}
	@Override
	public void removePageResult() {
		int iStart = getStart();
		int iEnd = iStart+mPageCnt;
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
	public View updateItemView(Context context, View convertView, final int position){
		if(convertView == null){
			convertView = View.inflate(context, R.layout.ctrllist_item_busline, null);
			ImageView btnDetail = (ImageView)convertView.findViewById(R.id.item_image_sub);
			if(btnDetail != null){
				// The listener is attached once per inflated row and reads the position from the
				// view's tag, not the captured parameter, because a recycled row is rebound to
				// other positions.
				btnDetail.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(mListener != null){
							int position = Integer.parseInt(v.getTag().toString());
							int index = (int) getItemId(position);
							LineInfo poi = (LineInfo) getItem(position);
							mListener.onClickSearchListDetail(index, poi);
						}
					}
				});
			}	
		}
		
		final LineInfo info = (LineInfo) getItem(position);
		// The shown number is the item id plus one, so id 0 appears as "1.<line name>".
		final long id = getItemId(position)+1;
		TextView text = (TextView)convertView.findViewById(R.id.item_name_stand);
		if(text != null)
			text.setText(String.format(Locale.getDefault(), "%d.%s", id, info.mLineName));
		
		text = (TextView)convertView.findViewById(R.id.item_name_sub);
		if(text != null){
			String format = context.getString(R.string.search_busline_stationcount);
			String value = String.format(Locale.getDefault(), format, info.mStationNum);
			text.setText(value);
		}
		
		ImageView btnDetail = (ImageView)convertView.findViewById(R.id.item_image_sub);
		if(btnDetail != null)
			btnDetail.setTag(Integer.valueOf(position));
		return convertView;
	}
}
