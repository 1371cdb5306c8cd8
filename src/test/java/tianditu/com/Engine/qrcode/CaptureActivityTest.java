/*
 * Checks that CaptureActivity decodes a QR code from camera preview frames and finishes with
 * result code 200 and the link in the "result" extra. scan first reports the preview surface as
 * created, takes the camera from the activity's mCamera field, then feeds a blank NV21 frame that
 * must not finish the activity and a second frame with the code drawn in the middle.
 */
package tianditu.com.Engine.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import tianditu.com.R;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
	static final String LINK = "http://127.0.0.1:18080/a/TDTM/K7Q2";

	/** Shows the scanner a blank frame, then one holding a QR code of link, as its camera does. */
	public static void scan(CaptureActivity activity, String link) throws Exception {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// Delivers surfaceCreated to every registered callback so the activity sets up its camera
		// before frames are sent.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		Camera camera = ReflectionHelpers.getField(activity, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();

		// An NV21 frame: luminance plane, then the chroma plane at neutral grey.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 200);
		Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
		// A clone is passed because frame is drawn on afterwards.
		shadowOf(camera).invokePreviewCallback(frame.clone());
		assertFalse(activity.isFinishing());

		BitMatrix code = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 300, 300);
		// Centres the code, which needs a preview of at least 300 pixels each way, e.g. 640×480
		// gives left 170 and top 90.
		int left = (size.width - 300) / 2, top = (size.height - 300) / 2;
		for (int y = 0; y < 300; y++)
			for (int x = 0; x < 300; x++)
				frame[(top + y) * size.width + left + x] = (byte) (code.get(x, y) ? 20 : 230);
		shadowOf(camera).invokePreviewCallback(frame);
	}

	@Test
	public void scannedQrCodeIsReturnedWithCode200() throws Exception {
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		scan(activity, LINK);

		assertTrue(activity.isFinishing());
		assertEquals(200, shadowOf(activity).getResultCode());
		assertEquals(LINK, shadowOf(activity).getResultIntent().getStringExtra("result"));
	}
}
