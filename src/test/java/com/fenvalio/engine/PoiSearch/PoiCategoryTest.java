/*
 * Downloads the POI category list into the cache folder and parses it. At first there is no file,
 * so loading gives null and the file counts as needing an update. After UtilsURLToFile's download
 * thread reports 0, loading yields the groups with their codes and children.
 */
package com.fenvalio.engine.PoiSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvalio.android.core.LoadServicesURL;
import com.fenvalio.engine.NetJobs;
import com.fenvalio.maps.Utils.UtilsFolder;
import com.fenvalio.maps.Utils.UtilsURLToFile;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoiCategoryTest {
	@Test
	public void categoryListIsDownloadedAndParsed() throws Exception {
		Context context = NetJobs.start();
		// As SearchPoi.updateCategoryList and loadCategoryList do it.
		String folder = UtilsFolder.getCachePath(context);
		// No category.xml is in the cache yet, so there is nothing to load.
		assertNull(new PoiCategory().loadCategoryList(folder));
		String strFile = folder + "category.xml";
		// A missing file counts as needing an update, whatever the limit of 10 allows.
		assertTrue(UtilsURLToFile.isNeedsUpdateFile(strFile, 10));
		final int[] result = { 1 };
		UtilsURLToFile down = new UtilsURLToFile();
		down.StartDownLoadThread(LoadServicesURL.getCategoryService(), strFile, new UtilsURLToFile.DownLoadToFileinterface() {
			public void DownLoadOver(int resCode, String file) {
				result[0] = resCode;
			}
		});
		// The result starts at 1, so the wait ends once DownLoadOver has stored a code.
		NetJobs.waitFor(() -> result[0] != 1);

		assertEquals(0, result[0]);
		ArrayList<PoiCategory.CategoryGroup> groups = new PoiCategory().loadCategoryList(folder);
		assertEquals(5, groups.size());
		assertEquals("购物服务", groups.get(1).mStrName);
		assertEquals("02", groups.get(1).mStrCode);
		assertEquals("书店", groups.get(1).mChildList.get(1).mStrName);
		// A child code extends its group's code: group 02 holds child 0202.
		assertEquals("0202", groups.get(1).mChildList.get(1).mStrCode);
	}
}
