/*
 * Runs when a pin-request alarm fires. It looks up the saved request whose alarm time falls in the
 * last three seconds, then shows a non-cancelable pin dialog while a countdown vibrates and plays
 * the notification tone. The first pin stops the alarm and opens a second pin dialog. The second
 * pin posts both pins to the PIN endpoint, and that reply triggers a GPS tag post. For "event"
 * requests onResume also schedules a delayed GPS post, and oneTimeGPSSent with countGPSSending
 * make the activity wait for the last gpstag reply before it deletes the saved request and
 * finishes. If the countdown ends first, the request is deleted and the activity closes.
 */
package bd.com.cslsoft.projectsafety;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import bd.com.cslsoft.projectsafety.gps.GPSManager;
import bd.com.cslsoft.projectsafety.sqlite.dao.PinRequestDAO;
import bd.com.cslsoft.projectsafety.sqlite.model.PinRequest;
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

public class PinAlartActivity extends Activity implements OnResponceTaken{
	
	/**
	 * Opened in onCreate only for the lookup and closed right after; deleteSavedDataToSQLiteDB
	 * reopens and closes it around each delete.
	 */
	private PinRequestDAO pinReqDao=null;
	private SharedPrefsHandler sharedPref;
	private WebServiceManager webServiceManager;
	private InternetConnectionManager internet;
	/**
	 * Shared by the pin post and the GPS post; each sender clears it before filling it.
	 */
	private ArrayList<NameValuePair> nameValuePairs;
	private GPSManager gpsManage;
	private ProgressDialog progressDialog;
	private MediaPlayer tonPlayer;	
	/**
	 * The request matched in onCreate; it gathers both pins and gives the type and timestamp used
	 * in the post and in the delete.
	 */
	private PinRequest pinRequest;
	private AlertDialog alertDialog;
	private MyCountDownTimer timer;
	private Context context;
	/**
	 * Set when onResume schedules the delayed GPS post, so that post is scheduled at most once per
	 * instance and finishing waits for a second gpstag reply.
	 */
	private boolean oneTimeGPSSent=false;
	/**
	 * Starts at 1 and is raised by each gpstag reply or failed GPS post; with oneTimeGPSSent set,
	 * only the second such event finishes the activity.
	 */
	private int countGPSSending=1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		 context=this;
		 gpsManage=new GPSManager(this);
		 sharedPref=new SharedPrefsHandler(context);
		 internet=new InternetConnectionManager(context);
		 nameValuePairs=new ArrayList<NameValuePair>();
		 webServiceManager=new WebServiceManager();
		 
		//Initialize Progreess Dialog
		progressDialog=new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Please wait...");
		
		long alrtEventTime=System.currentTimeMillis();
		// Search window for the alarm time: with now at 100000 ms the lookup covers 97000 to
		// 100000.
		long minusAlamEvent=alrtEventTime-3000;
		System.out.println("Current Time:"+alrtEventTime);
		
		 pinReqDao=new PinRequestDAO(this);
		 pinReqDao.open();
		 
