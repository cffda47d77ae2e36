/*
 * Lets the user pick a travel date and time, checks that it is at least ten minutes ahead, sends
 * it to the web service, and schedules a reminder alarm once the server accepts it. A button click
 * records which button was pressed in action, then doButtonWork validates through isNonEmptyField,
 * which also stores SelectedNotificationTime. It derives AlarmTime five minutes earlier, moves it
 * later by the _30SECOND constant if a stored alarm lies within the _10SECOND window of it, and
 * posts the request. The reply arrives in takeResponceMessage; on success setPinMaterial runs on a
 * background thread and the screen moves on according to action. With an Event extra the screen
 * edits that event and reuses its timestamp; otherwise a fresh timestamp identifies the request.
 */
package bd.com.cslsoft.projectsafety;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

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

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelActivityForDateTime extends Activity implements OnResponceTaken
{
	private Context					context;
	private EditText				edtDate;
	private EditText				edtTime;
	private DateUtility				dateUtility;
	private InternetConnectionManager internet;
	private WebServiceManager		webServiceManager;
	private ArrayList<NameValuePair> nameValuePairs;
	private SharedPrefsHandler		sharedPref;
	/**
	 * Set just before a request is sent; takeResponceMessage ignores any reply while it is still
	 * false.
	 */
	private boolean					isTravelDateTimeSent;
	private ProgressDialog			progressDialog;
	/**
	 * One PinRequest instance, refilled and saved by savedDataToSQLiteDB each time.
	 */
	private PinRequest				pinReqModel;
	private PinRequestDAO			pinReqDAO;
	/**
	 * Non-null only when the activity was started with an Event extra; it switches the request to
	 * the edit URL and supplies the request timestamp.
	 */
	private Event					eventOBJ;
	/**
	 * Identifies the request: the event's timestamp when editing, otherwise the current time, set
	 * in setDateTimeToWebService. Cast to int, it is also the PendingIntent request code, so
	 * deletePinAlarm and setPinAlarm must derive it the same way.
	 */
	private long					ReqTimestamp;
	private long					AlarmTime;
	/**
	 * Epoch milliseconds of the chosen date and time, written as a side effect of isNonEmptyField
	 * and read by doButtonWork after validation passes.
	 */
	private long					SelectedNotificationTime;

	/**
	 * "Done" or "Next"; decides which screen opens after a successful reply.
	 */
	private String					action;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_travel_for_datetime );
		getActionBar().hide();

		// Must follow setContentView, because it looks up the edit fields that setOnClickListener
		// then wires.
		globalVariableInit();

		setOnClickListener();

		if ( getIntent().hasExtra( ExtraKey.EVENT_OBJ_KEY ) )
		{
			System.out.println( " Has EVENT OBJECT Extra!" );
			// The event's date and time prefill the fields, so an edit starts from the stored
			// values.
			eventOBJ = (Event) getIntent().getSerializableExtra( ExtraKey.EVENT_OBJ_KEY );
			System.out.println( "DateTime:" + eventOBJ.getDate() + " " + eventOBJ.getTime() );
			setDefaultValue();

		}
		else
			System.out.println( " DOES NOT Has EVENT OBJECT Extra! Event Obj:" + eventOBJ );

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-registers this activity as the receiver of web service replies whenever it returns to
		// the foreground.
		webServiceManager.setOnResponceTakenListener( this );
	}

	/**
	 * Returns true only when both fields pass, and paints each field with the error or normal
	 * background. error counts every failure, invalidError only wrong values, so a blank field
	 * fails silently while a past date or time also shows a toast.
	 */
	private boolean isNonEmptyField()
	{
		boolean status = true;
		int error = 0;
		int invalidError = 0;

		String strDate = edtDate.getText().toString().trim();
		String strTime = edtTime.getText().toString().trim();

		long CurrentTimestamp;

		if ( strDate.equals( "" ) )
		{
			error++;
			edtDate.setBackgroundResource( R.drawable.rectangle_shap_for_error );
		}
		else if ( dateUtility.isValidForwardDateTime( strDate, null ) )
			edtDate.setBackgroundResource( R.drawable.rectangle_2 );
		else
		{
			error++;
			invalidError++;
			edtDate.setBackgroundResource( R.drawable.rectangle_shap_for_error );

		}

		// The time cannot be turned into a timestamp without a date, so a blank date fails the
		// time field too.
		if ( strTime.equals( "" ) || strDate.equals( "" ) )
		{
			error++;
			edtTime.setBackgroundResource( R.drawable.rectangle_shap_for_error );
		}
		else
		{
			strTime = DateUtility.hour_minute( strTime );
			// the selected time must be at least 10 minutes ahead
			CurrentTimestamp = DateUtility.getCurrentTimestamp() + 10 * 60 * 1000l;
			SelectedNotificationTime = DateUtility.getTime( DateUtility.getDateToDate( strDate ), strTime );
			if ( SelectedNotificationTime > CurrentTimestamp )
			{
				edtTime.setBackgroundResource( R.drawable.rectangle_2 );
			}
			else
			{
				error++;
				invalidError++;
				edtTime.setBackgroundResource( R.drawable.rectangle_shap_for_error );
			}
		}
		if ( error != 0 )
		{
			if ( invalidError != 0 )
			{
				Toast.makeText( context, WebServiceStaticValue.WRONG_PIN_NOTIFICATION_MESSAGE, Toast.LENGTH_LONG ).show();
			}
			status = false;
		}
		return status;
	}

	private void onClickDoneButton()
	{
		action = "Done";
		doButtonWork();

	}

	protected void onClickNextButton()
	{
		action = "Next";
		doButtonWork();

	}

	/**
	 * Does nothing unless validation passes, so SelectedNotificationTime is always fresh here.
	 * Example: a choice of 15:00 gives AlarmTime 14:55; if a stored alarm falls within the
	 * _10SECOND window around 14:55, it is pushed later by _30SECOND so the two do not coincide.
	 */
	protected void doButtonWork()
	{

		if ( isNonEmptyField() )
		{
			String strDate = edtDate.getText().toString();
			String strTime = edtTime.getText().toString();
			strTime = DateUtility.hour_minute( strTime );

			progressDialog.show();
			// Lets takeResponceMessage act on the reply to this request.
			isTravelDateTimeSent = true;
			AlarmTime = SelectedNotificationTime - 5 * 60000l;

			pinReqDAO.open();
			// Alarm=AlarmTime-5 min
			if ( pinReqDAO.hasDuplicateAlarmInRange( AlarmTime - WebServiceStaticValue._10SECOND,
					AlarmTime + WebServiceStaticValue._10SECOND ) )
			{
				System.out.println( " Has Duplicate PIN Alarm! :" + AlarmTime );
				AlarmTime = AlarmTime + WebServiceStaticValue._30SECOND;
			}
			else
			{
				System.out.println( " Has not Duplicate  PIN Alarm!" );
			}
			pinReqDAO.close();

			setDateTimeToWebService( strDate, strTime );
		}

	}

	/**
	 * Runs the database and alarm steps off the UI thread in a fixed order: for an edit, the old
	 * alarm and row with the same timestamp are removed before the new ones are made. The first
	 * exception is logged and skips every later step.
	 */
	private void setPinMaterial()
	{
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground( Void... params )
			{
				try
				{
					if ( eventOBJ != null )
						deletePinAlarmAndSavedDataToSQLiteDB( eventOBJ.getTimeStamp() );

					setSharedPref();
					setPinAlarm();
					savedDataToSQLiteDB();
				}
				catch ( Exception ex )
				{
					ex.printStackTrace();
					Log.e( "SET PIN MATERIAL", " SET PIN MATERIAL problem!" );
				}
				return null;
			}

		}.execute( null, null, null );

	}

	/**
	 * Cancels and deletes only when the DAO reports an alarm stored under this timestamp.
	 */
	private void deletePinAlarmAndSavedDataToSQLiteDB( long timeStamp )
	{
		pinReqDAO.open();
		if ( pinReqDAO.hasPinAlarm( timeStamp ) )
		{
			System.out.println( " Has PIN Alarm!" );
			deletePinAlarm( timeStamp );
			deleteSavedDataToSQLiteDB( timeStamp );
		}
		else
		{
			System.out.println( " Has not PIN Alarm!" );
		}
		pinReqDAO.close();
	}

	private void deletePinAlarm( long timeStamp )
	{
		Intent intent = new Intent( this, PinAlartActivity.class );
		// Cancel finds the alarm only if this PendingIntent matches the one built in setPinAlarm:
		// same target activity and the same timestamp cast to int as request code.
		PendingIntent sender = PendingIntent.getActivity( this, (int) timeStamp, intent, PendingIntent.FLAG_UPDATE_CURRENT );
		AlarmManager am = (AlarmManager) this.getSystemService( Context.ALARM_SERVICE );
		am.cancel( sender );

		Log.d( "PIN", "Deleted Previous PinAlarm Successfully! Alart Time" + AlarmTime );
	}

	private void deleteSavedDataToSQLiteDB( long timeStamp )
	{
		pinReqDAO.open();
		pinReqDAO.deleteAnAlamByReqTimeStamp( timeStamp );
		pinReqDAO.close();
	}

	private void setSharedPref()
	{
		sharedPref.setTravelSentCode( ReqTimestamp );
		Log.d( "SharedPref", "Travel SharedPref set Successfully! TravelSentCode" + ReqTimestamp );

	}

	/**
	 * Schedules a wall-clock alarm that wakes the device at AlarmTime and opens PinAlartActivity.
	 * A later set with the same request code and intent replaces the earlier alarm.
	 */
	private void setPinAlarm()
	{
		Intent intent = new Intent( TravelActivityForDateTime.this, PinAlartActivity.class );

		PendingIntent sender = PendingIntent.getActivity( TravelActivityForDateTime.this, (int) ReqTimestamp, intent,
				PendingIntent.FLAG_UPDATE_CURRENT );

		// Schedule the alarm!
		AlarmManager am = (AlarmManager) TravelActivityForDateTime.this.getSystemService( Context.ALARM_SERVICE );
		am.set( AlarmManager.RTC_WAKEUP, AlarmTime, sender );
		Log.d( "PIN", "Travel Pin Alart set Successfully! Alart Time" + AlarmTime );

	}

	/**
	 * Stores both the shifted alarm time and the time the user chose, with a fixed five-minute
	 * lead and type "travel", so the alarm can be found or removed by ReqTimestamp later.
	 */
	private void savedDataToSQLiteDB()
	{
		int diffMinutes = 5;
		pinReqModel.setReqTimestamp( ReqTimestamp );
		pinReqModel.setAlarmTime( AlarmTime );
		pinReqModel.setRealAlarmTime( SelectedNotificationTime );
		pinReqModel.setAfterMinutes( diffMinutes );
		pinReqModel.setReqType( "travel" );
		pinReqModel.setActive( true );

		pinReqDAO.open();
		pinReqDAO.createAnAlarm( pinReqModel );
		pinReqDAO.close();
		Log.d( "TravelActivityForDateTime -> SQLite", "Travel PinDate set Successfully!" );

	}

	/**
	 * Picks the URL and ReqTimestamp before the connectivity check, so ReqTimestamp is set even
	 * when offline. Offline, it closes the progress dialog and asks the user to retry; online, it
	 * sends the request with the token from shared preferences and the device's timezone offset.
	 */
	private void setDateTimeToWebService( String strDate, String strTime )
	{
		System.out.println( "send date time to webservice" );

		String datestr = dateUtility.getDesireDate( strDate );
		String Timestr = dateUtility.getDesireTime( strTime );

		String URL;

		if ( eventOBJ != null )
		{
			URL = WebServiceStaticValue.EDITTRAVEL;
			ReqTimestamp = eventOBJ.getTimeStamp();

		}
		else
		{
			URL = WebServiceStaticValue.TRAVEL;
			ReqTimestamp = DateUtility.getCurrentTimestamp();

		}

		if ( internet.isConnectingToInternet() )
		{
			Log.e( "EVENT:", "Token present:" + ( sharedPref.getToken() != null ) );
			try
			{
				// The parameter list is reused across requests, so it is emptied before being
				// refilled.
				nameValuePairs.clear();

				nameValuePairs.add( new BasicNameValuePair( "key", WebServiceStaticValue.API_KEY ) );
				nameValuePairs.add( new BasicNameValuePair( "token", sharedPref.getToken() ) );
				nameValuePairs.add( new BasicNameValuePair( "travel_timestamp", ReqTimestamp + "" ) );
				nameValuePairs.add( new BasicNameValuePair( "travel_date", datestr ) );
				nameValuePairs.add( new BasicNameValuePair( "travel_time", Timestr ) );
				nameValuePairs.add( new BasicNameValuePair( "travel_timezone", DateUtility
						.getCurrentTimezoneOffset() ) );

				webServiceManager.setOnResponceTakenListener( this );
				// The base URL comes from shared preferences; only the path depends on whether
				// this is an edit.
				webServiceManager.setURL( sharedPref.getBasedURL() + URL );
				webServiceManager.setParamList( nameValuePairs );
				webServiceManager.execute();
			}
			catch ( Exception e1 )
			{
				Log.e( "Web Service(TravelActivityForRoute):", e1.getMessage() );
			}
		}
		else
		{
			progressDialog.dismiss();
			Toast.makeText( context, "Check Internet Connection and Try again", Toast.LENGTH_LONG ).show();
		}

	}

	/**
	 * Each field and its icon open the same picker, which writes the chosen value back into the
	 * field.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

									@Override
									public void onClick( View view )
									{
										switch ( view.getId() )
										{
											case R.id.ed_search_date_activity_setdatetime_travel:
												DialogFragment date = new CustomDialogDateFragment( edtDate );
												date.show( getFragmentManager(), "DatePicker" );
												break;

											case R.id.igv_search_date_activity_setdatetime_travel:
												DialogFragment datePicker = new CustomDialogDateFragment( edtDate );
												datePicker.show( getFragmentManager(), "DatePicker" );
												break;

											case R.id.ed_search_time_activity_setdatetime_travel:
												DialogFragment time = new CustomDialogTimeFragment(
														edtTime );
												time.show( getFragmentManager(), "TimePicker" );
												break;

											case R.id.igv_search_time_activity_setdatetime_travel:
												DialogFragment timePicker = new CustomDialogTimeFragment(
														edtTime );
												timePicker.show( getFragmentManager(), "TimePicker" );
												break;

											case R.id.btn_done_travel_date_time:
												onClickDoneButton();
												break;

											case R.id.btn_next_travel_date_time:
												onClickNextButton();
												break;

										}
									}

								};

	private void setOnClickListener()
	{
		edtDate.setOnClickListener( listener );
		edtTime.setOnClickListener( listener );
		ImageView imgDate = (ImageView) findViewById( R.id.igv_search_date_activity_setdatetime_travel );
		imgDate.setOnClickListener( listener );
		ImageView imgTime = (ImageView) findViewById( R.id.igv_search_time_activity_setdatetime_travel );
		imgTime.setOnClickListener( listener );

		Button btnNext = (Button) findViewById( R.id.btn_next_travel_date_time );
		btnNext.setOnClickListener( listener );
		Button btnDone = (Button) findViewById( R.id.btn_done_travel_date_time );
		btnDone.setOnClickListener( listener );

	}

	private void setDefaultValue()
	{
		edtDate.setText( eventOBJ.getDate() );
		edtTime.setText( eventOBJ.getTime() );

	}

	/**
	 * Must run after setContentView; the views are looked up from the inflated layout.
	 */
	private void globalVariableInit()
	{
		context = this;
		isTravelDateTimeSent = false;
		progressDialog = new ProgressDialog( this );
		progressDialog.setCanceledOnTouchOutside( false );
		progressDialog.setMessage( "Please wait..." );
		pinReqModel = new PinRequest();
		pinReqDAO = new PinRequestDAO( this );
		dateUtility = new DateUtility();
		internet = new InternetConnectionManager( context );
		webServiceManager = new WebServiceManager();
		nameValuePairs = new ArrayList<NameValuePair>();
		sharedPref = new SharedPrefsHandler( context );
		edtDate = (EditText) findViewById( R.id.ed_search_date_activity_setdatetime_travel );
		edtTime = (EditText) findViewById( R.id.ed_search_time_activity_setdatetime_travel );
	}

	/**
	 * Always closes the progress dialog, then ignores null replies or replies arriving before a
	 * request was sent. The reply is JSON with a boolean status. On success the alarm work starts
	 * and the screen moves on; on failure an invalid-token error clears the stored token and sends
	 * the user to login, and any other error shows a retry message. A parse error is only logged.
	 */
	@Override
	public void takeResponceMessage( String result )
	{
		System.out.println( " Responce:" + result );
		progressDialog.dismiss();
		if ( result != null && isTravelDateTimeSent )
		{
			try
			{
				JSONObject jObj = new JSONObject( result );
				boolean responceStatus = jObj.getBoolean( WebServiceStaticValue.RESPONCE_STATUS );
				if ( responceStatus )
				{
					// Starts asynchronously, so the alarm and database work continue after
					// finish() below.
					setPinMaterial();
					if ( action.equals( "Next" ) )
					{
						Intent nextActivity = new Intent( TravelActivityForDateTime.this,
								TravelActivityForRoute.class );
						nextActivity.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );

						// When editing, the event is passed on so the route screen edits the same
						// event.
						if ( eventOBJ != null )
						{
							Bundle mBundle = new Bundle();
							mBundle.putSerializable( ExtraKey.EVENT_OBJ_KEY, eventOBJ );
							nextActivity.putExtras( mBundle );
						}

						startActivity( nextActivity );
						finish();
					}
					else if ( action.equals( "Done" ) )
					{
						Intent nextActivity = new Intent( TravelActivityForDateTime.this, HomeActivity.class );
						nextActivity.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
						startActivity( nextActivity );
						finish();
					}
				}
				else
				{
					String errorCode = jObj.getString( WebServiceStaticValue.ERROR );
					if ( errorCode.equals( WebServiceStaticValue.INVALID_TOKEN ) )
					{
						sharedPref.freeToken();
						Toast.makeText( context, "Token expired", Toast.LENGTH_LONG ).show();
						Intent nextActivity = new Intent( TravelActivityForDateTime.this, LoginActivity.class );
						nextActivity.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
						startActivity( nextActivity );
						finish();
					}
					else
						Toast.makeText( context, "Please try again", Toast.LENGTH_LONG ).show();
				}
			}
			catch ( JSONException e )
			{
				Log.e( "JSON Parser", "Error parsing data " + e.toString() );
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
}
