/*
 * Checks the error codes that protocols report when a request goes wrong: -3 when nothing listens
 * at the address, -5 when the reply cannot be parsed, and no callback at all for a search
 * cancelled before its answer. The services helper first lets NetJobs.start load the usual service
 * table, then loads a table that names one service at a chosen address. Each test starts one
 * request and runs the main looper until its listener fires.
 */
package com.fenvalio.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.engine.BusRoutPlan.BusProtocol;
import com.fenvalio.engine.BusRoutPlan.BusResult;
import com.fenvalio.engine.DistrictInfo.DistrictInfo;
import com.fenvalio.engine.DistrictInfo.DistrictInfoParams;
import com.fenvalio.engine.DistrictInfo.DistrictInfoSearch;
import com.fenvalio.engine.RouteInfo.RouteNode;
import com.fenvalio.engine.RouteInfo.RoutePath;
import com.fenvalio.engine.RoutePlan.RoutePathDrive;
import com.fenvalio.engine.RoutePlan.RouteProtocol;
import com.fenvalio.engine.RoutePlan.RouteResult;
import com.fenvalio.maps.GeoPointEx;
import com.fenvalio.maps.Utils.UtilsFile;
import com.fenvalio.maps.Utils.UtilsFolder;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The error codes the screens' messages are chosen by. */
@RunWith(RobolectricTestRunner.class)
public class NetErrorsTest {
	/** Loads the services from a JSON where the given key points elsewhere. */
	static void services(String key, String url) throws Exception {
		// Starting first loads the usual services; the services are then loaded again from a JSON
		// that holds only the given key.
		Context context = NetJobs.start();
		String folder = UtilsFolder.getCachePath(context);
		// The JSON is built by plain concatenation, so key "drivingService" gives
		// {"drivingService": "<url>"}; the key and url must not contain quotes.
		UtilsFile.writeToFile(folder + "mobileServicesURL3.1.json", "{\"" + key + "\": \"" + url + "\"}");
		LoadServicesURL.initLoadServices(context, folder);
	}

	static RouteNode node(String name, double x, double y) {
		RouteNode node = new RouteNode();
		node.mStrName = name;
		node.setPoint(x, y);
		return node;
	}

	@Test
	public void unreachableServerGivesMinus3() throws Exception {
		// Binding to port 0 picks a free port, and closing it at once leaves a port where nothing
		// listens, so the connection is refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		// Only the driving service is pointed at that closed port.
		services("drivingService", "http://127.0.0.1:" + port + "/route?");
		RoutePathDrive path = new RoutePathDrive();
		path.setStart(node("西单", 116.374, 39.907));
		path.setEnd(node("东单", 116.418, 39.907));
		final List<Object> answers = new ArrayList<Object>();
		RouteProtocol protocol = new RouteProtocol(new RouteProtocol.OnGetRouteResultListener() {
			public void onGetRouteResult(RouteProtocol p, RouteResult result, int nError) {
				answers.add(result);
				answers.add(nError);
			}
		});
		protocol.startRoute(path);
		NetJobs.waitFor(() -> answers.size() == 2);

		// A refused connection gives no result and error -3; no HTTP reply was received, so the
		// status stays 0.
		assertNull(answers.get(0));
		assertEquals(-3, answers.get(1));
		assertEquals(0, protocol.getHttpStatus());
	}

	@Test
	public void unparsableReplyGivesMinus5() throws Exception {
		// The bus plans asked of a service that answers XML.
		services("searchService", "http://127.0.0.1:18080/categoryService");
		RoutePath path = new RoutePath();
		path.setStart(node("北京大学", 116.310, 39.992));
		path.setEnd(node("西单商场", 116.374, 39.911));
		final List<Integer> errors = new ArrayList<Integer>();
		BusProtocol protocol = new BusProtocol(new BusProtocol.OnGetBusRouteResultListener() {
			public void onGetBusRouteResult(BusProtocol busSearch, BusResult res, int status, int error) {
				errors.add(error);
			}
		});
		protocol.startBusRoute(path, 1);
		NetJobs.waitFor(() -> errors.size() == 1);

		// The transfer succeeded with status 200, yet the body could not be read, which gives -5;
		// this separates a bad reply from an unreachable server.
		assertEquals(Integer.valueOf(-5), errors.get(0));
		assertEquals(200, protocol.getHttpStatus());
	}

	@Test
	public void cancelledSearchDeliversNoResult() throws Exception {
		NetJobs.start();
		final List<String> answers = new ArrayList<String>();
		DistrictInfoSearch search = new DistrictInfoSearch(new DistrictInfoSearch.OnGetDistrictInfoListener() {
			public void onGetDistrictInfo(DistrictInfo districtInfo) {
				answers.add(districtInfo.mName);
			}
			public void onGetDistrictInfo(int errorCode) {
				answers.add("error " + errorCode);
			}
		});
		// As WeatherForecast locates again: the pending search is cancelled, the new one started.
		DistrictInfoParams tianjin = new DistrictInfoParams();
		tianjin.mPoint = GeoPointEx.Double2GeoPoint(117.1660, 39.1040);
		tianjin.mLevel = 4;
		// Both starts must report true for the test to go on.
		assertTrue(search.startSearch(tianjin));
		// Cancelling right away means the Tianjin answer must never reach the listener.
		search.cancelSearch();
		DistrictInfoParams beijing = new DistrictInfoParams();
		beijing.mPoint = GeoPointEx.Double2GeoPoint(116.4780, 39.9400);
		beijing.mLevel = 4;
		assertTrue(search.startSearch(beijing));
		// The first answer alone would satisfy the wait even if the cancelled reply came later, so
		// settle keeps the looper running another 300 ms to let any stray callback arrive.
		NetJobs.waitFor(() -> answers.size() == 1);
		NetJobs.settle(300);

		// Only the Beijing point's district may appear; a Tianjin entry or an error text would
		// change the string.
		assertEquals("[朝阳区]", answers.toString());
	}
}
