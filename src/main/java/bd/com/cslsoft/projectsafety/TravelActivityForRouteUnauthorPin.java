/*
 * Uses the same travel form layout as the networked travel screen, but sends nothing to a server,
 * schedules no alarm and touches no database. An Event extra prefills the fields. Create checks
 * that at least one field has text, and both buttons then return to the edit-event screen. The
 * entered values are never read beyond that check, so nothing typed is kept.
 */
package bd.com.cslsoft.projectsafety;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import bd.com.cslsoft.projectsafety.sqlite.model.Event;
import bd.com.cslsoft.projectsafety.utility.ExtraKey;
import bd.com.cslsoft.projectsafety.utility.KeyboardHide;

public class TravelActivityForRouteUnauthorPin extends Activity {

	/**
	 * Used only to prefill the fields; it does not change where finishActs goes.
	 */
	private Event eventOBJ;
	private LinearLayout ll;
	private EditText edtDestination, edtRoute, edtTravellers;
	private Button btnCancel, btnCreate;
	
	//Event OnClick Listener For All
		private View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.btn_cencel_activity_travel:
					onClickCancelButton();
					break;
				case R.id.btn_create_activity_travel:
					// No progress dialog here, since create does no network work.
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
		System.out.println(" This is TravelActivityForRouteUnauthorPin ");
		
		// Touching the background hides the soft keyboard and consumes the touch.
		ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KeyboardHide.hideSoftKeyboard(TravelActivityForRouteUnauthorPin.this);
				return true;
			}
		});
		
		if (getIntent().hasExtra(ExtraKey.EVENT_OBJ_KEY)) {
			System.out.println(" Has EVENT OBJECT Extra!");
			eventOBJ =  (Event) getIntent().getSerializableExtra(
					ExtraKey.EVENT_OBJ_KEY);
			System.out.println("DateTime:" + eventOBJ.getDate() + " "
					+ eventOBJ.getTime());
			
			setDefaultValue();
			
		} else {
			System.out.println(" DOES NOT Has EVENT OBJECT Extra! Event Obj:"
					+ eventOBJ);
		}
	}
	
	protected void onClickCancelButton() {
		
		finishActs();
	}


	protected void onClickCreateButton() {

		// If all three fields are empty, the screen stays open and nothing is shown to the user.
		if (isNonEmptyField()) {
			
			finishActs();
		}else{
			System.out.println("All field null so return to home");
		}
	}
	
	
	/**
	 * Returns false only when every field is empty, e.g. one filled field gives error 2 and true.
	 * Filled fields get the rectangle_2 background.
	 */
	private boolean isNonEmptyField() {
		
		int error = 0;

		// Destination Field
		if (edtDestination.getText().toString().equals("")) {
			error++;
		}else{
			edtDestination.setBackgroundResource(R.drawable.rectangle_2);
		}

		// Route Field
		if (edtRoute.getText().toString().equals("")) {
			error++;
		}else{
			edtRoute.setBackgroundResource(R.drawable.rectangle_2);
		}
		
		// Travellers Field
		if (edtTravellers.getText().toString().equals("")) {
			error++;
		}else{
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
		// The Event's name, description and details go into destination, route and travellers.
		edtDestination.setText(eventOBJ.getName());
		edtRoute.setText(eventOBJ.getDescription());
		edtTravellers.setText(eventOBJ.getDetails());
	}
	
	
	private void globalVariableInit() {
		
		ll = (LinearLayout) findViewById(R.id.ll_travel_activity);
		edtDestination = (EditText) findViewById(R.id.ed_destination_activity_travel);
		edtRoute = (EditText) findViewById(R.id.ed_route_activity_travel);
		edtTravellers = (EditText) findViewById(R.id.ed_travellers_activity_travel);
		btnCancel = (Button) findViewById(R.id.btn_cencel_activity_travel);
		btnCreate = (Button) findViewById(R.id.btn_create_activity_travel);

	}
	
	
    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {
    }
    
    
    /**
     * Always goes to the edit-event screen, whether or not an Event was passed. CLEAR_TOP drops
     * any activities above an existing instance of it.
     */
    private void finishActs() {
		Intent goToEditEvent = new Intent(this,
				EditEventActivity.class);
		goToEditEvent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(goToEditEvent);
		finish();
	}
    
}
