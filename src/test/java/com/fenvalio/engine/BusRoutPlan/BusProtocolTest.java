/*
 * Plans public transport routes between two fixed ends on one shared BusProtocol, once for each
 * plan type 1, 2, 4 and 8, and checks the plans each reply lists. The listener appends every
 * result and a code built as status * 100 + error. A pass counts as answered when that list has
 * grown by one and as successful when its last entry is 0. A fifth search then reads the step
 * texts of the first plan from the latest result.
 */
package com.fenvalio.engine.BusRoutPlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvalio.engine.NetJobs;
import com.fenvalio.engine.RouteInfo.RouteNode;
import com.fenvalio.engine.RouteInfo.RoutePath;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusProtocolTest {
	/**
	 * Builds a named route end whose point is set from x and y; callers pass longitude first, then
	 * latitude.
	 */
	static RouteNode node(String name, double x, double y) {
		RouteNode node = new RouteNode();
		node.mStrName = name;
		node.setPoint(x, y);
		return node;
	}

	/** The plan's first line name and its segment types, e.g. "地铁4号线 1,3,1". */
	static String plan(LineStruct line) {
		// For a plan with segment types 1, 3 and 1, this yields the summary text, a space and
		// "1,3,1"; no comma goes before the first type.
		String text = line.getSummary().getSummary() + " ";
		for (int i = 0; i < line.getSegmentCount(); i++)
			text += (i == 0 ? "" : ",") + line.getSegment(i).getType();
		return text;
	}

	@Test
	public void transitPlanForEachLineType() throws Exception {
		NetJobs.start();
		RoutePath path = new RoutePath();
		path.setStart(node("北京大学", 116.310, 39.992));
		path.setEnd(node("西单商场", 116.374, 39.911));
		final List<BusResult> results = new ArrayList<BusResult>();
		final List<Integer> errors = new ArrayList<Integer>();
		BusProtocol protocol = new BusProtocol(new BusProtocol.OnGetBusRouteResultListener() {
			public void onGetBusRouteResult(BusProtocol busSearch, BusResult res, int status, int error) {
				results.add(res);
				// Folding the two codes into one entry makes 0 mean both were 0; status 2 with
				// error 5, for example, would record 205.
				errors.add(status * 100 + error);
			}
		});
		List<String> plans = new ArrayList<String>();
		// As TranslateResultView switches between its four buttons on one BusProtocol.
		for (final int type : new int[] { 1, 2, 4, 8 }) {
			// Cancelling before each start mirrors switching buttons on the shared protocol; the
			// first cancel comes with nothing pending.
			protocol.cancelSearch();
			assertTrue(protocol.startBusRoute(path, type));
			// Each pass waits until the callbacks outnumber the plans recorded so far by one,
			// which means this pass's reply has arrived.
			NetJobs.waitFor(() -> errors.size() == plans.size() + 1);
			// On failure, the message shows the protocol's HTTP status next to the combined code.
			assertEquals("status " + protocol.getHttpStatus(), Integer.valueOf(0), errors.get(errors.size() - 1));
			BusResult res = results.get(results.size() - 1);
			ArrayList<LineStruct> lines = res.getBusLine(type);
			// A result that has a subway plan is marked "subway" in the recorded text.
			String text = type + (res.hasBusWab() ? " subway:" : ":");
			for (LineStruct line : lines)
				text += " " + plan(line);
			plans.add(text);
		}
		assertEquals("1 subway: 地铁4号线 1,3,1 332路 1,2,1", plans.get(0));
		assertEquals("2 subway: 地铁4号线 1,3,1 332路 1,2,1", plans.get(1));
		assertEquals("4 subway: 地铁4号线 1,3,1 332路 1,2,1", plans.get(2));
		// Type 8 is the one type whose answer has no subway plan, only the 332 bus.
		assertEquals("8: 332路 1,2,1", plans.get(3));

		// The screens read the sections of the last answer.
		protocol.startBusRoute(path, 1);
		// This is the fifth callback in all, so results.get(4) holds its result.
		NetJobs.waitFor(() -> errors.size() == 5);
		BusResult res = results.get(4);
		LineStruct subway = res.getBusLine(1, 0);
		// Section 0 is the walk from the start, section 1 the subway ride and section 2 the walk
		// to the end.
		assertTrue(subway.getSectionDescript(res.getRoutePath(), 0).startsWith("1.从北京大学步行"));
		assertEquals("2.在北京大学东门乘坐地铁4号线(北京大学东门-西单),经过3站,到达西单",
				subway.getSectionDescript(res.getRoutePath(), 1));
		assertTrue(subway.getSectionDescript(res.getRoutePath(), 2).endsWith("到达西单商场"));
		assertEquals(3, subway.getStationCount());
		assertEquals(0, subway.getTransferCount());
		assertEquals("西单", subway.getSegment(1).getLine().getDirector());
	}
}
