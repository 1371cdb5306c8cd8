/*
 * Looks up bus data by numeric uuid through one reused BusUuidSearch. The listener puts each line,
 * station or error text into one list in arrival order, and each step waits for that list to grow
 * by one. Uuid 1001 comes back as a line and 2203 as a station, so the reply decides which
 * callback runs.
 */
package com.fenvalio.engine.BusUuidSearch;

import static org.junit.Assert.assertEquals;

import com.fenvalio.engine.NetJobs;
import com.fenvalio.engine.PoiSearch.PoiInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusUuidSearchTest {
	@Test
	public void busLineAndStationByUuid() throws Exception {
		NetJobs.start();
		// Errors are stored as text, so a failed lookup still ends the wait but then makes the
		// cast to LineDetail or PoiInfo throw.
		final List<Object> answers = new ArrayList<Object>();
		BusUuidSearch search = new BusUuidSearch(new BusUuidSearch.OnGetBusUuidListener() {
			public void onGetBusUuidError(int nUuid, int nError) {
				answers.add(nUuid + " error " + nError);
			}
			public void onGetBusStation(int nUuid, PoiInfo stationinfo, int nError) {
				answers.add(stationinfo);
			}
			public void onGetBusLine(int nUuid, LineDetail lineDetail, int nError) {
				answers.add(lineDetail);
			}
		});
		// As SearchResult opens a line from its uuid text.
		search.startSearch(Integer.valueOf("1001").intValue());
		NetJobs.waitFor(() -> answers.size() == 1);
		LineDetail line = (LineDetail) answers.get(0);
		// The uuid parsed from the text "1001" comes back as the line's own uuid.
		assertEquals(1001, line.getLindUuid());
		assertEquals("1路", line.getLineName());
		assertEquals("西单→国贸", line.getLinePath());
		assertEquals(6, line.getStationCount());
		assertEquals("天安门东", line.getLineStation(2).mStationName);
		assertEquals(6, line.getPoints().size());

		// The same search object is reused, so the second answer lands at index 1.
		search.startSearch(2203);
		NetJobs.waitFor(() -> answers.size() == 2);
		PoiInfo station = (PoiInfo) answers.get(1);
		assertEquals("中关村", station.mStrName);
		assertEquals("2203", station.mStationUuid);
		// The longitude is a double, so it is compared within 1e-9.
		assertEquals(116.316, station.mDx, 1e-9);
		assertEquals(1, station.mBusLine.size());
		assertEquals("332路(颐和园-动物园)", station.mBusLine.get(0).mLineName);
		assertEquals("1003", station.mBusLine.get(0).mUuid);
	}
}
