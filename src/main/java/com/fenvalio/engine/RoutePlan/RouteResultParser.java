/*
 * Reads the XML reply of a route request with a pull parser and fills a RouteResult and its
 * summary. The top loop handles the distance, duration and route data tags and hands routes and
 * simples to sub-loops that share the parser until their closing tag, so the top loop resumes
 * after them. Each route or simple element is parsed by its own struct.
 */
package com.fenvalio.engine.RoutePlan;

import android.util.Base64;
import android.util.Xml;

import com.fenvalio.engine.RouteInfo.RouteSummaryInfo;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RouteResultParser {
	/**
	 * Fills the summary, the route lists and the route data navigation takes (the base64 text of
	 * routedata, which is gzipped). Distance is multiplied by 1000, so 12.5 is stored as
	 * 12500; duration is truncated, so 125.9 becomes 125.
	 */
	public void ParseXml(RouteResult result, RouteSummaryInfo info, InputStream is) throws XmlPullParserException, IOException {
		XmlPullParser xppCtrl = Xml.newPullParser();
		xppCtrl.setInput(is, "UTF-8");
		int nEvent = xppCtrl.getEventType();

		while (nEvent != XmlPullParser.END_DOCUMENT) {
			switch (nEvent) {
			case XmlPullParser.START_TAG: {
				String item = xppCtrl.getName();
				if (item.equals("distance")) {
					String strDis = xppCtrl.nextText();
					if (strDis == null) {
						strDis = "0.0";
					}
					double dis = Double.parseDouble(strDis);
					info.setDistance(dis * 1000);
				} else if (item.equals("duration")) {
					String strDuration = xppCtrl.nextText();
					if (strDuration == null) {
						strDuration = "0";
					}
					double duration = Double.parseDouble(strDuration);
					info.setSeconds((int) duration);
				} else if (item.equals("routes"))
					parseRoutes(xppCtrl, nEvent, result);
				else if (item.equals("simples"))
					parseSimples(xppCtrl, nEvent, result);
				else if (item.equals("routedata"))
					result.setRouteData(Base64.decode(xppCtrl.nextText(), Base64.DEFAULT));
			}
			default:
				break;
			}
			// After a sub-loop returns on its closing tag, next() moves past it.
			nEvent = xppCtrl.next();
		}
	}

	/**
	 * Called on the routes start tag; RouteStruct reads each route element through its own end
	 * tag, and the struct is kept only if its parse reports true.
	 */
	private void parseRoutes(XmlPullParser xppCtrl, int nEvent, RouteResult result) throws XmlPullParserException, IOException {
		while (nEvent != XmlPullParser.END_DOCUMENT) {
			switch (nEvent) {
			case XmlPullParser.START_TAG: {
				String item = xppCtrl.getName();
				if (item.equals("route")) {
					RouteStruct struct = new RouteStruct();
					if (struct.parse(xppCtrl, nEvent)) {
						result.mRouteList.add(struct);
					}
				}
			}
				break;
			case XmlPullParser.END_TAG: {
				String item = xppCtrl.getName();
				// Returning here leaves the parser on the closing routes tag, where ParseXml
				// carries on.
				if (item.equals("routes")) {
					return;
				}
			}
				break;
			default:
				break;
			}
			nEvent = xppCtrl.next();
		}
	}

	/**
	 * Same walk as parseRoutes for simple elements, stopping at the closing simples tag.
	 */
	private void parseSimples(XmlPullParser xppCtrl, int nEvent, RouteResult result) throws XmlPullParserException, IOException {
		while (nEvent != XmlPullParser.END_DOCUMENT) {
			switch (nEvent) {
			case XmlPullParser.START_TAG: {
				String item = xppCtrl.getName();
				if (item.equals("simple")) {
					SimpleStruct struct = new SimpleStruct();
					if (struct.parse(xppCtrl, nEvent)) {
						result.mSimpleList.add(struct);
					}
				}
			}
				break;
			case XmlPullParser.END_TAG: {
				String item = xppCtrl.getName();
				if (item.equals("simples")) {
					return;
				}
			}
				break;
			default:
				break;
			}
			nEvent = xppCtrl.next();
		}
	}

}
