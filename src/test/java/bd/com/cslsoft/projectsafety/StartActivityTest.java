/*
 * Checks StartActivity's routing. Every launch must start PowerButtonPressService and finish
 * itself. After that, a launcher intent leads to the login screen before login and to the home
 * screen after it. The intent sent on boot starts the service only.
 */
package bd.com.cslsoft.projectsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartActivityTest extends StandInTest {

	/**
	 * Both tests share this helper, so the service start and the finishing are asserted on every
	 * launch, whatever route follows.
	 */
	private StartActivity launch(Intent intent) {
		StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
		assertEquals(PowerButtonPressService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(start.isFinishing());
		return start;
	}

	@Test
	public void launchRoutesByStoredToken() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		started(launch(launcher), LoginActivity.class);
		loggedIn(EMAIL);
		started(launch(launcher), HomeActivity.class);
	}

	@Test
	public void bootStartsOnlyTheService() throws Exception {
		loggedIn(EMAIL);
		// The boot broadcast reaches the app's receiver only once the main looper is idled, and
		// the receiver then starts StartActivity.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent boot = shadowOf(app).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), boot.getComponent().getClassName());
		// This boolean extra marks the boot path, and the same intent is handed back to
		// StartActivity below.
		assertTrue(boot.getBooleanExtra("OnBootReceiver", false));

		StartActivity start = launch(boot);
		// Both the activity's queue and the application's queue are checked, so no screen was
		// opened by either.
		assertNull(shadowOf(start).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
