/*
 * Drives PoiSearch through its kinds of reply: keyword pages, a nearby search, suggestions, counts
 * per city, a city area, bus lines and an empty keyword. The Answers listener turns each callback
 * into one text line and keeps the last payload of that kind. A test therefore waits for a number
 * of lines and then checks both the line and the payload. The map helper lays out a MapView at a
 * fixed size, zoom and centre, and the search parameters are given that map.
 */
package com.fenvalio.engine.PoiSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.engine.NetJobs;
import com.fenvalio.engine.TiandituSoftParam;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each search as SearchPoi and SearchResult start it, on a map of 480 x 800 pixels. */
@RunWith(RobolectricTestRunner.class)
public class PoiSearchTest {
	/** Records each callback as one line. */
	static class Answers implements OnGetPoiResultListener {
		/**
		 * There is one entry per callback in arrival order, for example "pois 14 0" for 14 hits
		 * and return code 0.
		 */
		final List<String> lines = new ArrayList<String>();
		/**
		 * Only the latest payload of each kind is kept; a later callback of the same kind
		 * overwrites it.
		 */
		ArrayList<PoiInfo> pois;
		PoiStatistics statistics;
		PoiArea area;
		ArrayList<LineInfo> busLines;
		/**
		 * Written by both the POI callback and the bus line callback.
		 */
		PoiPrompt prompt;
		PoiSuggest suggest;

		public void OnGetPoiResultArea(PoiSearch handlePoi, PoiArea poiArea, int iRet) {
			area = poiArea;
			lines.add("area " + iRet);
		}
		public void OnGetPoiResultBusLines(PoiSearch handlePoi, int iAllCount, ArrayList<LineInfo> lBusLines,
				PoiPrompt pPrompt, int iRet) {
			busLines = lBusLines;
			prompt = pPrompt;
			lines.add("lines " + iAllCount + " " + iRet);
		}
		public void OnGetPoiResultCitys(PoiSearch handlePoi, int iAllCount, PoiStatistics lStatistc, int iRet) {
			statistics = lStatistc;
			lines.add("citys " + iAllCount + " " + iRet);
		}
		public void OnGetPoiResultPois(PoiSearch handlePoi, int iAllCount, ArrayList<PoiInfo> lPois, PoiPrompt pPrompt,
				int iRet) {
			pois = lPois;
			prompt = pPrompt;
			lines.add("pois " + iAllCount + " " + iRet);
		}
		public void OnGetPoiResultSuggest(PoiSearch handlePoi, PoiSuggest poiSuggest, int iRet) {
			suggest = poiSuggest;
			lines.add("suggest " + iRet);
		}

		/**
		 * Waits until exactly count callbacks have arrived; if more come in before a check, the
		 * size skips past count and the wait fails after 10 s.
		 */
		void waitFor(int count) {
			NetJobs.waitFor(() -> lines.size() == count);
		}
	}

