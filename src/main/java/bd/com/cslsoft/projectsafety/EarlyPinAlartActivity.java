package bd.com.cslsoft.projectsafety;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import bd.com.cslsoft.projectsafety.sqlite.model.PinRequest;
import bd.com.cslsoft.projectsafety.utility.InternetConnectionManager;
import bd.com.cslsoft.projectsafety.utility.SharedPrefsHandler;
import bd.com.cslsoft.projectsafety.webservice.OnResponceTaken;
import bd.com.cslsoft.projectsafety.webservice.WebServiceManager;
import bd.com.cslsoft.projectsafety.webservice.WebServiceStaticValue;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EarlyPinAlartActivity extends Activity implements OnResponceTaken{
	private InternetConnectionManager internet;
	private WebServiceManager webServiceManager;
	private Context context;
	private SharedPrefsHandler sharedPref;
	private ArrayList<NameValuePair> nameValuePairs;
	private PinRequest pinRequest;
	
	/**
	 * A missing extras bundle leaves the request with whatever PinRequest starts with. A missing
	 * "reqTimestamp" key reads as 0.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_comfirm_pin);
		getActionBar().hide();
		Bundle extras = getIntent().getExtras();
		pinRequest = new PinRequest();
		if (extras != null) {
			pinRequest.setReqTimestamp(extras.getLong("reqTimestamp"));
			pinRequest.setReqType(extras.getString("reqType"));
			System.out.println("timeStamp in EarlyPinAlartActivity:"+pinRequest.getReqTimestamp());
			System.out.println("type in EarlyPinAlartActivity:" + pinRequest.getReqType());
		}
		context = this;
		sharedPref = new SharedPrefsHandler(context);
		internet = new InternetConnectionManager(context);
		nameValuePairs = new ArrayList<NameValuePair>();
		webServiceManager = new WebServiceManager();
		if(pinRequest!=null)onOpenPinDialog1();
	}
	
	/**
	 * This is the first of two PIN prompts. It cannot be cancelled, so the only way forward is a
	 * non-blank PIN entered while online. A blank entry leaves the dialog open and does nothing.
	 * When offline, the dialog closes and a fresh, empty one replaces it, so the PIN must be typed
	 * again.
	 */
	private void onOpenPinDialog1(){
		View infView = View.inflate(context, R.layout.pin_dialog, null);
		Button btn_ok = (Button)infView.findViewById(R.id.btn_pin_dialog);
		final EditText etPin1 = (EditText)infView.findViewById(R.id.ed_pin_dialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(EarlyPinAlartActivity.this);
		builder.setTitle("Enter Pin");
		builder.setView(infView);
		builder.setCancelable(false);
		final AlertDialog alertDialog1 = builder.create();
		btn_ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String pin1 = etPin1.getText().toString().trim();
				if(!pin1.equals("")){
					alertDialog1.dismiss();
					if(internet.isConnectingToInternet()){
						// The first PIN is stored only after the connection check passes.
						pinRequest.setReqPin1(pin1);
						onOpenPinDialog2();
					}
					else{
						onOpenPinDialog1();
						Toast.makeText(context, "Check Internet Connection and Try again", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		alertDialog1.show();
	}
	
	/**
	 * The second prompt checks the connection before the PIN. Being offline re-prompts even on a
	 * blank entry, while a blank entry online is ignored.
	 */
	private void onOpenPinDialog2(){
		View infView = View.inflate(context, R.layout.pin_dialog, null);
		final EditText etPin2 = (EditText)infView.findViewById(R.id.ed_pin_dialog);
		Button btn_ok = (Button)infView.findViewById(R.id.btn_pin_dialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(EarlyPinAlartActivity.this);
		builder.setTitle("Enter Pin");
		builder.setView(infView);
		builder.setCancelable(false);
		final AlertDialog alertDialog2 = builder.create();
		btn_ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String pin2 = etPin2.getText().toString().trim();
				if(internet.isConnectingToInternet()){
					if(!pin2.equals("")){
						alertDialog2.dismiss();
						pinRequest.setReqPin2(pin2);
						sendDataToWebService();
					}
				}
				else{
					alertDialog2.dismiss();
					onOpenPinDialog2();
					Toast.makeText(context, "Check Internet Connection and Try again", Toast.LENGTH_LONG).show();
				}
			}
		});
		alertDialog2.show();
	}

	/**
	 * Both PINs are already set when this runs. Being offline here restarts the flow at the first
	 * PIN.
	 */
	protected void sendDataToWebService() {
		if(internet.isConnectingToInternet()){
			try {
				// The list starts empty and is not cleared here. The online path ends by finishing
				// the activity.
				nameValuePairs.add(new BasicNameValuePair("key",WebServiceStaticValue.API_KEY));
				nameValuePairs.add(new BasicNameValuePair("token",sharedPref.getToken()));
				nameValuePairs.add(new BasicNameValuePair("req_type",pinRequest.getReqType()));
				nameValuePairs.add(new BasicNameValuePair("req_timestamp",String.valueOf(pinRequest.getReqTimestamp())));
				nameValuePairs.add(new BasicNameValuePair("req_pin1",pinRequest.getReqPin1()));
				nameValuePairs.add(new BasicNameValuePair("req_pin2",pinRequest.getReqPin2()));
				webServiceManager.setOnResponceTakenListener(this);
				webServiceManager.setURL(sharedPref.getBasedURL()+WebServiceStaticValue.PIN);
				webServiceManager.setParamList(nameValuePairs);
				// The request is sent and the screen moves on without waiting. takeResponceMessage
				// only logs the reply, so the user never sees a server rejection.
				webServiceManager.execute();
				Intent goToHome = new Intent(EarlyPinAlartActivity.this,HomeActivity.class);
				// CLEAR_TOP brings back an existing HomeActivity and drops the activities stacked
				// above it.
				goToHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(goToHome);
				EarlyPinAlartActivity.this.finish();
				
			} catch (Exception e) {
				Log.e("Web Service(HomeActivity):", e.getMessage());
			}
			
		}
		else{
			onOpenPinDialog1();
			Toast.makeText(context, "Check Internet Connection and Try again", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void takeResponceMessage(String message) {
		System.out.println("Responce:" + message);
	}

}
