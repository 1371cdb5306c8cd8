/*
 * Robolectric tests that drive the map's keyword search the way a user does, from the search bar
 * through result pages, markers, detail pages, deals, bus lines and QR links. Each test opens the
 * app with MapApp.open, acts through clicks, touch events and key events, and then waits for the
 * top of BaseStack or a view's text to change. Waiting uses MapApp.idle for a fixed time or
 * MapApp.waitFor for a condition. The static helpers turn screens into plain strings, counts and
 * overlays so that assertions compare them with the data the server answers. tearDown closes the
 * app after every test, so no test depends on another.
 */
package tianditu.com.UiPoiSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;
import com.fenvalio.android.maps.Overlay;
import com.fenvalio.engine.PoiSearch.PoiInfo;
import com.fenvalio.maps.Overlay.PoiOverlay;
import com.fenvalio.maps.Utils.UtilsFile;
import com.fenvalio.maps.Utils.UtilsFolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.ServerStandIn;
import tianditu.com.Main;
import tianditu.com.MapApp;
import tianditu.com.R;
import tianditu.com.UiImageView;
import tianditu.com.UiWebview;
import tianditu.com.CtrlBase.PageAdapter.BasePageAdapter;
import tianditu.com.Overlay.ItemsOverlay.PoisOverlay;
import tianditu.com.Overlay.RouteOverlay.BusLineOverlay;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBusLineDetail.SearchBusDetail;
import tianditu.com.UiMap.UiMap;
import tianditu.com.UiPoiDetail.SearchPoiDealList;
import tianditu.com.UiPoiDetail.SearchPoiDetailGroup;
import tianditu.com.UiRoute.RouteEntryView;
import tianditu.com.UserData.FavoriteDataFilePoi;

