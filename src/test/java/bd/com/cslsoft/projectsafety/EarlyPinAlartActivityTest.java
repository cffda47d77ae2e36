package bd.com.cslsoft.projectsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EarlyPinAlartActivityTest extends StandInTest {

	@Test
	public void pinTwiceIsPostedThenHome() throws Exception {
		loggedIn(EMAIL);
		long timestamp = System.currentTimeMillis();
		post("travel", "travel_timestamp", String.valueOf(timestamp), "travel_date", "2030-01-01", "travel_time", "10:00");
		Intent intent = new Intent(app, EarlyPinAlartActivity.class)
				.putExtra("reqTimestamp", timestamp).putExtra("reqType", "travel");
		EarlyPinAlartActivity early = Robolectric.buildActivity(EarlyPinAlartActivity.class, intent).setup().get();

		assertNotSame(enterPin(PIN), enterPin(PIN));
		Map<String, String> pin = received("pin");
		assertEquals("travel", pin.get("req_type"));
		assertEquals(String.valueOf(timestamp), pin.get("req_timestamp"));
		assertEquals(PIN, pin.get("req_pin1"));
		assertEquals(PIN, pin.get("req_pin2"));
		assertTrue(early.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(early).getNextStartedActivity().getComponent().getClassName());
	}
}
