/*
 * Checks that the sign-up button opens the sign-up page in a browser, and that choosing Local
 * server in settings sends the next login to port 8080.
 */
package bd.com.cslsoft.projectsafety;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import bd.com.cslsoft.projectsafety.webservice.WebServiceStaticValue;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.BackendServer;

public class SignUpAndServerSettingsTest extends StandInTest {

	@Test
	public void signUpOpensBrowser() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_sign_up).performClick();
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(WebServiceStaticValue.SIGN_UP_URL, browser.getDataString());
	}

	@Test
	public void pickedServerTakesTheLogin() throws Exception {
		// The default server is stopped, so a login can succeed only at the one on 8080, which
		// holds the same account.
		server.stop();
		BackendServer local = BackendServer.start(8080, EMAIL + ":" + PASSWORD + ":" + PIN + ":false");
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			shadowOf(login).clickMenuItem(1);
			SettingsActivity settings = started(login, SettingsActivity.class);
			pickFirstPreference(settings, 2, "Local server");
			assertEquals("http://localhost:8080/", prefs.getBasedURL());

			login = logInOnScreen(EMAIL, PASSWORD);
			waitFor("the login", login::isFinishing);
			assertEquals(EMAIL, local.received.get(0).get("email"));
		} finally {
			local.stop();
		}
	}
}
