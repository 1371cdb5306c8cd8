/*
 * Shows a one-day weather forecast for a city, taken from saved settings, from a district lookup
 * of the user's map position, or from a city-picker view. The district lookup answers through
 * onGetDistrictInfo, which stores and persists the city and then starts a weather query. That
 * query answers through onGetWeather, which fills the screen from the first forecast entry. mCity
 * is the city both callbacks check against. Each search first shows a spinner and a status tip,
 * and the callbacks later stop the spinner and replace the tip.
 */
package tianditu.com.UiWeather;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvalio.engine.DistrictInfo.DistrictInfo;
import com.fenvalio.engine.DistrictInfo.DistrictInfoParams;
import com.fenvalio.engine.DistrictInfo.DistrictInfoSearch;
import com.fenvalio.engine.weather.OnGetWeatherListener;
import com.fenvalio.engine.weather.WeatherCity;
import com.fenvalio.engine.weather.WeatherInfo;
import com.fenvalio.engine.weather.WeatherProtocol;

import java.util.ArrayList;

import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiMap.UiMap;
import tianditu.com.UserData.UserSettingsShareData;

public class WeatherForecast extends BaseView implements View.OnClickListener, DistrictInfoSearch.OnGetDistrictInfoListener, OnGetWeatherListener, WeatherCitySelect.OnWeatherCitySelectListener{
	/**
	 * Each entry lists, comma-separated, the weather image codes that share one background;
	 * getBackID uses the entry's index i to pick drawable bg_weather_i.
	 */
	private static final String[] mWeatherBgCode = new String[]{
			//bg_weather_0.png
			"0",
			//bg_weather_1.png
			"1",
			//bg_weather_2.png
			"2",
			//bg_weather_3.png
			"3,6,7,8,9,10,11,12,19,21,22,23,24,25",
			//bg_weather_4.png
			"4,5",
			//bg_weather_5.png
			"13,14,15,16,17,26,27,28",
			//bg_weather_6.png
			"18",
			//bg_weather_7.png
			"20,29,30,31,53",
	};
	
	
	/**
	 * Both searchers are created on the first search and then reused, with cancelSearch called on
	 * the instance before each new startSearch.
	 */
	public DistrictInfoSearch mDistrictInfoSearch = null;
	public WeatherProtocol mWeatherSeach = null;
	
	/**
	 * The city currently shown; it is persisted through UserSettingsShareData whenever it changes
	 * and read back in onCreateView.
	 */
	private WeatherCity mCity = null;
	/**
	 * The last city resolved from the device position, so the locate button can switch back to it
	 * without another lookup.
	 */
	private WeatherCity mLocaleCity = null;
	/**
	 * The full list from the last accepted weather reply; only entry 0 is displayed.
	 */
	ArrayList<WeatherInfo> mWeatherInfos= null;
	
	private ImageView mAnimImage = null;
	
	/**
	 * mViewInfo and mTips are shown alternately by setTipsInfo.
	 */
	private View mViewInfo = null;
	private TextView mTips = null;
	
