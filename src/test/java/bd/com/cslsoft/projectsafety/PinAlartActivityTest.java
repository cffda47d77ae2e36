/*
 * Drives PinAlartActivity, the screen an alarm opens, against the local server. Each test logs in,
 * posts an event ten minutes ahead straight to the server, registers the notification tone with
 * ShadowMediaPlayer and sets a GPS position. alarmRang or pinRow then saves the pin_request row
 * that the activity reads when it is set up. The tests enter the PIN twice or let time pass, then
 * count the pin and gpstag requests the server received and check whether the row survived.
 */
package bd.com.cslsoft.projectsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Vibrator;

import bd.com.cslsoft.projectsafety.sqlite.dao.PinRequestDAO;
import bd.com.cslsoft.projectsafety.sqlite.model.PinRequest;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class PinAlartActivityTest extends StandInTest {

	private long eventTimestamp;

	@Before
	public void eventAndPhone() throws Exception {
		loggedIn(EMAIL);
		eventTimestamp = System.currentTimeMillis() + 600000;
		// post clears the server's log, so later counts hold only requests sent by the app.
		post("event", "event_timestamp", String.valueOf(eventTimestamp), "event_date", "2030-01-01",
				"event_time", "10:00", "event_timezone", "+06:00");
		// ShadowMediaPlayer needs media info for a data source before a player can use it; this
		// one lasts 1000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		lastKnownGps(23.8103, 90.4125);
	}

	/** Saves the event's pin_request row, its alarm the given time ago, and starts the alarm's activity. */
	private PinAlartActivity alarmRang(long agoMillis) {
		PinRequest request = new PinRequest();
		request.setReqTimestamp(eventTimestamp);
		// The alarm time lies agoMillis in the past; a later test expects a row 1 s old to ring
		// and one 5 s old to be ignored.
		request.setAlarmTime(System.currentTimeMillis() - agoMillis);
		request.setRealAlarmTime(request.getAlarmTime());
		request.setAfterMinutes(5);
		request.setReqType("event");
		request.setActive(true);
		PinRequestDAO dao = new PinRequestDAO(app);
		dao.open();
		dao.createAnAlarm(request);
		dao.close();
		// The intent carries no extras, so the activity has to find its row in the table.
		return Robolectric.buildActivity(PinAlartActivity.class, new Intent(app, PinAlartActivity.class)).setup().get();
	}

	private boolean rowSaved() {
		PinRequestDAO dao = new PinRequestDAO(app);
		dao.open();
		boolean saved = dao.hasPinAlarm(eventTimestamp);
		dao.close();
		return saved;
	}

	private AlertDialog enterPin() {
		// The dialog must already be showing when the PIN is typed.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return enterPin(PIN);
	}

	@Test
	public void ringsAsksPinTwicePostsItAndGpsTagsThenDeletesTheRow() throws Exception {
		PinAlartActivity alarm = alarmRang(1000);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// The alarm vibrates for 300 ms and plays the tone through the private tonPlayer field.
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(alarm, "tonPlayer")).isPlaying());

		AlertDialog first = enterPin();
		// A second, different dialog asks for the PIN again before the pin request goes out.
		assertNotSame(first, enterPin());
		Map<String, String> pin = received("pin");
		assertEquals("event", pin.get("req_type"));
		assertEquals(String.valueOf(eventTimestamp), pin.get("req_timestamp"));
		assertEquals(PIN, pin.get("req_pin1"));
		assertEquals(PIN, pin.get("req_pin2"));
		Map<String, String> tag = received("gpstag");
		assertEquals("23.8103", tag.get("latitude"));
		assertEquals("90.4125", tag.get("longitude"));
		// The row is still there after the pin request and the first gpstag.
		assertTrue(rowSaved());

		// For an event a second GPS tag goes 10 s after the screen shows; its reply ends the alarm.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor("the alarm to end", alarm::isFinishing);
		assertEquals(2, count("gpstag"));
		assertFalse(rowSaved());
	}

	@Test
	public void pinAfterTheFirstGpsTagCarriesNoGpsPairs() throws Exception {
		PinAlartActivity alarm = alarmRang(1000);
		// Letting 10 s pass before the PIN sends the event's gpstag first; the later pin request
		// then carries no latitude.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		received("gpstag");
		enterPin();
		enterPin();
		assertNull(received("pin").get("latitude"));
		waitFor("the alarm to end", alarm::isFinishing);
		assertFalse(rowSaved());
	}

	@Test
	public void travelAlarmEndsAfterThePinAndItsOneGpsTag() throws Exception {
		ActivityController<PinAlartActivity> controller = Robolectric.buildActivity(PinAlartActivity.class);
		// The row goes in after the controller is built but before setup, so the activity reads it
		// while being set up.
		pinRow(eventTimestamp, System.currentTimeMillis() - 1000, "travel", true);
		PinAlartActivity alarm = controller.setup().get();
		enterPin();
		enterPin();
		waitFor("the alarm to end", alarm::isFinishing);
		// A travel alarm sends one gpstag, not the event's two.
		assertEquals(1, count("gpstag"));
		assertFalse(rowSaved());
	}

	@Test
	public void withNoPositionTheAlarmStillEndsAfterThePin() throws Exception {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		PinAlartActivity alarm = alarmRang(1000);
		enterPin();
		enterPin();
		received("pin");
		// With no last known position no gpstag is sent, yet the alarm still ends after the 10 s
		// wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor("the alarm to end", alarm::isFinishing);
		assertEquals(0, count("gpstag"));
		assertFalse(rowSaved());
	}

	@Test
	public void oldRowOrNoTokenShowsNothing() {
		PinAlartActivity late = alarmRang(5000);
		assertTrue(late.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		prefs.freeToken();
		PinAlartActivity loggedOut = alarmRang(1000);
		assertTrue(loggedOut.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void unansweredAlarmDeletesTheRow() {
		PinAlartActivity alarm = alarmRang(1000);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// Five minutes with no answer closes the dialog, finishes the activity and deletes the
		// row, and no pin request is sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertTrue(alarm.isFinishing());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(rowSaved());
		assertNull(last("pin"));
	}
}
