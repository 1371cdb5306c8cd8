/*
 * Fetches the notices for the app's system and version through InfoNotice and checks their ids,
 * titles and longitudes. The error code starts at 1, a value the listener overwrites, so waiting
 * until it changes waits for the callback.
 */
package com.fenvalio.engine.Notice;

import static org.junit.Assert.assertEquals;

import com.fenvalio.engine.NetJobs;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tianditu.com.Version;

@RunWith(RobolectricTestRunner.class)
public class InfoNoticeTest {
	@Test
	public void noticesForThisSystemAndVersion() throws Exception {
		NetJobs.start();
		final ArrayList<String> titles = new ArrayList<String>();
		final int[] error = { 1 };
		InfoNotice notice = new InfoNotice(new InfoNotice.NoticeListener() {
			public void onNotice(ArrayList<NoticeMessage> notices, int errorCode) {
				// Each notice becomes "id title longitude"; the first two expected notices have
				// longitude 0.0.
				for (NoticeMessage message : notices)
					titles.add(message.mID + " " + message.mTitle + " " + message.mPosInfo.mLon);
				error[0] = errorCode;
			}
		});
		// As Main asks for them.
		Version version = Version.getInstance();
		notice.startUpdateInfo(version.getPhoneSystem(), version.getVerion());
		NetJobs.waitFor(() -> error[0] != 1);

		assertEquals(0, error[0]);
		// The order of the list is the order in which the listener received the notices.
		assertEquals("[31 新版离线地图已上线 0.0, 32 请升级到最新版本 0.0, 33 故宫博物院周一闭馆 116.3972]", titles.toString());
	}
}
