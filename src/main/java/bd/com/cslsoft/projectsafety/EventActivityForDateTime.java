/*
 * Lets the user pick a future date and time for an event and then registers it. The time comes
 * either from the date and time fields or from one-touch buttons that add 30, 60 or 90 minutes or
 * 3 hours to now. A valid choice is sent to a web service as a new event or, when an Event extra
 * is given, as an edit of that event; the reply arrives in takeResponceMessage. On success a
 * wake-up alarm that opens PinAlartActivity is set five minutes before the chosen time and
 * recorded in SQLite and shared preferences, and any earlier alarm for an edited event is removed
 * first. A new event then also sends a GPS tag, and only that tag's reply moves on to the details
 * or home screen, depending on whether Next or Done was pressed.
 */
package bd.com.cslsoft.projectsafety;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import bd.com.cslsoft.projectsafety.gps.GPSManager;
import bd.com.cslsoft.projectsafety.sqlite.dao.PinRequestDAO;
import bd.com.cslsoft.projectsafety.sqlite.model.Event;
import bd.com.cslsoft.projectsafety.sqlite.model.PinRequest;
import bd.com.cslsoft.projectsafety.utility.CustomDialogDateFragment;
import bd.com.cslsoft.projectsafety.utility.CustomDialogTimeFragment;
import bd.com.cslsoft.projectsafety.utility.DateUtility;
import bd.com.cslsoft.projectsafety.utility.ExtraKey;
import bd.com.cslsoft.projectsafety.utility.InternetConnectionManager;
import bd.com.cslsoft.projectsafety.utility.SharedPrefsHandler;
import bd.com.cslsoft.projectsafety.webservice.OnResponceTaken;
import bd.com.cslsoft.projectsafety.webservice.WebServiceManager;
import bd.com.cslsoft.projectsafety.webservice.WebServiceStaticValue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EventActivityForDateTime extends Activity implements
		OnResponceTaken {
	private Context context;
	private EditText edtDate, edtTime;

	private SharedPrefsHandler sharedPref;

	private WebServiceManager webServiceManager;
	private ArrayList<NameValuePair> nameValuePairs;
	private InternetConnectionManager internet;
	/**
	 * Set once a request has been sent; until then any reply only dismisses the progress dialog.
	 */
	private boolean isEventDateTimeSent;

	private DateUtility dateUtility;

	private ProgressDialog progressDialog;

	/* For PIN Request */
	private PinRequest pinReqModel;
	private PinRequestDAO pinReqDAO;
	/**
	 * All three are epoch milliseconds: the chosen event time, the timestamp that identifies the
	 * request and serves as the alarm's request code, and the time the alarm fires.
	 */
	private long SelectedNotificationTime, ReqTimestamp, AlarmTime;
	private Event eventOBJ;// Only For Edit Event
	/* GPS */
	private GPSManager gpsManage;

	/**
	 * Coordinates last read for the GPS tag; they stay 0.0 until a location has been read.
	 */
	private Double Lat = 0.0, Lon = 0.0;

	// request status
	private String action;
	/**
	 * True while the manual date-time view is shown, so Back returns to the one-touch view instead
	 * of leaving the screen.
	 */
	private boolean isVisibleSecondView = false;

	/**
	 * The first three form the one-touch view and llDateTime the manual view; visibleLayout shows
	 * one group and hides the other.
	 */
	private LinearLayout llOneTouch, llOR, llDetailFollowUp, llDateTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_for_datetime);
		getActionBar().hide();
		// Must follow setContentView because it looks up views, and must precede
		// setOnClickListener, which uses the fields it fills.
		globalVariableInit();
		setOnClickListener();

		// An Event extra puts the screen in edit mode: eventOBJ stays non-null, the fields are
		// prefilled, and later the edit URL and the event's own timestamp are used.
		if (getIntent().hasExtra(ExtraKey.EVENT_OBJ_KEY)) {
			System.out.println(" Has EVENT OBJECT Extra!");
			eventOBJ = (Event) getIntent().getSerializableExtra(
					ExtraKey.EVENT_OBJ_KEY);
			System.out.println("DateTime:" + eventOBJ.getDate() + " "
					+ eventOBJ.getTime());
			setDefaultValue();
		} else {
			System.out.println(" DOES NOT Has EVENT OBJECT Extra! Event Obj:"
					+ eventOBJ);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered again on each resume so that replies reach this instance.
		webServiceManager.setOnResponceTakenListener(this);
		progressDialog.dismiss();
		// check if GPS enabled
		if (gpsManage.isEnableGPS()) {
			gpsManage.startListening();
		}
		// Every resume starts on the one-touch view.
		isVisibleSecondView = false;
		visibleLayout(1);

	}

	@Override
	public void onBackPressed() {
		// Back first leaves the manual date-time view; only from the one-touch view does it close
		// the screen.
		if (isVisibleSecondView) {
			isVisibleSecondView = false;
			visibleLayout(1);
		} else {
			super.onBackPressed();
		}

	}

	@Override
	protected void onStop() {
		// Pairs with onResume: the dialog is closed and the GPS listening started there is
		// stopped.
		progressDialog.dismiss();
		gpsManage.stopUsingGPS();
		System.out.println(" Stop the GPS");
		super.onStop();

	}

	/**
	 * Returns true only when both fields hold acceptable values, and marks each field with a
	 * normal or error background. error counts empty and invalid fields, while invalidError counts
	 * only invalid ones, so the toast appears for a wrong value but not for a blank field. As a
	 * side effect it sets SelectedNotificationTime, which doButtonWork relies on.
	 */
	private boolean isNonEmptyField() {
		boolean isNonEmpty = true;
		int error = 0;
		int invalidError = 0;

		// check text field
		String strDate = edtDate.getText().toString().trim();
		String strTime = edtTime.getText().toString().trim();

		if (strDate.equals("")) {
			error++;
			edtDate.setBackgroundResource(R.drawable.rectangle_shap_for_error);
		} else {
			// A date that fails isValidForwardDateTime counts as invalid, not as empty.
			if (dateUtility.isValidForwardDateTime(strDate, null)) {
				edtDate.setBackgroundResource(R.drawable.rectangle_2);
			} else {
				error++;
				invalidError++;
				edtDate.setBackgroundResource(R.drawable.rectangle_shap_for_error);
			}
		}

		// The time is only checked when a date is present, because the two are combined into one
		// timestamp.
		if (strTime.equals("") || strDate.equals("")) {
			error++;
			edtTime.setBackgroundResource(R.drawable.rectangle_shap_for_error);
		} else {
			strTime = DateUtility.hour_minute(strTime);
			// selected time must be at least 10 minutes ahead
			long CurrentTimestamp = DateUtility.getCurrentTimestamp()
					+ 600000L;
			// Example: at 10:00 the cutoff is 10:10, so 10:05 today is rejected and 10:15 is
			// accepted.
			SelectedNotificationTime = DateUtility.getTime(
					DateUtility.getDateToDate(strDate), strTime);

			if (SelectedNotificationTime > CurrentTimestamp) {
				edtTime.setBackgroundResource(R.drawable.rectangle_2);
			} else {
				error++;
				invalidError++;
				edtTime.setBackgroundResource(R.drawable.rectangle_shap_for_error);
			}
		} // End Check Time Field

		if (error != 0) {
			isNonEmpty = false;
			if (invalidError != 0) {
				String msg = WebServiceStaticValue.WRONG_PIN_NOTIFICATION_MESSAGE;
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		}

		return isNonEmpty;
	}// end function isEmpty

	/**
	 * action records which button was pressed; the reply handler reads it to choose the next
	 * screen.
	 */
	private void onClickDoneButton() {
		action = "Done";
		doButtonWork();
	}

	protected void onClickNextButton() {
		action = "Next";
		doButtonWork();
	}

	protected void doButtonWork() {

		// Nothing is sent unless validation passes, and that validation also fills
		// SelectedNotificationTime, which is used just below.
		if (isNonEmptyField()) {
			String strDate = edtDate.getText().toString();
			String strTime = edtTime.getText().toString();
			strTime = DateUtility.hour_minute(strTime);

			progressDialog.show();
			// Marks a request as sent so that takeResponceMessage parses the replies.
			isEventDateTimeSent = true;
			// alarm fires 5 minutes before the selected time
			AlarmTime = SelectedNotificationTime - 300000L;

			// shift the alarm if another one is already set near the same time
			pinReqDAO.open();
			// Example: a choice of 14:00 gives an alarm at 13:55; if the DAO finds an alarm within
			// _10SECOND either side of 13:55, this one moves later by _30SECOND.
			if (pinReqDAO.hasDuplicateAlarmInRange(AlarmTime
					- WebServiceStaticValue._10SECOND, AlarmTime
					+ WebServiceStaticValue._10SECOND)) {
				System.out.println(" Has Duplicate PIN Alarm! :" + AlarmTime);
				AlarmTime += WebServiceStaticValue._30SECOND;
			} else {
				System.out.println(" Has not Duplicate  PIN Alarm!");
			}
			pinReqDAO.close();

			// The alarm itself is only set after the service replies with success.
			setDateTimeToWebService(strDate, strTime);
		}
	}

	/**
	 * Runs the alarm bookkeeping off the main thread in a fixed order: remove the edited event's
	 * old alarm and row, store the request code, set the new alarm, then save the new row. An
	 * exception in any step is logged and skips the steps after it, and the caller is not told.
	 */
	private void setPinMaterial() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... param) {
				try {
					// In edit mode ReqTimestamp was already set to eventOBJ.getTimeStamp(), so the
					// old alarm is cancelled under the same request code the new alarm will use.
					if ( eventOBJ != null) {
						// Only For Edit Event 
						// Delete Previous PIN Alarm And Saved data to SQLite DB
						deletePinAlarmAndSavedDataToSQLiteDB(eventOBJ.getTimeStamp());
					}
					
					//Set Shared Pref
					setSharedPref();
					// set PIN ALarm 
					setPinAlarm();
					// saved PIN Alarm Data to SQLiteDB
					savedDataToSQLiteDB();
				} catch (Exception ex) {
					ex.printStackTrace();
					Log.e("SET PIN MATERIAL", " SET PIN MATERIAL problem!");
				}

				return null;
			}

		}.execute(null, null, null);
	}

	/**
	 * The alarm and its row are removed only when the DAO reports an alarm for this timestamp.
	 */
	private void deletePinAlarmAndSavedDataToSQLiteDB(long timeStamp) {
		pinReqDAO.open();
		boolean hasAlarm = pinReqDAO.hasPinAlarm(timeStamp);
		if (hasAlarm) {
			System.out.println(" Has PIN Alarm!");
			 deletePinAlarm(timeStamp);
			 // Delete The saved Real Date-time
			 deleteSavedDataToSQLiteDB(timeStamp);
		} else {
			System.out.println(" Has not PIN Alarm!");
		}

		pinReqDAO.close();
	}

	private void deletePinAlarm(long timeStamp) {
		// Cancel the alert that would start the PIN activity
		Intent intentPinalart = new Intent(this, PinAlartActivity.class);
		// The request code is the timestamp cast to int, which keeps its low 32 bits; it must be
		// derived exactly as in setPinAlarm, or the cancel will not match that PendingIntent.
		PendingIntent pIntent = PendingIntent.getActivity(this, (int) timeStamp,
				intentPinalart, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pIntent);

		Log.d("PIN", "Deleted Previous PinAlarm Successfully! Alart Time"
				+ AlarmTime);
	}

	private void deleteSavedDataToSQLiteDB(long timeStamp) {
		pinReqDAO.open();
		pinReqDAO.deleteAnAlamByReqTimeStamp(timeStamp);
		pinReqDAO.close();
	}

	private void setSharedPref() {
		sharedPref.setEventSentCode(ReqTimestamp);
		Log.d("SharedPref",
				"Event SharedPref set Successfully! EventSentCode"
						+ ReqTimestamp);
	}

	/**
	 * RTC_WAKEUP takes wall-clock milliseconds and wakes the device at AlarmTime;
	 * FLAG_CANCEL_CURRENT replaces any pending intent already held under the same request code.
	 */
	private void setPinAlarm() {
		// Start another activity to set the alert
		Intent intentPinalart = new Intent(this, PinAlartActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(this, (int) ReqTimestamp,
				intentPinalart, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, AlarmTime, pIntent);

		Log.d("PIN", "Event Pin Alart set Successfully! Alart Time" + AlarmTime);
	}

	// Saved PinDate to SQLite DB
	private void savedDataToSQLiteDB() {
		// Five minutes matches the 300000 ms subtracted in doButtonWork; the row keeps both the
		// possibly shifted AlarmTime and the chosen time.
		int diffMinutes = 5;
		// The single pinReqModel instance is refilled on every save.
		pinReqModel.setReqTimestamp(ReqTimestamp);

		pinReqModel.setAlarmTime(AlarmTime);
		pinReqModel.setRealAlarmTime(SelectedNotificationTime);
		pinReqModel.setAfterMinutes(diffMinutes);
		pinReqModel.setReqType("event");
		pinReqModel.setActive(true);

		pinReqDAO.open();

		pinReqDAO.createAnAlarm(pinReqModel);
		pinReqDAO.close();

		Log.d("EventActivityForDateTime -> SQLite",
				"Event PinDate set Successfully!");
	}

	/**
	 * Fills the fields from a one-touch offset and submits at once as Done. Calendar is lenient by
	 * default, so an out-of-range minute or hour rolls over: at 10:45, adding 30 sets MINUTE to
	 * 75, which becomes 11:15; at 22:00, adding 3 hours sets HOUR_OF_DAY to 25, which gives 01:00
	 * the next day.
	 */
	private void getDateTime(String timeFlage, int time) {
		DateFormat dateFormat;
		DateFormat timeFormat;
		Calendar ca;
		dateFormat = new SimpleDateFormat("MM-dd-yyyy");
		timeFormat = new SimpleDateFormat("hh:mm a");
		ca = Calendar.getInstance();

		ca.setTime(new Date());
		if (timeFlage.equals("Minutes")) {
			ca.set(Calendar.MINUTE, dateUtility.getCurrentMinute() + time);
		} else {
			ca.set(Calendar.HOUR_OF_DAY, dateUtility.getCurrentHour() + time);
		}
		// isNonEmptyField overwrites this value by rebuilding it from the text written just below.
		SelectedNotificationTime = ca.getTimeInMillis();

		edtDate.setText(dateFormat.format(ca.getTime()));
		edtTime.setText(timeFormat.format(ca.getTime()));
		action = "Done";
		doButtonWork();
	}

	/**
	 * Converts the date and time to the service's format, picks the new or edit endpoint and posts
	 * them; the reply comes back through takeResponceMessage.
	 */
	private void setDateTimeToWebService(String strDate, String strTime) {
		System.out.println("send date time to webservice");
		strDate = dateUtility.getDesireDate(strDate);
		strTime = dateUtility.getDesireTime(strTime);
		String URL;
		// In edit mode the event's existing timestamp identifies it both to the service and to its
		// alarm; a new event uses the current time.
		if (eventOBJ != null) {// Only For Edit Event
			URL = WebServiceStaticValue.EDITEVENT;
			ReqTimestamp = eventOBJ.getTimeStamp();
		} else {
			URL = WebServiceStaticValue.EVENT;
			ReqTimestamp = DateUtility.getCurrentTimestamp();
		}
		// When offline, the dialog is closed and a toast is shown; nothing is sent and no alarm is
		// set.
		if (internet.isConnectingToInternet()) {
			Log.e("EVENT:", "Sending event request");
			try {
				// The parameter list is shared with sentGPSData, so it is emptied before each
				// request.
				nameValuePairs.clear();

				nameValuePairs.add(new BasicNameValuePair("key",
						WebServiceStaticValue.API_KEY));

				nameValuePairs.add(new BasicNameValuePair("token", sharedPref
						.getToken()));
				nameValuePairs.add(new BasicNameValuePair("event_timestamp",
						String.valueOf(ReqTimestamp)));
				nameValuePairs.add(new BasicNameValuePair("event_date",
						strDate));
				nameValuePairs.add(new BasicNameValuePair("event_time",
						strTime));

				webServiceManager.setOnResponceTakenListener(this);
				// set time zone
				nameValuePairs.add(new BasicNameValuePair("event_timezone",
						DateUtility.getCurrentTimezoneOffset()));
				webServiceManager.setURL(sharedPref.getBasedURL() + URL);
				webServiceManager.setParamList(nameValuePairs);
				webServiceManager.execute();
			} catch (Exception e1) {
				// A failure while building or starting the request only closes the dialog and logs
				// the error.
				progressDialog.dismiss();
				Log.e("Web Service(TravelActivityForRoute):", e1.getMessage());
			}
		} else {
			progressDialog.dismiss();
			String msg = "Check Internet Connection and Try again";
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * Posts the current location, the send time and the timezone to the GPS tag endpoint. For a
	 * new event, its reply is what moves the screen on.
	 */
	private void sentGPSData() {
		try {
			long gpsTagSentTime = Calendar.getInstance()
					.getTimeInMillis();

			// The location is read at send time. On any failure here, such as no location yet, no
			// GPS tag is sent and the screen goes on as on the tag's reply.
			Location location = gpsManage.getLocation();
			Lat = location.getLatitude();
			Lon = location.getLongitude();
			nameValuePairs.clear();

			nameValuePairs.add(new BasicNameValuePair("key",
					WebServiceStaticValue.API_KEY));

			nameValuePairs.add(new BasicNameValuePair("token", sharedPref
					.getToken()));
			nameValuePairs.add(new BasicNameValuePair("gps_tag_timestamp",
					String.valueOf(gpsTagSentTime)));
			nameValuePairs.add(new BasicNameValuePair("latitude", String
					.valueOf(Lat)));
			nameValuePairs.add(new BasicNameValuePair("longitude", String
					.valueOf(Lon)));

			// set time zone
			nameValuePairs.add(new BasicNameValuePair("gps_tag_timezone",
					DateUtility.getCurrentTimezoneOffset()));

			webServiceManager.setOnResponceTakenListener(this);
			webServiceManager.setURL(sharedPref.getBasedURL()
					+ WebServiceStaticValue.GPSTAG);
			webServiceManager.setParamList(nameValuePairs);
			webServiceManager.execute();
		} catch (Exception e) {
			Log.e("Web Service(LoginActivity):", e.toString());
			// A locally built success reply with action gpstag lets takeResponceMessage navigate
			// as if the tag had been accepted.
			takeResponceMessage("{\"status\":true,\"action\":\"gpstag\"}");
		}
	}

	/**
	 * listener is a field initialised when the object is constructed, so it already exists when
	 * onCreate calls this method.
	 */
	private void setOnClickListener() {
		edtDate.setOnClickListener(listener);
		edtTime.setOnClickListener(listener);
		ImageView igvDate = (ImageView) findViewById(R.id.igv_search_date_activity_setdatetime_event);
		igvDate.setOnClickListener(listener);
		ImageView igvTime = (ImageView) findViewById(R.id.igv_search_time_activity_setdatetime_event);
		igvTime.setOnClickListener(listener);
		Button btnNext = (Button) findViewById(R.id.btn_next_event_date_time);
		btnNext.setOnClickListener(listener);
		Button btnDone = (Button) findViewById(R.id.btn_done_event_date_time);
		btnDone.setOnClickListener(listener);

		/* For Set Date Time */
		Button btn30Minutes = (Button) findViewById(R.id.btn_30_minutes);
		btn30Minutes.setOnClickListener(listener);
		Button btn60Minutes = (Button) findViewById(R.id.btn_60_minutes);
		btn60Minutes.setOnClickListener(listener);
		Button btn90Minutes = (Button) findViewById(R.id.btn_90_minutes);
		btn90Minutes.setOnClickListener(listener);
		Button btn3Hours = (Button) findViewById(R.id.btn_3_hours);
		btn3Hours.setOnClickListener(listener);
		Button detailedFollowUp = (Button) findViewById(R.id.btn_detailed_follow_up);
		detailedFollowUp.setOnClickListener(listener);

	}

	/**
	 * Prefills the fields from the edited event so it can be resubmitted as is or adjusted.
	 */
	private void setDefaultValue() {
		edtDate.setText(eventOBJ.getDate());
		edtTime.setText(eventOBJ.getTime());
	}

	/**
	 * @param viewStage
	 *            1 for One Touch Pin Default visible, 2 for Date Time
	 */
	private void visibleLayout(int viewStage) {

		// Any stage other than 1 or 2 leaves visibility unchanged.
		if (viewStage == 1) { // Onetouch visible
			llOneTouch.setVisibility(View.VISIBLE);
			llOR.setVisibility(View.VISIBLE);
			llDetailFollowUp.setVisibility(View.VISIBLE);

			llDateTime.setVisibility(View.GONE);
		} else if (viewStage == 2) { // Date Time
			llOneTouch.setVisibility(View.GONE);
			llOR.setVisibility(View.GONE);
			llDetailFollowUp.setVisibility(View.GONE);

			llDateTime.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Creates the helpers and looks up the views; the progress dialog cannot be dismissed by
	 * touching outside it.
	 */
	private void globalVariableInit() {
		context = this;
		// init gps manage
		gpsManage = new GPSManager(this);
		isEventDateTimeSent = false;
		// init progress dialog
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Please wait...");

		// pin request materials init
		pinReqModel = new PinRequest();
		pinReqDAO = new PinRequestDAO(this);
		dateUtility = new DateUtility();

		internet = new InternetConnectionManager(context);
		// for webservice
		webServiceManager = new WebServiceManager();
		nameValuePairs = new ArrayList<NameValuePair>();

		sharedPref = new SharedPrefsHandler(context);
		edtDate = (EditText) findViewById(R.id.ed_search_date_activity_setdatetime_event);
		edtTime = (EditText) findViewById(R.id.ed_search_time_activity_setdatetime_event);

		llOneTouch = (LinearLayout) findViewById(R.id.ll_one_touch);
		llOR = (LinearLayout) findViewById(R.id.ll_or);
		llDetailFollowUp = (LinearLayout) findViewById(R.id.ll_detailed_followup);

		llDateTime = (LinearLayout) findViewById(R.id.ll_date_time);

	}

	/**
	 * Quick-time buttons submit at once; each date or time field and its icon opens a picker that
	 * writes into the matching field.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_30_minutes:
				getDateTime("Minutes", 30);
				break;
			case R.id.btn_60_minutes:
				getDateTime("Minutes", 60);
				break;
			case R.id.btn_90_minutes:
				getDateTime("Minutes", 90);
				break;
			case R.id.btn_3_hours:
				getDateTime("Hours", 3);
				break;
			// Switches to the manual date-time view; Back returns from it.
			case R.id.btn_detailed_follow_up:
				isVisibleSecondView = true;
				visibleLayout(2);
				break;
			case R.id.ed_search_date_activity_setdatetime_event:
				CustomDialogDateFragment date = new CustomDialogDateFragment(edtDate);
				date.show(getFragmentManager(), "datePicker");
				break;
			case R.id.igv_search_date_activity_setdatetime_event:
				CustomDialogDateFragment datePicker = new CustomDialogDateFragment(
						edtDate);
				datePicker.show(getFragmentManager(), "DatePicker");
				break;
			case R.id.ed_search_time_activity_setdatetime_event:
				CustomDialogTimeFragment time = new CustomDialogTimeFragment(edtTime);
				time.show(getFragmentManager(), "TimePicker");
				break;
			case R.id.igv_search_time_activity_setdatetime_event:
				CustomDialogTimeFragment timePicker = new CustomDialogTimeFragment(
						edtTime);
				timePicker.show(getFragmentManager(), "TimePicker");
				break;
			case R.id.btn_done_event_date_time:
				onClickDoneButton();
				break;

			case R.id.btn_next_event_date_time:
				onClickNextButton();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Handles every reply from WebServiceManager and branches on its action field: event for a new
	 * event, event_edit, and gpstag. A null or empty reply, or one that arrives before any send,
	 * only closes the dialog.
	 */
	@Override
	public void takeResponceMessage(String responceMessage) {
		System.out.println(" Responce : " + responceMessage);

		if (responceMessage != null && !responceMessage.equals("")) {

			if (isEventDateTimeSent) {
				try {
					JSONObject jObj = new JSONObject(responceMessage);
					boolean result = jObj
							.getBoolean(WebServiceStaticValue.RESPONCE_STATUS);
					if (jObj.getString(WebServiceStaticValue.ACTION).equals(
							"event")) {

						// On success the dialog stays open: the alarm work starts in the
						// background, the GPS tag is sent, and navigation waits for the gpstag
						// reply.
						if (result) {
							// Must set PIN material first
							setPinMaterial();
							 sentGPSData();
						} else {
							progressDialog.dismiss();
							String error = jObj
									.getString(WebServiceStaticValue.ERROR);
							// An invalid token clears the stored token and returns to login,
							// clearing the activities above it; any other error lets the user try
							// again here.
							if (error
									.equals(WebServiceStaticValue.INVALID_TOKEN)) {
								sharedPref.freeToken();
								Toast.makeText(
										EventActivityForDateTime.this,
										"Token expired", Toast.LENGTH_LONG)
										.show();
								Intent goToLogin = new Intent(this,
										LoginActivity.class);
								goToLogin
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(goToLogin);
								finish();
							} else {
								Toast.makeText(EventActivityForDateTime.this,
										"Please try again",
										Toast.LENGTH_LONG).show();
							}
						}
					} else if (jObj.getString(WebServiceStaticValue.ACTION)
							.equals("event_edit")) {
						// Unlike a new event, an edit sends no GPS tag and moves on as soon as the
						// alarm work has been started.
						progressDialog.dismiss();
						if (result) {
							// Must set PIN material first
							setPinMaterial();
							// Next opens the details screen and passes the edited event when there
							// is one; Done returns home.
							if (action.equals("Next")) {
								Intent goToEvent = new Intent(this,
										EventActivityForDetails.class);
								goToEvent
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								if (eventOBJ != null) {
									Bundle mBundle = new Bundle();
									mBundle.putSerializable(
											ExtraKey.EVENT_OBJ_KEY, eventOBJ);
									goToEvent.putExtras(mBundle);
								}
								startActivity(goToEvent);
								finish();
							} else if (action.equals("Done")) {
								Intent goToHome = new Intent(this,
										HomeActivity.class);
								goToHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(goToHome);
								finish();
							}

						} else {
							String error = jObj
									.getString(WebServiceStaticValue.ERROR);
							if (error
									.equals(WebServiceStaticValue.INVALID_TOKEN)) {
								sharedPref.freeToken();
								Toast.makeText(
										EventActivityForDateTime.this,
										"Token expired", Toast.LENGTH_LONG)
										.show();
								Intent goToLogin = new Intent(this,
										LoginActivity.class);
								goToLogin
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(goToLogin);
								finish();
							} else {
								Toast.makeText(EventActivityForDateTime.this,
										"Please try again",
										Toast.LENGTH_LONG).show();
							}
						}

					} else if (jObj.getString(WebServiceStaticValue.ACTION)
							.equals("gpstag")) {
						// Reached for a new event after its GPS tag reply, whether it came from
						// the service or was built locally.
						progressDialog.dismiss();
						if (action.equals("Next")) {
							Intent goToEvent = new Intent(this,
									EventActivityForDetails.class);
							goToEvent
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							if (eventOBJ != null) {
								Bundle mBundle = new Bundle();
								mBundle.putSerializable(
										ExtraKey.EVENT_OBJ_KEY, eventOBJ);
								goToEvent.putExtras(mBundle);
							}
							startActivity(goToEvent);
							finish();
						} else if (action.equals("Done")) {
							Intent goToHome = new Intent(this,
									HomeActivity.class);
							goToHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(goToHome);
							finish();
						}
					}

				} catch (JSONException e) {
					// A reply that is not valid JSON or lacks a needed key only closes the dialog
					// and logs the error.
					progressDialog.dismiss();
					Log.e("JSON Parser", "Error parsing data " + e.toString());
				}

			} else {

				progressDialog.dismiss();
			}

		} else {

			progressDialog.dismiss();
		}

	}

}
