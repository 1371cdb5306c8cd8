package stubs;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fenvalio.maps.AndroidJni;
import com.fenvalio.maps.mapCallbackNDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stands in for the native map engine, library "MapEngine", behind com.fenvalio.maps.AndroidJni.
 * It draws no map: it keeps the view (size, centre, level, rotation, tilt, map type and layers,
 * the transient pan and pinch of a gesture, the centre offset), projects between the screen and
 * lon/lat over a Web-Mercator pixel space of 256 * 2^level, keeps route and GPS state for
 * navigation, and records every drawing call in a list a run or test can read (calls()). Like
 * the engine it calls back into the mapCallbackNDK given to initcallback, posting to the main
 * looper. Map types and their layers come from maplayer.xml in the map cache folder.
 */
@Implements(AndroidJni.class)
public class ShadowAndroidJni {
	public static final int MIN_LEVEL = 3;
	public static final int MAX_LEVEL = 18;
	private static final double EARTH_RADIUS = 6378137.0;
	private static final double MAX_LAT = 85.05112878;
	/** Layer 0 of every map type is its place names, shown unless turned off. */
	private static final int LAYER_NAME = 0;

	/** One recorded engine call: its name and arguments as given. */
	public static final class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object... args) {
			this.name = name;
			this.args = args;
		}

		public int i(int index) {
			return ((Number) args[index]).intValue();
		}

		public float f(int index) {
			return ((Number) args[index]).floatValue();
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(name).append('(');
			for (int k = 0; k < args.length; k++) {
				Object a = args[k];
				sb.append(k > 0 ? ", " : "");
				if (a instanceof int[]) {
					sb.append(java.util.Arrays.toString((int[]) a));
				} else if (a instanceof float[]) {
					sb.append(java.util.Arrays.toString((float[]) a));
				} else {
					sb.append(a);
				}
			}
			return sb.append(')').toString();
		}
	}

	private static final class MapKind {
		int type;
		String name;
		List<String> layers = new ArrayList<>();
		List<Integer> shows = new ArrayList<>();
	}

	private static final class RoadItem {
		double lon, lat, dist;
		String street = "", next = "";
		int turnType;
	}

	private static final Object LOCK = new Object();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private static mapCallbackNDK sCallback;
	private static String sMapCachePath;
	private static List<MapKind> sMaps = new ArrayList<>();
	private static Map<Integer, Integer> sLayers = new HashMap<>();
	private static int sWidth, sHeight;
	private static double sLon = 105.0, sLat = 36.0;
	private static int sLevel = 4;
	private static float sRotate, sLookDown;
	private static int sMapType = 2;
	private static boolean sLock, sShowLabel = true;
	private static double sPanLon, sPanLat;
	private static float sZoomScale = 1f;
	private static int sZoomX, sZoomY;
	private static int sOffsetX, sOffsetY;
	private static long sNextTexture = 1;
	private static Map<Long, Bitmap> sTextures = new HashMap<>();
	private static List<Call> sCalls = new ArrayList<>();

	// GPS and navigation
	private static boolean sHasGps;
	private static double sGpsLon, sGpsLat;
	private static float sGpsSpeed, sGpsDirect;
	private static float[] sStart, sEnd;
	private static List<float[]> sPass = new ArrayList<>();
	private static String sRouteXml;
	private static List<double[]> sRoute = new ArrayList<>();
	private static double[] sRouteDist = new double[0];
	private static List<RoadItem> sRoads = new ArrayList<>();
	private static boolean sNaviRunning;
	private static double sSnapLon, sSnapLat, sSnapDist, sSnapDirection;
	private static int[] sNoPassColor = {8, 144, 200, 255};
	private static int sNoPassWidth = 4;

	@Resetter
	public static void reset() {
		synchronized (LOCK) {
			sCallback = null;
			sMapCachePath = null;
			sMaps = new ArrayList<>();
			sLayers = new HashMap<>();
			sWidth = sHeight = 0;
			sLon = 105.0;
			sLat = 36.0;
			sLevel = 4;
			sRotate = sLookDown = 0;
			sMapType = 2;
			sLock = false;
			sShowLabel = true;
			sPanLon = sPanLat = 0;
			sZoomScale = 1f;
			sZoomX = sZoomY = 0;
			sOffsetX = sOffsetY = 0;
			sNextTexture = 1;
			sTextures = new HashMap<>();
			sCalls = new ArrayList<>();
			sHasGps = false;
			sStart = sEnd = null;
			sPass = new ArrayList<>();
			sRouteXml = null;
			sRoute = new ArrayList<>();
			sRouteDist = new double[0];
			sRoads = new ArrayList<>();
			sNaviRunning = false;
			sNoPassColor = new int[] { 8, 144, 200, 255 };
			sNoPassWidth = 4;
		}
	}

	// ------------------------------------------------------------------ reading the state

	/** The recorded calls, oldest first. */
	public static List<Call> calls() {
		synchronized (LOCK) {
			return new ArrayList<>(sCalls);
		}
	}

	/** The recorded calls of one name. */
	public static List<Call> calls(String name) {
		List<Call> out = new ArrayList<>();
		for (Call c : calls()) {
			if (c.name.equals(name)) {
				out.add(c);
			}
		}
		return out;
	}

	public static void clearCalls() {
		synchronized (LOCK) {
			sCalls.clear();
		}
	}

	/** The image a live texture was made from, or null. */
	public static Bitmap texture(long id) {
		synchronized (LOCK) {
			return sTextures.get(id);
		}
	}

	public static int viewWidth() {
		return sWidth;
	}

	public static int viewHeight() {
		return sHeight;
	}

	private static void record(String name, Object... args) {
		synchronized (LOCK) {
			sCalls.add(new Call(name, args));
		}
	}

	// ------------------------------------------------------------------ callbacks

	private static void invalidate() {
		if (sCallback != null) {
			mapCallbackNDK.invalideSreen();
		}
	}

	/** Tells Java an animated change ended: bit 1 zoom, bit 2 move. */
	private static void animateEnd(final int type) {
		final mapCallbackNDK cb = sCallback;
		if (cb != null) {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					cb.StopTimer(type);
				}
			});
		}
	}

	// ------------------------------------------------------------------ projection

	private static double worldSize(int level) {
		return 256.0 * (1 << level);
	}

	private static double lonToX(double lon, double size) {
		return (lon + 180.0) / 360.0 * size;
	}

	private static double latToY(double lat, double size) {
		double s = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat))));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size;
	}

	private static double xToLon(double x, double size) {
		return x / size * 360.0 - 180.0;
	}

	private static double yToLat(double y, double size) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
	}

	/** The screen point of the view's centre (the centre offset is in GL pixels, y up). */
	private static double centreX() {
		return sWidth / 2.0 + sOffsetX;
	}

	private static double centreY() {
		return sHeight / 2.0 - sOffsetY;
	}

	private static double[] toScreen(double lon, double lat) {
		double size = worldSize(sLevel);
		double cLon = sLon - sPanLon, cLat = sLat - sPanLat;
		double dxw = lonToX(lon, size) - lonToX(cLon, size);
		double dyw = latToY(lat, size) - latToY(cLat, size);
		double a = Math.toRadians(sRotate), c = Math.cos(a), s = Math.sin(a);
		double sx = centreX() + c * dxw + s * dyw;
		double sy = centreY() - s * dxw + c * dyw;
		sx = sZoomX + sZoomScale * (sx - sZoomX);
		sy = sZoomY + sZoomScale * (sy - sZoomY);
		return new double[] { sx, sy };
	}

	/** The world-pixel offset from the effective centre of screen point (x, y). */
	private static double[] worldOffset(double x, double y) {
		double sx = sZoomX + (x - sZoomX) / sZoomScale;
		double sy = sZoomY + (y - sZoomY) / sZoomScale;
		double dxs = sx - centreX(), dys = sy - centreY();
		double a = Math.toRadians(sRotate), c = Math.cos(a), s = Math.sin(a);
		return new double[] { c * dxs - s * dys, s * dxs + c * dys };
	}

	private static double[] toMap(double x, double y) {
		double size = worldSize(sLevel);
		double cLon = sLon - sPanLon, cLat = sLat - sPanLat;
		double[] dw = worldOffset(x, y);
		return new double[] { xToLon(lonToX(cLon, size) + dw[0], size), yToLat(latToY(cLat, size) + dw[1], size) };
	}

	/** Moves the centre so that (lon, lat) shows at screen point (x, y). */
	private static void placeAt(double lon, double lat, double x, double y) {
		double size = worldSize(sLevel);
		double[] dw = worldOffset(x, y);
		setCentre(xToLon(lonToX(lon, size) - dw[0], size) + sPanLon, yToLat(latToY(lat, size) - dw[1], size) + sPanLat);
	}

	private static void setCentre(double lon, double lat) {
		lon = ((lon + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
		sLon = lon;
		sLat = Math.max(-MAX_LAT, Math.min(MAX_LAT, lat));
	}

	private static double distance(double lon1, double lat1, double lon2, double lat2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	private static double bearing(double lon1, double lat1, double lon2, double lat2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
		double y = Math.sin(dl) * Math.cos(p2);
		double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
		return (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0;
	}

	// ------------------------------------------------------------------ engine set-up

	/** A new engine: all state but the callback starts afresh. */
	@Implementation
	protected static int InitMapEngine(String appPath, String mapCachePath, String staticPath, int width, int height) {
		synchronized (LOCK) {
			mapCallbackNDK cb = sCallback;
			reset();
			sCallback = cb;
			sMapCachePath = mapCachePath;
			sWidth = width;
			sHeight = height;
			loadMapLayers(new File(mapCachePath, "maplayer.xml"));
		}
		return 1;
	}

	private static void loadMapLayers(File file) {
		sMaps = new ArrayList<>();
		if (!file.exists()) {
			return;
		}
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			NodeList maps = root.getElementsByTagName("map");
			for (int i = 0; i < maps.getLength(); i++) {
				Element map = (Element) maps.item(i);
				MapKind kind = new MapKind();
				kind.type = Integer.parseInt(map.getAttribute("type"));
				kind.name = map.getAttribute("name");
				NodeList layers = map.getElementsByTagName("layer");
				for (int k = 0; k < layers.getLength(); k++) {
					Element layer = (Element) layers.item(k);
					kind.layers.add(layer.getAttribute("name"));
					kind.shows.add("1".equals(layer.getAttribute("show")) ? 1 : 0);
				}
				sMaps.add(kind);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Implementation
	protected static void UnInitMapEngine() {
		synchronized (LOCK) {
			sCallback = null;
			sNaviRunning = false;
		}
	}

	@Implementation
	protected static int initcallback(Object mapView, Bitmap bitmap) {
		synchronized (LOCK) {
			sCallback = (mapCallbackNDK) mapView;
		}
		return 1;
	}

	@Implementation
	protected static boolean InitBundleClass(Bundle bundle) {
		return true;
	}

	@Implementation
	protected static void OnSizeChange(int width, int height, Bitmap bitmap, boolean multiTouch) {
		ResizeGLScene(width, height);
	}

	@Implementation
	protected static void ResizeGLScene(int width, int height) {
		boolean changed;
		synchronized (LOCK) {
			changed = sWidth != width || sHeight != height;
			sWidth = width;
			sHeight = height;
		}
		if (changed) {
			invalidate();
		}
	}

	/** The bytes of the files the engine keeps in its map cache folder (maplayer.xml aside). */
	@Implementation
	protected static int GetCacheSize() {
		long size = 0;
		File[] files = sMapCachePath == null ? null : new File(sMapCachePath).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && !f.getName().equals("maplayer.xml")) {
					size += f.length();
				}
			}
		}
		return (int) size;
	}

	@Implementation
	protected static void RemoveCache() {
		File[] files = sMapCachePath == null ? null : new File(sMapCachePath).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && !f.getName().equals("maplayer.xml")) {
					f.delete();
				}
			}
		}
	}

	// ------------------------------------------------------------------ view state

	@Implementation
	protected static int GetMapMaxScale() {
		return MAX_LEVEL;
	}

	@Implementation
	protected static int GetMapMinScale() {
		return MIN_LEVEL;
	}

	@Implementation
	protected static int GetMapScale() {
		return sLevel;
	}

	@Implementation
	protected static int SetMapScale(int level, boolean animate) {
		boolean changed;
		synchronized (LOCK) {
			int l = Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
			changed = l != sLevel;
			sLevel = l;
		}
		if (changed) {
			invalidate();
			if (animate) {
				animateEnd(1);
			}
		}
		return sLevel;
	}

	@Implementation
	protected static int SetMapCenter(float x, float y, boolean animate) {
		synchronized (LOCK) {
			setCentre(x, y);
		}
		invalidate();
		if (animate) {
			animateEnd(2);
		}
		return 1;
	}

	@Implementation
	protected static int MapMoveTo(float x, float y, int animate) {
		return SetMapCenter(x, y, animate != 0);
	}

	@Implementation
	protected static int MapMoveAndZoomTo(float x, float y, int level, int animate) {
		synchronized (LOCK) {
			setCentre(x, y);
			sLevel = Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
		}
		invalidate();
		if (animate != 0) {
			animateEnd(3);
		}
		return 1;
	}

	@Implementation
	protected static void GetMapCenter(float[] point) {
		point[0] = (float) sLon;
		point[1] = (float) sLat;
	}

	@Implementation
	protected static int MapZoomIn(int x, int y, int animate) {
		return zoomAt(x, y, sLevel + 1, animate);
	}

	@Implementation
	protected static int MapZoomOut(int x, int y, int animate) {
		return zoomAt(x, y, sLevel - 1, animate);
	}

	/** Changes the level keeping the map point under (x, y) there; 1 when the level changed. */
	private static int zoomAt(int x, int y, int level, int animate) {
		synchronized (LOCK) {
			if (level < MIN_LEVEL || level > MAX_LEVEL) {
				return 0;
			}
			double[] m = toMap(x, y);
			sLevel = level;
			placeAt(m[0], m[1], x, y);
		}
		invalidate();
		if (animate != 0) {
			animateEnd(1);
		}
		return 1;
	}

	@Implementation
	protected static int MapStopAnimate(int toFinish) {
		return 0;
	}

	@Implementation
	protected static int MapProcessAnimate() {
		return 0;
	}

	/** A pinch in progress: the view scaled by scale about (x, y); 1 ends it. */
	@Implementation
	protected static int SetZoomScale(int x, int y, float scale) {
		boolean changed;
		synchronized (LOCK) {
			changed = scale != sZoomScale;
			sZoomX = x;
			sZoomY = y;
			sZoomScale = scale > 0 ? scale : 1f;
		}
		if (changed) {
			invalidate();
		}
		return 1;
	}

	/**
	 * Turns a drag of the map content by (x, y) GL pixels (y up) into the lon/lat offset that
	 * SetMapOffset and MoveMapOffset take.
	 */
	@Implementation
	protected static int TestMapOffset(float[] offset) {
		synchronized (LOCK) {
			double size = worldSize(sLevel);
			double dxs = offset[0] / sZoomScale, dys = -offset[1] / sZoomScale;
			double a = Math.toRadians(sRotate), c = Math.cos(a), s = Math.sin(a);
			double dxw = c * dxs - s * dys, dyw = s * dxs + c * dys;
			double lon = xToLon(lonToX(sLon, size) - dxw, size);
			double lat = yToLat(latToY(sLat, size) - dyw, size);
			offset[0] = (float) (sLon - lon);
			offset[1] = (float) (sLat - lat);
		}
		return 1;
	}

	/** Shows the map moved by the lon/lat offset while a finger drags it. */
	@Implementation
	protected static int SetMapOffset(float dLon, float dLat, boolean animate) {
		boolean changed;
		synchronized (LOCK) {
			changed = dLon != sPanLon || dLat != sPanLat;
			sPanLon = dLon;
			sPanLat = dLat;
		}
		if (changed) {
			invalidate();
		}
		return 1;
	}

	/** Moves the map content by the lon/lat offset for good. */
	@Implementation
	protected static int MoveMapOffset(float dLon, float dLat, boolean animate) {
		synchronized (LOCK) {
			setCentre(sLon - dLon, sLat - dLat);
			sPanLon = sPanLat = 0;
		}
		invalidate();
		if (animate) {
			animateEnd(2);
		}
		return 1;
	}

	/**
	 * Fits the box into the view rectangle the Java side passes in the last four arguments (left,
	 * top, right, bottom); returns the level.
	 */
	@Implementation
	protected static int SetMapViewBound(float left, float top, float right, float bottom,
			int rcLeft, int rcTop, int rcRight, int rcBottom) {
		synchronized (LOCK) {
			double minLon = Math.min(left, right), maxLon = Math.max(left, right);
			double minLat = Math.min(top, bottom), maxLat = Math.max(top, bottom);
			int w = rcRight - rcLeft, h = rcBottom - rcTop;
			if (w <= 0 || h <= 0) {
				rcLeft = rcTop = 0;
				w = sWidth;
				h = sHeight;
			}
			int level = MIN_LEVEL;
			for (int l = MAX_LEVEL; l >= MIN_LEVEL; l--) {
				double size = worldSize(l);
				if (lonToX(maxLon, size) - lonToX(minLon, size) <= w && latToY(minLat, size) - latToY(maxLat, size) <= h) {
					level = l;
					break;
				}
			}
			sLevel = level;
			double size = worldSize(level);
			double midLat = yToLat((latToY(minLat, size) + latToY(maxLat, size)) / 2, size);
			placeAt((minLon + maxLon) / 2, midLat, rcLeft + w / 2.0, rcTop + h / 2.0);
		}
		invalidate();
		return sLevel;
	}

	@Implementation
	protected static void SetMapCenterOffset(int x, int y) {
		boolean changed;
		synchronized (LOCK) {
			changed = x != sOffsetX || y != sOffsetY;
			sOffsetX = x;
			sOffsetY = y;
		}
		if (changed) {
			invalidate();
		}
	}

	@Implementation
	protected static float GetMapRotate() {
		return sRotate;
	}

	@Implementation
	protected static void SetMapRotate(float angle, boolean animate) {
		float a = ((angle % 360f) + 360f) % 360f;
		boolean changed;
		synchronized (LOCK) {
			changed = a != sRotate;
			sRotate = a;
		}
		if (changed) {
			invalidate();
		}
	}

	@Implementation
	protected static float GetMapLookDownAngle() {
		return sLookDown;
	}

	@Implementation
	protected static void SetMapLookDownAngle(float angle, boolean animate) {
		boolean changed = angle != sLookDown;
		sLookDown = angle;
		if (changed) {
			invalidate();
		}
	}

	@Implementation
	protected static boolean GetMapLockFlag() {
		return sLock;
	}

	@Implementation
	protected static void SetMapLockFlag(boolean lock) {
		sLock = lock;
	}

	@Implementation
	protected static boolean GetShowLable() {
		return sShowLabel;
	}

	@Implementation
	protected static void SetShowLable(boolean show) {
		boolean changed = show != sShowLabel;
		sShowLabel = show;
		if (changed) {
			invalidate();
		}
	}

	@Implementation
	protected static int SetPoiIconSize(int size) {
		return size;
	}

	@Implementation
	protected static void ScreenToMap(int[] screen, float[] map) {
		synchronized (LOCK) {
			double[] m = toMap(screen[0], screen[1]);
			map[0] = (float) m[0];
			map[1] = (float) m[1];
		}
	}

	@Implementation
	protected static void MapToScreen(float[] map, int[] screen) {
		synchronized (LOCK) {
			double[] s = toScreen(map[0], map[1]);
			screen[0] = (int) Math.round(s[0]);
			screen[1] = (int) Math.round(s[1]);
		}
	}

	/** Pixels that many metres take at the equator at the current level. */
	@Implementation
	protected static float metersToEquatorPixels(float meters) {
		return (float) (meters * worldSize(sLevel) / (2 * Math.PI * EARTH_RADIUS));
	}

	/** The great-circle distance in metres. */
	@Implementation
	protected static float getDistanceMeters(float lon1, float lat1, float lon2, float lat2) {
		return (float) distance(lon1, lat1, lon2, lat2);
	}

	// ------------------------------------------------------------------ map types and layers

	private static MapKind kind(int type) {
		for (MapKind k : sMaps) {
			if (k.type == type) {
				return k;
			}
		}
		return null;
	}

	/** Fills names (when given) with the map types' names; returns how many there are. */
	@Implementation
	protected static int GetMapTypeCnt(String[] names) {
		synchronized (LOCK) {
			for (int i = 0; names != null && i < names.length && i < sMaps.size(); i++) {
				names[i] = sMaps.get(i).name;
			}
			return sMaps.size();
		}
	}

	@Implementation
	protected static int MapIndex2Type(int index) {
		synchronized (LOCK) {
			return index >= 0 && index < sMaps.size() ? sMaps.get(index).type : -1;
		}
	}

	/** Fills names (when given) with the type's layers, numbered from 1; returns how many. */
	@Implementation
	protected static int GetLayersCnt(int type, String[] names) {
		synchronized (LOCK) {
			MapKind k = kind(type);
			if (k == null) {
				return 0;
			}
			for (int i = 0; names != null && i < names.length && i < k.layers.size(); i++) {
				names[i] = k.layers.get(i);
			}
			return k.layers.size();
		}
	}

	@Implementation
	protected static int SetMapType(int type, boolean animate) {
		boolean changed;
		synchronized (LOCK) {
			if (kind(type) == null) {
				return 0;
			}
			changed = type != sMapType;
			sMapType = type;
		}
		if (changed) {
			invalidate();
		}
		return 1;
	}

	@Implementation
	protected static int GetMapType() {
		return sMapType;
	}

	@Implementation
	protected static int SetLayersShow(int type, int layer, int show) {
		synchronized (LOCK) {
			MapKind k = kind(type);
			if (k == null || layer < 0 || layer > k.layers.size()) {
				return 0;
			}
			sLayers.put(type * 1000 + layer, show != 0 ? 1 : 0);
		}
		invalidate();
		return 1;
	}

	@Implementation
	protected static int GetLayersShow(int type, int layer) {
		synchronized (LOCK) {
			MapKind k = kind(type);
			if (k == null || layer < 0 || layer > k.layers.size()) {
				return 0;
			}
			Integer show = sLayers.get(type * 1000 + layer);
			if (show != null) {
				return show;
			}
			return layer == LAYER_NAME ? 1 : k.shows.get(layer - 1);
		}
	}

	// ------------------------------------------------------------------ drawing

	@Implementation
	protected static int DrawBegin() {
		record("DrawBegin");
		return 1;
	}

	/** A frame of the base map: records the view it shows, then the route and its marks. */
	@Implementation
	protected static int DrawMap() {
		List<Integer> layers = new ArrayList<>();
		synchronized (LOCK) {
			MapKind k = kind(sMapType);
			for (int i = 0; k != null && i <= k.layers.size(); i++) {
				if (GetLayersShow(sMapType, i) != 0) {
					layers.add(i);
				}
			}
		}
		record("DrawMap", sLon, sLat, sLevel, sRotate, sMapType, layers);
		mapCallbackNDK cb = sCallback;
		if (!sRoute.isEmpty()) {
			drawRoute();
			if (cb != null) {
				cb.DrawNaviPoint();
			}
		}
		return 1;
	}

	private static void drawRoute() {
		int[] xy;
		synchronized (LOCK) {
			xy = new int[sRoute.size() * 2];
			for (int i = 0; i < sRoute.size(); i++) {
				double[] s = toScreen(sRoute.get(i)[0], sRoute.get(i)[1]);
				xy[2 * i] = (int) Math.round(s[0]);
				xy[2 * i + 1] = (int) Math.round(s[1]);
			}
		}
		record("Route", xy, sNoPassWidth, sNoPassColor[0], sNoPassColor[1], sNoPassColor[2], sNoPassColor[3]);
	}

	@Implementation
	protected static int FlushLableTexture(Bitmap bitmap, int x, int y, int width, int height) {
		record("FlushLableTexture", x, y, width, height);
		return 1;
	}

	@Implementation
	protected static long CreateTexture(Bitmap bitmap) {
		long id;
		synchronized (LOCK) {
			id = sNextTexture++;
			sTextures.put(id, bitmap);
		}
		record("CreateTexture", id, bitmap.getWidth(), bitmap.getHeight());
		return id;
	}

	/** Records (texture, left, top, width, height, angle). */
	@Implementation
	protected static void DrawTexture(long id, int x, int y, int width, int height, float angle) {
		record("DrawTexture", id, x, y, width, height, angle);
	}

	@Implementation
	protected static void ReleaseTexture(long id) {
		synchronized (LOCK) {
			sTextures.remove(id);
		}
		record("ReleaseTexture", id);
	}

	/** Records (xy, width, r, g, b, a) in the order the callers pass them. */
	@Implementation
	protected static void OpenglPolyline(int[] points, int width, int r, int g, int b, int a) {
		record("OpenglPolyline", points.clone(), width, r, g, b, a);
	}

	/** Records (xy, r, g, b, a). */
	@Implementation
	protected static void OpenglPolygon(int[] points, int r, int g, int b, int a) {
		record("OpenglPolygon", points.clone(), r, g, b, a);
	}

	/** Records (screen xy the lon/lat points project to, width, r, g, b, a). */
	@Implementation
	protected static void OpenglPolylineByGps(float[] lonlat, int width, int r, int g, int b, int a) {
		int[] xy = new int[lonlat.length / 2 * 2];
		for (int i = 0; i + 1 < lonlat.length; i += 2) {
			int[] s = new int[2];
			MapToScreen(new float[] { lonlat[i], lonlat[i + 1] }, s);
			xy[i] = s[0];
			xy[i + 1] = s[1];
		}
		record("OpenglPolylineByGps", xy, width, r, g, b, a);
	}

	/** Records (x, y, radius, start angle, end angle, r, g, b, a). */
	@Implementation
	protected static void OpenglFillRound(int x, int y, int radius, int start, int end, int r, int g, int b, int a) {
		record("OpenglFillRound", x, y, radius, start, end, r, g, b, a);
	}

	/** Records (xy, width, r, g, b, a, dash pattern). */
	@Implementation
	protected static void OpenglDishLine(int[] points, int width, int r, int g, int b, int a, int[] dash) {
		record("OpenglDishLine", points.clone(), width, r, g, b, a, dash);
	}

	@Implementation
	protected static void SetColorOfNoPassRoute(int r, int g, int b, int a) {
		sNoPassColor = new int[] { r, g, b, a };
	}

	@Implementation
	protected static void SetPenWidthOfNoPassRoute(int width) {
		sNoPassWidth = width;
	}

	// ------------------------------------------------------------------ route points

	private static boolean get(float[] p, AndroidJni.NvGPSPoint out) {
		if (p == null) {
			return false;
		}
		out.m_dX = p[0];
		out.m_dY = p[1];
		return true;
	}

	@Implementation
	protected static boolean SetRouteStartPoint(AndroidJni.NvGPSPoint p) {
		sStart = new float[] { p.m_dX, p.m_dY };
		return true;
	}

	@Implementation
	protected static boolean GetRouteStartPoint(AndroidJni.NvGPSPoint p) {
		return get(sStart, p);
	}

	@Implementation
	protected static boolean SetRouteEndPoint(AndroidJni.NvGPSPoint p) {
		sEnd = new float[] { p.m_dX, p.m_dY };
		return true;
	}

	@Implementation
	protected static boolean GetRouteEndPoint(AndroidJni.NvGPSPoint p) {
		return get(sEnd, p);
	}

	@Implementation
	protected static boolean SetRoutePassPoint(int index, AndroidJni.NvGPSPoint p) {
		synchronized (LOCK) {
			if (index < 0 || index > sPass.size()) {
				return false;
			}
			float[] v = { p.m_dX, p.m_dY };
			if (index == sPass.size()) {
				sPass.add(v);
			} else {
				sPass.set(index, v);
			}
		}
		return true;
	}

	@Implementation
	protected static boolean GetRoutePassPoint(int index, AndroidJni.NvGPSPoint p) {
		synchronized (LOCK) {
			return index >= 0 && index < sPass.size() && get(sPass.get(index), p);
		}
	}

	@Implementation
	protected static int GetRoutePassPointCount() {
		return sPass.size();
	}

	@Implementation
	protected static boolean DelRoutePassPoints() {
		synchronized (LOCK) {
			sPass.clear();
		}
		return true;
	}

	// ------------------------------------------------------------------ navigation

	/**
	 * Keeps a route in the driving service's XML: its points from every latlons and its roads from
	 * the items (turnlatlon, streetName, nextStreetName, TurnTipType). 1 when it has points.
	 */
	@Implementation
	protected static int SetRouteData(byte[] data) {
		if (data == null) {
			return 0;
		}
		String xml = new String(data, StandardCharsets.UTF_8);
		List<double[]> points = new ArrayList<>();
		List<RoadItem> roads = new ArrayList<>();
		Matcher route = Pattern.compile("<route>(.*?)</route>", Pattern.DOTALL).matcher(xml);
		while (route.find()) {
			String body = route.group(1);
			Matcher latlons = Pattern.compile("<latlons>(.*?)</latlons>", Pattern.DOTALL).matcher(body);
			if (latlons.find()) {
				for (String pair : latlons.group(1).trim().split(";")) {
					double[] p = parsePoint(pair);
					if (p != null) {
						points.add(p);
					}
				}
			}
			Matcher item = Pattern.compile("<item>(.*?)</item>", Pattern.DOTALL).matcher(body);
			while (item.find()) {
				RoadItem road = new RoadItem();
				double[] turn = parsePoint(tag(item.group(1), "turnlatlon"));
				if (turn == null) {
					continue;
				}
				road.lon = turn[0];
				road.lat = turn[1];
				road.street = tag(item.group(1), "streetName");
				road.next = tag(item.group(1), "nextStreetName");
				String type = tag(item.group(1), "TurnTipType");
				road.turnType = type.isEmpty() ? 0 : Integer.parseInt(type);
				roads.add(road);
			}
		}
		if (points.size() < 2) {
			return 0;
		}
		synchronized (LOCK) {
			sRouteXml = xml;
			sRoute = points;
			sRouteDist = new double[points.size()];
			for (int i = 1; i < points.size(); i++) {
				sRouteDist[i] = sRouteDist[i - 1] + distance(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
			}
			for (RoadItem road : roads) {
				road.dist = snap(road.lon, road.lat)[2];
			}
			sRoads = roads;
			sNaviRunning = false;
		}
		invalidate();
		return 1;
	}

	private static String tag(String body, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(body);
		return m.find() ? m.group(1).trim() : "";
	}

	private static double[] parsePoint(String pair) {
		int comma = pair.indexOf(',');
		if (comma == -1) {
			return null;
		}
		try {
			return new double[] { Double.parseDouble(pair.substring(0, comma).trim()), Double.parseDouble(pair.substring(comma + 1).trim()) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The point of the route nearest to (lon, lat): {lon, lat, metres along the route, index of
	 * the segment}.
	 */
	private static double[] snap(double lon, double lat) {
		double[] best = null;
		double bestDist = Double.MAX_VALUE;
		double k = Math.cos(Math.toRadians(lat));
		for (int i = 0; i + 1 < sRoute.size(); i++) {
			double[] a = sRoute.get(i), b = sRoute.get(i + 1);
			double ax = a[0] * k, ay = a[1], bx = b[0] * k, by = b[1], px = lon * k, py = lat;
			double len = (bx - ax) * (bx - ax) + (by - ay) * (by - ay);
			double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * (bx - ax) + (py - ay) * (by - ay)) / len));
			double sx = ax + t * (bx - ax), sy = ay + t * (by - ay);
			double d = (px - sx) * (px - sx) + (py - sy) * (py - sy);
			if (d < bestDist) {
				bestDist = d;
				double slon = a[0] + t * (b[0] - a[0]), slat = a[1] + t * (b[1] - a[1]);
				best = new double[] { slon, slat, sRouteDist[i] + distance(a[0], a[1], slon, slat), i };
			}
		}
		return best;
	}

	@Implementation
	protected static boolean GetPathBound(AndroidJni.NvRect rect) {
		synchronized (LOCK) {
			if (sRoute.isEmpty()) {
				return false;
			}
			double l = 180, r = -180, t = -90, b = 90;
			for (double[] p : sRoute) {
				l = Math.min(l, p[0]);
				r = Math.max(r, p[0]);
				t = Math.max(t, p[1]);
				b = Math.min(b, p[1]);
			}
			rect.m_dLeft = (float) l;
			rect.m_dRight = (float) r;
			rect.m_dTop = (float) t;
			rect.m_dButtom = (float) b;
			return true;
		}
	}

	@Implementation
	protected static String CreateRouteInfoXML() {
		String xml = sRouteXml;
		return xml != null ? xml : "<result></result>";
	}

	/** 0 (started) when a route is set. */
	@Implementation
	protected static int NaviOnlineStart(int flag) {
		synchronized (LOCK) {
			if (sRoute.isEmpty()) {
				return -1;
			}
			sNaviRunning = true;
			sSnapLon = sRoute.get(0)[0];
			sSnapLat = sRoute.get(0)[1];
			sSnapDist = 0;
			sSnapDirection = bearing(sRoute.get(0)[0], sRoute.get(0)[1], sRoute.get(1)[0], sRoute.get(1)[1]);
		}
		invalidate();
		return 0;
	}

	@Implementation
	protected static boolean NaviOnlineEnd() {
		boolean was;
		synchronized (LOCK) {
			was = sNaviRunning;
			sNaviRunning = false;
		}
		if (was) {
			invalidate();
		}
		return was;
	}

	@Implementation
	protected static boolean NaviOnlineIsRun() {
		return sNaviRunning;
	}

	@Implementation
	protected static boolean GPSFollowIsRun() {
		return sNaviRunning;
	}

	/** The road the snapped position is on, counted over all roads of the route. */
	@Implementation
	protected static int GetCurRouteIndex() {
		synchronized (LOCK) {
			int index = 0;
			for (int i = 0; i < sRoads.size(); i++) {
				if (sRoads.get(i).dist <= sSnapDist) {
					index = i;
				}
			}
			return index;
		}
	}

	/**
	 * Takes a fix ({"x", "y", "speed" km/h, "direct"}). While navigating it snaps the fix to the
	 * route and tells Java the guidance (DrawGuideInfo); at the end of the route navigation ends
	 * (NaviOnlineAutoEnd).
	 */
	@Implementation
	protected static boolean SetGPSData(Bundle gps, Bundle satellites) {
		if (gps == null) {
			return false;
		}
		final AndroidJni.NvGuideInfo info = new AndroidJni.NvGuideInfo();
		boolean arrived = false;
		synchronized (LOCK) {
			sHasGps = true;
			sGpsLon = gps.getDouble("x");
			sGpsLat = gps.getDouble("y");
			sGpsSpeed = gps.getFloat("speed");
			sGpsDirect = gps.getFloat("direct");
			if (!sNaviRunning) {
				return true;
			}
			double[] s = snap(sGpsLon, sGpsLat);
			int seg = (int) s[3];
			sSnapLon = s[0];
			sSnapLat = s[1];
			sSnapDist = s[2];
			double[] a = sRoute.get(seg), b = sRoute.get(seg + 1);
			sSnapDirection = bearing(a[0], a[1], b[0], b[1]);
			double total = sRouteDist[sRouteDist.length - 1];
			RoadItem cur = null, next = null;
			for (RoadItem road : sRoads) {
				if (road.dist <= sSnapDist) {
					cur = road;
				} else if (next == null) {
					next = road;
				}
			}
			info.m_dCurDirection = (float) sSnapDirection;
			info.m_dCurVelocity = sGpsSpeed;
			info.m_strCurRoadName = cur != null ? cur.street : "";
			info.m_strNextRoadName = next != null ? next.street : (cur != null ? cur.next : "");
			info.m_nTurnTipType = next != null ? next.turnType : 0;
			info.m_nDistToTurn = (int) Math.round((next != null ? next.dist : total) - sSnapDist);
			info.m_nGoalType = AndroidJni.enumNvGoalType.eEndPoint;
			info.m_nDistToGoal = (int) Math.round(total - sSnapDist);
			double speed = sGpsSpeed > 1 ? sGpsSpeed / 3.6 : 40 / 3.6;
			info.m_nTimeToGoal = (int) Math.round(info.m_nDistToGoal / speed);
			if (info.m_nDistToGoal <= 20) {
				arrived = true;
				sNaviRunning = false;
			}
		}
		final mapCallbackNDK cb = sCallback;
		final boolean end = arrived;
		if (cb != null) {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					cb.DrawGuideInfo(info);
					if (end) {
						cb.NaviOnlineAutoEnd();
					}
				}
			});
		}
		invalidate();
		return true;
	}

	@Implementation
	protected static boolean GetGPSPoint(AndroidJni.NvGPSPoint p) {
		synchronized (LOCK) {
			if (!sHasGps) {
				return false;
			}
			p.m_dX = (float) sGpsLon;
			p.m_dY = (float) sGpsLat;
			p.m_dDirection = sGpsDirect;
			p.m_dVelocity = sGpsSpeed;
			return true;
		}
	}

	@Implementation
	protected static boolean GetMatchPoint(AndroidJni.NvGPSPoint p) {
		synchronized (LOCK) {
			if (!sNaviRunning) {
				return false;
			}
			p.m_dX = (float) sSnapLon;
			p.m_dY = (float) sSnapLat;
			p.m_dDirection = (float) sSnapDirection;
			p.m_dVelocity = sGpsSpeed;
			return true;
		}
	}

}
