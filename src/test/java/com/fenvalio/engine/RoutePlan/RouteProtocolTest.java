/*
 * Plans a driving route with one via point through RouteProtocol. It checks the summary, the route
 * for each leg with its roads and turns, the simplified routes and the zipped route data.
 */
package com.fenvalio.engine.RoutePlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvalio.engine.NetJobs;
import com.fenvalio.engine.RouteInfo.RouteNode;
import com.fenvalio.engine.RouteInfo.RouteSummaryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteProtocolTest {
	static RouteNode node(String name, double x, double y) {
		RouteNode node = new RouteNode();
		node.mStrName = name;
		node.setPoint(x, y);
		return node;
	}

	@Test
	public void driveRouteThroughAMidPointHasItsRoadsAndSummary() throws Exception {
		NetJobs.start();
		// As RouteEntryView.startRouteDrive builds it: start, a via point, end, type 0.
		RoutePathDrive path = new RoutePathDrive();
		path.setStart(node("西单", 116.374, 39.907));
		path.addMidPoint(node("东单", 116.418, 39.907), 0, 2);
		path.setEnd(node("王府井书店", 116.4105, 39.913));
		path.setRouteType(0);
		final RouteResult[] result = new RouteResult[1];
		final int[] error = { 1 };
		RouteProtocol protocol = new RouteProtocol(new RouteProtocol.OnGetRouteResultListener() {
			public void onGetRouteResult(RouteProtocol p, RouteResult r, int nError) {
				result[0] = r;
				error[0] = nError;
			}
		});
		assertTrue(protocol.startRoute(path));
		// The error starts at 1, so the wait ends when the listener has stored the real code.
		NetJobs.waitFor(() -> error[0] != 1);

		assertEquals(0, error[0]);
		RouteSummaryInfo info = result[0].getSummary();
		// Two straight legs: 3757 m east along 长安街, then 920 m back north-west (a sharp left).
		assertEquals(4677, info.getDistance(), 5);
		// The time is the distance at 40 km/h: 40 / 3.6 is about 11.11 m/s, so 4677 m takes about
		// 421 s, with 2 s allowed either way.
		assertEquals((int) Math.round(info.getDistance() / (40 / 3.6)), info.getSeconds(), 2);
		assertEquals("西单→王府井书店", info.getTitle());
		// Route type 0 was requested, and the summary reports 2.
		assertEquals(2, info.getRouteType());
		// One route per leg, each from its turn to the arrival.
		assertEquals(2, result[0].mRouteList.size());
		RouteStruct route = result[0].mRouteList.get(0);
		// The first leg has two roads, the first of them along 长安街.
		assertEquals(2, route.getRoadSize());
		assertEquals("长安街", route.getRoad(0).mCurStreet);
		route = result[0].mRouteList.get(1);
		assertEquals(725, route.getRoad(0).mTurnTipType);
		assertTrue(route.getRoad(1).mGuide.contains("终点"));
		// The second leg is one straight line with two points, 东单 and the end point.
		assertEquals(2, route.getLatLons().size());
		assertTrue(route.hasTurnDirection(0));
		assertTrue(result[0].hasSimple());
		assertEquals(2, result[0].mSimpleList.size());
		// The simplified list also has one route per leg, the second with two roads.
		assertEquals(2, result[0].mSimpleList.get(1).getRoadSize());
		// The routes again, gzipped, for navigation.
		assertTrue(new String(new com.fenvalio.maps.Navi.UtilDataZip().unZip(result[0].getRouteData()), "UTF-8")
				.contains("<latlons>116.418,39.907;116.4105,39.913</latlons>"));
	}
}
