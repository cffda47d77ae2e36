/*
 * Tests the two travel screens against the backend. The date-time screen posts a travel, stores a
 * pin row and schedules a PinAlartActivity alarm five minutes before the picked time, then opens
 * the route screen. The route screen either sends the route fields and goes home, or cancels the
 * travel everywhere. Every test starts logged in, and createTravel rebuilds the state the
 * date-time screen leaves, so the route tests can begin there.
 */
package bd.com.cslsoft.projectsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import bd.com.cslsoft.projectsafety.webservice.WebServiceStaticValue;

import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

/** Travel time and travel route. */
public class TravelActivityTest extends StandInTest {
	private AlarmManager alarms;

	@Before
	public void logIn() throws Exception {
		loggedIn(EMAIL);
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	/** A travel on the stand-in with its pin row and alarm, as the travel time screen leaves it. */
	private long createTravel() throws Exception {
		// One timestamp serves as the travel's key on the server, as the sent code in prefs and as
		// the pin row's id, which keeps the three linked.
		long ts = System.currentTimeMillis();
		post("travel", "travel_timestamp", "" + ts, "travel_date", "2030-01-02", "travel_time", "10:00:00");
		prefs.setTravelSentCode(ts);
		// Both the pin row and the alarm fall due one hour (3600000 ms) after ts.
		pinRow(ts, ts + 3600000L, "travel", false);
		alarms.set(AlarmManager.RTC_WAKEUP, ts + 3600000L, PendingIntent.getActivity(app, (int) ts,
				new Intent(app, PinAlartActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
		return ts;
	}

	/**
	 * Opens a fresh route screen and fills its three fields; the caller presses the button.
	 */
	private TravelActivityForRoute route(String destination, String way, String travellers) {
		TravelActivityForRoute screen = Robolectric.buildActivity(TravelActivityForRoute.class).setup().get();
		((EditText) screen.findViewById(R.id.ed_destination_activity_travel)).setText(destination);
		((EditText) screen.findViewById(R.id.ed_route_activity_travel)).setText(way);
		((EditText) screen.findViewById(R.id.ed_travellers_activity_travel)).setText(travellers);
		return screen;
	}

	@Test
	public void nextSendsTravelSetsPinAlarmAndOpensRoute() throws Exception {
		TravelActivityForDateTime screen = Robolectric.buildActivity(TravelActivityForDateTime.class).setup().get();
		// picked is the moment typed into the two fields, in epoch milliseconds, as the assertions
		// below compare it.
		long picked = typeTime(screen, R.id.ed_search_date_activity_setdatetime_travel,
				R.id.ed_search_time_activity_setdatetime_travel, 60);
		screen.findViewById(R.id.btn_next_travel_date_time).performClick();
		// The screen finishes once it has sent the travel and opened the next screen, so the test
		// waits for that before reading the server.
		waitFor("the route screen", screen::isFinishing);

		Map<String, String> travel = received("travel");
		long ts = Long.parseLong(travel.get("travel_timestamp"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(picked), travel.get("travel_date"));
		// The time is sent with the seconds always written as 00, so a pick at 10:07 goes out as
		// 10:07:00.
		assertEquals(new SimpleDateFormat("HH:mm:00").format(picked), travel.get("travel_time"));
		// The pattern "xxx" gives the device's UTC offset, for example +06:00.
		assertEquals(ZonedDateTime.now().format(DateTimeFormatter.ofPattern("xxx")),
				travel.get("travel_timezone"));
		waitFor("the pin row", () -> row(ts) != null);
		assertEquals("travel", row(ts).getReqType());
		// The stored alarm time is five minutes (300000 ms) before the picked time, while the real
		// alarm time keeps the pick. For example, a pick of 10:00 rings at 09:55.
		assertEquals(picked - 300000L, row(ts).getAlarmTime());
		assertEquals(picked, row(ts).getRealAlarmTime());
		// The alarm manager must hold that same trigger time, and the alarm must open
		// PinAlartActivity.
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(picked - 300000L, alarm.triggerAtTime);
		assertEquals(PinAlartActivity.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// The sent code in prefs is what later ties the route screen to this travel.
		assertEquals(ts, prefs.getTravelSentCode());
		started(screen, TravelActivityForRoute.class);
	}

	@Test
	public void tooSoonIsRefusedThenDoneGoesHome() throws Exception {
		TravelActivityForDateTime screen = Robolectric.buildActivity(TravelActivityForDateTime.class).setup().get();
		// A value of 5 is refused with the wrong-pin message and nothing starts. A value of 30 on
		// the same screen then goes through, so the limit lies between the two.
		typeTime(screen, R.id.ed_search_date_activity_setdatetime_travel,
				R.id.ed_search_time_activity_setdatetime_travel, 5);
		screen.findViewById(R.id.btn_done_travel_date_time).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(WebServiceStaticValue.WRONG_PIN_NOTIFICATION_MESSAGE, ShadowToast.getTextOfLatestToast());

		typeTime(screen, R.id.ed_search_date_activity_setdatetime_travel,
				R.id.ed_search_time_activity_setdatetime_travel, 30);
		screen.findViewById(R.id.btn_done_travel_date_time).performClick();
		waitFor("home", screen::isFinishing);
		// The server ends with one travel, so the refused click stored nothing.
		assertEquals(1, count("travel"));
		started(screen, HomeActivity.class);
	}

	@Test
	public void routeIsSentUnlessAllEmptyThenGoesHome() throws Exception {
		long ts = createTravel();
		// With all three fields empty, create neither finishes the screen nor opens anything.
		TravelActivityForRoute screen = route("", "", "");
		screen.findViewById(R.id.btn_create_activity_travel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());

		screen = route("Sylhet", "By train", "Ann, Bob");
		screen.findViewById(R.id.btn_create_activity_travel).performClick();
		waitFor("home", screen::isFinishing);
		// The count stays at 1 and the last travel post carries ts, so the route fields land on
		// the travel that createTravel made instead of a new one.
		assertEquals(1, count("travel"));
		Map<String, String> sent = last("travel");
		assertEquals("" + ts, sent.get("travel_timestamp"));
		assertEquals("Sylhet", sent.get("destination"));
		assertEquals("By train", sent.get("route"));
		assertEquals("Ann, Bob", sent.get("travellers"));
		started(screen, HomeActivity.class);
	}

	@Test
	public void cancelRemovesAlarmRowAndServerRequest() throws Exception {
		long ts = createTravel();
		TravelActivityForRoute screen = route("Sylhet", "", "");
		// The alarm and the pin row are checked right after the click with no idling, so cancel
		// removes them at once.
		screen.findViewById(R.id.btn_cencel_activity_travel).performClick();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertNull(row(ts));
		Map<String, String> cancel = received("request_cancel");
		assertEquals("travel", cancel.get("req_type"));
		assertEquals("" + ts, cancel.get("req_timestamp"));
		assertEquals(0, count("travel"));
		// Once the replies are taken, the only screen started is home. An empty get_events list
		// shows the server no longer lists the travel.
		repliesTaken();
		started(screen, HomeActivity.class);
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(0, post("get_events").getJSONArray("message").length());
	}
}
