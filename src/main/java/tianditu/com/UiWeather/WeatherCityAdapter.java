/*
 * Backs the city list in two modes, selected by whether search results are set. Without them, each
 * WeatherCode is a group whose mCitys are its children. With them, there is one group holding
 * every result, headed by a tip showing the key and result count. setSearchInfo switches modes,
 * and passing null returns to the grouped view. Child rows and the search header colour the first
 * occurrence of the key, and the adapter never notifies the list itself.
 */
package tianditu.com.UiWeather;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fenvalio.engine.weather.WeatherCity;
import com.fenvalio.engine.weather.WeatherCode;

import java.util.ArrayList;
import java.util.Locale;

import tianditu.com.R;

public class WeatherCityAdapter extends BaseExpandableListAdapter {

	private Context m_Context;
	private ArrayList<WeatherCode> weatherGroups = null;
	private ArrayList<WeatherCity> mSearchCitys = null;
	private String mKey = null;
	
	public WeatherCityAdapter(Context context, ArrayList<WeatherCode> groups) {
		m_Context = context;
		weatherGroups = groups;
	}
	
	public void setSearchInfo(ArrayList<WeatherCity> citys, String strKey) {
		mSearchCitys = citys;
		mKey = strKey;
	}
	
	/**
	 * In search mode groupPosition is ignored, since the single group owns the whole result list.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		Object obj = null;
		if(mSearchCitys != null) {
			obj = mSearchCitys.get(childPosition);
		} else if(weatherGroups == null) {
			obj = null;
		} else {
			WeatherCode wcode = (WeatherCode)getGroup(groupPosition);
			obj = wcode.mCitys.get(childPosition);
		}
		
		return obj;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = View.inflate(m_Context, R.layout.ctrllist_item, null);
		}
		
		WeatherCity weatherItem = (WeatherCity)getChild(groupPosition, childPosition);
		TextView btn = (TextView)convertView.findViewById(R.id.item_name_stand);
	
		// A null or empty key shows the plain name; otherwise the first match is coloured, e.g. a
		// key of length 2 found at index 3 colours characters 3 and 4 (span end 5, exclusive).
		if(mKey == null || mKey.length() == 0) {
			btn.setText(weatherItem.mCityName);
		} else {
			int iStart = weatherItem.mCityName.indexOf(mKey);
			int iLen = mKey.length();
			if(iStart == -1 || iLen == 0) {
				btn.setText(weatherItem.mCityName);
			} else {
				int color = m_Context.getResources().getColor(R.color.tx_list_hightlight);
				SpannableStringBuilder spb = new SpannableStringBuilder(weatherItem.mCityName);
				ForegroundColorSpan fcs = new ForegroundColorSpan(color);
				spb.setSpan(fcs, iStart, iStart + iLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				btn.setText(spb);
			}
		}
	
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		int itemCount = 0;
		// Search results count as children even when the list is empty, giving a single group with
		// zero children.
		if(mSearchCitys != null) {
			itemCount = mSearchCitys.size();
		} else if(weatherGroups != null) {
			WeatherCode wcode = (WeatherCode)getGroup(groupPosition);
			// A code with no city list yields zero children rather than failing.
			if(wcode.mCitys != null) {
				itemCount = wcode.mCitys.size();
			}
		}
		
		return itemCount;
	}

	public Object getGroup(int groupPosition) {
		Object obj = null;
		if(mSearchCitys != null) {
			// The search result list itself stands as the one group object.
			obj = mSearchCitys;
		} else if(weatherGroups == null) {
			obj = null;
		} else {
			obj = weatherGroups.get(groupPosition);
		}
	
		return obj;
	}

	public int getGroupCount() {
		int itemCount = 0;
	
		if(mSearchCitys != null) {
			itemCount = 1;
		} else if(weatherGroups == null) {
			itemCount = 0;
		} else {
			itemCount = weatherGroups.size();
		}
	
		return itemCount;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = View.inflate(m_Context, R.layout.ctrllist_group, null);
		}
		
		TextView text = (TextView)convertView.findViewById(R.id.tx_groupitem);
		if(mSearchCitys != null) {
			String format = m_Context.getString(R.string.weather_search_tips);
			// The tip format receives the key and the result count; the key is then found in the
			// formatted text to colour it red, and if it is absent the plain tip stays.
			String strTips = String.format(Locale.getDefault(), format, mKey, mSearchCitys.size());			
			text.setText(strTips);
			
			int iStart = strTips.indexOf(mKey);
			int iLen = mKey.length();
			if(iStart != -1 && iLen != 0) {
				SpannableStringBuilder spb = new SpannableStringBuilder(strTips);				
				ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
				spb.setSpan(fcs, iStart, iStart + iLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				text.setText(spb);
			}
		} else {
			WeatherCode wcode = (WeatherCode)getGroup(groupPosition);
			// In grouped mode the row is titled with the code's index text.
			text.setText(wcode.mIndex);
		}		
		
		return convertView;
	}


	public boolean hasStableIds() {
		return false;
	}


	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
}
