/*
 * Tests the feedback screen opened from Settings. A filled form is uploaded to feedbackService
 * with its contact, and the contact is remembered in UserShareData. Blank content is refused with
 * a dialog, nothing is sent, and focus goes back to the content field. Each test counts the
 * uploads recorded by ServerStandIn before submitting, so uploads from earlier tests do not affect
 * its checks.
 */
package tianditu.com.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.ServerStandIn;
import tianditu.com.Main;
import tianditu.com.MapApp;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UserData.UserShareData;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	@After
	public void tearDown() {
		MapApp.close();
	}

	/**
	 * Opens Settings, taps its feedback row and asserts that UiFeedback is on top of the screen
	 * stack.
	 */
	static Main openFeedback() throws Exception {
		Main main = SettingsTest.openSettings();
		SettingsTest.row(main, SettingsTest.FEEDBACK).performClick();
		assertTrue(BaseStack.GetTopStack() instanceof UiFeedback);
		return main;
	}

	/**
	 * Reads the text of the alert_message view in one of the app's alert dialogs.
	 */
	static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString();
	}

	@Test
	public void feedbackIsSubmittedWithItsContact() throws Exception {
		Main main = openFeedback();
		TextView count = (TextView) main.findViewById(R.id.feedback_tv_msgCount);
		assertEquals("(0/500)", count.getText().toString());
		((EditText) main.findViewById(R.id.edit_content)).setText("  公交线路少了一站 ");
		// The counter counts the text as typed: 8 characters plus two leading spaces and one
		// trailing space make 11.
		assertEquals("(11/500)", count.getText().toString());
		((EditText) main.findViewById(R.id.edit_contact)).setText("13800000000");
		// The count taken here makes index before the position of this test's upload in the list
		// read below.
		final int before = ServerStandIn.uploads("feedbackService").size();
		main.findViewById(R.id.btn_right).performClick();

		MapApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.feedback_submit_success), message(dialog));
		List<String> sent = ServerStandIn.uploads("feedbackService");
		assertEquals(before + 1, sent.size());
		JSONObject json = new JSONObject(sent.get(before));
		// The uploaded content is trimmed, while the counter above counted the spaces. Key names
		// are checked exactly as the JSON carries them.
		assertEquals("公交线路少了一站", json.getString("feedbackcountent"));
		assertEquals("13800000000", json.getString("feedbacktelephone"));
		// Submitting also stores the contact in UserShareData.
		assertEquals("13800000000", UserShareData.GetUserContact());
		dialog.findViewById(R.id.alert_ok).performClick();
		MapApp.idle(100);
		assertTrue(BaseStack.GetTopStack() instanceof Settings);
	}

	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		Main main = openFeedback();
		((EditText) main.findViewById(R.id.edit_content)).setText("   ");
		int before = ServerStandIn.uploads("feedbackService").size();
		main.findViewById(R.id.btn_right).performClick();
		// The longer idle gives any upload time to happen, so an unchanged count below means none
		// was sent.
		MapApp.idle(1000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.feedback_content_nokey), message(dialog));
		assertEquals(before, ServerStandIn.uploads("feedbackService").size());
		dialog.findViewById(R.id.alert_ok).performClick();
		assertTrue(BaseStack.GetTopStack() instanceof UiFeedback);
		// After OK the screen stays on UiFeedback and focus returns to the content field.
		assertTrue(main.findViewById(R.id.edit_content).hasFocus());
	}
}
