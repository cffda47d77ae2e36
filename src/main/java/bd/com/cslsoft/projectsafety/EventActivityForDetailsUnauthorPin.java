package bd.com.cslsoft.projectsafety;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import bd.com.cslsoft.cameralibrary.CustomCamera;
import bd.com.cslsoft.cameralibrary.OnPictureTaken;
import bd.com.cslsoft.projectsafety.sqlite.model.Event;
import bd.com.cslsoft.projectsafety.utility.ExtraKey;
import bd.com.cslsoft.projectsafety.utility.KeyboardHide;

/**
 * Shows a stored event's name and details and lets the user take up to three photos before
 * returning to EditEventActivity.
 */
public class EventActivityForDetailsUnauthorPin extends Activity implements OnPictureTaken{

	// variable into the layout .
	private EditText edtEventName, edtEventDetails;
	private LinearLayout ll;
	private Button btnYes, btnNo, btnCancelEvent;

	private Context context;
	// get the clicked event data
	private Event eventOBJ;
	// variable for the Progress Dialog
	private ProgressDialog progressDialog;
	// number of camera openings, starting at 1
	public int countPhoto = 1;
	// variable for camera
	private CustomCamera mCustomCamera;

	/**
	 * Button onClick Listener Create button
	 * onClickListener
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_no_activity_event_details:
				onClickNoButton();
				break;
			case R.id.btn_yes_activity_event_details:
				onClickYesButton();
				break;
			case R.id.btn_cancel_activity_event_details:
				onClickCacelButton();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		freeMemory();
		setContentView(R.layout.activity_event_for_details);
		getActionBar().hide();
		// setContentView must come first because setGlobalVariableInit looks up the views, and the
		// listeners can only be attached once those fields are filled.
		setGlobalVariableInit();
		setOnClickListener();
		System.out.println(" This is EventActivityForDetailsUnauthorPin ");
		if (getIntent().hasExtra(ExtraKey.EVENT_OBJ_KEY)) {
			System.out.println(" Has EVENT OBJECT Extra!");
			// eventOBJ stays null when the extra is missing, so setDefaultValue is only called in
			// this branch.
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

	/**
	 * Free memory release by the following command
	 * 
	 * <pre>
	 * System.runFinalization();
	 * Runtime.getRuntime().gc();
	 * System.gc();
	 * </pre>
	 */
	public void freeMemory() {
		// Unloaded the Garbage at Run time Memory
		System.runFinalization();
		// These calls only request collection, and the runtime may ignore them.
		Runtime.getRuntime().gc();
		System.gc();
	}

	/**
	 * Check that the event name field is not empty
	 * 
	 * @return true if the event name is filled in
	 */
	private boolean isNonEmptyField() {
		int error = 0;
		// check event name
		if (edtEventName.getText().toString().equals("")) {
			error++;
			// set error value
			edtEventName
					.setBackgroundResource(R.drawable.rectangle_shap_for_error);
		} else {
			edtEventName.setBackgroundResource(R.drawable.rectangle_2);
		}
		// check validity
		if (error == 0) {
			return true;
		} else {
			return false;
		}		
	}

	/**
	 * Perform onClickNoButton: finish the Activity if the event name is
	 * filled in
	 */
	protected void onClickNoButton() {
		// Finish the Activity
		if (isNonEmptyField()) {
			// Switch the Activity
			finishActs();
		}
	}

	/**
	 * Open the camera to take a photo if the event name is filled in
	 */
	protected void onClickYesButton() {
		if (isNonEmptyField()) {
			// Open Custom Camera Sutter
			onOpenCustomCameraSutter();
		}
	}

	/**
	 * Finish the Activity
	 */
	protected void onClickCacelButton() {
		// Cancel skips the name check and leaves at once.
		finishActs();
	}

	/**
	 * Open Custom Sutter by using CustomCamera
	 */
	private void onOpenCustomCameraSutter() {
		// The count rises before the camera opens, so pictureTaken sees it including the shot just
		// taken. It is 2 after the first photo and 4 after the third.
		System.out.println("Open Sutter");
		// Initialization camera
		countPhoto++;
		mCustomCamera.startCamera();
	}

	/**
	 * Called when the camera has taken a picture
	 */
	@Override
	public void pictureTaken(byte[] data) {
		System.out.println("Get Custom Camera Data!");
		// offer another photo until the limit is reached
		try {
			// With countPhoto at 2 or 3 the user is offered another photo. At 4, after the third
			// photo, the Activity ends without asking.
			if (countPhoto <= 3) {
				addAnotherPhoto();
			} else {
				// Finish the Activity
				finishActs();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "Photo taken problem please Try again",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Perform confirm message (Yes,No) for adding another Photo
	 * 
	 */
	private void addAnotherPhoto() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Add another photo?");
		// The user must pick Yes or No. Back cannot close the dialog and leave the screen waiting.
		builder.setCancelable(false);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				// Open Custom Sutter
				onOpenCustomCameraSutter();
			}
		});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				// Finish the Activity
				finishActs();
			}
		});
		builder.show();
	}

	/**
	 * Take user to the edit event page and finish this Activity
	 */
	private void finishActs() {
		Intent goToEditEvent = new Intent(this, EditEventActivity.class);
		// Any activities above an existing EditEventActivity in the task are closed instead of
		// another copy being stacked on top.
		goToEditEvent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(goToEditEvent);
		finish();
	}

	/**
	 * Set OnClickListener for button event
	 */
	private void setOnClickListener() {
		btnYes.setOnClickListener(listener);
		btnNo.setOnClickListener(listener);
		btnCancelEvent.setOnClickListener(listener);
		ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KeyboardHide.hideSoftKeyboard(EventActivityForDetailsUnauthorPin.this);
				// Returning true consumes the touch, so a tap on the background only hides the
				// keyboard.
				return true;
			}
		});
	}

	/**
	 * Set restore default value into the default value.
	 * 
	 */
	private void setDefaultValue() {
		edtEventName.setText(eventOBJ.getName());
		edtEventDetails.setText(eventOBJ.getDescription());
	}

	/**
	 * Initialization global variable for the application
	 * 
	 * <pre>
	 * 1. Get context for the current activity
	 * 2. Initialization custom camera
	 * 3. setProgress dialog condition
	 * 4. Load value form the layout
	 * </pre>
	 */
	private void setGlobalVariableInit() {
		// set global variable
		context = this;
		// Custom Camera
		mCustomCamera = new CustomCamera(this);
		// This Activity receives pictureTaken for every shot the camera delivers.
		mCustomCamera.setPictureTakenListner(this);
		// initialize Progress dialog
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Please wait...");
		// Layout
		ll = (LinearLayout) findViewById(R.id.ll_eventdetails_activity);
		edtEventName = (EditText) findViewById(R.id.ed_event_name_activity_event_details);
		edtEventDetails = (EditText) findViewById(R.id.ed_event_details_activity_event_details);
		btnYes = (Button) findViewById(R.id.btn_yes_activity_event_details);
		btnNo = (Button) findViewById(R.id.btn_no_activity_event_details);
		btnCancelEvent = (Button) findViewById(R.id.btn_cancel_activity_event_details);
	}
	
	@Override
	public void onBackPressed() {
		 super.onBackPressed ();
	}
}
