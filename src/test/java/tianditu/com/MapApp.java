package tianditu.com;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.ServerStandIn;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiMap.UiMap;
import tianditu.com.UserData.UserSettingsShareData;

/**
 * For the screen tests: the app launched against the server stand-in, past its first run (the
 * disclaimer accepted and the guide seen) onto the map, and the waits that run it.
 */
public final class MapApp {
	private static ActivityController<Main> sController = null;

	/** Launches Main as a later launch does and waits until the map has ended the start. */
	public static Main open() throws IOException {
		ServerStandIn.start();
		UserSettingsShareData.SetMainActivity(RuntimeEnvironment.getApplication());
		UserSettingsShareData.SetDeclareOpen(false);
		Version.getInstance().initVersion(RuntimeEnvironment.getApplication());
		UserSettingsShareData.SetSoftVersion(Version.getInstance().getVerion());
		return launch();
	}

	/** Launches Main and waits until the map is up and has ended the start. */
	public static Main launch() {
		sController = Robolectric.buildActivity(Main.class).setup();
		final Main main = sController.get();
		waitFor(() -> main.GetInfoNotice() != null);
		assertTrue(BaseStack.GetTopStack() instanceof UiMap);
		return main;
	}

	/** Destroys the launched Main as the system would; the process ends with it. */
	public static void close() {
		if (sController != null)
			sController.destroy();
		sController = null;
		if (Main.m_tmMaintimer != null)
			Main.m_tmMaintimer.cancel();
	}

	/** A GPS fix at lon, lat arriving, and a second of the app's time for it to be taken. */
	public static void fix(double lon, double lat) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(lon);
		location.setLatitude(lat);
		location.setAccuracy(5);
		location.setAltitude(52);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
		idle(1000);
	}

	/** Runs the main looper for ms of its clock. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper, its clock and worker threads, until done holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				fail("not done within 10 s");
			idle(50);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
