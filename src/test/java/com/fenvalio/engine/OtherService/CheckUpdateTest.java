/*
 * Runs the update check twice: once with the app's own version and once with the newest known
 * version. The result comes through CheckUpdate's listener and GetVerInfo. The result code starts
 * at 1 so that waitFor can tell when the callback has replaced it; 0 means the check succeeded.
 */
package com.fenvalio.engine.OtherService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.fenvalio.engine.NetJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tianditu.com.Version;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateTest {
	@Test
	public void updateCheckFindsTheNewerVersion() throws Exception {
		NetJobs.start();
		// Shared with the anonymous listener as a one-element array, since a local int could not
		// be assigned from inside it.
		final int[] error = { 1 };
		CheckUpdate check = new CheckUpdate(new CheckUpdate.OnCheckUpdateResult() {
			public void onCheckVerUpdateResult(int result) {
				error[0] = result;
			}
		});
		// As SoftUpdate.onCheckUpdate asks.
		Version version = Version.getInstance();
		check.checkUpdate(version.getPhoneSystem(), Build.VERSION.SDK, version.getVerion());
		NetJobs.waitFor(() -> error[0] != 1);

		assertEquals(0, error[0]);
		CheckUpdate.VerInfo info = check.GetVerInfo();
		assertEquals("tianditu-android2.2_4.1_b24100", info.strVerNum);
		// Versions are compared as text, so the offered string must sort after the running one.
		assertTrue(info.strVerNum.compareTo(version.getVerion()) > 0);
		assertEquals("http://127.0.0.1:18080/files/update/update-4.1.apk", info.strLink);
		assertEquals(42, info.iID);
	}

	@Test
	public void anUpToDateVersionGetsNoNewerOne() throws Exception {
		NetJobs.start();
		final int[] error = { 1 };
		CheckUpdate check = new CheckUpdate(new CheckUpdate.OnCheckUpdateResult() {
			public void onCheckVerUpdateResult(int result) {
				error[0] = result;
			}
		});
		// This asks with exactly the version string that the first test receives as the newer one.
		check.checkUpdate("android", Build.VERSION.SDK, "tianditu-android2.2_4.1_b24100");
		NetJobs.waitFor(() -> error[0] != 1);

		assertEquals(0, error[0]);
		// With nothing newer, the id is 0 while the version string is still filled in.
		assertEquals(0, check.GetVerInfo().iID);
		assertEquals("tianditu-android2.2_4.1_b24100", check.GetVerInfo().strVerNum);
	}
}
