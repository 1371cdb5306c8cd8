/*
 * Sends a scanned QR link through QRCodeProtocol and checks that the reply holds the same link and
 * the POI it leads to, with name, address and coordinates. The error code begins at 1, so the wait
 * ends once the listener has stored the real code, which is 0 on success.
 */
package com.fenvalio.engine.QRCodeSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvalio.engine.NetJobs;
import com.fenvalio.engine.PoiSearch.PoiInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRCodeProtocolTest {
	@Test
	public void qrLinkBecomesItsPoi() throws Exception {
		NetJobs.start();
		final QRCodeResult[] answer = new QRCodeResult[1];
		// The reply's error code is written here; any value other than 1 ends the wait.
		final int[] error = { 1 };
		QRCodeProtocol protocol = new QRCodeProtocol(new QRCodeProtocol.OnGetQRCodeResultListener() {
			public void onGetQRCodeResult(QRCodeResult qrCodeResult, int errorType) {
				answer[0] = qrCodeResult;
				error[0] = errorType;
			}
		});
		// The scanned text, as UiMap.searchQrCode gets it.
		assertTrue(protocol.startRequest("http://127.0.0.1:18080/m/M3X9"));
		NetJobs.waitFor(() -> error[0] != 1);

		assertEquals(0, error[0]);
		// The result keeps the link text exactly as it was passed in.
		assertEquals("http://127.0.0.1:18080/m/M3X9", answer[0].geQRCode());
		PoiInfo poi = answer[0].getPoi();
		assertEquals("颐和园", poi.mStrName);
		assertEquals("北京市海淀区新建宫门路19号", poi.mStrAdd);
		assertEquals(116.273, poi.mDx, 1e-9);
		assertEquals(39.999, poi.mDy, 1e-9);
	}
}
