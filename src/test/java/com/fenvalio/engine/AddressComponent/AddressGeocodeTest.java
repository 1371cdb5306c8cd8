/*
 * Checks reverse geocoding of one point. An AddressGeocode is built with a listener that stores
 * the reply, the search is started, and the main looper runs until the listener has fired. The
 * test then compares each field of the returned Geocode with the expected address.
 */
package com.fenvalio.engine.AddressComponent;

import static org.junit.Assert.assertEquals;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.engine.NetJobs;
import com.fenvalio.maps.GeoPointEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressGeocodeTest {
	@Test
	public void addressOfAPoint() throws Exception {
		NetJobs.start();
		// The one-element arrays let the anonymous listener hand its result back to the test; done
		// is the flag that waitFor polls.
		final Geocode[] answer = new Geocode[1];
		final boolean[] done = { false };
		AddressGeocode geocode = new AddressGeocode(new AddressGeocode.OnGetGeocodeListener() {
			public void onGetGeocode(GeoPoint gp, Geocode geoCode) {
				answer[0] = geoCode;
				done[0] = true;
			}
		});
		// 89 m south of 天安门, 100 m north of 长安街.
		geocode.startSearch(GeoPointEx.Double2GeoPoint(116.3975, 39.9079));
		NetJobs.waitFor(() -> done[0]);

		Geocode address = answer[0];
		assertEquals(0, address.mStatus);
		assertEquals("北京市东城区长安街", address.mFullName);
		assertEquals("天安门", address.mPoiName);
		assertEquals(89, address.mPoiDistance);
		assertEquals("南", address.mPoiPosition);
		assertEquals("长安街", address.mRoad);
		assertEquals(100, address.mRoadDistance);
		assertEquals("北京市", address.mCity);
		// The reply carries the queried point: latitude 39.9079 in millionths of a degree is
		// 39907900.
		assertEquals(39907900, address.mGeoPoint.getLatitudeE6());
	}
}
