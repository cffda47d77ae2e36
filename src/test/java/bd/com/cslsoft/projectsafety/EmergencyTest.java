/*
 * Drives the emergency path from HomeActivity, started either by a double tap on the emergency
 * image or by an intent flagged as a power-button press. Both start AutoSnap for a result;
 * AutoSnap takes its picture once its surface exists and then finishes. The emergency request
 * follows three seconds later on the main looper, carrying the JPEG, the GPS position fixed in
 * home and a timezone, and a 600 ms vibration is recorded. With no active network the tap launches
 * nothing.
 */
package bd.com.cslsoft.projectsafety;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import bd.com.cslsoft.projectsafety.camera.AutoSnap;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Installs the JpegCamera shadow so the picture AutoSnap takes is the JpegCamera.PHOTO bytes
 * compared in snapAndPost.
 */
@Config(shadows = StandInTest.JpegCamera.class)
public class EmergencyTest extends StandInTest {

	/**
	 * Logs in and fixes the last GPS position before the activity is built, because the posted
	 * latitude and longitude are compared with these values.
	 */
	private HomeActivity home(boolean powerButtonPress) throws Exception {
		loggedIn(EMAIL);
		lastKnownGps(23.8103, 90.4125);
		Intent intent = new Intent(app, HomeActivity.class);
		if (powerButtonPress) {
			intent.putExtra("powerButtonPress", true);
		}
		return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
	}

	private static void doubleTap(View view) {
		long t = SystemClock.uptimeMillis();
		// Offsets in ms: down at 0, up at 10, down at 60, up at 70. The downTime index i & 2 maps
		// events 0 and 1 to times[0] and events 2 and 3 to times[2], so each up carries the down
		// time of its own tap.
		int[] times = {0, 10, 60, 70};
		for (int i = 0; i < 4; i++) {
			int action = i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
			view.dispatchTouchEvent(MotionEvent.obtain(t + times[i & 2], t + times[i], action, 5, 5, 0));
		}
	}

	/** AutoSnap takes the photo; three seconds later it is posted with the position. */
	private void snapAndPost(HomeActivity home) throws Exception {
		Intent snap = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(AutoSnap.class.getName(), snap.getComponent().getClassName());
		AutoSnap autoSnap = Robolectric.buildActivity(AutoSnap.class, snap).setup().get();
		// Robolectric's SurfaceView makes no surface: tell the callbacks, as a device does once it has one.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
				(SurfaceView) autoSnap.findViewById(R.id.surface_camera)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// AutoSnap has already finished, yet nothing is posted: the post waits on the main looper,
		// and only idling three seconds releases it.
		assertTrue(autoSnap.isFinishing());
		assertNull(last("emergency"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		Map<String, String> sent = received("emergency");
		assertArrayEquals(JpegCamera.PHOTO, Base64.decode(sent.get("userfile"), Base64.DEFAULT));
		assertEquals("23.8103", sent.get("latitude"));
		assertEquals("90.4125", sent.get("longitude"));
		assertNotNull(sent.get("emergency_timezone"));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// Polled with waitFor, so the test passes only once a vibration of exactly 600 ms has been
		// recorded.
		waitFor("the vibration", () -> shadowOf(vibrator).getMilliseconds() == 600);
	}

	@Test
	public void doubleTapPostsPhotoAndPosition() throws Exception {
		HomeActivity home = home(false);
		doubleTap(home.findViewById(R.id.img_emergencytap));
		snapAndPost(home);
	}

	@Test
	public void powerButtonPressPostsPhotoAndPosition() throws Exception {
		snapAndPost(home(true));
	}

	@Test
	public void offlineDoubleTapTakesNoPhoto() throws Exception {
		HomeActivity home = home(false);
		// Clearing the active network makes the device look offline, and the tap must then start
		// no AutoSnap.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		doubleTap(home.findViewById(R.id.img_emergencytap));
		assertNull(shadowOf(home).getNextStartedActivityForResult());
	}
}
