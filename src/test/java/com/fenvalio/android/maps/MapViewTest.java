package com.fenvalio.android.maps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvalio.android.core.MapSettingsShareData;
import com.fenvalio.engine.PoiSearch.PoiInfo;
import com.fenvalio.maps.Texture.UtilTextureBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.ShadowAndroidJni;
import stubs.ShadowAndroidJni.Call;
import tianditu.com.Overlay.ItemsOverlay.ItemsOverlay;
import tianditu.com.Overlay.LineOverlay.RangingOverlay;

/**
 * The map in an activity, driven as the screens drive it; results read from the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
	private Activity mActivity;
	private MapView mMap;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		MapSettingsShareData.SetMainActivity(mActivity);
		MapSettingsShareData.SetMapCenter(116.391, 39.907, 12);
	}

	private void openMap() {
		mMap = new MapView(mActivity, "key");
		mActivity.setContentView(mMap);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private static MotionEvent event(long time, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	private void touch(long time, int action, float... xy) {
		mMap.dispatchTouchEvent(event(time, action, xy));
	}

	private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	/** Two fingers placed at a and b, moved in steps to c and d, and lifted. */
	private void twoFingers(float[] ab, float[] cd, int steps) {
		touch(0, MotionEvent.ACTION_DOWN, ab[0], ab[1]);
		touch(10, SECOND_DOWN, ab);
		float[] xy = ab.clone();
		for (int s = 1; s <= steps; s++) {
			for (int k = 0; k < 4; k++) {
				xy[k] = ab[k] + (cd[k] - ab[k]) * s / steps;
			}
			touch(10 + 10 * s, MotionEvent.ACTION_MOVE, xy);
		}
		touch(20 + 10 * steps, SECOND_UP, xy);
		touch(30 + 10 * steps, MotionEvent.ACTION_UP, xy[0], xy[1]);
		idle();
	}

	private static void assertNear(String what, double expected, double actual, double delta) {
		assertEquals(what, expected, actual, delta);
	}

	private void assertAt(GeoPoint geo, int x, int y) {
		Point p = mMap.getProjection().toPixels(geo, null);
		assertNear("x of " + geo, x, p.x, 1);
		assertNear("y of " + geo, y, p.y, 1);
	}

	private static Call last(String name) {
		List<Call> calls = ShadowAndroidJni.calls(name);
		return calls.isEmpty() ? null : calls.get(calls.size() - 1);
	}

	/** The draws of the textures that were made from images of that size. */
	private static List<Call> drawsOfSize(int w, int h) {
		List<Long> ids = new ArrayList<>();
		for (Call c : ShadowAndroidJni.calls("CreateTexture")) {
			if (c.i(1) == w && c.i(2) == h) {
				ids.add((Long) c.args[0]);
			}
		}
		List<Call> out = new ArrayList<>();
		for (Call c : ShadowAndroidJni.calls("DrawTexture")) {
			if (ids.contains((Long) c.args[0])) {
				out.add(c);
			}
		}
		return out;
	}

	@Test
	public void opensAtTheSavedCentreAndLevel() {
		openMap();

		assertEquals(12, mMap.getZoomLevel());
		assertNear("lon", 116.391, mMap.getMapCenter().getLongitudeE6() / 1e6, 1e-5);
		assertNear("lat", 39.907, mMap.getMapCenter().getLatitudeE6() / 1e6, 1e-5);
		Call frame = last("DrawMap");
		assertNotNull("a frame was drawn", frame);
		assertNear("drawn lon", 116.391, (Double) frame.args[0], 1e-5);
		assertEquals(12, frame.i(2));
		assertAt(new GeoPoint(39907000, 116391000), mMap.getWidth() / 2, mMap.getHeight() / 2);
	}

	@Test
	public void aDragPansTheMap() {
		openMap();
		GeoPoint grabbed = mMap.getProjection().fromPixels(100, 200);

		touch(0, MotionEvent.ACTION_DOWN, 100, 200);
		for (int s = 1; s <= 4; s++) {
			touch(10 * s, MotionEvent.ACTION_MOVE, 100 + 20 * s, 200 + 15 * s);
		}
		touch(60, MotionEvent.ACTION_UP, 180, 260);
		idle();

		assertAt(grabbed, 180, 260);
		assertEquals(12, mMap.getZoomLevel());
	}

	@Test
	public void zoomByControllerDoubleTapAndPinch() {
		openMap();
		GeoPoint centre = mMap.getMapCenter();
		int cx = mMap.getWidth() / 2, cy = mMap.getHeight() / 2;

		assertTrue(mMap.getController().zoomIn());
		idle();
		assertEquals(13, mMap.getZoomLevel());
		assertAt(centre, cx, cy);
		assertTrue(mMap.getController().zoomOut());
		idle();
		assertEquals(12, mMap.getZoomLevel());

		GeoPoint tapped = mMap.getProjection().fromPixels(100, 150);
		touch(0, MotionEvent.ACTION_DOWN, 100, 150);
		touch(50, MotionEvent.ACTION_UP, 100, 150);
		touch(150, MotionEvent.ACTION_DOWN, 100, 150);
		touch(200, MotionEvent.ACTION_UP, 100, 150);
		idle();
		assertEquals(13, mMap.getZoomLevel());
		assertAt(tapped, 100, 150);

		centre = mMap.getMapCenter();
		// fingers spread from 200 to 500 pixels apart about the middle of the view
		float[] ab = { cx - 60, cy - 80, cx + 60, cy + 80 };
		float[] cd = { cx - 150, cy - 200, cx + 150, cy + 200 };
		twoFingers(ab, cd, 15);
		assertEquals(14, mMap.getZoomLevel());
		assertAt(centre, cx, cy);
	}

	@Test
	public void aPinnedChildAndTheZoomControlsAreLaidOutInsideTheMap() {
		// The map set in from its parent's corner, as under a title bar.
		mMap = new MapView(mActivity, "key");
		FrameLayout frame = new FrameLayout(mActivity);
		FrameLayout.LayoutParams inset = new FrameLayout.LayoutParams(-1, -1);
		inset.setMargins(30, 40, 0, 0);
		frame.addView(mMap, inset);
		mActivity.setContentView(frame);
		mMap.setBuiltInZoomControls(true);
		GeoPoint at = new GeoPoint(39907000, 116391000);
		View pin = new View(mActivity);
		mMap.addView(pin, new MapView.LayoutParams(40, 20, at, MapView.LayoutParams.BOTTOM_CENTER));
		idle();

		View zoom = mMap.getZoomControls();
		assertEquals(mMap.getWidth(), zoom.getRight());
		assertEquals(mMap.getHeight(), zoom.getBottom());
		Point p = mMap.getProjection().toPixels(at, null);
		assertEquals(new Rect(p.x - 20, p.y - 20, p.x + 20, p.y), new Rect(pin.getLeft(), pin.getTop(), pin.getRight(), pin.getBottom()));
	}

	@Test
	public void zoomPastTheTopLevelIsRefusedAndLabelsReturn() {
		openMap();
		assertEquals(18, mMap.getController().setZoom(20));
		idle();

		assertFalse(mMap.getController().zoomIn());
		idle();
		assertEquals(18, mMap.getZoomLevel());
		assertTrue("labels shown again", com.fenvalio.maps.AndroidJni.GetShowLable());
	}

	@Test
	public void twoFingersTurnTheMap() {
		openMap();
		GeoPoint centre = mMap.getMapCenter();
		int cx = mMap.getWidth() / 2, cy = mMap.getHeight() / 2;
		double r = 60, a = Math.toRadians(30);
		float[] ab = { cx - 60, cy, cx + 60, cy };
		float[] cd = { (float) (cx - r * Math.cos(a)), (float) (cy - r * Math.sin(a)),
				(float) (cx + r * Math.cos(a)), (float) (cy + r * Math.sin(a)) };

		twoFingers(ab, cd, 6);

		// turned 30 degrees clockwise on screen
		assertNear("rotation", 330, mMap.getMapRotation(), 0.5);
		assertAt(centre, cx, cy);
		GeoPoint east = mMap.getProjection().fromPixels(cx + 100, cy);
		assertTrue("east of the centre is now lower on screen",
				mMap.getProjection().toPixels(new GeoPoint(centre.getLatitudeE6(), east.getLongitudeE6()), null).y > cy);
	}

	@Test
	public void tapAndPointConvert() {
		openMap();
		final List<Point> taps = new ArrayList<>();
		mMap.setOverlayListener(new MapView.OnOverlayListener() {
			public void onAddOverlay(Overlay overlay) {
			}

			public Rect onOverlayVisibilityBound() {
				return null;
			}

			public void onRemoveOverlay(Overlay overlay) {
			}

			public void onTouchOverlayLongPress(Point point, Overlay overlay) {
			}

			public void onTouchOverlayUp(Point point, Overlay overlay) {
				taps.add(point);
			}
		});
		mMap.addOverlay(new MyLocationOverlay(mActivity, mMap));
		idle();

		touch(0, MotionEvent.ACTION_DOWN, 250, 100);
		touch(40, MotionEvent.ACTION_UP, 250, 100);
		idle();

		assertEquals(1, taps.size());
		GeoPoint geo = mMap.getProjection().fromPixels(taps.get(0).x, taps.get(0).y);
		// Web Mercator at level 12: 256 * 2^12 pixels round the world
		double size = 256.0 * (1 << 12);
		double dx = 250 - mMap.getWidth() / 2.0, dy = 100 - mMap.getHeight() / 2.0;
		double lon = 116.391 + dx * 360 / size;
		double y = (0.5 - Math.log(Math.tan(Math.PI / 4 + Math.toRadians(39.907) / 2)) / (2 * Math.PI)) * size + dy;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
		assertNear("lon", lon, geo.getLongitudeE6() / 1e6, 2e-5);
		assertNear("lat", lat, geo.getLatitudeE6() / 1e6, 2e-5);
		assertAt(geo, 250, 100);
	}

	@Test
	public void myLocationIsShownAndFollowed() {
		openMap();
		MyLocationOverlay me = new MyLocationOverlay(mActivity, mMap);
		mMap.addOverlay(me);
		assertTrue(me.enableMyLocation());
		LocationManager lm = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
		GeoPoint first = mMap.getProjection().fromPixels(80, 120);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(first.getLongitudeE6() / 1e6);
		fix.setLatitude(first.getLatitudeE6() / 1e6);
		fix.setAccuracy(30);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(fix);
		idle();

		// shown where it projects; the map stays
		assertNear("centre kept", 116.391, mMap.getMapCenter().getLongitudeE6() / 1e6, 1e-5);
		Call icon = drawsOfSize(20, 20).get(drawsOfSize(20, 20).size() - 1);
		assertNear("icon x", 80 - 10, icon.i(1), 1);
		assertNear("icon y", 120 - 10, icon.i(2), 1);
		Call round = last("OpenglFillRound");
		assertNear("accuracy x", 80, round.i(0), 1);
		assertNear("accuracy y", 120, round.i(1), 1);
		assertEquals((int) mMap.getProjection().metersToEquatorPixels(30), round.i(2));

		// followed: the next fix becomes the centre
		me.setGpsFollow(true);
		GeoPoint second = mMap.getProjection().fromPixels(200, 300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		fix = new Location(fix);
		fix.setLongitude(second.getLongitudeE6() / 1e6);
		fix.setLatitude(second.getLatitudeE6() / 1e6);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(fix);
		idle();

		assertNear("centre lon", second.getLongitudeE6() / 1e6, mMap.getMapCenter().getLongitudeE6() / 1e6, 1e-5);
		assertNear("centre lat", second.getLatitudeE6() / 1e6, mMap.getMapCenter().getLatitudeE6() / 1e6, 1e-5);
		assertTrue("still following", mMap.getMapNavigation().getLockFlag());
		round = last("OpenglFillRound");
		assertNear("accuracy x", mMap.getWidth() / 2, round.i(0), 1);
		assertNear("accuracy y", mMap.getHeight() / 2, round.i(1), 1);
	}

	@Test
	public void compassFollowsTheOrientationSensor() {
		SensorManager sm = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sm).addSensor(orientation);
		openMap();
		MyLocationOverlay me = new MyLocationOverlay(mActivity, mMap);
		mMap.addOverlay(me);
		me.enableMyLocation();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(116.391);
		fix.setLatitude(39.907);
		shadowOf((LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		assertTrue(me.enableCompass());
		idle();
		mMap.setCarUp(true);

		// car up: the map turns with the heading, and the compass (icon_compass.png, 36x36) with it
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] { 120, 0, 0 }).build());
		idle();
		assertNear("map rotation", 120, mMap.getMapRotation(), 0.01);
		List<Call> compass = drawsOfSize(36, 36);
		assertNear("compass angle", 120, compass.get(compass.size() - 1).f(5), 0.01);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void scaleBarMatchesTheLevel() {
		openMap();
		// the bar stands for half the level's scale; its length is the metres at the equator
		// halved while above half the bar image's width
		for (int level : new int[] { 12, 5 }) {
			mMap.getController().setZoom(level);
			idle();
			Bitmap bar = null;
			for (Call c : ShadowAndroidJni.calls("CreateTexture")) {
				if (c.i(1) == 200) {
					bar = ShadowAndroidJni.texture((Long) c.args[0]);
				}
			}
			int[] meters = { 3200000, 1600000, 800000, 400000, 200000, 100000, 46000, 24000, 12000, 8000,
					4000, 2000, 1000, 500, 250, 120, 60, 30 };
			double px = meters[level - 1] / 2 * 256.0 * (1 << level) / (2 * Math.PI * 6378137.0);
			while (px > 100) {
				px /= 2;
			}
			// the bar line runs from x 4 to 4 + px on row 20, drawn in grey
			int right = 0;
			for (int x = 0; x < bar.getWidth(); x++) {
				if (bar.getPixel(x, 20) == 0xff505050) {
					right = x;
				}
			}
			assertNear("bar end at level " + level, 4 + px, right, 2);
		}
	}

	@Test
	public void markersAndLinesAreDrawnWhereTheirPointsProject() {
		openMap();
		Bitmap pin = Bitmap.createBitmap(16, 24, Bitmap.Config.ARGB_8888);
		ItemsOverlay pois = new ItemsOverlay(mActivity, new BitmapDrawable(mActivity.getResources(), pin),
				UtilTextureBase.BoundType.BOUND_TYPE_BOTTOM_CENTER);
		ArrayList<PoiInfo> list = new ArrayList<>();
		for (double[] p : new double[][] { { 116.40, 39.91 }, { 116.37, 39.90 } }) {
			PoiInfo poi = new PoiInfo();
			poi.mDx = p[0];
			poi.mDy = p[1];
			list.add(poi);
		}
		pois.setItems(list);
		mMap.addOverlay(pois);
		RangingOverlay ranging = new RangingOverlay(mMap);
		mMap.addOverlay(ranging);
		ranging.addPoint(mMap, new Point(60, 80));
		ranging.addPoint(mMap, new Point(200, 120));
		ranging.addPoint(mMap, new Point(150, 300));
		idle();
		assertArrayEquals(new int[] { 60, 80, 200, 120, 150, 300 }, (int[]) last("OpenglPolyline").args[0]);

		// moved, the map draws them again where their points now project
		mMap.getController().setCenter(mMap.getProjection().fromPixels(100, 100));
		idle();

		List<Call> draws = drawsOfSize(16, 24);
		for (PoiInfo poi : list) {
			Point p = mMap.getProjection().toPixels(poi.getPoint(), null);
			boolean found = false;
			for (Call c : draws.subList(draws.size() - 2, draws.size())) {
				found |= c.i(1) == p.x - 8 && c.i(2) == p.y - 24;
			}
			assertTrue("marker at " + p, found);
		}
		int[] xy = new int[6];
		for (int i = 0; i < 3; i++) {
			Point p = mMap.getProjection().toPixels(ranging.getGeoPoints().get(i).getPoint(), null);
			xy[2 * i] = p.x;
			xy[2 * i + 1] = p.y;
		}
		assertEquals(60 + 60, xy[0], 1);
		assertArrayEquals(xy, (int[]) last("OpenglPolygon").args[0]);
		assertArrayEquals(xy, (int[]) last("OpenglPolyline").args[0]);
		assertArrayEquals(new int[] { xy[4], xy[5], xy[0], xy[1] }, (int[]) last("OpenglDishLine").args[0]);
	}

	@Test
	public void mapTypeAndLayersSwitch() {
		openMap();
		TMapLayerManager layers = new TMapLayerManager(mMap);
		assertArrayEquals(new String[] { "矢量地图", "影像地图", "地形地图" }, layers.getMaps());
		assertEquals(MapView.TMapType.MAP_TYPE_IMG, layers.getMapType("影像地图"));

		mMap.setMapType(layers.getMapType("影像地图"));
		layers.setLayersShow(new String[] { "路网" });
		mMap.setPlaceName(false);
		idle();

		assertTrue(mMap.isSatellite());
		assertEquals(MapView.TMapType.MAP_TYPE_IMG, MapSettingsShareData.GetMapType());
		assertArrayEquals(new String[] { "路网" }, MapSettingsShareData.GetLayersSelected());
		Call frame = last("DrawMap");
		assertEquals(MapView.TMapType.MAP_TYPE_IMG, frame.i(4));
		// layer 0 (place names) off, layer 2 (路网) on
		assertEquals("[2]", frame.args[5].toString());
		assertFalse(mMap.isPlaceNameShow());

		mMap.setSatellite(false);
		idle();
		assertEquals(MapView.TMapType.MAP_TYPE_VEC, last("DrawMap").i(4));
		assertEquals("[0]", last("DrawMap").args[5].toString());
	}
}
