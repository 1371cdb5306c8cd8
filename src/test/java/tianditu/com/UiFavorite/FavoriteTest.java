/*
 * End-to-end checks of favourites on a running app: places, a driving route and a bus line are
 * kept through their screens or the data classes, then listed on the Favorite screen, opened on
 * the map and removed. Each test opens the app with openMe, which also delivers a GPS fix so that
 * my location can start a route, and tearDown closes it. The helpers drive the UI as a user would,
 * through the arc menu, the search bar, the route form and BACK, each followed by looper time so
 * posted UI work runs before the next check. The second test fills the stores to 30 places and 10
 * routes and checks that the screens refuse one more.
 */
package tianditu.com.UiFavorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvalio.android.maps.Overlay;
import com.fenvalio.engine.BusUuidSearch.BusUuidSearch;
import com.fenvalio.engine.BusUuidSearch.LineDetail;
import com.fenvalio.engine.PoiSearch.PoiInfo;
import com.fenvalio.engine.RouteInfo.RouteNode;
import com.fenvalio.engine.RoutePlan.RouteProtocol;
import com.fenvalio.engine.RoutePlan.RoutePathDrive;
import com.fenvalio.engine.RoutePlan.RouteResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tianditu.com.Main;
import tianditu.com.MapApp;
import tianditu.com.R;
import tianditu.com.Overlay.ItemsOverlay.FavoritesOverlay;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBusLineDetail.SearchBusDetail;
import tianditu.com.UiMap.UiMap;
import tianditu.com.UiPoiDetail.SearchPoiDetailGroup;
import tianditu.com.UiPoiSearch.SearchResult;
import tianditu.com.UiRoute.RouteResultView;
import tianditu.com.UserData.Favorite.BusLine.FavoriteBusLineDetail;
import tianditu.com.UserData.FavoriteDataFilePoi;
import tianditu.com.UserData.FavoriteDataFileRoute;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {
	private Main main;

	@After
	public void tearDown() {
		MapApp.close();
	}

	/** Opens an item of the arc menu on the map. */
	private static void openMenu(Main main, int item) {
		// The last child of item_layout expands the menu; item then indexes the entry to open.
		ViewGroup menu = (ViewGroup) main.findViewById(R.id.item_layout);
		menu.getChildAt(menu.getChildCount() - 1).performClick();
		MapApp.idle(500);
		menu.getChildAt(item).performClick();
		MapApp.idle(1000);
	}

	private static View top() {
		// The content view of whichever BaseView is on top, for lookups on the screen just opened.
		return BaseStack.GetTopStack().GetView();
	}

	private void back() {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		MapApp.idle(300);
	}

	private void backToTheMap() {
		// At most eight BACK presses, so a screen that never pops cannot loop forever; the
		// assertion then requires the map alone.
		for (int i = 0; i < 8 && BaseStack.GetStackSize() > 1; i++)
			back();
		assertEquals(1, BaseStack.GetStackSize());
	}

	private void openMe() throws Exception {
		main = MapApp.open();
		MapApp.fix(116.374, 39.907);
	}

	/** The map's search for the keyword, then the detail of a result row. */
	private void openResultDetail(String keyword, int row) {
		// A single ACTION_UP at (1, 1) on the bar opens the search screen; the text field and
		// search button are then looked up on that new top view.
		main.findViewById(R.id.searchbar_edit).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		MapApp.idle(300);
		((EditText) top().findViewById(R.id.searchbar_edit)).setText(keyword);
		top().findViewById(R.id.btn_right).performClick();
		MapApp.waitFor(() -> BaseStack.GetTopStack() instanceof SearchResult);
		MapApp.idle(300);
		ListView list = (ListView) main.findViewById(R.id.list_poi);
		// The item_image_sub icon in a result row opens the detail screen.
		list.getChildAt(row).findViewById(R.id.item_image_sub).performClick();
		MapApp.idle(300);
		assertTrue(BaseStack.GetTopStack() instanceof SearchPoiDetailGroup);
	}

	/** The route screens: from my location to the first place of that name, by car, to its list. */
	private void openDriveRoute(String to) {
		main.findViewById(R.id.btn_route).performClick();
		MapApp.idle(300);
		ViewGroup inputs = (ViewGroup) top().findViewById(R.id.list_input);
		((EditText) inputs.getChildAt(1).findViewById(R.id.ctrl_edit)).setText(to);
		top().findViewById(R.id.tab_btn_car).performClick();
		top().findViewById(R.id.btn_right).performClick();
		// The route search answers the destination name with a dialog listing places; the wait
		// holds until that list exists, and the first place is picked.
		MapApp.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.alert_listview) != null);
		MapApp.idle(300);
		ListView pois = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_listview);
		pois.performItemClick(pois.getChildAt(0), 0, 0);
		// A UiMap on top with more than two views stacked shows the route; panel_btn_left on its
		// panel then opens RouteResultView.
		MapApp.waitFor(() -> BaseStack.GetTopStack() instanceof UiMap && BaseStack.GetStackSize() > 2);
		MapApp.idle(300);
		main.findViewById(R.id.panel_btn_left).performClick();
		MapApp.idle(300);
		assertTrue(BaseStack.GetTopStack() instanceof RouteResultView);
	}

	private static LineDetail busLine(int uuid) {
		final List<LineDetail> got = new ArrayList<LineDetail>();
		// Only onGetBusLine records a result, so if only an error callback comes the waitFor fails
		// after its 10 s.
		BusUuidSearch search = new BusUuidSearch(new BusUuidSearch.OnGetBusUuidListener() {
			public void onGetBusUuidError(int nUuid, int nError) {
			}
			public void onGetBusStation(int nUuid, PoiInfo stationinfo, int nError) {
			}
			public void onGetBusLine(int nUuid, LineDetail lineDetail, int nError) {
				got.add(lineDetail);
			}
		});
		search.startSearch(uuid);
		MapApp.waitFor(() -> !got.isEmpty());
		return got.get(0);
	}

	private ListView list() {
		// Idles first so the list reflects the last action; each call finds the view again.
		MapApp.idle(300);
		return (ListView) main.findViewById(R.id.list_favorite);
	}

	private String rowName(int row) {
		return ((TextView) list().getChildAt(row).findViewById(R.id.item_name_stand)).getText().toString();
	}

	private String tips() {
		return ((TextView) main.findViewById(R.id.text_tips)).getText().toString();
	}

	/**
	 * Null when no FavoritesOverlay is on the map, as expected once every place has been removed.
	 */
	private static FavoritesOverlay favouritesLayer() {
		for (Overlay overlay : UiMap.getMapView().getOverlays())
			if (overlay instanceof FavoritesOverlay)
				return (FavoritesOverlay) overlay;
		return null;
	}

	@Test
	public void favouritesFromTheDetailAndTheRouteScreensAreListedShownAndRemoved() throws Exception {
		openMe();
		openResultDetail("天安门", 0);
		// Two places are kept: row 0's detail, then, back on the results, row 1's detail.
		main.findViewById(R.id.btn_favorite).performClick();
		back();
		ListView results = (ListView) main.findViewById(R.id.list_poi);
		results.getChildAt(1).findViewById(R.id.item_image_sub).performClick();
		MapApp.idle(300);
		main.findViewById(R.id.btn_favorite).performClick();
		backToTheMap();
		openDriveRoute("天安门");
		main.findViewById(R.id.btn_favorite).performClick();
		MapApp.idle(300);
		// Keeping a route asks for confirmation in a dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
		backToTheMap();
		// a bus line kept as its detail page keeps it
		new FavoriteBusLineDetail(main).saveBusLine(busLine(1001), -1);

		// Of the three kinds only the two places appear in the list it opens with.
		openMenu(main, UiMap.MENU_ITEM_FAVORITE);
		assertTrue(BaseStack.GetTopStack() instanceof Favorite);
		// the places, in the order they were kept
		assertEquals(2, list().getCount());
		// The tips line counts the places.
		assertEquals("共2条收藏", tips());
		String first = rowName(0);
		// Both places came from the same search, so both names start with the keyword yet differ.
		assertTrue(first.startsWith("天安门") && rowName(1).startsWith("天安门") && !first.equals(rowName(1)));
		// a row opens its place on the map, on the favourites layer
		list().performItemClick(list().getChildAt(1), 1, 1);
		// The row opens its place on the map with the stack back to a single view.
		MapApp.idle(500);
		assertTrue(BaseStack.GetTopStack() instanceof UiMap);
		assertEquals(1, BaseStack.GetStackSize());
		FavoritesOverlay layer = favouritesLayer();
		// The layer holds both places with focus on index 1, the row clicked.
		assertEquals(2, layer.size());
		assertEquals(1, layer.getFocusID());
		PoiInfo shown = layer.getPOI();
		// The map is centred on the focused place: its mDx equals the centre longitude (E6 value
		// divided by 1e6) within 1e-5 degrees.
		assertEquals(shown.mDx, UiMap.getMapView().getMapCenter().getLongitudeE6() / 1e6, 1e-5);
		// its icon opens its detail
		openMenu(main, UiMap.MENU_ITEM_FAVORITE);
		// The row icon opens the detail rather than the map; the name shown must be row 0's.
		list().getChildAt(0).findViewById(R.id.item_image_sub).performClick();
		MapApp.idle(300);
		assertTrue(BaseStack.GetTopStack() instanceof SearchPoiDetailGroup);
		assertEquals(first, ((TextView) main.findViewById(R.id.item_name_stand)).getText().toString());
		back();

		// the bus line
		main.findViewById(R.id.favorite_btn_traslate).performClick();
		// After the switch to bus lines, only the one line saved through FavoriteBusLineDetail is
		// listed.
		assertEquals(1, list().getCount());
		assertEquals("1路(西单-国贸)", rowName(0));
		list().getChildAt(0).findViewById(R.id.item_image_sub).performClick();
		MapApp.idle(300);
		assertTrue(BaseStack.GetTopStack() instanceof SearchBusDetail);
		// un-starred and starred again, it is kept again with its stations
		main.findViewById(R.id.btn_favorite).performClick();
		// Two taps turn the star off and on again; the line is then stored again with its 6
		// stations.
		main.findViewById(R.id.btn_favorite).performClick();
		assertEquals(6, new FavoriteBusLineDetail(main).getBusLines().get(0).getStationCount());
		back();
		// A row click on the bus line opens it on the map.
		list().performItemClick(list().getChildAt(0), 0, 0);
		MapApp.idle(500);
		assertTrue(BaseStack.GetTopStack() instanceof UiMap);

		// the route
		openMenu(main, UiMap.MENU_ITEM_FAVORITE);
		// The route tab lists the one kept driving route, named by its mode, my location as start
		// and the first place.
		main.findViewById(R.id.favorite_btn_route).performClick();
		assertEquals(1, list().getCount());
		assertEquals("驾车：我的位置→" + first, rowName(0));
		list().getChildAt(0).findViewById(R.id.item_image_sub).performClick();
		MapApp.idle(300);
		assertTrue(BaseStack.GetTopStack() instanceof RouteResultView);
		back();
		// A row click shows the route on the map, with its panel and panel_btn_left present.
		list().performItemClick(list().getChildAt(0), 0, 0);
		MapApp.idle(500);
		assertTrue(BaseStack.GetTopStack() instanceof UiMap);
		assertNotNull(main.findViewById(R.id.panel_btn_left));
		backToTheMap();

		// edit mode: one place removed, then all
		openMenu(main, UiMap.MENU_ITEM_FAVORITE);
		// btn_right enters edit mode, where a row click selects that row rather than opening it.
		main.findViewById(R.id.btn_right).performClick();
		list().performItemClick(list().getChildAt(1), 1, 1);
		main.findViewById(R.id.btn_remove).performClick();
		// Removing row 1 after confirmation leaves the first place and a one-place layer.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
		assertEquals(1, list().getCount());
		assertEquals(first, rowName(0));
		assertEquals(1, favouritesLayer().size());
		main.findViewById(R.id.btn_removeall).performClick();
		// Removing all likewise asks to confirm.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
		assertEquals(0, list().getCount());
		assertEquals(main.getString(R.string.favorite_no_locations), tips());
		// With nothing kept, btn_right is disabled, the layer leaves the map and the place file is
		// empty.
		assertFalse(main.findViewById(R.id.btn_right).isEnabled());
		assertNull(favouritesLayer());
		assertEquals(0, new FavoriteDataFilePoi(main).getCount());
		// deleting all left edit mode, so back leaves the list
		main.findViewById(R.id.btn_left).performClick();
		// btn_left returns straight to the map.
		assertTrue(BaseStack.GetTopStack() instanceof UiMap);
	}

	@Test
	public void aFullListRefusesOneMorePlaceAndOneMoreRoute() throws Exception {
		openMe();
		FavoriteDataFilePoi places = new FavoriteDataFilePoi(main);
		// Thirty places with distinct longitudes: i = 1 gives 116.01 and i = 30 gives 116.30;
		// every add must succeed.
		for (int i = 1; i <= 30; i++) {
			PoiInfo poi = new PoiInfo();
			poi.mStrName = "收藏" + i;
			poi.mDx = 116 + i / 100.0;
			poi.mDy = 39.9;
			assertTrue(places.addPoi(poi));
		}
		RoutePathDrive path = new RoutePathDrive();
		path.setStart(node("西单", 116.374, 39.907));
		path.setEnd(node("东单", 116.418, 39.907));
		final RouteResult[] route = new RouteResult[1];
		// One driving route is computed between the two nodes through RouteProtocol, then stored
		// ten times.
		new RouteProtocol(new RouteProtocol.OnGetRouteResultListener() {
			public void onGetRouteResult(RouteProtocol p, RouteResult r, int nError) {
				route[0] = r;
			}
		}).startRoute(path);
		MapApp.waitFor(() -> route[0] != null);
		FavoriteDataFileRoute routes = new FavoriteDataFileRoute(main);
		for (int i = 0; i < 10; i++)
			assertTrue(routes.addDriveRoute(route[0]));

		openResultDetail("天安门", 0);
		main.findViewById(R.id.btn_favorite).performClick();
		// A 31st place is refused with a toast instead of being added.
		assertEquals(main.getString(R.string.favorite_location_max), ShadowToast.getTextOfLatestToast());
		backToTheMap();
		openDriveRoute("天安门");
		main.findViewById(R.id.btn_favorite).performClick();
		// An 11th route is refused the same way.
		assertEquals(main.getString(R.string.favorite_route_max), ShadowToast.getTextOfLatestToast());
		backToTheMap();

		openMenu(main, UiMap.MENU_ITEM_FAVORITE);
		// The counts are unchanged and the rows keep the stored order, the first place added on
		// top.
		assertEquals(30, list().getCount());
		assertEquals("共30条收藏", tips());
		assertEquals("收藏1", rowName(0));
		main.findViewById(R.id.favorite_btn_route).performClick();
		assertEquals(10, list().getCount());
		// A route kept through the data class is named start→end, without a mode prefix.
		assertEquals("西单→东单", rowName(0));
	}

	private static RouteNode node(String name, double x, double y) {
		// A route end with a name and a point at x, y.
		RouteNode node = new RouteNode();
		node.mStrName = name;
		node.setPoint(x, y);
		return node;
	}
}
