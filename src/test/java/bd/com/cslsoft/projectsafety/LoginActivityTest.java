/*
 * Logs in through the screen against the local server and checks what was sent, what was stored
 * and which screen opened next.
 */
package bd.com.cslsoft.projectsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;

public class LoginActivityTest extends StandInTest {

	@Test
	public void logInStoresTokenAndOpensHomeToSyncEvents() throws Exception {
		LoginActivity login = logInOnScreen(EMAIL, PASSWORD);
		// The reply arrives on another thread, so waitFor idles the looper until the login screen
		// finishes.
		waitFor("login", login::isFinishing);

		Map<String, String> sent = received("login");
		assertEquals(EMAIL, sent.get("email"));
		assertEquals("android", sent.get("device_type"));
		assertNotNull(prefs.getToken());
		// EMAIL's account is started with the lite flag false, so the stored flag must be false.
		assertTrue(!prefs.isLiteVersion());

		Intent home = shadowOf(login).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("getAlarm", home.getStringExtra("doSychEvents"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		LoginActivity login = logInOnScreen(EMAIL, "wrong");
		TextView error = login.findViewById(R.id.tv_error);
		// The error text starts empty and is filled only when the refusal arrives.
		waitFor("the refusal", () -> error.getText().length() > 0);
		assertEquals("Invalid Email or Password!", error.getText().toString());
		assertNull(prefs.getToken());
	}
}
