package bd.com.cslsoft.projectsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import bd.com.cslsoft.projectsafety.sqlite.model.Event;
import bd.com.cslsoft.projectsafety.utility.ExtraKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class EditEventActivityTest extends StandInTest {
	private static final long EVENT_TS = 1700000000000L, TRAVEL_TS = 1700000100000L;
	private final Date tomorrow = new Date(System.currentTimeMillis() + 86400000L);

	private EditEventActivity listed(int rows) throws Exception {
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow);
		post("event", "event_timestamp", "" + EVENT_TS, "event_date", day, "event_time", "14:05:00",
				"event_timezone", "+06:00");
		post("event", "event_timestamp", "" + EVENT_TS, "event_name", "Dentist", "event_description", "Checkup");
		post("travel", "travel_timestamp", "" + TRAVEL_TS, "travel_date", day, "travel_time", "09:30:00",
				"travel_timezone", "+06:00");
		post("travel", "travel_timestamp", "" + TRAVEL_TS, "destination", "Sylhet", "route", "N2", "travellers", "Bob");
		EditEventActivity edit = Robolectric.buildActivity(EditEventActivity.class).setup().get();
		TableLayout table = edit.findViewById(R.id.tl_events);
		waitFor("the list", () -> table.getChildCount() == rows * 2);
		return edit;
	}

	private View cell(EditEventActivity edit, int row, int column) {
		TableLayout table = edit.findViewById(R.id.tl_events);
		return ((TableRow) table.getChildAt(row * 2)).getChildAt(column);
	}

	private Event editOpens(EditEventActivity edit, int row, Class<?> screen) {
		cell(edit, row, 2).performClick();
		Intent next = shadowOf(edit).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return (Event) next.getSerializableExtra(ExtraKey.EVENT_OBJ_KEY);
	}

	@Test
	public void listsEventsAndTravelsAndEditOpensTheirScreens() throws Exception {
		loggedIn(EMAIL);
		EditEventActivity edit = listed(2);
		assertEquals(View.GONE, edit.findViewById(R.id.tv_no_more_event).getVisibility());
		assertEquals("Dentist", ((TextView) cell(edit, 0, 0)).getText().toString());
		assertEquals("Sylhet", ((TextView) cell(edit, 1, 0)).getText().toString());
		assertEquals(R.drawable.ic_action_cal, shadowOf(((ImageView) cell(edit, 0, 1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_action_glob, shadowOf(((ImageView) cell(edit, 1, 1)).getDrawable()).getCreatedFromResId());

		prefs.setPinAuthority(true);
		Event event = editOpens(edit, 0, EventActivityForDateTime.class);
		assertEquals(EVENT_TS, event.getTimeStamp());
		assertEquals(new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(tomorrow), event.getDate());
		assertEquals("02:05 PM", event.getTime());
		Event travel = editOpens(edit, 1, TravelActivityForDateTime.class);
		assertEquals("N2", travel.getDescription());
		assertEquals("Bob", travel.getDetails());

		prefs.setPinAuthority(false);
		assertEquals("Dentist", editOpens(edit, 0, EventActivityForDateTimeUnauthorPin.class).getName());
		assertEquals("09:30 AM", editOpens(edit, 1, TravelActivityForDateTimeUnauthorPin.class).getTime());
	}

	@Test
	public void emptyListShowsNoMoreEvents() throws Exception {
		loggedIn(EMAIL);
		EditEventActivity edit = Robolectric.buildActivity(EditEventActivity.class).setup().get();
		View none = edit.findViewById(R.id.tv_no_more_event);
		waitFor("the empty list", () -> none.getVisibility() == View.VISIBLE);
		assertEquals(prefs.getToken(), received("get_events").get("token"));
	}

	@Test
	public void deleteCancelsRequestAndAlarmOnlyWithPinAuthority() throws Exception {
		loggedIn(EMAIL);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (long ts : new long[] {EVENT_TS, TRAVEL_TS}) {
			pinAlarm(ts, tomorrow.getTime());
		}
		pinRow(EVENT_TS, tomorrow.getTime(), "event", true);
		EditEventActivity edit = listed(2);

		prefs.setPinAuthority(false);
		cell(edit, 0, 3).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(last("request_cancel"));
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

		prefs.setPinAuthority(true);
		cell(edit, 0, 3).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("event", received("request_cancel").get("req_type"));
		assertEquals("" + EVENT_TS, last("request_cancel").get("req_timestamp"));
		TableLayout table = edit.findViewById(R.id.tl_events);
		waitFor("the row to go", () -> table.getChildCount() == 2);
		assertEquals("Sylhet", ((TextView) cell(edit, 0, 0)).getText().toString());
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals((int) TRAVEL_TS, shadowOf(shadowOf(alarms).getScheduledAlarms().get(0).operation).getRequestCode());
	}
}
