/*
 * Collects a journal entry (a required name and optional details) and posts it, with the API key
 * and stored token, to the server's journal URL. The No button sends the entry and returns home
 * once the server reports success. The Yes button sends it and opens the camera; each non-null
 * photo is then downscaled, Base64-encoded and posted under the journal timestamp kept in shared
 * preferences. One WebServiceManager, one parameter list and the actionName field serve every
 * request, so actionName must be set before each send for takeResponceMessage to know which reply
 * it is handling.
 */
package bd.com.cslsoft.projectsafety;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import bd.com.cslsoft.cameralibrary.CustomCamera;
import bd.com.cslsoft.cameralibrary.OnPictureTaken;
import bd.com.cslsoft.projectsafety.utility.DateUtility;
import bd.com.cslsoft.projectsafety.utility.InternetConnectionManager;
import bd.com.cslsoft.projectsafety.utility.KeyboardHide;
import bd.com.cslsoft.projectsafety.utility.SharedPrefsHandler;
import bd.com.cslsoft.projectsafety.webservice.OnResponceTaken;
import bd.com.cslsoft.projectsafety.webservice.WebServiceManager;
import bd.com.cslsoft.projectsafety.webservice.WebServiceStaticValue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the listener of both the web service and the camera, so server replies arrive in
 * takeResponceMessage and photo bytes arrive in pictureTaken.
 */
public class JournalActivityForEntry extends Activity implements OnResponceTaken, OnPictureTaken {
	private Context context;
	private SharedPrefsHandler sharedPref;
	private InternetConnectionManager internet;

	private EditText edtEntryName, edtEntryDetails;
	private Button btnNo, btnYes, btnCancelEntry;
	private LinearLayout ll;
	private WebServiceManager webServiceManager;
	private ArrayList<NameValuePair> nameValuePairs;
	private ProgressDialog progressDialog;
	/**
	 * Starts at 1 and goes up each time the camera opens, so after the nth shot it holds n+1;
	 * pictureTaken compares it with the capture limit.
	 */
	private int countPhoto = 1;
	/**
	 * Tag for the request in flight: "Yes" or "No" for the entry, "Photo" for an image, and
	 * "Saved" once a Yes entry has succeeded; only Yes and No replies are parsed.
	 */
	private String actionName;
	