	static MapView map(Context context, double lon, double lat, int level) {
		MapView map = new MapView(context, "");
		// Without measuring and laying out at 480 x 800, the view has no size.
		map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 480, 800);
		map.getController().setZoom(level);
		// GeoPoint takes latitude first, then longitude, each multiplied by 1e6 and truncated to
		// an int.
		map.getController().setCenter(new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6)));
		return map;
	}

	static String names(List<PoiInfo> pois) {
		List<String> names = new ArrayList<String>();
		for (PoiInfo poi : pois)
			names.add(poi.mStrName);
		return names.toString();
	}

	@Test
	public void keywordSearchInACityPageByPage() throws Exception {
		Context context = NetJobs.start();
		MapView map = map(context, 116.3975, 39.9087, 13);
		Answers answers = new Answers();
		// As SearchPoi starts a search in a chosen city (the city list's answer).
		SearchPOIParams params = new SearchPOIParams();
		// City code 110000 is the city that the prompt later names as 北京市.
		params.setSearchPoi("公交站", 110000, map);
		PoiSearch search = new PoiSearch(answers);
		// 10 is the page size: the first reply holds 10 of the 14 hits.
		assertTrue(search.startSearch(params, 10));
		answers.waitFor(1);
		assertEquals("pois 14 0", answers.lines.get(0));
		assertEquals(10, answers.pois.size());
		assertEquals("北京市", answers.prompt.getPromptType(PoiPrompt.PT_Prompt_City).getAdmin(0).mAdminName);
		PoiInfo first = answers.pois.get(0);
		assertEquals("天安门东", first.mStrName);
		assertEquals(PoiInfo.PT_POITYPE_STATION, first.mPoiType);
		assertEquals("1路(西单-国贸)", first.mBusLine.get(0).mLineName);

		// As SearchResult pages down: its own PoiSearch on a copy of the parameters.
		Answers more = new Answers();
		PoiSearch next = new PoiSearch(more);
		// The copy keeps the first search's keyword and city, while the new PoiSearch reports to
		// its own listener.
		next.setParams(new SearchPOIParams(search.getParams()));
		// Continuing from offset 10 returns the remaining 4 of the 14 hits.
		assertTrue(next.continueSearch(answers.pois.size()));
		more.waitFor(1);
		assertEquals("pois 14 0", more.lines.get(0));
		assertEquals(4, more.pois.size());
		// Nearest the view's centre first: the far end of the subway and of the 332 bus.
		assertEquals("[中关村, 北京大学东门, 北京大学西门, 颐和园]", names(more.pois));
	}

	@Test
	public void nearbySearch() throws Exception {
		Context context = NetJobs.start();
		MapView map = map(context, 116.3975, 39.9087, 13);
		Answers answers = new Answers();
		// As SearchPoi searches near a chosen POI, within its NEARBY_DISTANCE.
		PoiInfo nearby = new PoiInfo();
		nearby.mStrName = "天安门";
		nearby.mDx = 116.3975;
		nearby.mDy = 39.9087;
		nearby.mDistance = 1000;
		SearchPOIParams params = new SearchPOIParams();
		// The 1000 stored in mDistance is passed on as the radius.
		params.setSearchAround("公交站", nearby, nearby.mDistance, map);
		new PoiSearch(answers).startSearch(params, 10);
		answers.waitFor(1);

		assertEquals("pois 2 0", answers.lines.get(0));
		assertEquals("[天安门东, 天安门西]", names(answers.pois));
		// Distances are measured from the chosen POI, nearest first: 428, then 586.
		assertEquals(428, answers.pois.get(0).mDistance);
		assertEquals(586, answers.pois.get(1).mDistance);
	}

	@Test
	public void suggestionsWhileTyping() throws Exception {
		Context context = NetJobs.start();
		MapView map = map(context, 117.2, 39.125, 13);
		Answers answers = new Answers();
		// As SearchPoi asks while the keyword changes, cancelling the earlier request.
		PoiSearch suggest = new PoiSearch(answers);
		SearchPOIParams params = new SearchPOIParams();
		params.setSearchSuggest("天", map);
		suggest.startSearch(params, 10);
		// The first request is cancelled just after it starts, so only the second keyword may
		// answer.
		suggest.cancelSearch();
		params = new SearchPOIParams();
		params.setSearchSuggest("天津", map);
		suggest.startSearch(params, 10);
		answers.waitFor(1);
		// Settling another 200 ms catches any late reply to the cancelled "天" request, which would
		// add a second line.
		NetJobs.settle(200);

		assertEquals("[suggest 0]", answers.lines.toString());
		List<String> names = new ArrayList<String>();
		for (PoiSuggest.PoiSuggestItem item : answers.suggest.getSuggest())
			names.add(item.mName + " " + item.mCityCode);
		assertEquals("[天津图书大厦 120000, 天津站 120000, 天津文化中心公园 120000]", names.toString());
	}

	@Test
	public void countsPerCityWhenTheViewHasNone() throws Exception {
		Context context = NetJobs.start();
		// Far from both cities.
		MapView map = map(context, 114.5, 38.0, 12);
		Answers answers = new Answers();
		SearchPOIParams params = new SearchPOIParams();
		// City code 0 leaves the city open; with no hits in view, the reply is a count per city
		// instead of a POI list.
		params.setSearchPoi("公园", 0, map);
		new PoiSearch(answers).startSearch(params, 10);
		answers.waitFor(1);

		// 8 is the total of the group sizes: 1 + 2 + 1 + 1 in Beijing's districts plus 3 in
		// Tianjin.
		assertEquals("citys 8 0", answers.lines.get(0));
		List<String> groups = new ArrayList<String>();
		for (PoiStatistics.SearchDistrict district : answers.statistics.getGroups())
			groups.add(district.mCityName + " " + district.mCityCode + " " + district.mPoiSize);
		// The rows with code 0 carry size 0: the 北京市 heading and the 其它 row.
		assertEquals("[北京市 0 0, 东城区 110101 1, 西城区 110102 2, 海淀区 110108 1, 朝阳区 110105 1, 其它 0 0, "
				+ "天津市 120000 3]", groups.toString());
		assertEquals("公园", answers.statistics.getKeyword());
	}

	@Test
	public void keywordNamingACityGivesItsArea() throws Exception {
		Context context = NetJobs.start();
		MapView map = map(context, 116.3975, 39.9087, 13);
		Answers answers = new Answers();
		SearchPOIParams params = new SearchPOIParams();
		// A keyword that names a city gives an area reply instead of POIs.
		params.setSearchPoi("天津", 0, map);
		new PoiSearch(answers).startSearch(params, 10);
		answers.waitFor(1);

		assertEquals("area 0", answers.lines.get(0));
		assertEquals("天津市", answers.area.getName());
		assertEquals(10, answers.area.getMapLevel());
		// The area's centre latitude is 39.125 degrees in millionths.
		assertEquals(39125000, answers.area.getPoint().getLatitudeE6());
	}

	@Test
	public void keywordNamingABusLineGivesTheLines() throws Exception {
		Context context = NetJobs.start();
		MapView map = map(context, 116.3975, 39.9087, 13);
		Answers answers = new Answers();
		SearchPOIParams params = new SearchPOIParams();
		params.setSearchPoi("4号线", 0, map);
		new PoiSearch(answers).startSearch(params, 10);
		answers.waitFor(1);

		// One line matched; it has 4 stations and uuid 1002.
		assertEquals("lines 1 0", answers.lines.get(0));
		assertEquals("地铁4号线(北京大学东门-西单)", answers.busLines.get(0).mLineName);
		assertEquals("1002", answers.busLines.get(0).mUuid);
		assertEquals(4, answers.busLines.get(0).mStationNum);
		// The POI-only prompt the bus line list offers.
		PoiPrompt.PromptType poiOnly = answers.prompt.getPromptType(PoiPrompt.PT_Prompt_PoiOnly);
		assertEquals("4号线", poiOnly.mKeyWord);
		assertEquals(110000, poiOnly.getAdmin(0).mAdminCode);
	}

	@Test
	public void emptyKeywordSendsNothing() throws Exception {
		Context context = NetJobs.start();
		MapView map = map(context, 116.3975, 39.9087, 13);
		Answers answers = new Answers();
		SearchPOIParams params = new SearchPOIParams();
		params.setSearchPoi("", 0, map);
		// The traffic counter is zeroed so that any bytes the empty search sent would show up.
		TiandituSoftParam.Clean_NetFlowCounter();
		// An empty keyword makes startSearch return false and calls back at once with -8 and no
		// POIs, before any looper run.
		assertFalse(new PoiSearch(answers).startSearch(params, 10));

		assertEquals("[pois 0 -8]", answers.lines.toString());
		assertNull(answers.pois);
		// The looper runs a while, so a request that had been sent would be counted before the
		// check.
		NetJobs.settle(100);
		assertEquals(0, TiandituSoftParam.Get_NetFlowCounter(), 0);
	}
}
