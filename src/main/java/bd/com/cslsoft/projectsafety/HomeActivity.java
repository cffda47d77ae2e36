/*
 * Home screen of the app: it picks the full or lite layout, sizes its views from the screen
 * dimensions, and routes taps to the feature screens, the emergency capture and the overflow menu.
 * Every server call goes through a WebServiceManager with this activity as the listener. The JSON
 * reply comes back through takeResponceMessage, which branches on its "action" field and chains
 * further calls: a valid token or a synced event list leads on to the GCM registration check. The
 * emergency path runs AutoSnap, receives the picture bytes through takeAutoSnapData, and posts
 * them with the location three seconds later. PIN checking keeps two entries on the shared
 * pinRequest between dialogs and clears them once they are sent.
 */
package bd.com.cslsoft.projectsafety;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import bd.com.cslsoft.projectsafety.camera.AutoSnap;
import bd.com.cslsoft.projectsafety.camera.OnResponseAutoSnapData;
import bd.com.cslsoft.projectsafety.gps.GPSManager;
import bd.com.cslsoft.projectsafety.sqlite.dao.PinRequestDAO;
import bd.com.cslsoft.projectsafety.sqlite.model.Event;
import bd.com.cslsoft.projectsafety.sqlite.model.PinRequest;
import bd.com.cslsoft.projectsafety.utility.CustomImageView;
import bd.com.cslsoft.projectsafety.utility.DateUtility;
import bd.com.cslsoft.projectsafety.utility.InternetConnectionManager;
import bd.com.cslsoft.projectsafety.utility.LayoutPicxelCalculate;
import bd.com.cslsoft.projectsafety.utility.LayoutPicxelCalculateLite;
import bd.com.cslsoft.projectsafety.utility.SharedPrefsHandler;
import bd.com.cslsoft.projectsafety.webservice.OnResponceTaken;
import bd.com.cslsoft.projectsafety.webservice.WebServiceManager;
import bd.com.cslsoft.projectsafety.webservice.WebServiceStaticValue;
import bd.com.cslsoft.viewbadger.BadgeView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes part in three callback contracts: web-service replies, AutoSnap picture data and double
 * taps on the emergency image.
 */
public class HomeActivity extends Activity implements OnResponceTaken,OnResponseAutoSnapData,CustomImageView.OnDoubleTapListener{
	
	private LinearLayout topPadding;
	private LinearLayout paddingL_E;
	private LinearLayout paddingE_J;
	private LinearLayout paddingJ_E;
	private LinearLayout bottomPadding;
	
	private ImageView imgLogo;
	private ImageView imgEvent;
	private ImageView imgTravel;
	private ImageView imgJournal;
	private ImageView imgGpstag;
	private DateUtility dateUtility;
	
	private CustomImageView imgEmergencytap;
	private Context context;
	private ProgressDialog progressDialog;
	private InternetConnectionManager internet;
	private AlertDialog alertDialog;
	private AlertDialog alertDialogForManu;
	/**
	 * Holds the first and second PIN entries across two dialog openings; checkPin resets both to
	 * null after sending them.
	 */
	private PinRequest pinRequest;
	/**
	 * Static, so the one Vibrator is shared by every instance; it is assigned in
	 * setGlobalVariableInit and used for the power-button and emergency-success pulses.
	 */
	private static Vibrator vibrator;
	private GPSManager gpsManage;
	private SharedPrefsHandler sharedPref;
	private GoogleCloudMessaging gcm;
	
	private boolean isPowerButtonPress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/**
		 ** This method use for free memory 
		 **/
		freeMemory();
		
		sharedPref=new SharedPrefsHandler(this);
		// The same lite flag later decides which views exist, which get listeners and which sizing
		// class is used, so all of these branches must agree.
		if(sharedPref.isLiteVersion()){

			setContentView(R.layout.activity_home_lite);
		}else{
			setContentView(R.layout.activity_home);
		}
		
		getActionBar().hide();

		// Must follow setContentView, because it looks views up by id, and must precede every call
		// below that uses internet, vibrator, gpsManage or the view fields.
		setGlobalVariableInit();
		setOnClickListener();
		
		// getSize writes the display width and height into the reused screenSize point.
		windowManager = getWindowManager();
		windowManager.getDefaultDisplay().getSize(screenSize);
        if(sharedPref.isLiteVersion()){
        	layoutPixelCalculateLite(screenSize.x,screenSize.y);
		}else{
			layoutPixelCalculate(screenSize.x,screenSize.y);
		}
        
