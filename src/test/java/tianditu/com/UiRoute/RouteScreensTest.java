/*
 * Robolectric tests of route planning from the map's route button: point entry, drive and transit
 * results, map previews, sections, favourites and navigation. setUp opens the app and gives the
 * device a fix before every test, and tearDown closes it afterwards. The instance helpers act on
 * Main's views, and control and panel read the control panel of UiMap, which must be on top of
 * BaseStack. The dialog helpers read the latest dialog, and inputs, openMenu and menu work on the
 * entry rows. gps delivers a fix together with the satellite status event that navigation reacts
 * to.
 */
package tianditu.com.UiRoute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.maps.Overlay.AddressOverlay;
import com.fenvalio.engine.PoiSearch.PoiInfo;
import com.fenvalio.engine.PoiSearch.PoiStatistics;
import com.fenvalio.engine.RoutePlan.RoutePathDrive;
import com.fenvalio.engine.RoutePlan.RouteResult;
import com.fenvalio.maps.Utils.UtilsFile;
import com.fenvalio.maps.Utils.UtilsFolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import stubs.ShadowAndroidJni;
import stubs.ShadowGpsLocationManager;
import tianditu.com.CtrlBase.Adapter.BaseTextAdapter;
import tianditu.com.CtrlBase.PageAdapter.BasePageAdapter;
import tianditu.com.Main;
import tianditu.com.MapApp;
import tianditu.com.Overlay.RouteOverlay.RouteOverlay;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiMap.CtrlMapBase;
import tianditu.com.UiMap.CtrlMapBusPreview;
import tianditu.com.UiMap.CtrlMapNode;
import tianditu.com.UiMap.CtrlMapRouteAround;
import tianditu.com.UiMap.CtrlMapRouteNavi;
import tianditu.com.UiMap.CtrlMapRoutePreview;
import tianditu.com.UiMap.CtrlMapRouteSection;
import tianditu.com.UiMap.CtrlMapSearch;
import tianditu.com.UiMap.UiMap;
import tianditu.com.UiPoiSearch.SearchCitySelect;
import tianditu.com.UserData.FavoriteDataFilePoi;
import tianditu.com.UserData.FavoriteDataFileRoute;

/** Route planning, results, previews, sections and navigation, from the map's route button. */
@RunWith(RobolectricTestRunner.class)
public class RouteScreensTest {
	/**
	 * The activity opened in setUp; the instance helpers look up views through it.
	 */
	private Main main;

	/**
	 * Runs before each test: the app opens and the device is placed at the fix that "我的位置" refers
	 * to.
	 */
	@Before
	public void setUp() throws Exception {
		main = MapApp.open();
		MapApp.fix(116.374, 39.907); // 西单
	}

	@After
	public void tearDown() {
		MapApp.close();
	}

	// ---------------------------------------------------------------- the device and the screens

