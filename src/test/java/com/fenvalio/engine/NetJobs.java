package com.fenvalio.engine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.maps.Utils.UtilsFolder;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.ServerStandIn;

/**
 * For the network tests: the server stand-in started and the service addresses loaded as the map
 * loads them; and a wait that runs the main looper until a protocol has answered.
 */
public final class NetJobs {
	public static Context start() throws IOException {
		ServerStandIn.start();
		Context context = RuntimeEnvironment.getApplication();
		LoadServicesURL.initLoadServices(context, UtilsFolder.getCachePath(context));
		return context;
	}

	/** Runs the main looper until done holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > deadline)
				fail("no answer within 10 s");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper for a while, for answers that must not come. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
