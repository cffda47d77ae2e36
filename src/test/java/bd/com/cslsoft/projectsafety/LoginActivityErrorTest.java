/*
 * Checks the login screen's refusals. Empty fields and a missing network are caught before any
 * request is sent, and a request to a stopped server leaves the user on the login screen with no
 * token.
 */
package bd.com.cslsoft.projectsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityErrorTest extends StandInTest {

	private LoginActivity login;

	/**
	 * Builds the activity on the first call only and reuses it, so several attempts in one test
	 * happen on one screen. Idling the main looper lets the click's work run before the error text
	 * is read.
	 */
	private String logInWith(String email, String password) {
		if (login == null) {
			login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		}
		((EditText) login.findViewById(R.id.ed_email)).setText(email);
		((EditText) login.findViewById(R.id.ed_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) login.findViewById(R.id.tv_error)).getText().toString();
	}

	@Test
	public void emptyFieldOrOfflineSendsNothing() throws Exception {
		assertEquals("Empty Field (s)", logInWith(EMAIL, ""));
		assertEquals("Empty Field (s)", logInWith("", PASSWORD));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("Check Internet Connection", logInWith(EMAIL, PASSWORD));
		// Gives any request that might have left on another thread time to reach the server before
		// its log is checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, server.received.size());
		assertNull(prefs.getToken());
		assertFalse(login.isFinishing());
	}

	@Test
	public void failedRequestStaysOnLogin() throws Exception {
		// With the server stopped the request fails, and the test waits for the retry toast rather
		// than the error field.
		server.stop();
		logInWith(EMAIL, PASSWORD);
		waitFor("the failed request", () -> "Please try again.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(prefs.getToken());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
