/*
 * Callback for weather results: a list for a code, or an error code.
 */
package com.fenvalio.engine.weather;

import java.util.ArrayList;

public interface OnGetWeatherListener {

	void onGetWeather(String code, ArrayList<WeatherInfo> weatherInfo);
	
	void onGetWeather(int errorCode);
}
