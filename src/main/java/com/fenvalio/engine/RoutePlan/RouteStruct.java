/*
 * Holds one alternative route: its polyline of positions, its guidance steps and, per step, the
 * index of that step's turn point in the polyline. parse fills the polyline and steps from a route
 * element; computeTurnIndex must then run before hasTurnDirection or getTurnDirection, which look
 * up indexes by step number.
 */
package com.fenvalio.engine.RoutePlan;

import com.fenvalio.android.maps.GeoBound;
import com.fenvalio.engine.PoiSearch.PosInfos;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RouteStruct {
	public static final String XMLTAG = "route";

	public RouteStruct() {
		mItemList = new ArrayList<RoadStruct>();
		mLatlons = new PosInfos();
		mTurnIndex = new ArrayList<Integer>();
	}

	public GeoBound getBound() {
		return mLatlons.getBound();
	}

	public PosInfos getLatLons() {
		return mLatlons;
	}

	public int getRoadSize() {
		return mItemList.size();
	}

	public RoadStruct getRoad(int nID) {
		return mItemList.get(nID);
	}
	
	public void addRoad(RoadStruct roadStruct){
		mItemList.add(roadStruct);
	}

	public ArrayList<RoadStruct> getRoadStructList() {
		return mItemList;
	}

	/**
	 * Each turn position is searched from just after the previous match, so indexes follow step
	 * order along the line; a negative result, which hasTurnDirection treats as no turn, restarts
	 * the next search from 0.
	 */
	public void computeTurnIndex() {
		mTurnIndex.clear();
		int nCount = mItemList.size();
		int nPreIndex = 0;
		for (int i = 0; i < nCount; i++) {
			RoadStruct road = mItemList.get(i);
			int nIndex = mLatlons.getPointIndex(road.mPosTurn, nPreIndex);
			mTurnIndex.add(nIndex);
			nPreIndex = nIndex + 1;
		}
	}

	/**
	 * Throws for nID outside the step list, as getTurnDirection does.
	 */
	public boolean hasTurnDirection(int nID) {
		int nIndex = mTurnIndex.get(nID);
		if (nIndex < 0) {
			return false;
		}

		if (mLatlons != null && (nIndex >= 0 && nIndex < mLatlons.size())) {
			return true;
		}
		return false;
	}

	public double getTurnDirection(int nID) {
		int nIndex = mTurnIndex.get(nID);
		if (mLatlons == null) {
			return 0;
		}

		return mLatlons.getPointDirection(nIndex);
	}

	private PosInfos mLatlons = null;
	private ArrayList<RoadStruct> mItemList = null;
	private ArrayList<Integer> mTurnIndex = null;

	protected boolean parse(XmlPullParser xppCtrl, int nEvent) throws XmlPullParserException, IOException {

		// Called on the route start tag; any other tag gives false without reading.
		String strItem = xppCtrl.getName();
		if (!strItem.equals(XMLTAG)) {
			return false;
		}

		// Non-null while inside an item; every start, text and end event there goes to
		// RoadStruct.parse, and latlons is read only outside items.
		RoadStruct struct = null;
		while (nEvent != XmlPullParser.END_DOCUMENT) {
			switch (nEvent) {
			case XmlPullParser.START_TAG: {
				if (struct != null) {
					struct.parse(xppCtrl, nEvent);
				} else {
					String item = xppCtrl.getName();
					if (item.equals("item"))
						struct = new RoadStruct();
					else if (item.equals("latlons")) {
						String strText = xppCtrl.nextText();
						mLatlons.setValue(strText);
					}
				}
			}
				break;
			case XmlPullParser.END_TAG: {
				if (struct != null) {
					struct.parse(xppCtrl, nEvent);
				}
				String item = xppCtrl.getName();
				if (item.equals("item")) {
					// The step is kept when its item closes; reaching the document end before the
					// route closes returns false, with the steps read so far kept.
					addRoad(struct);
					struct = null;
				} else if (item.equals(XMLTAG))
					return true;
			}
				break;
			case XmlPullParser.TEXT: {
				if (struct != null) {
					struct.parse(xppCtrl, nEvent);
				}
			}
				break;
			default:
				break;
			}
			nEvent = xppCtrl.next();
		}
		return false;
	}
}
