/*
 * Holds one guidance step of a driving route: the turn text, street names, signage, turn tip type,
 * toll status and turn position. RouteStruct.parse forwards each event inside an item element
 * here, and computeTurnIndex later looks up mPosTurn in the route's point list.
 */
package com.fenvalio.engine.RoutePlan;

import com.fenvalio.engine.PoiSearch.PosInfo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RoadStruct {
	/**
	 * Values of mTollStatus, read from the tollStatus tag; ROUTE_TOLL_FREE is the default.
	 */
	public static final int ROUTE_TOLL_FREE = 0;
	public static final int ROUTE_TOLL_CHARGE = 1;
	public static final int ROUTE_TOLL_PART_CHARGE = 2;

	public RoadStruct() {
		mPosTurn = new PosInfo();
	}

	public String mGuide = null;// 拐弯提示详细描述

	public String mCurStreet = null;// 当前所在道路名称
	public String mSignage = null;// 路标
	public String mNextStreet = null;// 下一条道路名称

	public int mTurnTipType = 0; // 拐弯提示类型
	public int mTollStatus = ROUTE_TOLL_FREE;
	public PosInfo mPosTurn = null;

	protected void parse(XmlPullParser xppCtrl, int nEvent)
			throws XmlPullParserException, IOException {
		switch (nEvent) {
		case XmlPullParser.START_TAG: {
			String item = xppCtrl.getName();
			// nextText reads the element's text and leaves the parser on its end tag, so the
			// caller's loop moves on to the next sibling; it throws on nested elements, so every
			// child of an item must hold text only.
			String strText = xppCtrl.nextText();
			if (item.equals("strguide")) {
				mGuide = strText;
			} else if (item.equals("turnlatlon")) {
				mPosTurn.parse(strText);
			} else if (item.equals("streetName"))
				mCurStreet = strText;
			else if (item.equals("signage"))
				mSignage = strText;
			else if (item.equals("nextStreetName"))
				mNextStreet = strText;
			else if (item.equalsIgnoreCase("TurnTipType")) {
				mTurnTipType = Integer.valueOf(strText);
			} else if (item.equals("tollStatus"))
				mTollStatus = Integer.parseInt(strText);
		}
			break;
		default:
			break;
		}
	}
}
