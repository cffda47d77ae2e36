/*
 * Base class for the app tests. Before each test it starts a BackendServer on a free loopback port
 * with two accounts, points the prefServerURL preference at it and makes a SharedPrefsHandler;
 * after each test it stops the server. Subclasses use post and loggedIn to act as another client
 * of the server, and waitFor, repliesTaken and received to wait for replies that arrive on real
 * threads. The screen helpers click through menus, dialogs and the camera, and the JpegCamera
 * shadow gives picture callbacks real JPEG bytes.
 */
package bd.com.cslsoft.projectsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import bd.com.cslsoft.projectsafety.sqlite.dao.PinRequestDAO;
import bd.com.cslsoft.projectsafety.sqlite.model.PinRequest;
import bd.com.cslsoft.projectsafety.utility.DateUtility;
import bd.com.cslsoft.projectsafety.utility.SharedPrefsHandler;
import bd.com.cslsoft.projectsafety.webservice.WebServiceStaticValue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import standin.BackendServer;

/**
 * Runs each test against the backend stand-in of stubs/ on a free loopback port, with the
 * server setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	/**
	 * EMAIL's account has the lite flag false and LITE_EMAIL's has it true; both use PASSWORD and
	 * PIN.
	 */
	protected static final String EMAIL = "ann@example.com";
	protected static final String PASSWORD = "secret";
	protected static final String PIN = "2468";
	protected static final String LITE_EMAIL = "lee@example.com";

	/** Hands the picture callback a real JPEG, {@link #PHOTO}, instead of Robolectric's empty one. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/** The JPEG that each picture is. */
		public static final byte[] PHOTO = encode();
		/** The camera whose preview started last. */
		public static Camera previewed;

		@RealObject
		private Camera real;

		private static byte[] encode() {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				// A blank 40 by 30 RGB image, written as JPEG by ImageIO.
				ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
			} catch (IOException e) {
				// Rethrown as an AssertionError so a failure surfaces as an error instead of an
				// empty picture.
				throw new AssertionError(e);
			}
			return out.toByteArray();
		}

		@Implementation
		@Override
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			// Only the jpeg callback is called; shutter and raw are ignored. Each call gets a
			// clone, so no receiver can change PHOTO.
			jpeg.onPictureTaken(PHOTO.clone(), real);
		}

		@Implementation
		@Override
		protected void startPreview() {
			super.startPreview();
			// Stored after the normal preview start, so tests can reach the camera a screen
			// opened.
			previewed = real;
		}
	}

	protected BackendServer server;
	protected Application app;
	protected SharedPrefsHandler prefs;

	@Before
	public void startStandIn() {
		// Port 0 lets the server pick a free port. Each account is email:password:PIN:lite flag.
		server = BackendServer.start(0, EMAIL + ":" + PASSWORD + ":" + PIN + ":false",
				LITE_EMAIL + ":" + PASSWORD + ":" + PIN + ":true");
		app = RuntimeEnvironment.getApplication();
		// commit writes the URL at once, before the app under test reads its settings.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("prefServerURL", "http://127.0.0.1:" + server.port() + "/").commit();
		prefs = new SharedPrefsHandler(app);
	}

	@After
	public void stopStandIn() {
		server.stop();
	}

	/** Logs in at the stand-in, stores the token and lite flag as LoginActivity does. */
	protected void loggedIn(String email) throws Exception {
		JSONObject reply = post("login", "email", email, "password", PASSWORD, "device_type", "test");
		// Both values come from the login reply, so the token is whatever the server handed out.
		prefs.setToken(reply.getString("token"));
		prefs.setIsLiteVersion(reply.getString("is_lite_version"));
	}

	/** Posts straight to the stand-in, as another device of the user would. */
	protected JSONObject post(String path, String... keysAndValues) throws Exception {
		// The body is form-encoded with the API key first. Values are URL-encoded but keys are
		// not, so keys must be plain.
		StringBuilder body = new StringBuilder("key=" + WebServiceStaticValue.API_KEY);
		// A login has no token yet, which is why loggedIn can call post before setting one; any
		// other path needs a token set.
		if (!path.equals("login")) {
			body.append("&token=").append(URLEncoder.encode(prefs.getToken(), "UTF-8"));
		}
		// keysAndValues holds key, value pairs; an odd count makes the last key read past the end
		// of the array.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.append('&').append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(
				"http://127.0.0.1:" + server.port() + "/" + path).openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		in.transferTo(reply);
		// Clearing the log after each reply keeps this request out of it, so received, last and
		// count see only requests the app makes afterwards.
		server.received.clear();
		return new JSONObject(reply.toString("UTF-8"));
	}

	/** Runs the main looper until the condition holds: replies come from a real thread. */
	protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds with 20 ms sleeps, about 10 s, before failing. Each round first idles
		// the main looper so callbacks posted from other threads run.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("Timed out waiting for " + what);
	}

	/** Runs the main looper until the replies to the requests made so far have been handed on. */
	protected void repliesTaken() throws InterruptedException {
		AtomicBoolean after = new AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after every
		// task queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> after.set(true));
		waitFor("the replies", after::get);
		// A final idle delivers the results those tasks posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last request that the stand-in received on this path, waiting for it to come. */
	protected Map<String, String> received(final String path) throws InterruptedException {
		// Waits until some request on this path has arrived, within waitFor's limit.
		waitFor("a request to " + path, () -> last(path) != null);
		return last(path);
	}

	protected Map<String, String> last(String path) {
		Map<String, String> found = null;
		// The loop keeps overwriting found, so the latest matching request wins; null means none
		// since the last post.
		for (Map<String, String> request : server.received) {
			if (path.equals(request.get("path"))) {
				found = request;
			}
		}
		return found;
	}

	protected int count(String path) {
		int n = 0;
		for (Map<String, String> request : server.received) {
			if (path.equals(request.get("path"))) {
				n++;
			}
		}
		return n;
	}

	/** The activity that the given one started, created as Android would from its Intent. */
	protected <T extends Activity> T started(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// Building from the intent passes its extras to the new activity, as LogoutTest needs for
		// doCancelAllPinAlarm.
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** A new login screen with these typed in and Log in pressed. */
	protected static LoginActivity logInOnScreen(String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.ed_email)).setText(email);
		((EditText) login.findViewById(R.id.ed_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// Returns right after the click, before any reply arrives; callers wait with waitFor.
		return login;
	}

	/** Clicks the badge over the home logo, then the menu entry. */
	protected static void menu(HomeActivity home, int position, String entry) {
		// The badge is the second child of the frame that holds the logo.
		ViewGroup frame = (ViewGroup) home.findViewById(R.id.ll_logo).getParent();
		frame.getChildAt(1).performClick();
		ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_manu_list);
		// The label check stops the test if the menu order changes, instead of clicking the wrong
		// entry.
		assertEquals(entry, list.getAdapter().getItem(position));
		list.performItemClick(null, position, position);
	}

	/** Opens the first preference of the settings and picks its entry at this position. */
	protected static void pickFirstPreference(PreferenceActivity settings, int position, String entry) {
		// Clicks row 0 of the settings list, then idles so its choice dialog shows before it is
		// read.
		settings.getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog entries = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(entry, shadowOf(entries).getItems()[position].toString());
		shadowOf(entries).clickOnItem(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the PIN in the latest PIN dialog and presses its button; returns the dialog. */
	protected static AlertDialog enterPin(String pin) {
		// Relies on the PIN dialog being the latest dialog shown.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.ed_pin_dialog)).setText(pin);
		dialog.findViewById(R.id.btn_pin_dialog).performClick();
		return dialog;
	}

	/** Types the date and time so many minutes ahead into these fields; returns that time. */
	protected static long typeTime(Activity screen, int dateField, int timeField, int minutes) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		// Seconds and milliseconds are zeroed because the fields hold only date, hour and minute.
		// Called at 10:15:42 with 5, it types 10:20 and returns 10:20:00.000 of that day.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		((EditText) screen.findViewById(dateField))
				.setText(new SimpleDateFormat("MM-dd-yyyy").format(c.getTime()));
		((EditText) screen.findViewById(timeField))
				.setText(DateUtility.getVisualTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
		return c.getTimeInMillis();
	}

	/** Presses the shutter button that the camera put over the screen. */
	protected static void shoot(Activity screen) {
		ArrayList<View> shutter = new ArrayList<>();
		// The shutter is found by its text Capture, and exactly one such view must exist.
		screen.getWindow().getDecorView().findViewsWithText(shutter, "Capture", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shutter.size());
		shutter.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Says Yes to the offer of another photo. */
	protected static void anotherPhoto() {
		// The offer must be the latest dialog and showing; its positive button answers Yes.
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Gives the location stand-in this last known GPS position. */
	protected void lastKnownGps(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Setting this on the shadow makes getLastKnownLocation for GPS return this position.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** The pin_request row of this request, or null. */
	protected PinRequest row(long reqTimestamp) {
		PinRequestDAO dao = new PinRequestDAO(app);
		dao.open();
		// 0 from getAlarmTimeByReqTimestamp means no row, so null is returned without a second
		// lookup.
		long alarm = dao.getAlarmTimeByReqTimestamp(reqTimestamp);
		PinRequest found = alarm == 0 ? null : dao.getAnAlarmReqObject(alarm);
		dao.close();
		return found;
	}

	/** Saves a pin_request row of this request and type. */
	protected void pinRow(long reqTimestamp, long alarmTime, String type, boolean active) {
		PinRequest pin = new PinRequest();
		pin.setReqTimestamp(reqTimestamp);
		pin.setAlarmTime(alarmTime);
		pin.setReqType(type);
		// Only request time, alarm time, type and active are set; the other fields are left unset.
		pin.setActive(active);
		PinRequestDAO dao = new PinRequestDAO(app);
		dao.open();
		dao.createAnAlarm(pin);
		dao.close();
	}

	/**
	 * Sets the request's alarm as HomeActivity.setPinAlarm does; its flag has the value of
	 * PendingIntent.FLAG_CANCEL_CURRENT.
	 */
	protected void pinAlarm(long reqTimestamp, long alarmTime) {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The request code is reqTimestamp cast to int, so two request times one apart give two
		// distinct alarms, as LogoutTest relies on.
		alarms.set(AlarmManager.RTC_WAKEUP, alarmTime, PendingIntent.getActivity(app, (int) reqTimestamp,
				new Intent(app, PinAlartActivity.class), Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