	@Override
	public boolean onCreateView(View view) {
		super.onCreateView(view);
		
		TextView city = (TextView) m_View.findViewById(R.id.tool_weather_city);
		city.setOnClickListener(this);
		TextView citySwitch = (TextView) m_View.findViewById(R.id.tool_weather_switch);
		citySwitch.setOnClickListener(this);
		mAnimImage = (ImageView) m_View.findViewById(R.id.tool_weather_spinner);
		mAnimImage.setVisibility(View.GONE);
		TextView refresh = (TextView) m_View.findViewById(R.id.tool_weather_refresh);
		refresh.setOnClickListener(this);
		ImageView btnLocale = (ImageView) m_View.findViewById(R.id.btn_locale);
		btnLocale.setOnClickListener(this);
		
		mViewInfo = m_View.findViewById(R.id.layout_info);
		mTips = (TextView) m_View.findViewById(R.id.text_tips); 
		
		// Starts from the blank panel before any search, so no stale text shows while waiting.
		setNoData();
		
		// A saved city is queried directly; with none, the city is found from the position first.
		mCity = UserSettingsShareData.GetWeatherInfo();
		if(mCity == null){
			searchLocaleCode();
		}
		else{
			searchWeatherCode(mCity.mCityName, mCity.mWeatherCode);
		}
		
		return true;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.tool_weather_city:
		case R.id.tool_weather_switch:{
			WeatherCitySelect view_city = (WeatherCitySelect) BaseStack.CreateViewAndAddView(WeatherCitySelect.class, R.layout.settings_weather_city);
			view_city.setListener(this);
			view_city.setWeatherCity();
			BaseStack.SetContentView(view_city);
			break;
		}
		case R.id.btn_left:{
			// Pops the last view off the stack and shows the view beneath it.
			BaseView view_head = BaseStack.RemoveLastView();
			BaseStack.SetContentView(view_head);
			break;
		}
		case R.id.tool_weather_refresh:{
			if(mCity == null){
				searchLocaleCode();
			}
			else{
				searchWeatherCode(mCity.mCityName, mCity.mWeatherCode);
			}
			break;
		}
		case R.id.btn_locale:{
			// With no located city yet, this runs the full locate-then-query path; otherwise it
			// reuses the stored result and makes it the saved city.
			if(mLocaleCity == null){
				searchLocaleCode();
			}
			else{
				mCity = mLocaleCity;
				UserSettingsShareData.SetWeatherInfo(mCity);
				searchWeatherCode(mCity.mCityName, mCity.mWeatherCode);
			}
			break;
		}
		}
	}
	
	
	/**
	 * Non-empty text replaces the info panel with the tip, while null or empty hides the tip and
	 * shows the panel; INVISIBLE keeps the layout's space reserved in both states.
	 */
	private void setTipsInfo(String tips){
		if(tips != null && tips.length() != 0){
			mTips.setText(tips);
			mTips.setVisibility(View.VISIBLE);
			mViewInfo.setVisibility(View.INVISIBLE);
		}
		else{
			mTips.setText(null);
			mTips.setVisibility(View.INVISIBLE);
			mViewInfo.setVisibility(View.VISIBLE);
		}
	}
	
	private void searchLocaleCode(){
		// Without a known position only the tip changes; mCity and mLocaleCity are kept and no
		// lookup starts.
		if(UiMap.getMyPosition() == null){
			setTipsInfo(m_Context.getString(R.string.weather_locate_tips_failed));
			return;
		}
		
		// Cleared before setNoData so the city label is blanked while locating.
		mCity = null;
		mLocaleCity = null;
		
		setNoData();
		
		Animation anim = AnimationUtils.loadAnimation(mAnimImage.getContext(), R.anim.anim_refresh);
		mAnimImage.startAnimation(anim);
		mAnimImage.setVisibility(View.VISIBLE);
		
		DistrictInfoParams params = new DistrictInfoParams();
		
		params.mPoint = UiMap.getMyPosition();
		if(params.mPoint == null){
			params.mPoint = UiMap.getMapView().getMapCenter();
		}
		params.mMapLevel = UiMap.getMapView().getZoomLevel();
		params.mLevel = 4;
		
		// Replaces the failure tip that setNoData has just set.
		setTipsInfo(m_Context.getString(R.string.weather_locating));
		
		if(mDistrictInfoSearch == null){
			mDistrictInfoSearch = new DistrictInfoSearch(this);
		}
		else{
			mDistrictInfoSearch.cancelSearch();
		}
		
		mDistrictInfoSearch.startSearch(params);
		
		Log.i("weather", "DistrictInfoSearch startSearch");
	}
	
	private void searchWeatherCode(String city, String weatherCode){
		Log.i("weather", "searchWeatherCode weatherCode = " + weatherCode);
		
		// An empty code starts no query and leaves the spinner and tip as they are.
		if(weatherCode == null || weatherCode.length() == 0){
			return;
		}
		
		Animation anim = AnimationUtils.loadAnimation(mAnimImage.getContext(), R.anim.anim_refresh);
		mAnimImage.startAnimation(anim);
		mAnimImage.setVisibility(View.VISIBLE);
		
		setTipsInfo(m_Context.getString(R.string.weather_searching));
		
		if(mWeatherSeach == null){
			mWeatherSeach = new WeatherProtocol(this);
		}
		else{
			mWeatherSeach.cancelSearch();
		}
		
		mWeatherSeach.startSearch(weatherCode);
		
		Log.i("weather", "WeatherProtocol startSearch code = " + weatherCode);
	}

	
	@Override
	public void onGetDistrictInfo(DistrictInfo info) {
		Log.i("weather", "onGetDistrictInfo info = " + info);
		
		mAnimImage.clearAnimation();
		mAnimImage.setVisibility(View.INVISIBLE);
		
		// A district without a weather code cannot be queried, so it counts as a failed lookup.
		if(info == null || info.mWeatherCode == null || info.mWeatherCode.length() == 0){
			setTipsInfo(m_Context.getString(R.string.weather_city_search_failed));
		}
		else{
			mCity = new WeatherCity();
			mCity.mGbCode = info.mGbCode;
			mCity.mCityName = info.mName;
			mCity.mWeatherCode = info.mWeatherCode;
			
			mLocaleCity = mCity;
			
			UserSettingsShareData.SetWeatherInfo(mCity);
			
			// Redraws the blank panel so the new city name shows while its weather loads.
			setNoData();
			
			searchWeatherCode(mCity.mCityName, mCity.mWeatherCode);
		}
	}

	@Override
	public void onGetDistrictInfo(int errCode) {
		Log.i("weather", "onGetDistrictInfo errCode = " + errCode);
		
		setTipsInfo(m_Context.getString(R.string.weather_city_search_failed));
		
		mAnimImage.clearAnimation();
		mAnimImage.setVisibility(View.INVISIBLE);
		
		mCity = null;
		mLocaleCity = null;
		
		setNoData();
	}

	@Override
	public void onGetWeather(String weatherCode,
			ArrayList<WeatherInfo> weatherInfos) {
		Log.i("weather", "onGetWeather weatherCode = " + weatherCode);
		Log.i("weather", "onGetWeather weatherInfos = " + weatherInfos);
		
		mAnimImage.clearAnimation();
		mAnimImage.setVisibility(View.INVISIBLE);
		
		// A reply is used only if its code matches mCity's. A reply for a city replaced while the
		// query ran is discarded, and the blank panel with the failure tip is shown instead.
		if(mCity != null && weatherCode.equals(mCity.mWeatherCode)){ 
			mWeatherInfos = weatherInfos;
			
			// An empty list only changes the tip; the panel is hidden, not cleared.
			if(weatherInfos.size() == 0){
				setTipsInfo(m_Context.getString(R.string.weather_loadcitys_failed));
			}
			else{
				setTodayData(weatherInfos.get(0));
			}
		}
		else{
			setNoData();
		}
	}

	@Override
	public void onGetWeather(int errCode) {
		Log.i("weather", "onGetWeather errCode = " + errCode);
		
		mAnimImage.clearAnimation();
		mAnimImage.setVisibility(View.INVISIBLE);
		
		setNoData();
	}

	@Override
	public void onWeatherCitySelect(WeatherCity city) {
		// A null selection changes nothing.
		if(city != null) {
			mCity = city;
			UserSettingsShareData.SetWeatherInfo(mCity);
			searchWeatherCode(city.mCityName, city.mWeatherCode);
		}
	}
	
	/**
	 * Resets every field of the panel, but the city label keeps mCity's name if one is set. It
	 * ends by showing the failure tip, so callers that start a search must set their own tip
	 * afterwards.
	 */
	private void setNoData(){
		ImageView imageView = (ImageView) m_View.findViewById(R.id.image_back);
		imageView.setImageResource(R.drawable.bg_weather_0);
		
		TextView textView = (TextView) m_View.findViewById(R.id.tool_weather_date);
		textView.setText("");
		
		textView = (TextView) m_View.findViewById(R.id.tool_weather_city);
		if(mCity != null) {
			textView.setText(mCity.mCityName);
		}
		else {
			textView.setText("");
		}
		
		textView = (TextView) m_View.findViewById(R.id.tool_weather_wind);
		textView.setText(null);
		
		textView = (TextView) m_View.findViewById(R.id.tool_weather_temperature);
		textView.setText(null);
		
		imageView = (ImageView) m_View.findViewById(R.id.tool_weather_image);
		imageView.setImageResource(0);
		
		setTipsInfo(m_Context.getString(R.string.weather_search_failed));
	}
	
	
	/**
	 * Compares the weather's code with mCity's code, not with the city argument; any null gives
	 * false.
	 */
	private boolean isEqualCity(WeatherInfo weather, WeatherCity city){
		return weather != null && mCity != null
				&& weather.mWeatherCode != null && mCity.mWeatherCode != null 
				&& weather.mWeatherCode.equals(mCity.mWeatherCode);
	}
	
	private void setTodayData(WeatherInfo weather) {
		//检测是否改变过城市，如果改变过城市，继续搜索当前天气，搜完后回到本函数，本函数检测已经是更换城市的结果，就不设置天气了
		if(isEqualCity(weather, mCity)) {
			// The image code of the first slot picks both the background and the icon; for
			// example, code 5 gives bg_weather_4 and d5.
			int iImageID = weather.getImage(0);
			ImageView imageView = (ImageView) m_View.findViewById(R.id.image_back);
			imageView.setImageResource(getBackID(iImageID));
			
			TextView textView = (TextView) m_View.findViewById(R.id.tool_weather_date);
			String date = weather.getDate();
			// Joins the date and the week text with a slash.
			textView.setText(date + "/" + weather.getWeek());
			
			textView = (TextView) m_View.findViewById(R.id.tool_weather_city);
			textView.setText(mCity.mCityName);
			
			textView = (TextView) m_View.findViewById(R.id.tool_weather_wind);
			textView.setText(weather.mWeather + "  " + weather.mWind);
			
			textView = (TextView) m_View.findViewById(R.id.tool_weather_temperature);
			textView.setText(weather.mTemp);
			
			imageView = (ImageView) m_View.findViewById(R.id.tool_weather_image);
			imageView.setImageResource(getImageID(iImageID));
			
			// Null hides the tip and shows the filled panel.
			setTipsInfo(null);
		}
	}
	
	private int getBackID(int id){
		String strID = String.valueOf(id);
		// Searches every group in order. Code 13 is found in entry 5 and yields bg_weather_5,
		// while a code in no group, such as 40, falls through to bg_weather_0.
		for(int i=0; i<mWeatherBgCode.length; i++){
			String[] arrCode = mWeatherBgCode[i].split(",");
			for(String code : arrCode){
				if(code.equals(strID)) {
					// getIdentifier returns 0 when no drawable has that name.
					return m_Context.getResources().getIdentifier("bg_weather_" + i, "drawable", m_Context.getPackageName());
				}
			}
		}
		
		return R.drawable.bg_weather_0;
	}
	
	private int getImageID(int id){
		// -1 means no known weather image
		if(id == -1){
			return R.drawable.d0;
		}
		else{
			// Looks the icon up by name, so code 7 resolves to drawable d7; a missing name yields
			// 0, which leaves the image view empty.
			return m_Context.getResources().getIdentifier("d" + id, "drawable", m_Context.getPackageName());
		}
	}

}
