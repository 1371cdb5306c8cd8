/*
 * Covers two weather features: a forecast fetched for a weather code and decoded into per-day
 * WeatherInfo entries, and the city list that is read from its cached file and then replaced by
 * the server's list once the file is old. Answers arrive later, so each test waits on them with
 * NetJobs.waitFor.
 */
package com.fenvalio.engine.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvalio.engine.NetJobs;
import com.fenvalio.maps.Utils.UtilsFolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	@Test
	public void forecastForAWeatherCode() throws Exception {
		NetJobs.start();
		final ArrayList<String> answers = new ArrayList<String>();
		final ArrayList<WeatherInfo> days = new ArrayList<WeatherInfo>();
		WeatherProtocol protocol = new WeatherProtocol(new OnGetWeatherListener() {
			public void onGetWeather(String code, ArrayList<WeatherInfo> weatherInfo) {
				answers.add(code);
				days.addAll(weatherInfo);
			}
			public void onGetWeather(int errorCode) {
				answers.add("error " + errorCode);
			}
		});
		// startSearch returns true once the request is started, and the listener then gets either
		// the code with its days or an error code, so exactly one answer is awaited.
		assertTrue(protocol.startSearch("101030100"));
		NetJobs.waitFor(() -> answers.size() == 1);

		assertEquals("101030100", answers.get(0));
		assertEquals(4, days.size());
		assertEquals("天津市", days.get(0).mCityName);
		assertEquals("雷阵雨", days.get(0).mWeather);
		assertEquals("多云", days.get(1).mWeather);
		assertEquals("雷阵雨", days.get(2).mWeather);
		assertEquals(4, days.get(0).getImage(1));
		Date today = new Date();
		// The first day's date and weekday are expected to match the current day, so both checks
		// are built from now.
		assertEquals(new SimpleDateFormat("MM月dd日", Locale.US).format(today), days.get(0).getDate());
		String[] weeks = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 for Sunday to 7, hence minus one to index weeks, which starts on
		// Sunday.
		assertEquals(weeks[calendar.get(java.util.Calendar.DAY_OF_WEEK) - 1], days.get(0).getWeek());
	}

	@Test
	public void cityListFromTheAssetThenRefreshedFromTheServer() throws Exception {
		Context context = NetJobs.start();
		// As WeatherCitySelect loads it.
		String folder = UtilsFolder.getCachePath(context);
		WeatherCitysParser parser = new WeatherCitysParser();
		parser.initLoadFile(context, folder);
		// Before the refresh the list holds two cities and has no match for 海淀.
		assertEquals(2, parser.getAll().size());
		assertEquals(0, parser.searchItems("海淀").size());

		File file = new File(folder + "weathercode.json");
		// Backdating the file two days makes it count as stale for updateWeatherCode; the wait
		// ends when its modification time falls within the last hour, which shows it has been
		// rewritten.
		file.setLastModified(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
		parser.updateWeatherCode(folder);
		NetJobs.waitFor(() -> System.currentTimeMillis() - file.lastModified() < 3600 * 1000L);

		// Reloading picks up the rewritten file: four cities, 海淀 with its code, and "B" as the
		// first index.
		parser.initLoadFile(context, folder);
		ArrayList<WeatherCity> found = parser.searchItems("海淀");
		assertEquals(1, found.size());
		assertEquals("101010200", found.get(0).mWeatherCode);
		assertEquals("B", parser.getAll().get(0).mIndex);
		assertEquals(4, parser.getAll().size());
	}
}
