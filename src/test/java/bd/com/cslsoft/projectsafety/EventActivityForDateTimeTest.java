/*
 * Exercises EventActivityForDateTime, where the user picks a time with the 30-minute quick button
 * or by typing a date and time, then sends an event to the test server. Each accepted event leaves
 * a PinRequest row whose real alarm time is the picked time and whose alarm time is five minutes
 * earlier. It also leaves one RTC_WAKEUP alarm aimed at PinAlartActivity and a gpstag post when a
 * position is known. The screen then moves to HomeActivity, EventActivityForDetails or
 * LoginActivity, depending on the button and the server's answer. Further tests cover a refused
 * time, a missing date, a date dialog that survives recreation and editing an existing event.
 */
package bd.com.cslsoft.projectsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import bd.com.cslsoft.projectsafety.sqlite.dao.PinRequestDAO;
import bd.com.cslsoft.projectsafety.sqlite.model.Event;
import bd.com.cslsoft.projectsafety.sqlite.model.PinRequest;
import bd.com.cslsoft.projectsafety.utility.DateUtility;
import bd.com.cslsoft.projectsafety.utility.ExtraKey;
import bd.com.cslsoft.projectsafety.webservice.WebServiceStaticValue;

import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EventActivityForDateTimeTest extends StandInTest {
	/**
	 * Five minutes in ms; the pin alarm is expected this long before the picked time.
	 */
	private static final long FIVE_MIN = 300000L;
	private AlarmManager alarms;

	@Before
	public void logInWithGps() throws Exception {
		loggedIn(EMAIL);
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Every test starts logged in with a position of 23.5, 90.25, which the gpstag assertions
		// read back.
		lastKnownGps(23.5, 90.25);
	}

	private EventActivityForDateTime open(Event edited) {
		Intent intent = new Intent(app, EventActivityForDateTime.class);
		if (edited != null) {
			intent.putExtra(ExtraKey.EVENT_OBJ_KEY, edited);
		}
		return Robolectric.buildActivity(EventActivityForDateTime.class, intent).setup().get();
	}

	/** Opens the date-time fields and types the time so many minutes ahead; returns it. */
	private long typeTime(EventActivityForDateTime screen, int minutes) {
		// The date and time fields stay hidden until the detailed button shows them, so their
		// visibility is checked before typing.
		screen.findViewById(R.id.btn_detailed_follow_up).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_date_time).getVisibility());
		return typeTime(screen, R.id.ed_search_date_activity_setdatetime_event,
				R.id.ed_search_time_activity_setdatetime_event, minutes);
	}

	/** Asserts that the only alarm is the pin alarm at this time. */
	private void assertOnlyPinAlarm(long at) {
		List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		// Exactly one alarm must exist, so an alarm left over from an edited event would fail
		// here.
		assertEquals(1, scheduled.size());
		assertEquals(at, scheduled.get(0).triggerAtTime);
		assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).type);
		assertEquals(PinAlartActivity.class.getName(),
				shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void quickPickSendsEventSetsPinAlarmTagsPositionAndGoesHome() throws Exception {
		EventActivityForDateTime screen = open(null);
		long before = System.currentTimeMillis();
		screen.findViewById(R.id.btn_30_minutes).performClick();
		// Polls until the screen finishes; the event and gpstag requests are read only after that.
		waitFor("home", screen::isFinishing);

		Map<String, String> event = received("event");
		// The event's timestamp must lie between before and now, and it is also the key of the pin
		// row looked up next.
		long ts = Long.parseLong(event.get("event_timestamp"));
		assertTrue(ts >= before && ts <= System.currentTimeMillis());
		waitFor("the pin row", () -> row(ts) != null);
		PinRequest pin = row(ts);
		long picked = pin.getRealAlarmTime();
		// 6 * FIVE_MIN is 30 minutes. With before at 0 ms, any picked time within 1 800 000 ± 60
		// 999 passes, which leaves room for the event time being sent to the whole minute.
		assertTrue(Math.abs(picked - before - 6 * FIVE_MIN) < 61000);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(picked), event.get("event_date"));
		assertEquals(new SimpleDateFormat("HH:mm:00").format(picked), event.get("event_time"));
		// The pattern xxx gives an offset such as +06:00, which the event must carry as
		// event_timezone.
		assertEquals(ZonedDateTime.now().format(DateTimeFormatter.ofPattern("xxx")),
				event.get("event_timezone"));
		assertEquals("event", pin.getReqType());
		assertEquals(picked - FIVE_MIN, pin.getAlarmTime());
		assertOnlyPinAlarm(picked - FIVE_MIN);
		// The last sent event's timestamp is kept in prefs; EventActivityForDetailsTest stores the
		// same kind of value before opening the details screen.
		assertEquals(ts, prefs.getEventSentCode());

		Map<String, String> tag = received("gpstag");
		assertEquals("23.5", tag.get("latitude"));
		assertEquals("90.25", tag.get("longitude"));
		started(screen, HomeActivity.class);
	}

	@Test
	public void withNoPositionTheAcceptedEventStillGoesHome() throws Exception {
		// With no last known GPS fix, the event must still be accepted and the screen go home. No
		// gpstag may be sent, and the waiting dialog must be closed.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		EventActivityForDateTime screen = open(null);
		screen.findViewById(R.id.btn_30_minutes).performClick();
		waitFor("home", screen::isFinishing);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, count("event"));
		assertEquals(0, count("gpstag"));
		started(screen, HomeActivity.class);
	}

	@Test
	public void detailedNextShiftsAlarmPastANeighbourAndOpensDetails() throws Exception {
		EventActivityForDateTime screen = open(null);
		long picked = typeTime(screen, 60);
		// A neighbour row whose alarm sits exactly where the new event's alarm would go, at picked
		// - FIVE_MIN.
		pinRow(1L, picked - FIVE_MIN, "event", true);
		screen.findViewById(R.id.btn_next_event_date_time).performClick();
		waitFor("details", screen::isFinishing);

		long ts = Long.parseLong(received("event").get("event_timestamp"));
		waitFor("the pin row", () -> row(ts) != null);
		// The clash is resolved by moving only the alarm 30 000 ms later. For picked = 3 600 000,
		// the alarm lands at 3 330 000 while the real alarm time stays 3 600 000.
		assertEquals(picked - FIVE_MIN + 30000L, row(ts).getAlarmTime());
		assertEquals(picked, row(ts).getRealAlarmTime());
		received("gpstag");
		started(screen, EventActivityForDetails.class);
	}

	@Test
	public void tooSoonIsRefusedAndInvalidTokenGoesToLogin() throws Exception {
		EventActivityForDateTime screen = open(null);
		// Five minutes ahead is too soon: the screen shows the wrong-pin toast and sends nothing,
		// as the later count of one event confirms.
		typeTime(screen, 5);
		screen.findViewById(R.id.btn_done_event_date_time).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(WebServiceStaticValue.WRONG_PIN_NOTIFICATION_MESSAGE, ShadowToast.getTextOfLatestToast());

		// A token the server does not accept. The one event sent carries it, the token is then
		// cleared, no alarm is left and the login screen opens.
		prefs.setToken("bogus");
		typeTime(screen, 60);
		screen.findViewById(R.id.btn_done_event_date_time).performClick();
		waitFor("login", screen::isFinishing);
		assertEquals(1, count("event"));
		assertEquals("bogus", last("event").get("token"));
		assertNull(prefs.getToken());
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		started(screen, LoginActivity.class);
	}

	@Test
	public void timeWithoutDateMarksTheDateAndSendsNothing() throws Exception {
		EventActivityForDateTime screen = open(null);
		typeTime(screen, 60);
		EditText date = screen.findViewById(R.id.ed_search_date_activity_setdatetime_event);
		// Clearing the date after typeTime leaves a time with no date.
		date.setText("");
		screen.findViewById(R.id.btn_done_event_date_time).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The empty field is marked by switching its background to the error drawable.
		assertEquals(R.drawable.rectangle_shap_for_error, shadowOf(date.getBackground()).getCreatedFromResId());
		assertFalse(screen.isFinishing());
		assertTrue(server.received.isEmpty());
	}

	@Test
	public void dateDialogFillsTheFieldAfterTheScreenIsRecreated() {
		ActivityController<EventActivityForDateTime> controller = Robolectric.buildActivity(
				EventActivityForDateTime.class, new Intent(app, EventActivityForDateTime.class)).setup();
		controller.get().findViewById(R.id.ed_search_date_activity_setdatetime_event).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// recreate rebuilds the activity while the dialog fragment tagged datePicker is restored,
		// so the picker must write into the new screen's field.
		EventActivityForDateTime screen = controller.recreate().get();
		DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) screen.getFragmentManager()
				.findFragmentByTag("datePicker")).getDialog();
		// Months are zero-based here, so 0 is January and the field reads 01-15-2030, month first.
		picker.updateDate(2030, 0, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("01-15-2030", ((EditText) screen.findViewById(
				R.id.ed_search_date_activity_setdatetime_event)).getText().toString());
	}

	@Test
	public void editingSendsEventEditAndReplacesAlarmAndRow() throws Exception {
		// The existing event was sent a minute ago, and its row and alarm sit three hours ahead.
		// The Event handed to the screen uses the month-first date format.
		long ts = System.currentTimeMillis() - 60000;
		post("event", "event_timestamp", "" + ts, "event_date", "2030-01-02", "event_time", "10:00:00");
		long oldAlarm = System.currentTimeMillis() + 3 * 3600000L;
		pinRow(ts, oldAlarm, "event", true);
		pinAlarm(ts, oldAlarm);
		Event event = new Event();
		event.setTimeStamp(ts);
		event.setType("event");
		event.setDate("01-02-2030");
		event.setTime(DateUtility.getVisualTime(10, 0));

		EventActivityForDateTime screen = open(event);
		long picked = typeTime(screen, 90);
		screen.findViewById(R.id.btn_done_event_date_time).performClick();
		waitFor("home", screen::isFinishing);

		// Editing sends event_edit under the original timestamp rather than a new event.
		Map<String, String> edit = received("event_edit");
		assertEquals("" + ts, edit.get("event_timestamp"));
		assertEquals(new SimpleDateFormat("HH:mm:00").format(picked), edit.get("event_time"));
		// Polled until the row for ts shows the new alarm time, since before the edit it held the
		// three-hour alarm.
		waitFor("the new row", () -> {
			PinRequest moved = row(ts);
			return moved != null && moved.getAlarmTime() == picked - FIVE_MIN;
		});
		PinRequestDAO dao = new PinRequestDAO(app);
		dao.open();
		// Only one row remains, keyed by the original timestamp. assertOnlyPinAlarm then confirms
		// the old alarm was replaced rather than added to.
		assertEquals(List.of(ts), dao.getAllPinTimeStamp());
		dao.close();
		assertOnlyPinAlarm(picked - FIVE_MIN);
		started(screen, HomeActivity.class);
	}
}
