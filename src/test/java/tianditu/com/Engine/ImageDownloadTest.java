/*
 * Checks that ImageDownload fetches an image once, keeps it for later calls, and adds its byte
 * count to the net flow counter.
 */
package tianditu.com.Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenvalio.engine.NetJobs;
import com.fenvalio.engine.TiandituSoftParam;
import com.fenvalio.maps.Utils.UtilsFile;
import com.fenvalio.maps.Utils.UtilsFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloadTest {
	@Test
	public void imageIsDownloadedOnceAndCounted() throws Exception {
		Context context = NetJobs.start();
		// As UiImageView sets its photo.
		String folder = UtilsFolder.getSDCardPath(context) + "/images/";
		UtilsFile.createFolder(folder);
		final List<Bitmap> answers = new ArrayList<Bitmap>();
		ImageDownload download = new ImageDownload(folder, new ImageDownload.OnGetImageUrlListener() {
			public void onGetImageUrl(int num) {
			}
			public void onGetImageUrl(String url, Bitmap map) {
				answers.add(map);
			}
		});
		String url = "http://127.0.0.1:18080/files/images/deal.png";
		// Reset so the counter ends up equal to this one image's size.
		TiandituSoftParam.Clean_NetFlowCounter();
		// The first call returns null and starts the fetch; the bitmap arrives through the
		// listener.
		assertNull(download.getBitmap(url));
		NetJobs.waitFor(() -> answers.size() == 1);

		assertNotNull(answers.get(0));
		assertEquals(12, answers.get(0).getWidth());
		// A second call now returns the bitmap at once.
		assertNotNull(download.getBitmap(url));
		long size = new File("stubs/data/files/images/deal.png").length();
		// The counter equals the length of the served file.
		assertEquals(size, TiandituSoftParam.Get_NetFlowCounter(), 0);
		// After settling, the listener must still have been called only once, so no second
		// download ran.
		NetJobs.settle(200);
		assertEquals(1, answers.size());
	}
}
