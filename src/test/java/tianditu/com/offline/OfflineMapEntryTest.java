/*
 * UI tests of the offline map page, driven through the Main activity by the MapApp helper. Each
 * test opens the app at a fix in Beijing and taps the arc menu's offline item. It then checks the
 * city tab (current city, hot cities, other cities, provinces) and the three-at-a-time download
 * limit. It also covers the manager tab's pause, resume, delete, update and show-on-map actions,
 * reactions to Wi-Fi and storage broadcasts, and the pause prompt on exit. Download state lives in
 * the OfflineMapMan singleton and the page stack in BaseStack, so tearDown stops every download
 * thread and closes the app before the next test.
 */
package tianditu.com.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvalio.android.maps.MapView;
import com.fenvalio.maps.Utils.UtilsFolder;
import com.fenvalio.maps.Utils.UtilsURLToFile;
import com.fenvalio.maps.offline.Downloading.MapDownloadItem;
import com.fenvalio.maps.offline.OfflineMapMan;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import tianditu.com.CtrlBase.Adapter.BaseRadioAdapter;
import tianditu.com.Main;
import tianditu.com.MapApp;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiMap.UiMap;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapEntryTest {
	/**
	 * Set by openOfflineMaps; every view helper below reads it, so a test must open the page
	 * before using them.
	 */
	private Main main;

	@Before
	public void setUp() {
		// Robolectric's StatFs uses 4096-byte blocks, so 4096 blocks total and 2048 available give
		// 16 MB with 8 MB free. That is the "16.0M, 8.0M" and 50% the tests read.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4096, 2048, 2048);
		// Downloads start only on Wi-Fi, so each test begins connected.
		setWifi(true);
	}

	@After
	public void tearDown() {
		// Download threads keep running past a test; stopping them and closing the app keeps the
		// shared singleton and stack from leaking into the next test.
		OfflineMapMan.sharesInstance().stopAllThread();
		MapApp.close();
	}

	private static void setWifi(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Installs a Wi-Fi NetworkInfo that is available, with CONNECTED or DISCONNECTED state and
		// the matching connected flag, for the page's connectivity checks.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected));
	}

	/** The app at a fix in Beijing, then arc menu → offline maps, until the city list is up. */
	private void openOfflineMaps() throws Exception {
		main = MapApp.open();
		MapApp.fix(116.391, 39.907);
		openPage();
		// my city, once my place has been reverse geocoded
		MapApp.waitFor(() -> row(R.id.mapdl_expand_cartonlist, 0, 0) != null
				&& text(row(R.id.mapdl_expand_cartonlist, 0, 0), R.id.item_name).equals("北京市"));
	}

	/**
	 * Taps the last child of the menu layout to open the arc menu and waits 500 ms for it to
	 * spread. It then taps the offline item and waits until the loading overlay is gone. On return
	 * the offline page must be on top of the stack.
	 */
	private void openPage() {
		ViewGroup menu = (ViewGroup) main.findViewById(R.id.item_layout);
		menu.getChildAt(menu.getChildCount() - 1).performClick();
		MapApp.idle(500);
		menu.getChildAt(UiMap.MENU_ITEM_OFFLINE).performClick();
		MapApp.waitFor(() -> main.findViewById(R.id.layout_progress) != null
				&& main.findViewById(R.id.layout_progress).getVisibility() == View.GONE);
		assertTrue(BaseStack.GetTopStack() instanceof OfflineMapEntry);
	}

	/**
	 * Returns the visible row view for a group header (child < 0) or a child. For example, group 1
	 * with child -1 packs the group position, which maps to a flat index; subtracting the first
	 * visible position gives the index among the list's current child views. getChildAt yields
	 * null for a row not laid out, which openOfflineMaps's wait relies on.
	 */
	private View row(int list, int group, int child) {
		ExpandableListView view = (ExpandableListView) main.findViewById(list);
		int flat = view.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child));
		return view.getChildAt(flat - view.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Reads a TextView found anywhere in the activity rather than inside one row.
	 */
	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Taps a city's download icon and chooses the line of the dialog that starts with the type. */
	private void download(View row, String type) {
		// The icon opens a radio dialog. The loop clicks each line whose text starts with the
		// type, and OK then confirms the choice.
		row.findViewById(R.id.item_image).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView choices = (ListView) dialog.findViewById(R.id.alert_listview);
		for (int i = 0; i < choices.getAdapter().getCount(); i++)
			if (choice(choices, i).startsWith(type))
				choices.performItemClick(null, i, i);
		dialog.findViewById(R.id.alert_ok).performClick();
	}

	private static String choice(ListView choices, int i) {
		BaseRadioAdapter.MenuItem item = (BaseRadioAdapter.MenuItem) choices.getAdapter().getItem(i);
		// Disabled lines get " off" appended so assertions can see which sizes are greyed out.
		return item.mContent + (item.mEnable ? "" : " off");
	}

	@Test
	public void theCityTabListsTheCitiesAndStartsTheChosenMapsUpToTheLimit() throws Exception {
		// The test needs the reverse-geocoded current city, which openOfflineMaps already waits
		// for.
		openOfflineMaps();
		// the storage: 16 MB, half of it free
		assertEquals("存储卡总容量16.0M，可用8.0M", text(R.id.text_cardspace));
		// 2048 of 4096 blocks available gives 50.
		assertEquals(50, ((ProgressBar) main.findViewById(R.id.progressbar_cardspace)).getProgress());
		// my city first, found from my place; then the hot cities
		assertEquals("当前城市", text(row(R.id.mapdl_expand_cartonlist, 0, -1), R.id.tx_groupitem));
		View beijing = row(R.id.mapdl_expand_cartonlist, 0, 0);
		assertEquals("北京市", text(beijing, R.id.item_name));
		assertEquals("影像(4.5K) 矢量(3.0K)", text(beijing, R.id.item_name_sub));
		// The number in brackets is the group's child count; Nanjing is its second child.
		assertEquals("热门城市(2)", text(row(R.id.mapdl_expand_cartonlist, 1, -1), R.id.tx_groupitem));
		View nanjing = row(R.id.mapdl_expand_cartonlist, 1, 1);
		assertEquals("南京市", text(nanjing, R.id.item_name));

		// the download dialog: all, image and vector with their sizes, all chosen first
		beijing.findViewById(R.id.item_image).performClick();
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_listview);
		// "全部" sums the two maps: 4.5K image plus 3.0K vector is 7.5K.
		assertEquals("全部(7.5K) 影像(4.5K) 矢量(3.0K)", choice(choices, 0) + " " + choice(choices, 1) + " " + choice(choices, 2));
		assertEquals(0, ((BaseRadioAdapter) choices.getAdapter()).getSelectedID());
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_cancel).performClick();

		download(beijing, "全部");
		download(nanjing, "影像");
		// Beijing's two maps take the first download slot and the first queue place. Nanjing's
		// image waits behind them, making three in all.
		assertEquals("影像下载中 矢量等待中", text(beijing, R.id.item_name_sub));
		assertEquals("影像等待中 矢量(2.5K)", text(nanjing, R.id.item_name_sub));
		assertEquals(3, OfflineMapMan.getDownloadingCount());
		// a fourth is refused: three at a time
		download(nanjing, "矢量");
		assertEquals("最多同时下载3个地图", ShadowToast.getTextOfLatestToast());
		assertEquals(3, OfflineMapMan.getDownloadingCount());
		assertEquals("影像等待中 矢量(2.5K)", text(nanjing, R.id.item_name_sub));

		// the provinces, each opening to its cities
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.mapdl_expand_cartonlist);
		// Group 4 is the second province; a click on its header expands it while group 3 stays
		// shut.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(4)), 4);
		MapApp.idle(300);
		assertTrue(list.isGroupExpanded(4));
		assertFalse(list.isGroupExpanded(3));
		// The five groups are current city, hot cities, other cities and two provinces.
		assertEquals(5, list.getExpandableListAdapter().getGroupCount());
		assertEquals("其他城市(2)", list.getExpandableListAdapter().getGroup(2));
		View jiangsu = row(R.id.mapdl_expand_cartonlist, 4, -1);
		// A province sums its cities: vector 2.5K for Nanjing plus 2.3K for Suzhou gives 4.8K.
		assertEquals("江苏省(2) 影像(7.5K) 矢量(4.8K)", text(jiangsu, R.id.item_name) + " " + text(jiangsu, R.id.item_name_sub));
		View city = row(R.id.mapdl_expand_cartonlist, 4, 0);
		assertEquals("南京市 影像等待中 矢量(2.5K)", text(city, R.id.item_name) + " " + text(city, R.id.item_name_sub));
		city = row(R.id.mapdl_expand_cartonlist, 4, 1);
		assertEquals("苏州市 影像(3.5K) 矢量(2.3K)", text(city, R.id.item_name) + " " + text(city, R.id.item_name_sub));
	}

	/**
	 * Flattens the manager list into one string: each group header, then each row's name and sub
	 * text. Downloading rows (group 0) add their progress percent; downloaded rows (group 1) add "
	 * update" when the left icon shows. A "; " separates the two groups.
	 */
	private String downloads() {
		StringBuilder all = new StringBuilder();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.mapdl_expand_maplist);
		for (int g = 0; g < 2; g++) {
			all.append(text(row(R.id.mapdl_expand_maplist, g, -1), R.id.tx_groupitem)).append(":");
			for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
				View row = row(R.id.mapdl_expand_maplist, g, c);
				all.append(" ").append(text(row, R.id.item_name)).append(text(row, R.id.item_name_sub));
				if (g == 0)
					all.append(((ProgressBar) row.findViewById(R.id.item_progress)).getProgress()).append("%");
				else if (row.findViewById(R.id.item_icon_left).getVisibility() == View.VISIBLE)
					all.append(" update");
			}
			all.append(g == 0 ? "; " : "");
		}
		return all.toString();
	}

	@Test
	public void theManagerTabPausesResumesDeletesUpdatesAndShowsTheMaps() throws Exception {
		openOfflineMaps();
		// the list kept from the last time is a month old: a newer one is fetched behind the page
		final File kept = new File(UtilsFolder.getCachePath(main) + "offline3.1.xml");
		kept.setLastModified(System.currentTimeMillis() - 31L * 24 * 3600 * 1000);
		main.findViewById(R.id.btn_left).performClick();
		openPage();
		MapApp.waitFor(() -> !UtilsURLToFile.isNeedsUpdateFile(kept.getPath(), 30));
		// Nanjing's vector map is queued before Beijing's two maps, so it is first in the
		// downloading list.
		download(row(R.id.mapdl_expand_cartonlist, 1, 1), "矢量");
		download(row(R.id.mapdl_expand_cartonlist, 0, 0), "全部");
		main.findViewById(R.id.tab_manager).performClick();
		assertEquals("全部暂停(3)", text(R.id.btn_pauseall));
		// Nanjing's map loads first; it is paused once it has all its bytes
		MapDownloadItem first = OfflineMapMan.sharesInstance().getDownLoadingList().get(0);
		// Polls every 10 ms, for at most 10 seconds, until the first item has all its bytes.
		for (long end = System.currentTimeMillis() + 10000; first.mDownedSize < first.mFileSize && System.currentTimeMillis() < end;)
			Thread.sleep(10);
		main.findViewById(R.id.btn_pauseall).performClick();
		// Pausing all leaves none running and disables the button.
		assertEquals("全部暂停(0)", text(R.id.btn_pauseall));
		assertFalse(main.findViewById(R.id.btn_pauseall).isEnabled());
		MapApp.idle(300);
		assertEquals("正在下载(3): 南京市(矢量 2.5K/2.5K)100% 北京市(影像 0B/4.5K)0% 北京市(矢量 0B/3.0K)0%; 已下载(0):", downloads());

		// resumed, each is done and moves down; a deleted one goes
		row(R.id.mapdl_expand_maplist, 0, 0).findViewById(R.id.item_icon_left).performClick();
		assertEquals("全部暂停(1)", text(R.id.btn_pauseall));
		MapApp.waitFor(() -> OfflineMapMan.sharesInstance().getDownLoadedList().size() == 1);
		// Row 1 is now Beijing's vector map; its right icon asks to delete it.
		row(R.id.mapdl_expand_maplist, 0, 1).findViewById(R.id.item_icon_right).performClick();
		assertEquals("确定删除北京市的矢量地图吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
		// Resumes Beijing's image map, the only row left.
		row(R.id.mapdl_expand_maplist, 0, 0).findViewById(R.id.item_icon_left).performClick();
		MapApp.waitFor(() -> OfflineMapMan.sharesInstance().getDownLoadedList().size() == 2);
		MapApp.idle(300);
		assertEquals("正在下载(0):; 已下载(2): 北京市(影像 4.5K) 南京市(矢量 2.5K)", downloads());
		assertEquals("全部更新(0)", text(R.id.btn_updateall));

		// the page opened again reads the newer list: Nanjing's vector map has an update
		main.findViewById(R.id.btn_left).performClick();
		openPage();
		main.findViewById(R.id.tab_manager).performClick();
		MapApp.idle(300);
		assertEquals("正在下载(0):; 已下载(2): 北京市(影像 4.5K) 南京市(矢量 2.5K) update", downloads());
		assertEquals("全部更新(1)", text(R.id.btn_updateall));
		assertTrue(main.findViewById(R.id.btn_updateall).isEnabled());
		// The left icon on a downloaded row with an update fetches the newer map. The entry keeps
		// its place but takes the new size, 2.8K, and version "2".
		row(R.id.mapdl_expand_maplist, 1, 1).findViewById(R.id.item_icon_left).performClick();
		MapApp.waitFor(() -> OfflineMapMan.sharesInstance().getDownLoadedList().size() == 2);
		MapApp.idle(300);
		assertEquals("正在下载(0):; 已下载(2): 北京市(影像 4.5K) 南京市(矢量 2.8K)", downloads());
		assertEquals("2", OfflineMapMan.sharesInstance().getDownLoadedList().get(1).mMapVersion);
		assertEquals("全部更新(0)", text(R.id.btn_updateall));

		// a downloaded map deleted, another shown on the map
		row(R.id.mapdl_expand_maplist, 1, 0).findViewById(R.id.item_icon_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
		MapApp.idle(300);
		assertEquals("正在下载(0):; 已下载(1): 南京市(矢量 2.8K)", downloads());
		assertFalse(new File(OfflineMapMan.sharesInstance().getMapPath() + "北京市_1.map").exists());
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.mapdl_expand_maplist);
		// Clicking the remaining downloaded row shows it on the map. The stack drops back to the
		// map page alone, centered on Nanjing at zoom 11 with map type 2.
		list.performItemClick(row(R.id.mapdl_expand_maplist, 1, 0),
				list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		MapApp.idle(500);
		assertTrue(BaseStack.GetTopStack() instanceof UiMap);
		assertEquals(1, BaseStack.GetStackSize());
		MapView map = UiMap.getMapView();
		// The center is held in micro-degrees, so dividing by 1e6 gives degrees.
		assertEquals(118.797, map.getMapCenter().getLongitudeE6() / 1e6, 1e-5);
		assertEquals(32.060, map.getMapCenter().getLatitudeE6() / 1e6, 1e-5);
		assertEquals(11, map.getZoomLevel());
		assertEquals(2, map.getMapType());
	}

	private void broadcast(Intent intent) {
		main.sendBroadcast(intent);
		// Gives the page's receivers time to run before the assertions.
		MapApp.idle(300);
	}

	@Test
	public void wifiAndStorageAreNoticedAndLeavingWhileMapsLoadAsksToPauseThem() throws Exception {
		openOfflineMaps();
		View beijing = row(R.id.mapdl_expand_cartonlist, 0, 0);
		// Wi-Fi connecting asks nothing; Wi-Fi going off offers its settings, once
		Dialog before = ShadowDialog.getLatestDialog();
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, true);
		broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
		// No dialog appears for a connect event: the latest dialog is still the one from before.
		assertSame(before, ShadowDialog.getLatestDialog());
		setWifi(false);
		broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		Dialog wifi = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.offline_wifi_tips), ((TextView) wifi.findViewById(R.id.alert_message)).getText().toString());
		wifi.findViewById(R.id.alert_ok).performClick();
		// OK on the Wi-Fi prompt opens the system Wi-Fi settings.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		download(beijing, "影像");
		assertEquals(main.getString(R.string.offline_nowifi_tips), ShadowToast.getTextOfLatestToast());
		// Without Wi-Fi the download is refused with a toast and nothing is queued.
		assertEquals(0, OfflineMapMan.sharesInstance().getDownLoadingList().size());

		// too little room
		setWifi(true);
		// One free 4096-byte block is 4 KB, below Beijing's 4.5K image map, so the download is
		// refused.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4096, 1, 1);
		download(beijing, "影像");
		assertEquals(main.getString(R.string.mapdownload_storagefull), ShadowToast.getTextOfLatestToast());
		assertEquals(0, OfflineMapMan.sharesInstance().getDownLoadingList().size());

		// the card taken out, then put back
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With the card gone, the toast, the space text and the download dialog all show the
		// not-found message.
		broadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///sdcard")));
		assertEquals(main.getString(R.string.ExtCard_notfound), ShadowToast.getTextOfLatestToast());
		assertEquals(main.getString(R.string.ExtCard_notfound), text(R.id.text_cardspace));
		beijing.findViewById(R.id.item_image).performClick();
		assertEquals(main.getString(R.string.ExtCard_notfound),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4096, 2048, 2048);
		// After remount, the scanner-finished broadcast makes the page read the space again.
		broadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard")));
		assertEquals("存储卡总容量16.0M，可用8.0M", text(R.id.text_cardspace));

		// leaving the app while a map loads asks to pause it
		download(row(R.id.mapdl_expand_cartonlist, 0, 0), "影像");
		MapDownloadItem loading = OfflineMapMan.sharesInstance().getDownLoadingList().get(0);
		// Two back presses are sent before the exit prompt is read; the activity is not finishing
		// until OK.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.mapdownload_exit), ((TextView) exit.findViewById(R.id.alert_message)).getText().toString());
		assertFalse(main.isFinishing());
		exit.findViewById(R.id.alert_ok).performClick();
		assertTrue(main.isFinishing());
		// Confirming the exit pauses the running map, so no download is left counted.
		assertEquals(MapDownloadItem.DownLoadStatus.STATUS_PAUSE, loading.getStatus());
		assertEquals(0, OfflineMapMan.getDownloadingCount());
	}
}
