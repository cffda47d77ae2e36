/*
 * Provides the screen where a user enters destination, route and travellers for a travel request
 * and sends them, with the stored token and travel timestamp, to a web service. Without an Event
 * extra the request goes to the TRAVEL path; with one, the fields are prefilled and it goes to the
 * EDITTRAVEL path. The reply comes back through takeResponceMessage, which clears the form and
 * leaves when the status is true. Cancel removes the alarm and SQLite row keyed by the same stored
 * timestamp, sends a cancel request nobody listens for, and leaves. Leaving goes to the home
 * screen when no Event arrived, otherwise to the edit-event screen.
 */
package bd.com.cslsoft.projectsafety;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import bd.com.cslsoft.projectsafety.sqlite.dao.PinRequestDAO;
import bd.com.cslsoft.projectsafety.sqlite.model.Event;
import bd.com.cslsoft.projectsafety.utility.ExtraKey;
import bd.com.cslsoft.projectsafety.utility.InternetConnectionManager;
import bd.com.cslsoft.projectsafety.utility.KeyboardHide;
import bd.com.cslsoft.projectsafety.utility.SharedPrefsHandler;
import bd.com.cslsoft.projectsafety.webservice.OnResponceTaken;
import bd.com.cslsoft.projectsafety.webservice.WebServiceManager;
import bd.com.cslsoft.projectsafety.webservice.WebServiceStaticValue;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelActivityForRoute extends Activity implements
		OnResponceTaken {

	private Context context;
	/**
	 * Stays null unless the intent carries the Event extra; finishActs uses that null check to
	 * pick where to go.
	 */
	private Event eventOBJ;
	private SharedPrefsHandler sharedPref;
	private InternetConnectionManager internet;
	/**
	 * Path joined to the base URL on create; it starts as TRAVEL and is switched to EDITTRAVEL
	 * only after globalVariableInit has run in onCreate.
	 */
	private String URL;

	//Progress bar
	private ProgressDialog progressDialog;
	
	private LinearLayout ll;
	private EditText edtDestination, edtRoute, edtTravellers;
	private Button btnCancel, btnCreate;

	// Event OnClick Listener For All
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_cencel_activity_travel:
				onClickCancelButton();
				break;
			case R.id.btn_create_activity_travel:
				
				// The dialog is shown before validation, so each branch of onClickCreateButton
				// that sends nothing must dismiss it; on the sending branch takeResponceMessage
				// dismisses it.
				progressDialog.show();
				onClickCreateButton();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_for_route);
		getActionBar().hide();
		globalVariableInit();
		setOnClickListener();
		

		// Touching the layout background hides the soft keyboard; returning true consumes the
		// touch.
		ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KeyboardHide.hideSoftKeyboard(TravelActivityForRoute.this);
				return true;
			}
		});
				
		if (getIntent().hasExtra(ExtraKey.EVENT_OBJ_KEY)) {
			System.out.println(" Has EVENT OBJECT Extra!");
			eventOBJ = (Event) getIntent().getSerializableExtra(
					ExtraKey.EVENT_OBJ_KEY);
			System.out.println("DateTime:" + eventOBJ.getDate() + " "
					+ eventOBJ.getTime());

			// This must come after globalVariableInit, which would otherwise reset URL to TRAVEL.
			URL = WebServiceStaticValue.EDITTRAVEL;
			setDefaultValue();

		} else {
			System.out.println(" DOES NOT Has EVENT OBJECT Extra! Event Obj:"
					+ eventOBJ);
		}
	}
	
	
	//onCancelButton Click
	
	protected void onClickCancelButton() {
		
		// The travel sent code from shared preferences is the one key shared by the alarm, the
		// SQLite row and the web cancel request.
		deletePinAlarm(sharedPref.getTravelSentCode());
		deleteSavedDataToSQLiteDB(sharedPref.getTravelSentCode());
		deleteRequestToWeb();
		
		finishActs();
	}
	
	
	
	
	
	//Send Delete  Req to web for pin
		private void deleteRequestToWeb() {
			
			//Request timestamp of the travel pin
			long reqTimeStamp = sharedPref.getTravelSentCode();
			
			try {
				WebServiceManager webServiceManager = new WebServiceManager();
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(
						"key",
						WebServiceStaticValue.API_KEY));
				nameValuePairs.add(new BasicNameValuePair(
						"token", 
						sharedPref.getToken()));
				
				nameValuePairs.add(new BasicNameValuePair(
						"req_type", "travel"));
				
				nameValuePairs.add(new BasicNameValuePair(
						"req_timestamp", 
						String.valueOf(reqTimeStamp)));
				

				// The screen is gone when the reply comes, so no one takes it.
				webServiceManager.setOnResponceTakenListener(null);
				// Unlike create, which uses the TRAVEL or EDITTRAVEL path, cancel always posts to
				// REQUESTCANCEL under the stored base URL.
				webServiceManager.setURL(sharedPref.getBasedURL() + WebServiceStaticValue.REQUESTCANCEL);
				webServiceManager.setParamList(nameValuePairs);
				webServiceManager.execute();
				
				Log.d(" EVENT ", "Pin Alart Delete ReqTimeStamp to web");

			} catch (Exception e) {
				Log.e("Web Service(TravelActivityForRoute):",
						e.getMessage());
			}
		}
		
		
		
		
		
		
		
		
		
	
	// Delete pin alar From phone
		private void deletePinAlarm(long reqTimeStamp) {

			// A long-to-int cast keeps only the low 32 bits, so 4294967297 becomes 1.
			// AlarmManager.cancel removes an alarm only when this request code and an equal intent
			// match the ones it was scheduled with.
			int requestCode = (int) reqTimeStamp;

			Intent intent = new Intent(this, PinAlartActivity.class);
			// FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before this one is
			// built.
			PendingIntent pendingIntent = PendingIntent.getActivity(this,
					requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.cancel(pendingIntent);
			Log.d(" EVENT ",
					"Pin Alart Delete Successfully! ReqTimeStamp Time"
							+ reqTimeStamp);
		}
	

	// Delete Saved pin data FROM sqliteDB
		private void deleteSavedDataToSQLiteDB(long reqTimeStamp) {
			
			PinRequestDAO pinReqDAO = new PinRequestDAO(this);
			// The DAO must be opened before the delete and closed after it.
			pinReqDAO.open();			
			pinReqDAO.deleteAnAlamByReqTimeStamp(reqTimeStamp);
			pinReqDAO.close();	
		}
	
	
	//Create Button OnClick
	protected void onClickCreateButton() {

		// Passes when at least one field has text, not only when all three do.
		if (isNonEmptyField()) {

			if (internet.isConnectingToInternet()) {

				String destination, route, travellers;

				destination = edtDestination.getText().toString();
				route = edtRoute.getText().toString();
				travellers = edtTravellers.getText().toString();

				try {
					WebServiceManager webServiceManager = new WebServiceManager();
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair(
							"key",
							WebServiceStaticValue.API_KEY));
					nameValuePairs.add(new BasicNameValuePair(
							"token",
							sharedPref.getToken()));
					// Sends the same stored timestamp that cancel uses, so the server entry and
					// the cancel request share one key.
					nameValuePairs.add(new BasicNameValuePair(
							"travel_timestamp",
							String.valueOf(sharedPref.getTravelSentCode())));
					nameValuePairs.add(new BasicNameValuePair(
							"destination", destination));
					nameValuePairs.add(new BasicNameValuePair(
							"route", route));
					nameValuePairs.add(new BasicNameValuePair(
							"travellers", travellers));

					webServiceManager.setOnResponceTakenListener(this);
					// Sends to either TRAVEL or EDITTRAVEL, depending on whether onCreate found an
					// Event extra.
					webServiceManager.setURL(sharedPref.getBasedURL() + URL);
					webServiceManager.setParamList(nameValuePairs);
					webServiceManager.execute();
				} catch (Exception e) {
					// No reply will come to dismiss the dialog, so it is dismissed here.
					progressDialog.dismiss();
					Log.e("Web Service(TravelActivityForRoute):",
							e.getMessage());
				}
			} else {

				progressDialog.dismiss();
				Toast.makeText(context,
						"Check Internet Connection and Try again",
						Toast.LENGTH_LONG).show();

			}
		} else {
			progressDialog.dismiss();
			System.out.println("All field null so return to home");
		}
	}

	/**
	 * Counts the empty fields and returns false only when all three are empty. For example, with
	 * destination filled and the others empty, error is 2 and the result is true. Filled fields
	 * get the rectangle_2 background; empty ones keep theirs.
	 */
	private boolean isNonEmptyField() {

		int error = 0;

		// Destination Field
		if (edtDestination.getText().toString().equals("")) {
			error++;
		} else {
			edtDestination.setBackgroundResource(R.drawable.rectangle_2);
		}

		// Route Field
		if (edtRoute.getText().toString().equals("")) {
			error++;
		} else {
			edtRoute.setBackgroundResource(R.drawable.rectangle_2);
		}

		// Travellers Field
		if (edtTravellers.getText().toString().equals("")) {
			error++;
		} else {
			edtTravellers.setBackgroundResource(R.drawable.rectangle_2);
		}

		if (error == 3) {
			return false;
		} else {
			return true;
		}

	}

	private void setOnClickListener() {
		btnCancel.setOnClickListener(listener);
		btnCreate.setOnClickListener(listener);
	}

	private void setDefaultValue() {
		// The Event's name, description and details map to the destination, route and travellers
		// fields.
		edtDestination.setText(eventOBJ.getName());
		edtRoute.setText(eventOBJ.getDescription());
		edtTravellers.setText(eventOBJ.getDetails());
	}

	private void globalVariableInit() {
		context = this;
		URL = WebServiceStaticValue.TRAVEL;
		internet = new InternetConnectionManager(context);
		sharedPref = new SharedPrefsHandler(context);
		
		// Built once here and reused by every create attempt and reply.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Please wait...");

		ll = (LinearLayout) findViewById(R.id.ll_travel_activity);
		edtDestination = (EditText) findViewById(R.id.ed_destination_activity_travel);
		edtRoute = (EditText) findViewById(R.id.ed_route_activity_travel);
		edtTravellers = (EditText) findViewById(R.id.ed_travellers_activity_travel);
		btnCancel = (Button) findViewById(R.id.btn_cencel_activity_travel);
		btnCreate = (Button) findViewById(R.id.btn_create_activity_travel);

	}

	@Override
	public void takeResponceMessage(String message) {

		System.out.println("Responce:" + message);
		// Dismissed first, so every parsed or unparsable reply ends the wait.
		progressDialog.dismiss();

		try {
			// A reply that is not JSON, or has no status field, throws JSONException. That is only
			// logged, and the screen stays open.
			JSONObject jObj = new JSONObject(message);
			boolean status = jObj
					.getBoolean(WebServiceStaticValue.RESPONCE_STATUS);

			if (status) {

				edtDestination.setText("");
				edtRoute.setText("");
				edtTravellers.setText("");

				finishActs();

			} else {

				progressDialog.dismiss();
				Toast.makeText(context, "Saved data Faild!. Please try again",
						Toast.LENGTH_LONG).show();
			}

		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}
	}

	// Back navigation is disabled on this screen
	@Override
	public void onBackPressed() {
	}

	private void finishActs() {
		
		Intent intent;

		// Returns to the screen that opened an edit, or to home for a new travel request.
		if (eventOBJ == null) {			

			intent = new Intent(this, HomeActivity.class);
		} else {

			intent = new Intent(this, EditEventActivity.class);
		}

		// CLEAR_TOP removes any activities above an existing instance of the target in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		finish();
	}
	

}