/** Search and what it leads to, from the map screen against the server stand-in, as the user goes. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {
	/**
	 * Runs after each test, whether it passed or failed, so the app the test opened is closed
	 * before the next test opens its own.
	 */
	@After
	public void tearDown() {
		MapApp.close();
	}

	/** Taps the map's search bar as a finger does (the bar takes no typing, a tap opens the search). */
	static SearchPoi openSearch(Main main) {
		EditText bar = (EditText) main.findViewById(R.id.searchbar_edit);
		// The down and up events share one timestamp, so the tap has no duration and cannot count
		// as a long press.
		long now = SystemClock.uptimeMillis();
		// The coordinates are relative to the bar, so (10, 10) lands inside its top-left corner.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		MapApp.idle(100);
		// The tap must have pushed the search screen onto the stack; the cast on the next line
		// relies on this check.
		assertTrue(BaseStack.GetTopStack() instanceof SearchPoi);
		return (SearchPoi) BaseStack.GetTopStack();
	}

	/** Opens the search, types the keyword and taps find; waits for the result list. */
	static void search(Main main, String keyword) {
		openSearch(main);
		((EditText) main.findViewById(R.id.searchbar_edit)).setText(keyword);
		// btn_right is the find button; the keyword was set without key events, so only this click
		// starts the search.
		main.findViewById(R.id.btn_right).performClick();
		// The answer arrives after a delay, so this polls for the result screen rather than idling
		// for a fixed time.
		MapApp.waitFor(() -> BaseStack.GetTopStack() instanceof SearchResult);
	}

	/**
	 * The activity's content root lets text lookups cover the whole current screen, including its
	 * title bar.
	 */
	static View screen(Main main) {
		return main.findViewById(android.R.id.content);
	}

	/** The list's row at position, scrolled into view and laid out as the screen shows it. */
	static View row(ListView list, int position) {
		// setSelection scrolls the position into view; the idle then lets the list lay out its
		// rows.
		list.setSelection(position);
		MapApp.idle(100);
		// Child indexes count from the first visible row, so position 9 with first visible
		// position 3 is child 6.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String text(View root, int id) {
		// An id not found under root makes findViewById return null, and the cast call then throws
		// a NullPointerException.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The texts of the shown text views under root, in layout order. */
	static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		// An invisible or gone view drops its whole subtree, even where its children are marked
		// visible.
		if (root.getVisibility() != View.VISIBLE)
			return out;
		// Text views with empty text are skipped, so a row with "1", an empty label and "公交站"
		// gives [1, 公交站].
		if (root instanceof TextView && ((TextView) root).getText().length() > 0)
			out.add(((TextView) root).getText().toString());
		// Depth-first, parent before children, so the order matches the layout order on screen.
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) root).getChildAt(i)));
		return out;
	}

	static PoisOverlay markers() {
		// Returns the first PoisOverlay in the map's overlay order; callers use the result without
		// a null check.
		for (Overlay overlay : UiMap.getMapView().getOverlays())
			if (overlay instanceof PoisOverlay)
				return (PoisOverlay) overlay;
		return null;
	}

	/** The message of the dialog showing, or null. */
	static String dialogMessage() {
		// The latest dialog may already be dismissed, so a dialog that is not showing counts as
		// none.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing())
			return null;
		return text(dialog.findViewById(android.R.id.content), R.id.alert_message);
	}

	/** Pans and zooms the map as fingers do, onto a point at a level. */
	static void showOnMap(double lon, double lat, int level) {
		MapView map = UiMap.getMapView();
		// GeoPoint takes latitude first, in millionths of a degree: 39.91 becomes 39910000, and
		// the cast truncates any remaining fraction.
		map.getController().setCenter(new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6)));
		map.getController().setZoom(level);
		// Lets the pan and zoom take effect before the caller opens the search, which reads this
		// view.
		MapApp.idle(100);
	}

	@Test
	public void keywordSearchShowsTheCountPagesAndNumberedMarkers() throws Exception {
		Main main = MapApp.open();
		openSearch(main);
		EditText edit = (EditText) main.findViewById(R.id.searchbar_edit);
		edit.setText("公交站");
		// The keyboard's action key.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// The key events trigger the search just as the find button does, and the test waits for
		// the same result screen.
		MapApp.waitFor(() -> BaseStack.GetTopStack() instanceof SearchResult);
		assertEquals("公交站", text(screen(main), R.id.text_title));
		// The tip combines the city searched and the total count on the server, not only the rows
		// on this page.
		assertEquals("在北京市共找到18个结果", text(screen(main), R.id.text_tips));
		ListView list = (ListView) main.findViewById(R.id.list_poi);
		// Ten rows and the page bar.
		assertEquals(11, list.getAdapter().getCount());
		// item_id numbers rows from 1, so position 0 shows "1" and position 9 shows "10".
		assertEquals("1", text(row(list, 0), R.id.item_id));
		assertEquals("10", text(row(list, 9), R.id.item_id));
		// The page's ten POIs marked on the map, the first in focus.
		PoisOverlay markers = markers();
		// One marker is drawn per row on the current page, not per result overall.
		assertEquals(10, markers.size());
		// Focus ID 0 is the first row's marker.
		assertEquals(0, markers.getFocusID());

		// Position 10 follows the ten POI rows, so it is the page bar.
		View bar = row(list, 10);
		assertEquals("第1页", text(bar, R.id.pagenum));
		// On the first page there is no previous page, so page-up is disabled.
		assertFalse(bar.findViewById(R.id.btn_pageup).isEnabled());
		bar.findViewById(R.id.btn_pagedown).performClick();
		// The second page holds 18 − 10 = 8 POIs plus the page bar, so the wait is for 9 rows.
		MapApp.waitFor(() -> list.getAdapter().getCount() == 9);
		bar = row(list, 8);
		assertEquals("第2页", text(bar, R.id.pagenum));
		// The 8 rows on page 2 end the 18 results, so page-down is disabled.
		assertFalse(bar.findViewById(R.id.btn_pagedown).isEnabled());
		// bar is page 2's bar, fetched again after the reload, so its page-up goes back to page 1.
		bar.findViewById(R.id.btn_pageup).performClick();
		MapApp.idle(100);
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("第1页", text(row(list, 10), R.id.pagenum));
		// markers() looks up the overlay again, so this checks whichever PoisOverlay the map holds
		// after paging back.
		assertEquals(10, markers().size());
	}

	@Test
	public void anEmptyKeywordSearchesNothingAndAServerErrorIsShown() throws Exception {
		Main main = MapApp.open();
		openSearch(main);
		((EditText) main.findViewById(R.id.searchbar_edit)).setText("   ");
		// The keyword is three spaces, so only whitespace reaches the find button.
		main.findViewById(R.id.btn_right).performClick();
		// A keyword of spaces counts as empty: no query is sent, and a prompt is shown instead.
		assertEquals("请输入搜索内容", dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
		MapApp.idle(500);
		// null here means the OK button closed the prompt.
		assertNull(dialogMessage());
		// The app stays on the search screen, so the same bar and button can be used again.
		assertTrue(BaseStack.GetTopStack() instanceof SearchPoi);

		// The search service answers an error (the address now names no service).
		String folder = UtilsFolder.getCachePath(main);
		String services = UtilsFile.readFile(folder + "mobileServicesURL3.1.json");
		UtilsFile.writeToFile(folder + "mobileServicesURL3.1.json", services.replace("/searchService", "/gone"));
		LoadServicesURL.initLoadServices(main, folder);
		((EditText) main.findViewById(R.id.searchbar_edit)).setText("天安门");
		main.findViewById(R.id.btn_right).performClick();
		// The failure message is shown in a dialog over the search screen rather than as a result
		// page.
		MapApp.waitFor(() -> "网络连接失败".equals(dialogMessage()));
		assertTrue(BaseStack.GetTopStack() instanceof SearchPoi);
	}

	@Test
	public void suggestionsWhileTypingAndTheHistoryClearedAfterAConfirm() throws Exception {
		Main main = MapApp.open();
		openSearch(main);
		// The same list shows suggestions while the keyword is typed and shows the history and
		// category grid otherwise.
		ListView list = (ListView) main.findViewById(R.id.list_history);
		((EditText) main.findViewById(R.id.searchbar_edit)).setText("天津");
		// Typing "天津" yields three suggestions after the input is handled.
		MapApp.waitFor(() -> list.getAdapter().getCount() == 3);
		// Nearest the view's centre first.
		assertEquals("天津文化中心公园", text(row(list, 0), R.id.item_name_stand));
		assertEquals("天津市河西区友谊路", text(row(list, 0), R.id.item_name_sub));
		// Picking a suggestion searches for it directly and leads to its single result.
		list.performItemClick(row(list, 0), 0, 0);
		MapApp.waitFor(() -> BaseStack.GetTopStack() instanceof SearchResult);
		assertEquals("在天津市共找到1个结果", text(screen(main), R.id.text_tips));

		// Back on the search the keyword is cleared: the saved search and the clear row.
		main.findViewById(R.id.btn_left).performClick();
		// Clearing the keyword switches the list from suggestions to the history, which now holds
		// the search just made.
		main.findViewById(R.id.searchbar_clear).performClick();
		MapApp.idle(100);
		// texts() gives the shown history entry followed by the row that clears the history.
		assertEquals("[天津文化中心公园, 清除历史记录]", texts(list).toString());
		// Position 1 is the clear row, which asks for confirmation before deleting anything.
		list.performItemClick(row(list, 1), 1, 0);
		assertEquals("确定清除全部历史记录吗？", dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
		MapApp.idle(100);
		// Only the category grid is left.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, list.getHeaderViewsCount());
	}

	@Test
	public void aCategoryFromTheGridOrFromMore() throws Exception {
		Main main = MapApp.open();
		openSearch(main);
		// The grid is the history list's first child; its child 1 is a row of category buttons.
		ViewGroup grid = (ViewGroup) ((ListView) main.findViewById(R.id.list_history)).getChildAt(0);
		TextView busStops = (TextView) ((ViewGroup) grid.getChildAt(1)).getChildAt(0);
		assertEquals("公交站", busStops.getText().toString());
		// A category button runs its search directly, with the category as the keyword.
		busStops.performClick();
		MapApp.waitFor(() -> BaseStack.GetTopStack() instanceof SearchResult);
		assertEquals("公交站", text(screen(main), R.id.text_title));

		main.findViewById(R.id.btn_left).performClick();
		// grid was captured before the search and is still the view shown after going back; child
		// 4 of the same row is the "更多" button.
		TextView more = (TextView) ((ViewGroup) grid.getChildAt(1)).getChildAt(4);
		assertEquals("更多", more.getText().toString());
		more.performClick();
		// The categories come from the server's category.xml.
		MapApp.waitFor(() -> BaseStack.GetTopStack() instanceof SearchMoreCategory);
		ExpandableListView groups = (ExpandableListView) main.findViewById(R.id.list_select);
		MapApp.idle(100);
		// Texts 1 to 6 are the "更多" title and the five category groups read from category.xml.
		assertEquals("[更多, 餐饮服务, 购物服务, 风景名胜, 交通设施, 科教文化]", texts(screen(main)).subList(1, 7).toString());
		// A click on group 0 expands it, so its children follow it in flat position order.
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		MapApp.idle(100);
		// In the list's own texts, index 0 is the 餐饮服务 group, so indexes 1 and 2 are its two
		// children.
		assertEquals("[中餐, 火锅]", texts(groups).subList(1, 3).toString());
		// Flat position 2 is the group's second child, 火锅, and choosing it searches that category.
		groups.performItemClick(groups.getChildAt(2), 2, 0);
		MapApp.waitFor(() -> BaseStack.GetTopStack() instanceof SearchResult);
		assertEquals("火锅", text(screen(main), R.id.text_title));
		assertEquals("海底捞火锅(中关村店)", text(row((ListView) main.findViewById(R.id.list_poi), 0), R.id.item_name_stand));
	}

	@Test
	public void severalCitiesACityNameAndNothingFound() throws Exception {
		Main main = MapApp.open();
		// Far from both cities: the count per city, then the search in the chosen one.
		showOnMap(114.5, 38.0, 12);
		openSearch(main);
		EditText edit = (EditText) main.findViewById(R.id.searchbar_edit);
		edit.setText("公园");
		main.findViewById(R.id.btn_right).performClick();
		// Results spread over several cities open SearchCitySelect, which shows counts per
		// district.
		MapApp.waitFor(() -> BaseStack.GetTopStack() instanceof SearchCitySelect);
		ExpandableListView cities = (ExpandableListView) main.findViewById(R.id.list_select);
		MapApp.idle(100);
		assertEquals("[公园, 北京市, 东城区(1), 西城区(2), 海淀区(1), 朝阳区(1), 其它, 天津市(3)]",
				texts(screen(main)).subList(1, 9).toString());
		// Tianjin opens onto its districts; one of them is searched.
		cities.performItemClick(cities.getChildAt(6), 6, 0);
		MapApp.idle(100);
		// Expanded, Tianjin's districts follow it: 南开区(2) is flat position 7 and 河西区(1) is
		// position 8.
		assertEquals("[天津市(3), 南开区(2), 河西区(1)]", texts(cities).subList(6, 9).toString());
		// Choosing 南开区(2) searches that district, so the tip counts its 2 results.
		cities.performItemClick(cities.getChildAt(7), 7, 0);
		MapApp.waitFor(() -> BaseStack.GetTopStack() instanceof SearchResult);
		assertEquals("在天津市共找到2个结果", text(screen(main), R.id.text_tips));

		// A city's name: the map shows that city.
		main.findViewById(R.id.btn_left).performClick();
		edit.setText("天津");
		main.findViewById(R.id.btn_right).performClick();
		// A keyword that names a city moves the map to that city instead of listing results.
		MapApp.waitFor(() -> BaseStack.GetTopStack() instanceof UiMap);
		assertEquals(10, UiMap.getMapView().getZoomLevel());
		// 39125000 millionths is 39.125°, and the delta of 1 allows a single unit of rounding.
		assertEquals(39125000, UiMap.getMapView().getMapCenter().getLatitudeE6(), 1);
		assertEquals(117200000, UiMap.getMapView().getMapCenter().getLongitudeE6(), 1);

		// Over Beijing a name found only in Tianjin: the prompt offers Tianjin.
		showOnMap(116.40, 39.91, 12);
		openSearch(main);
		// The search screen is opened again, so the bar is looked up afresh.
		edit = (EditText) main.findViewById(R.id.searchbar_edit);
		edit.setText("劝业场");
		main.findViewById(R.id.btn_right).performClick();
		// The wait ends on any non-empty message, and the next line then checks its exact text.
		MapApp.waitFor(() -> dialogMessage() != null && !dialogMessage().isEmpty());
		assertEquals("在天津市搜索“劝业场”", dialogMessage());
		// Accepting the prompt runs the search in Tianjin and shows its results.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
		MapApp.waitFor(() -> BaseStack.GetTopStack() instanceof SearchResult);
		assertEquals("劝业场", text(row((ListView) main.findViewById(R.id.list_poi), 0), R.id.item_name_stand));

		// Nothing anywhere.
		main.findViewById(R.id.btn_left).performClick();
		edit.setText("长城");
		main.findViewById(R.id.btn_right).performClick();
		// With no match anywhere, only a message appears and the search screen stays on top.
		MapApp.waitFor(() -> "没有找到相关结果".equals(dialogMessage()));
		assertTrue(BaseStack.GetTopStack() instanceof SearchPoi);
	}

	@Test
	public void aResultRowOnTheMapWithItsPanelThenBackToTheList() throws Exception {
		Main main = MapApp.open();
		search(main, "公交站");
		ListView list = (ListView) main.findViewById(R.id.list_poi);
		// The names and address are read before the row click, because the click replaces the list
		// with the map.
		String third = text(row(list, 2), R.id.item_name_stand);
		String fourth = text(row(list, 3), R.id.item_name_stand);
		String address = text(row(list, 2), R.id.item_name_sub);
		// A row click (unlike its detail icon) shows the POI on the map, with its panel.
		list.performItemClick(row(list, 2), 2, 2);
		MapApp.idle(100);
		assertTrue(BaseStack.GetTopStack() instanceof UiMap);
		// The focus ID equals the row's zero-based position, 2.
		assertEquals(2, markers().getFocusID());
		assertEquals(third, text(screen(main), R.id.panel_title));
		assertEquals(address, text(screen(main), R.id.panel_title_sub));

		main.findViewById(R.id.btn_next).performClick();
		// The long idle lets the map finish panning to the next marker before the centre is read.
		MapApp.idle(1000);
		assertEquals(fourth, text(screen(main), R.id.panel_title));
		// The centre matches marker 3's longitude to within 2 millionths of a degree.
		assertEquals(markers().getItem(3).getPoint().getLongitudeE6(), UiMap.getMapView().getMapCenter().getLongitudeE6(), 2);
		main.findViewById(R.id.btn_pre).performClick();
		MapApp.idle(1000);
		assertEquals(third, text(screen(main), R.id.panel_title));

		// btn_list returns to the result list, which keeps the same page and order.
		main.findViewById(R.id.btn_list).performClick();
		MapApp.idle(100);
		assertTrue(BaseStack.GetTopStack() instanceof SearchResult);
		assertEquals(third, text(row((ListView) main.findViewById(R.id.list_poi), 2), R.id.item_name_stand));
	}

	/** The detail page the pager shows. */
	static View detailPage(Main main) {
		// The pager's adapter keeps one view per page, and the current item index selects the
		// visible one.
		ViewPager pager = (ViewPager) main.findViewById(R.id.layout_pager);
		return ((BasePageAdapter) pager.getAdapter()).getItems().get(pager.getCurrentItem());
	}

	/** Opens the detail of the result row's POI from its detail icon. */
	static void openDetail(Main main, int position) {
		// The detail icon (item_image_sub), not the row itself, opens the detail pages.
		row((ListView) main.findViewById(R.id.list_poi), position).findViewById(R.id.item_image_sub).performClick();
		MapApp.idle(100);
		assertTrue(BaseStack.GetTopStack() instanceof SearchPoiDetailGroup);
	}

	@Test
	public void thePoiDetailPagesDialSharesAndKeepsAFavourite() throws Exception {
		Main main = MapApp.open();
		search(main, "中餐");
		// Row 0 of the 中餐 results is the roast duck restaurant checked below.
		openDetail(main, 0);
		View page = detailPage(main);
		assertEquals("全聚德烤鸭店(前门店)", text(page, R.id.item_name_stand));
		assertEquals("北京市东城区前门大街30号", text(page, R.id.item_name_sub));
		// Each number gets its own button, so both phone numbers appear separately.
		assertEquals("010-00000106", text(page, R.id.btn_phone1));
		assertEquals("010-00000107", text(page, R.id.btn_phone2));
		// Business info with its rating, and its first review.
		MapApp.waitFor(() -> text(page, R.id.comment_name).length() > 0);
		assertEquals("￥180", text(page, R.id.item_price));
		assertEquals("口味9 环境8 服务8", text(page, R.id.item_grade));
		assertEquals("评论（2条）", text(page, R.id.comment_totalcount));
		assertEquals("小王", text(page, R.id.comment_name));
		assertEquals("烤鸭皮很脆，服务也好。", text(page, R.id.comments));

		// The second phone button dials its own number, without a call being placed.
		page.findViewById(R.id.btn_phone2).performClick();
		// The dial intent is recorded on the application, so its shadow is where the test reads
		// it.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:010-00000107"), dial.getData());

		main.findViewById(R.id.btn_share).performClick();
		// Sharing starts a chooser, and the text to share sits in the intent wrapped in its
		// EXTRA_INTENT.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text joins the name, the phone numbers with commas, and the address.
		assertEquals("全聚德烤鸭店(前门店) 电话：010-00000106,010-00000107 地址：北京市东城区前门大街30号 \n来自地图应用的分享",
				share.getStringExtra(Intent.EXTRA_TEXT));

		// The favourite button toggles: the first click adds the POI and the second removes it.
		main.findViewById(R.id.btn_favorite).performClick();
		// A new FavoriteDataFilePoi reads the stored list, so each check sees what was actually
		// saved.
		assertEquals("[全聚德烤鸭店(前门店)]", names(new FavoriteDataFilePoi(main).readAllPois()));
		main.findViewById(R.id.btn_favorite).performClick();
		assertEquals("[]", names(new FavoriteDataFilePoi(main).readAllPois()));

		// A swipe to the next result.
		((ViewPager) main.findViewById(R.id.layout_pager)).setCurrentItem(1);
		MapApp.idle(100);
		View next = detailPage(main);
		assertEquals("狗不理包子(和平路店)", text(next, R.id.item_name_stand));
		// The business info is fetched per page, so the wait is for its price.
		MapApp.waitFor(() -> "￥60".equals(text(next, R.id.item_price)));
		// Moving to page 1 also moves the map's focus to marker 1.
		assertEquals(1, markers().getFocusID());
	}

	static String names(List<? extends PoiInfo> pois) {
		// Collects mStrName in list order; an empty list gives "[]".
		List<String> names = new ArrayList<String>();
		for (PoiInfo poi : pois)
			names.add(poi.mStrName);
		return names.toString();
	}

	static String loadedUrl(Main main) {
		// The last URL the WebView was asked to load, as its Robolectric shadow recorded it.
		return shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void theBusinessPhotoDealsAndReviewPages() throws Exception {
		Main main = MapApp.open();
		search(main, "全聚德");
		openDetail(main, 0);
		View page = detailPage(main);
		// The business info must load first, because the photo, deals and review links belong to
		// it.
		MapApp.waitFor(() -> text(page, R.id.comment_name).length() > 0);

		// The photo, downloaded onto its own screen.
		page.findViewById(R.id.item_photo).performClick();
		assertTrue(BaseStack.GetTopStack() instanceof UiImageView);
		ImageView photo = (ImageView) main.findViewById(R.id.dianping_photo);
		// The image view holds a BitmapDrawable only after the photo has downloaded.
		MapApp.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
		assertEquals(View.GONE, main.findViewById(R.id.dianping_progress).getVisibility());
		// The back key leaves the photo screen and returns to the detail page, whose page view is
		// still in use.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		// Two deals: their details are fetched, then listed; a deal opens its page.
		page.findViewById(R.id.item_group).performClick();
		MapApp.waitFor(() -> BaseStack.GetTopStack() instanceof SearchPoiDealList);
		ListView deals = (ListView) main.findViewById(R.id.deal_list);
		MapApp.idle(100);
		// Both deals are listed only after their details have been fetched.
		assertEquals(2, deals.getAdapter().getCount());
		assertEquals("烤鸭双人套餐", text(row(deals, 0), R.id.item_name_stand));
		// Row 1, the second deal, opens its web page.
		deals.performItemClick(row(deals, 1), 1, 1);
		assertTrue(BaseStack.GetTopStack() instanceof UiWebview);
		assertEquals(ServerStandIn.BASE + "/dianpingService/shop/5001.html", loadedUrl(main));
		main.findViewById(R.id.btn_left).performClick();
		// The first back leaves the web page and the second leaves the deal list.
		main.findViewById(R.id.btn_left).performClick();
		assertTrue(BaseStack.GetTopStack() instanceof SearchPoiDetailGroup);

		// All the reviews.
		page.findViewById(R.id.comment_more).performClick();
		assertTrue(BaseStack.GetTopStack() instanceof UiWebview);
		// The review link carries the business ID that the deal URL also uses.
		assertEquals(ServerStandIn.BASE + "/dianpingService/reviews/more?business_id=5001", loadedUrl(main));
	}

	@Test
	public void aroundAPoiAndItAsTheRouteStartOrEnd() throws Exception {
		Main main = MapApp.open();
		search(main, "全聚德");
		openDetail(main, 0);
		// "Around" returns to the search screen, now set to search near this POI.
		detailPage(main).findViewById(R.id.btn_around).performClick();
		assertTrue(BaseStack.GetTopStack() instanceof SearchPoi);
		assertEquals("在“全聚德烤鸭店(前门店)”附近搜索", text(screen(main), R.id.text_tips));
		((EditText) main.findViewById(R.id.searchbar_edit)).setText("公交站");
		main.findViewById(R.id.btn_right).performClick();
		MapApp.waitFor(() -> BaseStack.GetTopStack() instanceof SearchResult);
		assertEquals("在全聚德烤鸭店(前门店)附近共找到1个结果", text(screen(main), R.id.text_tips));
		View stop = row((ListView) main.findViewById(R.id.list_poi), 0);
		// An around result row shows its number, name, bus line and distance from the centre.
		assertEquals("[1, 天安门东, 1路, 953米]", texts(stop).toString());
		// The centre of the search marked beside the result.
		assertEquals(1, markers().size());
		boolean centre = false;
		// The centre is a separate PoiOverlay; |= keeps true once any overlay is the POI named in
		// the search.
		for (Overlay overlay : UiMap.getMapView().getOverlays())
			centre |= overlay instanceof PoiOverlay && "全聚德烤鸭店(前门店)".equals(((PoiOverlay) overlay).getPOI().mStrName);
		assertTrue(centre);

		// Set as the start, then (no position known) as the end alone.
		openDetail(main, 0);
		// Setting the start opens the route entry screen with this POI in its first row.
		detailPage(main).findViewById(R.id.btn_setstart).performClick();
		MapApp.idle(100);
		assertTrue(BaseStack.GetTopStack() instanceof RouteEntryView);
		// Without a known position, the start is filled in and the end row is left empty.
		assertEquals("[天安门东, ]", routeNodes(main).toString());
		// Back goes from route entry to the detail page, which is opened again next from the
		// result row.
		main.findViewById(R.id.btn_left).performClick();
		MapApp.idle(100);
		openDetail(main, 0);
		detailPage(main).findViewById(R.id.btn_setend).performClick();
		MapApp.idle(100);
		assertTrue(BaseStack.GetTopStack() instanceof RouteEntryView);
		// Setting the end fills in only the end row.
		assertEquals("[, 天安门东]", routeNodes(main).toString());
	}

	/** The names in the route entry's rows, start first. */
	static List<String> routeNodes(Main main) {
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.list_input);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++)
			if (rows.getChildAt(i).getVisibility() == View.VISIBLE)
				names.add(text(rows.getChildAt(i), R.id.ctrl_edit));
		return names;
	}

	/** The bus line's name, path, times and numbered stations as SearchBusDetail shows them. */
	static void assertLineOne(Main main) {
		assertTrue(BaseStack.GetTopStack() instanceof SearchBusDetail);
		assertEquals("1路", text(screen(main), R.id.text_title));
		assertEquals("1路", text(screen(main), R.id.platform_linename));
		assertEquals("西单→国贸", text(screen(main), R.id.platform_lineinfo));
		assertEquals("05:00", text(screen(main), R.id.platform_time_start));
		assertEquals("23:00", text(screen(main), R.id.platform_time_end));
		// The station numbers and names alternate, because each is its own text view under
		// layout_platform.
		assertEquals("[1, 西单, 2, 天安门西, 3, 天安门东, 4, 东单, 5, 北京站口东, 6, 国贸]",
				texts(main.findViewById(R.id.layout_platform)).toString());
	}

	@Test
	public void aBusStationShowsItsLinesAndALineItsDetail() throws Exception {
		Main main = MapApp.open();
		search(main, "天安门西");
		openDetail(main, 0);
		View page = detailPage(main);
		assertEquals("天安门西", text(page, R.id.item_name_stand));
		ListView lines = (ListView) page.findViewById(R.id.list_bus);
		// The bus line list is shown because this POI is a bus station.
		assertEquals(View.VISIBLE, lines.getVisibility());
		assertEquals(1, lines.getAdapter().getCount());
		// getView builds a fresh view for row 0 to pass along with the item click.
		lines.performItemClick(lines.getAdapter().getView(0, null, lines), 0, 0);
		MapApp.waitFor(() -> BaseStack.GetTopStack() instanceof SearchBusDetail);
		assertLineOne(main);
	}

	@Test
	public void aBusLineResultItsDetailAndTheLineOnTheMap() throws Exception {
		Main main = MapApp.open();
		search(main, "1路");
		ListView list = (ListView) main.findViewById(R.id.list_poi);
		// The POI-only prompt, then the line.
		assertEquals("只搜索“1路”", text(row(list, 0), R.id.item_name_stand));
		// The line row shows its number with its name and ends, and the count of stations.
		assertEquals("[1.1路(西单-国贸), 共6站]", texts(row(list, 1)).toString());
		// The detail icon opens the line's detail, like the station's line list in the earlier
		// test.
		row(list, 1).findViewById(R.id.item_image_sub).performClick();
		MapApp.waitFor(() -> BaseStack.GetTopStack() instanceof SearchBusDetail);
		assertLineOne(main);

		// The row: the line on the map, stepped through station by station.
		main.findViewById(R.id.btn_left).performClick();
		// The row itself shows the line on the map instead of its detail.
		list.performItemClick(row(list, 1), 1, 0);
		MapApp.waitFor(() -> BaseStack.GetTopStack() instanceof UiMap);
		MapApp.idle(500);
		assertEquals("西单→国贸", text(screen(main), R.id.panel_title));
		assertEquals("首班05:00 末班23:00 共6站", text(screen(main), R.id.panel_title_sub));
		// From the line overview, the first next shows station 1 and the second shows station 2,
		// 天安门西.
		main.findViewById(R.id.btn_next).performClick();
		main.findViewById(R.id.btn_next).performClick();
		MapApp.idle(1000);
		assertEquals("2.天安门西", text(screen(main), R.id.panel_title_sub));
		// One step back from station 2 gives station 1, 西单.
		main.findViewById(R.id.btn_pre).performClick();
		MapApp.idle(1000);
		assertEquals("1.西单", text(screen(main), R.id.panel_title_sub));

		// A tap on a station's marker, then its detail.
		MapView map = UiMap.getMapView();
		// The last BusLineOverlay in the overlay order is kept; if there is none, line stays null
		// and the next lookup fails.
		BusLineOverlay line = null;
		for (Overlay overlay : map.getOverlays())
			if (overlay instanceof BusLineOverlay)
				line = (BusLineOverlay) overlay;
		// Item 3 is the fourth station, 东单, which the panel shows as "4.东单".
		Point at = map.getProjection().toPixels(line.getItem(3).getPoint(), null);
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		// The up event comes 50 ms after the down event, a short tap on the marker's screen point.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
		MapApp.idle(1000);
		assertEquals("4.东单", text(screen(main), R.id.panel_title_sub));
		// The panel's middle button opens the station's POI detail.
		main.findViewById(R.id.panel_btn_mid).performClick();
		MapApp.waitFor(() -> BaseStack.GetTopStack() instanceof SearchPoiDetailGroup);
		assertEquals("东单", text(detailPage(main), R.id.item_name_stand));
	}

	@Test
	public void aQrLinkInTheIntentShowsItsPoiOnTheMapOrAnError() throws Exception {
		Main main = MapApp.open();
		// A browser's link resolves to the running Main.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(ServerStandIn.BASE + "/m/K7Q2"));
		link.addCategory(Intent.CATEGORY_BROWSABLE);
		// MATCH_DEFAULT_ONLY resolves as a browser's VIEW link with the default category does.
		ActivityInfo found = main.getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
		assertEquals(Main.class.getName(), found.name);
		// singleTask sends a new link to the running Main, so the test calls onNewIntent directly.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, found.launchMode);
		main.onNewIntent(link);
		// The code in the link is looked up on the server, and the panel shows the place it names.
		MapApp.waitFor(() -> "天安门".equals(text(screen(main), R.id.panel_title)));
		MapApp.idle(1000);
		assertTrue(BaseStack.GetTopStack() instanceof UiMap);
		assertEquals("北京市东城区东长安街", text(screen(main), R.id.panel_title_sub));
		// The place is shown at zoom level 18, centred on it to within 2 millionths of a degree.
		assertEquals(18, UiMap.getMapView().getZoomLevel());
		assertEquals(116397500, UiMap.getMapView().getMapCenter().getLongitudeE6(), 2);
		assertEquals(39908700, UiMap.getMapView().getMapCenter().getLatitudeE6(), 2);

		// A link naming no place.
		main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(ServerStandIn.BASE + "/m/ZZZZ")));
		MapApp.waitFor(() -> dialogMessage() != null);
		assertEquals("二维码请求失败", dialogMessage());
	}
}
