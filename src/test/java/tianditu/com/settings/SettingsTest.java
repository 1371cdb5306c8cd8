/*
 * Tests the Settings screen's rows and holds the helpers that the other settings tests call to
 * open Settings, find a row, read its subtitle and press a dialog's OK. The first test toggles the
 * notice and screen-on rows, follows the GPS row, and clears the tile cache and the traffic
 * counter. The second opens help, feedback, the disclaimer and About, then walks back to the map.
 * Rows are found by child position in layout_content, so the index constants follow the on-screen
 * row order.
 */
package tianditu.com.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvalio.engine.TiandituSoftParam;
import com.fenvalio.maps.Utils.UtilsFolder;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import tianditu.com.Main;
import tianditu.com.MapApp;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiMap.MapControlsTest;
import tianditu.com.UiMap.UiMap;
import tianditu.com.UserData.UserSettingsShareData;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Child positions of the rows in layout_content; inserting a row on screen shifts every later
	 * index.
	 */
	static final int GPS = 0, NOTICE = 1, SCREEN = 2, CACHE = 3, FLOW = 4, HELP = 5, FEEDBACK = 6, DECLARE = 7,
			ABOUT = 8;

	@After
	public void tearDown() {
		MapApp.close();
	}

	/** The settings screen, opened from the map's menu. */
	static Main openSettings() throws Exception {
		// The screen opened by choosing MENU_ITEM_SETTING through MapControlsTest.pick must be a
		// Settings screen.
		Main main = MapApp.open();
		assertTrue(MapControlsTest.pick(main, true, UiMap.MENU_ITEM_SETTING) instanceof Settings);
		return main;
	}

	static View row(Main main, int index) {
		// Works for any screen whose rows sit in layout_content, About's included.
		return ((ViewGroup) main.findViewById(R.id.layout_content)).getChildAt(index);
	}

	static String sub(View row) {
		// The item_title_sub text, where rows show values such as cache size, traffic or update
		// state.
		return ((TextView) row.findViewById(R.id.item_title_sub)).getText().toString();
	}

	static void ok() {
		// Presses OK on the newest dialog, then idles 100 so the dialog's action runs before the
		// test goes on.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
		MapApp.idle(100);
	}

	@Test
	public void settingRowsSwitchAndClear() throws Exception {
		// Tiles the engine has cached: 3 KB.
		File tile = new File(UtilsFolder.getSDCardPath(RuntimeEnvironment.getApplication())
				+ "/tianditu/TdtMap/Map/tile-16-1-1.png");
		// The tile is written before Settings opens, so the cache row measures it: 3072 bytes read
		// as 3.00KB.
		tile.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(tile);
		out.write(new byte[3072]);
		out.close();
		Main main = openSettings();

		row(main, GPS).performClick();
		// The GPS row opens the system location settings.
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(main).getNextStartedActivity().getAction());

		// Notices start as always shown, and one tap sets them to auto-hide.
		assertEquals(UserSettingsShareData.RESULT_INFONOTICE_ALWAYSSHOW, UserSettingsShareData.GetInfoNotice());
		row(main, NOTICE).performClick();
		assertEquals(UserSettingsShareData.RESULT_INFONOTICE_AUTOHIDE, UserSettingsShareData.GetInfoNotice());

		assertTrue(UserSettingsShareData.GetScreenOn());
		// Screen-on is kept by a wake lock, which is held while the setting is on and released
		// when it is off.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		row(main, SCREEN).performClick();
		assertFalse(UserSettingsShareData.GetScreenOn());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		row(main, SCREEN).performClick();
		assertTrue(UserSettingsShareData.GetScreenOn());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		assertEquals("3.00KB", sub(row(main, CACHE)));
		row(main, CACHE).performClick();
		// Clearing first asks for confirmation. OK deletes the file, and the row drops to 0.0B and
		// is disabled because nothing is left to clear.
		ok();
		assertFalse(tile.exists());
		assertEquals("0.0B", sub(row(main, CACHE)));
		assertFalse(row(main, CACHE).isEnabled());

		// The traffic of the start (notices and the like), then cleared.
		assertTrue(TiandituSoftParam.Get_NetFlowCounter() > 0);
		assertTrue(sub(row(main, FLOW)).endsWith("B"));
		row(main, FLOW).performClick();
		ok();
		assertEquals("0.0B", sub(row(main, FLOW)));
		assertFalse(row(main, FLOW).isEnabled());
	}

	@Test
	public void settingRowsOpenHelpFeedbackDisclaimerAndAbout() throws Exception {
		Main main = openSettings();
		row(main, HELP).performClick();
		MapApp.idle(100);
		assertTrue(BaseStack.GetTopStack() instanceof Help);
		ListView list = (ListView) main.findViewById(R.id.settings_list);
		CharSequence[] help = main.getResources().getTextArray(R.array.array_help);
		// array_help holds titles and subtitles in pairs, so its length is even and the list has
		// half as many items. Entry 2i is an item's title and entry 2i+1 its subtitle.
		assertEquals(0, help.length % 2);
		assertEquals(help.length / 2, list.getAdapter().getCount());
		for (int i = 0; i < help.length / 2; i++) {
			// Each item view is built from the adapter and checked against its pair.
			View item = list.getAdapter().getView(i, null, list);
			assertEquals(help[2 * i], ((TextView) item.findViewById(R.id.item_name_stand)).getText().toString());
			assertEquals(help[2 * i + 1], ((TextView) item.findViewById(R.id.item_name_sub)).getText().toString());
		}
		main.findViewById(R.id.btn_left).performClick();
		MapApp.idle(100);

		row(main, FEEDBACK).performClick();
		assertTrue(BaseStack.GetTopStack() instanceof UiFeedback);
		main.findViewById(R.id.btn_left).performClick();
		MapApp.idle(100);

		row(main, DECLARE).performClick();
		assertTrue(BaseStack.GetTopStack() instanceof Declare);
		assertEquals(main.getString(R.string.main_menu_declare),
				((TextView) main.findViewById(R.id.text_title)).getText().toString());
		// Opened from Settings, the disclaimer is read-only: both the accept and refuse buttons
		// are gone.
		assertEquals(View.GONE, main.findViewById(R.id.btn_accept).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.btn_refuse).getVisibility());
		main.findViewById(R.id.btn_left).performClick();
		MapApp.idle(100);

		row(main, ABOUT).performClick();
		assertTrue(BaseStack.GetTopStack() instanceof About);
		main.findViewById(R.id.btn_left).performClick();
		MapApp.idle(100);
		assertTrue(BaseStack.GetTopStack() instanceof Settings);
		// The second btn_left leaves Settings, and the map is on top again.
		main.findViewById(R.id.btn_left).performClick();
		MapApp.idle(100);
		assertTrue(BaseStack.GetTopStack() instanceof UiMap);
	}
}
