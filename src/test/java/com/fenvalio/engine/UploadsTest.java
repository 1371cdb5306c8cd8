/*
 * Checks that feedback, usage times, the launch record and collected positions each reach the
 * server as JSON with the expected fields. Each test calls NetJobs.start, counts how many uploads
 * the named service already holds, drives the app code, and then waits through received for the
 * newest upload past that count and decodes it. Counting first keeps uploads recorded before the
 * test from ending the wait. Usage records are read back through usages, which keeps only uploads
 * whose type is "tj".
 */
package com.fenvalio.engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.fenvalio.engine.OtherService.Feedback;
import com.fenvalio.engine.OtherService.RequestResult;
import com.fenvalio.engine.Statistics.StatisticsApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.ServerStandIn;
import tianditu.com.Main;

@RunWith(RobolectricTestRunner.class)
public class UploadsTest {
	/** The next JSON the service receives after the given count. */
	static JSONObject received(String service, int before) throws Exception {
		// Blocks until the service's list is longer than before, then takes its last entry, so if
		// several uploads land together only the newest is returned.
		NetJobs.waitFor(() -> ServerStandIn.uploads(service).size() > before);
		List<String> all = ServerStandIn.uploads(service);
		return new JSONObject(all.get(all.size() - 1));
	}

	@Test
	public void feedbackIsUploadedAndDecoded() throws Exception {
		NetJobs.start();
		int before = ServerStandIn.uploads("feedbackService").size();
		final List<Integer> results = new ArrayList<Integer>();
		Feedback feedback = new Feedback(new Feedback.OnFeedbackListener() {
			public void onFeedbackResult(int result) {
				results.add(result);
			}
		});
		// As UiFeedback sends it.
		Feedback.FeadbackContent content = new Feedback.FeadbackContent();
		content.mContent = "公交线路少了一站";
		content.mPhoneNumber = "13800000000";
		feedback.SendFeadback(content);

		JSONObject sent = received("feedbackService", before);
		assertEquals("yj", sent.getString("type"));
		assertEquals("公交线路少了一站", sent.getString("feedbackcountent"));
		assertEquals("13800000000", sent.getString("feedbacktelephone"));
		// The listener is called separately from the upload reaching the server, so its result is
		// awaited on its own.
		NetJobs.waitFor(() -> results.size() == 1);
		assertEquals(Integer.valueOf(RequestResult.REQUEST_SUCC), results.get(0));
	}

	@Test
	public void usageTimesAreUploadedAndDecoded() throws Exception {
		NetJobs.start();
		int before = ServerStandIn.uploads("uploadService").size();
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		// As BaseMain reports going to the background and coming back.
		StatisticsApi api = StatisticsApi.GetInstance();
		api.Initial(activity);
		// A background report followed by a foreground report gives one upload with two records:
		// index 0 is the stop (isin false, time near stopped) and index 1 is the return (isin
		// true).
		api.SoftTurn2Background(false);
		long stopped = System.currentTimeMillis();
		api.SoftTurn2Foreground(false);

		JSONObject sent = received("uploadService", before);
		assertEquals("tj", sent.getString("type"));
		JSONArray content = sent.getJSONArray("content");
		assertEquals(false, content.getJSONObject(0).getBoolean("isin"));
		// The 1000 ms tolerance covers the gap between the report and the moment stopped is read.
		assertEquals(stopped, content.getJSONObject(0).getLong("utctime"), 1000);
		assertEquals(true, content.getJSONObject(1).getBoolean("isin"));
	}

	/** The usage records the service has received. */
	static List<JSONObject> usages() throws Exception {
		List<JSONObject> usages = new ArrayList<JSONObject>();
		for (String upload : ServerStandIn.uploads("uploadService")) {
			JSONObject sent = new JSONObject(upload);
			// Uploads of other types to the same service, such as the "jz" position records, are
			// left out.
			if (sent.getString("type").equals("tj"))
				usages.add(sent);
		}
		return usages;
	}

	@Test
	public void theLaunchRecordCarriesTheDevicesImeiAndImsi() throws Exception {
		Context context = NetJobs.start();
		int before = ServerStandIn.uploads("uploadService").size();
		// The telephony values are set before Main is built, so they are in place when the launch
		// record is made.
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("860000000000001");
		shadowOf(phone).setSubscriberId("460001234567890");
		ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
		// The launch record is the second content entry of the first upload after setup.
		JSONObject launch = received("uploadService", before).getJSONArray("content").getJSONObject(1);
		// The activity is destroyed before the assertions, so it is torn down even when one of
		// them fails.
		main.destroy();
		assertEquals(true, launch.getBoolean("isrootop"));
		assertEquals("860000000000001", launch.getString("imei"));
		assertEquals("460001234567890", launch.getString("imsi"));
	}

	@Test
	public void aReturnFromTheBackgroundIsUploadedOnceWithItsStopTime() throws Exception {
		NetJobs.start();
		int uploaded = ServerStandIn.uploads("uploadService").size();
		ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
		// Waits for the launch upload first, so that upload is not counted as the record of the
		// return.
		received("uploadService", uploaded);
		int before = usages().size();
		main.pause().stop();
		long stopped = System.currentTimeMillis();
		main.restart().resume();
		// settle gives any extra upload time to arrive, so a duplicate record for the same return
		// would make the count check fail.
		NetJobs.settle(1500);
		main.destroy();

		assertEquals(before + 1, usages().size());
		JSONObject last = usages().get(before).getJSONArray("content").getJSONObject(0);
		assertEquals(false, last.getBoolean("isin"));
		assertEquals(stopped, last.getLong("utctime"), 1000);
	}

	@Test
	public void positionsAreCollectedAndUploaded() throws Exception {
		Context context = NetJobs.start();
		int before = ServerStandIn.uploads("uploadService").size();
		// As Main starts the collection once it is set up.
		TiandituPosInfoCollection.getInstance().StartCollect(context);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(116.3975);
		fix.setLatitude(39.9087);
		fix.setAccuracy(12);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		JSONObject sent = received("uploadService", before);
		// Collection is stopped before the assertions, so it ends even when one of them fails.
		TiandituPosInfoCollection.getInstance().StopCollect();
		assertEquals("jz", sent.getString("type"));
		JSONObject record = sent.getJSONArray("content").getJSONObject(0);
		// The fix comes through unchanged: gps_x is the longitude, gps_y the latitude and gps_a
		// the accuracy.
		assertEquals(116.3975, record.getDouble("gps_x"), 1e-9);
		assertEquals(39.9087, record.getDouble("gps_y"), 1e-9);
		assertEquals(12, record.getDouble("gps_a"), 1e-6);
	}
}
