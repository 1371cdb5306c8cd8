/*
 * Drives a search-history list: the stored history is filtered by keyword into mData, and the list
 * shows those entries followed by one extra "clear history" row. Counting, item lookup and view
 * type all treat the last position as that clear row. The two rows are styled only when inflated,
 * so the two view types keep recycled history rows and clear rows apart. Item text is coloured
 * where mKey occurs in it.
 */
package tianditu.com.UiPoiSearch.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import java.util.ArrayList;

import tianditu.com.R;

public class HistroyAdapter extends BaseAdapter{
	/**
	 * Type 0 is a history entry and type 1 the trailing clear row; getViewTypeCount relies on
	 * CLEAR being the highest value.
	 */
	public static final int	 ITEM_TYPE_HISTROY			= 0;
	public static final int	 ITEM_TYPE_CLEAR			= 1;
	protected Context		 mContext;
	private ArrayList<String> mHistory  = null;
	private ArrayList<String> mData     = null;
	protected String		 mKey;
	
	public HistroyAdapter(Context context){
		mContext = context;
		mHistory = new ArrayList<String>();
		mData = new ArrayList<String>();
	}
	
	public void setHistroy(ArrayList<String> arrHistory){
		 // The list is kept by reference, so clearHistroy later empties the caller's list as well;
		 // mData does not change until setKeyword runs.
		 mHistory = arrHistory;
	}
	public void clearHistroy(){
		mHistory.clear();
		mData.clear();
	}
	
	public ArrayList<String> getHistroy(){
		return mHistory;
	}
	public void setKeyword(String keyword){
		mData.clear();
		// Matching is a case-sensitive substring test: with history ["bank", "park"] and keyword
		// "ark", mData becomes ["park"] and getCount returns 2. A null or empty keyword shows the
		// whole history.
		if(keyword != null && keyword.length() != 0){
			String temp ;
			for(int i=0;i< mHistory.size();i++){
				temp = mHistory.get(i);
				if(temp.contains(keyword)){
					mData.add(temp);
				}
			}
		}else{
			mData.addAll(mHistory);
		}
	}
	@Override                                     
	public int getCount() {
		return getDataCount();
	}
	protected int getDataCount() {
		// One is added for the clear row only when there is at least one entry, so an empty list
		// shows nothing rather than a lone clear row.
		return  (mData == null || mData.size() == 0 )?0:mData.size()+1;
	}
	
	@Override
	public Object getItem(int position) {
		return getData(position);
	}
	protected String getData(int position) {
		int size = getDataCount();
		if(mData == null)
			return null;
		// The last position maps to the localized clear-history text instead of an entry of mData.
		if(position == size-1)
			return mContext.getString(R.string.search_clear_history);
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		String item = (String)getItem(position);
		return getView(position,type,item,convertView,parent);
	}
	protected View getView(int position, int type,String item, View convertView, ViewGroup parent) {
		TextView text;
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.ctrllist_item, null);
			text = (TextView)convertView.findViewById(R.id.item_name_stand);
			// Size, colour and centring are applied only at inflation, so correct reuse depends on
			// the list recycling views per type.
			if(type == ITEM_TYPE_CLEAR){
				float fontSize = mContext.getResources().getDimensionPixelSize(R.dimen.list_sec);
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);
				ColorStateList colors = mContext.getResources().getColorStateList(R.drawable.list_item_sub_selector_color);
				text.setTextColor(colors);
				text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);  
			}else{
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_histroy, 0, 0, 0);
			}
		}
		text = (TextView)convertView.findViewById(R.id.item_name_stand);
		setText(text,item);
		return convertView;
	}
	protected void setText(TextView textView,String item){
		// Plain text is used unless a non-empty key occurs in the item; otherwise only its first
		// occurrence is coloured.
		if(mKey == null || mKey.length() <= 0 || item.indexOf(mKey) < 0){
			textView.setText(item);
			return;
		}

		int color = mContext.getResources().getColor(R.color.tx_list_hightlight);
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(item);
		strBuilder.setSpan(new ForegroundColorSpan(color), item.indexOf(mKey), item.indexOf(mKey)+mKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(strBuilder, BufferType.SPANNABLE);
	}
	
	@Override
	public int getItemViewType(int position) {
		int size = getCount();
		
		// Only position getCount()-1 is the clear row; every other position is a history entry.
		return position == size-1 ? ITEM_TYPE_CLEAR:ITEM_TYPE_HISTROY;
	}
	
	@Override
	public int getViewTypeCount() {
		return ITEM_TYPE_CLEAR+1;
	}
}
