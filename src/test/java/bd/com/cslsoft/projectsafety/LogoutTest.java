/*
 * Every test starts from seedTwoPinAlarms, so the checks in assertLoggedOut pass only if the path
 * under test removed what the seed made. The paths are a forced logout by intent extra, the
 * logo-badge menu, the options menu and a token the server rejects.
 */
package bd.com.cslsoft.projectsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import bd.com.cslsoft.projectsafety.sqlite.dao.PinRequestDAO;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/** Every way out drops the token; the logouts also cancel each pin alarm and clear pin_request. */
public class LogoutTest extends StandInTest {

	private ShadowAlarmManager alarms;

	@Before
	public void seedTwoPinAlarms() throws Exception {
		loggedIn(EMAIL);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		alarms = shadowOf(am);
		long now = System.currentTimeMillis();
		// Runs twice, for now and now + 1. Each alarm's request code is its request time cast to
		// int, so the two alarms differ and both stay scheduled, as the count of 2 shows.
		for (long ts = now; ts < now + 2; ts++) {
			pinRow(ts, ts + 3600000, "event", true);
			pinAlarm(ts, ts + 3600000);
		}
		assertEquals(2, alarms.getScheduledAlarms().size());
	}

	private void assertLoggedOut() {
		// A new DAO reads the table as the app left it; getAllPinTimeStamp lists request times of
		// active rows, and both seeded rows are active.
		PinRequestDAO dao = new PinRequestDAO(app);
		dao.open();
		List<Long> rows = dao.getAllPinTimeStamp();
		dao.close();
		assertEquals(0, rows.size());
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertNull(prefs.getToken());
	}

	@Test
	public void forcedLogoutCancelsAlarms() {
		// The extra alone, with no click, makes LoginActivity do the cleanup while it is set up.
		Intent forced = new Intent(app, LoginActivity.class).putExtra("doCancelAllPinAlarm", "doCancelAllPinAlarm");
		Robolectric.buildActivity(LoginActivity.class, forced).setup();
		assertLoggedOut();
	}

	@Test
	public void homeMenuLogsOut() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Position 2 of the logo-badge menu must read Log out.
		menu(home, 2, "Log out");
		assertLoggedOut();
		started(home, LoginActivity.class);
	}

	@Test
	public void optionsMenuLogsOut() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Picks the options menu item with id 3.
		shadowOf(home).clickMenuItem(3);
		assertLoggedOut();
		started(home, LoginActivity.class);
	}

	@Test
	public void expiredTokenForcesLogout() throws Exception {
		// The server does not know this token, so HomeActivity's token check fails and the
		// activity finishes.
		prefs.setToken("bogus");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor("the token check", home::isFinishing);
		assertNull(prefs.getToken());
		LoginActivity login = started(home, LoginActivity.class);
		// The cleanup happens only when started() builds the login screen from this intent, so
		// assertLoggedOut must come after it.
		assertTrue(login.getIntent().hasExtra("doCancelAllPinAlarm"));
		assertLoggedOut();
	}
}
