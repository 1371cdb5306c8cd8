/*
 * Tests the tools screen, opened from the map menu with a GPS fix at the Forbidden City. It covers
 * saving a screenshot, the compass readings, measuring length and area on the map, opening a
 * scanned QR link, and the weather panel with its city picker. openTools sets the fix before
 * choosing the menu entry, so Tools starts with a position. Measured distances and areas are
 * checked against a great-circle formula within a percentage tolerance. Place names and weather
 * are compared with the values the app receives in these tests.
 */
package tianditu.com.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvalio.android.maps.MapView;
import com.fenvalio.maps.GeoPointEx;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import tianditu.com.Engine.qrcode.CaptureActivity;
import tianditu.com.Engine.qrcode.CaptureActivityTest;
import tianditu.com.Main;
import tianditu.com.MapApp;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiMap.CtrlMapRanging;
import tianditu.com.UiMap.CtrlMapSearch;
import tianditu.com.UiMap.MapControlsTest;
import tianditu.com.UiMap.UiMap;
import tianditu.com.UiWeather.WeatherCitySelect;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	@After
	public void tearDown() {
		MapApp.close();
	}

	/** The tools screen, opened from the map's menu with the GPS fix at the Forbidden City. */
	static Main openTools() throws Exception {
		// Opens the map activity first, so that a fix can be set before Tools is chosen.
		Main main = MapApp.open();
		// The fix comes before Tools opens, so its weather and position start from 116.3972,
		// 39.9163.
		MapApp.fix(116.3972, 39.9163);
		// The screen opened by choosing MENU_ITEM_TOOL must be a Tools screen.
		assertTrue(MapControlsTest.pick(main, false, UiMap.MENU_ITEM_TOOL) instanceof Tools);
		return main;
	}

	static String text(Main main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	static int image(Main main, int id) {
		// Returns the resource id that the ImageView's drawable was created from, as Robolectric's
		// shadow records it, so images can be compared by drawable id.
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void screenshotOfTheMapIsSavedUnderTheGivenName() throws Exception {
		final Main main = openTools();
		main.findViewById(R.id.tool_screenshot).performClick();
		// The save dialog offers save_filename_default in its alert_edit field.
		EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.alert_edit);
		assertEquals(main.getString(R.string.save_filename_default), name.getText().toString());
		// The trailing space is dropped from the saved name, as the expected path 故宫.jpeg shows.
		name.setText("故宫 ");
		SettingsTest.ok();

		File jpeg = new File(Environment.getExternalStorageDirectory(), "tianditu/tiandituMap/故宫.jpeg");
		// Polls until the image-view intent is started, which comes after the JPEG is written.
		MapApp.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/jpeg", view.getType());
		assertEquals("file://" + jpeg.getPath(), view.getDataString());
		BitmapFactory.Options size = new BitmapFactory.Options();
		// With inJustDecodeBounds only the size is read, so the JPEG's width and height can be
		// compared with the map view's without decoding pixels.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(jpeg.getPath(), size);
		assertEquals(UiMap.getMapView().getWidth(), size.outWidth);
		assertEquals(UiMap.getMapView().getHeight(), size.outHeight);
		// The dialog is closed once the save has gone through.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void compassShowsPositionPressureAndAltitude() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// A pressure sensor is added before Main opens, so the compass finds a barometer and shows
		// four rows, pressure and altitude among them.
		Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
		shadowOf(sensors).addSensor(barometer);
		Main main = openTools();
		main.findViewById(R.id.tool_compass).performClick();
		assertTrue(BaseStack.GetTopStack() instanceof MyCompass);
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.layout_info);
		assertEquals(4, rows.getChildCount());

		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(barometer).setValues(new float[] { 1013.26f }).build());
		// A reading of 1013.26 is shown rounded to one decimal, as 1013.3hPa.
		assertEquals("1013.3hPa", ((TextView) rows.getChildAt(2).findViewById(R.id.text_value)).getText().toString());
		MapApp.fix(116.3972, 39.9163);
		String[] tags = { "compass_north", "compass_east", "compass_press", "compass_altitude" };
		// The fix in degrees, minutes and seconds. For 39.9163, 0.9163*60 = 54.978′ and 0.978*60 =
		// 58.68″, shown as 39°54′58.7″. For 116.3972, 0.3972*60 = 23.832′ and 0.832*60 = 49.92″,
		// shown as 116°23′49.9″.
		String[] values = { "39°54′58.7″", "116°23′49.9″", "1013.3hPa", "52m" };
		for (int i = 0; i < 4; i++) {
			View row = rows.getChildAt(i);
			// The expected tag text is looked up by its string resource name from tags.
			assertEquals(main.getString(main.getResources().getIdentifier(tags[i], "string", main.getPackageName())),
					((TextView) row.findViewById(R.id.text_tag)).getText().toString());
			assertEquals(values[i], ((TextView) row.findViewById(R.id.text_value)).getText().toString());
		}

		// Left: no more fixes or readings reach it.
		main.findViewById(R.id.btn_left).performClick();
		assertTrue(BaseStack.GetTopStack() instanceof Tools);
		// A new reading and a new fix sent after leaving must not change the views. Row 0 then
		// shows "-" and the pressure row still shows 1013.3hPa.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(barometer).setValues(new float[] { 900f }).build());
		MapApp.fix(117.2000, 39.1300);
		assertEquals("-", ((TextView) rows.getChildAt(0).findViewById(R.id.text_value)).getText().toString());
		assertEquals("1013.3hPa", ((TextView) rows.getChildAt(2).findViewById(R.id.text_value)).getText().toString());
	}

	/** The figure in the ranging bar's reading. */
	static double reading(Main main) {
		// Takes the number before the first space, so a reading such as "19000.0 m2" gives
		// 19000.0.
		return Double.parseDouble(text(main, R.id.ranging_value_show).split(" ")[0]);
	}

	/** Great-circle metres between two points. */
	static double metres(double lon1, double lat1, double lon2, double lat2) {
		// Haversine formula on a sphere of radius 6,371,000 m. For example, 0.002° of latitude
		// apart gives 0.002*π/180*6371000 ≈ 222 m.
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	@Test
	public void rangingMeasuresLengthAndAreaOnTheMap() throws Exception {
		Main main = openTools();
		main.findViewById(R.id.tool_ranging).performClick();
		MapApp.idle(500);
		assertTrue(BaseStack.GetTopStack() instanceof UiMap);
		UiMap uiMap = (UiMap) BaseStack.GetTopStack();
		// Ranging takes over the map: UiMap's controls become CtrlMapRanging and item_layout is
		// hidden.
		assertTrue(uiMap.getMapControls() instanceof CtrlMapRanging);
		assertEquals(View.GONE, main.findViewById(R.id.item_layout).getVisibility());
		MapView map = UiMap.getMapView();
		// The centre is set among the points tapped below, at zoom 16, so the taps fall on the
		// shown map.
		map.getController().setCenter(GeoPointEx.Double2GeoPoint(116.4000, 39.9100));
		map.getController().setZoom(16);
		MapApp.idle(500);

		// Length: three taps, then undo the last.
		MapControlsTest.press(map, 116.3990, 39.9090, 50);
		MapControlsTest.press(map, 116.3990, 39.9110, 50);
		// The first leg spans 0.002° of latitude, about 222 m, and the reading must be within 2%
		// of it.
		double first = metres(116.3990, 39.9090, 116.3990, 39.9110);
		assertEquals(first, reading(main), first * 0.02);
		MapControlsTest.press(map, 116.4010, 39.9110, 50);
		// The second leg spans 0.002° of longitude at 39.911°: about 222*cos(39.911°) ≈ 170 m, so
		// the total is about 392 m.
		double second = metres(116.3990, 39.9110, 116.4010, 39.9110);
		assertEquals(first + second, reading(main), (first + second) * 0.02);
		assertTrue(main.findViewById(R.id.ranging_revocation).isEnabled());
		// Undo removes the last point, which leaves only the first leg.
		main.findViewById(R.id.ranging_revocation).performClick();
		assertEquals(first, reading(main), first * 0.02);

		// Area: the third corner again and a fourth, confirmed.
		main.findViewById(R.id.but_profile_cj).performClick();
		// Area mode keeps the two points left after undo, shows the range_hit_area hint, and
		// leaves confirm disabled until more points are added.
		assertEquals(main.getString(R.string.range_hit_area), ((TextView) main.findViewById(R.id.ranging_value_show)).getHint());
		assertFalse(main.findViewById(R.id.ranging_confirm).isEnabled());
		MapControlsTest.press(map, 116.4010, 39.9110, 50);
		assertTrue(text(main, R.id.ranging_value_show).endsWith(" m2"));
		// The three points form a right triangle with the two legs, so the area is about 222*170/2
		// ≈ 18,900 m², checked within 4%.
		double area = first * second / 2;
		assertEquals(area, reading(main), area * 0.04);
		assertTrue(main.findViewById(R.id.ranging_confirm).isEnabled());
		// A fourth corner closes the rectangle. Its area is twice the triangle's, checked within
		// 8%.
		MapControlsTest.press(map, 116.4010, 39.9090, 50);
		main.findViewById(R.id.ranging_confirm).performClick();
		assertFalse(main.findViewById(R.id.ranging_confirm).isEnabled());
		assertEquals(2 * area, reading(main), area * 0.08);

		// The second corner deleted by its marker: the triangle left, its area and perimeter.
		MapControlsTest.press(map, 116.3990, 39.9110, 50);
		// Tapping the second corner's marker deletes it. The three corners left form a triangle
		// with the same legs, and so the same area.
		assertEquals(area, reading(main), area * 0.04);
		main.findViewById(R.id.but_profile_cm).performClick();
		// After but_profile_cm the reading is that triangle's perimeter: both legs plus the
		// diagonal.
		double perimeter = first + second + metres(116.3990, 39.9090, 116.4010, 39.9110);
		assertEquals(perimeter, reading(main), perimeter * 0.02);

		// Cleared, then left: the map's own controls and menu come back.
		main.findViewById(R.id.ranging_clear).performClick();
		// Clearing empties the reading and disables clear until something is measured again.
		assertEquals("", text(main, R.id.ranging_value_show));
		assertFalse(main.findViewById(R.id.ranging_clear).isEnabled());
		main.findViewById(R.id.ranging_exit).performClick();
		MapApp.idle(500);
		// Exit gives UiMap back its CtrlMapSearch controls and shows item_layout again.
		assertTrue(uiMap.getMapControls() instanceof CtrlMapSearch);
		assertEquals(View.VISIBLE, main.findViewById(R.id.item_layout).getVisibility());
	}

	@Test
	public void scannedQrCodeLinkIsOpenedOnTheMap() throws Exception {
		final Main main = openTools();
		main.findViewById(R.id.tool_qrcode).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// The scanner is started for a result under Main.REQUEST_CODE. The test builds that
		// CaptureActivity itself from the same intent.
		assertEquals(Main.REQUEST_CODE, started.requestCode);
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());

		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
		// CaptureActivityTest.scan hands the scanner a link; the scanner finishes, and its result
		// is passed back to Main through receiveResult.
		CaptureActivityTest.scan(scanner, "http://127.0.0.1:18080/a/TDTM/K7Q2");
		assertTrue(scanner.isFinishing());
		shadowOf(main).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

		// The link leads to a place whose name and address fill the panel, and the map is centred
		// on it at DEFAULT_ZOOM.
		MapApp.waitFor(() -> text(main, R.id.panel_title).equals("天安门"));
		MapApp.idle(1000);
		assertTrue(BaseStack.GetTopStack() instanceof UiMap);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_panel).getVisibility());
		assertEquals("北京市东城区东长安街", text(main, R.id.panel_title_sub));
		MapView map = UiMap.getMapView();
		assertEquals(116.3975, GeoPointEx.getdX(map.getMapCenter()), 1e-4);
		assertEquals(39.9087, GeoPointEx.getdY(map.getMapCenter()), 1e-4);
		assertEquals(UiMap.DEFAULT_ZOOM, map.getZoomLevel());
	}

	@Test
	public void weatherOfTheCurrentPlaceRefreshedAndOfAPickedCity() throws Exception {
		final Main main = openTools();
		// The weather for the fix's district loads when Tools opens; waitFor polls until the
		// temperature range appears.
		MapApp.waitFor(() -> text(main, R.id.tool_weather_temperature).equals("26℃~14℃"));
		assertEquals("东城区", text(main, R.id.tool_weather_city));
		assertTrue(text(main, R.id.tool_weather_wind).startsWith("晴"));
		// The icon d0 and the background bg_weather_0 go with this weather, and the tip stays
		// hidden.
		assertEquals(R.drawable.d0, image(main, R.id.tool_weather_image));
		assertEquals(R.drawable.bg_weather_0, image(main, R.id.image_back));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.text_tips).getVisibility());

		main.findViewById(R.id.tool_weather_refresh).performClick();
		// Refresh shows weather_searching in text_tips until the reply comes, then hides the tip.
		assertEquals(main.getString(R.string.weather_searching), text(main, R.id.text_tips));
		MapApp.waitFor(() -> main.findViewById(R.id.text_tips).getVisibility() == View.INVISIBLE);
		assertEquals("26℃~14℃", text(main, R.id.tool_weather_temperature));

		// The city picker: its index letters, then a search.
		main.findViewById(R.id.tool_weather_switch).performClick();
		assertTrue(BaseStack.GetTopStack() instanceof WeatherCitySelect);
		ViewGroup index = (ViewGroup) main.findViewById(R.id.weather_city_index);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.weather_city_select);
		// The index has two letters. Clicking the second, T, selects group 1 of the list.
		assertEquals(2, index.getChildCount());
		assertEquals("T", ((TextView) index.getChildAt(1)).getText().toString());
		index.getChildAt(1).performClick();
		assertEquals(ExpandableListView.getPackedPositionForGroup(1), list.getSelectedPosition());
		((EditText) main.findViewById(R.id.searchbar_edit)).setText("天");
		// Typing in the search bar hides the index and narrows the list to one group with one
		// city.
		assertEquals(View.GONE, index.getVisibility());
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		// Flat position 1, just after the group header at 0, is that one city. Picking it returns
		// to Tools and loads the city's weather, with icon d4 and background bg_weather_4.
		list.performItemClick(null, 1, 0);

		assertTrue(BaseStack.GetTopStack() instanceof Tools);
		MapApp.waitFor(() -> text(main, R.id.tool_weather_temperature).equals("22℃~16℃"));
		assertEquals("天津市", text(main, R.id.tool_weather_city));
		assertEquals(R.drawable.d4, image(main, R.id.tool_weather_image));
		assertEquals(R.drawable.bg_weather_4, image(main, R.id.image_back));
	}
}
