/*
 * Screen for choosing a weather city. onCreateView wires the title, back button, list, search bar,
 * index strip and parser. setWeatherCity must follow it, since it uses the parser and strip to
 * load city codes from the cache folder, add one index label per code and attach a
 * WeatherCityAdapter. Typing a Chinese keyword switches the adapter to search results and hides
 * the strip, and clearing the text restores both. Picking a city hands it to the listener and pops
 * this view off BaseStack, while group clicks are swallowed and groups are re-expanded after each
 * data change.
 */
package tianditu.com.UiWeather;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvalio.engine.weather.WeatherCity;
import com.fenvalio.engine.weather.WeatherCitysParser;
import com.fenvalio.engine.weather.WeatherCode;
import com.fenvalio.maps.Utils.UtilsFolder;

import java.util.ArrayList;

import tianditu.com.CtrlBase.CtrlSearchBar;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;

public class WeatherCitySelect extends BaseView
							   implements View.OnClickListener,
							   CtrlSearchBar.OnCtrlSearchBarListener,
							   ExpandableListView.OnGroupClickListener,
							   ExpandableListView.OnChildClickListener {
	
	private CtrlSearchBar mSearchBar = null;	
	private ExpandableListView mCityList = null;
	private WeatherCityAdapter mWeatherCityAdapter = null;
	
	private LinearLayout mWeatherIndex = null;
	private WeatherCitysParser mParser = null;
	private OnWeatherCitySelectListener mListener = null;	

	@Override
	public boolean onCreateView(View view) {
		super.onCreateView(view);
		
		TextView textTitle = (TextView)m_View.findViewById(R.id.text_title);
		textTitle.setText(R.string.weather_citys);
		
		Button button = (Button)m_View.findViewById(R.id.btn_left);
		button.setText(R.string.back);
		button.setOnClickListener(this);
		
		button = (Button)m_View.findViewById(R.id.btn_right);
		// The right button is hidden but keeps its space, since INVISIBLE still takes part in
		// layout.
		button.setVisibility(Button.INVISIBLE);
		
		mCityList = (ExpandableListView)m_View.findViewById(R.id.weather_city_select);	
		mCityList.setOnGroupClickListener(this);
		mCityList.setOnChildClickListener(this);
		
		View searchView = view.findViewById(R.id.searchbar);
		mSearchBar = new CtrlSearchBar(searchView, this, null);
		mSearchBar.setHit(m_Context.getString(R.string.mapdownloadedit_hint));
		
		mWeatherIndex = (LinearLayout)m_View.findViewById(R.id.weather_city_index);
		mParser = new WeatherCitysParser();
		
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_left: {
			// Back pops the last view from BaseStack and shows it.
			BaseView lastView = BaseStack.RemoveLastView();
			BaseStack.SetContentView(lastView);
		} break;
		default: break;
		}
	}
	
	public void setListener(OnWeatherCitySelectListener l) {
		mListener = l;
	}
	
	//回调接口
	public interface OnWeatherCitySelectListener {
		public void onWeatherCitySelect(WeatherCity city);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning true consumes the click, so the list never collapses a group and every
		// expanded group stays open.
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
		// The input is hidden before leaving the screen, and the listener gets the city before the
		// stack pops.
		SetInputVisual(false);		

		WeatherCity city = (WeatherCity)mWeatherCityAdapter.getChild(groupPosition, childPosition);		
		if(mListener != null) {
			mListener.onWeatherCitySelect(city);
		}
		
		BaseView lastView = BaseStack.RemoveLastView();
		BaseStack.SetContentView(lastView);
		
		return true;
	}

	public void setWeatherCity() {
		// Codes are loaded from the cache folder before updateWeatherCode runs on the same folder.
		String strFolder = UtilsFolder.getCachePath(m_Context);
		ArrayList<WeatherCode> locations = mParser.initLoadFile(m_Context, strFolder);		
		mParser.updateWeatherCode(strFolder);
		
		addTextView(locations);
		mWeatherCityAdapter = new WeatherCityAdapter(m_Context, locations);
		// The adapter is built even without a list, but it is only attached and expanded when
		// onCreateView has found the list.
		if(mCityList != null) {
			mCityList.setAdapter(mWeatherCityAdapter);
			notifyDataSetChanged();
		}
	}
	
	public void addTextView(ArrayList<WeatherCode> codes) {
		if(codes == null) {
			return;
		}
	
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				// A label's text is matched case-insensitively against the parser's full code
				// list, and the position of the first match in that list is used as the group to
				// select.
				String strIndex = ((TextView)v).getText().toString();
				if(strIndex == null || strIndex.length() == 0) {
					return;
				}
				
				int iIndex = 0;
				ArrayList<WeatherCode> codes = mParser.getAll();
				for(WeatherCode code : codes) {
					if(strIndex.equalsIgnoreCase(code.mIndex)) {
						mCityList.setSelectedGroup(iIndex);
						break;
					}
					iIndex++;
				}
			}
		};
		
		Resources res = m_Context.getResources();
		ColorStateList colors = res.getColorStateList(R.drawable.btn_index_selector_color);
		int font = res.getDimensionPixelSize(R.dimen.weather_index_font);		
		
		int size = codes.size();
		for(int i=0; i<size; ++i) {
			TextView tvItem = new TextView(m_Context);
			// Each label gets weight 1, so all labels share the strip equally.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			params.weight = 1.0f;
			params.gravity = Gravity.CENTER;
			
			tvItem.setText(codes.get(i).mIndex);
			tvItem.setTextColor(colors);         
			tvItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, font);
			tvItem.setGravity(Gravity.CENTER);
			tvItem.setOnClickListener(listener);
			mWeatherIndex.addView(tvItem, params);
		}
	}
	
	
	@Override
	public void onCtrlSearchBarSearch(String text) {}

	@Override
	public void onCtrlSearchBarKeywordChange(String text, boolean bComplete) {
		int length = text.length();
		if(length == 0) {
			mWeatherIndex.setVisibility(View.VISIBLE);
			mWeatherCityAdapter.setSearchInfo(null, null);
			notifyDataSetChanged();
		} else {
			mWeatherIndex.setVisibility(View.GONE);
			// Non-Chinese text leaves the adapter as it was, so the results of the last Chinese
			// keyword, or the grouped list, stay shown.
			if(mSearchBar.isChineseString(text)) {
				ArrayList<WeatherCity> searchItems = mParser.searchItems(text);
				mWeatherCityAdapter.setSearchInfo(searchItems, text);
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Each group is expanded after the refresh so its rows show without a tap, since group clicks
	 * are consumed; in search mode there is just one group.
	 */
	private void notifyDataSetChanged() {
		mWeatherCityAdapter.notifyDataSetChanged();
		int groupCount = mWeatherCityAdapter.getGroupCount();
		for(int i=0; i<groupCount; ++i) {
			mCityList.expandGroup(i);				
		}
	}
	
}
