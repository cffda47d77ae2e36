/*
 * Tests the home menu. Edit Events asks for the PIN twice, sends both entries to check_pin and
 * opens EditEventActivity, storing pin authority only when the two match. Settings opens
 * HomeSettingsActivity, where the image scale starts at 50 and becomes 25 when 25% is picked.
 */
package bd.com.cslsoft.projectsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeMenuTest extends StandInTest {

	private HomeActivity home;

	@Before
	public void openHome() throws Exception {
		loggedIn(EMAIL);
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	private void editEvents(String pin1, String pin2) throws Exception {
		// Cleared so that received("check_pin") reads this round's request, not one left from an
		// earlier call.
		server.received.clear();
		menu(home, 0, "Edit Events");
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
		// A differing second PIN still opens EditEventActivity, but the stored authority is
		// cleared.
		editEvents(PIN, "1357");
		assertFalse(prefs.hasPinAuthority());
	}

	@Test
	public void settingsPickImageScale() {
		menu(home, 1, "Settings");
		HomeSettingsActivity settings = started(home, HomeSettingsActivity.class);
		assertEquals(50, prefs.getImageScaleValue());
		pickFirstPreference(settings, 1, "25%");
		assertEquals(25, prefs.getImageScaleValue());
	}
}