        // A launch carrying powerButtonPress=true vibrates for 200 ms and starts the emergency
        // capture at once, just as a double tap on the emergency image would.
        if(getIntent().hasExtra("powerButtonPress")){
        	isPowerButtonPress=getIntent().getBooleanExtra("powerButtonPress", false);
        	if(isPowerButtonPress){
        		 vibrator.vibrate(200);
	        	   System.out.println(" Power Button is press three time!!!");
        	       onProcessEmegencyTapTwice();
        	}
        	
        }
        
        // A launch with doSychEvents fetches events instead of checking the token; both replies
        // then go on to the GCM check in takeResponceMessage.
        if(getIntent().hasExtra("doSychEvents")){
        	this.getEventListFromWebService();
        }else{
        	this.checkToken();
        }
        setOverFlowInLL_logo();
        // This runs on every creation, apart from the GCM calls the token or events reply
        // triggers.
        getGCMRegID();
	}

	private void setOverFlowInLL_logo() {
		// Attaches an overflow badge to the logo container; tapping it opens the same actions as
		// the options menu in a dialog.
		global_ll_logo = new BadgeView(context, findViewById(R.id.ll_logo));
		global_ll_logo.setBackgroundResource(R.drawable.ic_action_overflow);
		global_ll_logo.show();
		global_ll_logo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setManuList();
				
			}
		});
	}

	/**
	 * List positions 0, 1 and 2 map to the PIN dialog, settings and log out. Unlike
	 * onCreateOptionsMenu, this list offers Edit Events whatever the lite flag says.
	 */
	private void setManuList() {
		
		View infView=View.inflate(context, R.layout.manu_dialog, null);
		ListView manuList=(ListView)infView.findViewById(R.id.lv_manu_list);
		String[] manuListArray ={"Edit Events","Settings","Log out"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				  android.R.layout.simple_list_item_1, manuListArray);
		manuList.setAdapter(adapter);
		
		manuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The menu dialog is dismissed before the chosen action, so it does not stay open
				// beneath the PIN dialog or the next screen.
				alertDialogForManu.dismiss();
                
				switch(position){
				
				case 0:
					onOpenPinDialog();
					break;
				case 1:
					
					startActivity(new Intent(getBaseContext(),HomeSettingsActivity.class));
					
					break;
				case 2:
					onClickLogOut();
					break;
				
		}
		
	}
        });
		
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setView(infView);
		alertDialogForManu=builder.create();
		alertDialogForManu.setCanceledOnTouchOutside(true);
		alertDialogForManu.setCancelable(true);
		alertDialogForManu.show();
		
	}

    /**
     * Filled by getSize in onCreate and passed to the pixel calculators as width (x) and height
     * (y).
     */
    private Point screenSize = new Point();
    private WindowManager windowManager;
    private BadgeView global_ll_logo;
    
	/**
	 ** This method use for free memory 
	 **/
	public void freeMemory() {
		System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
	}
	
	/**
	 * The GPS is stopped whenever the activity leaves the screen, including when it opens AutoSnap
	 * or another feature screen.
	 */
	@Override
    protected void onStop() {
        super.onStop();
        this.gpsManage.stopUsingGPS();
        System.out.println(" Stop the GPS");
        
    }
	
	/**
	 * Applies sizes from LayoutPicxelCalculate to the full layout: fixed 100 px widths for the
	 * spacer layouts, computed heights, and computed sizes for the logo, four buttons and
	 * emergency image.
	 */
	private void layoutPixelCalculate(int width, int height) {

		LayoutPicxelCalculate lpc = new LayoutPicxelCalculate(width, height, getApplicationContext());
		int logoWidth=0;
		// The logo is clamped to 5 px less than the device width. For example, logo 800 and device
		// 720 give an extra of 80, so the width is 800 - 80 - 5 = 715.
		if(lpc.getLogoWidth()>lpc.getDeviceWidth()){
			int extraWidth=0;
			extraWidth= lpc.getLogoWidth()-lpc.getDeviceWidth();
			logoWidth = lpc.getLogoWidth()-extraWidth-5;
			
		}else{
			logoWidth = lpc.getLogoWidth();
		}
		System.out.println("logo width:"+logoWidth);
		topPadding.getLayoutParams().width=100;
		topPadding.getLayoutParams().height=lpc.getTopPaddingHeight();
		
		paddingL_E.getLayoutParams().width=100;
		paddingL_E.getLayoutParams().height=lpc.getPaddingHeight_L_E();
		
		paddingE_J.getLayoutParams().width=100;
		paddingE_J.getLayoutParams().height=lpc.getPaddingHeight_E_j();
		
		paddingJ_E.getLayoutParams().width=100;
		paddingJ_E.getLayoutParams().height=lpc.getPaddingHeight_J_E();
		
		bottomPadding.getLayoutParams().width=100;
		bottomPadding.getLayoutParams().height=lpc.getBottomPaddingHeight();
		
		imgLogo.getLayoutParams().width=logoWidth;
		imgLogo.getLayoutParams().height=lpc.getLogoHeight();
		
		imgEvent.getLayoutParams().width=lpc.getButtontWidth();
		imgEvent.getLayoutParams().height=lpc.getButtontHeight();
		
		imgTravel.getLayoutParams().width=lpc.getButtontWidth();
		imgTravel.getLayoutParams().height=lpc.getButtontHeight();
		
		imgJournal.getLayoutParams().width=lpc.getButtontWidth();
		imgJournal.getLayoutParams().height=lpc.getButtontHeight();
		
		imgGpstag.getLayoutParams().width=lpc.getButtontWidth();
		imgGpstag.getLayoutParams().height=lpc.getButtontHeight();
		
		imgEmergencytap.getLayoutParams().width=lpc.getEmergencyWidth();
		imgEmergencytap.getLayoutParams().height=lpc.getEmergencyHeight();

	}
	
	/**
	 * Same sizing as layoutPixelCalculate with the lite calculator, except that imgEvent and
	 * imgTravel are skipped; in lite mode they are never looked up.
	 */
	private void layoutPixelCalculateLite(int width, int height) {

		LayoutPicxelCalculateLite lpc = new LayoutPicxelCalculateLite(width, height, getApplicationContext());
		int logoWidth=0;
		if(lpc.getLogoWidth()>lpc.getDeviceWidth()){
			int extraWidth=0;
			extraWidth= lpc.getLogoWidth()-lpc.getDeviceWidth();
			logoWidth = lpc.getLogoWidth()-extraWidth-5;
			
		}else{
			logoWidth = lpc.getLogoWidth();
		}
		System.out.println("logo width:"+logoWidth);
		topPadding.getLayoutParams().width=100;
		topPadding.getLayoutParams().height=lpc.getTopPaddingHeight();
		
		paddingL_E.getLayoutParams().width=100;
		paddingL_E.getLayoutParams().height=lpc.getPaddingHeight_L_E();
		
		paddingE_J.getLayoutParams().width=100;
		paddingE_J.getLayoutParams().height=lpc.getPaddingHeight_E_j();
		
		paddingJ_E.getLayoutParams().width=100;
		paddingJ_E.getLayoutParams().height=lpc.getPaddingHeight_J_E();
		
		bottomPadding.getLayoutParams().width=100;
		bottomPadding.getLayoutParams().height=lpc.getBottomPaddingHeight();
		
		imgLogo.getLayoutParams().width=logoWidth;
		imgLogo.getLayoutParams().height=lpc.getLogoHeight();
		
		imgJournal.getLayoutParams().width=lpc.getButtontWidth();
		imgJournal.getLayoutParams().height=lpc.getButtontHeight();
		
		imgGpstag.getLayoutParams().width=lpc.getButtontWidth();
		imgGpstag.getLayoutParams().height=lpc.getButtontHeight();
		
		imgEmergencytap.getLayoutParams().width=lpc.getEmergencyWidth();
		imgEmergencytap.getLayoutParams().height=lpc.getEmergencyHeight();

	}
	
	/**
	 * The AutoSnap listener is a static registration made before the activity starts, so the
	 * captured bytes reach takeAutoSnapData. Request code 999 is used, but no activity result is
	 * handled here. Without a connection, only a toast is shown.
	 */
	protected void onProcessEmegencyTapTwice() {
		
		//**for auto capture***//
		AutoSnap.setOnResponceTakenListener(this);
		if (internet.isConnectingToInternet()){
	        Intent i = new Intent(this, AutoSnap.class);
            startActivityForResult(i, 999);
		}else{
        	Toast.makeText(context, "Check Internet Connection and Try again", Toast.LENGTH_LONG).show();
        }
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1, 2 and 3 match the cases in onOptionsItemSelected; lite mode omits Edit
		// Events.
		if(!sharedPref.isLiteVersion()){
		
		menu.add(1, 1, 1, "Edit Events");
		}
		menu.add(2, 2, 2, "Settings");
		menu.add(3, 3, 3, "Log out");
		Log.d("MENU","onCreateOptionsMenu invoked");
		return super.onCreateOptionsMenu(menu);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled=false;
		switch (item.getItemId()) {
		case 1:
			handled=true;
			onOpenPinDialog();
			break;
		case 2:
			handled=true;
			startActivity(new Intent(getBaseContext(),HomeSettingsActivity.class));
			break;
		case 3:
			handled=true;
			onClickLogOut();
			break;
		}

		// Unknown ids fall through to the superclass.
		return handled ? true : super.onOptionsItemSelected(item);
	}
	
	/**
	 * Each OK with non-empty text dismisses the dialog. The first entry goes into pin 1 and
	 * reopens this dialog; the second goes into pin 2 and triggers checkPin. Empty input is
	 * ignored and leaves the dialog open. Cancelling after the first entry leaves pin 1 stored, so
	 * the next entry is taken as pin 2.
	 */
	private void onOpenPinDialog(){
		
		View infView=View.inflate(context, R.layout.pin_dialog, null);
		Button btn_ok=(Button)infView.findViewById(R.id.btn_pin_dialog);
		final EditText etPin=(EditText)infView.findViewById(R.id.ed_pin_dialog);
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("Enter Pin");
		builder.setView(infView);
		builder.setCancelable(true);
		alertDialog = builder.create();
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String pin=etPin.getText().toString().trim();
				if(!pin.equals("")){
					alertDialog.dismiss();
					System.out.println("PIN 1 set:"+(pinRequest.getReqPin1()!=null));
					System.out.println("PIN 2 set:"+(pinRequest.getReqPin2()!=null));
					// The PIN is asked twice before it is checked
					if(pinRequest.getReqPin1()==null){
						pinRequest.setReqPin1(pin);
						onOpenPinDialog();
					}else if(pinRequest.getReqPin1()!=null && pinRequest.getReqPin2()==null){
						pinRequest.setReqPin2(pin);
						checkPin();
					}
					
				}
			}
		});
		alertDialog.show();
	}
	
	/**
	 * The alarm timestamps are read before clearallData wipes the table, because each alarm can
	 * only be cancelled through its request timestamp. The token is freed and the login screen
	 * replaces this one.
	 */
	private void onClickLogOut() {
		PinRequestDAO pinReqDao=new PinRequestDAO(this);
		pinReqDao.open();
		
		/**** for get timestamp,alart time from sqlLite *******/
		List<Long> alarmList= new ArrayList<Long>();
		alarmList = pinReqDao.getAllPinTimeStamp();
		System.out.println("Number of Alarm Size :"+alarmList.size());
		for(long reqTimeStamp:alarmList){
			System.out.println("TimeStamp:"+reqTimeStamp);
			deletePinAlarm(reqTimeStamp);
		}
		 pinReqDao.clearallData();
		pinReqDao.close();
		
		sharedPref.freeToken();
		Intent goToLoginActivity=new Intent(this,LoginActivity.class);
		startActivity(goToLoginActivity);
		finish();
		
	}

	/**
	 * Cancelling only matches if this PendingIntent equals the one from setPinAlarm: same target
	 * activity and same request code, the timestamp cast to int, which keeps its low 32 bits.
	 */
	private void deletePinAlarm(long reqTimeStamp) {
		Intent intent=new Intent(this,PinAlartActivity.class);
		PendingIntent sender=PendingIntent.getActivity(this, (int)reqTimeStamp, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);
		am.cancel(sender);
		Log.d("GCM-PIN","Pin Alart Delete Successfully! ReqTimeStamp Time"+reqTimeStamp );
		
	}

	/**
	 * Skips events already past and schedules one alarm per future event, keyed by the event's
	 * timestamp. It stores a row with the alarm time and the minutes of notice, capped at 5.
	 */
	private void synchornizePinAlarm(List<Event> eventList){
		
		long CurrentTimestamp=DateUtility.getCurrentTimestamp();
		PinRequestDAO pinReqDAO=new PinRequestDAO(context);
		pinReqDAO.open();
		for(Event event:eventList){
			
			System.out.println("Event Date :"+event.getDate()+", Event Time :"+event.getTime());
			
				String strDate=event.getDate();
				String strTime=DateUtility.hour_minute(event.getTime());
				// The event date and time strings are turned back into epoch milliseconds;
				// hour_minute converts the 12-hour time set in takeResponceMessage.
				long SelectedNotificationTime=DateUtility.getTime(DateUtility.getDateToDate(strDate), strTime);
				
				if (SelectedNotificationTime>CurrentTimestamp) {

					// Long integer division already truncates, so 179,999 ms gives 2 minutes; the
					// floor and round leave the value unchanged.
					long diffMinutes = Math.round(Math.floor((SelectedNotificationTime - CurrentTimestamp) / (60 * 1000)));
					
					if(diffMinutes>=5){
						diffMinutes=5;
					}

					// Ring five minutes before the event when it is far enough away
					if (SelectedNotificationTime > (CurrentTimestamp+ (5 * 60 * 1000))) {

						SelectedNotificationTime -= 5 * 60 * 1000;
						
						setPinAlarm(event.getTimeStamp(), SelectedNotificationTime);

					} else {

						setPinAlarm(event.getTimeStamp(), SelectedNotificationTime);
					}
					//**********Inserted Data in Pin Request Database**********//
					savedDataToSQLiteDB(pinReqDAO,event.getTimeStamp(),SelectedNotificationTime,(int)diffMinutes,event.getType());
				}
			}
		pinReqDAO.close();
		
	}

	/**
	 * RTC_WAKEUP fires at the wall-clock time in milliseconds and wakes the device. Using the
	 * event timestamp as the request code means a later call for the same event replaces its
	 * earlier alarm.
	 */
	private void setPinAlarm(long ReqTimestamp, long AlarmTime) {
		Intent intent=new Intent(this,PinAlartActivity.class);
		PendingIntent sender=PendingIntent.getActivity(this, (int)ReqTimestamp, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, AlarmTime, sender);
		Log.d("PIN","Event Pin Alart set Successfully! Alart Time"+AlarmTime );
		
	}

	/**
	 * Builds an active PinRequest row. It opens and closes the DAO it is passed around the insert.
	 */
	private void savedDataToSQLiteDB(PinRequestDAO pinReqDAO,long ReqTimestamp,long AlarmTime,int diffMinutes,String type){
		PinRequest pinReqModel=new PinRequest();
		pinReqModel.setReqTimestamp(ReqTimestamp);
		pinReqModel.setAlarmTime(AlarmTime);
		pinReqModel.setAfterMinutes(diffMinutes);
		pinReqModel.setReqType(type);
		pinReqModel.setActive(true);
		pinReqDAO.open();
		pinReqDAO.createAnAlarm(pinReqModel);
		pinReqDAO.close();
		 Log.d("SQLite","Event PinDate set Successfully! and difference minute:"+diffMinutes);
		
	}
	/**
	 * Posts the API key and token to the events endpoint. The reply, with action get_events, is
	 * parsed and scheduled in takeResponceMessage.
	 */
	private void getEventListFromWebService() {
		if (internet.isConnectingToInternet()) {
			try {
				 System.out.println(" getEventListFromWebService   ");
				WebServiceManager webServiceManager = new WebServiceManager();
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(
						"key", WebServiceStaticValue.API_KEY));
				nameValuePairs.add(new BasicNameValuePair(
						"token",
						sharedPref.getToken()));
				
				webServiceManager.setOnResponceTakenListener(this);
				webServiceManager.setURL(sharedPref.getBasedURL()
						+ WebServiceStaticValue.GETEVENTS);
				webServiceManager.setParamList(nameValuePairs);
				webServiceManager.execute();
			} catch (Exception e) {
				Log.e("Web Service(TravelActivityForRoute):", e.getMessage());
			}
		} else {
			Toast.makeText(context,
					"Check Internet Connection and Try again",
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Unlike the other senders, this one checks no connection before posting. The reply carries
	 * action check_pin.
	 */
	private void checkPin() {
		
		System.out.println("PIN 1 set:"+(pinRequest.getReqPin1()!=null));
		System.out.println("PIN 2 set:"+(pinRequest.getReqPin2()!=null));
		
		try {
			WebServiceManager webServiceManager = new WebServiceManager();
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(
					"key", WebServiceStaticValue.API_KEY));
			nameValuePairs.add(new BasicNameValuePair(
					"token", sharedPref.getToken()));
			nameValuePairs.add(new BasicNameValuePair("req_pin1", pinRequest
					.getReqPin1()));
			nameValuePairs.add(new BasicNameValuePair("req_pin2", pinRequest
					.getReqPin2()));

			webServiceManager.setOnResponceTakenListener(this);
			webServiceManager.setURL(sharedPref.getBasedURL()
					+ WebServiceStaticValue.CHECKPIN);
			webServiceManager.setParamList(nameValuePairs);
			webServiceManager.execute();
			//****Nullify the PIN
			pinRequest.setReqPin1(null);
			pinRequest.setReqPin2(null);
		} catch (Exception e) {
			Log.e("Web Service(HomeActivity):", e.getMessage());
		}
	}
	
	/**
	 * Posts the stored token for validation; the reply carries action token and decides between
	 * logging out and the GCM check.
	 */
	private void checkToken() {
		
		if (internet.isConnectingToInternet()) {
			try {
				WebServiceManager webServiceManager = new WebServiceManager();
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(
						"key", WebServiceStaticValue.API_KEY));
				nameValuePairs.add(new BasicNameValuePair(
						"token",
						sharedPref.getToken()));
				
				webServiceManager.setOnResponceTakenListener(this);
				webServiceManager.setURL(sharedPref.getBasedURL()+WebServiceStaticValue.CHECK_TOKEN);
				webServiceManager.setParamList(nameValuePairs);
				webServiceManager.execute();
			} catch (Exception e) {
				Log.e("Web Service(HomeActivity):", e.getMessage());
			}
		} else {
			
			Toast.makeText(context,"Check Internet Connection and Try again",Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * Sends the stored registration id with the token so the server can compare them. A reply with
	 * action gcm and status false triggers a new registration.
	 */
	private void checkGCMRegIDFromWebServer()
	{
		if (internet.isConnectingToInternet()) {
			try {
				WebServiceManager webServiceManager = new WebServiceManager();
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(
						"key", WebServiceStaticValue.API_KEY));
				nameValuePairs.add(new BasicNameValuePair(
						"token",
						sharedPref.getToken()));
				nameValuePairs.add(new BasicNameValuePair("gcm_reg_id",
						sharedPref.getGCMRegID()));
				
				webServiceManager.setOnResponceTakenListener(this);
				webServiceManager.setURL(sharedPref.getBasedURL()+WebServiceStaticValue.CHECK_GCM_REGID);
				webServiceManager.setParamList(nameValuePairs);
				webServiceManager.execute();
			} catch (Exception e) {
				Log.e("GCR Registration ID Check):", e.getMessage());
			}
		} else {
			
			Toast.makeText(context,"Check Internet Connection and Try again",Toast.LENGTH_LONG).show();
		}
		
	}
	/**
	 * Registers with GCM off the main thread; onPostExecute then runs on the main thread. A new id
	 * is stored and sent. If registration fails, the previously stored id is sent instead, and
	 * when there is none, nothing is sent.
	 */
	private void getGCMRegID() {
		
		AsyncTask<Void, Void, String> registerTask= new AsyncTask<Void, Void, String>() {
			 
			@Override
			protected String doInBackground(Void... params) {
				String msg=null;
				 try {
		                 // gcm is normally set already by setGlobalVariableInit; this covers the
		                 // case where it is still null.
		                 if (gcm == null) {
		                 gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
		                }
		                 msg = gcm.register("YOUR_GCM_SENDER_ID");
		               
		            } catch (IOException ex) {
		                 ex.printStackTrace();
		                 Log.e("GCM", " GCM GET Registration ID problem!");
		            }

		                  return msg;
			}
			
			 @Override
			 protected void onPostExecute(String regID) {
				 
				 if(regID!=null){
					 sharedPref.setGCMRegID(regID);
					 Log.i("GCM Reg ID",regID);
					 sendRegIDToServer(regID);
					
				 }else if(sharedPref.getGCMRegID()!=null){
					 sendRegIDToServer(sharedPref.getGCMRegID());
				 }
		        	  
		        }
			
		};
        registerTask.execute(null, null, null);
		
	}

	/**
	 * Posts the registration id with the token to the GCM endpoint without checking the connection
	 * first.
	 */
	private void sendRegIDToServer(String regID) {
	try {
			WebServiceManager webServiceManager = new WebServiceManager();
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(
					"key", WebServiceStaticValue.API_KEY));
			nameValuePairs.add(new BasicNameValuePair(
					"token",
					sharedPref.getToken()));
			nameValuePairs.add(new BasicNameValuePair("gcm_reg_id",regID));
			webServiceManager.setOnResponceTakenListener(this);
			webServiceManager.setURL(sharedPref.getBasedURL()+WebServiceStaticValue.GCM);
			webServiceManager.setParamList(nameValuePairs);
			webServiceManager.execute();
		} catch (Exception e) {
			Log.e("Web Service(HomeActivity):", e.getMessage());
		}
	}
	
	/**
	 * Encodes the picture as Base64 text (the DEFAULT flag inserts line breaks). It asks the GPS
	 * for a location right away, then reads it again three seconds later and posts the emergency
	 * report.
	 */
	public void processImageData(byte[] data){
		
		/******* for convert image byte data to string **********/
		String image_str = Base64.encodeToString(data, Base64.DEFAULT);
		System.out.println("Image Data:"+image_str);
	    gpsManage.getLocation();
		Runnable wait = new Runnable() {
		             
		          @Override
		          public void run() {
		        	  
		        	  // The timestamp is taken when the delayed task runs, about three seconds
		        	  // after capture, not when the picture was taken.
		        	  String timezone=DateUtility.getCurrentTimezoneOffset();
		  	        long reqTimestamp= Calendar.getInstance().getTimeInMillis();
		  	        Location location=gpsManage.getLocation();
		  	        Double SelfLat=0.0,SelfLon=0.0;
		  	        // If no fix is available, latitude and longitude are sent as 0.0.
		  	        if(location!=null){
		  	         SelfLat=location.getLatitude();
		  	         SelfLon=location.getLongitude();
		  	        }
		  	        System.out.println("Timezone:"+timezone+", Lat:"+SelfLat+" , Lon:"+SelfLon);
		  	        
		  	        try {
						WebServiceManager webServiceManager = new WebServiceManager();
						ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("key", WebServiceStaticValue.API_KEY));
						nameValuePairs.add(new BasicNameValuePair("token", sharedPref.getToken()));
						nameValuePairs.add(new BasicNameValuePair("emergency_timestamp", String.valueOf(reqTimestamp)));
						nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(SelfLat)));
						nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(SelfLon)));
						nameValuePairs.add(new BasicNameValuePair("userfile", image_str));
						nameValuePairs.add(new BasicNameValuePair("emergency_timezone",timezone));
						
						webServiceManager.setOnResponceTakenListener(HomeActivity.this);
						webServiceManager.setURL(sharedPref.getBasedURL()+WebServiceStaticValue.EMERGENCY);
						webServiceManager.setParamList(nameValuePairs);
						webServiceManager.execute();
					} catch (Exception e) {
						Log.e("Web Service(HomeActivity):", e.getMessage());
					}
		          }
		      };

		      //wait 3 seconds for start
		      new Handler().postDelayed(wait, 3000);
		  }

	/**
	 * The event and travel buttons exist only in the full layout, so they get listeners only
	 * there. The emergency image uses the double-tap listener set in setGlobalVariableInit
	 * instead.
	 */
	private void setOnClickListener() {
		if(!sharedPref.isLiteVersion()){
		imgEvent.setOnClickListener(listener);
		imgTravel.setOnClickListener(listener);
		}
		imgJournal.setOnClickListener(listener);
		imgGpstag.setOnClickListener(listener);
		
	}
	
	/**
	 * Dispatches on view id to the feature screens. The home screen is not finished, so it stays
	 * underneath them.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_event:
				
				Intent goToEventActivity=new Intent(HomeActivity.this, EventActivityForDateTime.class);
				goToEventActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(goToEventActivity);
				break;

			case R.id.img_travel:
				
				Intent goToTravelForDateTimeActivity=new Intent(HomeActivity.this, TravelActivityForDateTime.class);
				goToTravelForDateTimeActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(goToTravelForDateTimeActivity);
				
				break;
			case R.id.img_journal:
				
				Intent goToJournalActivity=new Intent(HomeActivity.this, JournalActivityForEntry.class);
				goToJournalActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(goToJournalActivity);
				
				break;
				
			case R.id.img_gpstag:
				
				Intent goToGPSActivity=new Intent(HomeActivity.this, GPSTagActivity.class);
				goToGPSActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(goToGPSActivity);
				break;
				
			}
			
		}
	};

	/**
	 * Relies on sharedPref having been created first, since it reads the lite flag. It must run
	 * after setContentView, because of the findViewById calls.
	 */
	private void setGlobalVariableInit() {
		
		context = this;
		gpsManage=new GPSManager(context);
		internet = new InternetConnectionManager(context);
		gcm=GoogleCloudMessaging.getInstance(context);
		dateUtility=new DateUtility();
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Please wait...");
		pinRequest=new PinRequest();
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		
		topPadding = (LinearLayout) findViewById(R.id.ll_toppadding);
		paddingL_E = (LinearLayout) findViewById(R.id.ll_padding_l_e);
		paddingE_J = (LinearLayout) findViewById(R.id.ll_padding_e_j);
		paddingJ_E = (LinearLayout) findViewById(R.id.ll_padding_j_e);
		bottomPadding = (LinearLayout) findViewById(R.id.ll_bottompadding);
		
		imgLogo = (ImageView) findViewById(R.id.img_logo);
		
		if(!sharedPref.isLiteVersion()){
			imgEvent = (ImageView) findViewById(R.id.img_event);
			imgTravel = (ImageView) findViewById(R.id.img_travel);
		}
		imgJournal = (ImageView) findViewById(R.id.img_journal);
		imgGpstag = (ImageView) findViewById(R.id.img_gpstag);
		imgEmergencytap = (CustomImageView) findViewById(R.id.img_emergencytap);
				
		imgEmergencytap.setDoubleClickListener(this);
	}
	
	/**
	 * A null message is ignored. A JSON parse failure, or a missing status or action key, is
	 * caught and only logged, so no branch runs.
	 */
	@Override
	public void takeResponceMessage(String message) {
		
		System.out.println("Responce:"+message);
		try {
			if(message!=null){
				
				JSONObject jObj = new JSONObject(message);
				boolean status = jObj.getBoolean(WebServiceStaticValue.RESPONCE_STATUS);
				String action = jObj.getString(WebServiceStaticValue.ACTION);
				
				if(action.equals("check_pin")){
					progressDialog.dismiss();
					if(status){
						Log.d("CHECK PIN"," Correct PIN");
						System.out.println(" Correnct PIN");
					}else{
						Log.e("CHECK PIN"," INCorrect PIN");
					}
					// The PIN result is only recorded in preferences; EditEventActivity opens
					// whether the PIN was right or wrong.
					sharedPref.setPinAuthority(status);
					startActivity(new Intent(getBaseContext(),EditEventActivity.class));
				 }else if(action.equals("token")){
				 
				 		// An invalid token clears it, and the login screen is opened with
				 		// doCancelAllPinAlarm and clear-top flags before this screen finishes. A
				 		// valid token leads to checking the stored GCM id, or to registering when
				 		// none is stored.
				 		if(!status){
				 			sharedPref.freeToken();
				 			Toast.makeText(context, "Token expired",Toast.LENGTH_LONG).show();
				 			
				 			Intent goToLogin=new Intent(this,LoginActivity.class);
				 			goToLogin.putExtra("doCancelAllPinAlarm", "doCancelAllPinAlarm");
				 			goToLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 			startActivity(goToLogin);
				 			finish();
				 		}else{
				 			if(sharedPref.getGCMRegID()!=null){
				 					checkGCMRegIDFromWebServer();
				 			}else{
				 				System.out.println(" Prefs GCMRedID  NUll");
				 				getGCMRegID();
				 			}
				 		}
				 }else if(action.equals("gcm")){
					 if(!status){
						 Log.e("GCM"," Now Geting GCM");
						 getGCMRegID();
					 }
				 }else if(action.equals("emergency")){
					 if(status){
						 vibrator.vibrate(600);
					 }
				 }else if(action.equals("get_events")){
					 // The message field is itself a JSON string holding the event array. Any
					 // missing key in any element throws and abandons the whole list, so no alarms
					 // are set.
					 String eventMessage=jObj.getString(WebServiceStaticValue.MESSAGE);
					 JSONArray jArray=new JSONArray(eventMessage);
					 List<Event> eventList=new ArrayList<Event>();
					 System.out.println(" Event List Size:"+jArray.length());
					 eventList.clear();
					 for(int i=0;i<jArray.length();i++){
						 
						 JSONObject jObject= jArray.getJSONObject(i);
						 Event eObject=new Event();
						 eObject.setTimeStamp(jObject.getLong("timestamp"));
						 eObject.setType(jObject.getString("type"));
							 // Date and time are converted to the mobile display format and to
							 // 12-hour form; synchornizePinAlarm converts them back to compute the
							 // alarm.
							 eObject.setDate(dateUtility.getDesireDateForMobile(jObject.getString("date")));
						 	 eObject.setTime(dateUtility.get12From24(jObject.getString("time")));
						 	 eObject.setName(jObject.getString("name"));
						 	 eObject.setDescription(jObject.getString("descriptions"));
						 	 eObject.setDetails(jObject.getString("details"));
					 		eventList.add(eObject);
					 }
					synchornizePinAlarm(eventList);
					
					if(sharedPref.getGCMRegID()!=null){
		 					checkGCMRegIDFromWebServer();
		 			}else{
		 				System.out.println(" Prefs GCMRedID  NUll");
		 				getGCMRegID();
		 			}
				}
			}
			
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}
		
	}

	@Override
	public void takeAutoSnapData(byte[] data) {
		System.out.println(" auto picture"+data);
		processImageData(data);
	}

	@Override
	public void onDoubleTap() {
		 System.out.println(" Emergency Tap Twice is press two time!!!");
		onProcessEmegencyTapTwice();
	}

	
}
