/*
 * Tests EventActivityForDetails, which adds a name and description to an event already sent;
 * before each test that event is posted to the server and its timestamp stored as the event sent
 * code. No sends the details and goes home. Yes sends them and then takes up to three photos
 * through the camera overlay, each posted as a JPEG under the same event_timestamp. Cancel removes
 * the pin alarm, the pin row and the server's event. Other tests check that leaving the preview
 * releases the camera, and that a cancel after a failed save shows only one failure toast.
 */
package bd.com.cslsoft.projectsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;

import bd.com.cslsoft.projectsafety.sqlite.dao.PinRequestDAO;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * Shadows the camera with JpegCamera so every picture taken here can be checked as a JPEG in
 * photos.
 */
@Config(shadows = StandInTest.JpegCamera.class)
public class EventActivityForDetailsTest extends StandInTest {

	private long ts;

	@Before
	public void createEvent() throws Exception {
		loggedIn(EMAIL);
		ts = System.currentTimeMillis();
		post("event", "event_timestamp", "" + ts, "event_date", "2030-01-02", "event_time", "10:00:00");
		// Every check below compares the event_timestamp sent with ts, the value stored here.
		prefs.setEventSentCode(ts);
	}

	private EventActivityForDetails open() {
		EventActivityForDetails screen = Robolectric.buildActivity(EventActivityForDetails.class).setup().get();
		((EditText) screen.findViewById(R.id.ed_event_name_activity_event_details)).setText("Party");
		((EditText) screen.findViewById(R.id.ed_event_details_activity_event_details)).setText("At Bob's");
		return screen;
	}

	/** The photos posted on this path, each checked to be a JPEG under this timestamp key. */
	private int photos(String path, String key, long ts) {
		int n = 0;
		for (Map<String, String> request : server.received) {
			if (path.equals(request.get("path")) && request.containsKey("userfile")) {
				byte[] jpeg = Base64.decode(request.get("userfile"), Base64.DEFAULT);
				// 0xFF 0xD8 is the JPEG start-of-image marker, so each upload must be a real JPEG
				// and not an empty body.
				assertEquals((byte) 0xFF, jpeg[0]);
				assertEquals((byte) 0xD8, jpeg[1]);
				assertEquals("" + ts, request.get(key));
				n++;
			}
		}
		return n;
	}

	@Test
	public void noSendsNameAndDescriptionAndGoesHome() throws Exception {
		EventActivityForDetails screen = open();
		screen.findViewById(R.id.btn_no_activity_event_details).performClick();
		waitFor("home", screen::isFinishing);
		Map<String, String> sent = received("event");
		assertEquals("" + ts, sent.get("event_timestamp"));
		assertEquals("Party", sent.get("event_name"));
		assertEquals("At Bob's", sent.get("event_description"));
		started(screen, HomeActivity.class);
	}

	@Test
	public void yesSendsDetailsAndUpToThreePhotosThenGoesHome() throws Exception {
		EventActivityForDetails screen = open();
		screen.findViewById(R.id.btn_yes_activity_event_details).performClick();
		shoot(screen);
		anotherPhoto();
		shoot(screen);
		anotherPhoto();
		// After two photos and two Yes answers the screen stays open; the third photo ends it,
		// because at most three are taken.
		assertFalse(screen.isFinishing());
		shoot(screen);
		assertTrue(screen.isFinishing());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		waitFor("three photos", () -> photos("event", "event_timestamp", ts) == 3);
		assertTrue(server.received.stream().anyMatch(r -> "event".equals(r.get("path"))
				&& "Party".equals(r.get("event_name")) && ("" + ts).equals(r.get("event_timestamp"))));
		// Four event requests in all, of which three carry photos.
		assertEquals(4, count("event"));
		started(screen, HomeActivity.class);
	}

	@Test
	public void leavingTheOpenCameraReleasesIt() throws Exception {
		EventActivityForDetails screen = open();
		screen.findViewById(R.id.btn_yes_activity_event_details).performClick();
		ViewGroup content = screen.findViewById(android.R.id.content);
		// The camera preview is the first child of the last view added to the content, which is
		// the overlay put over the screen.
		SurfaceView preview = (SurfaceView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
		// Robolectric's SurfaceView makes no surface: tell the callbacks, as a device does.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// While the preview is shown the camera stays held; it must be released once the surface
		// is destroyed after leaving.
		assertFalse(shadowOf(JpegCamera.previewed).isReleased());

		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
		assertTrue(shadowOf(JpegCamera.previewed).isReleased());
	}

	@Test
	public void cancelRemovesAlarmRowAndServerRequest() throws Exception {
		// A pin row and an alarm one hour after ts, the state an accepted event leaves, so cancel
		// has something to remove.
		pinRow(ts, ts + 3600000L, "event", false);
		pinAlarm(ts, ts + 3600000L);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

		EventActivityForDetails screen = open();
		screen.findViewById(R.id.btn_cancel_activity_event_details).performClick();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		PinRequestDAO dao = new PinRequestDAO(app);
		dao.open();
		// The assertion expects 0 once the row for ts has been removed.
		assertEquals(0, dao.getAlarmTimeByReqTimestamp(ts));
		dao.close();
		Map<String, String> cancel = received("request_cancel");
		assertEquals("event", cancel.get("req_type"));
		assertEquals("" + ts, cancel.get("req_timestamp"));
		started(screen, HomeActivity.class);
		// The server's list of events is empty afterwards, so the cancel reached it.
		assertEquals(0, post("get_events").getJSONArray("message").length());
	}

	@Test
	public void cancelAfterAFailedSaveTellsOfNoSecondFailure() throws Exception {
		// The bogus token makes the save fail with one toast. The cancel that follows must still
		// be sent, but it must add no second toast.
		prefs.setToken("bogus");
		EventActivityForDetails screen = open();
		screen.findViewById(R.id.btn_no_activity_event_details).performClick();
		waitFor("the failure", () -> ShadowToast.shownToastCount() == 1);
		screen.findViewById(R.id.btn_cancel_activity_event_details).performClick();
		received("request_cancel");
		// Called before the toasts are counted, so the cancel's reply has been dealt with and a
		// late second toast would be seen.
		repliesTaken();
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
