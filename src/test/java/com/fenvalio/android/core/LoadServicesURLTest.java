package com.fenvalio.android.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fenvalio.engine.NetJobs;
import com.fenvalio.maps.Utils.UtilsFile;
import com.fenvalio.maps.Utils.UtilsFolder;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadServicesURLTest {
	@Test
	public void servicesAreReadFromTheAssetAndRefreshedFromJsonURL() throws Exception {
		Context context = NetJobs.start();
		assertEquals("http://127.0.0.1:18080/drivingService?", LoadServicesURL.getDrivingService());
		assertEquals("http://127.0.0.1:18080/searchService", LoadServicesURL.getSearchService());

		// A copy older than a day, from an earlier configuration, is read and then refreshed.
		String folder = UtilsFolder.getCachePath(context);
		File file = new File(folder + "mobileServicesURL3.1.json");
		UtilsFile.writeToFile(file.getPath(), "{\"jsonURL\": \"http://127.0.0.1:18080/jsonURL\", "
				+ "\"searchService\": \"http://127.0.0.1:18080/old/query\"}");
		file.setLastModified(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
		LoadServicesURL.initLoadServices(context, folder);
		assertEquals("http://127.0.0.1:18080/old/query", LoadServicesURL.getSearchService());
		NetJobs.waitFor(() -> System.currentTimeMillis() - file.lastModified() < 3600 * 1000L);

		LoadServicesURL.initLoadServices(context, folder);
		assertEquals("http://127.0.0.1:18080/searchService", LoadServicesURL.getSearchService());
		assertEquals("http://127.0.0.1:18080/updateService?", LoadServicesURL.getUpdateService());
		assertEquals("http://127.0.0.1:18080/dianpingService", LoadServicesURL.getDianPingService());
	}
}
