package bd.com.cslsoft.projectsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import bd.com.cslsoft.projectsafety.sqlite.dao.PinRequestDAO;
import bd.com.cslsoft.projectsafety.sqlite.model.PinRequest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

@Config(shadows = EventActivityForDetailsTest.JpegCamera.class)
public class EventActivityForDetailsTest extends StandInTest {

	/** Hands the picture callback a real JPEG instead of Robolectric's empty one. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		@RealObject
		private Camera real;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
				jpeg.onPictureTaken(out.toByteArray(), real);
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
		}
	}

	private long ts;

	@Before
	public void createEvent() throws Exception {
		loggedIn(EMAIL);
		ts = System.currentTimeMillis();
		post("event", "event_timestamp", "" + ts, "event_date", "2030-01-02", "event_time", "10:00:00");
		prefs.setEventSentCode(ts);
	}

	private EventActivityForDetails open() {
		EventActivityForDetails screen = Robolectric.buildActivity(EventActivityForDetails.class).setup().get();
		((EditText) screen.findViewById(R.id.ed_event_name_activity_event_details)).setText("Party");
		((EditText) screen.findViewById(R.id.ed_event_details_activity_event_details)).setText("At Bob's");
		return screen;
	}

	/** Presses the shutter button that the camera put over the screen. */
	private static void shoot(Activity screen) {
		ArrayList<View> shutter = new ArrayList<>();
		screen.getWindow().getDecorView().findViewsWithText(shutter, "Capture", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shutter.size());
		shutter.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void anotherPhoto() {
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The photos posted on this path, each checked to be a JPEG under this timestamp key. */
	private int photos(String path, String key, long ts) {
		int n = 0;
		for (Map<String, String> request : server.received) {
			if (path.equals(request.get("path")) && request.containsKey("userfile")) {
				byte[] jpeg = Base64.decode(request.get("userfile"), Base64.DEFAULT);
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
		assertFalse(screen.isFinishing());
		shoot(screen);
		assertTrue(screen.isFinishing());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		waitFor("three photos", () -> photos("event", "event_timestamp", ts) == 3);
		assertTrue(server.received.stream().anyMatch(r -> "event".equals(r.get("path"))
				&& "Party".equals(r.get("event_name")) && ("" + ts).equals(r.get("event_timestamp"))));
		assertEquals(4, count("event"));
		started(screen, HomeActivity.class);
	}

	@Test
	public void cancelRemovesAlarmRowAndServerRequest() throws Exception {
		PinRequest pin = new PinRequest();
		pin.setReqTimestamp(ts);
		pin.setAlarmTime(ts + 3600000L);
		pin.setReqType("event");
		PinRequestDAO dao = new PinRequestDAO(app);
		dao.open();
		dao.createAnAlarm(pin);
		dao.close();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		alarms.set(AlarmManager.RTC_WAKEUP, ts + 3600000L, PendingIntent.getActivity(app, (int) ts,
				new Intent(app, PinAlartActivity.class), PendingIntent.FLAG_CANCEL_CURRENT));

		EventActivityForDetails screen = open();
		screen.findViewById(R.id.btn_cancel_activity_event_details).performClick();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		dao.open();
		assertEquals(0, dao.getAlarmTimeByReqTimestamp(ts));
		dao.close();
		Map<String, String> cancel = received("request_cancel");
		assertEquals("event", cancel.get("req_type"));
		assertEquals("" + ts, cancel.get("req_timestamp"));
		started(screen, HomeActivity.class);
		assertEquals(0, post("get_events").getJSONArray("message").length());
	}
}