		 String token=sharedPref.getToken();
			System.out.println("Token : "+token);
			// Without a token no UI is shown and the activity closes at once.
			if(token!=null){
				long alamrTime=pinReqDao.getAnAlarmTime(minusAlamEvent,alrtEventTime);
				System.out.println("Alart Time:"+alamrTime);
				pinRequest=pinReqDao.getAnAlarmReqObject(alamrTime);
				pinReqDao.close();
				// No alarm in the window means there is nothing to confirm, so the activity
				// closes.
				if(pinRequest!=null){
					setContentView(R.layout.activity_send_comfirm_pin);
					System.out.println("after minutes Time:"+pinRequest.getAfterMinutes());
					setTimer(pinRequest.getAfterMinutes());
					onOpenPinDialog1();
				}else
				finish();
			} else
		       finish();
	}
	
	@Override
	protected void onResume() {
		 super.onResume();
		// Only "event" requests with GPS enabled get the extra location post, and the flag keeps
		// repeated resumes from scheduling it again.
		if(!oneTimeGPSSent && pinRequest!=null && pinRequest.getReqType().equals("event") && gpsManage.isEnableGPS()){
		   gpsManage.startListening();
		   oneTimeGPSSent=true;
		   Runnable runnable = new Runnable() {
				public void run() {
					sentGPSData();
				}
			};
			// The Handler is created on the main thread, so sentGPSData runs there once the delay
			// has passed.
			Handler myHandler = new Handler();
			myHandler.postDelayed(runnable, WebServiceStaticValue._10SECOND);			
		}
	}
	
	@Override
	protected void onPause() {
		 super.onPause();
		 // Stops the tone when the activity leaves the foreground; the next timer tick builds a
		 // new player in alartTone.
		 if(tonPlayer!=null)
			tonPlayer.release();
	}
	
	@Override
	protected void onStop() {
		progressDialog.dismiss();
		gpsManage.stopUsingGPS();
		System.out.println(" Stop the GPS");
		super.onStop();
	}
	
	private void setTimer(int afterMinute){
		long starTime=0;
		if(afterMinute<1){
			// Any value under one minute, including zero or negative, is raised to 60000 ms; 3
			// minutes gives 180000 ms.
			starTime=60*1000;
		}else
		    starTime=afterMinute*60*1000;
		
		// The 50000 ms interval makes onTick, and so the tone and vibration, repeat about every 50
		// seconds until the countdown ends.
		timer = new MyCountDownTimer(starTime, 50000);
		System.out.println(" start CountDownTimer for PinRequest");
		timer.start();
	}
	
	private void onOpenPinDialog1(){

		View infView = View.inflate(context, R.layout.pin_dialog, null);
		final Button btn_ok=(Button)infView.findViewById(R.id.btn_pin_dialog);
		final EditText etPin1=(EditText)infView.findViewById(R.id.ed_pin_dialog);
		
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("Enter Pin");
		builder.setView(infView);
		builder.setCancelable(false);
		alertDialog=builder.create();
		
		btn_ok.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				String pin1=etPin1.getText().toString().trim();
				// An empty pin is ignored and the dialog stays open.
				if(!pin1.equals("")){
					alertDialog.dismiss();
					// The timer and tone are stopped before the network check, so the alarm ends
					// even when offline; offline, the first dialog is shown again to retry.
					timer.cancel();
					tonPlayer.release();
					
					if(internet.isConnectingToInternet()){
						pinRequest.setReqPin1(pin1);
						onOpenPinDialog2();
					}else{
						onOpenPinDialog1();
						Toast.makeText(context, "Check Internet Connection and Try again", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		alertDialog.show();
	}
	
	private void onOpenPinDialog2(){

		View infView = View.inflate(context, R.layout.pin_dialog, null);
		final EditText etPin2=(EditText)infView.findViewById(R.id.ed_pin_dialog);
		final Button btn_ok=(Button)infView.findViewById(R.id.btn_pin_dialog);
		
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("Enter Pin");
		builder.setView(infView);
		builder.setCancelable(false);
		// The field is replaced, so later dismiss calls act on the second dialog.
		alertDialog=builder.create();
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String pin2=etPin2.getText().toString().trim();
				if(!pin2.equals("")){
					alertDialog.dismiss();
					if(internet.isConnectingToInternet()){
						pinRequest.setReqPin2(pin2);
						// The progress dialog stays up until the reply handling or a failure
						// dismisses it.
						progressDialog.show();

						sendDataToWebService();
					}else{
						onOpenPinDialog2();
						Toast.makeText(context,
								"Check Internet Connection and Try again", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		alertDialog.show();
	}
	
	/**
	 * Posts the current location to the GPSTAG endpoint. The shared parameter list is cleared
	 * first, so no earlier request's pairs are sent. A missing location ends up in the catch block:
	 * nothing is sent, and the post counts as a gpstag reply.
	 */
	private void sentGPSData(){
		try {
			long gpsTagSentTime=Calendar.getInstance().getTimeInMillis();
			Location location=gpsManage.getLocation();
			Double SelfLat=0.0;
			Double SelfLon=0.0;
			SelfLat=location.getLatitude();
			SelfLon=location.getLongitude();
			
			nameValuePairs.clear();
			nameValuePairs.add(new BasicNameValuePair("key", WebServiceStaticValue.API_KEY));
			nameValuePairs.add(new BasicNameValuePair("token", sharedPref.getToken()));
			nameValuePairs.add(new BasicNameValuePair("gps_tag_timestamp", String.valueOf(gpsTagSentTime)));
			nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(SelfLat)));
			nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(SelfLon)));
			nameValuePairs.add(new BasicNameValuePair("gps_tag_timezone",DateUtility.getCurrentTimezoneOffset()));

			webServiceManager.setOnResponceTakenListener(this);
			webServiceManager.setURL(sharedPref.getBasedURL()+WebServiceStaticValue.GPSTAG);
			webServiceManager.setParamList(nameValuePairs);
			webServiceManager.execute();

		} catch (Exception e) {
			Log.e("Web Service(LoginActivity):",e.getMessage());
			// Post-increment compares the old value: with oneTimeGPSSent set, the first failure
			// only raises the count from 1 to 2, and the second finishes. If no GPS post was
			// scheduled, the first failure finishes.
			if(countGPSSending++>1 || !oneTimeGPSSent){
				progressDialog.dismiss();
				deleteSavedDataToSQLiteDB();
				finish();
			}
		}
		
	}
	
	protected void sendDataToWebService() {
		// When offline both pins must be entered again, starting from the first dialog.
		if(internet.isConnectingToInternet()){
		System.out.println("In send data to webservice");
		try {
			nameValuePairs.clear();
			nameValuePairs.add(new BasicNameValuePair("key", WebServiceStaticValue.API_KEY));
			nameValuePairs.add(new BasicNameValuePair("token", sharedPref.getToken()));
			nameValuePairs.add(new BasicNameValuePair("req_type", pinRequest.getReqType()));
			nameValuePairs.add(new BasicNameValuePair("req_timestamp", String.valueOf(pinRequest.getReqTimestamp())));
			nameValuePairs.add(new BasicNameValuePair("req_pin1", pinRequest.getReqPin1()));
			nameValuePairs.add(new BasicNameValuePair("req_pin2", pinRequest.getReqPin2()));
			
			
			webServiceManager.setOnResponceTakenListener(this);
			webServiceManager.setURL(sharedPref.getBasedURL()+WebServiceStaticValue.PIN);
			webServiceManager.setParamList(nameValuePairs);
			webServiceManager.execute();
			System.out.println("In send data to webservice");
		} catch (Exception e) {
			// A failed send is handled like an empty reply, which shows an error and restarts pin
			// entry.
			takeResponceMessage(null);
		}
		}
		else{
			onOpenPinDialog1();
			Toast.makeText(context,
					"Check Internet Connection and Try again", Toast.LENGTH_LONG).show();
		}
	}
	
	private void alartTone(){
		
		//1.Vibrator=====================
		Vibrator  mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // A 300 ms vibration on each tick.
        mVibrator.vibrate(300);
        //2.Playing Tone=======================
		Uri notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Releases the previous tick's player before it is replaced.
		if(tonPlayer!=null)
			tonPlayer.release();
		 tonPlayer = MediaPlayer.create(context, notification);
		tonPlayer.start();
	}
	
	// Delete the saved request from SQLite
   protected void deleteSavedDataToSQLiteDB(){	
	    // Without a request there is nothing to delete.
	    if(pinRequest!=null){
	    	pinReqDao.open();
	    	pinReqDao.deleteAnAlamByReqTimeStamp(pinRequest.getReqTimestamp());
	    	pinReqDao.close();
	     }
	}
	
	/**
	 * Any response whose action is not "gpstag", such as the pin reply, triggers a GPS post. When
	 * onResume scheduled a GPS post too, the first gpstag reply only raises countGPSSending from 1
	 * to 2; the last one dismisses the progress dialog, deletes the saved request and closes the
	 * activity. An empty or null reply shows an error and restarts pin entry. Unparseable JSON only
	 * dismisses the progress dialog.
	 */
	@Override
	public void takeResponceMessage(String message) {
		System.out.println("Responce:"+message);
		if(message!=null && !message.isEmpty()){
			JSONObject jObj =null;
			try {
				jObj= new JSONObject(message);
				// The ACTION field tells a gpstag reply apart from the pin reply, which leads on
				// to the GPS post.
				if(jObj.getString(WebServiceStaticValue.ACTION).equals("gpstag")){
					if(countGPSSending>1 || !oneTimeGPSSent){
						progressDialog.dismiss();
						deleteSavedDataToSQLiteDB();
						finish();
				     }
				   // Raised even when the activity is finishing; only the check above uses it.
				   countGPSSending++;
				}else
					sentGPSData();
				
			} catch (JSONException e) {
				progressDialog.dismiss();
				e.printStackTrace();
			}
			
		}else{
			progressDialog.dismiss();
			Toast.makeText(context, "Error:"+message+", Try again", Toast.LENGTH_LONG).show();
			onOpenPinDialog1();
		}
	}
	
	 /**
	  * Uses the activity's fields directly: the player, the current dialog and the request.
	  */
	 public class MyCountDownTimer extends CountDownTimer
     {
         
           public MyCountDownTimer(long startTime, long interval){
                  super(startTime, interval);
                 
           }
           
        
           @Override
           public void onFinish() {
        	   // Timeout path: the pin was not entered in time, so the alarm stops, the dialog
        	   // closes and the saved request is deleted.
        	   tonPlayer.release();
                  alertDialog.dismiss();
					if(pinRequest!=null){
						deleteSavedDataToSQLiteDB();
					}
					finish();
           }
       
           @Override
           public void onTick(long millisUntilFinished) {
                 // Each tick rings and vibrates once.
                 alartTone();
           }
          }

}
