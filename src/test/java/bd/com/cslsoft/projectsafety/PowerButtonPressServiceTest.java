/*
 * Checks that PowerButtonPressService turns three screen toggles into a HomeActivity start. It
 * does so only with a token, not during a call or just after one, and each new service instance
 * counts from zero. press sends alternating screen broadcasts and idles the main looper after
 * each, so the service's receiver handles one before the next arrives.
 */
package bd.com.cslsoft.projectsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class PowerButtonPressServiceTest extends StandInTest {

	private ServiceController<PowerButtonPressService> service;

	@Before
	public void freshService() {
		startService();
	}

	private void startService() {
		// Destroys the previous service first so its receiver stops counting the broadcasts meant
		// for the new one.
		if (service != null) {
			service.destroy();
		}
		service = Robolectric.buildService(PowerButtonPressService.class).create();
	}

	private void press(int times) {
		for (int i = 0; i < times; i++) {
			// i restarts at 0 on each call, so every call begins with SCREEN_OFF; press(2)
			// followed by press(1) sends off, on, off.
			app.sendBroadcast(new Intent(i % 2 == 0 ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void threeQuickPressesOpenHomeForEmergency() {
		prefs.setToken("token");
		press(2);
		assertNull(shadowOf(app).getNextStartedActivity());
		press(1);
		Intent home = shadowOf(app).getNextStartedActivity();
		assertNotNull(home);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("powerButtonPress", false));
		// The service starts the activity from outside any activity, so the intent must carry
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void noTokenStartsNothing() {
		press(3);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void callBlocksPressesUntilThreeSecondsAfterItEnds() {
		prefs.setToken("token");
		TelephonyManager telephony = (TelephonyManager) service.get().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		press(3);
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Two seconds after the call ends, a press still does nothing. One second later, three
		// presses open home, so the block lasts about 3 s after the call goes idle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		press(1);
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		press(3);
		assertNotNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aCallRingingSoonAfterTheLastStillBlocksPresses() {
		prefs.setToken("token");
		TelephonyManager telephony = (TelephonyManager) service.get().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// The second ring comes 2 s after the first call ended, inside the 3 s block, and presses
		// 2 s later are still ignored.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		press(3);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aNewServiceCountsPressesFromZero() {
		press(2);
		// Two presses on the old service plus one on the new one would make three; nothing starts,
		// so the new service does not inherit the count.
		startService();
		prefs.setToken("token");
		press(1);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
