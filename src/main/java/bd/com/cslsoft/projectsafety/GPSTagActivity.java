package bd.com.cslsoft.projectsafety;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import bd.com.cslsoft.projectsafety.gps.GPSManager;
import bd.com.cslsoft.projectsafety.utility.DateUtility;
import bd.com.cslsoft.projectsafety.utility.InternetConnectionManager;
import bd.com.cslsoft.projectsafety.utility.SharedPrefsHandler;
import bd.com.cslsoft.projectsafety.webservice.OnResponceTaken;
import bd.com.cslsoft.projectsafety.webservice.WebServiceManager;
import bd.com.cslsoft.projectsafety.webservice.WebServiceStaticValue;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * When GPS is enabled on resume, this screen waits 15 seconds, reads the location and posts it
 * with the stored token. An invalid-token reply sends the user to login.
 */
public class GPSTagActivity extends Activity implements OnResponceTaken {

	private GPSManager gpsManage;
	/**
	 * These stay at 0.0 until the delayed read in onResume runs.
	 */
	private Double Lat = 0.00;
	private Double Lon = 0.00;

	private SharedPrefsHandler sharedPref;
	private InternetConnectionManager internet;
	private WebServiceManager webServiceManager;
	private ArrayList<NameValuePair> nameValuePairs;
	private ProgressDialog progressDialog;
	private Handler handler = new Handler();

	private Button btnHome;

	/**
	 * Create a Button OnClickListener Variable
	 * <p>
	 * Takes the user to the home activity and finishes this one.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// home activity
			Intent goToHome = new Intent(GPSTagActivity.this,
					HomeActivity.class);
			// NEW_TASK together with CLEAR_TOP returns to an existing HomeActivity and closes what
			// sits above it.
			goToHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			goToHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(goToHome);
			GPSTagActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gpstag);
		// hide the main action bar
		getActionBar().hide();
		// GPS Manage
		gpsManage = new GPSManager(this);
		// Prepare the Progress Dialog
		progressDialog = new ProgressDialog(GPSTagActivity.this);
		// Outside touches do not close the dialog. It is dismissed when takeResponceMessage
		// handles the server reply.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Please wait...");
		sharedPref = new SharedPrefsHandler(GPSTagActivity.this);
		internet = new InternetConnectionManager(GPSTagActivity.this);
		webServiceManager = new WebServiceManager();
		nameValuePairs = new ArrayList<NameValuePair>();
		// object button
		btnHome = (Button) findViewById(R.id.btn_home_gpstag);
		// set Listener
		btnHome.setOnClickListener(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// check GPS service enable or not
		if (gpsManage.isEnableGPS()) {
			// prepare Progress dialog to show
			progressDialog.show();
			// start GPS service
			gpsManage.startListening();
			// Get Current Lat Lon
			// delay for refresh the GPS for better data access
			Runnable runnable = new Runnable() {
				// This runs 15 * 1000 = 15000 ms after onResume, giving the GPS listener time to
				// get a fix.
				public void run() {
					Location loc = gpsManage.getLocation();
					if (loc == null) {
						progressDialog.dismiss();
						return;
					}
					Lat = loc.getLatitude();
					Lon = loc.getLongitude();
					// send() reads the Lat and Lon fields assigned just above.
					sentGPSData(Lat, Lon);
				}
			};
			// delay
			handler.postDelayed(runnable, 15 * 1000);
		}
	}

	/**
	 * Send the current position to the server if the internet is
	 * available, otherwise inform the user.
	 * 
	 * @param Lat
	 * @param Lon
	 */
	private void sentGPSData(Double Lat, Double Lon) {
		// Send data to Server
		if (internet.isConnectingToInternet()) {
			// send to server
			send();
		} else {
			// network issue
			progressDialog.dismiss();
			Toast.makeText(GPSTagActivity.this,
					"Check Internet Connection and Try again",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Send GPS Data to Server
	 */
	private void send() {
		// try to send
		try {
			// Get current time in millisecond
			long gpsTagSentTime = Calendar.getInstance()
					.getTimeInMillis();
			// clear data
			nameValuePairs.clear();
			// Add info
			nameValuePairs.add(new BasicNameValuePair("key",
					WebServiceStaticValue.API_KEY));
			nameValuePairs.add(new BasicNameValuePair("token", sharedPref
					.getToken()));
			// This is milliseconds since the epoch in UTC. The device offset goes separately as
			// gps_tag_timezone.
			nameValuePairs.add(new BasicNameValuePair("gps_tag_timestamp",
					String.valueOf(gpsTagSentTime)));
			nameValuePairs.add(new BasicNameValuePair("latitude", String
					.valueOf(Lat)));
			nameValuePairs.add(new BasicNameValuePair("longitude", String
					.valueOf(Lon)));
			nameValuePairs.add(new BasicNameValuePair("gps_tag_timezone", DateUtility.getCurrentTimezoneOffset()));
			// set response listener
			webServiceManager.setOnResponceTakenListener(GPSTagActivity.this);
			// Set URL
			webServiceManager.setURL(sharedPref.getBasedURL()
					+ WebServiceStaticValue.GPSTAG);
			// set parameter List
			webServiceManager.setParamList(nameValuePairs);
			// The reply comes back through takeResponceMessage, registered above as the listener.
			webServiceManager.execute();
		} catch (Exception e) {
			Log.e("Web Service(LoginActivity):", e.getMessage());
		}
	}

	/**
	 * Web Service Response taken by the following procedure.
	 * <p>
	 * {@link OnResponceTaken} interface.
	 * <p>
	 * Get response message from Server and create understandable message for
	 * app.
	 * <p>
	 * 1. Create JsonObject.<br>
	 * 2. Check for valid.<br>
	 * 3. Display error/validity logic.<br>
	 */
	@Override
	public void takeResponceMessage(String message) {
		System.out.println("Responce:" + message);
		// Progress dialog
		progressDialog.dismiss();
		// do that job
		try {
			// A reply that is not JSON, or has no status key, throws JSONException and is only
			// logged.
			JSONObject jObj = new JSONObject(message);
			boolean responeBoolStatus = jObj
					.getBoolean(WebServiceStaticValue.RESPONCE_STATUS);
			// Only an invalid-token error is acted on. Other errors and success show nothing.
			if (!responeBoolStatus) {
				String errorMesage = jObj.getString(WebServiceStaticValue.ERROR);
				// The stored token is cleared before the user is taken to login.
				if (errorMesage
						.equals(WebServiceStaticValue.INVALID_TOKEN)) {
					// timeout
					sharedPref.freeToken();
					// timeout
					Toast.makeText(GPSTagActivity.this, "Token expired", Toast.LENGTH_LONG).show();
					// to login activity
					Intent goToLogin = new Intent(GPSTagActivity.this, LoginActivity.class);
					goToLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(goToLogin);
					GPSTagActivity.this.finish();
				}
			}
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}
	}

	/**
	 * Stop GPS if, activity stop
	 */
	@Override
	protected void onStop() {
		// GPS listening and the delayed read stop whenever the screen leaves view and start again in
		// onResume.
		gpsManage.stopUsingGPS();
		handler.removeCallbacksAndMessages(null);
		System.out.println(" Stop the GPS");
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		 super.onBackPressed ();
	}
}
