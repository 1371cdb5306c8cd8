/*
 * Exercises the offline map manager through listing provinces and cities, downloading, pausing and
 * resuming, continuing after a broken connection, updating to a newer version, deleting, and
 * refusing downloads past the limit or without Wi-Fi. setUp points the shared OfflineMapMan at a
 * new folder for each test, sets up mounted storage and Wi-Fi, and installs a listener that
 * records each callback as "kind city mapType code" in events. Tests then wait for one exact event
 * string through waitFor, which sleeps and then runs whatever is queued on the main looper, so
 * background work and main-thread callbacks both move on. tearDown stops every thread and removes
 * the listener, because the instance is shared and would otherwise report into later tests.
 */
package com.fenvalio.maps.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.maps.Utils.UtilsFile;
import com.fenvalio.maps.Utils.UtilsURLToFile;
import com.fenvalio.maps.offline.AllCitys.CityItem;
import com.fenvalio.maps.offline.AllCitys.MapItem;
import com.fenvalio.maps.offline.AllCitys.OfflineCitys;
import com.fenvalio.maps.offline.AllCitys.ProvinceItem;
import com.fenvalio.maps.offline.DownLoaded.MapInfo;
import com.fenvalio.maps.offline.Downloading.MapDownloadItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import stubs.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapManTest {
	/**
	 * Map files served to the manager; served reads the expected bytes from here.
	 */
	private static final File SERVED = new File(ServerStandIn.DATA, "files/offline");

	/**
	 * Synchronized because listener calls can come from threads other than the test's own.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private Context context;
	private String root;
	private OfflineMapMan man;

	@Before
	public void setUp() throws IOException {
		ServerStandIn.start();
		context = RuntimeEnvironment.getApplication();
		// The nanoTime suffix gives each test an empty folder, so downloads and cached lists from
		// earlier tests are not found.
		root = context.getFilesDir() + "/offline" + System.nanoTime() + "/";
		LoadServicesURL.initLoadServices(context, root + "json/");
		setWifi(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers mounted external storage as seen through StatFs: 4096 blocks, 2048 of them
		// free and 2048 available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4096, 2048, 2048);

		// As MapData sets the shared instance up.
		man = OfflineMapMan.sharesInstance();
		// The paths are set before the two searches, because the searches read existing downloads
		// back from these folders.
		man.setCachePath(root + "cache/", context);
		UtilsFile.createFolder(root + "staticMap/");
		UtilsFile.createFolder(root + "download/");
		man.setMapPath(root + "staticMap/");
		man.setDinfPath(root + "download/");
		man.searchDownLoadingList();
		man.searchDownLoadedList();
		man.setDownLoadListener(recorder(events));
	}

	@After
	public void tearDown() {
		// Stops every download so no thread of the shared instance outlives the test.
		man.stopAllThread();
		man.setDownLoadListener(null);
	}

	@Test
	public void provincesAndCitiesAreListedWithTheirMapSizes() {
		ArrayList<ProvinceItem> provinces = loadCitys();

		List<String> names = new ArrayList<String>();
		for (ProvinceItem province : provinces)
			names.add(province.mProvinceName + province.mCityList.size());
		// Each entry is a province name followed by its number of cities, so 热门城市 holds 2, 北京市 1
		// and 江苏省 2.
		assertEquals(Arrays.asList("热门城市2", "北京市1", "江苏省2"), names);
		List<CityItem> found = man.searchCitysKey("南京");
		assertEquals(1, found.size());
		// Item 1 holds the image map and item 2 the vector map ("矢量"); each listed size equals the
		// length of the served file.
		assertEquals(served("nanjing_img_v1.map").length, found.get(0).getItem(1).mFileSize);
		assertEquals(served("nanjing_vec_v1.map").length, found.get(0).getItem(2).mFileSize);
		assertEquals("矢量", found.get(0).getItem(2).getMapType());
	}

	@Test
	public void aDownloadedMapIsFoundAmongTheDownloadedMaps() throws IOException {
		loadCitys();
		MapItem vector = man.searchDistrictKey("江苏省苏州市").getItem(2);

		// The download is accepted and is loading straight away; "over 苏州市 2 0" is its finishing
		// callback.
		assertTrue(man.downLoadMap("苏州市", vector));
		assertEquals(MapDownloadItem.DownLoadStatus.STATUS_LOADING, man.getMapLoadingStatus("苏州市", vector));
		waitFor("over 苏州市 2 0");

		assertEquals(1, man.getDownLoadedList().size());
		MapInfo info = man.getDownLoadedList().get(0);
		// Joins every field of the info into one string so a single comparison checks them all.
		assertEquals("苏州市 2 1 120.585 31.299 11", info.mCityName + " " + info.mMapType + " " + info.mMapVersion + " "
				+ info.mMapCenter.x + " " + info.mMapCenter.y + " " + info.mMapLevel);
		// The saved map is named after the city and map type, here 苏州市_2.map.
		assertArrayEquals(served("suzhou_vec_v1.map"), Files.readAllBytes(new File(root + "staticMap/苏州市_2.map").toPath()));
		// The loaded status is 2 once downloaded; other tests see 1 after deletion and 3 when a
		// newer version is listed.
		assertEquals(2, man.getMapLoadedStatus("苏州市", vector));
		assertEquals(MapDownloadItem.DownLoadStatus.STATUS_NONE, man.getMapLoadingStatus("苏州市", vector));
	}

	@Test
	public void aPausedDownloadResumesToTheWholeMap() throws IOException {
		loadCitys();
		MapItem image = man.searchDistrictKey("北京市").getItem(1);
		man.downLoadMap("北京市", image);
		MapDownloadItem item = man.getDownLoadingList().get(0);

		// Pausing right after the start sets the item to pause, drops the downloading count to 0
		// and produces a stop event with code 0.
		assertTrue(man.pauseDownLoadMap(item));
		assertEquals(MapDownloadItem.DownLoadStatus.STATUS_PAUSE, item.getStatus());
		assertEquals(0, OfflineMapMan.getDownloadingCount());
		// Lets the start and stop callbacks arrive before the event list is compared.
		idleFor(300);
		assertEquals(Arrays.asList("start 北京市 1 0", "stop 北京市 1 0"), events);

		// Restoring the same item downloads the whole file and empties the downloading list.
		assertTrue(man.restoreDownLoadMap(item));
		waitFor("over 北京市 1 0");
		assertArrayEquals(served("beijing_img_v1.map"), Files.readAllBytes(new File(root + "staticMap/北京市_1.map").toPath()));
		assertTrue(man.getDownLoadingList().isEmpty());
	}

	@Test
	public void anInterruptedDownloadContinuesFromWhereItStopped() throws IOException {
		// A link to the server that breaks off after half of the first answer.
		final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
		// A socket on any free local port that relays requests to the server and cuts the first
		// answer short.
		final ServerSocket link = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try {
				while (true) {
					try (Socket socket = link.accept()) {
						InputStream in = socket.getInputStream();
						// The request path is the second token of the request line.
						String path = readLine(in).split(" ")[1];
						String range = null;
						// Headers are read up to the blank line; only Range is kept.
						for (String line = readLine(in); line.length() > 0; line = readLine(in))
							if (line.startsWith("Range: "))
								range = line.substring(7);
						// "null" is recorded when there is no Range, so ranges shows which
						// requests continued a download.
						ranges.add(String.valueOf(range));
						// Forwards with the same Range, so the status and Content-Range come from
						// the real server.
						HttpURLConnection connection = (HttpURLConnection) new URL(ServerStandIn.BASE + path).openConnection();
						if (range != null)
							connection.setRequestProperty("Range", range);
						String head = "HTTP/1.1 " + connection.getResponseCode() + " -\r\n";
						if (connection.getHeaderField("Content-Range") != null)
							head += "Content-Range: " + connection.getHeaderField("Content-Range") + "\r\n";
						byte[] body = connection.getInputStream().readAllBytes();
						OutputStream out = socket.getOutputStream();
						// Content-Length always announces the full body.
						out.write((head + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
						// Only the first answer is cut: for a 1000-byte body it writes 500 bytes
						// and closes, and later answers are written whole.
						out.write(body, 0, ranges.size() == 1 ? body.length / 2 : body.length);
						out.flush();
					}
				}
			} catch (IOException e) {
				// the link closed
			}
		}).start();
		try {
			// A copy of the services file with the server base replaced by the link's address,
			// loaded from a second folder so this download goes through the link.
			String json = UtilsFile.readFile(root + "json/mobileServicesURL3.1.json").replace(ServerStandIn.BASE,
					"http://127.0.0.1:" + link.getLocalPort());
			UtilsFile.writeToFile(root + "json2/mobileServicesURL3.1.json", json);
			LoadServicesURL.initLoadServices(context, root + "json2/");
			loadCitys();
			MapItem image = man.searchDistrictKey("南京市").getItem(1);

			man.downLoadMap("南京市", image);
			// The cut answer ends in a stop event with code -4, and the item keeps the partial
			// size.
			waitFor("stop 南京市 1 -4");
			MapDownloadItem item = man.getDownLoadingList().get(0);
			long had = item.mDownedSize;
			assertTrue(had > 0 && had < image.mFileSize);

			// The next start of the app finds the download in its folder and continues it.
			OfflineMapMan next = new OfflineMapMan();
			next.setMapPath(root + "staticMap/");
			next.setDinfPath(root + "download/");
			next.setDownLoadListener(recorder(events));
			assertEquals(1, next.searchDownLoadingList());
			item = next.getDownLoadingList().get(0);
			assertEquals(had, item.mDownedSize);
			assertTrue(next.restoreDownLoadMap(item));
			waitFor("over 南京市 1 0");

			// The first request had no Range; the second asks for the rest, e.g. had of 500 gives
			// "bytes=500-".
			assertEquals(Arrays.asList("null", "bytes=" + had + "-"), ranges);
			assertArrayEquals(served("nanjing_img_v1.map"), Files.readAllBytes(new File(root + "staticMap/南京市_1.map").toPath()));
		} finally {
			link.close();
		}
	}

	@Test
	public void aMapIsUpdatedWhenTheServerListsANewerVersion() throws IOException {
		loadCitys();
		man.downLoadMap("南京市", man.searchDistrictKey("南京市").getItem(2));
		waitFor("over 南京市 2 0");
		// Nothing needs updating while the listed version matches the downloaded one.
		assertEquals(0, man.getUpdateSize());

		// The cached list is a month old: the next load fetches the server's.
		File list = new File(root + "cache/offline3.1.xml");
		// Backdated 31 days, past the 30 passed to isNeedsUpdateFile below.
		list.setLastModified(System.currentTimeMillis() - 31L * 24 * 3600 * 1000);
		// This load starts fetching the server's list; the loop idles until the cached file counts
		// as fresh or ten seconds pass, and the next load reads the new list.
		loadCitys();
		long deadline = System.currentTimeMillis() + 10000;
		while (UtilsURLToFile.isNeedsUpdateFile(list.getPath(), 30) && System.currentTimeMillis() < deadline)
			idleFor(20);
		loadCitys();
		MapItem newer = man.searchDistrictKey("南京市").getItem(2);
		assertEquals("2", newer.mMapVersion);
		assertEquals(3, man.getMapLoadedStatus("南京市", newer));
		assertEquals(1, man.getUpdateSize());

		events.clear();
		// The old map is deleted first, so "delete" is the first event, and version 2 is then
		// downloaded in its place.
		man.updateAllMap();
		waitFor("over 南京市 2 0");
		assertEquals("delete 南京市 2 0", events.get(0));
		assertEquals("2", man.getDownLoadedList().get(0).mMapVersion);
		assertArrayEquals(served("nanjing_vec_v2.map"), Files.readAllBytes(new File(root + "staticMap/南京市_2.map").toPath()));
		assertEquals(2, man.getMapLoadedStatus("南京市", newer));
	}

	@Test
	public void aDownloadedMapIsDeleted() {
		loadCitys();
		MapItem vector = man.searchDistrictKey("北京市").getItem(2);
		man.downLoadMap("北京市", vector);
		waitFor("over 北京市 2 0");
		MapInfo info = man.getDownLoadedList().get(0);

		assertTrue(man.deleteMap(info));
		assertTrue(man.getDownLoadedList().isEmpty());
		assertFalse(new File(root + "staticMap/北京市_2.map").exists());
		// After deletion the status goes back to 1, as before the download.
		assertEquals(1, man.getMapLoadedStatus("北京市", vector));
		assertTrue(events.contains("delete 北京市 2 0"));
	}

	@Test
	public void aDownloadPastTheLimitIsRefused() {
		loadCitys();
		CityItem beijing = man.searchDistrictKey("北京市");
		CityItem nanjing = man.searchDistrictKey("南京市");
		// The limit is three: three downloads are accepted, and the fourth is refused with a start
		// event of code -9 and is not queued.
		assertEquals(3, OfflineMapMan.getMaxDownLoadingCount());
		assertTrue(man.downLoadMap("北京市", beijing.getItem(1)));
		assertTrue(man.downLoadMap("北京市", beijing.getItem(2)));
		assertTrue(man.downLoadMap("南京市", nanjing.getItem(1)));

		assertFalse(man.downLoadMap("南京市", nanjing.getItem(2)));
		assertTrue(events.contains("start 南京市 2 -9"));
		assertEquals(MapDownloadItem.DownLoadStatus.STATUS_NONE, man.getMapLoadingStatus("南京市", nanjing.getItem(2)));
		assertEquals(3, OfflineMapMan.getDownloadingCount());
	}

	@Test
	public void withoutWifiNoDownloadStarts() {
		loadCitys();
		// Wi-Fi is turned off only after the list is loaded; the download is then refused with
		// start code -11 and nothing is queued.
		setWifi(false);
		MapItem image = man.searchDistrictKey("北京市").getItem(1);

		assertFalse(man.downLoadMap("北京市", image));
		assertEquals(Arrays.asList("start 北京市 1 -11"), events);
		assertTrue(man.getDownLoadingList().isEmpty());
	}

	/**
	 * Asks for the city list and polls for up to ten seconds, running the main looper between
	 * polls, then returns the first result.
	 */
	private ArrayList<ProvinceItem> loadCitys() {
		final List<ArrayList<ProvinceItem>> got = new ArrayList<ArrayList<ProvinceItem>>();
		man.searchCityList(new OfflineCitys.OnGetMapsResult() {
			public void onGetResult(ArrayList<ProvinceItem> mapList, int flag) {
				got.add(mapList);
			}
		});
		long deadline = System.currentTimeMillis() + 10000;
		while (got.isEmpty()) {
			if (System.currentTimeMillis() > deadline)
				fail("no city list");
			idleFor(10);
		}
		return got.get(0);
	}

	private void waitFor(String event) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!events.contains(event)) {
			if (System.currentTimeMillis() > deadline)
				fail("no \"" + event + "\" in " + events);
			idleFor(10);
		}
	}

	/**
	 * Sleeps real time so background threads can move on, then runs every task due on the main
	 * looper.
	 */
	private static void idleFor(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes each byte as a char, which is enough for ASCII header lines; stops at a line feed or
	 * at the end of the stream and drops carriage returns.
	 */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != '\n' && c != -1; c = in.read())
			if (c != '\r')
				line.append((char) c);
		return line.toString();
	}

	/**
	 * Wraps the IOException as unchecked so it can be called inside assertions.
	 */
	private static byte[] served(String name) {
		try {
			return Files.readAllBytes(new File(SERVED, name).toPath());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Marks the Wi-Fi network as connected or disconnected; withoutWifiNoDownloadStarts shows that
	 * downloads are refused when it is off.
	 */
	private void setWifi(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected));
	}

	/**
	 * Progress calls go unrecorded, so tests can compare whole event lists exactly.
	 */
	private static OfflineMapMan.OfflineDownLoadListener recorder(final List<String> events) {
		return new OfflineMapMan.OfflineDownLoadListener() {
			public void onDownLoadStart(String city, int mapType, int code) {
				events.add("start " + city + " " + mapType + " " + code);
			}
			public void onDownLoadStop(String city, int mapType, int code) {
				events.add("stop " + city + " " + mapType + " " + code);
			}
			public void onDownLoadData(String city, int mapType, int code) {
			}
			public void onDownLoadOver(String city, int mapType, int code) {
				events.add("over " + city + " " + mapType + " " + code);
			}
			public void onDownLoadDelete(String city, int mapType, int code) {
				events.add("delete " + city + " " + mapType + " " + code);
			}
		};
	}
}
