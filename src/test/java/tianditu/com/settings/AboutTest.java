/*
 * Drives the About screen, reached from Settings, through Robolectric. It covers the version text,
 * opening and leaving the guide, sharing, and the update check that runs when About opens. That
 * check is tested in three outcomes: a newer version offered, downloaded and installed; a failed
 * check tried again; and an app already at the latest version. Before each test the static
 * mSoftUpdate is replaced, and after each test the app is closed, so update state from one test
 * never reaches the next. openAbout and updateState are static package-level helpers.
 */
package tianditu.com.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.maps.Utils.UtilsFile;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.ServerStandIn;
import tianditu.com.Main;
import tianditu.com.MapApp;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.Version;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	/** About keeps its update state for the life of the process: each test starts as a new one. */
	@Before
	public void newProcess() throws Exception {
		// The field is set with a null target, so it is static and lives across tests in one
		// process. Reflection swaps in a fresh SoftUpdate, and setAccessible allows the write
		// whatever the field's access.
		Field update = About.class.getDeclaredField("mSoftUpdate");
		update.setAccessible(true);
		update.set(null, new SoftUpdate());
	}

	@After
	public void tearDown() {
		// Runs after every test, pass or fail, so each test's app is closed before the next one
		// opens its own.
		MapApp.close();
	}

	/**
	 * Opens Settings, taps its About row and checks that About is now on top of the screen stack;
	 * the returned Main is the activity the test queries.
	 */
	static Main openAbout() throws Exception {
		Main main = SettingsTest.openSettings();
		SettingsTest.row(main, SettingsTest.ABOUT).performClick();
		assertTrue(BaseStack.GetTopStack() instanceof About);
		return main;
	}

	/**
	 * Row 1 of About's layout_content is the update row. Its subtitle carries the update state,
	 * which tests compare with string resources such as UpdateSoftMessage.
	 */
	static String updateState(Main main) {
		return SettingsTest.sub(SettingsTest.row(main, 1));
	}

	@Test
	public void aboutShowsTheVersionTheGuideSharesAndInstallsTheNewerVersion() throws Exception {
		// External storage must read as mounted, because the downloaded apk is expected under the
		// external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final Main main = openAbout();
		assertEquals(Version.getInstance().getVerInfo(), ((TextView) main.findViewById(R.id.text_version)).getText().toString());
		assertEquals(Version.getInstance().getProductDescript(),
				((TextView) main.findViewById(R.id.text_about)).getText().toString());

		// The guide, full screen, back to About by its OK.
		SettingsTest.row(main, 0).performClick();
		assertTrue(BaseStack.GetTopStack() instanceof UiGuide);
		// FLAG_FULLSCREEN on the window shows that the guide took the whole screen; both ways back
		// are expected to clear it.
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		ViewPager pages = (ViewPager) main.findViewById(R.id.function_guidePages);
		// Jumps to the last page, which holds the OK button; the idle lets the pager lay that page
		// out before its button is looked up.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		MapApp.idle(100);
		pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.btn_ok).performClick();
		MapApp.idle(100);
		assertTrue(BaseStack.GetTopStack() instanceof About);
		assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Again, back by BACK.
		SettingsTest.row(main, 0).performClick();
		// BACK is sent straight to Main.onKeyDown, not through the window's key dispatch.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		MapApp.idle(100);
		assertTrue(BaseStack.GetTopStack() instanceof About);
		assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

		SettingsTest.row(main, 2).performClick();
		// Sharing goes through a chooser. Its EXTRA_INTENT wraps the ACTION_SEND intent that
		// carries the about_sharecontent text.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(main.getString(R.string.about_sharecontent), share.getStringExtra(Intent.EXTRA_TEXT));

		// The check made on opening found the newer version; a tap offers it, OK downloads it.
		MapApp.waitFor(() -> updateState(main).equals(main.getString(R.string.UpdateSoftMessage)));
		// The tap opens the offer dialog only once the row reads UpdateSoftMessage. The dialog's
		// message holds the offered version's name and its notes.
		SettingsTest.row(main, 1).performClick();
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message);
		assertTrue(message.getText().toString().contains("tianditu-android2.2_4.1_b24100"));
		assertTrue(message.getText().toString().contains("离线地图支持断点续传"));
		SettingsTest.ok();
		// The download target under external storage. Its length is compared with the file served
		// from ServerStandIn.DATA to show that the whole file arrived.
		final File apk = new File(Environment.getExternalStorageDirectory(), "tianditu/download/update-4.1.apk");
		// setup_newversion in the row marks the download as finished, so the size is compared only
		// after that.
		MapApp.waitFor(() -> updateState(main).equals(main.getString(R.string.setup_newversion)));
		assertEquals(new File(ServerStandIn.DATA, "files/update/update-4.1.apk").length(), apk.length());
		// A finished download starts the package-installer view on the file without any tap; the
		// intent's type and data are checked.
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());

		// A tap now installs it again.
		SettingsTest.row(main, 1).performClick();
		// With the file already present, a tap on the update row starts the install view again
		// rather than downloading.
		assertEquals(Uri.fromFile(apk), shadowOf(main).getNextStartedActivity().getData());
	}

	@Test
	public void anUpdateCheckThatFailsIsSaidSoAndCanBeTriedAgain() throws Exception {
		// Settings opens first, so the About check runs only after the service list points at the
		// closed port.
		Main main = SettingsTest.openSettings();
		// The update server out of reach.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		Context context = RuntimeEnvironment.getApplication();
		String folder = context.getCacheDir() + "/away/";
		// The bundled service list is read from the source tree. The regex keeps the updateService
		// key and its opening quote (group 1), and replaces the value up to the next quote with a
		// URL on the closed port.
		String json = new String(Files.readAllBytes(new File("src/main/assets/mobileServicesURL3.1.json").toPath()),
				StandardCharsets.UTF_8);
		UtilsFile.createFolder(folder);
		UtilsFile.writeToFile(folder + "mobileServicesURL3.1.json",
				json.replaceAll("(\"updateService\"\\s*:\\s*\")[^\"]*", "$1http://127.0.0.1:" + port + "/update?"));
		// Services are loaded from the rewritten copy in the cache's away folder.
		LoadServicesURL.initLoadServices(context, folder);

		SettingsTest.row(main, SettingsTest.ABOUT).performClick();
		final Main m = main;
		MapApp.waitFor(() -> updateState(m).equals(m.getString(R.string.CheckUpdateSoftfailedMessage)));
		// After a failed check the row stays enabled, so a tap can check again.
		assertTrue(SettingsTest.row(main, 1).isEnabled());

		// Reachable again: a tap checks again and offers the newer version.
		LoadServicesURL.initLoadServices(context, context.getCacheDir() + "/");
		// Services were just reloaded from the cache directory. This tap makes a second check,
		// which reaches the update service and shows the offer dialog.
		SettingsTest.row(main, 1).performClick();
		MapApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(m.getString(R.string.UpdateSoftMessage), updateState(main));
		assertFalse(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText().toString()
				.isEmpty());
	}

	@Test
	public void anAppAtTheLatestVersionIsSaidSo() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The installed versionName is set to 4.2, above the 4.1 offered in the first test, before
		// Main starts and reads it.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "4.2";
		// Main reads the installed version when it starts.
		final Main main = openAbout();
		MapApp.waitFor(() -> updateState(main).equals(main.getString(R.string.CheckUpdateSoftlastedMessage)));
		// With nothing to update, the row is disabled.
		assertFalse(SettingsTest.row(main, 1).isEnabled());
	}
}
