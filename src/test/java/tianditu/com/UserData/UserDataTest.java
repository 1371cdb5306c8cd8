/*
 * Robolectric tests of two user data stores. The map center and zoom level are saved through
 * UserSettingsShareData and read back. Search history is written to a named database, reopened,
 * read newest first and then deleted entry by entry.
 */
package tianditu.com.UserData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDataTest {

	@Test
	public void mapCenterAndLevelAreSavedAndReadBack() {
		// Gives the settings store the application context before the first write.
		UserSettingsShareData.SetMainActivity(RuntimeEnvironment.getApplication());
		UserSettingsShareData.SetMapCenter(116.391, 39.907, 12);

		double[] dcenter = new double[2];
		// GetMapCenter returns the saved level and fills the array with longitude at index 0 and
		// latitude at index 1.
		assertEquals(12, UserSettingsShareData.GetMapCenter(dcenter));
		assertEquals(116.391, dcenter[0], 1e-9);
		assertEquals(39.907, dcenter[1], 1e-9);
	}

	@Test
	public void searchHistoryIsWrittenReadNewestFirstAndDeletedByEntry() {
		Context context = RuntimeEnvironment.getApplication();
		UserDataMan.CreateHistroyInputDB(context, "histroy");
		UserDataMan.InsetHistroyInputDB("天安门", "histroy");
		// The trailing space is gone when read back, since the query below expects "故宫".
		UserDataMan.InsetHistroyInputDB("故宫 ", "histroy");
		// Closing and reopening before the query shows the entries were stored, not only held by
		// the open handle.
		UserDataMan.CloseHistroyInputDB();

		UserDataMan.CreateHistroyInputDB(context, "histroy");
		ArrayList<String> items = new ArrayList<String>();
		// The call returns the count and fills items; the later insert, "故宫", comes first.
		assertEquals(2, UserDataMan.QueryHistroyIntpuDB(items, true, 30, "histroy"));
		assertEquals(Arrays.asList("故宫", "天安门"), items);

		// One entry deleted by its text; the other stays.
		assertTrue(UserDataMan.DeleteHistoryDB("天安门", "histroy"));
		items.clear();
		assertEquals(1, UserDataMan.QueryHistroyIntpuDB(items, true, 30, "histroy"));
		assertEquals(Arrays.asList("故宫"), items);
		UserDataMan.CloseHistroyInputDB();
	}
}
