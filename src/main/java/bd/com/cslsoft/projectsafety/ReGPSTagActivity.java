/*
 * Posts the device's current location once to the GPSTAG endpoint and then closes at once, without
 * waiting for the reply. The location is read in onCreate. The post goes out only when the device
 * is online and a location exists; otherwise there is a toast or nothing. The response callback
 * and onPause both stop the GPS listener, whichever comes first.
 */
package bd.com.cslsoft.projectsafety;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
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

public class ReGPSTagActivity extends Activity implements OnResponceTaken{

	
	private Location location;
	private GPSManager gpsManage;
	private InternetConnectionManager internet;
    /**
     * Filled from the location just before send builds the request.
     */
    private Double SelfLat=0.0;
    private Double SelfLon=0.0;
	
    private WebServiceManager webServiceManager;
	private ArrayList<NameValuePair> nameValuePairs;
	private SharedPrefsHandler sharedPref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		gpsManage=new GPSManager(this);
		sharedPref=new SharedPrefsHandler(this);
		internet=new InternetConnectionManager(this);
		webServiceManager=new WebServiceManager();
		nameValuePairs=new ArrayList<NameValuePair>();
		
		gpsManage.getLocation();
		location=gpsManage.getLocation();
		sentGPSData();
		
		// The activity finishes right after the post starts, so the reply only arrives in
		// takeResponceMessage to stop GPS.
		this.finish();
	    
	}
   
	
	private void sentGPSData(){
		// Offline shows a toast. A null location sends nothing and gives no message.
		if(internet.isConnectingToInternet()){
			if(location!=null){
				SelfLat=location.getLatitude();
				SelfLon=location.getLongitude();
					
					send();
			  }
			
		}else
		Toast.makeText(this, "Check Internet Connection and Try again", Toast.LENGTH_LONG).show();
	}
	
	private void send(){
		try {
			long gpsTagSentTime=Calendar.getInstance().getTimeInMillis();
			// Cleared so that pairs from an earlier call are not sent again.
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
			// A failure is only logged; no retry follows.
			Log.e("Web Service(LoginActivity):",e.getMessage());
		}
	}



	@Override
	public void takeResponceMessage(String message) {
		System.out.println("Responce:"+message);
				// Whatever the reply holds, the only action is to stop GPS.
				gpsManage.stopUsingGPS();
				System.out.println(" IN ReGPSTagActivity, Stop the GPS");
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Also stops GPS when the activity pauses, which follows the finish in onCreate.
		gpsManage.stopUsingGPS();
		System.out.println(" Stop the GPS");
	}

}
