/*
 * Reuses the travel date-and-time layout for a flow that contacts no server: it checks that the
 * chosen date and time lie in the future and opens TravelActivityForRouteUnauthorPin.
 * isNonEmptyField records CurrentTimestamp and SelectedNotificationTime, which onClickNextButton
 * then compares to set AlarmTime before moving on. Any Event the activity was started with
 * prefills the fields and is forwarded to the next screen. The layout's Done button is not wired
 * here; only Next proceeds.
 */
package bd.com.cslsoft.projectsafety;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import bd.com.cslsoft.projectsafety.sqlite.model.Event;
import bd.com.cslsoft.projectsafety.utility.CustomDialogDateFragment;
import bd.com.cslsoft.projectsafety.utility.CustomDialogTimeFragment;
import bd.com.cslsoft.projectsafety.utility.DateUtility;
import bd.com.cslsoft.projectsafety.utility.ExtraKey;

public class TravelActivityForDateTimeUnauthorPin extends Activity
{
	private Context		context;
	private EditText	edtDate;
	private EditText	edtTime;
	private ImageView	imgDate;
	private ImageView	imgTime;
	private Button		btnNext;
	private DateUtility	dateUtility;
	private Event		eventOBJ;
	/**
	 * Snapshot of the current time taken during validation; onClickNextButton compares against
	 * this value, not a fresh clock reading.
	 */
	private long		CurrentTimestamp;
	private long		AlarmTime;
	/**
	 * Epoch milliseconds of the chosen date and time, written by isNonEmptyField.
	 */
	private long		SelectedNotificationTime;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_travel_for_datetime );
		getActionBar().hide();
		// Must follow setContentView, because the views it looks up come from the inflated layout.
		globalVariableInit();
		setOnClickListener();

		System.out.println( " This is TravelActivityForDateTimeUnauthorPin " );
		if ( getIntent().hasExtra( ExtraKey.EVENT_OBJ_KEY ) )
		{
			System.out.println( " Has EVENT OBJECT Extra!" );
			eventOBJ = (Event) getIntent().getSerializableExtra( ExtraKey.EVENT_OBJ_KEY );
			System.out.println( "DateTime:" + eventOBJ.getDate() + " " + eventOBJ.getTime() );
			setDefaultValue();

		}
		else
			System.out.println( " DOES NOT Has EVENT OBJECT Extra! Event Obj:" + eventOBJ );

	}

	/**
	 * Same field checks as the authenticated screen, but the time only has to be strictly after
	 * now, with no ten-minute margin. A blank field fails silently; a wrong value also shows a
	 * toast.
	 */
	private boolean isNonEmptyField()
	{
		boolean status = true;
		int error = 0;
		int invalidError = 0;

		String strDate = edtDate.getText().toString().trim();
		String strTime = edtTime.getText().toString().trim();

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

		// Without a date the time cannot be converted to a timestamp, so a blank date fails the
		// time field as well.
		if ( strTime.equals( "" ) || strDate.equals( "" ) )
		{
			error++;
			edtTime.setBackgroundResource( R.drawable.rectangle_shap_for_error );
		}
		else
		{
			strTime = DateUtility.hour_minute( strTime );
			CurrentTimestamp = DateUtility.getCurrentTimestamp();
			// Example: at 14:00, a choice of 14:00 fails because the test is strictly greater,
			// while 14:01 passes.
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
				Toast.makeText( context, "The Notification Time cannot be past than the Current Time.", Toast.LENGTH_LONG ).show();
			}
			status = false;
		}
		return status;
	}

	/**
	 * Works only on values that isNonEmptyField has just validated and stored.
	 */
	protected void onClickNextButton()
	{

		if ( isNonEmptyField() )
		{

			if ( SelectedNotificationTime > CurrentTimestamp )
			{
				// alarm 5 minutes early when there is enough time left
				if ( SelectedNotificationTime > ( CurrentTimestamp + 300000 ) )
				{
					AlarmTime = SelectedNotificationTime - 5 * 60000l;
					Log.d( "IN Travel Time:", AlarmTime + "," + AlarmTime );

					goToTheDetailsActivity();
				}
				else
				{
					AlarmTime = SelectedNotificationTime;

					Log.d( "IN Travel Time:", SelectedNotificationTime + "," + SelectedNotificationTime );
					goToTheDetailsActivity();

				}

			}
			else
			{
				Toast.makeText( context, "The Notification Time cannot be earlier than the Current Time.",
						Toast.LENGTH_LONG ).show();
			}

		}

	}

	/**
	 * Clears activities above the target and finishes this one, so Back from the route screen does
	 * not return here.
	 */
	private void goToTheDetailsActivity()
	{
		Intent nextActivity = new Intent( TravelActivityForDateTimeUnauthorPin.this,
				TravelActivityForRouteUnauthorPin.class );
		nextActivity.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );

		// The event is forwarded only when this screen was opened to edit one.
		if ( eventOBJ != null )
		{
			Bundle mBundle = new Bundle();
			mBundle.putSerializable( ExtraKey.EVENT_OBJ_KEY, eventOBJ );
			nextActivity.putExtras( mBundle );
		}

		startActivity( nextActivity );
		finish();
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
		imgDate.setOnClickListener( listener );
		imgTime.setOnClickListener( listener );
		btnNext.setOnClickListener( listener );

	}

	private void setDefaultValue()
	{
		edtDate.setText( eventOBJ.getDate() );
		edtTime.setText( eventOBJ.getTime() );

	}

	private void globalVariableInit()
	{
		context = this;
		dateUtility = new DateUtility();

		edtDate = (EditText) findViewById( R.id.ed_search_date_activity_setdatetime_travel );
		edtTime = (EditText) findViewById( R.id.ed_search_time_activity_setdatetime_travel );
		imgDate = (ImageView) findViewById( R.id.igv_search_date_activity_setdatetime_travel );
		imgTime = (ImageView) findViewById( R.id.igv_search_time_activity_setdatetime_travel );
		btnNext = (Button) findViewById( R.id.btn_next_travel_date_time );

	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
}
