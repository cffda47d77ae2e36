package bd.com.cslsoft.projectsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeMenuTest extends StandInTest {

	private HomeActivity home;

	@Before
	public void openHome() throws Exception {
		loggedIn(EMAIL);
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Clicks the badge over the logo, then the menu entry. */
	private void menu(int position, String entry) {
		ViewGroup frame = (ViewGroup) home.findViewById(R.id.ll_logo).getParent();
		frame.getChildAt(1).performClick();
		ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_manu_list);
		assertEquals(entry, list.getAdapter().getItem(position));
		list.performItemClick(null, position, position);
	}

	private void enterPin(String pin) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.ed_pin_dialog)).setText(pin);
		dialog.findViewById(R.id.btn_pin_dialog).performClick();
	}

	private void editEvents(String pin1, String pin2) throws Exception {
		server.received.clear();
		menu(0, "Edit Events");
		enterPin(pin1);
		enterPin(pin2);
		Map<String, String> sent = received("check_pin");
		assertEquals(pin1, sent.get("req_pin1"));
		assertEquals(pin2, sent.get("req_pin2"));
		waitFor("EditEventActivity", () -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(EditEventActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editEventsAsksPinTwiceAndStoresAuthority() throws Exception {
		editEvents(PIN, PIN);
		assertTrue(prefs.hasPinAuthority());
		editEvents(PIN, "1357");
		assertFalse(prefs.hasPinAuthority());
	}

	@Test
	public void settingsPickImageScale() {
		menu(1, "Settings");
		HomeSettingsActivity settings = started(home, HomeSettingsActivity.class);
		assertEquals(50, prefs.getImageScaleValue());
		settings.getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog entries = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("25%", shadowOf(entries).getItems()[1].toString());
		shadowOf(entries).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(25, prefs.getImageScaleValue());
	}
}