	/**
	 * Nothing resets this, so once set it stays true for the life of this activity.
	 */
	private boolean dataSentFlag=false;
	private CustomCamera mCustomCamera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		freeMemory();
		setContentView(R.layout.activity_journal_for_entry);
		getActionBar().hide();
		// Must run before setOnClickListener, which uses the button and layout fields looked up
		// here.
		setGlobalVariableInit();
		setOnClickListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers this activity as the response listener each time it returns to the
		// foreground; every send also sets it again before execute.
		webServiceManager.setOnResponceTakenListener(this);
	}

	// freeing memory for resource utilization
	public void freeMemory() {
		// These calls only request finalization and collection, and the runtime decides whether
		// any memory is actually reclaimed.
		System.runFinalization();
		Runtime.getRuntime().gc();
		System.gc();
	}

	/**
	 * Only the entry name is required, and details may be empty. The name field gets the error
	 * background when it is empty and the normal one otherwise, so a corrected field loses its
	 * highlight on the next tap. A name made only of spaces passes.
	 */
	private boolean isNonEmptyField() {
		int error = 0;
		if (edtEntryName.getText().toString().equals("")) {
			error++;
			edtEntryName.setBackgroundResource(R.drawable.rectangle_shap_for_error);
		} else {
			edtEntryName.setBackgroundResource(R.drawable.rectangle_2);
		}
		return error == 0;
	}

	protected void onClickNoButton() {
		if(isNonEmptyField()){
			// The dialog is shown before sending: sendJournalData dismisses it when offline or on
			// an exception, the reply handler dismisses it on failure, and onPause dismisses it
			// when finishActs leaves.
			progressDialog.show();
			actionName = "No";
			// The current epoch milliseconds are stored and sent as journal_timestamp, and later
			// photo uploads send the same stored value.
			long journalSentCode = Calendar.getInstance().getTimeInMillis();
			sharedPref.setJournalSentCode(journalSentCode);
			sendJournalData();
		}
		
	}

	protected void onClickYesButton() {
		if(isNonEmptyField()){
			// Connectivity also gates opening the camera, because sendPicData performs no
			// connectivity check of its own.
			if(internet.isConnectingToInternet()){
				progressDialog.show();
				actionName = "Yes";
				// The entry is re-sent, under a new timestamp, until a successful "Yes" response
				// sets dataSentFlag; after that the photos keep the sent entry's timestamp. The
				// camera opens without waiting for that response.
				if(!dataSentFlag){
					long journalSentCode = Calendar.getInstance().getTimeInMillis();
					sharedPref.setJournalSentCode(journalSentCode);
					sendJournalData();
				}
					
				onOpenCustomCameraSutter();
			}else{
				Toast.makeText(context, "Check Internet Connection and Try again", Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Dismisses the wait dialog, counts this camera opening, then starts the camera; pictureTaken
	 * reads the count back afterwards.
	 */
	private void onOpenCustomCameraSutter() {
			progressDialog.dismiss();
			System.out.println("Open Sutter");
			countPhoto++;
			mCustomCamera.startCamera();
		
	}

	/**
	 * Null data is ignored. Lite accounts get a limit of 3 and others 10. With a limit of 3, the
	 * first shot arrives with countPhoto 2 and the third with 4, so after the third shot the
	 * activity goes home instead of offering another photo.
	 */
	@Override
	public void pictureTaken(byte[] data){
			System.out.println("Get Custom Camera Data!");
			if (data != null) {
				try {
					sendPicData(resizeImage(data));
					int imageCaptureLimit;
					if(sharedPref.isLiteVersion()){
						imageCaptureLimit=3;
					}else{
						imageCaptureLimit=10;
					}
					System.out.println(" In Journal , imageCaptureLimit : " + imageCaptureLimit);
					if (countPhoto <= imageCaptureLimit) {
						addAnotherPhoto();
					} else {
						finishActs();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context,
							"Photo taken problem please Try again",
							Toast.LENGTH_LONG).show();
				}
			}

		}
	/**
	 * Decodes the camera bytes, scales both sides by the stored percentage and re-encodes them as
	 * JPEG at quality 90. Bytes that cannot be decoded make decodeByteArray return null, so the
	 * width call throws, and pictureTaken catches that.
	 */
	private byte[] resizeImage(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		Bitmap original = BitmapFactory.decodeByteArray(data, 0, data.length,
				options);
		original = Bitmap.createScaledBitmap(original,
				getWH(original.getWidth()), getWH(original.getHeight()), true);

		ByteArrayOutputStream blob = new ByteArrayOutputStream();
		original.compress(Bitmap.CompressFormat.JPEG, 90, blob);

		return blob.toByteArray();
	}
	
	private int getImageScale(){
		return sharedPref.getImageScaleValue();
	}
	
	/**
	 * Percentage scaling in int arithmetic: the division truncates before Math.round sees it. For
	 * example, a scale of 50 and a side of 1001 pixels gives 50050 / 100 = 500.
	 */
	private int getWH(int wh) {
		return Math.round((getImageScale()*wh)/100);
	}

	// send Journel data
	private void sendJournalData() {
		if(internet.isConnectingToInternet()){
			String strEntryName = edtEntryName.getText().toString();
			String strEntryDetails = edtEntryDetails.getText().toString();
			try {
				// The shared list is cleared first so that fields from an earlier request, such as
				// userfile, are not sent again.
				nameValuePairs.clear();
				nameValuePairs.add(new BasicNameValuePair("key",
						WebServiceStaticValue.API_KEY));
				nameValuePairs.add(new BasicNameValuePair("token", sharedPref
						.getToken()));
				nameValuePairs.add(new BasicNameValuePair("journal_timestamp",
						String.valueOf(sharedPref.getJournalSentCode())));
				nameValuePairs.add(new BasicNameValuePair("entry_name",
						strEntryName));
				nameValuePairs.add(new BasicNameValuePair("entry_details",
						strEntryDetails));
				
				// sending current timezone
				nameValuePairs
				.add(new BasicNameValuePair("journal_timezone",DateUtility.getCurrentTimezoneOffset()));
				
				webServiceManager.setOnResponceTakenListener(this);
				webServiceManager.setURL(sharedPref.getBasedURL()
						+ WebServiceStaticValue.JOURNAL);
				webServiceManager.setParamList(nameValuePairs);
				// The result is handled in takeResponceMessage, which decides what to do based on
				// actionName.
				webServiceManager.execute();
				

			} catch (Exception e) {
				progressDialog.dismiss();
				Log.e("Web Service(TravelActivityForRoute):", e.getMessage());
			}
		}else{
			progressDialog.dismiss();
			Toast.makeText(context, "Check Internet Connection and Try again", Toast.LENGTH_LONG).show();
		}

	}

	// send photo data
	private void sendPicData(byte[] data) {
		// Tagging the request as Photo makes takeResponceMessage skip parsing its reply.
		actionName = "Photo";
		// Base64.DEFAULT wraps the output with line breaks, and the whole image is sent as the
		// single userfile form field.
		String image_str = Base64.encodeToString(data, Base64.DEFAULT);
		System.out.println("journal_timestamp" + sharedPref
				.getJournalSentCode());
		
		try {
			nameValuePairs.clear();
			nameValuePairs.add(new BasicNameValuePair("key",
					WebServiceStaticValue.API_KEY));
			nameValuePairs.add(new BasicNameValuePair("token", sharedPref
					.getToken()));
			// Sends the timestamp stored by the last entry send, which ties each photo to that
			// entry.
			nameValuePairs.add(new BasicNameValuePair("journal_timestamp",
					String.valueOf(sharedPref.getJournalSentCode() )));
			nameValuePairs.add(new BasicNameValuePair("userfile", image_str));

			webServiceManager.setOnResponceTakenListener(this);
			webServiceManager.setURL(sharedPref.getBasedURL()
					+ WebServiceStaticValue.JOURNAL);
			webServiceManager.setParamList(nameValuePairs);
			webServiceManager.execute();
		} catch (Exception e) {
			Log.e("Web Service(JournalActivityForPhoto):", e.getMessage());
		}
	}

	/**
	 * The dialog cannot be cancelled, so the user must choose: Yes reopens the camera and counts
	 * another photo, and No returns home.
	 */
	private void addAnotherPhoto() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Add another photo?");
		builder.setCancelable(false);
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						onOpenCustomCameraSutter();
					}
				});
		builder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						finishActs();
					}
				});
		builder.show();
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings back an existing HomeActivity in this task and closes the
	 * activities above it, and finish also removes this screen.
	 */
	private void finishActs() {
		Intent goToHome = new Intent(this, HomeActivity.class);
		goToHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(goToHome);
		finish();
	}

	private void setOnClickListener() {
		btnYes.setOnClickListener(listener);
		btnNo.setOnClickListener(listener);
		btnCancelEntry.setOnClickListener(listener);

		// Any touch on the root layout hides the soft keyboard; returning true consumes the touch
		// event.
		ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KeyboardHide.hideSoftKeyboard(JournalActivityForEntry.this);
				return true;
			}
		});

	}
	
	/**
	 * Has to run after setContentView, because findViewById returns null before a layout is set.
	 */
	private void setGlobalVariableInit() {
		context = this;
		sharedPref = new SharedPrefsHandler(context);
		internet = new InternetConnectionManager(context);
		mCustomCamera=new CustomCamera(this);
		mCustomCamera.setPictureTakenListner(this);
		
		progressDialog = new ProgressDialog(this);
		// Touching outside does not close the wait dialog, but the back key still can, because the
		// dialog stays cancelable.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Please wait...");
		nameValuePairs = new ArrayList<NameValuePair>();
		webServiceManager = new WebServiceManager();


		ll = (LinearLayout) findViewById(R.id.ll_journal_activity);
		edtEntryName = (EditText) findViewById(R.id.ed_entry_name_activity_journal);
		edtEntryDetails = (EditText) findViewById(R.id.ed_entry_details_name_activity_journal);
		btnNo = (Button) findViewById(R.id.ed_no_activity_journal);
		btnYes = (Button) findViewById(R.id.ed_yes_activity_journal);
		btnCancelEntry = (Button) findViewById(R.id.ed_cancel_entry_activity_journal);
	}

	// Listener reference
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Dispatches by view id; Cancel goes home without sending anything.
			switch (view.getId()) {
			case R.id.ed_no_activity_journal:
				onClickNoButton();
				break;
			case R.id.ed_yes_activity_journal:
				onClickYesButton();
				break;
			case R.id.ed_cancel_entry_activity_journal:
				finishActs();
				break;
			default:
				break;
			}
		}

	};

	// take response from webservice
	@Override
	public void takeResponceMessage(String message) {
		// Only replies tagged Yes or No are parsed, so Photo and Saved replies are ignored. A
		// success for Yes switches the tag to Saved and sets dataSentFlag, so later Yes taps skip
		// resending. A success for No goes home.
		System.out.println("Responce:" + message);
		System.out.println("Action:" + actionName);
		if (message != null) {
			if (actionName.equals("Yes")|| actionName.equals("No")) {
				try {
					JSONObject jObj = new JSONObject(message);
					boolean status = jObj
							.getBoolean(WebServiceStaticValue.RESPONCE_STATUS);
					if (status) {
						if(actionName.equals("Yes")){
							actionName = "Saved";
							dataSentFlag=true;
						}else{
							actionName = "";
							finishActs();
						}
						
					} else {
						// A missing status or error field throws JSONException and is handled by
						// the catch below. An invalid token is freed and sends the user to login,
						// clearing any activities above an existing LoginActivity.
						progressDialog.dismiss();
						String error = jObj
								.getString(WebServiceStaticValue.ERROR);
						if (error.equals(WebServiceStaticValue.INVALID_TOKEN)) {
							sharedPref.freeToken();
							Toast.makeText(context, "Token expired",
									Toast.LENGTH_LONG).show();
							Intent goToLogin = new Intent(this,
									LoginActivity.class);
							goToLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(goToLogin);
							finish();
						} else {
							Toast.makeText(context,
									"Saved data Faild!. Please try again", Toast.LENGTH_LONG).show();
						}
					}

				} catch (JSONException e) {
					progressDialog.dismiss();
					Log.e("JSON Parser", "Error parsing data " + e.toString());
				}

			}
		} else {
			// A null reply is reported the same way as a failed save.
			Toast.makeText(context,
					"Saved data Faild!. Please try again", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing here keeps the dialog from outliving this screen, for example when a
		// successful No reply moves to home while the dialog is still showing.
		progressDialog.dismiss();
	}


}
