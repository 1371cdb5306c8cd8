/*
 * Asks DistrictInfoSearch which district holds one point and checks the names, codes and parent of
 * the district it returns. The listener stores either the result or null for an error code. The
 * test runs the main looper until one entry is there.
 */
package com.fenvalio.engine.DistrictInfo;

import static org.junit.Assert.assertEquals;

import com.fenvalio.engine.NetJobs;
import com.fenvalio.maps.GeoPointEx;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DistrictInfoSearchTest {
	@Test
	public void districtOfAPoint() throws Exception {
		NetJobs.start();
		final List<DistrictInfo> answers = new ArrayList<DistrictInfo>();
		DistrictInfoSearch search = new DistrictInfoSearch(new DistrictInfoSearch.OnGetDistrictInfoListener() {
			public void onGetDistrictInfo(DistrictInfo districtInfo) {
				answers.add(districtInfo);
			}
			public void onGetDistrictInfo(int errorCode) {
				// A null entry marks an error, so reading info.mName below would throw if the
				// search failed.
				answers.add(null);
			}
		});
		// As WeatherForecast asks for the district of the user's position.
		DistrictInfoParams params = new DistrictInfoParams();
		params.mPoint = GeoPointEx.Double2GeoPoint(116.3100, 39.9920);
		params.mMapLevel = 12;
		params.mLevel = 4;
		// The answer comes through the listener only, which is why the test runs the looper
		// afterwards with waitFor.
		search.startSearch(params);
		NetJobs.waitFor(() -> answers.size() == 1);

		DistrictInfo info = answers.get(0);
		assertEquals("海淀区", info.mName);
		assertEquals("北京市海淀区", info.mWholeName);
		assertEquals("110108", info.mGbCode);
		assertEquals("101010200", info.mWeatherCode);
		assertEquals("北京市", info.mParentName);
		assertEquals("110000", info.mParentGbcode);
	}
}
