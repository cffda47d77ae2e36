package bd.com.cslsoft.projectsafety;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import bd.com.cslsoft.projectsafety.sqlite.model.Event;
import bd.com.cslsoft.projectsafety.utility.DateUtility;
import bd.com.cslsoft.projectsafety.utility.ExtraKey;
import bd.com.cslsoft.projectsafety.utility.InternetConnectionManager;
import bd.com.cslsoft.projectsafety.utility.SharedPrefsHandler;
import bd.com.cslsoft.projectsafety.webservice.OnResponceTaken;
import bd.com.cslsoft.projectsafety.webservice.WebServiceManager;
import bd.com.cslsoft.projectsafety.webservice.WebServiceStaticValue;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's event and travel requests from the server and allows editing and cancelling
 * them. The fetch and cancel calls share one WebServiceManager and one parameter list. Their
 * replies are told apart by the "action" field.
 */
public class EditEventActivity extends Activity implements OnResponceTaken{
	private TableLayout tableForEvents;
	private List<Event>eventList;
	private Context context;
	private WebServiceManager webServiceManager;
	private SharedPrefsHandler sharedPref;
	private InternetConnectionManager internet;
	private TextView tvNoMoreEvents;
	private ArrayList<NameValuePair> nameValuePairs;
	private ProgressDialog progressDialog;
	private DateUtility dateUtility;
	private int position;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_event);
		getActionBar().hide();
		globalVariableInit();
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
		// Cancel requests reuse this listener, because cancelEventTravelRequest never sets one.
		webServiceManager.setOnResponceTakenListener(this);
		getEventListFromWebService();
	}
	
	/**
	 * Finishing on every pause means returning always builds a new instance, and onResume then
	 * reloads the list from the server.
	 */
	@Override
	public void onPause(){
		super.onPause();
		this.finish();
	}
	
	/**
	 * Each event becomes two rows: the content row and a 2 dp black separator. The table therefore
	 * holds twice as many children as eventList. An empty list shows the no-more-events text
	 * instead.
	 */
	private void drawTheTableContent(){
		tableForEvents.removeAllViews();
		if(!eventList.isEmpty()){
			// 2 dp at density 1.5 gives 3.0, which becomes 3 px. The cast drops any fraction, so 2
			// dp at density 1.33 gives 2.66, which becomes 2 px.
			int _2px = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 2, tableForEvents
							.getResources().getDisplayMetrics());
			for(int i=0;i<eventList.size();i++){
				View infView = View.inflate(context, R.layout.event_property, null);
				Event eventObj = eventList.get(i);
				TableRow tr = (TableRow) infView.findViewById(R.id.table_row);
				TextView tvDateTime = (TextView) infView.findViewById(R.id.date_time);
				ImageView igV_Type = (ImageView) infView.findViewById(R.id.type);
				ImageView igV_edit = (ImageView) infView.findViewById(R.id.edit);
				ImageView igV_delete = (ImageView) infView.findViewById(R.id.delete);
				
				tr.setBackgroundColor(Color.LTGRAY);
				TableRow tr2 = new TableRow(this);
				tr2.setBackgroundColor(Color.BLACK);
				
				TextView tvSeparator = new TextView(context);
				tvSeparator.setHeight(_2px);
				tr2.addView(tvSeparator);
				tvDateTime.setText(eventObj.getName());
				
				// The ids are the list index, and the click handlers read getId back as a position
				// in eventList. The table must be redrawn after every change to eventList, or the
				// ids point at the wrong events.
				igV_Type.setId(i);
				// Any type other than "event" is shown and edited as travel.
				if(eventObj.getType().equals("event")){
					igV_Type.setImageResource(R.drawable.ic_action_cal);
				}else{
					igV_Type.setImageResource(R.drawable.ic_action_glob);
				}
				igV_edit.setId(i);
				igV_edit.setOnClickListener(onClickListenerForEdit);
				igV_delete.setId(i);
				igV_delete.setOnClickListener(onClickListenerForDelete);
				
				tableForEvents.addView(tr);
				tableForEvents.addView(tr2);
			}
			tvNoMoreEvents.setVisibility(View.GONE);
		}else{
			tvNoMoreEvents.setVisibility(View.VISIBLE);
		}
	}
	
	private View.OnClickListener onClickListenerForEdit = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The target screen depends on the event type and on PIN authority. In every case the
			// event travels as a Serializable under EVENT_OBJ_KEY.
			int listID = v.getId();
			System.out.println("listID:" + listID);
			Event eventObj = eventList.get(listID);
			Intent mIntent;
			if(eventObj.getType().equals("event")){
				if(sharedPref.hasPinAuthority()){
					mIntent = new Intent(EditEventActivity.this,EventActivityForDateTime.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable(ExtraKey.EVENT_OBJ_KEY, eventObj);
					mIntent.putExtras(mBundle);

				}else{
					mIntent = new Intent(EditEventActivity.this,EventActivityForDateTimeUnauthorPin.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable(ExtraKey.EVENT_OBJ_KEY, eventObj);
					mIntent.putExtras(mBundle);
				}
				
			}else{
				if(sharedPref.hasPinAuthority()){
					mIntent = new Intent(EditEventActivity.this,TravelActivityForDateTime.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable(ExtraKey.EVENT_OBJ_KEY, eventObj);
					mIntent.putExtras(mBundle);
				}else{
					mIntent = new Intent(EditEventActivity.this,TravelActivityForDateTimeUnauthorPin.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable(ExtraKey.EVENT_OBJ_KEY, eventObj);
					mIntent.putExtras(mBundle);
				}
			}
			startActivity(mIntent);
		}
	};
	
	private View.OnClickListener onClickListenerForDelete = new View.OnClickListener(){
		@Override
		public void onClick(final View v) {
			// When offline there is no confirmation and nothing is cancelled.
			if(internet.isConnectingToInternet()){
			
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Are you sure to close?");
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
				    @Override
				    public void onClick(DialogInterface dialog, int whichButton)
				    {
				    	dialog.dismiss();
				    	System.out.println(" Selected Position:"+v.getId());
				    	// Without PIN authority, answering Yes does nothing more.
				    	if(sharedPref.hasPinAuthority()){
				    		progressDialog.show();
				    		// The index is kept in a field because the reply arrives later in
				    		// takeResponceMessage, which removes that entry.
				    		position = v.getId();
							cancelEventTravelRequest(eventList.get(position));
					    }
				    }
				});

				builder.setNegativeButton("No", new DialogInterface.OnClickListener()
				{
				    @Override
				    public void onClick(DialogInterface dialog, int whichButton)
				    {
				    	dialog.dismiss();
				    }
				});

				builder.show();
			
			}else{
				progressDialog.dismiss();
				Toast.makeText(context, "Check Internet Connection and Try again", Toast.LENGTH_LONG).show();
			}
			
		}
	};
	
	private void cancelEventTravelRequest(Event eventOBJ) {
		if(internet.isConnectingToInternet()){
			try {
				progressDialog.show();
				// The shared list is cleared so that keys from the last fetch are not sent along.
				nameValuePairs.clear();
				nameValuePairs.add(new BasicNameValuePair("key",WebServiceStaticValue.API_KEY));
				nameValuePairs.add(new BasicNameValuePair("token",sharedPref.getToken()));
				nameValuePairs.add(new BasicNameValuePair("req_type",eventOBJ.getType()));
				nameValuePairs.add(new BasicNameValuePair("req_timestamp",String.valueOf(eventOBJ.getTimeStamp())));
				//--------------------------- Web Service Start-------------------------------//
				webServiceManager.setURL(sharedPref.getBasedURL()+WebServiceStaticValue.REQUESTCANCEL);
				webServiceManager.setParamList(nameValuePairs);
				webServiceManager.execute();
				//--------------------------- Web Service End------------------------------//
			} catch (Exception e) {
				Log.e("Web Service(TravelActivityForRoute):", e.getMessage());
			}
		}else{
			Toast.makeText(context, "Check Internet Connection and Try again", Toast.LENGTH_LONG).show();
		}
	}
	
	private void getEventListFromWebService() {
		if(internet.isConnectingToInternet()){
			try {
				progressDialog.show();
				nameValuePairs.clear();
				nameValuePairs.add(new BasicNameValuePair("key",WebServiceStaticValue.API_KEY));
				nameValuePairs.add(new BasicNameValuePair("token",sharedPref.getToken()));
				//--------------------------- Web Service Start-------------------------------//
				webServiceManager.setOnResponceTakenListener(this);
				webServiceManager.setURL(sharedPref.getBasedURL()+WebServiceStaticValue.GETEVENTS);
				webServiceManager.setParamList(nameValuePairs);
				webServiceManager.execute();
				//--------------------------- Web Service End------------------------------//
			} catch (Exception e) {
				Log.e("Web Service(TravelActivityForRoute):", e.getMessage());
			}
		}else{
			Toast.makeText(context, "Check Internet Connection and Try again", Toast.LENGTH_LONG).show();
		}
	}
	
	private void globalVariableInit() {
		context = this;
		tableForEvents = (TableLayout)findViewById(R.id.tl_events);
		tvNoMoreEvents = (TextView)findViewById(R.id.tv_no_more_event);
		eventList = new ArrayList<Event>();
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Please wait...");
		dateUtility = new DateUtility();
		internet = new InternetConnectionManager(context);
		webServiceManager = new WebServiceManager();
		nameValuePairs = new ArrayList<NameValuePair>();
		sharedPref = new SharedPrefsHandler(context);
	}
	
	/**
	 * The progress dialog is dismissed on every path. The table is redrawn at the end even after a
	 * failure, so it always matches eventList.
	 */
	@Override
	public void takeResponceMessage(String message) {
		System.out.println(" Responce : " + message);
		if ((message != null) && (message != "")) {
			try {
				JSONObject jObj = new JSONObject(message);
				boolean status = jObj.getBoolean(WebServiceStaticValue.RESPONCE_STATUS);
				String action = jObj.getString(WebServiceStaticValue.ACTION);
				if(status){
					//---------Delete the object from eventList Active List ----------------//
					if (action.equals("request_cancel")) {						
						progressDialog.dismiss();
						// This uses the index from the most recent confirmed delete. The alarm is
						// cancelled before removal, while the event can still be read.
						Event event = eventList.get(position);
						deletePinAlarm(event.getTimeStamp());
						eventList.remove(position);
						Toast.makeText(context, "Deleted Successfully!", Toast.LENGTH_LONG).show();
						drawTheTableContent();
					} 
					
					//---------Fill the static eventList ----------------//
					if (action.equals("get_events")) {
						String eventMessage = jObj.getString(WebServiceStaticValue.MESSAGE);
						JSONArray jArray = new JSONArray(eventMessage);
						System.out.println(" Event List Size:"+ jArray.length());
						// The list is replaced, not merged. A missing key below throws
						// JSONException and leaves only the events parsed before it.
						eventList.clear();
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jObject = jArray.getJSONObject(i);
							Event eObject = new Event();
							eObject.setTimeStamp(jObject.getLong("timestamp"));
							eObject.setType(jObject.getString("type"));
							eObject.setDate(dateUtility.getDesireDateForMobile(jObject.getString("date")));
							eObject.setTime(dateUtility.get12From24(jObject.getString("time")));
							eObject.setName(jObject.getString("name"));
							eObject.setDescription(jObject.getString("descriptions"));
							eObject.setDetails(jObject.getString("details"));
							eventList.add(eObject);
						}
						progressDialog.dismiss();
					} 

				} else{
					progressDialog.dismiss();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				progressDialog.dismiss();
			}
		}else{
			progressDialog.dismiss();
		}
		drawTheTableContent();
	}
	
	/**
	 * The request code is the timestamp cast to int, which keeps its low 32 bits. For example,
	 * 1000000000000 becomes -727379968. It must equal the code and target activity used when the
	 * alarm was set, because extras play no part in matching the PendingIntent.
	 */
	private void deletePinAlarm(long reqTimeStamp) {
        Intent intent = new Intent(this, PinAlartActivity.class);
        //Assign a different request_code to each pending intent.
        PendingIntent sender = PendingIntent.getActivity(this, (int) reqTimeStamp, intent,PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        am.cancel(sender);
        Log.d("GCM-PIN", "Pin Alart Delete Successfully! ReqTimeStamp Time"+reqTimeStamp);
    }
}
