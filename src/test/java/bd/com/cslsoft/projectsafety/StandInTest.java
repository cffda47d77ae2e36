package bd.com.cslsoft.projectsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import bd.com.cslsoft.projectsafety.utility.SharedPrefsHandler;
import bd.com.cslsoft.projectsafety.webservice.WebServiceStaticValue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/**
 * Runs each test against the backend stand-in of stubs/ on a free loopback port, with the
 * server setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	protected static final String EMAIL = "ann@example.com";
	protected static final String PASSWORD = "secret";
	protected static final String PIN = "2468";
	protected static final String LITE_EMAIL = "lee@example.com";

	protected BackendServer server;
	protected Application app;
	protected SharedPrefsHandler prefs;

	@Before
	public void startStandIn() {
		server = BackendServer.start(0, EMAIL + ":" + PASSWORD + ":" + PIN + ":false",
				LITE_EMAIL + ":" + PASSWORD + ":" + PIN + ":true");
		app = RuntimeEnvironment.getApplication();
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
		prefs.setToken(reply.getString("token"));
		prefs.setIsLiteVersion(reply.getString("is_lite_version"));
	}

	/** Posts straight to the stand-in, as another device of the user would. */
	protected JSONObject post(String path, String... keysAndValues) throws Exception {
		StringBuilder body = new StringBuilder("key=" + WebServiceStaticValue.API_KEY);
		if (!path.equals("login")) {
			body.append("&token=").append(URLEncoder.encode(prefs.getToken(), "UTF-8"));
		}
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
		server.received.clear();
		return new JSONObject(reply.toString("UTF-8"));
	}

	/** Runs the main looper until the condition holds: replies come from a real thread. */
	protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("Timed out waiting for " + what);
	}

	/** The last request that the stand-in received on this path, waiting for it to come. */
	protected Map<String, String> received(final String path) throws InterruptedException {
		waitFor("a request to " + path, () -> last(path) != null);
		return last(path);
	}

	protected Map<String, String> last(String path) {
		Map<String, String> found = null;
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
		return Robolectric.buildActivity(expected, next).setup().get();
	}
}
