/*
 * Checks the UnauthorPin variants of the event and travel screens. Each screen opens with an Event
 * extra and rejects a past date or time, an empty time and empty required fields. Every valid path
 * must end at EditEventActivity, with nothing posted to the server, no pin row stored and no alarm
 * scheduled.
 */
package bd.com.cslsoft.projectsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import bd.com.cslsoft.projectsafety.sqlite.dao.PinRequestDAO;
import bd.com.cslsoft.projectsafety.sqlite.model.Event;
import bd.com.cslsoft.projectsafety.utility.ExtraKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UnauthorPinScreensTest extends StandInTest {
	private static final String PAST = "The Notification Time cannot be past than the Current Time.";

	/**
	 * Formats today shifted by whole days as MM-dd-yyyy; for example, day(-1) gives yesterday. The
	 * long literal keeps fromToday * 86400000L from overflowing int.
	 */
	private static String day(int fromToday) {
		return new SimpleDateFormat("MM-dd-yyyy", Locale.US)
				.format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
	}

	/**
	 * Every screen gets the same event, so its prefilled fields can be asserted: the name Dentist,
	 * the description Checkup and the time 02:05 PM.
	 */
	private <T extends Activity> T open(Class<T> screen, String type, String date) {
		Event event = new Event();
		event.setTimeStamp(1700000000000L);
		event.setType(type);
		event.setDate(date);
		event.setTime("02:05 PM");
		event.setName("Dentist");
		event.setDescription("Checkup");
		event.setDetails("");
		Intent intent = new Intent(app, screen).putExtra(ExtraKey.EVENT_OBJ_KEY, event);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private void set(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	/**
	 * Three separate checks: the server got no request at all, the pin table has no timestamps and
	 * no alarm is scheduled. The DAO must be opened before it is read and closed afterwards.
	 */
	private void nothingSentOrStored() {
		assertTrue(server.received.isEmpty());
		PinRequestDAO dao = new PinRequestDAO(app);
		dao.open();
		assertTrue(dao.getAllPinTimeStamp().isEmpty());
		dao.close();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	@Test
	public void eventFormsAreCheckedAndPhotoGoesNowhere() throws Exception {
		loggedIn(EMAIL);
		EventActivityForDateTimeUnauthorPin dateTime = open(EventActivityForDateTimeUnauthorPin.class, "event", day(-1));
		dateTime.findViewById(R.id.btn_detailed_follow_up).performClick();
		dateTime.findViewById(R.id.btn_next_event_date_time).performClick();
		// Yesterday's date triggers the past-time toast.
		assertEquals(PAST, ShadowToast.getTextOfLatestToast());
		set(dateTime, R.id.ed_search_date_activity_setdatetime_event, day(1));
		set(dateTime, R.id.ed_search_time_activity_setdatetime_event, "");
		// With a future date but an empty time, next starts nothing.
		dateTime.findViewById(R.id.btn_next_event_date_time).performClick();
		assertNull(shadowOf(dateTime).getNextStartedActivity());
		set(dateTime, R.id.ed_search_time_activity_setdatetime_event, "02:05 PM");
		dateTime.findViewById(R.id.btn_next_event_date_time).performClick();

		// A future date with a valid time finally opens the details screen.
		EventActivityForDetailsUnauthorPin details = started(dateTime, EventActivityForDetailsUnauthorPin.class);
		EditText name = details.findViewById(R.id.ed_event_name_activity_event_details);
		assertEquals("Dentist", name.getText().toString());
		name.setText("");
		// With the name cleared, the no button opens nothing.
		details.findViewById(R.id.btn_no_activity_event_details).performClick();
		assertNull(shadowOf(details).getNextStartedActivity());
		name.setText("Dentist");
		details.findViewById(R.id.btn_yes_activity_event_details).performClick();
		ViewGroup content = details.findViewById(android.R.id.content);
		// The yes button adds a camera view as the last child of the content view, and its second
		// child is the Capture button.
		ViewGroup camera = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		Button shutter = (Button) camera.getChildAt(1);
		assertEquals("Capture", shutter.getText().toString());
		shutter.performClick();
		AlertDialog another = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Add another photo?", shadowOf(another).getTitle().toString());
		// Declining another photo, then idling the looper, leads to EditEventActivity.
		another.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(EditEventActivity.class.getName(),
				shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		// The captured photo was neither sent nor stored, and nothing else was either.
		nothingSentOrStored();
	}

	@Test
	public void travelFormsAreCheckedAndSendNothing() throws Exception {
		loggedIn(EMAIL);
		TravelActivityForDateTimeUnauthorPin dateTime = open(TravelActivityForDateTimeUnauthorPin.class, "travel", day(0));
		set(dateTime, R.id.ed_search_time_activity_setdatetime_travel, "12:00 AM");
		dateTime.findViewById(R.id.btn_next_travel_date_time).performClick();
		assertEquals(PAST, ShadowToast.getTextOfLatestToast());
		set(dateTime, R.id.ed_search_date_activity_setdatetime_travel, day(1));
		set(dateTime, R.id.ed_search_time_activity_setdatetime_travel, "");
		dateTime.findViewById(R.id.btn_next_travel_date_time).performClick();
		assertNull(shadowOf(dateTime).getNextStartedActivity());
		set(dateTime, R.id.ed_search_time_activity_setdatetime_travel, "02:05 PM");
		dateTime.findViewById(R.id.btn_next_travel_date_time).performClick();

		TravelActivityForRouteUnauthorPin route = started(dateTime, TravelActivityForRouteUnauthorPin.class);
		// The event's description, Checkup, prefills the route field.
		assertEquals("Checkup", ((EditText) route.findViewById(R.id.ed_route_activity_travel)).getText().toString());
		set(route, R.id.ed_destination_activity_travel, "");
		set(route, R.id.ed_route_activity_travel, "");
		// With destination and route cleared, create is refused; filling only travellers with Bob
		// is enough to go on.
		route.findViewById(R.id.btn_create_activity_travel).performClick();
		assertNull(shadowOf(route).getNextStartedActivity());
		set(route, R.id.ed_travellers_activity_travel, "Bob");
		route.findViewById(R.id.btn_create_activity_travel).performClick();
		// The flow goes to EditEventActivity rather than home, and nothing is sent.
		assertEquals(EditEventActivity.class.getName(),
				shadowOf(route).getNextStartedActivity().getComponent().getClassName());
		nothingSentOrStored();
	}
}
