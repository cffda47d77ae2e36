/*
 * Signs the user in by posting the email, password, API key and device type to the login URL. On
 * success it stores the returned token and lite-version value in shared preferences and opens home
 * with a doSychEvents extra. When started with the doCancelAllPinAlarm extra, it first cancels
 * every stored pin alarm, empties the pin request table and frees the token. The options menu
 * opens settings, and sign-up opens a web page.
 */
package bd.com.cslsoft.projectsafety;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bd.com.cslsoft.projectsafety.sqlite.dao.PinRequestDAO;
import bd.com.cslsoft.projectsafety.utility.InternetConnectionManager;
import bd.com.cslsoft.projectsafety.utility.KeyboardHide;
import bd.com.cslsoft.projectsafety.utility.SharedPrefsHandler;
import bd.com.cslsoft.projectsafety.webservice.OnResponceTaken;
import bd.com.cslsoft.projectsafety.webservice.WebServiceManager;
import bd.com.cslsoft.projectsafety.webservice.WebServiceStaticValue;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements OnResponceTaken {
	private EditText edtEmail, edtPassword;
	private TextView tvError;
	private LinearLayout ll;
	private Context context;
	private SharedPrefsHandler sharedPref;
	private InternetConnectionManager internet;
	private WebServiceManager webServiceManager;
	private ArrayList<NameValuePair> nameValuePairs;
	/**
	 * Static, so the last parsed login reply is held at class level and shared by all instances.
	 */
	private static JSONObject jObj = null;
	private ProgressDialog progressDialog;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		getActionBar().hide();
		setGlobalVariable();
		setOnClickListener();
		System.out.println("Server URL:" + sharedPref.getBasedURL());
		
		// Only the presence of the extra is checked, not its value.
		if(getIntent().hasExtra("doCancelAllPinAlarm")){
			onCancelAllPinAlarm();
		}

	}


	/**
	 * Timestamps must be read before clearallData empties the table, because each one is needed to
	 * rebuild its alarm's PendingIntent. The stored token is freed last.
	 */
	private void onCancelAllPinAlarm() {
		PinRequestDAO pinReqDao=new PinRequestDAO(this);
		pinReqDao.open();
		List<Long> alarmList=new ArrayList<Long>();
		alarmList=pinReqDao.getAllPinTimeStamp();
		System.out.println("Number of Alarm Size :" + alarmList.size());
		for(long reqTimeStamp : alarmList){
			System.out.println("TimeStamp:"+reqTimeStamp);
			deletePinAlarm(reqTimeStamp);
		}
		pinReqDao.clearallData();
		pinReqDao.close();
		sharedPref.freeToken();
	}


	private void deletePinAlarm(long reqTimeStamp) {
		Intent intent = new Intent(this, PinAlartActivity.class);
		// AlarmManager cancels the alarm whose PendingIntent is equal to this one: the same target
		// activity and a request code of (int) reqTimeStamp, which keeps only the low 32 bits of
		// the millisecond value. The alarm must have been scheduled the same way for the cancel to
		// match.
		PendingIntent sender = PendingIntent.getActivity(this, (int) reqTimeStamp,
				intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(sender);
		Log.d("LoginActivity", "Pin Alart Delete Successfully! ReqTimeStamp Time"
				+ reqTimeStamp);
	}


	private void setOnClickListener() {
		((Button) findViewById(R.id.btn_login)).setOnClickListener(listener);
		((Button) findViewById(R.id.btn_sign_up)).setOnClickListener(listener);
		ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KeyboardHide.hideSoftKeyboard(LoginActivity.this);
				return true;
			}
		});
	}

	private void setGlobalVariable() {
		context = this;
		sharedPref = new SharedPrefsHandler(context);
		internet = new InternetConnectionManager(context);
		nameValuePairs = new ArrayList<NameValuePair>();
		webServiceManager = new WebServiceManager();

		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Please wait...");

		ll = (LinearLayout) findViewById(R.id.ll_login_activity);
		tvError = (TextView) findViewById(R.id.tv_error);
		edtEmail = (EditText) findViewById(R.id.ed_email);
		edtPassword = (EditText) findViewById(R.id.ed_password);
		// Pressing Done or Enter in the password field starts the login.
		edtPassword.setOnEditorActionListener(editorActionListenr);
	}

	// Option menu
		private int group1Id = 1;

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Item id 1 is the id that onOptionsItemSelected matches to open SettingsActivity.
			menu.add(group1Id, 1, 1, "Settings");
			Log.d("MENU", "onCreateOptionsMenu invoked");
			return super.onCreateOptionsMenu(menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean flag = false;
			switch (item.getItemId()) {
			case 1:
				startActivity(new Intent(getBaseContext(), SettingsActivity.class));
				flag = true;
				break;
			default:
				flag = super.onOptionsItemSelected(item);
			}
			return flag;
		}
		
	// Listener reference
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.btn_login) {
				onLoginProcess();
			} else if (view.getId() == R.id.btn_sign_up) {
				onSignUp();
			}

		}
	};

	private TextView.OnEditorActionListener editorActionListenr = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// event is null for IME actions, so it is checked before its key code is read;
			// returning false lets the default handling continue.
			if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
					|| (actionId == EditorInfo.IME_ACTION_DONE)) {
				onLoginProcess();
			}
			return false;
		}
	};

	/**
	 * The dialog is shown first and each early exit dismisses it; after a send, it is dismissed
	 * when the reply arrives.
	 */
	private void onLoginProcess() {
		progressDialog.show();
		if (isNonEmptyField()) {
			if (internet.isConnectingToInternet()) {
				try {

					// The shared list is cleared so a retried login does not send duplicate
					// fields.
					nameValuePairs.clear();
					nameValuePairs.add(new BasicNameValuePair("key",
							WebServiceStaticValue.API_KEY));
					nameValuePairs.add(new BasicNameValuePair("email", edtEmail
							.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("password",
							edtPassword.getText().toString()));

					nameValuePairs.add(new BasicNameValuePair("device_type",
							"android"));

					webServiceManager.setOnResponceTakenListener(this);
					webServiceManager.setURL(sharedPref.getBasedURL()
							+ WebServiceStaticValue.LOGIN_URL);
					webServiceManager.setParamList(nameValuePairs);
					webServiceManager.execute();
				} catch (Exception e) {
					progressDialog.dismiss();
					Toast.makeText(context, "Error caught =" + e.toString(),
							Toast.LENGTH_LONG).show();
					Log.e("Web Service(LoginActivity):", e.toString());
				}
			} else {
				progressDialog.dismiss();
				tvError.setText("Check Internet Connection");
			}
		} else {
			progressDialog.dismiss();
			tvError.setText("Empty Field (s)");
		}

	}

	protected void onSignUp() {
		// Opens the sign-up URL in whichever app handles ACTION_VIEW; if none does, startActivity
		// throws ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(WebServiceStaticValue.SIGN_UP_URL));
		startActivity(intent);
	}

	/**
	 * Both fields are required, but only exact empty strings fail, so whitespace passes.
	 */
	protected boolean isNonEmptyField() {
		int error = 0;

		if (edtEmail.getText().toString().equals("")) {
			error++;

		}
		if (edtPassword.getText().toString().equals("")) {
			error++;
		}

		return error == 0;
	}

	// take response from responce manager
	@Override
	public void takeResponceMessage(String message) {
		// Dismissed first so that every outcome, including null or unparsable replies, clears the
		// wait dialog.
		progressDialog.dismiss();
		if (message != null) {
			try {
				jObj = new JSONObject(message);
				boolean status = jObj
						.getBoolean(WebServiceStaticValue.RESPONCE_STATUS);
				if (status) {
					tvError.setText("");

					String token = jObj
							.getString(WebServiceStaticValue.RESPONCE_TOKEN);
					
					// Both values are read before anything is stored, so a missing field throws
					// JSONException, shows the retry toast and leaves the stored token unchanged.
					String version = jObj
					.getString(WebServiceStaticValue.ISLITEVERSION);
					sharedPref.setToken(token);
					sharedPref.setIsLiteVersion(version);
					System.out.println(" IsLiteVersion :" + version);

					Intent goToHome = new Intent(this, HomeActivity.class);
					// CLEAR_TOP with NEW_TASK reuses an existing HomeActivity and removes the
					// activities above it; the extra passes doSychEvents=getAlarm to it.
					goToHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					goToHome.putExtra("doSychEvents", "getAlarm");
					startActivity(goToHome);
					finish();

				} else {
					// A false status is always reported as bad credentials, whatever error the
					// server sent.
					tvError.setText("Invalid Email or Password!");
					Toast.makeText(context, "Please try again.", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				Log.e("JSON Parser", "Error parsing data " + e.toString());
				Toast.makeText(context, "Please try again.", Toast.LENGTH_LONG).show();
			}

		}else{
			Toast.makeText(context, "Please try again.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