	private static LocationManager locations() {
		// The application's location service; gps extracts its ShadowGpsLocationManager to reach
		// the status listeners.
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** A fix and the satellite report that hands it to navigation. */
	private static void gps(double lon, double lat) {
		// The fix must be set first, so that the listeners called next see the new position.
		MapApp.fix(lon, lat);
		ShadowGpsLocationManager gps = Shadow.extract(locations());
		// Every registered status listener receives SATELLITE_STATUS, the event that hands the fix
		// on.
		for (GpsStatus.Listener listener : gps.getGpsStatusListeners())
			listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		MapApp.idle(200);
	}

	private static void lookAt(double lon, double lat) {
		// GeoPoint takes latitude first, in millionths of a degree.
		UiMap.getMapView().getController().setCenter(new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6)));
		UiMap.getMapView().getController().setZoom(13);
		MapApp.idle(300);
	}

	private static void touch(View view, long down, long at, int action, float x, float y) {
		// The event is dispatched and then recycled, so it must not be kept after this call.
		MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private void tap(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(view, down, down, MotionEvent.ACTION_DOWN, x, y);
		// Up comes 50 ms after down, so the gesture is a tap rather than a long press.
		touch(view, down, down + 50, MotionEvent.ACTION_UP, x, y);
		MapApp.idle(400);
	}

	private View find(int id) {
		return main.findViewById(id);
	}

	private void click(int id) {
		// The idle lets the click's screen change take place before the caller looks at the
		// screen.
		find(id).performClick();
		MapApp.idle(200);
	}

	private static UiMap map() {
		// The cast fails unless the map is the top screen, so control and panel work only there.
		return (UiMap) BaseStack.GetTopStack();
	}

	private static CtrlMapBase control() {
		// The panel now shown on the map, which changes as the map moves between preview, section
		// and navigation.
		return map().getMapControls();
	}

	private static String panel(int id) {
		return ((TextView) control().GetView().findViewById(id)).getText().toString();
	}

	private static void controlClick(int id) {
		control().GetView().findViewById(id).performClick();
		MapApp.idle(300);
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static String message() {
		// Fails at once when the latest dialog is already closed, instead of reading a stale
		// message.
		assertTrue(dialog().isShowing());
		return ((TextView) dialog().findViewById(R.id.alert_message)).getText().toString();
	}

	/** Waits out the progress dialogs: until the latest dialog is closed, asks or lists. */
	private static void answered() {
		// A progress dialog has neither a visible OK button nor a list, so the wait ends once the
		// dialog closes, shows a message with OK, or offers a choice.
		MapApp.waitFor(() -> !dialog().isShowing() || dialog().findViewById(R.id.alert_ok).getVisibility() == View.VISIBLE
				|| dialog().findViewById(R.id.alert_listview) != null);
		MapApp.idle(300);
	}

	private static ListView dialogList() {
		return (ListView) dialog().findViewById(R.id.alert_listview);
	}

	private static void clickRow(ListView list, int position) {
		// The row view is passed as null; only the position and id reach the list's click
		// listener.
		list.performItemClick(null, position, 0);
		MapApp.idle(300);
	}

	private ViewGroup rows() {
		return (ViewGroup) find(R.id.list_input);
	}

	private EditText edit(int row) {
		// Row 0 is the start, the last shown row is the end, and any rows between are via points.
		return (EditText) rows().getChildAt(row).findViewById(R.id.ctrl_edit);
	}

	/** The shown input rows' texts, "|" between. */
	private String inputs() {
		StringBuilder text = new StringBuilder();
		// The separator depends on the index, not on the first shown row: rows "我的位置" and an empty
		// end give "我的位置|".
		for (int i = 0; i < rows().getChildCount(); i++)
			if (rows().getChildAt(i).getVisibility() == View.VISIBLE)
				text.append(i == 0 ? "" : "|").append(edit(i).getText());
		return text.toString();
	}

	/** The point menu of a row; its entries' texts. */
	private String openMenu(int row) {
		// The menu stays open afterwards, so callers either pick an entry or dismiss it.
		rows().getChildAt(row).findViewById(R.id.btn_menu).performClick();
		MapApp.idle(100);
		StringBuilder text = new StringBuilder();
		Adapter adapter = dialogList().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			text.append(i == 0 ? "" : "|").append(((BaseTextAdapter.MenuItem) adapter.getItem(i)).mContent);
		return text.toString();
	}

	private void menu(int row, int entry) {
		// Matches each label against the string resource, so the entry is chosen by text rather
		// than by index; with no match, nothing is clicked and the menu stays open.
		String[] entries = openMenu(row).split("\\|");
		for (int i = 0; i < entries.length; i++)
			if (entries[i].equals(main.getString(entry)))
				clickRow(dialogList(), i);
	}

	private void route() {
		// btn_right plans the route, and the wait lasts until the map shows the route preview
		// panel.
		click(R.id.btn_right);
		MapApp.waitFor(() -> BaseStack.GetTopStack() instanceof UiMap && control() instanceof CtrlMapRoutePreview);
		MapApp.idle(500);
	}

	/** From the map: a drive from my location to the end typed by name. */
	private void drive(String end) {
		click(R.id.btn_route);
		// Car mode is selected; the start row keeps its default, my location.
		click(R.id.tab_btn_car);
		edit(1).setText(end);
		route();
	}

	private static RouteResult shownRoute() {
		// Valid only while the panel shows a route, since its overlay is cast to RouteOverlay.
		return ((RouteOverlay) control().getOverlay()).getRoute();
	}

	// ---------------------------------------------------------------- the jobs

	@Test
	public void entryTakesPointsFromMyLocationTheMapAFavouriteAndViaPointsAndReordersThem() {
		// The favourite is saved before entry opens, so the favourites screen lists it first; mDx
		// holds the longitude and mDy the latitude.
		PoiInfo park = new PoiInfo();
		park.mStrName = "东单公园";
		park.mDx = 116.418;
		park.mDy = 39.908;
		new FavoriteDataFilePoi(main).addPoi(park);
		// The map centre is where the map point pick later places its marker.
		lookAt(116.400, 39.907);

		click(R.id.btn_route);
		assertTrue(BaseStack.GetTopStack() instanceof RouteEntryView);
		// The start defaults to my location and the end is empty.
		assertEquals("我的位置|", inputs());
		// With the end empty, find is disabled.
		assertFalse(find(R.id.btn_right).isEnabled());

		click(R.id.tab_btn_car);
		// In car mode the menu ends with adding a via point.
		assertEquals("我的位置|地图选点|我的收藏|添加途经点", openMenu(0));
		dialog().dismiss();
		// Adding a via point inserts an empty row after row 0, giving three rows.
		menu(0, R.string.route_add_poi);
		assertEquals("我的位置||", inputs());
		menu(1, R.string.MyFavorite);
		assertTrue(BaseStack.GetTopStack() instanceof RouteFavoritePoi);
		// Choosing the first favourite returns to entry with its name in row 1.
		clickRow((ListView) find(R.id.list_favorite), 0);
		assertTrue(BaseStack.GetTopStack() instanceof RouteEntryView);
		assertEquals("我的位置|东单公园|", inputs());

		menu(1, R.string.route_add_poi);
		// Row 2 is the via row just added, which now takes a point from the map.
		menu(2, R.string.map_longpress_poi);
		assertTrue(control() instanceof CtrlMapNode);
		// the marker at the centre gets its address
		MapApp.waitFor(() -> UiMap.getMapView().getOverlays().stream().anyMatch(
				o -> o instanceof AddressOverlay && "长安街".equals(((AddressOverlay) o).getTitle())));
		click(R.id.btn_right);
		assertTrue(BaseStack.GetTopStack() instanceof RouteEntryView);
		assertEquals("我的位置|东单公园|长安街|", inputs());
		// Four points at most: the full list offers no more.
		assertEquals("我的位置|地图选点|我的收藏|删除途经点", openMenu(2));
		// Entry 3 deletes row 2, the second via point.
		clickRow(dialogList(), 3);
		assertEquals("我的位置|东单公园|", inputs());

		edit(2).setText("王府井书店");
		// With a name in the end row, find is enabled.
		assertTrue(find(R.id.btn_right).isEnabled());
		// The via row dragged by its handle onto the end row.
		View handle = rows().getChildAt(1).findViewById(R.id.btn_drag);
		int[] list = new int[2], at = new int[2];
		rows().getLocationInWindow(list);
		handle.getLocationInWindow(at);
		// The handle's centre in list coordinates: its window position minus the list's, plus half
		// its size.
		float x = at[0] - list[0] + handle.getWidth() / 2f, y = at[1] - list[1] + handle.getHeight() / 2f;
		// One row's height, measured between the tops of rows 1 and 2.
		float step = rows().getChildAt(2).getTop() - rows().getChildAt(1).getTop();
		long down = SystemClock.uptimeMillis();
		touch(rows(), down, down, MotionEvent.ACTION_DOWN, x, y);
		touch(rows(), down, down + 50, MotionEvent.ACTION_MOVE, x, y + step);
		// Dropping one step down swaps the via row with the end row.
		touch(rows(), down, down + 100, MotionEvent.ACTION_UP, x, y + step);
		MapApp.idle(200);
		assertEquals("我的位置|王府井书店|东单公园", inputs());

		// The bus takes no via points.
		click(R.id.tab_btn_bus);
		// Leaving the bus drops the via row, so the end 东单公园 follows the start directly.
		assertEquals("我的位置|东单公园", inputs());
		// In bus mode the menu has no via point entry.
		assertEquals("我的位置|地图选点|我的收藏", openMenu(1));
	}

	@Test
	public void entryResolvesTypedNamesBySearchAndKeepsTheirHistory() {
		lookAt(116.400, 39.915);
		click(R.id.btn_route);
		click(R.id.tab_btn_car);
		edit(1).setText("公园");
		click(R.id.btn_right);
		// Typing a name that matches several places in view leads to a list to choose from.
		answered();
		// Several parks in view: a list to choose the end from.
		assertEquals(main.getString(R.string.route_select_end), ((TextView) dialog().findViewById(R.id.alert_title)).getText());
		ListView parks = dialogList();
		// Stays -1 if no row is named 北海公园.
		int beihai = -1;
		for (int i = 0; i < parks.getAdapter().getCount(); i++)
			if (((PoiInfo) parks.getAdapter().getItem(i)).mStrName.equals("北海公园"))
				beihai = i;
		assertTrue(parks.getAdapter().getCount() > 1);
		parks.performItemClick(null, beihai, 0);
		MapApp.waitFor(() -> BaseStack.GetTopStack() instanceof UiMap);
		MapApp.idle(500);
		assertEquals("我的位置→北海公园", panel(R.id.panel_title));
		// The preview's back button returns to the entry screen.
		controlClick(R.id.btn_left);
		assertTrue(BaseStack.GetTopStack() instanceof RouteEntryView);

		// The end cleared: the history offers the name searched before.
		long down = SystemClock.uptimeMillis();
		touch(edit(1), down, down, MotionEvent.ACTION_DOWN, 5, 5);
		// The tap focuses the end field before it is cleared, which shows the history list.
		touch(edit(1), down, down + 50, MotionEvent.ACTION_UP, 5, 5);
		rows().getChildAt(1).findViewById(R.id.ctrl_clear).performClick();
		ListView history = (ListView) find(R.id.list_history);
		// History items are the plain names searched before.
		assertEquals("北海公园", history.getAdapter().getItem(0));
		clickRow(history, 0);
		assertEquals("我的位置|北海公园", inputs());

		// Viewing a place outside both cities, parks are found in several: the city choice, then
		// the one park of 东城区 fills the start, and the end's name finds its one place.
		lookAt(121.47, 31.23);
		edit(0).setText("公园");
		click(R.id.btn_right);
		MapApp.waitFor(() -> BaseStack.GetTopStack() instanceof SearchCitySelect);
		MapApp.idle(300);
		ExpandableListView cities = (ExpandableListView) find(R.id.list_select);
		int dongcheng = -1;
		// The groups are districts, so 东城区 is found by its name.
		for (int g = 0; g < cities.getExpandableListAdapter().getGroupCount(); g++)
			if (((PoiStatistics.SearchDistrict) cities.getExpandableListAdapter().getGroup(g)).mCityName.equals("东城区"))
				dongcheng = g;
		// A group's flat position comes from its packed position, which is how the click on the
		// group is made.
		cities.performItemClick(null, cities.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(dongcheng)), 0);
		MapApp.waitFor(() -> BaseStack.GetTopStack() instanceof UiMap && control() instanceof CtrlMapRoutePreview);
		MapApp.idle(500);
		// The one park in 东城区 fills the start, and the end 北海公园 resolves to its one place.
		assertEquals("东单公园→北海公园", panel(R.id.panel_title));
	}

	@Test
	public void driveRouteIsShownReplannedWithAnotherStyleAndDraggedThroughAViaPoint() {
		drive("王府井书店");
		assertTrue(control() instanceof CtrlMapRoutePreview);
		assertEquals("我的位置→王府井书店", panel(R.id.panel_title));
		// Distance and time come from the planned route's totals.
		assertEquals("预计3.2千米 | 4分钟", panel(R.id.panel_title_sub));
		MapView mapView = UiMap.getMapView();
		assertTrue(mapView.getOverlays().contains(control().getOverlay()));
		assertEquals(13, mapView.getZoomLevel());
		// The route line was drawn through the native polyline call, which ShadowAndroidJni
		// recorded.
		assertFalse(ShadowAndroidJni.calls("OpenglPolylineByGps").isEmpty());

		// Kept so that the replanned route can be shown to be a different object.
		RouteResult first = shownRoute();
		controlClick(R.id.btn_preference);
		// The preference dialog offers four driving styles.
		assertEquals(4, dialogList().getAdapter().getCount());
		// Position 2 selects shortest; OK then confirms the choice.
		clickRow(dialogList(), 2); // shortest
		dialog().findViewById(R.id.alert_ok).performClick();
		answered();
		assertNotSame(first, shownRoute());
		assertEquals(RoutePathDrive.TYPE_SHORTEST, shownRoute().getRoutePath().getRouteType());

		// A long press on the line, dragged off it: a via point there, and the route through it.
		Point a = mapView.getProjection().toPixels(new GeoPoint(39907000, 116374000), null);
		Point b = mapView.getProjection().toPixels(new GeoPoint(39913000, 116410500), null);
		// Halfway between the screen points of the start and the shop, on the shown route.
		float x = (a.x + b.x) / 2f, y = (a.y + b.y) / 2f;
		long down = SystemClock.uptimeMillis();
		touch(mapView, down, down, MotionEvent.ACTION_DOWN, x, y);
		// Holding for a second before moving makes the press a long press, which picks up the
		// line.
		MapApp.idle(1000);
		// Moving 30 and then 60 pixels off the line sets where the via point will go.
		touch(mapView, down, down + 1100, MotionEvent.ACTION_MOVE, x, y + 30);
		touch(mapView, down, down + 1200, MotionEvent.ACTION_MOVE, x, y + 60);
		touch(mapView, down, down + 1300, MotionEvent.ACTION_UP, x, y + 60);
		answered();
		RoutePathDrive path = shownRoute().getRoutePath();
		// A via point splits the path into three parts, and the mid point's node type is 3.
		assertEquals(3, path.getPathCount());
		assertEquals(3, path.getMidPoints().get(0).getNodeType());
		assertEquals(2, shownRoute().mRouteList.size());
		assertEquals("预计3.6千米 | 5分钟", panel(R.id.panel_title_sub));

		// Its delete badge, at the marker's upper right, takes it out again.
		Point via = mapView.getProjection().toPixels(path.getMidPoints().get(0).getPoint(), null);
		int markerWidth = main.getResources().getDrawable(R.drawable.icon_overlay_drag).getIntrinsicWidth();
		int markerHeight = main.getResources().getDrawable(R.drawable.icon_overlay_drag).getIntrinsicHeight();
		int badgeHeight = main.getResources().getDrawable(R.drawable.icon_overlay_delete_xml).getIntrinsicHeight();
		// The badge sits at the marker's upper right: with a 40×50 marker and a 20-high badge, the
		// tap is at (via.x+20, via.y−35).
		tap(mapView, via.x + markerWidth / 2f, via.y - markerHeight / 2f - badgeHeight / 2f);
		answered();
		// Without the via point the route is back to two parts, with the first distance and time.
		assertEquals(2, shownRoute().getRoutePath().getPathCount());
		assertEquals("预计3.2千米 | 4分钟", panel(R.id.panel_title_sub));
	}

	@Test
	public void drivePreviewStartsNavigationOnItsRoute() throws Exception {
		drive("王府井书店");
		RouteResult route = shownRoute();
		// a transit search asked for and cancelled leaves the preview as it was
		control().GetView().findViewById(R.id.tab_btn_bus).performClick();
		dialog().findViewById(R.id.alert_cancel).performClick();
		// Real sleeps alternate with idles for about a second, so the cancelled search has time to
		// settle both off and on the main looper.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			MapApp.idle(50);
		}
		assertTrue(control() instanceof CtrlMapRoutePreview);
		// After the cancel, the car tab stays selected and the preview keeps its drive.
		assertTrue(control().GetView().findViewById(R.id.tab_btn_car).isSelected());
		assertEquals(View.VISIBLE, control().GetView().findViewById(R.id.panel_btn_right).getVisibility());
		assertEquals(main.getString(R.string.route_panel_navi), panel(R.id.panel_btn_right));
		controlClick(R.id.panel_btn_right);
		// The right button starts navigation on the route from the preview itself.
		assertTrue(control() instanceof CtrlMapRouteNavi);
		assertTrue(UiMap.getMapView().getMapNavigation().isNaving());
		// Navigation holds the same RouteResult object as the preview, not a newly planned route.
		assertSame(route, ((CtrlMapRouteNavi) control()).mRoute);
	}

	@Test
	public void driveDetailListsRoadsOpensSectionsOnTheMapAndPlansTheReturnTripToFavourite() {
		drive("王府井书店");
		controlClick(R.id.panel_btn_left);
		assertTrue(BaseStack.GetTopStack() instanceof RouteResultView);
		assertEquals("我的位置→王府井书店", ((TextView) find(R.id.tv_routename)).getText());
		ExpandableListView roads = (ExpandableListView) find(R.id.list_route);
		assertEquals(3, roads.getExpandableListAdapter().getGroupCount()); // start, the road, end
		// The header of group 1, the road, is found by its tag; clicking it expands the group.
		roads.findViewWithTag(1).performClick();
		assertTrue(roads.isGroupExpanded(1));
		assertEquals(2, roads.getExpandableListAdapter().getChildrenCount(1));

		// The flat position of child 1 of group 1, the second step, turns the child into a list
		// click.
		int second = roads.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1));
		roads.performItemClick(null, second, 0);
		MapApp.idle(500);
		assertTrue(control() instanceof CtrlMapRouteSection);
		// The second step opens the section panel at "2.到达终点".
		assertEquals("2.到达终点", panel(R.id.panel_title));
		controlClick(R.id.btn_pre);
		assertTrue(panel(R.id.panel_title).startsWith("1.从起点出发,沿长安街向东行驶"));
		controlClick(R.id.btn_pre);
		assertEquals("起点：我的位置", panel(R.id.panel_title));
		// On the start the previous button is disabled.
		assertFalse(control().GetView().findViewById(R.id.btn_pre).isEnabled());
		// From the start, three steps go through steps 1 and 2 to the end.
		for (int i = 0; i < 3; i++)
			controlClick(R.id.btn_next);
		assertEquals("终点：王府井书店", panel(R.id.panel_title));
		assertFalse(control().GetView().findViewById(R.id.btn_next).isEnabled());
		controlClick(R.id.btn_left);
		assertTrue(BaseStack.GetTopStack() instanceof RouteResultView);

		// Return plans the same trip in reverse.
		click(R.id.btn_return);
		answered();
		assertEquals("王府井书店→我的位置", ((TextView) find(R.id.tv_routename)).getText());
		click(R.id.btn_favorite);
		EditText name = (EditText) dialog().findViewById(R.id.alert_edit);
		// The default favourite name is the mode prefix plus the route name.
		assertEquals("驾车：王府井书店→我的位置", name.getText().toString());
		name.setText("回家");
		dialog().findViewById(R.id.alert_ok).performClick();
		// A fresh reader reads the saved routes, so the rename to "回家" is checked in storage.
		FavoriteDataFileRoute favourites = new FavoriteDataFileRoute(main);
		assertEquals(1, favourites.getRouteCount());
		assertEquals("回家", favourites.readAllRoutesInfo().get(0).getTitle());

		// Back shows the return trip on the map.
		click(R.id.btn_left);
		MapApp.idle(500);
		assertTrue(control() instanceof CtrlMapRoutePreview);
		assertEquals("王府井书店→我的位置", panel(R.id.panel_title));
	}

	@Test
	public void transitPlansArePreviewedDetailedByPageAndSegmentReturnedFavouredAndDriven() {
		// A fix near 中关村 replaces the one from setUp for this test.
		MapApp.fix(116.312, 39.981); // 中关村
		// Without a tab click the mode is transit, so planning opens the plan list.
		click(R.id.btn_route);
		edit(1).setText("北京动物园");
		click(R.id.btn_right);
		MapApp.waitFor(() -> BaseStack.GetTopStack() instanceof TranslateResultView);
		ListView plans = (ListView) find(R.id.listview_route);
		assertEquals(2, plans.getAdapter().getCount());
		// Fastest is preselected, and the no-subway choice is available.
		assertTrue(find(R.id.btn_fastest).isSelected());
		assertTrue(find(R.id.btn_notsubway).isEnabled());
		assertEquals("1|地铁4号线|无换乘 | 预计6.4千米 | 22分钟", row(plans, 0));
		// Parallel arrays: each choice, the first line of its top plan, and its plan count; no
		// subway leaves one plan, which starts with 332路.
		int[] choices = { R.id.btn_lesschange, R.id.btn_lesswalk, R.id.btn_notsubway, R.id.btn_fastest };
		String[] firsts = { "地铁4号线", "332路", "332路", "地铁4号线" };
		int[] counts = { 2, 2, 1, 2 };
		for (int i = 0; i < choices.length; i++) {
			click(choices[i]);
			answered();
			assertTrue(find(choices[i]).isSelected());
			assertEquals(counts[i], plans.getAdapter().getCount());
			// Field 1 of the row text is the first line, after the plan number.
			assertEquals(firsts[i], row(plans, 0).split("\\|")[1]);
		}

		// A plan row shows the plan on the map with its bus preview panel.
		clickRow(plans, 0);
		MapApp.idle(500);
		assertTrue(control() instanceof CtrlMapBusPreview);
		assertTrue(panel(R.id.panel_title).startsWith("地铁4号线"));
		controlClick(R.id.panel_btn_left);
		assertTrue(BaseStack.GetTopStack() instanceof TranslateResultDetailGroup);
		ViewPager pages = (ViewPager) find(R.id.layout_pager);
		// One page per plan, so two pages.
		assertEquals(2, pages.getAdapter().getCount());
		pages.setCurrentItem(1);
		MapApp.idle(300);
		View page = ((BasePageAdapter) pages.getAdapter()).getItems().get(1);
		ListView segments = (ListView) page.findViewById(R.id.list_route);
		// Segment row 1 is the bus leg, boarding at 中关村.
		assertEquals("中关村|1站|乘坐332路(颐和园-动物园)|动物园方向", row(segments, 1));
		segments.performItemClick(null, 1, 0);
		MapApp.idle(500);
		assertTrue(control() instanceof CtrlMapRouteSection);
		// Segment position 1 is the second step, so the section title starts with "2.".
		assertTrue(panel(R.id.panel_title), panel(R.id.panel_title).startsWith("2."));
		controlClick(R.id.btn_left);
		assertTrue(BaseStack.GetTopStack() instanceof TranslateResultDetailGroup);

		click(R.id.btn_favorite);
		// The page shown is the second plan, and its default name carries the transit prefix.
		assertEquals("公交：我的位置→北京动物园", ((EditText) dialog().findViewById(R.id.alert_edit)).getText().toString());
		dialog().findViewById(R.id.alert_ok).performClick();
		FavoriteDataFileRoute favourites = new FavoriteDataFileRoute(main);
		assertEquals(1, favourites.getRouteCount());

		// Back on the first page, share and favourite act on its plan.
		pages.setCurrentItem(0);
		MapApp.idle(300);
		click(R.id.btn_share);
		// The text is read from the intent inside the chooser's EXTRA_INTENT.
		String shared = ((Intent) shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// Only page 0's plan is shared, so the other plan's line must not appear in the text.
		assertTrue(shared, shared.contains("地铁4号线") && !shared.contains("332路"));
		click(R.id.btn_favorite);
		((EditText) dialog().findViewById(R.id.alert_edit)).setText("地铁");
		dialog().findViewById(R.id.alert_ok).performClick();
		// Saving page 0's plan too gives two stored routes.
		assertEquals(2, new FavoriteDataFileRoute(main).getRouteCount());
		// A second click on a saved plan removes it, leaving only the page 1 plan under its
		// default name.
		click(R.id.btn_favorite);
		favourites = new FavoriteDataFileRoute(main);
		assertEquals(1, favourites.getRouteCount());
		assertEquals("公交：我的位置→北京动物园", favourites.readAllRoutesInfo().get(0).getTitle());

		// Return on page 1 plans the reverse trip and goes back to the plan list.
		page.findViewById(R.id.btn_return).performClick();
		answered();
		assertTrue(BaseStack.GetTopStack() instanceof TranslateResultView);
		assertEquals("北京动物园→我的位置", ((TextView) find(R.id.text_tips)).getText());
		// The car tab replans the reversed trip as a drive and shows its preview.
		click(R.id.tab_btn_car);
		answered();
		assertTrue(control() instanceof CtrlMapRoutePreview);
		assertEquals("北京动物园→我的位置", panel(R.id.panel_title));
	}

	/** The texts shown in a list's row, "|" between. */
	private static String row(ListView list, int position) {
		// getView builds a fresh row view; the last "|" that texts appends is trimmed.
		return texts(list.getAdapter().getView(position, null, list)).replaceAll("\\|$", "");
	}

	private static String texts(View view) {
		// Only a TextView's own visibility is checked; a hidden parent does not hide its
		// children's texts.
		if (view instanceof TextView)
			return view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0 ? ((TextView) view).getText() + "|" : "";
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				text.append(texts(((ViewGroup) view).getChildAt(i)));
		return text.toString();
	}

	@Test
	public void eachTransitPageShowsItsOwnFavouriteAndAFailedListSearchKeepsTheDetail() throws Exception {
		MapApp.fix(116.316, 39.983); // 中关村
		click(R.id.btn_route);
		edit(1).setText("东单公园");
		click(R.id.btn_right);
		MapApp.waitFor(() -> BaseStack.GetTopStack() instanceof TranslateResultView);
		clickRow((ListView) find(R.id.listview_route), 0);
		MapApp.idle(500);
		controlClick(R.id.panel_btn_left);
		ViewPager pages = (ViewPager) find(R.id.layout_pager);
		// Three plans, one page each.
		assertEquals(3, pages.getAdapter().getCount());

		// The first plan favoured, the second looked at: back on the first, its icon says so.
		click(R.id.btn_favorite);
		// OK saves the first plan under its default name.
		dialog().findViewById(R.id.alert_ok).performClick();
		pages.setCurrentItem(1);
		MapApp.idle(300);
		// Going to page 1 and back makes page 0 show its state again.
		pages.setCurrentItem(0);
		MapApp.idle(300);
		TextView favourite = (TextView) find(R.id.btn_favorite);
		// The favourited icon shows that page 0's own plan is saved even after page 1 was looked
		// at.
		assertEquals(R.drawable.icon_detail_favorited, shadowOf(favourite.getCompoundDrawables()[0]).getCreatedFromResId());

		// The list asked for again while the search service names none: the error shows over the detail.
		String folder = UtilsFolder.getCachePath(main);
		String services = UtilsFile.readFile(folder + "mobileServicesURL3.1.json");
		// Renaming the search service path and reloading the list breaks every later search
		// request.
		UtilsFile.writeToFile(folder + "mobileServicesURL3.1.json", services.replace("/searchService", "/gone"));
		LoadServicesURL.initLoadServices(main, folder);
		// btn_right asks for the plan list again, which now fails.
		click(R.id.btn_right);
		answered();
		assertEquals("网络连接失败", message());
		// After the error the detail stays on top.
		assertTrue(BaseStack.GetTopStack() instanceof TranslateResultDetailGroup);
	}

	@Test
	public void navigationFollowsTheFixesListsTheRoadsLeftFindsAPlaceNearbyAndEndsThere() {
		click(R.id.btn_route);
		click(R.id.tab_btn_car);
		// Adds a via point, so row 1 is the via and row 2 the end.
		menu(0, R.string.route_add_poi);
		edit(1).setText("东单公园");
		edit(2).setText("王府井书店");
		route();
		controlClick(R.id.panel_btn_left);
		// Navigation starts from the route detail list.
		click(R.id.btn_navi);
		assertTrue(control() instanceof CtrlMapRouteNavi);
		assertTrue(UiMap.getMapView().getMapNavigation().isNaving());

		// A fix just east of the start, on the road the guide names.
		gps(116.380, 39.9071);
		View guide = control().GetView();
		assertEquals("长安街", ((TextView) guide.findViewById(R.id.lead_text_present)).getText());
		// The distance left to the end, with the via point's leg included.
		assertEquals("4.1km", ((TextView) guide.findViewById(R.id.text_md)).getText());

		// Past the via point, on to the end: the roads left are the last leg's.
		gps(116.41425, 39.9105);
		// Past the via point the distance counts only the last leg.
		assertEquals("424m", ((TextView) guide.findViewById(R.id.text_md)).getText());
		controlClick(R.id.image_list);
		assertTrue(BaseStack.GetTopStack() instanceof RouteResultNaviView);
		ListView left = (ListView) find(R.id.route_listview);
		// Two roads and the end row, all from the last leg.
		assertEquals(2 + 1, left.getAdapter().getCount()); // two roads and the end
		click(R.id.btn_left);

		// A nearby petrol station, as the new end.
		CtrlMapRouteNavi navi = (CtrlMapRouteNavi) control();
		controlClick(R.id.lead_btn_menu);
		// The menu lives in a separate window, reached through navigation's window manager view.
		navi.mWindowManager.mView.findViewById(R.id.popmenu_item1).performClick();
		MapApp.idle(500);
		// The menu entry is found by its text, because it has no id here.
		find(navi.mWindowManager.mView, "加油站").performClick();
		MapApp.waitFor(() -> control() instanceof CtrlMapRouteAround);
		assertEquals("中石化南池子加油站", panel(R.id.panel_title));
		// The middle button makes the station the new end; OK confirms.
		controlClick(R.id.panel_btn_mid);
		dialog().findViewById(R.id.alert_ok).performClick();
		MapApp.waitFor(() -> control() instanceof CtrlMapRouteNavi && UiMap.getMapView().getMapNavigation().isNaving());
		// The new route runs from my location to the station, without the earlier via point.
		assertEquals("我的位置→中石化南池子加油站", ((CtrlMapRouteNavi) control()).mRoute.getRoutePath().getRoutName());

		// Arrived: navigation ends and the map is back.
		gps(116.4030, 39.9065);
		MapApp.idle(300);
		assertFalse(UiMap.getMapView().getMapNavigation().isNaving());
		assertTrue(control() instanceof CtrlMapSearch);
		// Only the map is left on the stack.
		assertEquals(1, BaseStack.GetStackSize());
	}

	private static View find(View view, String text) {
		// contentEquals compares the text exactly; hidden views can match too.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				// Depth-first, so the first match in layout order is returned, or null if none.
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void aDriveWithNoRouteAndAStartEqualToTheEndAreRefused() {
		click(R.id.btn_route);
		click(R.id.tab_btn_car);
		// Row 1 set to my location makes the end equal to the start.
		menu(1, R.string.MyLocation);
		click(R.id.btn_right);
		// An identical start and end is refused with a message, without planning.
		assertEquals(main.getString(R.string.route_path_same_start_end), message());
		dialog().dismiss();

		// From outside both cities the server has no road: no route.
		MapApp.fix(121.47, 31.23);
		// The start is set to my location again, now taken from the new fix.
		menu(0, R.string.MyLocation);
		edit(1).setText("王府井书店");
		click(R.id.btn_right);
		answered();
		// With no road from there, planning fails with a message and entry stays on top.
		assertEquals(main.getString(R.string.search_input_findfailed), message());
		assertTrue(BaseStack.GetTopStack() instanceof RouteEntryView);
	}
}
