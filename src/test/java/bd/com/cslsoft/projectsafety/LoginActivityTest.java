package bd.com.cslsoft.projectsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends StandInTest {

	private LoginActivity logInWith(String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.ed_email)).setText(email);
		((EditText) login.findViewById(R.id.ed_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void logInStoresTokenAndOpensHomeToSyncEvents() throws Exception {
		LoginActivity login = logInWith(EMAIL, PASSWORD);
		waitFor("login", login::isFinishing);

		Map<String, String> sent = received("login");
		assertEquals(EMAIL, sent.get("email"));
		assertEquals("android", sent.get("device_type"));
		assertNotNull(prefs.getToken());
		assertTrue(!prefs.isLiteVersion());

		Intent home = shadowOf(login).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("getAlarm", home.getStringExtra("doSychEvents"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		LoginActivity login = logInWith(EMAIL, "wrong");
		TextView error = login.findViewById(R.id.tv_error);
		waitFor("the refusal", () -> error.getText().length() > 0);
		assertEquals("Invalid Email or Password!", error.getText().toString());
		assertNull(prefs.getToken());
	}
}
