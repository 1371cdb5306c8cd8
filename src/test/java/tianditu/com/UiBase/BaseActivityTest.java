/*
 * Checks how BaseActivity passes messages and keys to the views on BaseStack. A Host activity
 * records its OnCreateDialog requests, and two views log every message offered to them, all into
 * the shared events list. init builds the activity, hands it to BaseStack and BaseView, then
 * clears events so that setup traffic is not counted. Messages go to the views from the top of the
 * stack down until one of them returns true.
 */
package tianditu.com.UiBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Message;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	/**
	 * Static so the nested view classes can append to it; init clears it before each test.
	 */
	static final ArrayList<String> events = new ArrayList<String>();

	public static class Host extends BaseActivity {
		public Dialog OnCreateDialog(int id) {
			events.add("dialog " + id);
			// Returning null shows no dialog; only the requested id is logged.
			return null;
		}
	}

	/** Takes message 1 only. */
	public static class Taker extends BaseView {
		public boolean handleMessage(Message msg) {
			events.add("taker " + msg.what);
			// True only for what 1, so the message stops here; any other message passes on down.
			return msg.what == 1;
		}
	}

	public static class Passer extends BaseView {
		public boolean handleMessage(Message msg) {
			events.add("passer " + msg.what);
			return false;
		}
	}

	private Host mHost;

	@Before
	public void init() {
		mHost = Robolectric.buildActivity(Host.class).setup().get();
		BaseStack.InitBaseStack(mHost, mHost);
		BaseView.InitBaseView(mHost, mHost);
		events.clear();
	}

	@Test
	public void messageIsOfferedFromTheTopUntilAViewTakesIt() {
		BaseStack.CreateViewAndAddView(Taker.class, android.R.layout.simple_list_item_1);
		BaseStack.CreateViewAndAddView(Taker.class, android.R.layout.simple_list_item_1);
		BaseStack.CreateViewAndAddView(Passer.class, android.R.layout.simple_list_item_1);

		assertTrue(mHost.handleMessage(Message.obtain(null, 1)));
		assertFalse(mHost.handleMessage(Message.obtain(null, 2)));
		// Stack from bottom to top is Taker, Taker, Passer. Message 1: Passer declines and the
		// upper Taker takes it, so the lower Taker never sees it. Message 2: all three decline, so
		// handleMessage returns false after five offers in all.
		assertEquals(Arrays.asList("passer 1", "taker 1", "passer 2", "taker 2", "taker 2"), events);
	}

	@Test
	public void backOnTheLastViewAsksForTheExitDialogAndKeepsTheActivity() {
		BaseView view = BaseStack.CreateViewAndAddView(Passer.class, android.R.layout.simple_list_item_1);
		BaseStack.SetContentView(view);

		// BACK is consumed (true) on the only view: the exit dialog id is requested and the
		// activity does not finish.
		assertTrue(mHost.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(Arrays.asList("dialog " + UiBaseDefined.DIALOG_EXIT_MESSAGE), events);
		assertFalse(mHost.isFinishing());
	}
}
