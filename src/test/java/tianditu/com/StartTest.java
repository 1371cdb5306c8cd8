/*
 * Drives the app's first run under Robolectric: a fresh launch shows the Declare disclaimer as the
 * only stacked view, accepting it opens the five-page UiGuide, and OK on the guide's last page
 * hands over to UiMap. Further tests cover refusing the disclaimer, a low-density start and the
 * exit dialog on the map. launch() records every ActivityController so tearDown can destroy each
 * one, then MapApp.close() cleans up whatever MapApp.open() started and cancels Main's timer.
 * setUp starts ServerStandIn before each test so the network calls made during start have a server
 * to answer them.
 */
package tianditu.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.ServerStandIn;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiMap.UiMap;
import tianditu.com.settings.Declare;
import tianditu.com.settings.UiGuide;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, including those that later go through MapApp.open, which starts
		// it again itself.
		ServerStandIn.start();
	}

	/** Every launched Main, destroyed after the test as the system would. */
	private final List<ActivityController<Main>> launched = new ArrayList<ActivityController<Main>>();

	@After
	public void tearDown() {
		for (ActivityController<Main> controller : launched)
			controller.destroy();
		// Also covers the test that launched through MapApp.open, whose controller is not in the
		// launched list.
		MapApp.close();
	}

	/**
	 * Returns Main with Start on top, before the first-run screens or the map replace it.
	 */
	private Main launch() {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		launched.add(controller);
		Main main = controller.get();
		// Start is the first view on BaseStack right after setup, on a first launch and on a later
		// one alike.
		assertTrue(BaseStack.GetTopStack() instanceof Start);
		MapApp.idle(500);
		return main;
	}

	private static void waitForTheMap(final Main main) {
		// Main's info notice being set marks the end of the start sequence; the map must then be
		// the top view.
		MapApp.waitFor(() -> main.GetInfoNotice() != null);
		assertTrue(BaseStack.GetTopStack() instanceof UiMap);
	}

	/** Accepts the disclaimer, then pages through the guide to OK on its last page. */
	private static void acceptAndPassTheGuide(Main main) {
		main.findViewById(R.id.btn_accept).performClick();
		MapApp.idle(500);
		assertTrue(BaseStack.GetTopStack() instanceof UiGuide);
		// The guide pager must hold exactly five pages.
		ViewPager pages = (ViewPager) main.findViewById(R.id.function_guidePages);
		assertEquals(5, pages.getAdapter().getCount());
		// Jumping to index 4 shows the last page; its OK button is looked up in the pager's last
		// child and must be visible there.
		pages.setCurrentItem(4);
		MapApp.idle(100);
		View ok = pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.btn_ok);
		assertEquals(View.VISIBLE, ok.getVisibility());
		ok.performClick();
		// A full second of looper time lets the guide hand over before the map is awaited.
		MapApp.idle(1000);
	}

	@Test
	public void firstLaunchShowsTheDisclaimerThenTheGuideThenTheMapAndALaterLaunchTheMap() {
		Main main = launch();
		BaseView top = BaseStack.GetTopStack();
		assertTrue(top instanceof Declare);
		assertEquals(1, BaseStack.GetStackSize());
		View view = main.findViewById(R.id.text_content);
		assertTrue(((TextView) view).getText().toString().startsWith("免责声明"));
		ScrollView scroll = (ScrollView) main.findViewById(R.id.layout_scroll);
		// Six seconds of looper time let the disclaimer text scroll by itself; a scroll offset
		// above zero shows that it moved.
		MapApp.idle(6000);
		assertTrue(scroll.getScrollY() > 0);

		acceptAndPassTheGuide(main);
		waitForTheMap(main);
		// After the first run only the map remains on the stack.
		assertEquals(1, BaseStack.GetStackSize());
		assertNotNull(main.findViewById(R.id.mapview));
		assertNotNull(main.findViewById(R.id.searchbar));
		assertNotNull(main.findViewById(R.id.item_layout));

		// Finishing and launching again is a later launch: accepting once is remembered, so Start
		// leads straight to the map without the disclaimer.
		main.finish();
		main = launch();
		waitForTheMap(main);
	}

	@Test
	@Config(qualifiers = "ldpi")
	public void theMapStartsOnALowDensityScreen() throws Exception {
		// MapApp.open presets the settings of a later launch, so the ldpi screen goes straight to
		// the map.
		MapApp.open();
		MapApp.idle(1000);
		assertTrue(BaseStack.GetTopStack() instanceof UiMap);
	}

	@Test
	public void refusingTheDisclaimerClosesTheApp() {
		Main main = launch();
		main.findViewById(R.id.btn_refuse).performClick();
		// Refusing finishes Main at once, with no looper time needed.
		assertTrue(main.isFinishing());
	}

	@Test
	public void backOnTheMapAsksToExitAndOkClosesTheApp() {
		Main main = launch();
		acceptAndPassTheGuide(main);
		waitForTheMap(main);

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// BACK on the map only shows the dialog; Main keeps running until OK.
		assertFalse(main.isFinishing());
		dialog.findViewById(R.id.alert_ok).performClick();
		MapApp.idle(100);
		assertTrue(main.isFinishing());
		// OK finishes Main and empties BaseStack.
		assertEquals(0, BaseStack.GetStackSize());
	}
}
