/*
 * Tests GPSTagActivity, which waits fifteen seconds before reading the last known GPS position and
 * posting it as a gpstag; its home button then opens HomeActivity. A token the server rejects is
 * cleared and the login screen opened. Stopping the screen before the wait ends postpones the read
 * until it is resumed. With no fix or no network, the wait ends with its dialog closed and nothing
 * sent. ReGPSTagActivity instead posts once as soon as it is created and finishes.
 */
package bd.com.cslsoft.projectsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class GpsTagTest extends StandInTest {

	@Before
	public void position() throws Exception {
		loggedIn(EMAIL);
		lastKnownGps(23.8103, 90.4125);
	}

	/**
	 * At 14 seconds nothing has been posted yet; one more second reaches the 15-second mark.
	 */
	private GPSTagActivity tagAfter15Seconds() {
		GPSTagActivity gpsTag = Robolectric.buildActivity(GPSTagActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
		assertNull(last("gpstag"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return gpsTag;
	}

	@Test
	public void postsThePositionAfter15SecondsAndGoesHome() throws Exception {
		GPSTagActivity gpsTag = tagAfter15Seconds();
		Map<String, String> tag = received("gpstag");
		assertEquals("23.8103", tag.get("latitude"));
		assertEquals("90.4125", tag.get("longitude"));

		gpsTag.findViewById(R.id.btn_home_gpstag).performClick();
		Intent home = shadowOf(gpsTag).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(gpsTag.isFinishing());
	}

	@Test
	public void invalidTokenIsDroppedForLogin() throws Exception {
		prefs.setToken("bogus");
		GPSTagActivity gpsTag = tagAfter15Seconds();
		waitFor("the token to be dropped", () -> prefs.getToken() == null);
		assertEquals(LoginActivity.class.getName(), shadowOf(gpsTag).getNextStartedActivity().getComponent().getClassName());
		assertTrue(gpsTag.isFinishing());
	}

	@Test
	public void leavingBefore15SecondsPostponesTheReadUntilTheScreenIsBack() throws Exception {
		ActivityController<GPSTagActivity> screen = Robolectric.buildActivity(GPSTagActivity.class).setup();
		// Stopped before the 15 seconds pass, the screen must not ask the GPS provider for a
		// position while it is away.
		screen.pause().stop();
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		screen.restart().resume();
		// After the restart the full 15 seconds run again before the position is posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals("23.8103", received("gpstag").get("latitude"));
	}

	@Test
	public void withNoFixOrOfflineTheWaitEndsWithNothingSent() {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		tagAfter15Seconds();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		lastKnownGps(23.8103, 90.4125);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tagAfter15Seconds();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(last("gpstag"));
	}

	@Test
	public void reGpsTagPostsThePositionOnceAndFinishes() throws Exception {
		ReGPSTagActivity reTag = Robolectric.buildActivity(ReGPSTagActivity.class).setup().get();
		assertTrue(reTag.isFinishing());
		Map<String, String> tag = received("gpstag");
		assertEquals("23.8103", tag.get("latitude"));
		assertEquals("90.4125", tag.get("longitude"));
		// Exactly one gpstag, so the position is posted only once.
		assertEquals(1, count("gpstag"));
	}
}
