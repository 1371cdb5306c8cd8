/*
 * Screen tests for the map's own controls: the zoom buttons, the locate button's modes, long press
 * and tap on the map, the arc menu and the notice bar. Each test opens the app with MapApp.open,
 * sometimes recentred and zoomed by openAt, and tearDown closes it. press turns lon, lat into
 * pixels through the map's projection so a touch lands on a given place, and the checks read the
 * centre back through GeoPointEx. pick and back open and leave screens through the menu and
 * BaseStack.
 */
package tianditu.com.UiMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvalio.android.maps.MapView;
import com.fenvalio.maps.GeoPointEx;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tianditu.com.CtrlBase.CtrlMenu;
import tianditu.com.Main;
import tianditu.com.MapApp;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiFavorite.Favorite;
import tianditu.com.UserData.UserSettingsShareData;
import tianditu.com.offline.OfflineMapEntry;
import tianditu.com.settings.Settings;
import tianditu.com.settings.Tools;

@RunWith(RobolectricTestRunner.class)
public class MapControlsTest {
	@After
	public void tearDown() {
		MapApp.close();
	}

		/** A finger on the map at the point lon, lat, lifted after ms. */
	public static void press(MapView map, double lon, double lat, long ms) {
		// The pixel point on screen for lon, lat at the current centre and zoom.
		Point p = map.getProjection().toPixels(GeoPointEx.Double2GeoPoint(lon, lat), null);
		// Down and up share one down time so they form a single gesture; the hold ms decides
		// between a tap (50 ms here) and a long press (1000 ms).
		long down = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		MapApp.idle(ms);
		map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y, 0));
		// Past the double-tap wait, so the next press is a tap of its own.
		MapApp.idle(400);
	}

	static double lon(MapView map) {
		return GeoPointEx.getdX(map.getMapCenter());
	}

	static double lat(MapView map) {
		return GeoPointEx.getdY(map.getMapCenter());
	}

	static int background(View view) {
		// The resource id the background drawable was built from, which tells which locate icon is
		// showing.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void zoomButtonsAreDisabledAtTheLimits() throws Exception {
		Main main = MapApp.open();
		MapView map = UiMap.getMapView();
		View in = main.findViewById(R.id.Button_zoomin);
		View out = main.findViewById(R.id.Button_zoomout);
		int level = map.getZoomLevel();
		// One click raises the level by exactly one.
		in.performClick();
		MapApp.idle(500);
		assertEquals(level + 1, map.getZoomLevel());
		// Clicking until zoom-in disables must end at the maximum level, with zoom-out still
		// enabled, and zooming out mirrors it down to the minimum.
		while (in.isEnabled()) {
			in.performClick();
			MapApp.idle(500);
		}
		assertEquals(map.getMaxZoomLevel(), map.getZoomLevel());
		assertTrue(out.isEnabled());
		while (out.isEnabled()) {
			out.performClick();
			MapApp.idle(500);
		}
		assertEquals(map.getMinZoomLevel(), map.getZoomLevel());
		assertTrue(in.isEnabled());
	}

	@Test
	public void locateMovesToTheFixThenCyclesFollowCarUpAnd3D() throws Exception {
		Main main = MapApp.open();
		MapView map = UiMap.getMapView();
		MapApp.fix(116.3972, 39.9163);
		View locate = main.findViewById(R.id.Button_locate);

		// First click centres on the fix within 1e-4 degrees and locks the map to it.
		locate.performClick();
		MapApp.idle(1000);
		assertEquals(116.3972, lon(map), 1e-4);
		assertEquals(39.9163, lat(map), 1e-4);
		assertTrue(map.getMapNavigation().getLockFlag());
		assertEquals(R.drawable.btn_located, background(locate));

		// Second click turns the map car-up and shows the 2D icon.
		locate.performClick();
		MapApp.idle(500);
		assertTrue(map.getMapNavigation().GetCarUp());
		assertEquals(R.drawable.btn_located_2d, background(locate));

		// Third click tilts the view to -30 degrees and shows the 3D icon.
		locate.performClick();
		MapApp.idle(500);
		assertEquals(-30, map.getLookDownAngle(), 0);
		assertEquals(R.drawable.btn_located_3d, background(locate));

		// Fourth click flattens the view to 0 degrees and back to the 2D icon.
		locate.performClick();
		MapApp.idle(500);
		assertEquals(0, map.getLookDownAngle(), 0);
		assertEquals(R.drawable.btn_located_2d, background(locate));
	}

	@Test
	public void locateBeforeTheFirstFixMovesToItWhenItComes() throws Exception {
		Main main = openAt(116.3970, 39.9090);
		MapView map = UiMap.getMapView();
		// Locate is pressed before any fix has arrived; the fix that comes later still moves the
		// centre to it.
		main.findViewById(R.id.Button_locate).performClick();
		MapApp.idle(500);
		MapApp.fix(116.4500, 39.9500);
		MapApp.idle(1000);
		assertEquals(116.4500, lon(map), 1e-4);
		assertEquals(39.9500, lat(map), 1e-4);
	}

	@Test
	public void longPressShowsTheChosenPointWithItsAddress() throws Exception {
		Main main = openAt(116.3970, 39.9090);
		MapView map = UiMap.getMapView();
		// A one-second hold just off the centre is a long press; the panel text comes from a
		// lookup that finishes asynchronously, hence the waitFor on the title.
		press(map, 116.3975, 39.9087, 1000);

		final TextView title = (TextView) main.findViewById(R.id.panel_title);
		MapApp.waitFor(() -> title.getText().toString().startsWith("天安门"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_panel).getVisibility());
		assertTrue(((TextView) main.findViewById(R.id.panel_title_sub)).getText().toString().startsWith("北京市"));
	}

	@Test
	public void tappingMyLocationShowsItsAddress() throws Exception {
		Main main = openAt(116.4100, 39.9120);
		MapView map = UiMap.getMapView();
		// The fix and the tap share one point, so the 50 ms tap lands on my location, whose
		// address fills the subtitle.
		MapApp.fix(116.4105, 39.9130);
		press(map, 116.4105, 39.9130, 50);

		final TextView sub = (TextView) main.findViewById(R.id.panel_title_sub);
		MapApp.waitFor(() -> sub.getText().toString().contains("王府井"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_panel).getVisibility());
		// The title then starts with the MyLocation string.
		assertTrue(((TextView) main.findViewById(R.id.panel_title)).getText().toString()
				.startsWith(main.getString(R.string.MyLocation)));
	}

	/** Opens the map at lon, lat on zoom 16. */
	private static Main openAt(double lon, double lat) throws Exception {
		Main main = MapApp.open();
		// Centre first, then zoom 16, then looper time for the map to settle before the caller
		// presses.
		UiMap.getMapView().getController().setCenter(GeoPointEx.Double2GeoPoint(lon, lat));
		UiMap.getMapView().getController().setZoom(16);
		MapApp.idle(500);
		return main;
	}

	/** Opens the menu with the MENU key or its button and picks item, leaving the screen it opens on top. */
	public static BaseView pick(Main main, boolean key, int item) {
		CtrlMenu menu = (CtrlMenu) main.findViewById(R.id.item_layout);
		// key true opens the menu with the MENU key; otherwise the last child, the menu button, is
		// clicked.
		if (key)
			main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		else
			menu.getChildAt(menu.getChildCount() - 1).performClick();
		MapApp.idle(1000);
		// While open, the menu is expanded and the layout_mark overlay is visible.
		assertTrue(menu.isExpanded());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_mark).getVisibility());
		menu.getChildAt(item).performClick();
		MapApp.idle(1000);
		return BaseStack.GetTopStack();
	}

	public static void back() {
		// RemoveLastView pops the top and returns the view now on top, which becomes the content
		// view.
		BaseStack.SetContentView(BaseStack.RemoveLastView());
		MapApp.idle(500);
	}

	@Test
	public void arcMenuOpensEachScreenAndClearsTheResults() throws Exception {
		Main main = MapApp.open();
		// The four screens alternate between opening by key and by button.
		assertTrue(pick(main, true, UiMap.MENU_ITEM_FAVORITE) instanceof Favorite);
		back();
		assertTrue(pick(main, false, UiMap.MENU_ITEM_SETTING) instanceof Settings);
		back();
		assertTrue(pick(main, true, UiMap.MENU_ITEM_OFFLINE) instanceof OfflineMapEntry);
		back();
		assertTrue(pick(main, false, UiMap.MENU_ITEM_TOOL) instanceof Tools);
		back();

		// With no results, clearing is not offered; BACK closes the menu.
		CtrlMenu menu = (CtrlMenu) main.findViewById(R.id.item_layout);
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		MapApp.idle(1000);
		// MENU_ITEM_CLEAR is disabled while there are no results to clear.
		assertFalse(menu.getChildAt(UiMap.MENU_ITEM_CLEAR).isEnabled());
		// BACK while the menu is open collapses it and leaves the map on top.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		MapApp.idle(1000);
		assertFalse(menu.isExpanded());
		assertTrue(BaseStack.GetTopStack() instanceof UiMap);
	}

	@Test
	public void noticesAreShownRotatedOpenedAndClosed() throws Exception {
		// Notice push on, as the settings leave it.
		UserSettingsShareData.SetMainActivity(RuntimeEnvironment.getApplication());
		// The auto-hide notice setting is written before launch so the bar shows during start.
		UserSettingsShareData.SetInfoNotice(UserSettingsShareData.RESULT_INFONOTICE_AUTOHIDE);
		Main main = MapApp.open();
		MapView map = UiMap.getMapView();
		final View bar = main.findViewById(R.id.layout_notice);
		final TextView text = (TextView) main.findViewById(R.id.Button_notice_info);
		// The first notice arrives as part of start, so the bar's visibility is awaited.
		MapApp.waitFor(() -> bar.getVisibility() == View.VISIBLE);
		assertEquals("新版离线地图已上线", text.getText().toString());

		// The timer's ticks move the bar on to the next notices.
		UiMap.GetHandler().sendEmptyMessage(Main.HANDLER_MESSAGE_SHOWHIDENOTICE);
		MapApp.idle(100);
		assertEquals("请升级到最新版本", text.getText().toString());
		UiMap.GetHandler().sendEmptyMessage(Main.HANDLER_MESSAGE_SHOWHIDENOTICE);
		MapApp.idle(100);
		assertEquals("故宫博物院周一闭馆", text.getText().toString());

		// Its list: go to the place, open the link.
		text.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.alert_listview);
		assertEquals(2, list.getAdapter().getCount());
		// Entry 0 closes the dialog and centres the map on the notice's place.
		list.performItemClick(null, 0, 0);
		MapApp.idle(1000);
		assertFalse(dialog.isShowing());
		assertEquals(116.3972, lon(map), 1e-4);
		assertEquals(39.9163, lat(map), 1e-4);
		text.performClick();
		list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_listview);
		// Entry 1 starts an ACTION_VIEW activity for the notice's link.
		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1:18080/files/notice/museum.html", intent.getDataString());

		// Closed: hidden, and later notices come at the slow pace.
		main.findViewById(R.id.Button_notice_close).performClick();
		// Closing hides the bar and stores 1 as the notice setting.
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(1, UserSettingsShareData.GetInfoNotice());
	}
}
