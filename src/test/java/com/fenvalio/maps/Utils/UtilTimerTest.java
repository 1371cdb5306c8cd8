/*
 * Checks that UtilTimer calls its listener on the main looper once per period and reports the end
 * after stopTimer. The looper's clock is advanced by hand with idleFor, so the tick count is
 * exact.
 */
package com.fenvalio.maps.Utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTimerTest {

	@Test
	public void ticksReachTheListenerOnTheMainLooperUntilStopped() {
		final ArrayList<String> events = new ArrayList<String>();
		UtilTimer timer = new UtilTimer(new UtilTimer.OnTimerListener() {
			public void onTimer(int idTimer) {
				events.add("tick " + idTimer + (Looper.myLooper() == Looper.getMainLooper() ? " main" : ""));
			}
			public void onTimerEnd(int idTimer) {
				events.add("end " + idTimer);
			}
		});
		timer.startTimer(7, 100);
		// With a 100 ms period, 250 ms gives ticks at 100 and 200 ms, so two ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		timer.stopTimer();
		// After stopTimer a further 300 ms must add only the end event and no more ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

		assertEquals(java.util.Arrays.asList("tick 7 main", "tick 7 main", "end 7"), events);
	}
}
